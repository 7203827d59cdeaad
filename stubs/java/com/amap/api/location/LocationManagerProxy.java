/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: hands each request on to Android's
 * LocationManager and passes each fix back as an AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class LocationManagerProxy {

	private final LocationManager manager;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** minTime below 0 asks for one fix only. */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		String name = LocationProviderProxy.toAndroid(provider);
		if (minTime < 0) {
			manager.requestSingleUpdate(name, relay, null);
		} else {
			manager.requestLocationUpdates(name, minTime, minDistance, relay);
		}
	}

	/** Fixes come from the provider named in the request alone, so GPS is never added. */
	public void setGpsEnable(boolean enable) {
	}
}
