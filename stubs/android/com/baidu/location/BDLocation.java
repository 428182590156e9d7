// Stand-in for the Baidu location SDK's fix (com.baidu.location.BDLocation): a position that the host's LocationManager reported.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	public BDLocation(Location fix) {
		// These are the platform's WGS84 coordinates, never converted as Baidu's SDK does.
		latitude = fix.getLatitude();
		longitude = fix.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
