package cn.jpush.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Runs the queued downloads through service.b. One that stops (network lost) stays queued until
// PushReceiver sees the network come back; one that fails leaves the queue.
public class DownloadService extends IntentService {
    public static final List<cn.jpush.android.data.c> a = new CopyOnWriteArrayList<cn.jpush.android.data.c>();
    // the size the server gave for each url, so that a download goes on where it stopped
    private static final Bundle sizes = new Bundle();

    public DownloadService() {
        super("DownloadService");
    }

    public static boolean a() {
        return !a.isEmpty();
    }

    public static void a(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        for (final cn.jpush.android.data.c msg : a) {
            new b(this, msg, sizes, new d() {
                @Override
                public void a(int code) {
                    // b took it off the queue when it failed
                }

                @Override
                public void a(String path, boolean existed) {
                    a.remove(msg);
                    if (msg.a()) {
                        ((cn.jpush.android.data.i) msg).P = path;
                    }
                }
            }, 0);
        }
    }
}
