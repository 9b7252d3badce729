/*
 * Displays rows fetched page by page for the serialnum from the intent, using ChaChelistAdapter
 * for the cached rows and for each fetched page. getUpdates binds cached rows once. It then
 * fetches page pageid on a worker thread, builds a new list with that page appended, and posts
 * updateList to the main thread. isadapter allows one request at a time. onScrollStateChanged asks
 * for the next page once the loading footer is the last visible row. The back button and the back
 * key both just finish the activity.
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

/**
 * 车型列表
 *
 */
public class ChaCheList extends Activity implements OnScrollListener {

	private Button back;
	private ProgressBar progressBar;
	LinearLayout progresslayout, loadingLayout;
	private ListView priceyglist;
	/**
	 * Created on the main thread during construction, so posts from the worker thread run there.
	 */
	private Handler handler = new Handler();
	/**
	 * Rows currently bound. Each loaded page swaps in a new list rather than changing the one the
	 * current adapter holds.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * 1-based page being requested. It is decremented after a failed later page so the next scroll
	 * retries it.
	 */
	public int pageid = 1;
	private String serialnum = "";
	private String module = "cha";
	private String action = "chelist";
	/**
	 * False while a page request is running, which blocks overlapping loads. It is reset after the
	 * page is shown, the empty notice is confirmed or the request fails.
	 */
	private boolean isadapter = true;
	/**
	 * Makes the cached rows appear only on the first request of this instance.
	 */
	private boolean iscache = true;
	/**
	 * Last visible index as reported by onScroll, footer included; it equals updates_che.size()
	 * when the footer is visible.
	 */
	private int lastItem = 0;
	/**
	 * Row count before the newest page, used to keep the view at the old end, e.g. 20 after the
	 * second page of 20 rows.
	 */
	private int updates_temp_id = 0;


	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chachelist);

		priceyglist = (ListView) findViewById(R.id.ygx_list);
		progresslayout = (LinearLayout) findViewById(R.id.progresslayout);

		Constants.context = this;
		serialnum = (String) getIntent().getSerializableExtra("serialnum");
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChaCheList.this.finish();
			}
		});

		// The footer built here, a spinner beside a loading label, is attached under the list only
		// while more pages remain.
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

		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);

		loadingLayout.setGravity(Gravity.CENTER);

		priceyglist.setOnScrollListener(this);
		getUpdates();
	}

	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		// Only the first page shows the full-screen progress layout; later ones use the footer.
		if (pageid == 1) {
			priceyglist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		if (isadapter) {
			// Cleared on the UI thread before the worker starts, so a second scroll event finds it
			// false and loads nothing.
			isadapter = false;
			new Thread() {
				public void run() {
					try {
						if (iscache) {
							iscache = false;
							// Cached rows are shown before the network request so the list is not
							// blank while page 1 loads.
							updates_che = ApiAccessor.cachellistget(module, action, "lists");
							cwjHandler.post(calemUpdateResults);
						}

						updates_temp = ApiAccessor.chachelistget(module, action, serialnum, Integer.toString(pageid));
						if (updates_temp.size() > 0) {
							// A fresh list for page 1 or a copy for later pages; the on-screen
							// adapter keeps its old list until updateList rebinds.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);

							updates_temp_id = updates_che.size();

							for (int i = 0; i != updates_temp.size(); i++) {
								JSONObject json = updates_temp.get(i);
								updates_che.add(json);
							}
							cwjHandler.post(mUpdateResults);
						} else {
							// An empty page keeps the lock held until the user dismisses the
							// notice.
							handler.post(new Runnable() {
								public void run() {
									if (ChaCheList.this.isFinishing()) return;
									new AlertDialog.Builder(ChaCheList.this)
											.setTitle("温馨提示")
											.setMessage("对不起,暂无信息！")
											.setPositiveButton("确 定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															progresslayout.setVisibility(View.GONE);
															if (pageid == 1) {
																updates_che.clear();
																// Rebinding the cleared list removes the cached rows
																// from the screen.
																priceyglist.setAdapter(new ChaChelistAdapter(ChaCheList.this, updates_che));
															}
															isadapter = true;
														}
													}).show();
								}
							});

						}
					} catch (Exception e) {
						// Any exception hides the progress layout, moves pageid back unless it is
						// 1, and releases the lock so scrolling can retry.
						handler.post(new Runnable() {
							public void run() {
								progresslayout.setVisibility(View.GONE);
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

	final Handler cwjHandler = new Handler();

	final Runnable calemUpdateResults = new Runnable() {
		public void run() {
			cacheupdateList();
		}
	};

	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateList();
		}
	};

	// 首次加载时显示缓存数据，只调用一次
	private void cacheupdateList() {
		priceyglist.setAdapter(new ChaChelistAdapter(this, updates_che));
	}

	// 当初次加载后和分页加载的时候调用
	private void updateList() {
		progresslayout.setVisibility(View.GONE);
		// Removing before adding keeps a single footer. It stays off once pageid reaches
		// ApiAccessor.pagetotal, which also stops further loads.
		priceyglist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {
			priceyglist.addFooterView(loadingLayout);
		}
		priceyglist.setAdapter(new ChaChelistAdapter(this, updates_che));
		// Scrolls to the last row of the previous pages, since a new adapter starts at the top.
		priceyglist.setSelection(updates_temp_id - 1);
		// Released only after the new adapter is in place.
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Once the last page is loaded lastItem stops changing.
		if (pageid < ApiAccessor.pagetotal) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows the footer is index 20; when scrolling stops there, more pages
		// remain and nothing is loading, pageid goes to 2.
		if (lastItem == updates_che.size() && scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& pageid < ApiAccessor.pagetotal && isadapter) {
			pageid++;
			getUpdates();
		}

	}

}
