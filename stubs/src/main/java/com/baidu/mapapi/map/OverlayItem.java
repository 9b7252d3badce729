// Stand-in for the Baidu map SDK's OverlayItem: one marker position on an ItemizedOverlay. Title and
// snippet are accepted but nothing here shows them.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	private GeoPoint point;
	Drawable marker;

	/**
	 * Title and snippet are dropped here, while the real OverlayItem keeps them for getTitle and
	 * getSnippet.
	 */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
