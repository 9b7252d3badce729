// Stand-in for the Baidu map SDK's Overlay: what MapView keeps in getOverlays(), draws in its onDraw
// and offers each tap to, top overlay first, until one returns true.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public abstract class Overlay {
	protected void draw(Canvas canvas, MapView mapView) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
