/*
 * Stand-in for the AMap location SDK's LocationProviderProxy (the SDK can't be had at the version
 * the code was written for). The provider names, mapped onto Android's own providers.
 */
package com.amap.api.location;

import android.location.LocationManager;

public class LocationProviderProxy {

	public static final String AMapNetwork = "lbs";

	static String toAndroid(String provider) {
		return AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
	}
}
