/*
 * Matches the server's replies to alias and tag requests by rid and answers each request's
 * callback once. expect registers a request before it is sent; handleReply, fail and failPending
 * each take requests out of the shared table, so whichever comes first answers and the others find
 * nothing. Heartbeat replies only clear a message waiting in the service's handler.
 */
package cn.jpush.android.helpers;

import android.content.Context;
import android.os.Handler;

import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.core.protocol.packet.InboundPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// The server's answers: heartbeat replies, and the replies to alias/tag requests.
public final class ResponseHelper {
    // the code a TagAliasCallback gets when its request cannot reach the server
    public static final int NOT_CONNECTED = -1;

    /**
     * Maps a packet's rid to the request waiting for it; guarded by the class lock.
     */
    private static final Map<Long, Request> pending = new HashMap<Long, Request>();

    private ResponseHelper() {
    }

    private static final class Request {
        final String alias;
        final Set<String> tags;
        final TagAliasCallback callback;

        Request(String alias, Set<String> tags, TagAliasCallback callback) {
            this.alias = alias;
            this.tags = tags;
            this.callback = callback;
        }

        void answer(int code) {
            // A null callback is allowed: the reply is then taken out of the table and ignored.
            if (callback != null) {
                callback.gotResult(code, alias, tags);
            }
        }
    }

    public static synchronized void expect(long rid, String alias, Set<String> tags, TagAliasCallback callback) {
        // A second request with the same rid replaces the first, which is then never answered.
        pending.put(rid, new Request(alias, tags, callback));
    }

    private static synchronized Request take(long rid) {
        // Removing on take is what ensures a request is answered only once.
        return pending.remove(rid);
    }

    // the request could not be sent
    public static void fail(long rid) {
        Request request = take(rid);
        if (request != null) {
            request.answer(NOT_CONNECTED);
        }
    }

    // the connection is gone: no pending request will be answered
    public static void failPending() {
        List<Request> requests;
        synchronized (ResponseHelper.class) {
            // The table is copied and cleared under the lock, and the callbacks run after it is
            // released, so app code never runs while the lock is held.
            requests = new ArrayList<Request>(pending.values());
            pending.clear();
        }
        for (Request request : requests) {
            request.answer(NOT_CONNECTED);
        }
    }

    // command 3, the reply to a heartbeat: the connection lives, no restart is due
    public static void handleMessage(Context context, Handler handler, long connectionId, InboundPacket msg) {
        // Removes any waiting message 1004 from the handler.
        handler.removeMessages(1004);
    }

    // command 25, the reply to an alias/tag request: answered on the main thread
    public static void handleReply(Context context, Handler handler, long connectionId, InboundPacket msg) {
        // A reply with no waiting request, for example one already failed, is ignored.
        final Request request = take(msg.rid);
        final int code = msg.errorCode;
        if (request != null) {
            // The callback runs on the handler's thread, not on the thread that read the reply.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    request.answer(code);
                }
            });
        }
    }
}
