/*
 * Stand-in for the push SDK's native (JNI) library and, behind it, the push server.
 * Plain Java, in this process: it reaches no network. It speaks the frames of
 * cn.jpush.core.protocol.packet, registers apps and logs them in, keeps aliases and tags,
 * drops reports, and answers heartbeats the way a server would. A test hands it pushes with
 * queuePush (or any server frame with queueFrame); a logged-in connection receives them.
 */
package cn.jpush.android.service;

import cn.jpush.core.protocol.packet.InboundPacket;
import cn.jpush.core.protocol.packet.OutboundPacket;
import cn.jpush.core.protocol.packet.PacketParser;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushProtocol {
    // what the service lookup answers; nothing listens there, Connect only compares
    private static final String HOST = "push.stand-in";
    private static final int PORT = 3000;
    private static final int TIMEOUT = -994;
    private static final int INVALID_APP_KEY = 1008;
    private static final int LOGIN_REFUSED = 1012;
    private static final int NOT_LOGGED_IN = 1013;

    private static final SecureRandom random = new SecureRandom();
    private static final Map<Long, Connection> connections = new HashMap<Long, Connection>();
    /**
     * Registrations live only as long as this process, unlike a server's, which outlive the
     * client.
     */
    private static final Map<String, Account> accounts = new HashMap<String, Account>();
    private static final Map<Long, Account> accountsByUid = new HashMap<Long, Account>();
    /**
     * One queue for every connection: a push goes to whichever logged-in connection polls first,
     * not to the device or app it targets, as a push server would route it.
     */
    private static final ArrayDeque<byte[]> pushes = new ArrayDeque<byte[]>();
    private static long lastConnection;
    private static long lastRid;

    private static final class Account {
        final long uid = accountsByUid.size() + 1;
        final String password = Long.toHexString(random.nextLong());
        final String registrationId = Long.toHexString(random.nextLong());
        String alias = "";
        JSONArray tags = new JSONArray();
    }

    private static final class Connection {
        final ArrayDeque<byte[]> replies = new ArrayDeque<byte[]>();
        boolean connected;
        boolean stopped;
        Account account;
    }

    private PushProtocol() {
    }

    public static int GetSdkVersion() {
        return 200;
    }

    public static String GetSis() {
        return HOST + ":" + PORT;
    }

    public static synchronized long InitConn() {
        connections.put(++lastConnection, new Connection());
        return lastConnection;
    }

    public static synchronized int Connect(long id, String host, int port) {
        Connection connection = connections.get(id);
        if (connection == null || connection.stopped || !HOST.equals(host) || port != PORT) {
            return -1;
        }
        connection.connected = true;
        return 0;
    }

    public static synchronized void Stop(long id) {
        Connection connection = connections.get(id);
        if (connection != null) {
            connection.stopped = true;
            PushProtocol.class.notifyAll();
        }
    }

    public static synchronized long Close(long id) {
        connections.remove(id);
        PushProtocol.class.notifyAll();
        return 0;
    }

    // a frame from the SDK, handled as the server would; the count sent, or -1
    public static synchronized int SendData(long id, byte[] data, int length) {
        Connection connection = connections.get(id);
        byte[] frame = new byte[length];
        System.arraycopy(data, 0, frame, 0, length);
        InboundPacket in = PacketParser.parse(frame);
        if (connection == null || !connection.connected || connection.stopped || in == null) {
            return -1;
        }
        JSONObject body = in.getBody();
        Account account = connection.account;
        try {
            switch (in.getCommand()) {
                case OutboundPacket.REGISTER:
                    String appKey = body.optString("app_key");
                    // Any 24-character key passes here, while the real server also refuses a key
                    // it has no app for.
                    if (appKey.length() != 24) {
                        reply(connection, in.getCommand(), in.rid, INVALID_APP_KEY, "invalid app key", null);
                        break;
                    }
                    String device = appKey + "/" + body.optString("package") + "/" + body.optString("device_id");
                    account = accounts.get(device);
                    if (account == null) {
                        account = new Account();
                        accounts.put(device, account);
                        accountsByUid.put(account.uid, account);
                    }
                    reply(connection, in.getCommand(), in.rid, 0, "", new JSONObject().put("uid", account.uid)
                            .put("password", account.password).put("registration_id", account.registrationId));
                    break;
                case OutboundPacket.LOGIN:
                    account = accountsByUid.get(body.optLong("uid"));
                    boolean known = account != null && account.password.equals(body.optString("password"));
                    connection.account = known ? account : null;
                    reply(connection, in.getCommand(), in.rid, known ? 0 : LOGIN_REFUSED, "", null);
                    break;
                case OutboundPacket.HEARTBEAT:
                    reply(connection, InboundPacket.HEARTBEAT_REPLY, in.rid, account == null ? NOT_LOGGED_IN : 0, "", null);
                    break;
                case OutboundPacket.TAG_ALIAS:
                    int code = account == null ? NOT_LOGGED_IN : 0;
                    if (code == 0) {
                        account.alias = body.has("alias") ? body.getString("alias") : account.alias;
                        account.tags = body.has("tags") ? body.getJSONArray("tags") : account.tags;
                    }
                    reply(connection, InboundPacket.TAG_ALIAS_REPLY, in.rid, code, "", null);
                    break;
                default:
                    // reports, and acknowledgements: a push is dropped once it was delivered
                    break;
            }
        } catch (JSONException e) {
            return -1;
        }
        return length;
    }

    private static void reply(Connection connection, int command, long rid, int code, String status, JSONObject body) {
        connection.replies.add(OutboundPacket.encode(command, rid, code, status, body));
        PushProtocol.class.notifyAll();
    }

    // the next frame for the connection: its length, -994 when none came in time, -1 once stopped or closed
    public static synchronized int RecvPush(long id, byte[] buffer, int timeoutSeconds) {
        long deadline = System.currentTimeMillis() + timeoutSeconds * 1000L;
        try {
            while (true) {
                Connection connection = connections.get(id);
                if (connection == null || connection.stopped) {
                    return -1;
                }
                byte[] frame = connection.replies.poll();
                if (frame == null && connection.account != null) {
                    frame = pushes.poll();
                }
                if (frame != null) {
                    if (frame.length > buffer.length) {
                        return -1;
                    }
                    System.arraycopy(frame, 0, buffer, 0, frame.length);
                    return frame.length;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return TIMEOUT;
                }
                PushProtocol.class.wait(left);
            }
        } catch (InterruptedException e) {
            return -1;
        }
    }

    // a push for the app: {"msg_id", "title", "alert" or "message", "extras"}
    public static void queuePush(JSONObject message) {
        queueFrame(InboundPacket.PUSH, message);
    }

    // any frame from the server, such as a status (19, {"code": 2})
    public static synchronized void queueFrame(int command, JSONObject body) {
        pushes.add(OutboundPacket.encode(command, ++lastRid, 0, "", body));
        PushProtocol.class.notifyAll();
    }
}
