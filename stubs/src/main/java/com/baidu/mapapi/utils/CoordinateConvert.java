// Stand-in for the Baidu map SDK's CoordinateConvert. The stand-in map draws no tiles, so it has no
// datum of its own: a WGS84 point is returned as the same position.
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class CoordinateConvert {
	public static GeoPoint fromWgs84ToBaidu(GeoPoint p) {
		// No offset is applied, whereas the real conversion shifts the point into Baidu's own
		// coordinate system.
		return new GeoPoint(p.getLatitudeE6(), p.getLongitudeE6());
	}
}
