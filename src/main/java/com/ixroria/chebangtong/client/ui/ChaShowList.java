/*
 * Shows a paged list of news items from ApiAccessor.chashowlist for module "cha" and action
 * "showlist", adding one page as the user scrolls to the bottom. getUpdates runs each fetch on a
 * new thread, merges the page into updates_che, and posts updateList to the UI thread. On the
 * first call only, it also posts cacheupdateList, which binds whatever updates_che holds at that
 * moment; no cache is read here. updateList hides the separate cache_list view once real data
 * arrives. Like the price list, it lets only one fetch run at a time through the isadapter flag
 * and pages forward from onScroll and onScrollStateChanged.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChaShowList extends Activity implements AbsListView.OnScrollListener {
	private static final String LOG_TAG = "ChaShowList";

	private Button back;
	private ImageButton home;
	private ListView priceyglist,cachelist;
	private ProgressBar progressBar;
	LinearLayout progresslayout;
	LinearLayout loadingLayout;
	private Handler handler = new Handler();

	/**
	 * List bound to the adapter; each successful page swaps in a new list object.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();

	/**
	 * 1-based page number passed to the API as a string.
	 */
	public int pageid = 1;

	private String module = "cha";
	private String action = "showlist";

	/**
	 * Blocks a new fetch while one is running; the success, empty and error paths each set it
	 * back.
	 */
	private boolean isadapter = true;
	private boolean iscache = true;
	private int lastItem = 0, updates_temp_id = 0;

	private ProgressDialog progressDialog;
	private LinearLayout page_list;
	

	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chashowlist);
		// 设置布局
		priceyglist = (ListView) findViewById(R.id.ygx_list);
		cachelist = (ListView)findViewById(R.id.cache_list);
		page_list = (LinearLayout) findViewById(R.id.page_list);
		progresslayout = (LinearLayout) this.findViewById(R.id.progresslayout);
		Constants.context = this;
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// add loadingLayout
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
		// Footer spinner row for later pages, attached by updateList only while pagetotal has not
		// been reached.
		loadingLayout = new LinearLayout(this);
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		priceyglist.setOnScrollListener(this);	
		getUpdates();
	}

	private void getUpdates() {

		ApiAccessor.onGetNetworkState();
		// Only the first page shows the full-screen progress layout.
		if (pageid == 1) {
			priceyglist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		if (isadapter) {
			isadapter = false;
			Thread t = new Thread() {
				public void run() {
					try {
						
							// Posts an adapter bound to updates_che before the network call, which
							// on first start is still the empty initial list.
							if (iscache) {
								iscache = false;
								
								cwjHandler.post(calemUpdateResults);
							}
							updates_temp = ApiAccessor.chashowlist(module, action,Integer.toString(pageid));
							if (updates_temp.size() > 0) {
								// The first page discards earlier rows; later pages copy them and
								// add the new page at the end. With 10 rows and a page of 10,
								// updates_temp_id is 10 and the list holds 20.
								updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);

								updates_temp_id = updates_che.size();
								for (int i = 0; i != updates_temp.size(); i++) {
									JSONObject json = updates_temp.get(i);
									updates_che.add(json);
								}
								cwjHandler.post(mUpdateResults);
							} else {
								// An empty page brings up a dialog, and fetching stays blocked
								// until the user presses its button.
								handler.post(new Runnable() {
									public void run() {
										if (ChaShowList.this.isFinishing()) return;
										new AlertDialog.Builder(
												ChaShowList.this)
												.setTitle("温馨提示")
												.setMessage("对不起,暂无信息！")
												.setPositiveButton(
														"确 定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																progresslayout.setVisibility(View.GONE);
																// An empty first page binds a fresh adapter over the
																// cleared list so no old rows stay on screen.
																if (pageid == 1) {
																	updates_che
																			.clear();
																	priceyglist.setAdapter(new ChaShowListAdapter(ChaShowList.this, updates_che));
																}
																isadapter = true;
															}
														}).show();
									}
								});
							}
						
					
				} catch (Exception e) {
					// Any exception in the fetch undoes the page increment so that scrolling
					// retries the same page.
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
		};
			t.start();
	}
	}	
	private void cacheupdateList() {
		priceyglist.setAdapter(new ChaShowListAdapter(
				ChaShowList.this, updates_che));
	}

	private void updateList() {
		// Hides the separate cache_list view once a real page has arrived.
		cachelist.setVisibility(View.GONE);
		progresslayout.setVisibility(View.GONE);
		// Removes the footer first so that adding it again cannot duplicate it; it stays only
		// while pageid is less than pagetotal.
		priceyglist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {			
			priceyglist.addFooterView(loadingLayout);
		}
		priceyglist.setAdapter(new ChaShowListAdapter(ChaShowList.this, updates_che));
		// Keeps the last row of the previous page in view after the adapter is replaced.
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean more = false;;
		// Back finishes the activity and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			more = true;
		} else {
			more = super.onKeyDown(keyCode, event);
		}

		return more;
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Once the last page is loaded, lastItem is frozen, so the scroll check below stops
		// matching.
		if (pageid < ApiAccessor.pagetotal) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the footer, at index updates_che.size(), as the last
		// visible item, and more pages remain.
		if (lastItem == updates_che.size() && scrollState == SCROLL_STATE_IDLE) {
			if (pageid < ApiAccessor.pagetotal && isadapter) {
				pageid++;
				getUpdates();
			}
		}

	}

}
