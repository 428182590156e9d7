// Stand-in for the Baidu location SDK's client (com.baidu.location.LocationClient): hands on to the host's
// android.location.LocationManager (GPS when setOpenGps, else network, every scan span) and passes each fix on as a BDLocation.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final String TAG = "LocationClient";
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			for (BDLocationListener listener : listeners) {
				listener.onReceiveLocation(new BDLocation(fix));
			}
		}

		// abstract before API 30
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onProviderDisabled(String provider) {}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		String provider = option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		try {
			// A scan span under 1000 ms, 0 included, gives repeated updates here, where Baidu's
			// client locates only once.
			manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
		} catch (RuntimeException e) { // no such provider, or the location permission was refused
			// No listener hears of this failure, where Baidu's client reports one as a BDLocation
			// with an error type.
			Log.w(TAG, "no updates from " + provider, e);
		}
	}

	public void stop() {
		manager.removeUpdates(updates);
	}
}
