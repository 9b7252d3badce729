/*
 * Shows a paged list of comments for the serialnum and gid passed in the intent, and loads further
 * pages as the user scrolls to the end. getUpdates first binds cached rows once. It then fetches
 * page pageid on a worker thread, builds a new list with that page appended, and posts updateList
 * back to the main thread through cwjHandler. The isadapter flag allows one request at a time.
 * onScrollStateChanged advances pageid only when the loading footer is the last visible row and
 * more pages remain. The comment button opens ChaAppraise with an empty gid and closes this
 * screen.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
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
 * 顾主点评列表
 *
 */
public class ChaAppraList extends Activity implements OnScrollListener {

	private Button back, comment;
	private ProgressBar progressBar;
	LinearLayout progresslayout, loadingLayout;
	private ListView priceyglist;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the worker thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Rows bound to the list. Each fetched page replaces this reference with a fresh list or a
	 * copy, instead of changing the list an existing adapter already holds.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	/**
	 * The page most recently returned. Only its size decides between appending and showing the
	 * empty notice.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * 1-based number of the page being requested. A failed later page steps it back, so the next
	 * scroll asks for the same page again.
	 */
	public int pageid = 1;
	private String serialnum = "";
	private String gid = "";
	private String module = "cha";
	private String action = "appralist";
	/**
	 * Cleared while a page request is running so scrolling cannot start a second one. It is set
	 * again once the page is shown, the empty notice is confirmed or the request fails.
	 */
	private boolean isadapter = true;
	/**
	 * Lets the cached rows be shown only on the first request made by this activity instance.
	 */
	private boolean iscache = true;
	/**
	 * Index of the last visible row, counting the footer. With 20 rows and the footer after them,
	 * the footer is index 20, so this equals updates_che.size() exactly when the footer is on
	 * screen.
	 */
	private int lastItem = 0;
	/**
	 * Row count before the latest page was appended. When page 2 adds rows 20 to 39 it holds 20,
	 * and updateList selects row 19.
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
		setContentView(R.layout.chaappealist);

		priceyglist = (ListView) findViewById(R.id.ygx_list);
		progresslayout = (LinearLayout) findViewById(R.id.progresslayout);

		Constants.context = this;
		// Both extras are cast to String; getSerializableExtra returns null if the extra is
		// absent.
		serialnum = (String) getIntent().getSerializableExtra("serialnum");
		gid = (String) getIntent().getSerializableExtra("gid");

		comment = (Button) findViewById(R.id.comment);
		comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ChaAppraList.this, ChaAppraise.class);
				i.putExtra("serialnum", serialnum);
				// ChaAppraise sends its own gid back when it reopens this list, so after that
				// round trip the list is requested with an empty gid.
				i.putExtra("gid", "");
				startActivity(i);
				// Because this instance finishes, ChaAppraise returns by starting a new list,
				// which reloads from page 1.
				ChaAppraList.this.finish();
			}
		});
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChaAppraList.this.finish();
			}
		});

		// Builds the footer shown under the list while more pages remain: a spinner followed by a
		// centred loading label.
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
		// Page 1 uses the full-screen progress layout and drops any old footer. Later pages rely
		// on the footer spinner instead.
		if (pageid == 1) {
			priceyglist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		// The flag is cleared on the UI thread before the thread starts, so a second scroll event
		// arriving in between finds it false and starts nothing.
		if (isadapter) {
			isadapter = false;
			new Thread() {
				public void run() {
					try {
						// Cached rows are bound before the network request, with
						// ChaChelistAdapter, so something is on screen while page 1 loads.
						if (iscache) {
							iscache = false;
							updates_che = ApiAccessor.cachellistget(module, action, "lists");
							cwjHandler.post(calemUpdateResults);
						}

						updates_temp = ApiAccessor.chaappralistget(module, action, serialnum, gid, Integer.toString(pageid));
						if (updates_temp.size() > 0) {
							// Page 1 starts an empty list and later pages copy the current rows,
							// so the adapter on screen keeps its own list until updateList binds
							// the new one.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);

							// Records where the new page starts, e.g. 20 when page 2 is added to
							// 20 rows.
							updates_temp_id = updates_che.size();

							for (int i = 0; i != updates_temp.size(); i++) {
								JSONObject json = updates_temp.get(i);
								updates_che.add(json);
							}
							cwjHandler.post(mUpdateResults);
						} else {
							// An empty page shows a notice instead. The request lock stays held
							// until the user confirms it.
							handler.post(new Runnable() {
								public void run() {
									// No dialog is built for an activity that is already
									// finishing.
									if (ChaAppraList.this.isFinishing()) return;
									new AlertDialog.Builder(ChaAppraList.this)
											.setTitle("温馨提示")
											.setMessage("对不起,暂无信息！")
											.setPositiveButton("确 定",
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog,
																int whichButton) {
															progresslayout.setVisibility(View.GONE);
															// On page 1 the cached rows are cleared and the list
															// is rebound empty.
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
					} catch (Exception e) {
						// Any exception from the cache or page request lands here. It hides the
						// progress layout, steps pageid back (never below 1) so the next scroll
						// retries that page, and releases the lock.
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

	/**
	 * Also bound to the main thread; it carries the cache and page results from the worker.
	 */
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
		// Also used to rebind the emptied list after page 1 comes back empty.
		priceyglist.setAdapter(new ChaChelistAdapter(this, updates_che));
	}

	// 当初次加载后和分页加载的时候调用
	private void updateList() {
		progresslayout.setVisibility(View.GONE);
		// The footer is removed first so it is never attached twice. It is re-added only while
		// pageid is below ApiAccessor.pagetotal. Without it the last index is size minus one, so
		// lastItem can no longer trigger a load.
		priceyglist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {
			priceyglist.addFooterView(loadingLayout);
		}
		priceyglist.setAdapter(new ChaAppralistAdapter(this, updates_che));
		// Moves the view back to the last row of the previous pages, because the new adapter would
		// otherwise start at the top.
		priceyglist.setSelection(updates_temp_id - 1);
		// The lock is released only once the new adapter is bound.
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
		// Stops updating after the last page, so lastItem keeps its previous value.
		if (pageid < ApiAccessor.pagetotal) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: page 1 of 3 holds 20 rows; the scroll stops with the footer at index 20 and no
		// request running, so pageid becomes 2 and that page is fetched.
		if (lastItem == updates_che.size() && scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& pageid < ApiAccessor.pagetotal && isadapter) {
			pageid++;
			getUpdates();
		}

	}

}
