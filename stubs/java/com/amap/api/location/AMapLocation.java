/*
 * Stand-in for the AMap location SDK's AMapLocation: an Android Location with the SDK's
 * error report (always "no error": a fix from Android's LocationManager is a good one).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final AMapLocException exception = new AMapLocException();

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
