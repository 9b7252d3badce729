/*
 * Single-marker map overlay that drives the static popup of LukuangOverlayshowview. A string-built
 * instance only places its marker. A JSON-built instance anchors the popup at its marker on tap,
 * writes the type, time, distance, status image and a 'more' handler into it, and hides it when
 * the bare map is tapped. The popup views are static, so all instances share one popup and the
 * last tap wins.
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
 * Same as LukuangOverlayItems, but it fills the static popup views of LukuangOverlayshowview. It formats
 * dateline with dateToChineseShortStr.
 */
class LukuangShowOverlayItems extends ItemizedOverlay<OverlayItem> {
    private Context mContext;
    /**
     * When null, onTap consumes item taps without touching the popup.
     */
    private JSONObject json = null;
    /**
     * Parent view whose layout the popup is re-anchored in.
     */
    private MapView mapView = null;
    private Drawable marker;
    // 用给定的Drawable对象和context对象创建ItemizedOverlay
    public LukuangShowOverlayItems(Drawable marker, Context context,String location_getlat, String location_getlon,MapView mapView) {
            super(marker,mapView);
            this.marker = marker;
            mContext = context;
            this.mapView = mapView;
            // Degrees become integer microdegrees: 23.5 becomes 23500000.
            GeoPoint p1 = new GeoPoint((int) (Double.parseDouble(location_getlat) * 1E6), (int) (Double.parseDouble(location_getlon) * 1E6));
            // mGeoList is usable here because its initializer runs once super returns, before this
            // body continues. parseDouble throws NumberFormatException for text that is not a
            // number, and that exception leaves the constructor.
            mGeoList.add(new OverlayItem(p1, "","point1"));
    }
    public LukuangShowOverlayItems(Drawable marker, Context context,JSONObject json,MapView mapView) {
        super(marker,mapView);
        this.marker = marker;
        mContext = context;
        this.json = json;
        this.mapView = mapView;

        // A missing mapx or mapy leaves mGeoList empty, so this overlay has no items.
        try {
            GeoPoint p1 = new GeoPoint((int) (Double.parseDouble(json.getString("mapx")) * 1E6), (int) (Double.parseDouble(json.getString("mapy")) * 1E6));
            mGeoList.add(new OverlayItem(p1, "","point1"));
        } catch (JSONException e) {}
  
    }

    //GeoList加入anchor-view
    public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();
    @Override
    protected OverlayItem createItem(int i) {
            // The index is always 0 because size() never exceeds 1.
            return mGeoList.get(i);
    }
    @Override
    public int size() {
            return mGeoList.size();
    }
    @Override
    protected boolean onTap(int i) {
        // Returning true below marks the tap as handled whether or not the popup is updated.
        if(json != null){
            GeoPoint p = mGeoList.get(i).getPoint();
            // BOTTOM_CENTER at the item point places the popup right above the marker.
            mapView.updateViewLayout( LukuangOverlayshowview.mPopView,  new MapView.LayoutParams(  
                    MapView.LayoutParams.WRAP_CONTENT, 
                    MapView.LayoutParams.WRAP_CONTENT,
                            p, MapView.LayoutParams.BOTTOM_CENTER)); 
            // The popup is made visible before its fields are filled, so a failure below still
            // leaves it showing, partly with old content.
            LukuangOverlayshowview.mPopView.setVisibility(View.VISIBLE); 
            // A missing field stops the updates here, and the later views keep the values from the
            // previous tap.
            try { 
                LukuangOverlayshowview.typename.setText(json.getString("typename")); 
                // Widening to long before multiplying keeps second counts like 1400000000 from
                // overflowing int.
                LukuangOverlayshowview.dateline.setText(TimeUtil.dateToChineseShortStr(json.getInt("dateline")*(long)1000));
                // A new formatter is made on every tap, and its rounding is DecimalFormat's
                // default half-even.
                DecimalFormat df=new DecimalFormat("###.00");
                // 1234 metres shows as "1.23公里"; 500 shows as ".50公里" because "###" has no
                // required integer digit.
                LukuangOverlayshowview.distance.setText(df.format(Math.round(json.getInt("distance"))/1000.0)+"公里"); 
                
                // Exact string match: "畅通" picks status1, "缓慢" picks status2, and every other
                // value falls through to status3.
                if(json.getString("statusname").equals("畅通")){ 
                    LukuangOverlayshowview.statusnameimg.setImageResource(R.drawable.status1);
                }else if(json.getString("statusname").equals("缓慢")){ 
                    LukuangOverlayshowview.statusnameimg.setImageResource(R.drawable.status2);
                }else{
                    LukuangOverlayshowview.statusnameimg.setImageResource(R.drawable.status3);
                } 
                // Rebound on every tap, so 'more' carries the mbid of the last tapped marker.
                LukuangOverlayshowview.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent all = new Intent(mContext, LuKuangListShow.class);
                        // A missing mbid is swallowed, so the list screen opens with no mbid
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
        // A map tap hides the popup only for JSON-built overlays.
        if(json != null){LukuangOverlayshowview.mPopView.setVisibility(View.GONE);}
            // This runs after the hide, so a marker tap dispatched from here can bring the popup
            // back.
            return super.onTap(arg0, arg1);
    }
    
}
