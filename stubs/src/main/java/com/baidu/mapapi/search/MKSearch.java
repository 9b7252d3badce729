// Stand-in for the Baidu map SDK's MKSearch: reverse geocoding from a small table of city centres.
// The answer (the nearest city within one degree, else null with error 100) reaches the listener
// later on the main looper, as a network answer would.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {
	private static final String[] CITIES = { "北京市", "上海市", "广州市", "深圳市", "杭州市", "成都市", "武汉市" };
	private static final int[][] CENTRES = { { 39904200, 116407400 }, { 31230400, 121473700 },
			{ 23129100, 113264400 }, { 22543100, 114057900 }, { 30274100, 120155100 },
			{ 30572800, 104066800 }, { 30592800, 114305500 } };
	private Handler handler = new Handler(Looper.getMainLooper());
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/**
	 * Unlike the real MKSearch, which asks Baidu's service and can name any address, this one can
	 * name only the seven listed cities.
	 */
	public int reverseGeocode(final GeoPoint p) {
		handler.post(new Runnable() {
			public void run() {
				int best = -1;
				double bestDist = 1E6;
				for (int i = 0; i < CITIES.length; i++) {
					double d = Math.hypot(CENTRES[i][0] - p.getLatitudeE6(), CENTRES[i][1] - p.getLongitudeE6());
					if (d <= bestDist) {
						best = i;
						bestDist = d;
					}
				}
				if (best < 0) {
					listener.onGetAddrResult(null, 100);
					return;
				}
				MKAddrInfo info = new MKAddrInfo();
				info.addressComponents.city = CITIES[best];
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
