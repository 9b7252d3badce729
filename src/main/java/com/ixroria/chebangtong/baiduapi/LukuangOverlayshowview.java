/*
 * Shows road-condition reports from the shared static list ApiAccessor.updates_che as map markers,
 * one overlay for each report with usable mapx and mapy. onCreate starts the application-wide
 * BMapManager, sets up the map view, wires a back button that clears the shared list and a publish
 * button that opens LuKuangFaBu, then calls updateList. updateList posts its work to a Handler, so
 * the markers, the single-report recentering and the hidden popup view are all set up after
 * onCreate returns. Pause, resume and destroy forward to both the map view and the Application's
 * map methods.
 */
package com.ixroria.chebangtong.baiduapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.ui.LuKuangFaBu;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LukuangOverlayshowview extends Activity {
    private ArrayList<JSONObject> updates_che;
    private Application application;
	private MapView mMapView = null;
	private MapController mMapController=null;
	//用MapController完成地图控制
	//用MapView构造地图View
	LukuangShowOverlayItems overitem=null;
	/**
	 * Created while the activity is constructed on the main thread, so posted Runnables run on the
	 * main thread's message queue.
	 */
	private Handler handleralert = new Handler();
	private ProgressDialog progressDialog;
	
	/**
	 * 泡泡数据
	 */
	static View  mPopView = null; 
   	/**
   	 * These static views are shared by every instance of this class; updateList reassigns all of
   	 * them except selectid each time it runs.
   	 */
   	static TextView selectid=null;
   	static TextView typename =null;
   	static TextView statusname=null;
   	static ImageView statusnameimg=null;
   	static TextView dateline=null;
   	static TextView distance=null;
   	static ImageView sound=null;
   	static ImageView more=null;
   	
   	private Button back;
    private Button fabu;

   	/**
   	 * Carries over between loop iterations in updateList, so a failed status lookup can reuse the
   	 * previous report's drawable.
   	 */
   	Drawable marker=null;
   	/**
   	 * Starts at these coordinates and onCreate sets no center, so a single report without
   	 * coordinates centers the view here.
   	 */
   	GeoPoint point=new GeoPoint(23191050, 113282107);
    private int loadcount=1;
    
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);//设置为无title模式
       setContentView(R.layout.lukuangmapshowview);
       //定义Maps变量
       application = (Application)this.getApplication();
	   if (application.mBMapManager == null) {
		   application.mBMapManager = new BMapManager(this);
		   application.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new Application.MyGeneralListener());
       }
	   application.mBMapManager.start();

       //初始化地图Activity
	   mMapView = (MapView)findViewById(R.id.lubmapshowView);
	   mMapView.setBuiltInZoomControls(true);  //设置启用内置的缩放控件 
	   mMapController = mMapView.getController();
	   mMapController.enableClick(true);
	   mMapController.setZoom(12);
	   mMapView.setBuiltInZoomControls(true);
	   
	   back =(Button) findViewById(R.id.back);
	   back.setOnClickListener(new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			 // Clears the shared list, so any screen reading ApiAccessor.updates_che afterwards
			 // sees null instead of these reports.
			 ApiAccessor.updates_che = null;
			 LukuangOverlayshowview.this.finish();
		}	
	   });
	   
       fabu = (Button)findViewById(R.id.fabu);
       fabu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(LukuangOverlayshowview.this, LuKuangFaBu.class);
				startActivity(i);
			}
	    });
	   
	   // Takes the reference, not a copy; updateList reads this field only when its posted
	   // Runnable runs.
	   updates_che = ApiAccessor.updates_che;
	   updateList();
   }
   
   private void updateList(){
       // Posting defers the work until the main thread's queue reaches it, after onCreate has
       // finished.
       handleralert.post(new Runnable() {
		 
		@Override
		public void run() {
			   if (updates_che!=null) {
				       	 try {
							for (int i = 0; i < updates_che.size(); i++) {
								JSONObject json = updates_che.get(i);
			    				if(json.getString("mapx").length()>0 && json.getString("mapy").length()>0){
			    					// mapx becomes the first GeoPoint coordinate and mapy the
			    					// second, in microdegrees truncated by the int cast, for
			    					// example mapx "23.5" gives 23500000.
			    					point=new GeoPoint((int)(Double.parseDouble(json.getString("mapx"))*1E6), (int)(Double.parseDouble(json.getString("mapy"))*1E6));//用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
			    					try {
				     					 // Exact matches pick lukuang_c or lukuang_m. Any other
				     					 // status gets lukuang_s. If the lookup throws, marker
				     					 // keeps the previous item's drawable, or gets lukuang_s
				     					 // if there is none yet.
				     					 if(json.getString("statusname").equals("畅通")){
				                			 marker=getResources().getDrawable(R.drawable.lukuang_c);
				                		 }else if(json.getString("statusname").equals("缓慢")){
				                			 marker=getResources().getDrawable(R.drawable.lukuang_m);
				                		 }else{
				                			 marker=getResources().getDrawable(R.drawable.lukuang_s);
				                		 }
			    					}catch (Exception e) {
			    						if (marker == null) {
			    							marker=getResources().getDrawable(R.drawable.lukuang_s);
			    						}
			    					}
			      				 	// Gives the drawable a size taken from its own intrinsic width
			      				 	// and height, with its origin at the top-left.
			      				 	marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
			    				 	// Each report gets its own overlay carrying its JSON, added in
			    				 	// list order; a JSONException ends the loop but keeps the
			    				 	// overlays already added.
			    				 	overitem = new LukuangShowOverlayItems(marker,LukuangOverlayshowview.this,json,mMapView);
			    				 	mMapView.getOverlays().add(overitem);
			    				}
							}
						} catch (JSONException e) { }
			         }
			         // Only a one-report list moves the view, to that report's point or the
			         // starting value of point.
			         if(updates_che!=null && updates_che.size()==1 ){
			        	 mMapView.getController().setCenter(point);
			        	 mMapView.getController().setZoom(12);
			         }
			         /**
			          * 创建弹出泡泡图像
			          */
			         //使用layout文件初始化弹出窗口,根据布局文件填充生成View
			    	 mPopView = getLayoutInflater().inflate(R.layout.lupopview, null);
			    	 //然后将弹出窗口视图添加进去，51 为左上对齐
			    	 mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, 51));
			    	 //隐藏气泡
			    	 mPopView.setVisibility(View.GONE);
				     
			    	 // These lookups search the activity's whole view tree, which now includes
			    	 // mPopView, so they must run after addView to reach the popup's views.
			    	 typename =(TextView) findViewById(R.id.typename);
				  	 statusname=(TextView) findViewById(R.id.statusname);
				  	 dateline=(TextView) findViewById(R.id.dateline);
				  	 distance=(TextView) findViewById(R.id.distance);
				  	 sound=(ImageView) findViewById(R.id.sound);
				  	 statusnameimg=(ImageView) findViewById(R.id.statusnameimg);
				     more=(ImageView) findViewById(R.id.more); 
		}
       });
   }  
   
   @Override
	protected void onPause() {
		/**
		 *  MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mMapView.onPause();
		// Pairs with mapStart in onResume and mapDestroy in onDestroy, each called after the map
		// view's own callback.
		application.mapPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		/**
		 *  MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		 */
		mMapView.onResume();
		application.mapStart();
		super.onResume();
	}
   
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Passes the same bundle to the map view so its state is saved alongside the activity's;
		// onRestoreInstanceState hands it back.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		/**
		 *  MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		 */
		mMapView.destroy();
		application.mapDestroy();
		super.onDestroy();
	}
  
    
  
  
}
