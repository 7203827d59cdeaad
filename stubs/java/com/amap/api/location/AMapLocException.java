/*
 * Stand-in for the AMap location SDK's error report, as returned by AMapLocation.getAMapException().
 */
package com.amap.api.location;

public class AMapLocException {

	public int getErrorCode() {
		return 0;
	}
}
