package cn.jpush.android.service;

import org.json.JSONException;
import org.json.JSONObject;

// The reports of packages added (a) and removed (b).
final class r {
    private r() {
    }

    static JSONObject a(String packageName) {
        return event(packageName, "added");
    }

    static JSONObject b(String packageName) {
        return event(packageName, "removed");
    }

    private static JSONObject event(String packageName, String event) {
        try {
            return new JSONObject().put("package", packageName).put("event", event);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
