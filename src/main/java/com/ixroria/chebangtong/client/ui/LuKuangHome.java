/*
 * Shows a paged, searchable list of reports fetched through ApiAccessor, with a footer row that
 * loads the next page once it is scrolled into view. getUpdates runs each request on a background
 * thread and passes results back to the main thread through handlers: cacheupdateList shows the
 * cached list on the first load, updateList shows a fetched page, and a dialog reports an empty
 * page. The isadapter flag and the fetchGen counter are shared between those threads and keep
 * loads in order. pageid tracks the requested page, and ApiAccessor.pagetotal decides whether more
 * pages may be fetched.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.baiduapi.LukuangOverlayview;
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.Player;

import java.util.ArrayList;

import org.json.JSONObject;

public class LuKuangHome extends Activity implements OnScrollListener {
	private static final String LOG_TAG = "LuKuangHome";
	/**
	 * Rows currently shown. After each successful load it is replaced by a new list rather than
	 * changed in place, and the new list is published to ApiAccessor.updates_che.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	/**
	 * The last page returned by tonglist, before it is appended to updates_che.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * Page last requested; 1 starts a fresh list, and higher values append to the rows already
	 * shown.
	 */
	public int pageid = 1;
	private String module = "tong";
	private String tid = "62";
	private ListView lukanghomelist; // 路况信息列表
	private Button searchBtn = null; // 搜索按钮
	private TextView searchTextView;

	/**
	 * Created on the main thread, so runnables posted to it from the load thread run where views
	 * may be changed.
	 */
	private Handler handleralert = new Handler();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
		}
	};

	/**
	 * Position of the last visible list item as kept by onScroll; it equals updates_che.size()
	 * when the loading footer is in view.
	 */
	private int lastItem = 0;
	/**
	 * Row count before the newest page was appended, used to position the list after it is
	 * redrawn.
	 */
	private int updates_temp_id = 0;

	LinearLayout loadingLayout;
	private LayoutParams mLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private LayoutParams FFlayoutParams = new LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	private Button top_button1; // 地图
	private Button top_button2;

	private String action = "tonglist"; // 路况信息

	private boolean isadapter = true;
	// Counts first-page loads; a load started before the newest one drops its answer.
	private volatile int fetchGen;
	private boolean iscache = true;

	final Handler cwjHandler = new Handler();
	/**
	 * Posted when the cached list arrives, so it is shown until the first fetched page replaces
	 * it.
	 */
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

	LinearLayout progresslayout;
	private RelativeLayout topmessage;
	private ListView cachelist;
	private Button cancelButton;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lukuanghome);
		lukanghomelist = (ListView) findViewById(R.id.lukanghome_list);
		cachelist = (ListView) findViewById(R.id.cache_list);
		progresslayout = (LinearLayout) findViewById(R.id.progresslayout);

		topmessage = (RelativeLayout) findViewById(R.id.topmessage);

		Constants.context = this;
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				final Intent i = new Intent(LuKuangHome.this, MainAppList.class);
				startActivity(i);
				finish();
			}
		});
		fabu = (Button) findViewById(R.id.fabu);
		fabu.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				final Intent i = new Intent(LuKuangHome.this, LuKuangFaBu.class);
				startActivity(i);
			}
		});

		searchTextView = (TextView) findViewById(R.id.searchTextView);

		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// A search always restarts at page 1, so getUpdates bumps fetchGen and any older
				// load's answer is dropped.
				pageid = 1;
				updates_che.clear();
				lukanghomelist.setAdapter(new LuKuangListAdapter(LuKuangHome.this, updates_che));
				getUpdates();
			}
		});
		// 页头
		top_button1 = (Button) findViewById(R.id.top_button1);
		top_button2 = (Button) findViewById(R.id.top_button2);
		top_button2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				top_button1.setBackgroundResource(R.drawable.top_button0_1_style);
				top_button2.setBackgroundResource(R.drawable.top_button1_1_0_style);
			}
		});
		// 一个简单的进度布局
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		progressBar = new ProgressBar(this);
		progressBar.setPadding(0, 0, 15, 0);
		layout.addView(progressBar, mLayoutParams);
		final TextView textView = new TextView(this);
		textView.setText("加载中...");
		textView.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(textView, FFlayoutParams);
		layout.setGravity(Gravity.CENTER);

		// 新建一个线性布局，并将进度布局添加进来，
		// 为了用于在加载更多的时候显示
		loadingLayout = new LinearLayout(this);
		// loadingLayout becomes the list footer while more pages remain, and its position is what
		// triggers the next page in onScrollStateChanged.
		loadingLayout.addView(layout, mLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		lukanghomelist.setOnScrollListener(this);

		// The first load also shows the cached list, since iscache is still true here.
		getUpdates();

	}

	/**
	 * At most one load runs at a time: isadapter is cleared here and set again in updateList, when
	 * a load fails or when the "no data" dialog is confirmed. A first-page load, such as a search,
	 * starts even while another runs, and the older one's answer is dropped.
	 */
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		// A first page removes the footer, shows the progress layout and bumps fetchGen so a
		// running load's answer is ignored; isadapter is forced true so this load starts even
		// while another runs.
		if (pageid == 1) {
			lukanghomelist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
			fetchGen++;
			isadapter = true;
		}
		if (isadapter) {
			isadapter = false;
			// Captured on the main thread so the worker can tell whether a newer first-page load
			// started meanwhile.
			final int gen = fetchGen;
			new Thread() {
				public void run() {
					try {
						// The cached list is fetched and shown only on the first load; the fresh
						// first page then replaces it via the new list below.
						if (iscache) {
							iscache = false;
							updates_che = ApiAccessor.cachellistget(module,
									action, "lists");
							cwjHandler.post(calemUpdateResults);
						}
						updates_temp = ApiAccessor.tonglist(module, action, tid,
								searchTextView.getText().toString(),
								Integer.toString(pageid));
						// A newer first-page load began while this request ran, so this answer is
						// stale and nothing is posted.
						if (gen != fetchGen) return;
						if (updates_temp.size() > 0) {
							// Page 1 starts from an empty list, while later pages copy the current
							// rows and append. For example, with 10 rows shown and a page of 10
							// arriving, updates_temp_id becomes 10 and the new list holds 20.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
							updates_temp_id = updates_che.size();
							for (int i = 0; i != updates_temp.size(); i++) {
								final JSONObject json = updates_temp.get(i);
								updates_che.add(json);
							}
							ApiAccessor.updates_che = updates_che;
							cwjHandler.post(mUpdateResults);
						} else {
							// An empty page shows a dialog; confirming it clears the rows of a
							// page 1 and allows loading again.
							handleralert.post(new Runnable() {
								public void run() {
									// Skips the dialog when the activity is closing, since a
									// dialog needs a live window.
									if (LuKuangHome.this.isFinishing()) return;
									new AlertDialog.Builder(LuKuangHome.this)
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
															if (pageid == 1) {
																updates_che.clear();
																lukanghomelist.setAdapter(new LuKuangListAdapter(LuKuangHome.this, updates_che));
															}
															isadapter = true;
														}
													}).show();
								}
							});
						}
					} catch (final Exception e) {
						handleralert.post(new Runnable() {
							public void run() {
								// Only the newest load resets the progress view and the flag, so a
								// stale failure cannot unlock loading while a newer load still
								// runs.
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

	private void updateList() {
		cachelist.setVisibility(View.GONE);
		// Removing the footer first keeps it from being added twice. It is re-added before
		// setAdapter only while pages remain, which older Android releases require for a footer to
		// show.
		lukanghomelist.removeFooterView(loadingLayout);
		progresslayout.setVisibility(View.GONE);
		if (pageid < ApiAccessor.pagetotal) {
			lukanghomelist.addFooterView(loadingLayout);
		}
		lukanghomelist.setAdapter(new LuKuangListAdapter(this, updates_che,
				searchTextView.getText().toString()));
		// 定位到指定位置
		lukanghomelist.setSelection(updates_temp_id - 1);
		isadapter = true;

		// 跳转到地图
		top_button1.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				ApiAccessor.updates_che = updates_che;
				Intent i = new Intent(LuKuangHome.this,
						LukuangOverlayview.class);
				startActivity(i);
				LuKuangHome.this.finish();
			}
		});
	}

	private void cacheupdateList() {
		// Shows the cached rows without search text until updateList replaces this adapter.
		lukanghomelist.setAdapter(new LuKuangListAdapter(this, updates_che));
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Leaving the screen stops a report's voice and closes its popup.
		ListAdapter shown = lukanghomelist.getAdapter();
		// Once a footer is added, the list wraps its adapter, so the inner LuKuangListAdapter is
		// taken out. Every setAdapter call here passes a LuKuangListAdapter, which the cast relies
		// on.
		if (shown instanceof HeaderViewListAdapter) {
			shown = ((HeaderViewListAdapter) shown).getWrappedAdapter();
		}
		if (shown != null) {
			LuKuangListAdapter reports = (LuKuangListAdapter) shown;
			Player.release(reports.player, reports.pop);
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Mirrors the back button: it opens MainAppList, finishes, and returns true so the system
		// does not handle the key as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(LuKuangHome.this, MainAppList.class);
			startActivity(i);
			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastItem is only updated while more pages remain, so once the last page is in, no
		// further load is triggered.
		if (pageid < ApiAccessor.pagetotal) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	public void onScrollStateChanged(AbsListView v, int state) {
		// Worked case: with 10 rows the footer sits at position 10. Showing positions 3 to 10
		// gives lastItem 3+8-1 = 10, equal to the row count, so a scroll stop loads the next page
		// if no load is running.
		if (lastItem == updates_che.size() && state == OnScrollListener.SCROLL_STATE_IDLE) {
			if (isadapter && pageid < ApiAccessor.pagetotal) {
				pageid++;
				getUpdates();
			}
		}
	}

	private ProgressDialog progressDialog;
	private Button back;
	private Button fabu;
	private ImageButton home;
	private TextView Textcontent;
	private TextView Textmoblie;
	private TextView Textphone;
}
