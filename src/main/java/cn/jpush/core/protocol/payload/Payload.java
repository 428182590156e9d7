/*
 * Wraps the push's JSON object without copying it, so getContent returns that same object and
 * changes to it show everywhere.
 */
package cn.jpush.core.protocol.payload;

import org.json.JSONObject;

// A push: {"msg_id", "title", "alert" (a notification) or "message" (a custom message), "extras": {...}}
public class Payload {
    private final JSONObject content;

    public Payload(JSONObject content) {
        this.content = content;
    }

    public JSONObject getContent() {
        return content;
    }
}
