/*
 * Paged list of the user's appraisals, filled in the background and extended as the user scrolls.
 * onCreate builds a loading footer and calls getUpdates. The first time it runs, its worker thread
 * shows cached rows from ApiAccessor.cachellistget through ChaChelistAdapter. It then fetches page
 * pageid with chaappralistget, appends it to updates_che and posts updateList, which shows all
 * loaded rows through ChaAppralistAdapter. When the list comes to rest with the footer in view and
 * ApiAccessor.pagetotal allows it, onScrollStateChanged moves to the next page. The worker and the
 * UI thread share updates_che, pageid and the flags, and isadapter keeps at most one fetch
 * running.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChaMyappraiseList extends Activity implements
		AbsListView.OnScrollListener {
	private Handler handler = new Handler();
	private ProgressBar progressBar;
	private ListView priceyglist;
	private Button back;
	private Button comment;
	/**
	 * All rows loaded so far. The worker swaps in a new list instead of changing the one an
	 * adapter may be showing.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	/**
	 * Holds only the most recently fetched page.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	LinearLayout loadingLayout;
	LinearLayout progresslayout;
	/**
	 * 1-based page number sent to the server. onScrollStateChanged raises it, and it is lowered
	 * again when that fetch fails.
	 */
	public int pageid = 1;
	private String serialnum = "";
	private String gid = "";
	private String module = "cha";
	private String action = "myappraise";
	private boolean isadapter = true;
	/**
	 * Cleared on the first fetch, so the cache is read only once per screen.
	 */
	private boolean iscache = true;

	private int lastItem = 0;
	/**
	 * Row count before the newest page was appended, used to keep the view at the join between old
	 * and new rows.
	 */
	private int updates_temp_id = 0;
	private LayoutParams mLayoutParams = new LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
	private LayoutParams FFlayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chamyappraiselist);

		priceyglist = (ListView) findViewById(R.id.ygx_list);
		progresslayout = (LinearLayout) findViewById(R.id.progresslayout);

		Constants.context = this;
		back = (Button)findViewById(R.id.back);//返回
		back.setOnClickListener(new OnClickListener(){
	         public void onClick(View v) {
	        	    ChaMyappraiseList.this.finish();
	         }
	    });

		// 动态加载等待
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);

		TextView loadingText = new TextView(this);
		loadingText.setText("加载中...");
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(loadingText, FFlayoutParams);

		layout.setGravity(Gravity.CENTER);
		// loadingLayout wraps the spinner and the text, and it becomes the list footer only while
		// more pages remain.
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		priceyglist.setOnScrollListener(this);
		getUpdates();
	}

	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		// Page 1 uses the full progress view instead of the footer.
		if(pageid == 1){
			priceyglist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		// isadapter blocks overlapping fetches. It is cleared here and set again by updateList,
		// by confirming the empty-result dialog or when the fetch fails. Calls made while it is
		// false do nothing.
		if (isadapter){
		isadapter = false;
		new Thread() {
			public void run() {
				try {
				if (iscache){
					iscache = false;
					// The cached rows are posted before the network call so something shows at
					// once. If the cache read fails, the network fetch is skipped and control goes
					// to the catch.
					updates_che = ApiAccessor.cachellistget(module,action,"lists");//读取缓存数据
					cwjHandler.post(calemUpdateResults);
				 }
				 updates_temp = ApiAccessor.chaappralistget(module,action,"","",Integer.toString(pageid));
				 if (updates_temp.size() > 0) {
					// Page 1 starts a new list, which drops the cached rows; later pages copy the
					// old rows first. For example, with 20 rows loaded and a 10-row page 2
					// arriving, updates_temp_id becomes 20 and the new list holds 30.
					updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
				 updates_temp_id = updates_che.size();
					 for (int i = 0; i != updates_temp.size(); i++) {
						    JSONObject json = updates_temp.get(i);
							updates_che.add(json);
						}
					cwjHandler.post(mUpdateResults);
				 }else{
					// Empty page: confirming the alert hides the progress view, clears the list
					// on page 1 and re-enables fetching.
					handler.post(new Runnable() {
						public void run() {
							// No dialog is built once the screen is closing, because it would have
							// no live window to attach to.
							if (ChaMyappraiseList.this.isFinishing()) return;
							new AlertDialog.Builder(ChaMyappraiseList.this)
							.setTitle("温馨提示")
							.setMessage("对不起,暂无信息！")
							.setPositiveButton("确 定", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichButton){
									progresslayout.setVisibility(View.GONE);
									if (pageid == 1) {
										updates_che.clear();
										cacheupdateList();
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
							progresslayout.setVisibility(View.GONE);
							// Stepping back one page lets the next scroll to the end retry the
							// same page; page 1 stays at 1.
							if (pageid > 1) {
								pageid--;
							}
							isadapter = true;
						}
					});
				}
			}

		}.start();
		 }
	}

	/**
	 * Created on the main thread with the activity, so runnables posted from the worker run on the
	 * UI thread.
	 */
	final Handler cwjHandler = new Handler();
	// 得到缓存数据，更新UI
	final Runnable calemUpdateResults = new Runnable() {
		public void run() {
			cacheupdateList();
		}
	};

	// 得到新数据，更新UI
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateList();
		}
	};

	/**
	 * Shows the current rows with ChaChelistAdapter. Used for the cached rows and to clear the
	 * list when page 1 comes back empty.
	 */
	private void cacheupdateList() {
		priceyglist.setAdapter(new ChaChelistAdapter(this, updates_che));
	}

	private void updateList() {
		progresslayout.setVisibility(View.GONE);
		// The footer is removed first so it is never added twice. It is then added before
		// setAdapter, which older ListView versions require.
		priceyglist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {
			priceyglist.addFooterView(loadingLayout);
		}
		priceyglist.setAdapter(new ChaAppralistAdapter(this, updates_che));
		// With updates_temp_id 20, this selects row 19, the last row of the earlier pages. On page
		// 1 the index is -1.
		priceyglist.setSelection(updates_temp_id - 1);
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
	 * Back finishes the screen and reports the key as handled; other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 点击返回,结束当前页面
			finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	//监听当前位置的
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (pageid < ApiAccessor.pagetotal) {
			// For example, first visible 10 with 11 rows visible gives lastItem 20.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	/**
	 * The footer sits at index updates_che.size(), so with 20 rows a lastItem of 20 means the
	 * footer is in view. The next page is requested only when scrolling stops there, more pages
	 * remain and no fetch is running.
	 */
	public void onScrollStateChanged(AbsListView v, int state) {
		//滚动停止且已滚到列表末尾时，加载下一页数据
		if (lastItem == updates_che.size() && state == OnScrollListener.SCROLL_STATE_IDLE
				&& pageid < ApiAccessor.pagetotal && isadapter) {
			pageid++;
			getUpdates();
		}
	}

}
