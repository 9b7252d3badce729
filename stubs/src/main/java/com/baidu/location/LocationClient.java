// Stand-in for the Baidu location SDK's LocationClient. start() connects asynchronously: on the
// main looper the client becomes started and reports one fix to its listeners. The fix comes from
// the system property "chebangtong.location" ("lat,lon" in degrees), by default Guangzhou's centre.
// stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Handler handler = new Handler(Looper.getMainLooper());
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Gives one fix from a fixed position each time it is started, unlike the real client, which
	 * keeps locating at the option's scan span until stop.
	 */
	public void start() {
		handler.post(new Runnable() {
			public void run() {
				started = true;
				String[] ll = System.getProperty("chebangtong.location", "23.1291,113.2644").split(",");
				BDLocation location = new BDLocation(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		handler.removeCallbacksAndMessages(null);
		started = false;
	}

	public boolean isStarted() {
		return started;
	}
}
