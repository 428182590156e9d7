/*
 * All the leveled methods funnel into log, which reads PushSdk.debug on every call. Turning the
 * flag on or off therefore takes effect for the next message, with nothing buffered or queued.
 */
package cn.jpush.android.util;

import android.util.Log;

import cn.jpush.android.PushSdk;

// The SDK's log: writes through android.util.Log while PushSdk.debug is on.
// The forms without arguments stand where the message was a hidden string: they have nothing to write.
public final class DebugLog {
    /**
     * Used in place of a null or blank tag.
     */
    private static final String TAG = "PushSdk";

    private DebugLog() {
    }

    private static void log(int level, String tag, String msg, Throwable t) {
        if (!PushSdk.debug) {
            return;
        }
        // StringUtils.isEmpty trims, so a tag made only of spaces also falls back to "PushSdk".
        tag = StringUtils.isEmpty(tag) ? TAG : tag;
        // A null msg prints as "null", and a throwable's stack trace follows on a new line, all in
        // one println entry at the given level.
        Log.println(level, tag, t == null ? String.valueOf(msg) : msg + '\n' + Log.getStackTraceString(t));
    }

    public static void verbose(String tag, String msg) {
        log(Log.VERBOSE, tag, msg, null);
    }

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg, null);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg, null);
    }

    public static void info(String tag, String msg, Throwable t) {
        log(Log.INFO, tag, msg, t);
    }

    public static void warn(String tag, String msg) {
        log(Log.WARN, tag, msg, null);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable t) {
        log(Log.ERROR, tag, msg, t);
    }

    /**
     * Same as warn, at the WARN level.
     */
    public static void logWarning(String tag, String msg) {
        warn(tag, msg);
    }

    public static void verbose() {
    }

    public static void debug() {
    }

    public static void info() {
    }

    public static void warn() {
    }

    public static void error() {
    }

    public static void trace() {
    }

    public static void traceStart() {
    }

    public static void logVerbose() {
    }

    public static void logDebug() {
    }

    public static void logInfo() {
    }

    public static void logError() {
    }

    public static void logException() {
    }

    public static void logCellError() {
    }

    public static void logSetupError() {
    }

    public static void logPermissionDenied() {
    }
}
