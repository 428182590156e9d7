/*
 * Builds the JSON bodies for package events, each with the package name under package and the word
 * added or removed under event.
 */
package cn.jpush.android.service;

import org.json.JSONException;
import org.json.JSONObject;

// The reports of packages added and removed.
final class PackageEvents {
    private PackageEvents() {
    }

    static JSONObject added(String packageName) {
        return event(packageName, "added");
    }

    static JSONObject removed(String packageName) {
        return event(packageName, "removed");
    }

    private static JSONObject event(String packageName, String event) {
        try {
            // The keys are constants, so a JSONException is not expected; one would surface as an
            // unchecked IllegalStateException rather than a null body.
            return new JSONObject().put("package", packageName).put("event", event);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
