/*
 * Lets the user choose a city, either from a server list or from the city found by locating the
 * device. onCreate builds the shared BMapManager if needed, starts the location client, and
 * fetches the city list on a background thread, posting it to CityListAdapter on the UI thread.
 * When a location arrives, MyBDListener saves its coordinates to Constants and starts a reverse
 * geocode; MkLocationListener then shows the city name and makes the location row tappable, saving
 * that city through LocalAccessor and finishing with RESULT_OK. The back button finishes with
 * RESULT_CANCELED.
 */
package com.ixroria.chebangtong.client.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 车邦城市选择
 */
public class CbCityList extends Activity {
	/**
	 * Created on the UI thread when the activity is constructed, so runnables posted to it from
	 * the fetch thread run on the UI thread.
	 */
	private Handler handler = new Handler();
	private ListView citylist;
	private Button back;
	private TextView locationcity;
	private LinearLayout locationcityline;
	// 记录下返回数据的数组
	private ArrayList<JSONObject> updates_che = new ArrayList<JSONObject>();
	private ProgressDialog progressDialog = null;

	private com.ixroria.chebangtong.ckt.app.Application application;
	private LocationClient mLocationClient = null;
	/**
	 * Replaced by a new instance for each received location; only the latest one is kept and
	 * released in onDestroy.
	 */
	MKSearch mSearch = null; // 搜索模块

	// 当Activity第一次创建时调用
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 标题
		setContentView(R.layout.cbcitylist);

		Constants.context = this;
		citylist = (ListView) findViewById(R.id.city_list);
		locationcity = (TextView) findViewById(R.id.locationcity);
		locationcityline = (LinearLayout) findViewById(R.id.locationcityline);

		// Throws ClassCastException unless the app runs with this Application subclass.
		application = (Application) getApplication();
		// The map manager lives on the Application and is built once; later screens reuse it, and
		// the reverse geocode in MkLocationListener is initialised with it.
		if (application.mBMapManager == null) {
			application.mBMapManager = new BMapManager(this);
			application.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
					new Application.MyGeneralListener());
		}
		// 开启百度GPS定位
		startLocation();

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						setResult(RESULT_CANCELED, intent);
						finish();
					}
				});
		getUpdates();
	}

	private void getUpdates() {
		ApiAccessor.onGetNetworkState();
		progressDialog = ProgressDialog.show(CbCityList.this, "请稍等...",
				"获取数据列表中...", true);
		progressDialog.setCancelable(true);
		new Thread() {
			public void run() {
				try {
					// Replaces the list wholesale with the server result; the location row's click
					// handler later searches this same field, so it sees whatever has arrived by
					// the time of the tap.
					updates_che = ApiAccessor.getcbcityget();
					if (updates_che.size() > 0) {
						updateList();
					} else {
						handler.post(new Runnable() {
							public void run() {
								new AlertDialog.Builder(CbCityList.this)
										.setTitle("温馨提示")
										.setMessage("对不起,暂无相关信息!")
										.setPositiveButton("确 定", null)
										.show();
							}
						});
					}
				} catch (Exception ex) {
					progressDialog.dismiss();
				}
				progressDialog.dismiss();
			}
		}.start();
	}

	// 百度GPS定位监听服务
	public void startLocation() {
		mLocationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		// 打开gps
		option.setOpenGps(true);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置优先级
		option.setPriority(LocationClientOption.NetWorkFirst);
		// 设置产品线名称
		option.setProdName("chebangtong");
		// 设置定位参数
		mLocationClient.setLocOption(option);
		// 注册监听函数
		mLocationClient.registerLocationListener(new MyBDListener());
		// 连接定位服务器
		mLocationClient.start();
		// 停止监听服务
		stopListener();
	}

	// 停止监听服务
	public void stopListener() {
		// Guarded so it can be called more than once, as startLocation and onDestroy both do;
		// nulling the field makes later calls do nothing.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops location updates first, then releases the last created search, if any, before the
		// activity is torn down.
		stopListener();
		if (mSearch != null) {
			mSearch.destory();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 更新清单
	private void updateList() {
		handler.post(new Runnable() {
			public void run() {
				citylist.setAdapter(new CityListAdapter(CbCityList.this,
						updates_che, "2"));
			}
		});
	}

	/**
	 * 定位SDK监听函数
	 */
	class MyBDListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			if (location != null) {
				// Coordinates are stored as decimal strings in shared statics, so a longitude of
				// 121.5 becomes "121.5".
				Constants.Location_longitude = location.getLongitude() + "";
				Constants.Location_latitude = location.getLatitude() + "";

				mSearch = new MKSearch();
				mSearch.init(application.mBMapManager,
						new MkLocationListener());
				// GeoPoint takes integer micro-degrees, latitude first, so each degree value is
				// multiplied by 1E6 and truncated: a latitude of 31.5 becomes 31500000.
				mSearch.reverseGeocode(new GeoPoint((int) (location
						.getLatitude() * 1E6),
						(int) (location.getLongitude() * 1E6)));
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}

	}

	class MkLocationListener implements MKSearchListener {

		/**
		 * Only onGetAddrResult does work; the other callbacks are required by MKSearchListener and
		 * left empty.
		 */
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {

		}

		@Override
		public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			// With no address the location row never gets a click listener, so tapping it does
			// nothing.
			if (arg0 == null) {
				return;
			}

			MKGeocoderAddressComponent kk = arg0.addressComponents;
			// Removes every 市 character from the city name before display; this displayed text is
			// also what is matched and saved on tap.
			locationcity.setText(kk.city.replaceAll("市", ""));

			locationcityline.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							try {
								// First saves a space, a comma and the city name, so a city that
								// matches no list entry is still stored, only without an id.
								LocalAccessor.getInstance(CbCityList.this)
										.updateCbcity(
												" ,"
														+ locationcity.getText()
																.toString());
								// Compares against each entry's cityname; a match overwrites the
								// saved value with that entry's cityid and cityname, such as
								// "12,name". The loop does not stop at a match, so the last
								// matching entry wins.
								for (int i = 0; i != updates_che.size(); i++) {
									if (locationcity
											.getText()
											.toString()
											.equals(updates_che
													.get(i).getString("cityname")
													.toString())) {
										LocalAccessor
												.getInstance(CbCityList.this)
												.updateCbcity(
														updates_che
																.get(i).getString(
																		"cityid")
																.toString()
																+ ","
																+ updates_che
																		.get(i).getString(
																				"cityname")
																		.toString());
									}
								}
							} catch (Exception ex) {
							}
							// Runs even if reading the list threw, because the catch ignores the
							// error; the caller then gets RESULT_OK with whichever value was saved
							// last.
							setResult(RESULT_OK);
							finish();
						}
					});
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {

		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {

		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {

		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {

		}

	}

}
