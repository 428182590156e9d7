/*
 * The two methods share one bounded table from message id to arrival count, guarded by the class
 * lock. isFiltered counts each arrival and reports duplicates; isRepeated reads the same count
 * later.
 */
package cn.jpush.android.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

// Remembers the latest message ids, so that a message the server sends again is handed on once.
public final class MessageFilter {
    private static final int KEPT = 200;
    private static final Map<String, Integer> arrivals = new LinkedHashMap<String, Integer>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Integer> eldest) {
            // Called after each put: when a new id makes 201 entries, the oldest inserted id is
            // dropped, and a later resend of it passes as new.
            return size() > KEPT;
        }
    };

    private MessageFilter() {
    }

    // counts an arrival: true when the id came before
    public static synchronized boolean isFiltered(JSONObject content) {
        String id = content.optString("msg_id");
        // Messages without an id are never filtered or counted.
        if (id.length() == 0) {
            return false;
        }
        Integer count = arrivals.get(id);
        arrivals.put(id, count == null ? 1 : count + 1);
        return count != null;
    }

    // whether the arrival counted last for this id was a repeat
    public static synchronized boolean isRepeated(JSONObject content) {
        Integer count = arrivals.get(content.optString("msg_id"));
        // Two or more arrivals mean the latest was a repeat; an id never counted gives false.
        return count != null && count > 1;
    }
}
