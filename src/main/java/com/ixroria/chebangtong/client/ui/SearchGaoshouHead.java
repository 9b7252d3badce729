/*
 * Searches a paged list of wenda "master" entries through ApiAccessor, shows them in a ListView,
 * and keeps a comma-joined search history in search_temp.ini. onCreate wires the views and
 * listeners, then calls getUpdates for page 1. getUpdates fetches on a worker thread, merges the
 * rows into updates_che, and posts updateList to rebuild the adapter on the UI thread. Scrolling
 * onto the loading footer increments pageid and calls getUpdates again. The isadapter flag blocks
 * a second fetch until the current one ends in success, in the empty-result dialog's OK, or in an
 * error.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.QuickAction.ActionItem;
import com.ixroria.chebangtong.client.QuickAction.QuickAction;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchGaoshouHead extends Activity implements AbsListView.OnScrollListener {
	private static final String LOG_TAG = "SearchGaoshouHead";
	private ListView gaoshoulist;
	/**
	 * Rows on screen. Each successful fetch builds a new list on the worker thread (empty for page
	 * 1, a copy for later pages), appends the page, and reassigns this field before updateList
	 * gives it to a new adapter.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	private ProgressBar progressBar;
	/**
	 * One-based page to request. A typed search resets it to 1 and onScrollStateChanged increments
	 * it. It is compared with ApiAccessor.pagetotal to decide whether to show the footer and allow
	 * more loads.
	 */
	public int pageid = 1;
	private String type = "";
	private String module = "wenda";
	private String action = "master";
	private String byanswers = "desc";
	private String letter = "";
	private String byletter = "";
	FileUtils fileutils = new FileUtils();
	/**
	 * History as comma-separated words. Every pick or search appends, even a duplicate, so "a"
	 * followed by a search for "b" gives "a,b". A word that contains a comma shows up as several
	 * history items.
	 */
	private String searchtemp = "";
	// 搜索
	private TextView searchTextView;
	private Button searchBtn = null;
	private TextView title;
	private Button top_button1;
	private Button top_button2;
	private String[] items = null;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();
	/**
	 * Index of the last visible row. onScroll sets it only while pages remain.
	 */
	private int lastItem = 0;
	/**
	 * Row count before the newest page was appended. updateList scrolls to the row just before it,
	 * so with 20 old rows it selects index 19.
	 */
	private int updates_temp_id = 0;
	LinearLayout loadingLayout;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * True when no fetch is in flight. getUpdates does nothing while it is false.
	 */
	private boolean isadapter = true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchgaoshouhead);
		Constants.context = this;
		gaoshoulist = (ListView) findViewById(R.id.gaoshou_list);
		progresslayout = (LinearLayout)findViewById(R.id.progresslayout);
		searchtemp = fileutils.readString("chebangtong/",
				"search_temp.ini");
		searchTextView = (TextView) this.findViewById(R.id.searchTextView);
		// 定义内部弹出列表
		final ArrayList<ActionItem> firstlist = new ArrayList<ActionItem>();
		// One popup entry per element of Constants.searchtypearr[1], with the element's index as
		// its id string.
		for (int i = 0; i < Constants.searchtypearr[1].length; i++) {
			ActionItem first = new ActionItem();
			first.setTitle("搜索" + Constants.searchtypearr[1][i]);
			first.setId(Integer.toString(i));
			first.setIcon(getResources().getDrawable(
					R.drawable.guide_dot_white));
			first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Compares the text of the first child of the clicked view's parent with "0".
					// Only that entry opens SearchWenDaHead; the others just close the popup.
					TextView id = (TextView)((LinearLayout)v.getParent()).getChildAt(0);
					if(id != null){
						if(id.getText().toString().equals("0")){
							Intent intent = new Intent(SearchGaoshouHead.this, SearchWenDaHead.class);
							startActivity(intent);
						}
					}
					// qa is set by the searchtype listener before the popup shows, so it exists
					// when an item is clicked.
					qa.dismiss();
				}
			});
			firstlist.add(first);
		}
		searchtype = (LinearLayout) this.findViewById(R.id.searchtype);
		searchtype.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				// A new popup anchored to the tapped view is built on every tap, reusing the same
				// item objects.
				qa = new QuickAction(v);
				for (int i = 0; i != firstlist.size(); i++) {
					qa.addActionItem(firstlist.get(i));
				}
				qa.show();
			}
		});
		searchBtn = (Button) this.findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// With text, the word is appended to the history file, type and pageid are reset,
				// and page 1 is fetched. With empty text, the button (labelled cancel by the text
				// watcher) closes the screen.
				if (searchTextView.getText().toString().length() > 0) {
					if (searchtemp.length() > 0) {
						searchtemp = searchtemp + ","
								+ searchTextView.getText();
					} else {
						searchtemp = searchTextView.getText().toString();
					}
					fileutils.writeString("chebangtong/",
							"search_temp.ini", searchtemp);
					type = "";
					pageid = 1;
					getUpdates();
				} else {
					SearchGaoshouHead.this.finish();
				}
			}
		});
		top_button1 = (Button) this.findViewById(R.id.top_button1);
		top_button2 = (Button) this.findViewById(R.id.top_button2);
		top_button1.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				top_button1
						.setBackgroundResource(R.drawable.top_button0_0_style);
				top_button2
						.setBackgroundResource(R.drawable.top_button1_1_1_style);
				// An empty history splits into a single empty item, so the dialog still shows one
				// blank row.
				items = searchtemp.split(",");
				AlertDialog dlg = new AlertDialog.Builder(
						SearchGaoshouHead.this).setTitle("历史搜索")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								// Picking a history word only fills the field and appends it to
								// the history again; no search starts until the search button is
								// pressed.
								searchTextView.setText(items[item]);
								if (searchTextView.getText().toString()
										.length() > 0) {
									if (searchtemp.length() > 0) {
										searchtemp = searchtemp
												+ ","
												+ searchTextView.getText();
									} else {
										searchtemp = searchTextView.getText()
												.toString();
									}
									fileutils.writeString(
											"chebangtong/",
											"search_temp.ini",
											searchtemp);
								}
							}
						}).create();
				dlg.show();
			}
		});
		top_button2.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				top_button1
						.setBackgroundResource(R.drawable.top_button0_1_style);
				top_button2
						.setBackgroundResource(R.drawable.top_button1_1_0_style);
				getsearchhot();
			}
		});
		searchTextView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the button label in step with the searchBtn handler, which searches on
				// non-empty text and finishes otherwise.
				if (searchTextView.getText().length() > 0) {
					searchBtn.setText(" 搜  索 ");
				} else {
					searchBtn.setText(" 取 消 ");
				}
			}

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
		// Footer with a spinner and a loading label, built once. updateList attaches it only while
		// more pages remain.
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
		gaoshoulist.setOnScrollListener(this);
		progresslayout.setVisibility(View.GONE);
		// The first load runs with an empty search field.
		getUpdates();
	}
	private QuickAction qa;
	private LinearLayout searchtype;
	LinearLayout progresslayout;
	private void getsearchhot() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(SearchGaoshouHead.this, "请稍等...",
				"获取数据列表...", true);
		progressDialog.setCancelable(true);
		// Hot keywords overwrite the shared items array that the history dialog also uses;
		// updatehot then shows them.
		new Thread() {
			public void run() {
				try {
					ArrayList<JSONObject> updates_che = ApiAccessor.wendasearchhot("4");
					if (updates_che.size() > 0) {
						items = new String[updates_che.size()];
						for (int i = 0; i != updates_che.size(); i++) {
							JSONObject info = updates_che.get(i);
							items[i] = info.getString("keyword");
						}
						updatehot();
					} else {
						handler.post(new Runnable() {
							public void run() {
								if (SearchGaoshouHead.this.isFinishing()) return;
								AlertDialog dlg = new AlertDialog.Builder(
										SearchGaoshouHead.this)
										.setTitle("温馨提示")
										.setMessage("对不起,暂无信息！")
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
				} catch (Exception e) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}
	private void updatehot() {
		// Posted to handler because updatehot is called from the worker thread, and dialogs must
		// be created on the UI thread.
		handler.post(new Runnable() {
			public void run() {
				AlertDialog dlg = new AlertDialog.Builder(SearchGaoshouHead.this)
						.setTitle("热门搜索").setItems(items,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {
										searchTextView.setText(items[item]);
										if (searchTextView.getText().toString()
												.length() > 0) {
											if (searchtemp.length() > 0) {
												searchtemp = searchtemp
														+ ","
														+ searchTextView
																.getText();
											} else {
												searchtemp = searchTextView
														.getText().toString();
											}
											fileutils
													.writeString(
															"chebangtong/",
															"search_temp.ini",
															searchtemp);
										}
									}
								}).create();
				dlg.show();
			}
		});
	}
	private void updateList() {
		// Removing the footer first keeps it from being added twice. It comes back only when
		// pageid is below pagetotal.
		progresslayout.setVisibility(View.GONE);
		gaoshoulist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {
			gaoshoulist.addFooterView(loadingLayout);
		}
		gaoshoulist.setAdapter(new WenDaGaoShoulistAdapter(this,updates_che, type));
		gaoshoulist.setSelection(updates_temp_id - 1);
		isadapter = true;
	}
	final Handler cwjHandler = new Handler();
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateList();
		}
	};
	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		// Page 1 shows the full progress layout instead of the footer row.
		if (pageid == 1) {
			gaoshoulist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		// 搜索关键字
		if(isadapter){
			isadapter = false;
			new Thread() {
				public void run() {
					try {
						updates_temp = ApiAccessor
								.wendamasterlistget(module, action, type,
										byanswers, byletter, letter,
										searchTextView.getText().toString(), "", "",
										Integer.toString(pageid));
						if (updates_temp.size() > 0) {
							// A new search replaces the list only when the server returns rows. An
							// empty result keeps the old rows until the dialog's OK clears a page 1.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
							updates_temp_id = updates_che.size();
							for (int i = 0; i != updates_temp.size(); i++) {
								JSONObject json = updates_temp.get(i);
								updates_che.add(json);
							}
							// Hands off to the UI thread, where updateList attaches the merged
							// rows.
							cwjHandler.post(mUpdateResults);
						} else {
							handler.post(new Runnable() {
								public void run() {
									if (SearchGaoshouHead.this.isFinishing()) return;
									AlertDialog dlg = new AlertDialog.Builder(
											SearchGaoshouHead.this)
											.setTitle("温馨提示")
											.setMessage("对不起,暂无信息！")
											.setPositiveButton(
													"确 定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// An empty later page keeps the rows already loaded.
															// isadapter is reset only on OK, so no further load
															// runs until the dialog is dismissed.
															if (pageid == 1) {
																updates_che.clear();
																gaoshoulist.setAdapter(new WenDaGaoShoulistAdapter(SearchGaoshouHead.this,updates_che, type));
															}
															isadapter = true;
															progresslayout.setVisibility(View.GONE);
														}
													}).show();
								}
							});
						}
					} catch (Exception e) {
						// On any failure the flag and spinner are reset so a new search can run.
						// No message is shown.
						handler.post(new Runnable() {
							public void run() {
								isadapter = true;
								progresslayout.setVisibility(View.GONE);
							}
						});
						
					}
				}
			}.start();
		}
	}
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (pageid < ApiAccessor.pagetotal) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
			// totalItemCount includes the footer. When the last row is visible, the list is pinned
			// to lastItem.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				gaoshoulist.setSelection(lastItem);
			}
		}
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits at index updates_che.size(). With 20 rows, lastItem becomes 20 once the
		// footer is visible, and an idle stop then requests page 2.
		if (lastItem == updates_che.size() && scrollState == SCROLL_STATE_IDLE) {
			if (isadapter && pageid < ApiAccessor.pagetotal) {
				pageid++;
				getUpdates();
			}
		}
	}
}
