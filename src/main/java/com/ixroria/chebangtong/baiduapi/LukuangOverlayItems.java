/*
 * Map overlay holding a single marker, either a position given as two strings or a road-status
 * record given as JSON. On tap, the JSON kind moves the shared popup in LukuangOverlayview onto
 * its marker, shows it and fills it from the record. A tap on the bare map hides the popup again.
 * Every instance writes to the same static views, so the popup always shows the record tapped
 * last.
 */
package com.ixroria.chebangtong.baiduapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.ui.LuKuangListShow;
import com.ixroria.chebangtong.client.util.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One marker per overlay. An overlay built from location strings has json null and ignores taps;
 * one built from JSON fills LukuangOverlayview's static popup on tap.
 */
class LukuangOverlayItems extends ItemizedOverlay<OverlayItem> {
    private Context mContext;
    /**
     * Null selects the position-only behaviour, where taps are consumed but change nothing.
     */
    private JSONObject json = null;
    /**
     * Parent view in which onTap re-anchors the popup.
     */
    private MapView mapView = null;
    private Drawable marker;
    // 用给定的Drawable对象和context对象创建ItemizedOverlay
    public LukuangOverlayItems(Drawable marker, Context context,String location_getlat, String location_getlon,MapView mapView) {
            super(marker,mapView);
            this.marker = marker;
            mContext = context;
            this.mapView = mapView;
            // Degrees become microdegrees, as in LukuangOverlayview: 113.25 becomes 113250000.
            GeoPoint p1 = new GeoPoint((int) (Double.parseDouble(location_getlat) * 1E6), (int) (Double.parseDouble(location_getlon) * 1E6));
            // mGeoList is ready here because field initializers run right after super returns,
            // before the rest of this body, even though the field is declared lower down. A
            // non-numeric string makes parseDouble throw NumberFormatException out of the
            // constructor.
            mGeoList.add(new OverlayItem(p1, "","point1"));
    }
    public LukuangOverlayItems(Drawable marker, Context context,JSONObject json,MapView mapView) {
        super(marker,mapView);
        this.marker = marker;
        mContext = context;
        this.json = json;
        this.mapView = mapView;
        // A missing mapx or mapy leaves mGeoList empty, so size() is 0 and nothing is drawn.
        try {
            GeoPoint p1 = new GeoPoint((int) (Double.parseDouble(json.getString("mapx")) * 1E6), (int) (Double.parseDouble(json.getString("mapy")) * 1E6));
            mGeoList.add(new OverlayItem(p1, "","point1"));
        } catch (JSONException e) {}
  
    }

    //GeoList加入anchor-view
    public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
    @Override
    protected OverlayItem createItem(int i) {
            // Only index 0 can occur, since each constructor adds at most one item.
            return mGeoList.get(i);
    }
    @Override
    public int size() {
            return mGeoList.size();
    }
    @Override
    protected boolean onTap(int i) {
        // The popup is handled only for JSON-built overlays. Either way, the tap is reported as
        // handled by returning true.
        if(json != null){
            GeoPoint p = mGeoList.get(i).getPoint();
            // BOTTOM_CENTER at the item point puts the popup's bottom edge on the marker.
            mapView.updateViewLayout( LukuangOverlayview.mPopView,  new MapView.LayoutParams(  
                    MapView.LayoutParams.WRAP_CONTENT, 
                    MapView.LayoutParams.WRAP_CONTENT,
                            p, MapView.LayoutParams.BOTTOM_CENTER)); 
            LukuangOverlayview.mPopView.setVisibility(View.VISIBLE); 
            // Once a field throws, the remaining views keep the values from the previous tap.
            try { 
                LukuangOverlayview.typename.setText(json.getString("typename")); 
                // Seconds are widened to long before the multiply; in int, 1400000000 * 1000 would
                // overflow.
                LukuangOverlayview.dateline.setText(TimeUtil.dateToShortStr(json.getInt("dateline")*(long)1000));
                // A new formatter is made on every tap, and the pattern rounds to two decimals
                // with DecimalFormat's default half-even mode.
                DecimalFormat df=new DecimalFormat("###.00");
                // Metres to kilometres with two decimals: 1234 gives "1.23公里". Below 1 km there is
                // no leading zero: 500 gives ".50公里".
                LukuangOverlayview.distance.setText(df.format(Math.round(json.getInt("distance"))/1000.0)+"公里"); 
                
                // The status name is matched exactly against two values, and anything else,
                // including an empty string, gets status3. A missing statusname throws before any
                // image is set.
                if(json.getString("statusname").equals("畅通")){ 
                    LukuangOverlayview.statusnameimg.setImageResource(R.drawable.status1);
                }else if(json.getString("statusname").equals("缓慢")){ 
                    LukuangOverlayview.statusnameimg.setImageResource(R.drawable.status2);
                }else{
                    LukuangOverlayview.statusnameimg.setImageResource(R.drawable.status3);
                } 
                // The listener is replaced on every tap, so 'more' opens the list for the most
                // recently tapped marker.
                LukuangOverlayview.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent all = new Intent(mContext, LuKuangListShow.class);
                        // A record without mbid still opens LuKuangListShow, only without the mbid
                        // extra.
                        try {
                            all.putExtra("mbid", json.getString("mbid").toString());
                        } catch (JSONException e) {}
                        mContext.startActivity(all);
                    }
                });
            }catch (Exception e) {}
        }
        return true;
    }
    
    @Override
    public boolean onTap(GeoPoint arg0, MapView arg1) {
        // A map tap hides the popup only for status overlays. The own-position overlay never
        // touches mPopView.
        if(json != null){LukuangOverlayview.mPopView.setVisibility(View.GONE);}
            // Hiding happens before this call, so if the call dispatches an item tap, that tap can
            // show the popup again.
            return super.onTap(arg0, arg1);
    }
    
}
