/*
 * Shows a paged list fetched from ApiAccessor for one of three categories, chosen by the three top
 * tabs (catid 21, 31 or 33). getUpdates runs each request on a background thread, which copies the
 * rows already shown and appends the new page to that copy. It then hands the result to the UI
 * thread, where restartIfStale drops answers for a tab or page no longer current and updateList
 * installs the rows. isadapter, catid and pageid are the shared state that keeps one request at a
 * time and ties each answer to its request. Scrolling to the footer while idle increments pageid
 * and fetches the next page until ApiAccessor.pagetotal is reached.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ScanbanZhenWeiList extends Activity implements AbsListView.OnScrollListener{

	private static final String LOG_TAG = "ScanbanZhenWeiList";
	
	/*页面按钮*/
	private ListView mywendalist,cachelist;
	private LinearLayout top_button1,top_button2,top_button3;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();
	/**
	 * Rows currently shown in mywendalist; a successful fetch replaces this list with a new one on
	 * the UI thread instead of appending to it from the worker.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	/**
	 * Raw page from the most recent request; written and read only on the worker thread.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * 1-based page of the current request: tab clicks reset it to 1, onScrollStateChanged
	 * increments it, and a failed request steps it back by one.
	 */
	public int pageid=1;
	private String module="cha";
	private String action="glist";
	private String status="";
	/**
	 * The initial value matches top_button1, which is the tab fetched by onCreate.
	 */
	private String catid="21";
	/**
	 * Only one fetch thread runs at a time. This is cleared when a thread starts and set again by
	 * updateList, by the empty-result dialog's OK button, when a request fails, or when a result
	 * returns for a tab or page no longer shown.
	 */
	private boolean isadapter = true;
	/**
	 * Index of the last visible list position, footer included. For example, with 20 rows the
	 * footer sits at index 20; showing positions 12 to 20 gives 12 + 9 - 1 = 20, which equals
	 * updates_che.size() and so signals that the footer is in view.
	 */
	private int lastItem = 0;
	/**
	 * Index of the first row of the newest page; updateList selects the row before it. Example:
	 * page 2 after 20 rows gives 20, so row 19 is selected.
	 */
	private int updates_temp_id=0;
	/**
	 * True until the first fetch thread starts; that thread alone posts calemUpdateResults, which
	 * gives cachelist an adapter over the rows held at that moment.
	 */
	private boolean iscache= true;
	LinearLayout progresslayout;	
	private ProgressBar progressBar;
	/**
	 * Wrap-content parameters for the footer spinner and for the footer's inner layout; the
	 * fill-parent parameters below size its text.
	 */
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	
	/*翻页进度条设置*/
	LinearLayout loadingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*页面显示*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/*页面显示*/
		setContentView(R.layout.scanbanzhenweilist);
		
		/*默认变量初始化*/
		mywendalist = (ListView) findViewById(R.id.scanbanzhenwei_list);
		cachelist = (ListView) findViewById(R.id.cache_list);
		progresslayout = (LinearLayout) findViewById(R.id.progresslayout);		
		Constants.context=this;	
		
		top_button1=  (LinearLayout) findViewById(R.id.top_button1);
		top_button2=  (LinearLayout) findViewById(R.id.top_button2);
		top_button3=  (LinearLayout) findViewById(R.id.top_button3);
	
		top_button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A tab switch resets to page 1 and empties the rows before fetching. If a fetch
				// is still running, getUpdates starts nothing; the new tab is fetched when it returns.
				catid="21";
				pageid=1;
				top_button1.setBackgroundResource(R.drawable.mywdwt_hover);	
				top_button2.setBackgroundResource(R.drawable.mywdwt_bg_bottom1);
				top_button3.setBackgroundResource(R.drawable.mywdwt_bg_bottom1);
				updates_che.clear();
				// A fresh adapter over the emptied list clears the rows on screen at once, before
				// the request answers.
				mywendalist.setAdapter(new ScanbanZhenWeiListAdapter(ScanbanZhenWeiList.this,updates_che));
				getUpdates();

			}
		});	
		
		top_button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				catid="31";
				pageid=1;
				top_button2.setBackgroundResource(R.drawable.mywdwt_hover);	
				top_button1.setBackgroundResource(R.drawable.mywdwt_bg_bottom1);
				top_button3.setBackgroundResource(R.drawable.mywdwt_bg_bottom1);
				updates_che.clear();
				mywendalist.setAdapter(new ScanbanZhenWeiListAdapter(ScanbanZhenWeiList.this,updates_che));
				getUpdates();

			}
		});	

		top_button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				catid="33";
				pageid=1;
				top_button3.setBackgroundResource(R.drawable.mywdwt_hover);	
				top_button1.setBackgroundResource(R.drawable.mywdwt_bg_bottom1);
				top_button2.setBackgroundResource(R.drawable.mywdwt_bg_bottom1);
				updates_che.clear();
				mywendalist.setAdapter(new ScanbanZhenWeiListAdapter(ScanbanZhenWeiList.this,updates_che));
				getUpdates();

			}
		});
		
		/*翻页进度条设置*/
		LinearLayout layout = new LinearLayout(this);
		// The paging footer is built in code from a spinner and a loading text. It is attached to
		// the list only while more pages remain.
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

		/*翻页进度条设置*/
		mywendalist.setOnScrollListener(this);
		
		// The first request runs for catid 21, page 1. Because isadapter starts true, it always
		// starts a thread.
		getUpdates();
	}
	
	private void getUpdates() {
		// Runs on every call, before the isadapter check, so it runs even when no new thread is
		// started.
		ApiAccessor.onGetNetworkState();
		
		// Page 1 hides the paging footer and shows the full progress layout; later pages rely on
		// the footer spinner instead.
		if (pageid == 1) {
			mywendalist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(LinearLayout.VISIBLE);
		}		
		
		// While a request is running, nothing more happens here. When that request's answer
		// arrives, restartIfStale fetches the current tab or page.
		if (isadapter) {
			isadapter = false;
			// The tab, page and rows are captured on the UI thread. The worker then neither reads
			// fields that a tab click may change meanwhile nor modifies the list a live adapter
			// shows.
			final String reqCatid = catid;
			final int reqPage = pageid;
			final ArrayList<JSONObject> base = new ArrayList<JSONObject>(updates_che);
			new Thread() {
				public void run() {
					try {
						
						if(iscache){
							iscache=false;
							cwjHandler.post(calemUpdateResults);
						}
						
						updates_temp = ApiAccessor.scanbanzhenweilist(module,action,reqCatid,Integer.toString(reqPage));
						if (updates_temp.size() > 0) {
							// Page 1 starts from an empty list, and later pages extend the copy of
							// the shown rows. Example: with 20 rows shown, page 2 returns 20 more,
							// so firstNew is 20 and rows holds 40.
							final ArrayList<JSONObject> rows = reqPage == 1 ? new ArrayList<JSONObject>() : base;
							final int firstNew = rows.size();
							for (int i = 0; i != updates_temp.size(); i++) {
								JSONObject json = updates_temp.get(i);
								rows.add(json);
							}
							// The result is applied only on the UI thread, and only if its tab and
							// page are still current.
							cwjHandler.post(new Runnable() {
								public void run() {
									if (restartIfStale(reqCatid, reqPage)) {
										return;
									}
									updates_che = rows;
									updates_temp_id = firstNew;
									updateList();
								}
							});
						} else {
							// An empty page shows a notice. isadapter stays false until the
							// notice's OK button is pressed, so no other request can start while
							// it is open.
							handler.post(new Runnable() {
								public void run() {
									if (restartIfStale(reqCatid, reqPage)) {
										return;
									}
									// A dialog needs a live window, so none is shown once the
									// activity is finishing.
									if (ScanbanZhenWeiList.this.isFinishing()) return;
									new AlertDialog.Builder(ScanbanZhenWeiList.this)
											.setTitle("温馨提示")															
											.setMessage("对不起,暂无信息！")
											.setPositiveButton("确 定",
										    new DialogInterface.OnClickListener() {
										    public void onClick(DialogInterface dialog, int whichButton) {
											    /* User clicked OK so do some stuff */
									            if (pageid == 1) {
									            	// On page 1 the emptied list is shown; on later
									            	// pages the rows already loaded stay in place.
									            	updates_che.clear();
									            	mywendalist.setAdapter(new ScanbanZhenWeiListAdapter(ScanbanZhenWeiList.this,updates_che));
									            }
									            isadapter = true;
									            progresslayout.setVisibility(LinearLayout.GONE);
										     }	
										}).show();
								}
							});
						}
					} catch (final Exception ex) {
						// Failures are logged and handled on the UI thread. The page counter is
						// stepped back so the next scroll retries the same page; for example, a
						// failure on page 3 leaves pageid 2, and scrolling again requests 3.
						handler.post(new Runnable() {
							public void run() {
								Log.e(LOG_TAG, "list request failed", ex);
								if (restartIfStale(reqCatid, reqPage)) {
									return;
								}
								isadapter = true;
								progresslayout.setVisibility(LinearLayout.GONE);
								if (pageid > 1) {
									pageid--;
								}
							}
						});
					}
				}
			}.start();

		}
		
	}
	
	/**
	 * Runs on the UI thread. If the tab or page changed while the request ran, fetches the
	 * current one instead and returns true.
	 */
	private boolean restartIfStale(String reqCatid, int reqPage) {
		if (reqCatid.equals(catid) && reqPage == pageid) {
			return false;
		}
		// The flag must be released first; otherwise the getUpdates call below would find it
		// cleared and start nothing.
		isadapter = true;
		getUpdates();
		return true;
	}

	/**
	 * Created while the activity is constructed on the UI thread, so runnables posted to it run
	 * there.
	 */
	final Handler cwjHandler = new Handler(); 
	final Runnable calemUpdateResults = new Runnable() { 
		public void run() { 
			cacheupdateList(); 
		} 
	}; 

	private void cacheupdateList() { 
		cachelist.setAdapter(new ScanbanZhenWeiListAdapter(this,updates_che));		 
	}
	
	final Runnable mUpdateResults = new Runnable() { 
		public void run() { 
			updateList(); 
		} 
	}; 
	
	/*更新信息*/
	private void updateList() {
		// Removing the footer first keeps at most one attached. It is re-added only while pageid
		// is below pagetotal, so with pagetotal 3 and pageid 3 no footer appears.
		cachelist.setVisibility(View.GONE);
		progresslayout.setVisibility(LinearLayout.GONE);
		mywendalist.removeFooterView(loadingLayout);
		if (pageid<ApiAccessor.pagetotal){
			mywendalist.addFooterView(loadingLayout);
		}
		// A new adapter over the current rows replaces the old one rather than notifying it.
		mywendalist.setAdapter(new ScanbanZhenWeiListAdapter(this,updates_che));		 
		mywendalist.setSelection(updates_temp_id - 1);
		// The one-request flag is released last, after the rows are in place.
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
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes only this list and returns to the screen that started it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {
		// On the last page lastItem keeps its previous value, since no further page can be
		// fetched.
		if(pageid<ApiAccessor.pagetotal){
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView v, int scrollState) {
		// A new page is fetched only when the footer is in view, scrolling has stopped, more pages
		// remain and no request is running.
		if (lastItem == updates_che.size() && scrollState == SCROLL_STATE_IDLE) {
			if (pageid<ApiAccessor.pagetotal && isadapter){
				pageid++;
				getUpdates();
			}			
		}

	}
	
}
