/*
 * Baidu map item overlay that consumes taps on its items but reports taps on the map itself as not
 * consumed.
 */
package com.ixroria.chebangtong.ckt.view;

import android.graphics.drawable.Drawable;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * 
 * <p>
 * <span>覆盖物</span>
 * </P>
 * 
 */
public class MyLocationOverlay extends ItemizedOverlay<OverlayItem> {
	public MyLocationOverlay(Drawable d, MapView mapView) {
		super(d, mapView);
	}

	@Override
	protected boolean onTap(int i) {
		// Item taps report handled without further action.
		return true;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// Superclass handling still runs; returning false reports the tap as not consumed so other
		// handlers can see it.
		super.onTap(geoPoint, mapView);
		return false;
	}
}
