/*
 * Reports whether the device currently has a connected network, asking the ConnectivityManager of
 * the given activity.
 */
package com.melsatra.smartkheti.starter.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {

	

	public static boolean isNetworkAvailable(Activity act) {
		ConnectivityManager onGoingCM = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = onGoingCM.getActiveNetworkInfo();
		// With no active network the info is null, so this returns false; a network that exists
		// but is not yet connected also gives false.
		if (activeNetInfo != null && activeNetInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

}
