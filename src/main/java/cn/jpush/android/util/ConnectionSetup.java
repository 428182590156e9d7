/*
 * Gives each HTTP connection 30-second connect and read timeouts and sets whether it sends a body;
 * call it before connecting.
 */
package cn.jpush.android.util;

import java.net.HttpURLConnection;

// The setup of the SDK's HTTP connections.
public final class ConnectionSetup {
    private static final int TIMEOUT = 30000;

    private ConnectionSetup() {
    }

    public static void apply(HttpURLConnection connection, boolean output) {
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setDoOutput(output);
    }
}
