/*
 * Shows a paged list of rows fetched through ApiAccessor, filtered by a type code that six tab
 * buttons set. Each load goes through getUpdates, which fetches one page on a worker thread and
 * posts the merged rows back to the main thread, where updateList binds a new adapter. The very
 * first request also shows cached rows in a second list until network rows arrive. Scrolling until
 * the loading footer is the last visible item requests the next page, while a tab switch restarts
 * at page 1. The fields isadapter and fetchGen are shared by worker and main threads: the first
 * allows one request at a time, and the second drops results of superseded requests.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class WenDaHuiDaList extends Activity implements OnScrollListener {

    private final static String LOG_TAG = "WenDaHuiDaList.java";
    /**
     * Main list: shows updates_che after each successful load and carries loadingLayout as its
     * footer while more pages remain.
     */
    private ListView wendahuidalist;
    /**
     * Holds only the cached rows from the first request; updateList hides it once network rows
     * arrive.
     */
    private ListView cachelist;
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private Handler handler = new Handler();// 主要接受子线程所发送的消息
    /**
     * All rows shown so far across loaded pages; the worker replaces this reference with a new
     * list rather than adding to one already passed to an adapter.
     */
    private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>(); // 存放列表参数的数组
    /**
     * Rows of the most recent page only, overwritten by every request.
     */
    private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>(); // 存放列表参数的数组
    /**
     * Reset to 1 by each tab button, raised by one in onScrollStateChanged, and compared with
     * ApiAccessor.pagetotal to decide whether more pages exist.
     */
    public int pageid = 1;// 第一页
    private String module = "wenda";// 模块
    private String action = "tiwen";// 方法
    private String status = "";
    /**
     * Type code sent with every request; each tab button stores its own code here before
     * reloading.
     */
    private String type = "1";
    private Button back, mywenda;// 返回按钮
    private Button top_button1, top_button2, top_button3, top_button4,
            top_button5, top_button6;
    /**
     * Counts the footer as a position, so it equals updates_che.size() exactly when the footer is
     * the last visible item.
     */
    private int lastItem = 0;// 滚动条当前的位置

    /**
     * Row count before the newest page was appended; updateList uses it to pick the row to select.
     */
    private int updates_temp_id = 0;// 紧接上一页的id
    LinearLayout progresslayout, loadingLayout;
    private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.FILL_PARENT);
    private boolean isadapter = true;
    /**
     * Incremented when a page-1 load (a tab switch) starts, so that an earlier load's results are
     * discarded.
     */
    private volatile int fetchGen = 0;
    /**
     * Cleared by the first worker before it reads the cache, so the cached list is read at most
     * once per activity, even if that read throws.
     */
    private boolean iscache = true;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        // 设置layout为wendahuidalist.xml
        setContentView(R.layout.wendahuidalist);

        wendahuidalist = (ListView) findViewById(R.id.wendahuida_list);
        cachelist = (ListView) findViewById(R.id.cache_list);
        progresslayout = (LinearLayout) findViewById(R.id.progresslayout);

        Constants.context = this; // 作为参数传出去
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {// 返回按钮
                    public void onClick(View v) { // 点击后关闭当前页面
                        finish();
                    }
                });
        top_button1 = (Button) findViewById(R.id.top_button1);
        top_button2 = (Button) findViewById(R.id.top_button2);
        top_button3 = (Button) findViewById(R.id.top_button3);
        top_button4 = (Button) findViewById(R.id.top_button4);
        top_button5 = (Button) findViewById(R.id.top_button5);
        top_button6 = (Button) findViewById(R.id.top_button6);

        // Each tab handler highlights its own button, gives the other five their plain
        // backgrounds, stores its type code and reloads from page 1; only the code and the
        // highlighted button differ between the six.
        top_button1.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                top_button1.setBackgroundResource(R.drawable.wdhd100_hover);
                top_button2.setBackgroundResource(R.drawable.top_button_center);
                top_button3.setBackgroundResource(R.drawable.top_button_center);
                top_button4.setBackgroundResource(R.drawable.top_button_center);
                top_button5.setBackgroundResource(R.drawable.top_button_center);
                top_button6.setBackgroundResource(R.drawable.top_button_right);

                type = "1";

                // Every tab resets to page 1 so getUpdates drops the old tab's rows instead of
                // appending to them.
                pageid = 1;

                getUpdates();
            }
        });
        top_button2.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                top_button1.setBackgroundResource(R.drawable.top_button_left);
                top_button2.setBackgroundResource(R.drawable.wdhd101_hover);
                top_button3.setBackgroundResource(R.drawable.top_button_center);
                top_button4.setBackgroundResource(R.drawable.top_button_center);
                top_button5.setBackgroundResource(R.drawable.top_button_center);
                top_button6.setBackgroundResource(R.drawable.top_button_right);

                type = "4";

                pageid = 1;

                getUpdates();
            }
        });
        top_button3.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                top_button1.setBackgroundResource(R.drawable.top_button_left);
                top_button3.setBackgroundResource(R.drawable.wdhd101_hover);
                top_button2.setBackgroundResource(R.drawable.top_button_center);
                top_button4.setBackgroundResource(R.drawable.top_button_center);
                top_button5.setBackgroundResource(R.drawable.top_button_center);
                top_button6.setBackgroundResource(R.drawable.top_button_right);

                type = "8";

                pageid = 1;

                getUpdates();
            }
        });
        top_button4.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                top_button1.setBackgroundResource(R.drawable.top_button_left);
                top_button2.setBackgroundResource(R.drawable.top_button_center);
                top_button3.setBackgroundResource(R.drawable.top_button_center);
                top_button4.setBackgroundResource(R.drawable.wdhd101_hover);
                top_button5.setBackgroundResource(R.drawable.top_button_center);
                top_button6.setBackgroundResource(R.drawable.top_button_right);

                type = "5";

                pageid = 1;

                getUpdates();
            }
        });
        top_button5.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                top_button1.setBackgroundResource(R.drawable.top_button_left);
                top_button2.setBackgroundResource(R.drawable.top_button_center);
                top_button3.setBackgroundResource(R.drawable.top_button_center);
                top_button5.setBackgroundResource(R.drawable.wdhd101_hover);
                top_button4.setBackgroundResource(R.drawable.top_button_center);
                top_button6.setBackgroundResource(R.drawable.top_button_right);

                type = "2";

                pageid = 1;

                getUpdates();
            }
        });
        top_button6.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {

                top_button1.setBackgroundResource(R.drawable.top_button_left);
                top_button2.setBackgroundResource(R.drawable.top_button_center);
                top_button3.setBackgroundResource(R.drawable.top_button_center);
                top_button4.setBackgroundResource(R.drawable.top_button_center);
                top_button5.setBackgroundResource(R.drawable.top_button_center);
                top_button6.setBackgroundResource(R.drawable.wdhd102_hover);

                type = "3";

                pageid = 1;

                getUpdates();
            }
        });

        // Builds the footer row in code: a spinner and a text label side by side, centred; it is
        // attached to wendahuidalist only while more pages remain.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);

        layout.addView(progressBar, mLayoutParams);

        TextView textView = new TextView(this);
        textView.setText("加载中...");
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(textView, FFlayoutParams);

        layout.setGravity(Gravity.CENTER);

        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(layout, mLayoutParams);

        loadingLayout.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);

        // The scroll callbacks below are what trigger loading of further pages.
        wendahuidalist.setOnScrollListener(this);

        getUpdates();
    }

    /**
     * Starts one page request on a worker thread. A page-1 load clears the footer, shows the
     * spinner and opens a new generation; later pages append to the current rows. Results reach
     * the main thread through cwjHandler or handler.
     */
    private void getUpdates() {
        ApiAccessor.onGetNetworkState();
        if (pageid == 1) {
            wendahuidalist.removeFooterView(loadingLayout);
            progresslayout.setVisibility(View.VISIBLE);
            // Raising the generation and forcing the lock open lets a tab switch start at once
            // even while an older request runs; that older worker sees the changed generation
            // after its fetch and returns without touching the lists.
            fetchGen++;
            isadapter = true;
        }

        // Only one request runs at a time. updateList sets the flag back to true, and so do a
        // failed request, a page-1 load and the OK button of the empty-result dialog. Until then,
        // further calls do nothing.
        if (isadapter) {
            isadapter = false;
            final int gen = fetchGen;
            new Thread() { // 开启新线程，以免主线程拥堵
                @Override
                public void run() {
                    try {
                        // Cached rows are shown in cachelist before the network fetch, so
                        // something appears while the first page is still loading.
                        if (iscache) {
                            iscache = false;
                            updates_che = ApiAccessor.cachellistget(module,
                                    action, "lists");
                            cwjHandler.post(calemUpdateResults);
                        }

                        updates_temp = ApiAccessor.wendalist(module, action,
                                type, "", status, "", "", "", "",
                                Integer.toString(pageid));
                        // The tab changed during the fetch, so these rows belong to the old type
                        // and are dropped; the newer worker does the updating.
                        if (gen != fetchGen) return;

                        // A non-empty page is merged and shown; an empty one opens a dialog
                        // instead, leaving the spinner visible and the lock closed until the user
                        // taps OK.
                        if (updates_temp.size() > 0) {
                            // Page 1 starts from an empty list, dropping cached rows and the
                            // previous tab's rows; later pages copy the current rows first, so the
                            // list object an adapter already received is never added to from this
                            // thread.
                            updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
                            // Example: with 20 rows on screen and a 20-row page 2, this is 20, the
                            // list grows to 40, and updateList selects row 19, the last row of
                            // page 1.
                            updates_temp_id = updates_che.size();
                            for (int i = 0; i != updates_temp.size(); i++) {
                                JSONObject json = updates_temp.get(i);
                                updates_che.add(json);
                            }
                            cwjHandler.post(mUpdateResults);
                        } else {
                            // 创建一个alertdialog
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // No dialog is built once the activity is finishing.
                                    if (WenDaHuiDaList.this.isFinishing()) return;
                                    new AlertDialog.Builder(WenDaHuiDaList.this)
                                            .setTitle("温馨提示")
                                            .setMessage("对不起,暂无信息！")
                                            .setPositiveButton(
                                                    "确 定",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int whichButton) {
                                                            progresslayout
                                                                    .setVisibility(View.GONE);
                                                            // OK hides the spinner, empties the data of a page 1
                                                            // and allows the next request.
                                                            if (pageid == 1) {
                                                                updates_che.clear();
                                                                wendahuidalist.setAdapter(new MyWenDaListAdapter(WenDaHuiDaList.this, updates_che));
                                                            }
                                                            isadapter = true;

                                                        }
                                                    }).show();
                                }
                            });

                        }
                    } catch (Exception ex) {
                        handler.post(new Runnable() {
                            public void run() {
                                // Only a failure from the current generation hides the spinner and
                                // reopens the lock; a stale worker's failure must not unlock while
                                // a newer request is still running.
                                if (gen == fetchGen) {
                                    progresslayout.setVisibility(View.GONE);
                                    isadapter = true;
                                }
                            }
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Both handlers are created while the activity is constructed on the main thread, so runnables
     * posted to them from the worker run there and may touch views.
     */
    final Handler cwjHandler = new Handler();
    final Runnable calemUpdateResults = new Runnable() {
        public void run() {
            cacheupdateList();
        }
    };
    final Runnable mUpdateResults = new Runnable() { // 通过cwjHandler在主线程更新列表
        public void run() {
            updateList();
        }
    };

    /**
     * Binds the cached rows to cachelist; it runs only after the first request's cache read.
     */
    private void cacheupdateList() {
        MyWenDaListAdapter newAdapter = new MyWenDaListAdapter(this,
                updates_che);
        cachelist.setAdapter(newAdapter);
    }

    /**
     * Runs on the main thread after a non-empty page: hides the cache list and spinner, rebuilds
     * footer and adapter, restores the scroll position and reopens the lock.
     */
    private void updateList() {
        cachelist.setVisibility(View.GONE);
        progresslayout.setVisibility(View.GONE);
        // The footer is removed first so it is never attached twice, then added back only while
        // pages remain; it is the position onScroll has to reach to trigger the next page.
        wendahuidalist.removeFooterView(loadingLayout);
        if (pageid < ApiAccessor.pagetotal)
            wendahuidalist.addFooterView(loadingLayout);

        MyWenDaListAdapter newAdapter = new MyWenDaListAdapter(this,
                updates_che);
        wendahuidalist.setAdapter(newAdapter);

        // Selects the last row before the new page so the view stays near where the user was;
        // after a page-1 load the value passed is -1.
        wendahuidalist.setSelection(updates_temp_id - 1);
        isadapter = true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The back key closes the activity and consumes the event; any other key gets the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean is;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            is = true;
        } else {
            is = super.onKeyDown(keyCode, event);
        }
        return is;
    }

    /******************************************************************
     * onScroll 、onScrollStateChanged 这两个方法都是自带的，当有滚动时，会触发，所以不需要接触。
     *******************************************************************/
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Worked case: with 20 rows the footer sits at position 20, so firstVisibleItem 15 and
        // visibleItemCount 6 give 20. Once no pages remain, lastItem stops being updated.
        if (pageid < ApiAccessor.pagetotal)
            lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    // 方法说明：当滚动条停住时，触发这个方法，这个时候将网络请求，然后刷新listView。
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 这个if当滚动条在最底部的时候，也就网络请求的时机。
        if (lastItem == updates_che.size() && scrollState == SCROLL_STATE_IDLE) {

            // 对pageid++,然后再次联网获取新的数据进行下页面的渲染。
            if (isadapter && pageid < ApiAccessor.pagetotal) {
                // Reached only when scrolling stops with the footer as the last visible item, no
                // request is running and pages remain; the lock check keeps repeated idle events
                // from skipping pages.
                pageid++;
                getUpdates();
            }
        }
    }
}
