/*
 * Bridges a broadcast to BaseLocationTask: on each broadcast it receives, it reads the current
 * scan results and hands them to the task as JSON.
 */
package cn.jpush.android.cell;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BaseLocationTask's receiver: when a scan has ended it takes the access points found.
final class ConnectivityReceiver extends BroadcastReceiver {
    private final BaseLocationTask task;

    ConnectivityReceiver(BaseLocationTask task, byte unused) {
        this.task = task;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not checked, so any broadcast the receiver is registered for reloads the
        // results.
        this.task.setWifiJson(this.task.wifiScanner.getScanJson());
    }
}
