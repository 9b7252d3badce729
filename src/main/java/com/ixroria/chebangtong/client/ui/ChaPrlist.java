/*
 * Lists records for the serial number passed in the launching intent, page by page, with an add
 * button that opens ChaAddpr for the same serial number and closes this screen. getUpdates fetches
 * one page on a background thread, merges it into updates_che and posts updateList. updateList
 * hides the separate cache_list view and rebinds chaprlist. Scrolling to the footer advances
 * pageid. isadapter blocks overlapping fetches, and a failed fetch shows a toast and rolls pageid
 * back for a retry.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChaPrlist extends Activity implements AbsListView.OnScrollListener {

	private final static String LOG_TAG = "ChaPrlist";
	private Button back;
	private Button chaaddpr;
	private ListView chaprlist;
	private ProgressBar progressBar;
	LinearLayout loadingLayout;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();
	private ListView cachelist;
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	public int pageid = 1;
	private String module = "cha";
	private String action = "prlist";
	private int lastItem = 0;
    private String serialnum = "";
	private int updates_temp_id = 0;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	LinearLayout progresslayout;
	private boolean isadapter = true;
	private boolean iscache = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cha_prlist);
		chaprlist = (ListView) findViewById(R.id.chaprlist);
		cachelist = (ListView) findViewById(R.id.cache_list);
		progresslayout=(LinearLayout)findViewById(R.id.progresslayout);
		Intent intent = getIntent();
		// serialnum is null if the extra is absent and is passed on unchanged to
		// ApiAccessor.chaprlist and to ChaAddpr.
		serialnum = (String) intent.getSerializableExtra("serialnum");
		Constants.context = ChaPrlist.this;
		back=(Button)findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
        });                   
        chaaddpr=(Button)findViewById(R.id.chaaddpr);
        chaaddpr.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(ChaPrlist.this,ChaAddpr.class);
				intent.putExtra("serialnum", serialnum);
				startActivity(intent);
				// This screen finishes after starting ChaAddpr, so leaving ChaAddpr does not come
				// back to this list.
				finish();
			}
        });
		// footer shown while the next page is loading
		LinearLayout layout = new LinearLayout(ChaPrlist.this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(ChaPrlist.this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		TextView loadingText = new TextView(ChaPrlist.this);
		loadingText.setText("加载中...");
		loadingText.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(loadingText, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);
		loadingLayout = new LinearLayout(ChaPrlist.this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		chaprlist.setOnScrollListener(this);
		getUpdates();
	}
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		if (pageid == 1) {
			chaprlist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		// isadapter is a busy flag. While it is false, further calls request nothing until
		// updateList, the empty-result dialog or a failed request resets it.
		if (isadapter == true) {
			isadapter = false;
			new Thread() {
				public void run() {
					try {
						if (iscache == true) {
							iscache = false;
							// The first call only binds cache_list to updates_che as it stands,
							// which is still the empty initial list because nothing has been
							// loaded yet.
							cwjHandler.post(calemUpdateResults);
						}
						updates_temp = ApiAccessor.chaprlist(module, action, serialnum, Integer.toString(pageid));
						if (updates_temp.size() > 0) {
							// Page 1 starts a fresh list; later pages copy the current list and
							// append to the copy. Example: 15 rows shown and page 2 returns 15, so
							// updates_temp_id becomes 15 and the list grows to 30.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
							updates_temp_id = updates_che.size();
							for (int i = 0; i != updates_temp.size(); i++) {
								JSONObject json = updates_temp.get(i);
								updates_che.add(json);
							}
							cwjHandler.post(mUpdateResults);
						} else {
							handler.post(new Runnable() {
								public void run() {
									if (ChaPrlist.this.isFinishing()) return;
									new AlertDialog.Builder(ChaPrlist.this).setTitle("温馨提示").setMessage("对不起,暂无信息！").setPositiveButton("确 定",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													progresslayout.setVisibility(View.GONE);
													if (pageid == 1) {
														// An empty first page only resets updates_che;
														// neither list is rebound here, so the screen keeps
														// what it showed. Paging stays blocked until the
														// dialog is confirmed, because only then is
														// isadapter reset.
														updates_che = new ArrayList<JSONObject>();
													}
													isadapter = true;
												}
											}).show();
								}
							});
						}
					} catch (Exception e) {
						// On any exception the progress layout is hidden and pageid goes back one
						// page, never below 1, so the next scroll to the footer retries that page.
						// A toast tells the user the load failed.
						handler.post(new Runnable() {
							public void run() {
								progresslayout.setVisibility(View.GONE);
								if (pageid > 1) {
									pageid -= 1;
								}
								isadapter = true;
								Toast.makeText(ChaPrlist.this, "加载失败,请稍后重试", Toast.LENGTH_SHORT).show();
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
	private void cacheupdateList() {
		cachelist.setAdapter(new ChaPrlistAdapter(this, updates_che));
	}
	private void updateList() {
		// Once server rows arrive, cache_list is hidden for good and chaprlist becomes the only
		// visible list.
		cachelist.setVisibility(View.GONE);
		progresslayout.setVisibility(View.GONE);
		chaprlist.removeFooterView(loadingLayout);
		// The footer stays only while pageid is below ApiAccessor.pagetotal, so the last page ends
		// without a loading row.
		if (pageid < ApiAccessor.pagetotal) {
			chaprlist.addFooterView(loadingLayout);
		}
		chaprlist.setAdapter(new ChaPrlistAdapter(this, updates_che));
		// Selects the last row of the earlier pages, for example index 14 after appending to 15
		// rows, or -1 on page 1.
		chaprlist.setSelection(updates_temp_id - 1);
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
		boolean result = true;
		// The back key finishes the activity and the event is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (pageid < ApiAccessor.pagetotal) {
			// With first visible 8 and 8 visible rows, lastItem is 15, the footer index when 15
			// rows are loaded.
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page when scrolling stops at the footer
		if ((lastItem == updates_che.size()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				&& pageid < ApiAccessor.pagetotal && isadapter) {
			// The footer index equals updates_che.size(), so this fires only when scrolling stops
			// with the footer last on screen. pageid is advanced before getUpdates so the request
			// asks for the next page.
			pageid += 1;
			getUpdates();
		}
	}
}
