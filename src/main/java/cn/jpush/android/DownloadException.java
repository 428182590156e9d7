/*
 * Thrown with a message telling why a download was given up.
 */
package cn.jpush.android;

// A download that can go no further (no size from the server, or stopped): DownloadTask gives it up.
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
