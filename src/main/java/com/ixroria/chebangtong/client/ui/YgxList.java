/*
 * Shows a paged list of shops for the selected city, with filters for type, area and search text.
 * The list shows cached rows first and then rows from the server. onCreate sends the user to city
 * selection when no city is set. Otherwise it wires the buttons, shows the cached list, and then
 * either starts a location request whose callback calls getUpdates or asks whether to turn
 * location on. getUpdates fetches on a background thread, builds a new updates_che and posts
 * updateList to the UI thread. isadapter and refetch keep fetches from overlapping and replay a
 * page-1 request made during a fetch. Stopping a scroll on the footer row raises pageid and loads
 * the next page while pageid is below ApiAccessor.pagetotal.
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
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

// 全部展示
public class YgxList extends Activity implements AbsListView.OnScrollListener {
	private Button gohome, typelist;
	private Button top_button1;
	private Button top_button2;
	private Handler handler = new Handler(); // UI线程处理
	/**
	 * Rows bound to the list adapter. The fetch thread builds a new list and assigns it before
	 * posting to the UI thread, so an adapter already holding the old list is not changed under
	 * it.
	 */
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	/**
	 * Raw rows of the most recently fetched page, before they are merged into updates_che.
	 */
	private ArrayList<JSONObject> updates_temp = new ArrayList<JSONObject>();
	private ListView priceyglist, cachelist;
	/**
	 * 1-based page number sent to the server. It is reset to 1 by a search or a new filter, raised
	 * by scrolling and lowered again when a fetch fails.
	 */
	public int pageid = 1;
	/**
	 * city is read from Constants.cbcityselect once, when the activity object is built; mode is
	 * always "ygx".
	 */
	private String mode = "ygx", city = Constants.cbcityselect, area = "",
			order = "near", stype = "", ser = "";
	private TextView searchTextView;
	private Button searchBtn = null;
	/**
	 * Guards against overlapping fetches: getUpdates starts a thread only while this is true and
	 * clears it. It is set back in updateList, by the empty-result dialog's OK button or when a
	 * fetch fails.
	 */
	private boolean isadapter = true;
	/**
	 * Set when a page-1 fetch is asked for while another fetch is in flight.
	 */
	private boolean refetch = false;
	/**
	 * Only the first fetch thread re-reads the cached list before going to the server.
	 */
	private boolean iscache = true;
	/**
	 * Index of the last visible row, footer included. It is compared with updates_che.size(),
	 * which is the footer's index.
	 */
	private int lastItem = 0;
	/**
	 * Row count before the newest page was appended. updateList scrolls to the row just before it,
	 * so after a page of 10 is added to 10 rows it selects row 9.
	 */
	private int updates_temp_id = 0;

	private BDLocationListener MyLocationListener = null;
	LocationClient mLocationClient = null;
	private ProgressBar progressBar;
	private LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams FFlayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT,
			LinearLayout.LayoutParams.FILL_PARENT);
	/**
	 * loadingLayout is the footer row, a spinner with text. It is attached only while more pages
	 * remain.
	 */
	LinearLayout loadingLayout, progresslayout;

	/* 用于线程更新UI */
	final Handler cwjHandler = new Handler();
	// Create runnable for posting
	final Runnable calemUpdateResults = new Runnable() {
		public void run() {
			cacheupdateList();
		}
	};
	/**
	 * Posted through cwjHandler by the fetch thread, so updateList always runs on the UI thread.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateList();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ygxlist);
		priceyglist = (ListView) this.findViewById(R.id.ygx_list);
		cachelist = (ListView) this.findViewById(R.id.cache_list);
		progresslayout = (LinearLayout) this.findViewById(R.id.progresslayout);
		Constants.context = YgxList.this;
		// A city string shorter than two characters counts as no city. The user picks one in
		// CitymoreInfo and this activity closes.
		if (Constants.cbcityselect.length() < 2) {
			Intent i = new Intent(this, CitymoreInfo.class);
			i.putExtra("type", "ygx");
			startActivity(i);
			finish();
		} else {
			searchTextView = (TextView) this.findViewById(R.id.searchTextView);
			// 查询按钮
			searchBtn = (Button) this.findViewById(R.id.searchBtn);
			searchBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A search drops the sort, area, type and ser filters and starts over from
					// page 1. Only the typed text and the city still apply.
					order = "";
					ser = "";
					area = "";
					stype = "";
					pageid = 1;
					getUpdates();
				}
			});

			gohome = (Button) this.findViewById(R.id.gohome);
			gohome.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(YgxList.this, MainAppList.class);
					startActivity(i);
					finish();
				}
			});
			typelist = (Button) this.findViewById(R.id.typelist);
			typelist.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(YgxList.this, OrderygxList.class);
					startActivity(i);
				}
			});
			top_button1 = (Button) this.findViewById(R.id.top_button1);
			top_button2 = (Button) this.findViewById(R.id.top_button2);

			top_button1.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(YgxList.this, YgxclassList.class);
					intent.putExtra("type", "4");
					intent.putExtra("class_id", "");
					// Request codes 21 and 31 are matched in onActivityResult.
					startActivityForResult(intent, 21);
				}
			});
			top_button2.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(YgxList.this, AreaList.class);
					startActivityForResult(intent, 31);
				}
			});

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

			// The scroll callbacks below drive paging.
			priceyglist.setOnScrollListener(this);
			// The cached list is shown at once. Any exception leaves the list empty.
			try {
				updates_che = ApiAccessor.cachellistget(mode, order, "lists");
				cacheupdateList();
			} catch (Exception e) {
			}
			// With location on, the first server fetch waits for a location fix. With it off, the
			// user is asked first, and Cancel fetches without a location.
			if (!LocalAccessor.getInstance(this).getLocation().equals("off")) {
				/**
				 * 注册地位回调监听方法
				 */
				MyLocationListener = new BDLocationListener() {
					public void onReceivePoi(BDLocation poiLocation) {
					}

					public void onReceiveLocation(BDLocation location) {
						if (location != null) {
							String.format(
									"您当前的位置:\r\n纬度:%f\r\n经度:%f",
									location.getLongitude(),
									location.getLatitude());
							// Coordinates are stored as strings in Constants, and each fix starts
							// a fetch.
							Constants.Location_longitude = location
									.getLongitude() + "";
							Constants.Location_latitude = location
									.getLatitude() + "";
							getUpdates();
						}
					}
				};
				/**
				 * 启动定位
				 */
				// 打开Gps
				mLocationClient = new LocationClient(this);
				LocationClientOption option = new LocationClientOption();
				option.setOpenGps(true);
				option.setCoorType("bd09ll");
				option.setPriority(LocationClientOption.NetWorkFirst);
				option.setProdName("chebangtong");
				mLocationClient.setLocOption(option);

				// 注册定位回调
				mLocationClient.registerLocationListener(MyLocationListener);

				mLocationClient.start();
				// 停止定位
				stopListener();
			} else {
				new AlertDialog.Builder(this)
						.setMessage("您已关闭位置获取功能,某些功能暂不能用,是否开启位置功能?")
						.setPositiveButton("开    启",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										try {
											// Saves the location setting as "on" together with the
											// stored user name, password and shortcut, then
											// returns to MainAppList. Save errors are ignored.
											LocalAccessor.getInstance(YgxList.this)
													.updateUser(LocalAccessor.getInstance(YgxList.this).getusername(),
															LocalAccessor.getInstance(YgxList.this).getpassword(),
															"on", LocalAccessor.getInstance(YgxList.this).getShortcut());
										} catch (Exception e) {
										}
										Intent i = new Intent(YgxList.this,
												MainAppList.class);
										startActivity(i);
										finish();
									}
								})
						.setNegativeButton("取     消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										getUpdates();
									}
								}).show();
			}
		}
	}

	/**
	 * 停止定位
	 */
	public void stopListener() {
		// Nulling the client makes a later call, for example from onDestroy, do nothing.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			// 停止定位
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	private void getUpdates() {
		ApiAccessor.onGetNetworkState(); // 检测网络
		// A page-1 fetch drops the footer and shows the full-screen progress layout instead.
		if (pageid == 1) {
			priceyglist.removeFooterView(loadingLayout);
			progresslayout.setVisibility(View.VISIBLE);
		}
		// Only one fetch thread may run at a time. The flag is cleared here and set again by
		// updateList, the empty-result dialog or the failure path.
		if (isadapter) {
			isadapter = false;
			Thread t = new Thread() {
				public void run() {
					try {
						// Before the network call, the first thread shows the cached rows through
						// cacheupdateList.
						if (iscache) {
							iscache = false;
							updates_che = ApiAccessor.cachellistget(mode,
									order, "lists");
							cwjHandler.post(calemUpdateResults);
						}
						updates_temp = ApiAccessor.ygxlist(mode, order,
								searchTextView.getText().toString(), city,
								area, stype, ser, Integer.toString(pageid));
						// An empty page leaves the list unchanged and shows a dialog. Its OK
						// button clears a page-1 list and allows fetching again.
						if (updates_temp.size() > 0) {
							// Page 1 starts a fresh list; later pages copy the shown rows and
							// append the new ones. For example, 10 rows plus a page of 10 gives a
							// new list of 20, with updates_temp_id set to 10.
							updates_che = pageid == 1 ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(updates_che);

							updates_temp_id = updates_che.size();
							for (int i = 0; i != updates_temp.size(); i++) {
								JSONObject json = updates_temp
										.get(i);
								updates_che.add(json);
							}
							cwjHandler.post(mUpdateResults);
						} else {
							handler.post(new Runnable() {
								public void run() {
									// A waiting page-1 request takes priority over the
									// empty-result dialog.
									if (runPendingFetch())
										return;
									// Shows no dialog once the activity is finishing, since its
									// window is going away.
									if (YgxList.this.isFinishing()) return;
									new AlertDialog.Builder(YgxList.this)
											.setTitle("温馨提示")
											.setMessage("对不起,暂无信息！")
											.setPositiveButton(
													"确 定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															progresslayout.setVisibility(View.GONE);
															if (pageid == 1) {
																updates_che.clear();
																cacheupdateList();
															}
															isadapter = true;
															runPendingFetch();
														}
													}).show();
								}
							});
						}
					} catch (Exception e) {
						// On failure, the page number is stepped back so that the next scroll asks
						// for the same page again, and the guard is released.
						handler.post(new Runnable() {
							public void run() {
								if (runPendingFetch())
									return;
								progresslayout.setVisibility(View.GONE);
								if (pageid > 1)
									pageid--;
								isadapter = true;
							}
						});
					}
				}
			};
			t.start();
		} else if (pageid == 1) {
			refetch = true;
		}
	}

	/**
	 * Runs on the UI thread. If a page-1 request is waiting, it clears the flag, releases the
	 * guard and starts that fetch. It returns true so the caller skips showing the older result.
	 */
	private boolean runPendingFetch() {
		if (!refetch)
			return false;
		refetch = false;
		isadapter = true;
		getUpdates();
		return true;
	}

	/**
	 * Binds the list without search text, so shop names are not highlighted.
	 */
	private void cacheupdateList() {
		// Set the adapter
		priceyglist.setAdapter(new YgxListAdapter(this, updates_che, stype));
	}

	private void updateList() {
		// If a page-1 request is waiting, this result is dropped and the newer fetch runs instead.
		if (runPendingFetch())
			return;
		// Set the adapter
		cachelist.setVisibility(View.GONE);
		progresslayout.setVisibility(View.GONE);
		// The footer is removed before it may be added again, so the list never holds it twice.
		priceyglist.removeFooterView(loadingLayout);
		if (pageid < ApiAccessor.pagetotal) {
			priceyglist.addFooterView(loadingLayout);
		}
		// A new adapter resets the scroll position, which is why the next line selects the first
		// new row again.
		priceyglist.setAdapter(new YgxListAdapter(this, updates_che, stype,
				searchTextView.getText().toString()));
		priceyglist.setSelection(updates_temp_id - 1);
		isadapter = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker screens leave their choice in Constants, which is read here once RESULT_OK
		// comes back.
		switch (requestCode) {
		case 21:
			if (resultCode == RESULT_OK) {
				order = "";
				searchTextView.setText("");
				pageid = 1;
				// Choosing a type keeps the area filter; choosing an area clears ser but keeps the
				// type filter.
				stype = Constants.ygxclass_typeid;
				top_button1.setText(Constants.ygxclass_typename);
				getUpdates();
			}
			break;
		case 31:
			if (resultCode == RESULT_OK) {
				order = "";
				ser = "";
				searchTextView.setText("");
				pageid = 1;
				area = Constants.area_areaid;
				top_button2.setText(Constants.area_areaname);
				getUpdates();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	// 返回键回到主界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always opens MainAppList and closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(YgxList.this, MainAppList.class);
			startActivity(i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with 10 rows, the footer sits at index 10. If rows 5 to 10 are visible,
		// lastItem is 10, which equals the row count, so an idle scroll loads the next page.
		if (pageid < ApiAccessor.pagetotal)
			lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops with the footer row visible.
		if (lastItem == updates_che.size() && scrollState == SCROLL_STATE_IDLE
				&& pageid < ApiAccessor.pagetotal && isadapter) {
			pageid++;
			getUpdates();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// 停止定位
		stopListener();
		super.onDestroy();
	}

}
