/*
 * Shows one vehicle's live status on a Baidu map and refreshes it every ten seconds while the
 * screen is in the foreground. onResume creates a Timer whose task posts message 1 to the handler,
 * and the handler starts an EBetterNetAsyncTask. That task calls back onTask, where getNetData
 * posts a form request and returns the raw JSON text, and then onAfterTask parses it and passes
 * the "info" map to setDataToView. setDataToView fills the text views, switches the stopped
 * indicator and the live-status button on "status", and recenters the map on the converted
 * position with a single marker overlay. onPause cancels the timer, so each resume must build a
 * new one.
 */
package com.ixroria.chebangtong.ckt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.base.activities.EBetterActivity;
import com.ixroria.chebangtong.base.task.EBetterNetAsyncTask;
import com.ixroria.chebangtong.base.utils.JSONUtil;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.ckt.http.HttpParam;
import com.ixroria.chebangtong.ckt.view.MyLocationOverlay;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class TrackMontoringActivity extends EBetterActivity implements View.OnClickListener {

	/**
	 * The last status string the server reported, "-1" until the first response arrives; "0" is
	 * treated as stopped and "1" selects the moving marker.
	 */
	private String status = "-1";

	private Application application;
	private MapView mMapView = null;
	private ImageButton mBtnHome,mBtnSetting;
	private Button mBtnJiShi; // 实时车况
	private Button mBtnJiLu; // 历史记录
	private TextView mTxtTitle; // 头部标题
	/**
	 * Replaced by a new overlay on every successful update, so it only ever holds the latest
	 * position.
	 */
	private MyLocationOverlay mlo = null;// 自定义覆盖物
	private ImageView mIvShowStop;//车辆停止标志

	private TextView lv_item_track_realtime;
	private TextView lv_item_track_speed;
	private TextView lv_item_track_oil;
	private TextView lv_item_track_address;

	/**
	 * A new Timer is created in each onResume because a java.util.Timer cannot schedule tasks
	 * again once it has been cancelled in onPause.
	 */
	private Timer mTimer;
	/**
	 * Timer ticks arrive on the timer's own thread and are posted here, so each refresh task is
	 * started through this handler; only what == 1 does anything.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				/* 刷新车辆状态 */
				EBetterNetAsyncTask task = new EBetterNetAsyncTask(TrackMontoringActivity.this, TrackMontoringActivity.this, -1);
				task.execute();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Creates and initialises the shared map manager before super.onCreate, and only once per
		// application object, because the null check reuses an existing manager.
		application = (Application) this.getApplication();
		if (application.mBMapManager == null) {
			application.mBMapManager = new BMapManager(this);
			application.mBMapManager
					.init("YOUR_BAIDU_MAP_KEY", new Application.MyGeneralListener());
		}
		super.onCreate(savedInstanceState);
		findView();
		initView();
	}

	private void findView() {
		lv_item_track_realtime = (TextView) findViewById(R.id.lv_item_track_realtime);
		lv_item_track_speed = (TextView) findViewById(R.id.lv_item_track_speed);
		lv_item_track_oil = (TextView) findViewById(R.id.lv_item_track_oil);
		lv_item_track_address = (TextView) findViewById(R.id.lv_item_track_address);
		mBtnJiShi = (Button) findViewById(R.id.ib_to_jishi);
		mBtnJiShi.setOnClickListener(this);
		mBtnJiLu = (Button) findViewById(R.id.ib_to_jilu);
		mBtnJiLu.setOnClickListener(this);
		mBtnHome = (ImageButton) findViewById(R.id.ib_home);
		mBtnHome.setOnClickListener(this);
		mBtnSetting = (ImageButton) findViewById(R.id.ib_setting);
		mBtnSetting.setOnClickListener(this);
		// 设置标题
		mTxtTitle = (TextView) findViewById(R.id.tv_title);
		mTxtTitle.setText(R.string.shishijiankong);
		mIvShowStop = (ImageView) findViewById(R.id.iv_showstop);
	}

	private void initView() {

		mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.setLongClickable(true);
		mMapView.getController().setZoom(15.0F);
		mMapView.setBuiltInZoomControls(true);
		
		//避免网络请求数据延迟,先使用默认值设置中心点
		int cLat = (int) (Application.cLat * 1e6);
		int cLon = (int) (Application.cLon * 1e6);
		GeoPoint pt1 = new GeoPoint(cLat, cLon);
		mMapView.getController().setCenter(pt1);
	}

	private void setDataToView(Map<String, Object> info) {
		// These lookups sit outside the try below, so a missing key throws NullPointerException
		// before any view is updated; the oil view is filled from the "rpm" value.
		String datetime = info.get("datetime").toString();
		// The address is always empty here, which leaves the address view and the overlay title
		// blank.
		String addr = "";
		String oil = info.get("rpm").toString();
		String speed = info.get("speed").toString();
		String mapx = info.get("mapx").toString();
		String mapy = info.get("mapy").toString();
		status = info.get("status").toString();//车辆状态:0:停止

		// Status "0" means stopped: the stop icon shows and the live-status button is disabled
		// with a tip text; any other value re-enables it.
		if(status.equals("0")){
			mIvShowStop.setVisibility(View.VISIBLE);
			mBtnJiShi.setText(R.string.car_stop_tip);
			mBtnJiShi.setEnabled(false);
		}else{
			mIvShowStop.setVisibility(View.GONE);
			mBtnJiShi.setText(R.string.jishichekuan);
			mBtnJiShi.setEnabled(true);
			// Replaces the activity-wide listener for this button on each non-stopped update;
			// until that happens, clicks reach onClick, which has no branch for this button.
			mBtnJiShi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TrackMontoringActivity.this, JiShiActivity.class);
					startActivity(intent);
				}
			});
		}

		lv_item_track_realtime.setText(datetime);
		lv_item_track_address.setText(addr);
		lv_item_track_oil.setText(oil);
		lv_item_track_speed.setText(speed);

		// A parse or map failure is only logged, so the text views keep their new values while the
		// map keeps its previous center and marker.
		try {
			// mapx is used as latitude and mapy as longitude, so "31.2304" in mapx becomes
			// 31230400 microdegrees of latitude before the conversion.
			double lat = Double.parseDouble(mapx);
			double lon = Double.parseDouble(mapy);
			// WGS84--BD09坐标转换
			GeoPoint pt = CoordinateConvert.fromWgs84ToBaidu(new GeoPoint(
					(int) (lat * 1e6), (int) (lon * 1e6)));
			mMapView.getController().setCenter(pt);
			
			Drawable marker;
			// Only "1" gets the moving marker; "0" and any other value use the stop marker.
			if(status.equals("1")){
				marker = getResources().getDrawable(R.drawable.iv_current_location);
			}else{
				marker = getResources().getDrawable(R.drawable.iv_current_location_stop);
			}
			OverlayItem location = new OverlayItem(pt, addr, datetime);
			mlo = new MyLocationOverlay(marker, mMapView);
			mlo.addItem(location);

			// Clearing first keeps exactly one marker on the map, and refresh redraws it with the
			// new overlay.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(mlo);
			mMapView.refresh();

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TrackMontoringActivity", e.getMessage());
		}

	}

	/**
	 * The first tick comes after 1 s and then every 10 s; mTimer must be a fresh, uncancelled
	 * Timer, which onResume provides.
	 */
	public void timerStart() {
		TimerTask mTimerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// 开启定时器
		mTimer.schedule(mTimerTask, 1000, 10000L);

	}

	/**
	 * cancel stops all future ticks and purge drops the cancelled task; after this, mTimer cannot
	 * schedule again.
	 */
	public void timerStop() {
		// 取消、释放定时器资源
		mTimer.cancel();
		mTimer.purge();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ib_to_jilu) {
			// 历史记录
			Intent intent = new Intent(TrackMontoringActivity.this,
					TrackMoreActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ib_home) {
			finish();
		} else if (v.getId() == R.id.ib_setting) {
			startActivity(new Intent(this, CarInfoActivity.class));
		}
	}

	@Override
	protected void onPause() {
		// 在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
		mMapView.onPause();
		// Stops polling while the screen is not visible, so no refresh tasks start in the
		// background.
		timerStop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// The true flag makes the timer thread a daemon, so it does not keep the process alive.
		mTimer = new Timer(true);
		timerStart();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState
		// (outState)，保存地图当前的状态
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 在activity执行onRestoreInstanceState时执行mMapView.
		// onRestoreInstanceState(savedInstanceState)，恢复地图缩放、平移等状态
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// 在activity执行onDestroy时执行mMapView.destroy()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public int setLayout() {
		return R.layout.activity_track_montoring;
	}

	@Override
	public void onBeforeTask(Context context, int taskId) {

	}

	/**
	 * Returns the raw response text, or null when the request fails.
	 */
	@Override
	public Object onTask(Context context, int taskId, Object... object)
			throws Exception {
		String jsonStr = getNetData();
		return jsonStr;
	}

	@Override
	public void onAfterTask(Context context, int taskId, Object ret) {
		String jsonStr = (String) ret;

		Map<String, Object> rm = JSONUtil.fromJson(jsonStr,
				new TypeToken<Map<String, Object>>() {
				});
		// Unparseable or empty input ends the update quietly and leaves the last display in place.
		if (rm == null) {
			return;
		}
		int errCode = Integer.valueOf(rm.get("errCode").toString());
		// A nonzero errCode is ignored without a message, and the next tick tries again.
		if (errCode == 0) {
			Map<String, Object> info = (Map<String, Object>) rm.get("info");
			if (info != null) {
				setDataToView(info);
			}
		}
	}

	/**
	 * The error callbacks do nothing, so a failed refresh just leaves the previous values shown
	 * until the next tick.
	 */
	@Override
	public void onTaskError(Context context, int taskId, Exception exception) {

	}

	@Override
	public void noNetworkError(Context context, int taskId) {

	}

	@Override
	public void onAfterTaskError(Context context, int taskId, Exception exception) {

	}

	/**
	 * 获取网络数据
	 * 
	 */
	private String getNetData() {
		// 获取服务器地址
		String url = Application.severUrl;
		// 获取参数
		HttpParam hp = new HttpParam();
		// These values, together with the URL, become the parameter map that is sent as the form
		// body below.
		hp.setM("drive");
		hp.setA("immverb");
		hp.setUrl(url);
		
		// 获取参数数据
		HashMap<String, Object> pMap = hp.getParamsMap();

		try {
			List<BasicNameValuePair> pList = new LinkedList<BasicNameValuePair>();
			// 把参数数据转成list格式
			Set<Entry<String, Object>> hashSet = pMap.entrySet();
			// Each parameter becomes one form pair through toString; a null value throws inside
			// the try, so the method returns null.
			for (Iterator<Map.Entry<String, Object>> it = hashSet.iterator(); it
					.hasNext();) {
				Entry<String, Object> entry = it.next();
				pList.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue().toString()));
			}

			// Builds a new client for every call and blocks until the response body has been read
			// as UTF-8 text.
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(pList, "utf-8"));

			HttpResponse response = httpClient.execute(httpPost);
			String resultdata = EntityUtils.toString(response.getEntity(),
					"utf-8");
			return resultdata;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
