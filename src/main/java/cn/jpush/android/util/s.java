package cn.jpush.android.util;

import java.net.HttpURLConnection;

// The setup of the SDK's HTTP connections.
public final class s {
    private static final int TIMEOUT = 30000;

    private s() {
    }

    public static void a(HttpURLConnection connection, boolean output) {
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(output);
    }
}
