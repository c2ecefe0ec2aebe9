/*
 * Asks the ConnectivityManager for the active network and returns true only if there is one and it
 * is connected; no network gives false.
 */
package com.calnebex.waterbubbles.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Helper {

	/**
	 * True when a network is connected, so there is a point in showing the ad banner.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
