/*
 * Binds a Handler to the looper DownloadTask supplies and keeps neither the task nor the callback
 * argument.
 */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

// The handler DownloadTask arms for each download (a message 2 s on) and clears when it ends.
// Nothing in the code says what that message should do: it is dropped.
final class TimeoutHandler extends Handler {
    TimeoutHandler(DownloadTask task, Looper looper, DownloadCallback callback) {
        super(looper);
    }
}
