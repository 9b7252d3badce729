/*
 * Reports true only when ConnectivityManager has an active network that is both connected and
 * available.
 */
package com.ixroria.chebangtong.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * this class is create for network.
 * 
 */
public class NetworkUtil {

	public static boolean isConnectInternet(Context context) {

		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo gives null and the method returns false.
		if (networkInfo != null && networkInfo.isConnected()) {

			// netword can used
			return networkInfo.isAvailable();
		}
		return false;
	}
}
