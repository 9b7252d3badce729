/*
 * Lists question-answering experts page by page, with sorting by answer count or surname, a text
 * search, a letter side bar and a "load more" footer. getUpdates fetches one page on a worker
 * thread using the current sort fields, letter, search text and pageid, appends the rows to
 * updates_che, and calls updateList. On the UI thread, updateList rebuilds the adapter, shows the
 * footer only while pageid is below ApiAccessor.pagetotal, and scrolls to the start of the new
 * rows. Each sort or search button resets pageid to 1 and empties the list before fetching. A
 * floating TextView is added to the window manager in onCreate, given to the SideBar, and removed
 * in onDestroy.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.SideBar;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 问答高手列表
 * 
 */
public class WenDaGaoShoulist extends Activity {
	private final static String LOG_TAG = "WenDaGaoShoulist";

	private ListView wendagaoshoulist;
	private ImageButton home;
	private Handler handler = new Handler();
	private ProgressDialog progressDialog;
	private TextView mDialogText;
	/**
	 * updates_che accumulates every loaded page; updates_temp holds only the latest page.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();

	/**
	 * The 1-based page sent to the server; the footer click increments it, and each sort or search
	 * resets it to 1.
	 */
	public int pageid = 1;
	/**
	 * Only one sort is active: each sort button clears the other's field.
	 */
	private String type = "1", module = "wenda", action = "master", byanswers = "desc", letter = "", byletter = "";
	/**
	 * updates_temp_id is the row count before the latest page was appended; updateList uses it to
	 * scroll.
	 */
	private int lastItem = 0, updates_temp_id = 0;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	private Button back, mywenda, top_button1, top_button2, searchBtn;
	private SideBar indexBar;
	private WindowManager mWindowManager;

	LinearLayout loadingLayout;

	private TextView searchTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.wendagaoshoulist);
		wendagaoshoulist = (ListView) findViewById(R.id.wendagaoshou_list);
		searchTextView = (TextView) findViewById(R.id.searchTextView);
		Constants.context = this;
		// Both letter and type come from intent extras and are null when an extra is absent.
		letter = (String) this.getIntent().getSerializableExtra("letter");
		type = (String) this.getIntent().getSerializableExtra("type");
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// 提供字母搜索dialog
		indexBar = (SideBar) findViewById(R.id.sideBar);
		mDialogText = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The overlay is not touchable or focusable, so it never intercepts touches meant for the
		// list underneath.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
		indexBar.setTextView(mDialogText, this, type);
		
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A search resets the sort to answer count descending and clears the letter
				// filter; the search text itself is read inside getUpdates.
				byanswers = "desc";
				byletter = "";
				pageid =1;
				letter="";
				updates_che.clear();
				// Attaching an adapter over the emptied list clears the visible rows while the new
				// fetch runs.
				wendagaoshoulist.setAdapter(new WenDaGaoShoulistAdapter(WenDaGaoShoulist.this, updates_che, type));
				getUpdates();
			}
		});

		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				WenDaGaoShoulist.this.finish();
			}
		});
		
		top_button1 = (Button) findViewById(R.id.top_button1);
		top_button2 = (Button) findViewById(R.id.top_button2);
		top_button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				top_button1.setBackgroundResource(R.drawable.top_button0_0_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_1_style);
				// The first tap moves byanswers from its initial "desc" to "asc" with a ↓ label;
				// the next tap returns it to "desc" with ↑.
				if (byanswers.equals("asc")) {
					byanswers = "desc";
					top_button1.setText(" 按回答数排序↑ ");
				} else {
					byanswers = "asc";
					top_button1.setText(" 按回答数排序 ↓ ");
				}
				byletter = "";
				pageid=1;
				updates_che.clear();
				wendagaoshoulist.setAdapter(new WenDaGaoShoulistAdapter(WenDaGaoShoulist.this, updates_che, type));
				getUpdates();
			}
		});
		top_button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
				// byletter starts as "", so the first tap sets "asc".
				if (byletter.equals("asc")) {
					byletter = "desc";
					top_button2.setText(" 按姓氏排序↑ ");
				} else {
					byletter = "asc";
					top_button2.setText(" 按姓氏排序 ↓ ");
				}
				byanswers = "";
				pageid=1;
				updates_che.clear();
				wendagaoshoulist.setAdapter(new WenDaGaoShoulistAdapter(WenDaGaoShoulist.this, updates_che, type));
				getUpdates();
			}
		});

		mywenda = (Button) findViewById(R.id.mywenda);
		mywenda.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(WenDaGaoShoulist.this, MyWenDaList.class);
				startActivity(i);
			}
		});
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(WenDaGaoShoulist.this, WendaAuth.class));
			}
		});
		// The footer is built after this call, but it exists before updateList uses it, because
		// updateList's posted runnable cannot run until onCreate returns.
		getUpdates();

		loadingLayout = new LinearLayout(this);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		TextView top = new TextView(this);
		top.setTextSize(6);
		top.setTextColor(Color.BLACK);
		TextView refreshpage = new TextView(this);
		refreshpage.setText("点击获取更多");
		refreshpage.setTextSize(15);
		refreshpage.setTextColor(Color.BLACK);
		loadingLayout.addView(top, FFlayoutParams);
		loadingLayout.addView(refreshpage, FFlayoutParams);
		loadingLayout.setBackgroundResource(R.drawable.serviestitle);
		loadingLayout.setGravity(Gravity.CENTER);
	}

	/**
	 * 更新listview信息</br> 连接接口
	 */
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(this, "请稍等...", "获取数据列表...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			@Override
			public void run() {
				try {
					// Reads the search box from the worker thread; the arguments are module,
					// action, type, the two sort fields, letter, search text, two empty values and
					// the page number.
					updates_temp = ApiAccessor.wendamasterlistget(module,
							action, type, byanswers, byletter, letter,searchTextView.getText().toString(), "", "", 
							Integer.toString(pageid));

					// An empty page only shows an alert; the existing rows and footer stay as they
					// were.
					if (updates_temp.size() > 0) {
						// Appends into a fresh copy, so the list held by the current adapter is
						// not changed off the UI thread.
						updates_che = new ArrayList<JSONObject>(updates_che);
						// With 20 rows loaded and a second page of 20 arriving, this is 20, and
						// updateList selects row 19, the last row of the previous page; on a first
						// page, it selects -1.
						updates_temp_id = updates_che.size();
						JSONObject json = null;
						for (int i = 0; i != updates_temp.size(); i++) {
							json = updates_temp.get(i);
							updates_che.add(json);
						}
						json = null;
						updateList(); 

					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(
										WenDaGaoShoulist.this)
										.setTitle("温馨提示")
										.setMessage("对不起,暂无相关信息！")
										.setPositiveButton(
												"确 定",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {

													}
												}).show();
							}
						});

					}

				} catch (Exception ex) {
					// 停止 滚动圈
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();

	}

	/**
	 * 更新list</br>
	 */
	private void updateList() {
		handler.post(new Runnable() {
			public void run() {

				// The footer is removed first, so it is never attached twice, and it is re-added
				// only while more pages remain.
				wendagaoshoulist.removeFooterView(loadingLayout);
				// With pageid 2 and pagetotal 3, the footer is shown; with pageid 3, it is not.
				if (pageid < ApiAccessor.pagetotal) {
					wendagaoshoulist.addFooterView(loadingLayout);
					loadingLayout.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							pageid++;
							getUpdates();
						}
					});
				}
				// A new adapter resets the scroll position, so setSelection then restores it.
				wendagaoshoulist.setAdapter(new WenDaGaoShoulistAdapter(
						WenDaGaoShoulist.this, updates_che, type));
				wendagaoshoulist.setSelection(updates_temp_id - 1);

			}
		});

	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The overlay was added directly to the window manager in onCreate, so it has to be
		// removed here with the activity.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	/*
	 * 捕捉返回键
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes this activity directly instead of using the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WenDaGaoShoulist.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 当前Activity被启动的Activity结束后将收到此方法的调用。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request or result code, this fetches the current page again with the
		// current filters and appends its rows.
		getUpdates();
	}

}
