/*
 * Shows a Baidu map of road-condition reports around the user's current position, colouring each
 * report marker by its status. When location access is on, a LocationClient fix re-centres the
 * map, puts the user's own marker at overlay index 0 and triggers getUpdates. getUpdates fetches
 * the report list on a background thread, and updateList posts back to the UI thread to replace
 * every overlay after index 0 and rebuild the hidden popup view. Navigation buttons and the back
 * key leave for other screens, and lifecycle callbacks forward map pause, start and destroy to the
 * shared Application.
 */
package com.ixroria.chebangtong.baiduapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.client.MainAppList;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.api.LocalAccessor;
import com.ixroria.chebangtong.client.ui.LuKuangFaBu;
import com.ixroria.chebangtong.client.ui.LuKuangHome;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LukuangOverlayview extends Activity{
	private MapView mMapView = null;
	private MapController mMapController = null;
	private Button back;
	LukuangOverlayItems overitem = null;
	/**
	 * Created during field initialisation on the main thread, so work posted through it runs on
	 * the UI thread that owns mMapView.
	 */
	private Handler handleralert = new Handler();
	private Button top_button1,top_button2;
	/**
	 * Static and rebound on every load to the views of the newly inflated popup.
	 */
	static View mPopView = null;
	static TextView typename,statusname,dateline,distance,selectid  = null;
	static ImageView sound,statusnameimg,more = null;
	private String location_getlat = "";
	private String location_getlon = "";
	LocationClient mLocClient;
    BDLocationListener MyLocationListener;
    private Button mapbutton;
    private Application application;
    private Button searchBtn = null;
    private String module = "tong";
    private String tid = "62";
    private String action = "tonglist";
    Drawable marker = null;
    /**
     * GeoPoint takes microdegrees, meaning degrees times 1E6; updateList overwrites this for each
     * report it places.
     */
    GeoPoint point = new GeoPoint(23191050, 113282107);
    private ArrayList<JSONObject> updates_che;
    private TextView searchTextView;
    private ProgressDialog progressDialog;//主要用来等待提示
    /**
     * Only the first getUpdates call, while this is still 1, shows the progress dialog; later
     * loads refresh silently.
     */
    private int loadcount = 1;
    private Button fabu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lukuangmapview);
		application = (Application) this.getApplication();
		// The map manager lives on the Application and is created once, then reused by later
		// launches of this screen.
		if(application.mBMapManager == null){
			application.mBMapManager = new BMapManager(this);
			application.mBMapManager.init("YOUR_BAIDU_MAP_KEY",new Application.MyGeneralListener());
			
		}
		application.mBMapManager.start();
	    /**获取地图控件引用**/
		mMapView = (MapView) findViewById(R.id.lubmapView);
	    mMapView.setBuiltInZoomControls(true);
	    //  设置启用内置的缩放控件
	    mMapController = mMapView.getController();
	    mMapController.enableClick(true);

	    mMapController.setZoom(12);
        mMapView.setBuiltInZoomControls(true);
        back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
            	 Intent i = new Intent(LukuangOverlayview.this,
                         MainAppList.class);
                 startActivity(i);
            	
                 LukuangOverlayview.this.finish();
            }
        });
        top_button1 = (Button)findViewById(R.id.top_button1);
        top_button2 = (Button)findViewById(R.id.top_button2);
        top_button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
            	 Intent i = new Intent(LukuangOverlayview.this,
                         LuKuangHome.class);
                 startActivity(i);
                 LukuangOverlayview.this.finish();
            }
        });

        // Opens the publish screen without finishing, so pressing back there returns to this map.
        fabu = (Button)findViewById(R.id.fabu);
        fabu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
            	 Intent i = new Intent(LukuangOverlayview.this,
                         LuKuangFaBu.class);
                 startActivity(i);
            }
        });
        searchTextView=(TextView) this.findViewById(R.id.searchTextView);
        
        searchBtn= (Button) this.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current search text is sent as the query, so an empty box asks for the
				// unfiltered list.
				getUpdates();//查询按钮事件。
				
			}
		});
        
        // The stored location setting gates the whole location branch; with "off" no
        // LocationClient is created, and onDestroy then skips stopping it.
        if(LocalAccessor.getInstance(LukuangOverlayview.this).getLocation().equals("off")){
            /**弹出对话窗口**/
        	new AlertDialog.Builder(this)
        	.setMessage("您已关闭位置获取功能,此功能暂不能用,是否开启位置功能?")
        	.setPositiveButton("开    启", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int whichButton) {
        		
        		 try {
        			 // Rewrites the stored user with the same name, password and shortcut but
        			 // location "on"; any failure is swallowed and the restart below still
        			 // happens.
        			 LocalAccessor.getInstance(LukuangOverlayview.this).updateUser(LocalAccessor.getInstance(LukuangOverlayview.this).getusername(), LocalAccessor.getInstance(LukuangOverlayview.this).getpassword(),"on", LocalAccessor.getInstance(LukuangOverlayview.this).getShortcut());
					 } catch (Exception e) {}
			
        		        // Relaunching this activity runs onCreate again so it can take the
        		        // location branch.
        		        Intent i = new Intent(LukuangOverlayview.this,
	                            LukuangOverlayview.class);
	                    startActivity(i);
        		        LukuangOverlayview.this.finish();
        	  }
            })
            .setNegativeButton("取     消", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int whichButton) {
		            Intent i = new Intent(LukuangOverlayview.this,
                    MainAppList.class);
            startActivity(i);
            LukuangOverlayview.this.finish();
      	  }
          })
           .show();  
               
        }else{
        MyLocationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",location.getLongitude(), location.getLatitude());
				location_getlat = String.valueOf(location.getLatitude());
				location_getlon = String.valueOf(location.getLongitude());
				// Copies the fix into shared static fields as strings.
				Constants.Location_longitude = String.valueOf(location.getLongitude());
				Constants.Location_latitude = String.valueOf(location.getLatitude());
				
				// Degrees become microdegrees, e.g. latitude 23.19105 gives 23191050.
				mMapController.setCenter(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
				mMapController.setZoom(16); 
				Drawable marker = LukuangOverlayview.this.getResources().getDrawable(R.drawable.lukuang_w);
				marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
				overitem = new LukuangOverlayItems(marker,LukuangOverlayview.this ,location_getlat,location_getlon,mMapView);
				// Clearing first and then adding the own-position marker keeps it at index 0,
				// which updateList relies on when it trims report markers.
				mMapView.getOverlays().clear();
                mMapView.getOverlays().add(overitem);
                //调用请求接口
                getUpdates();
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {}
        };

        mLocClient = new LocationClient(this); 
        mLocClient.registerLocationListener(MyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);//打开gps设备
        option.setCoorType("bd09ll");//设置坐标类型
        // Polls every 1000 ms, and each fix rebuilds the own marker and starts another fetch.
        option.setScanSpan(1000);//设置支持的polling间隔
        mLocClient.setLocOption(option);
        mLocClient.start();	

        }
	}
	
    /**
     * 获取路网实时数据
     */
    private void getUpdates() {
	    if(loadcount == 1){
            progressDialog = ProgressDialog.show(LukuangOverlayview.this, "请稍等...", "获取数据列表...", true);
            progressDialog.setCancelable(true);}
        // Captured before loadcount is incremented so the thread closes only the dialog shown by
        // this call; on later calls it is null.
        final ProgressDialog dialog = loadcount == 1 ? progressDialog : null;
        loadcount ++;
        new Thread(){
            @Override
            public void run() {
                  try{
                      // Runs off the UI thread; the result is stored in a field that updateList
                      // reads later on the UI thread.
                      updates_che =  ApiAccessor.tonglist(module, action,tid,searchTextView.getText().toString(),"1");//搜索查询。
                   	  	// An empty result leaves the markers from the previous load on the map; if
                   	  	// the list is null, the size check throws and the catch below handles it.
                   	  	if(updates_che.size() > 0){
                              updateList();
                   	  	}
                  }catch(Exception e){
                    // Any failure in the fetch or the size check closes the first-load dialog.
                    progressDialog.dismiss();//关闭等待提示
                  }
                  if(dialog != null){
                	  dialog.dismiss();//关闭等待提示
                  }
            }
      }.start();
   }
	/**
	 * 数据加载
	 */
	private void updateList() {
		// Posted to the handler because overlays and views may only be changed on the UI thread.
		handleralert.post(new Runnable() {
			public void run() {
				if(updates_che!=null){
					// A new load replaces the report markers; the own-position one, which the
					// location listener adds first, stays.
					while(mMapView.getOverlays().size()>1){
						mMapView.getOverlays().remove(1);
					}
					try {
						for(int i=0;i<updates_che.size();i++){
							JSONObject json = updates_che.get(i);
							// Reports with an empty coordinate are skipped; a missing key makes
							// getString throw, which ends the whole loop at the outer catch, so
							// later reports are not drawn.
							if(json.getString("mapx").length()>0 && json.getString("mapy").length()>0){
								
								 // The coordinate strings are parsed as degrees and scaled by 1E6
								 // the same way as the location fix.
								 point = new GeoPoint((int) (Double.parseDouble(json.getString("mapx")) * 1E6), (int) (Double.parseDouble(json.getString("mapy")) * 1E6));
								 try {
								     // Any status other than 畅通 or 缓慢 gets lukuang_s. If
								     // statusname is missing, marker keeps the drawable from the
								     // previous entry, or gets lukuang_s if there is none yet.
								     if(json.getString("statusname").equals("畅通")){ 
								    	 marker = LukuangOverlayview.this.getResources().getDrawable(R.drawable.lukuang_c); 
								     }else if(json.getString("statusname").equals("缓慢")){ 
								    	 marker = LukuangOverlayview.this.getResources().getDrawable(R.drawable.lukuang_m); 
								     }else{
								    	 marker = LukuangOverlayview.this.getResources().getDrawable(R.drawable.lukuang_s); 
								     }
								} catch (Exception e) {
								     if(marker == null){
								    	 marker = LukuangOverlayview.this.getResources().getDrawable(R.drawable.lukuang_s); 
								     }
								} 
								// A drawable needs bounds before the overlay can draw it; using
								// its intrinsic size shows it unscaled.
								marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
								overitem = new LukuangOverlayItems(marker,LukuangOverlayview.this ,json,mMapView);
								mMapView.getOverlays().add(overitem);
							}
						}
					} catch (JSONException e1) {}}
           	    //点弹出隐藏层
                  mMapView.removeView(mPopView);
                  mPopView = LukuangOverlayview.this.getLayoutInflater().inflate(R.layout.lupopview, null);
                  mMapView.addView(mPopView,new MapView.LayoutParams(
	                		MapView.LayoutParams.WRAP_CONTENT,
	                        MapView.LayoutParams.WRAP_CONTENT, null,MapView.LayoutParams.TOP_LEFT));
                  // Starts hidden and is shown only when a marker is tapped.
                  mPopView.setVisibility(View.GONE);
                  typename = (TextView)mPopView.findViewById(R.id.typename);
                  statusname = (TextView)mPopView.findViewById(R.id.statusname);
                  dateline = (TextView)mPopView.findViewById(R.id.dateline);
                  distance= (TextView)mPopView.findViewById(R.id.distance);
                  sound = (ImageView)mPopView.findViewById(R.id.sound);
                  statusnameimg = (ImageView)mPopView.findViewById(R.id.statusnameimg);
                  more = (ImageView)mPopView.findViewById(R.id.more);
                  
				
			}});
	}
	 protected boolean isRouteDisplayed() {
		 return false;
	 }
	   /**
	    * Unregisters and stops location updates, when the client exists, before the shared map is
	    * destroyed, so later fixes do not reach this activity.
	    */
	   protected void onDestroy(){
		if(mLocClient != null){
			mLocClient.unRegisterLocationListener(MyLocationListener);
			mLocClient.stop();
		}
		application.mapDestroy();
		super.onDestroy();
	}
	   @Override
		protected void onPause() {
			// Map pause and start are routed through the Application because it owns the
			// BMapManager.
			application.mapPause();
			super.onPause();
		}
	   @Override
		protected void onResume() {
			application.mapStart();
			super.onResume();
		}
		 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event)
	    {
	        // Back is consumed here and leads to MainAppList; every other key gets the default
	        // handling.
	        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK))
	        {
	        	 Intent i = new Intent(LukuangOverlayview.this,
                         MainAppList.class);
                 startActivity(i);
                 LukuangOverlayview.this.finish();
                 return true;
	        }
	        else
	        {
	        	return super.onKeyDown(keyCode, event);
	        }
	        
	    }
}
