/*
 * Reads connectivity and location-provider state from system services for a given Context; each
 * call queries the current state and nothing is cached.
 */
package com.ralrorix.wandamovie.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * 检测网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// False when the manager or an active network is missing; otherwise the active network's
		// availability, which does not by itself mean it is connected.
		boolean ret = false;
		ConnectivityManager connectivityManager = null;

		connectivityManager = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (networkInfo != null) {
				ret = networkInfo.isAvailable();
			}
		}
		return ret;
	}

	/**
	 * 检测是否是Wifi联接
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnectivity(Context context) {
		boolean ret = false;
		NetworkInfo activeNetInfo;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// Only an active Wi-Fi network gives true; mobile, any other type or no network leaves
			// false.
			if (activeNetInfo == null)
				ret = false;
			else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)
				ret = true;
			else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				ret = false;
		}
		return ret;
	}

    /**
     * Reports whether the network location provider is enabled in settings, not whether a position
     * is available; the location service is assumed present.
     */
    public static boolean isNetWorkLocationEnabled(Context context) {
        LocationManager locationManager = ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE));
        return locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Same check for the GPS provider.
     */
    public static boolean isGpsLocationEnabled(Context context) {
        LocationManager locationManager = ((LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
