/*
 * Shows a paged list of coupon entries, fetching each page on a worker thread with
 * ApiAccessor.couponlist and handing results back to the UI thread. getUpdates requests the page
 * in pageid and appends it to updates_che, or restarts that list for page 1, then posts
 * updateList, which rebuilds the adapter, shows the loading footer while more pages remain and
 * scrolls to where the new page begins. Stopping a scroll with the footer in view raises pageid
 * and calls getUpdates again, with isadapter keeping requests from overlapping. An empty page
 * brings up a dialog, and a failed request lowers pageid again.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 会员优惠列表
 * 
 */
public class CouponVip extends Activity implements OnScrollListener {

	private Button back;// 返回

	private ListView couponlist;

	LinearLayout loadingLayout;
	
	LinearLayout progresslayout;

	private ProgressBar progressBar;
	
	/**
	 * All entries loaded so far, in page order; the adapter is rebuilt from this list after every
	 * successful page.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();

	/**
	 * Entries of the most recent page only, as returned by couponlist.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();

	public int pageid = 1;// 访问页数

	/**
	 * Fixed filter arguments for couponlist; only pageid changes from one request to the next.
	 */
	private String type = "coupon";
	private String typeId = "";
	private String uid = "";
	private String area = "";
	private String scope = "";
	private String order = "";
	private String keyword = "";
	private String visible = "2";

	private Handler handler = new Handler();
	/**
	 * Both handlers are created during field setup on the UI thread, so work posted from the
	 * worker thread runs on the main thread.
	 */
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateList();
		}
	};
	
	/**
	 * Index of the last visible row, counting the footer as a row.
	 */
	private int lastItem = 0;

	/**
	 * Size of updates_che before the latest page was appended, e.g. 10 when the second page of a
	 * 10-per-page list arrives.
	 */
	private int updates_temp_id = 0;

	private LayoutParams mLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	private LayoutParams FFlayoutParams = new LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

	/**
	 * Guard so only one page request runs at a time. It is cleared when a request starts and set
	 * again only in updateList, when the empty-result dialog is confirmed, or when the request
	 * fails, in which case the failed page is loaded again on the next attempt.
	 */
	private boolean isadapter = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.couponvip);
		// 页面控件的定义
		couponlist = (ListView) findViewById(R.id.coupon_list);

		progresslayout = (LinearLayout) findViewById(R.id.progresslayout);
		
		Constants.context = this;
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The footer row, a spinner beside a text label, is built here but only attached in
		// updateList while more pages remain.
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
		loadingLayout.setGravity(Gravity.CENTER);

		couponlist.setOnScrollListener(this);

		// 加载第一页
		getUpdates();
	}

	private void getUpdates() {
			
		ApiAccessor.onGetNetworkState();

		// The first page uses the full-screen progress layout instead of the footer spinner.
		if (pageid == 1) {
			couponlist.removeFooterView(loadingLayout);

			progresslayout.setVisibility(View.VISIBLE);
		}
		if (isadapter) {
			isadapter = false;
			new Thread() {
				public void run() {
					try {
						updates_temp = ApiAccessor.couponlist(type, typeId, uid, area, scope, order, keyword, visible, Integer.toString(pageid));
						if (updates_temp.size() > 0) {
							// Page 1 starts an empty list so a reload replaces old rows; later
							// pages copy the current list and extend it.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
							
							updates_temp_id = updates_che.size();
							
							for (int i = 0; i != updates_temp.size(); i++) {
								JSONObject json = updates_temp.get(i);
								updates_che.add(json);
							}
							// Views may only be touched on the UI thread, so the list is refreshed
							// through the handler.
							cwjHandler.post(mUpdateResults);
						} else {
							handler.post(new Runnable() {
								@Override
								public void run() {
									// A dialog needs a live window, so nothing is shown once the
									// activity is closing.
									if (CouponVip.this.isFinishing()) return;
									new AlertDialog.Builder(CouponVip.this)
									.setTitle("温馨提示")
									.setMessage(
											"对不起,暂无信息！")
									.setPositiveButton(
											"确 定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													progresslayout.setVisibility(View.GONE);
														// An empty later page keeps the rows already shown;
														// only an empty first page clears the list.
														if (pageid == 1) {
															updates_che.clear();
															couponlist.setAdapter(new CouponListAdapter(CouponVip.this, updates_che ,keyword));
														}
														isadapter = true;
												}
											}).show();
								}
							});
						}
					} catch (Exception e) {
						handler.post(new Runnable() {
							@Override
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

	private void updateList() {
		progresslayout.setVisibility(View.GONE);
		// Removing first keeps at most one footer; once pageid reaches pagetotal the footer stays
		// off.
		couponlist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {
			couponlist.addFooterView(loadingLayout);
		}
		couponlist.setAdapter(new CouponListAdapter(CouponVip.this, updates_che ,keyword));

		// With 10 old rows, selection goes to index 9, so the last row of the previous page stays
		// in view.
		couponlist.setSelection(updates_temp_id - 1);
		isadapter = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Once the last page is loaded, lastItem stops changing, so scrolling no longer requests
		// pages.
		if(pageid < ApiAccessor.pagetotal){
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 20 rows and the footer, the footer sits at index 20, so lastItem equal to the list
		// size means the footer is visible.
		if (lastItem == updates_che.size()
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (pageid < ApiAccessor.pagetotal && isadapter) {
				pageid++;
				getUpdates();
			}
		}
	}

	@Override
	public void onStart() {
		// When ApiAccessor.user_req is null, Constants.templogin runs before the screen starts.
		if (ApiAccessor.user_req == null) {
			Constants.templogin();
		}
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

}
