/*
 * Splits an address at its last colon into host and port, and configure publishes the result in
 * the volatile last for other threads.
 */
package cn.jpush.android.service;

// Where the push server is, as the service information lookup answered ("host:port").
public final class SisInfo {
    // the answer last configured, used when a lookup gets none
    public static volatile SisInfo last;

    public final String host;
    public final int port;

    private SisInfo(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static SisInfo parse(String address) {
        // The last colon allows colons in the host: "::1:80" gives host "::1" and port 80, while
        // null, no colon or a leading colon (":80") give null.
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            return new SisInfo(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        } catch (NumberFormatException e) {
            // A missing or non-numeric port, as in "host:" or "host:abc", also gives null.
            return null;
        }
    }

    public void configure() {
        last = this;
    }
}
