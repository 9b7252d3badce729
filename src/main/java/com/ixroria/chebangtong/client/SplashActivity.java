/*
 * Shows a six-dot loading animation, checks the network, and fills Constants with carrier and
 * device details. It also starts a background data fetch and a login, then routes to the next
 * screen. A worker thread posts dot indexes to a Handler on the UI thread, and the shared flag
 * stops that thread once message 100 arrives after 30 seconds. With a network, the flow either
 * asks about a desktop shortcut or checks for a newer version. Splash then opens MainAppList if a
 * saved app file has content, and SwitchViewActivity otherwise. Without a network, the user can
 * open wireless settings, and returning re-runs the whole check.
 */
package com.ixroria.chebangtong.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.ImageView;

import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.SwitchView.view.SwitchViewActivity;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.util.Constants;
import com.ixroria.chebangtong.client.util.FileUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class SplashActivity extends Activity {

	// 注意灰点的数量
	int[] progress_dot_array= {R.id.dot1, R.id.dot2, R.id.dot3,
	R.id.dot4, R.id.dot5, R.id.dot6};
		
	/**
	 * Keeps MyThread looping; cleared on the UI thread when message 100 is handled.
	 */
	boolean flag ;
	int position1 , position2 , position3 ;
	ImageView dotBtn1 , dotBtn2, dotBtn3 ;
	Handler handler;
	MyThread myThread ;
	/**
	 * Update link written by the worker thread in getversion; empty means no update.
	 */
	public String reqversioninfo = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen_view);
		Constants.context = this;
		flag = true;
		
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				position1 = msg.what ;
				// 100 表示停止动画
				if( position1 == 100){
					flag = false ; 
				}else{
					position2 = position1 ;
					// Example: key 0 gives position1 -1 (wrapped to 5), position2 0 and position3
					// 1, so dot 5 turns black and dots 0 and 1 turn white. Key 5 gives 4, 5 and 6
					// (wrapped to 0).
					position1 = position1 - 1 ;
					position3 = position1 + 2 ;

					if(position1 == -1){
						position1 = 5 ;
					}
					if(position3 == 6){
						position3 = 0 ;
					}

					//然后找到指点的dot，替换成不同的颜色
					dotBtn1 = (ImageView)findViewById(progress_dot_array[position1]);
					dotBtn2 = (ImageView)findViewById(progress_dot_array[position2]);
					dotBtn3 = (ImageView)findViewById(progress_dot_array[position3]);

					dotBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_dot_black));
					dotBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_dot_white));
					dotBtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_dot_white));
				}
			};
		}; 
		myThread = new MyThread(handler);
		myThread.start();
		
		// After 30 seconds, message 100 stops the animation loop, whether or not the flow has
		// moved on.
		handler.sendEmptyMessageDelayed(100, 30 * 1000);
		
		Intent intent = new Intent("com.ixroria.chebangtong.ckt.service.NotifyBetterService").setPackage(getPackageName());
		startService(intent);
		checkNetworkInfo();
	}

	private void getversion() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Any exception leaves the string empty, and the empty string is handled as no
					// update.
					reqversioninfo = ApiAccessor.getversion(Constants.version);
				} catch (Exception e) {}
				if(reqversioninfo.length()>0){
					handler.post(new Runnable() {
						public void run() {
							new AlertDialog.Builder(SplashActivity.this).setTitle("温馨提示").setMessage("发现软件新版本,是否升级到最新版本?")
							.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Opens the returned string as a link in a viewer activity,
									// then still continues to Splash.
									Uri uri = Uri.parse(reqversioninfo);
									Intent it = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(it);
									Splash();
								}
							}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// When Constants.updatestatus ends in "1", declining closes
									// the splash without opening any next screen.
									if(Constants.updatestatus.endsWith("1")){
										finish();
									}else{
										Splash();
									}
								}
							}).show();
						}
					});
				}else{
					Splash();
				}
			}
		}.start();
	}
	
	private void Splash(){
		FileUtils fu = new FileUtils();
		String ydingapp = fu.readString("app/", "mainapp.ini");
		// A non-empty mainapp.ini under app/ leads to MainAppList; an empty read leads to
		// SwitchViewActivity.
		if(ydingapp.length()>0){
			Intent intent = new Intent();
			intent.setClass(this, MainAppList.class);
			startActivity(intent);
			overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
			finish();
		}else{
			Switch();
		}
	}
	
	private void Switch(){
		Intent intent = new Intent();
		intent.setClass(this, SwitchViewActivity.class);
		intent.putExtra("type", "splash");
		startActivity(intent);
		overridePendingTransition(R.anim.splash_screen_fade, R.anim.splash_screen_hold);
		finish();
	}
	
	private void checkNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isAvailable()) {
			NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// The WAP flag is set only when Wi-Fi is neither connected nor connecting and the
			// mobile network's extra info ends in "wap", ignoring case; nothing here clears it.
			if ((state != NetworkInfo.State.CONNECTED) && (state != NetworkInfo.State.CONNECTING)) {
				NetworkInfo mobNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if ((mobNetInfo != null) && (mobNetInfo.getExtraInfo() != null) && mobNetInfo.getExtraInfo().toLowerCase().endsWith("wap")){
					Constants.Type_Mobile_Wap = true;
				}
			}
			// MncType runs first, so the Constants values it fills, including the proxy host, are
			// in place before the background requests below start.
			MncType();
			loaddata();
			if(LocalAccessor.getInstance(SplashActivity.this).getUseroption().equals("on")){
				login();
			}else{
				Constants.templogin();
			}
			// A stored shortcut option of "on" skips the shortcut prompt and runs the version
			// check; otherwise Shortcut asks and then goes to Splash with no version check.
			if(LocalAccessor.getInstance(SplashActivity.this).getShortcut().equals("on")){
				getversion();
			}else{
				Shortcut();
			}
		} else {
			new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("当前无可用网络连接,请设置网络连接！")
			.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					// Request code 12 comes back through onActivityResult, which repeats this
					// check.
					startActivityForResult(intent, 12);
				}
			}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Declining still fills the device details and moves on, with no data load or
					// login.
					MncType();
					Splash();
				}
			}).show();
		}
	}

	private void MncType() {
		TelephonyManager telManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		Constants.imsi = telManager.getSubscriberId();
		Constants.imei = telManager.getDeviceId();
		Constants.channelid = getChannel(this);
		getDeviceinfo();
		// A null IMSI, or one starting with "46000", "46002" or "46007", leaves the proxy
		// untouched, and the "46001" branch does nothing. Only "46003" with the WAP flag set
		// switches Proxy_host to Proxy_host_cmda.
		if (imsi != null && !imsi.startsWith("46000") && !imsi.startsWith("46002") && !imsi.startsWith("46007")) {
			if (imsi.startsWith("46001")) {
		
			}else if (imsi.startsWith("46003")) {
				if (Constants.Type_Mobile_Wap){
					Constants.Proxy_host = Constants.Proxy_host_cmda;
				}
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any request and result code.
		checkNetworkInfo();
	}

	private void loaddata() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Nothing waits for this request, and its failures are dropped.
					ApiAccessor.getcarget("","0");
				} catch (Exception e) {}
			}
		}.start();
	}
	
	private void Shortcut(){
		new AlertDialog.Builder(this).setMessage("是否创建快捷方式到桌面?")
		.setPositiveButton("确 定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				addShortcut();
				try{
					// Saves the stored username, password and location back with "on" as the last
					// value; a failure is ignored and the flow still reaches Splash.
					LocalAccessor.getInstance(SplashActivity.this).updateUser(LocalAccessor.getInstance(SplashActivity.this).getusername(),LocalAccessor.getInstance(SplashActivity.this).getpassword(),LocalAccessor.getInstance(SplashActivity.this).getLocation(),"on");
				}catch (Exception e){}
				Splash();
			}
		}).setNegativeButton("取 消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Splash();
			}
		}).show();
	}

	private void addShortcut(){
		// Launcher broadcast for a desktop icon named after the app, with duplicate set to false.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		String action = "com.ixroria.chebangtong.client.SplashActivity";
		Intent respondIntent = new Intent(this, this.getClass());
		respondIntent.setAction(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,respondIntent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}
	
	private void getDeviceinfo(){
		try{
		    // Build fields are read through reflection; any failure leaves Constants.deviceinfo as
		    // it was.
		    Field field = Build.VERSION.class.getField("SDK_INT");  
		    int version = (Integer) field.get(new Build.VERSION());  
		    field = Build.class.getField("MANUFACTURER");
		    String manufacturer = (String) field.get(new Build());
		    field = Build.class.getField("MODEL");
		    String model = (String) field.get(new Build());
		    field = Build.class.getField("DEVICE");
		    String device = (String) field.get(new Build());
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    JSONObject paramsObject = new JSONObject();
		    paramsObject.put("manufacturer", manufacturer);
		    paramsObject.put("model", model);
		    paramsObject.put("version", version);
		    paramsObject.put("device", device);
		    // Written as width x height in pixels, for example "480x800".
		    paramsObject.put("display", dm.widthPixels+"x"+dm.heightPixels);
		    Constants.deviceinfo = paramsObject.toString();
		}catch(Exception e){}
	}
	
	public String getChannel(Context ctx){
		String CHANNELID = "00000000";
		try{
			// Returns the "app_key" meta-data value as a string, or "00000000" when the key is
			// absent; a missing meta-data bundle throws inside the try and also gives the default.
			ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Object value = ai.metaData.get("app_key");
			if (value != null) {
				CHANNELID = value.toString();
			}
		}catch (Exception e) {}
		return CHANNELID;
	}
	
	private void login() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Verifies the saved credentials on a background thread; nothing waits for the
					// result and errors are ignored.
					ApiAccessor.verify(LocalAccessor.getInstance(SplashActivity.this).getusername(),LocalAccessor.getInstance(SplashActivity.this).getpassword());
				} catch (Exception e) {}
			}
		}.start();
	}
	
	class MyThread extends Thread {
		Handler handler;
		int key;

		public MyThread(Handler handler) {
			this.handler = handler;
			// Starting at 5 means the first message darkens dot 4 and whitens dots 5 and 0.
			key = 5;
		}

		@Override
		public void run() {
			while (flag) {
				// key 在 0～5 之间循环
				if (key == 6)
					key = 0;
				handler.sendEmptyMessage(key);
				// 每隔180毫秒切换一次
				try {
					// With a 180 ms step, one full cycle of six dots takes about 1.1 seconds.
					sleep(180);
				} catch (Exception e) {}
				key++;
			}
		}
	}
}
