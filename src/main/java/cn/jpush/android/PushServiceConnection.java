/*
 * Receives the callbacks for PushSdk's binding to PushService and only logs them; the IBinder it
 * gets is not kept or used.
 */
package cn.jpush.android;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jpush.android.util.DebugLog;

// PushSdk's binding to PushService: it keeps the service running beside the app.
final class PushServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        DebugLog.debug("PushSdk", "bound to " + name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DebugLog.debug("PushSdk", "unbound from " + name);
    }
}
