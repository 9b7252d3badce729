/*
 * Shows a map with one marker for each entry of the shared static list ApiAccessor.updates_che
 * whose mapx and mapy strings are non-empty. onCreate makes sure the application-wide BMapManager
 * exists and is started, sets up the map view at zoom 12 around a fixed center, takes the list
 * reference and then calls initOverlay to build the markers. All markers go into one mapOverlay,
 * which is added to the map view once, after the loop. The back button only finishes the activity,
 * and the pause, resume and destroy callbacks forward to the map view.
 */
package com.ixroria.chebangtong.baiduapi;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.ckt.app.Application;
import com.ixroria.chebangtong.client.api.ApiAccessor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemizedOverlayview extends Activity {
    /**
     * Refers to the same list object as ApiAccessor.updates_che, not a copy; each entry is read
     * for string fields mapx and mapy.
     */
    private ArrayList<JSONObject> updates_che;
    private Application application;
	private MapView mMapView = null;
	private MapController mMapController=null;
	//用MapController完成地图控制
	//用MapView构造地图View
	private mapOverlay mOverlay = null;
	private String stype="";
	/**
	 * Holds the point of the last marker built; initOverlay recenters on it when the list has
	 * exactly one entry.
	 */
	GeoPoint pointoncenter=null;
	
	static View  mPopView = null; 
   	static TextView shopname=null;
   	static TextView products=null;
   	static TextView address=null;
   	static TextView worktime=null;
   	static ImageView more=null;
   	private Button back;
   	
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       requestWindowFeature(Window.FEATURE_NO_TITLE);//设置为无title模式
       setContentView(R.layout.mapview);
       stype = (String) getIntent().getSerializableExtra("stype");
       
       //定义Maps变量
       application = (Application)this.getApplication();
	   // The manager lives on the Application object, so only the first screen that finds it null
	   // creates and initializes it; later screens reuse it, but each one calls start.
	   if (application.mBMapManager == null) {
		   application.mBMapManager = new BMapManager(this);
		   application.mBMapManager.init("YOUR_BAIDU_MAP_KEY", new Application.MyGeneralListener());
       }
	   application.mBMapManager.start();
       //初始化地图Activity
	   mMapView = (MapView)findViewById(R.id.bmapView);
	   mMapView.setBuiltInZoomControls(true);  //设置启用内置的缩放控件 
	   mMapController = mMapView.getController();
	   mMapController.enableClick(true);
	   mMapController.setZoom(12);
	   mMapView.setBuiltInZoomControls(true);
	   mMapController.setCenter(new GeoPoint(23191050, 113282107));
	   // Must be set before initOverlay, which walks this field; a null list leaves the map with
	   // an empty overlay and the fixed center.
	   updates_che = ApiAccessor.updates_che;
	   initOverlay();
	   
	   
	   back =(Button) findViewById(R.id.back);
		
		 back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				ItemizedOverlayview.this.finish();  
			}	
		});
   }
	
   public void initOverlay(){
	   //初始化资源         
       mOverlay = new mapOverlay(getResources().getDrawable(R.drawable.iconmarka_on),mMapView);
       
       if (updates_che!=null) {
      	 try {
				for (int i = 0; i < updates_che.size(); i++) {
					JSONObject json = updates_che.get(i);
      				// Entries with an empty mapx or mapy are skipped; a missing key throws
      				// JSONException, which ends the whole loop, but markers already added stay in
      				// the overlay.
      				if(json.getString("mapx").length()>0 && json.getString("mapy").length()>0){
    						// mapx fills the first GeoPoint coordinate and mapy the second, each
    						// scaled to microdegrees and truncated by the int cast: mapx "23.5"
    						// gives 23500000.
    						pointoncenter=new GeoPoint((int)(Double.parseDouble(json.getString("mapx"))*1E6), (int)(Double.parseDouble(json.getString("mapy"))*1E6));//用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
  						 	OverlayItem item = new OverlayItem(pointoncenter,"", "");
  						 	item.setMarker(getResources().getDrawable(R.drawable.iconmarka_on));
  						 	mOverlay.addItem(item);
      				}
				}
			} catch (JSONException e) {
			}
         }
        //最后把mapOverlay添加给MapView，否则标记和弹出窗口不会显示
         mMapView.getOverlays().add(mOverlay);
         // With exactly one entry the view recenters on that entry's point at zoom 12; with more
         // entries it keeps the fixed center set in onCreate.
         if(updates_che!=null && updates_che.size()==1 ){
        	 mMapController.setCenter(pointoncenter);
        	 mMapController.setZoom(12);
         }

         // Redraws the map so the overlay added above appears.
         mMapView.refresh();
   }
   
   /**
    * Holds every marker; a tap on empty map returns false so the map keeps handling it, while a
    * tap on a marker returns true and counts as handled.
    */
   public class mapOverlay extends ItemizedOverlay{
	     public mapOverlay(Drawable defaultMarker,MapView mapView) {
	      super(defaultMarker,mapView);
	     }

	     @Override
	     public boolean onTap(GeoPoint pt,MapView mapview) {
	            return false;
	     }
	     
	     @Override
	     public boolean onTap(int index) {
	    	 getItem(index);
		     return true;
	     }
	     
	  }
   
   @Override
	protected void onPause() {
		/**
		 *  MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		/**
		 *  MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		 */
		mMapView.onResume();
		super.onResume();
	}
   
	@Override
	protected void onDestroy() {
		/**
		 *  MapView的生命周期与Activity同步，当activity销毁时需调用MapView.destroy()
		 */
		mMapView.destroy();
		super.onDestroy();
	}
  
    
  
  
}
