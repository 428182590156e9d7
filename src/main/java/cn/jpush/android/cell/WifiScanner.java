/*
 * Reads the access points from the last scan as JSON; callers check isReady first, since
 * getScanJson uses the manager without a null check.
 */
package cn.jpush.android.cell;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The access points around, from the host's WifiManager.
final class WifiScanner {
    private final WifiManager wifiManager;

    WifiScanner(Context context) {
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    WifiManager getWifiManager() {
        return this.wifiManager;
    }

    boolean isReady() {
        return this.wifiManager != null && this.wifiManager.isWifiEnabled();
    }

    // the last scan: one object (mac, ssid, signal) an access point
    JSONArray getScanJson() {
        JSONArray result = new JSONArray();
        for (ScanResult scan : this.wifiManager.getScanResults()) {
            try {
                // The signal is the ScanResult level, in dBm; no results give an empty array.
                result.put(new JSONObject().put("mac", scan.BSSID).put("ssid", scan.SSID).put("signal", scan.level));
            } catch (JSONException e) {
                // strings and a number
            }
        }
        return result;
    }
}
