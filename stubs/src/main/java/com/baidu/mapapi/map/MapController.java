// Stand-in for the Baidu map SDK's MapController: moves and zooms the MapView it belongs to.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint p) {
		mapView.center = p;
		mapView.moved();
	}

	public void setZoom(float zoom) {
		mapView.zoom = zoom;
		mapView.moved();
	}

	public void enableClick(boolean enable) {
		mapView.clickEnabled = enable;
	}
}
