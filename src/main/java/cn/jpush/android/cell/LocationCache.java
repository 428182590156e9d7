/*
 * Tracks the network provider's position for the cell package: refresh seeds the cache from the
 * last known fix and then listens, onLocationChanged updates it, and release stops listening.
 * Callers should check isEnabled first, since refresh and release use the manager without a null
 * check.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

// The last position the host's network provider gave: its id ("latitude,longitude") and time.
final class LocationCache implements LocationListener {
    private final LocationManager manager;
    private String cachedId;
    private long cachedTime;

    LocationCache(Context context) {
        this.manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    boolean isEnabled() {
        return this.manager != null && this.manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // takes the last known position and listens for new ones
    void refresh() {
        // The last known fix fills the cache at once, instead of waiting for the first update.
        Location last = this.manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null) {
            onLocationChanged(last);
        }
        // Zero minimum time and distance ask for every update; callbacks run on the main looper
        // until release is called.
        this.manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
    }

    void release() {
        this.manager.removeUpdates(this);
    }

    String getCachedId() {
        // Null until the first fix arrives.
        return this.cachedId;
    }

    long getCachedTime() {
        return this.cachedTime;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Example: latitude 31.2 and longitude 121.5 give the id "31.2,121.5"; the time is the
        // fix's own time in milliseconds.
        this.cachedId = location.getLatitude() + "," + location.getLongitude();
        this.cachedTime = location.getTime();
    }
}
