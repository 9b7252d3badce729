/*
 * Shows a paged list of questions for the category named by the intent's "type" extra. A cached
 * copy fills a secondary list first, and server results then replace it one page at a time.
 * getUpdates runs the network calls on a worker thread and posts cacheupdateList or updateList
 * back through a handler. isadapter blocks overlapping requests, and pageid holds the page to
 * fetch. Scrolling to the footer while idle advances pageid; returning from the filter screen
 * restarts at page 1 with the chosen category ids and car id.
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
import com.ixroria.chebangtong.client.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WenDaShiWenList extends Activity implements OnScrollListener {

	private Handler handler = new Handler();
	private ListView wendashiwenList;
	private ListView cachelist;
	/**
	 * Holds every row loaded so far. New pages go into a fresh or copied list that is then
	 * reassigned, so the list an adapter already holds is not changed while rows are appended.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	/**
	 * One-based page number sent to the server and compared against ApiAccessor.pagetotal to
	 * decide whether more pages exist.
	 */
	public int pageid = 1;
	LinearLayout bottomlayout;
	LinearLayout progresslayout;
	private Button back;
	private Button options;// 查询
	private Button top_button1;
	private Button top_button2;
	LinearLayout loadingLayout;
	private LinearLayout answerlayout;
	private LinearLayout questionlayout;
	private ProgressDialog progressDialog;
	private ProgressBar progressBar;
	private String module = "wenda";
	private String action = "search";
	private String type = "1";
	private String classid = "";// 选中的分类id
	private String carclass = "";// 选中的车名称
	FileUtils fileutils = new FileUtils();
	private String chepingpai_temp = "";// 选中的车品牌
	private int lastItem = 0;
	/**
	 * Row count before the latest page was appended; updateList selects row updates_temp_id - 1,
	 * e.g. 20 old rows plus a new page selects index 19, the last old row.
	 */
	private int updates_temp_id = 0;// 集合标记 用于下拉定位
	/**
	 * True when no request is in flight; getUpdates does nothing while it is false.
	 */
	private boolean isadapter = true;
	/**
	 * Makes the cached list load only on the first request of this activity.
	 */
	private boolean iscache = true;

	private LayoutParams mLayoutParams = new LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	private android.widget.LinearLayout.LayoutParams FFlayoutParams = new android.widget.LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	final Handler cwjHandler = new Handler();

	/**
	 * Posted from the worker thread so the adapter is set on the main thread.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wendashiwenlist);
		wendashiwenList = (ListView) findViewById(R.id.wendashiwen_list);// 用于显示
		cachelist = (ListView) findViewById(R.id.cache_list);
		progresslayout = (LinearLayout) findViewById(R.id.progresslayout);
		bottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);

		type = (String) getIntent().getSerializableExtra("type");// 维修问题=1
																	// 买车问题=2
		Constants.context = this;
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		options = (Button) findViewById(R.id.options);
		options.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WenDaShiWenList.this,
						OptionselectList.class);
				intent.putExtra("type", type);
				intent.putExtra("selecttype", "0");
				intent.putExtra("sendtype", "wenda");// wenda
				startActivityForResult(intent, 100);
			}
		});

		answerlayout = (LinearLayout) findViewById(R.id.answerlayout);
		answerlayout.getBackground().setAlpha(210);
		answerlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WenDaShiWenList.this,
						WenDaHuiDaList.class);
				startActivity(i);
			}
		});
		questionlayout = (LinearLayout) findViewById(R.id.questionlayout);
		questionlayout.getBackground().setAlpha(210);
		questionlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(WenDaShiWenList.this, MyTiWen.class);
				i.putExtra("mid", "");// 详情id
				i.putExtra("type", "");
				i.putExtra("mastername", "");// 大师名
				startActivity(i);
			}
		});

		top_button1 = (Button) findViewById(R.id.top_button1);
		top_button2 = (Button) findViewById(R.id.top_button2);

		// The type code picks the two tab labels; codes other than "1" to "5" and "8" keep the
		// layout's labels.
		if (type.equals("1")) {
			top_button1.setText("  维修问题  ");
			top_button2.setText("  维修师傅  ");
		} else if (type.equals("2")) {
			top_button1.setText("  买车问题  ");
			top_button2.setText("  买车师傅  ");
		} else if (type.equals("3")) {
			top_button1.setText("  学车问题  ");
			top_button2.setText("  学车师傅  ");
		} else if (type.equals("8")) {
			top_button1.setText("  维权问题  ");
			top_button2.setText("  维权师傅  ");
		} else if (type.equals("4")) {
			top_button1.setText("  驾车问题  ");
			top_button2.setText("  驾车师傅  ");
		} else if (type.equals("5")) {
			top_button1.setText("  保险问题  ");
			top_button2.setText("  保险师傅  ");
		}

		top_button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		top_button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WenDaShiWenList.this,
						WenDaWenShiList.class);
				i.putExtra("letter", "");
				i.putExtra("type", type);
				startActivity(i);
				// Finishing here means switching tabs replaces this screen instead of stacking it
				// under the other list.
				WenDaShiWenList.this.finish();
			}
		});

		// Builds the spinner-and-text footer that updateList attaches below the list while more
		// pages remain.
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

		wendashiwenList.setOnScrollListener(this);
		getUpdates();
	}

	// list获取加载
	private void getUpdates() {

		ApiAccessor.onGetNetworkState();// 判断当前是否有网网络
		// A first-page load shows the full-screen progress and drops any footer from an earlier
		// result set.
		if (pageid == 1) {
			wendashiwenList.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);

		}
		// This stops a second request while one is running. It is set back to true in updateList,
		// when a request fails, or by the dialog's OK button when a page comes back empty.
		if (isadapter) {
			isadapter = false;
			new Thread() {
				public void run() {
					try {
						// The cache read runs before the network call in the same thread, so the
						// cached rows appear while the real page is still loading.
						if (iscache) {
							iscache = false;
							updates_che = ApiAccessor.cachellistget(module,
									action, "lists");
							cwjHandler.post(calemUpdateResults);
						}
						updates_temp = ApiAccessor.wendalist(module, action,
								type, "", "", "", classid, carclass, "",
								Integer.toString(pageid));
						if (updates_temp.size() > 0) {

							// Page 1 starts from an empty list; later pages copy the existing rows
							// and append, e.g. 20 rows plus a 10-row page gives 30 with
							// updates_temp_id set to 20.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);
							updates_temp_id = updates_che.size();
							for (int i = 0; i != updates_temp.size(); i++) {
								JSONObject json = updates_temp.get(i);
								updates_che.add(json);
							}
							cwjHandler.post(mUpdateResults);
						} else {
							// An empty page shows a notice; only its OK button releases the guard,
							// and for page 1 it also clears the shown list.
							handler.post(new Runnable() {
								public void run() {
									// Skips the dialog if the activity is closing, since a dialog
									// cannot be shown on a finishing window.
									if (WenDaShiWenList.this.isFinishing()) return;
									new AlertDialog.Builder(
											WenDaShiWenList.this)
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
																updates_che
																		.clear();
																wendashiwenList.setAdapter(new MyWenDaListAdapter(WenDaShiWenList.this, updates_che));
															}
															isadapter = true;
														}
													}).show();
								}
							});
						}
					} catch (Exception e) {
						// On any failure the page counter steps back so the next scroll to the end
						// requests the same page again.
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

	// list 更新UI界面
	private void cacheupdateList() {
		// Fills the secondary list from the cached rows; updateList hides it once server data
		// arrives.
		cachelist.setAdapter(new MyWenDaListAdapter(this, updates_che));
	}

	// list 更新UI界面
	private void updateList() {
		cachelist.setVisibility(View.GONE);
		progresslayout.setVisibility(View.GONE);
		// The footer is removed before possibly re-adding it, so it is never attached twice.
		wendashiwenList.removeFooterView(loadingLayout);

		if (pageid < ApiAccessor.pagetotal) {
			wendashiwenList.addFooterView(loadingLayout);
		}
		// A new adapter is built over the whole accumulated list each time, which resets the
		// scroll position; setSelection then restores it near the old end.
		wendashiwenList.setAdapter(new MyWenDaListAdapter(this, updates_che));
		wendashiwenList.setSelection(updates_temp_id - 1);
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
		boolean result;
		switch (keyCode) {
		// Back always finishes this screen and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			WenDaShiWenList.this.finish();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	// 加载缓存的车品牌
	private void loadchepingpai() {// chepingpai_temp.ini
		// Reads the stored brand JSON; content of ten characters or fewer counts as no brand, and
		// a parse failure leaves carclass unchanged.
		chepingpai_temp = fileutils.readString("chebangtong/",
				"chepingpai_temp.ini");
		if (chepingpai_temp.length() > 10) {
			try {
				JSONObject json = new JSONObject(chepingpai_temp);
				carclass = json.getString("id").toString();
			} catch (JSONException e) {

			}
		} else {
			carclass = "";
		}
	}

	// 加载选中的分类
	private void loadoptiontype() {
		// Builds a comma-prefixed id list from entries whose parallel status flag is "1", e.g.
		// selected ids 3 and 7 give ",3,7".
		classid = "";
		if (Constants.wenclasslist != null) {
			for (int i = 0; i < Constants.wenclasslist.size(); i++) {
				if (Constants.wenclassliststatus[i].equals("1")) {
					try {
						JSONObject json = Constants.wenclasslist.get(i);
						classid = classid + "," + json.getString("classid");
					} catch (JSONException e) {

					}

				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A new filter starts from page 1.
		pageid = 1;
		// OK applies the new category and brand filters; cancel clears both. Either way page 1 is
		// fetched again, while other request codes only reset the counter.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			loadoptiontype();
			loadchepingpai();
			getUpdates();
		}
		if (requestCode == 100 && resultCode == RESULT_CANCELED) {
			classid = "";
			carclass = "";
			getUpdates();
		}

	}

	/**
	 * lastItem is only updated while more pages remain, so once the last page is loaded the
	 * end-of-list check stops matching new positions.
	 */
	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (pageid < ApiAccessor.pagetotal) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
		}

	}

	/**
	 * With 20 rows the footer sits at index 20, so lastItem equals updates_che.size() exactly when
	 * the footer is the last visible item and scrolling has stopped.
	 */
	@Override
	public void onScrollStateChanged(AbsListView v, int state) {
		// 当滑到最后一个,且不动了,则判断还有没有下页数据
		if (lastItem == updates_che.size() && state == OnScrollListener.SCROLL_STATE_IDLE) {

			if (isadapter && pageid < ApiAccessor.pagetotal) {
				// The counter advances before the request; the failure path in getUpdates undoes
				// this.
				pageid++;
				getUpdates();
			}
		}
	}

}
