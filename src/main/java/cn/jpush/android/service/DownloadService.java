/*
 * Works through the static queue on the IntentService worker thread, one DownloadTask at a time,
 * and each task blocks until its message is done, stopped or dropped. On success the message is
 * removed here and its path is stored on file messages. start() asks for another pass over
 * whatever is still queued.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.data.DownloadMessage;
import cn.jpush.android.data.FileMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Runs the queued downloads through DownloadTask. One that stops (network lost) stays queued until
// PushReceiver sees the network come back; one that fails leaves the queue.
public class DownloadService extends IntentService {
    /**
     * Copy-on-write, so the loop iterates a snapshot, and removals made during it by DownloadTask
     * or by the callbacks never disturb the iteration.
     */
    public static final List<DownloadMessage> queue = new CopyOnWriteArrayList<>();
    // the size the server gave for each url, so that a download goes on where it stopped
    private static final Bundle sizes = new Bundle();

    public DownloadService() {
        super("DownloadService");
    }

    public static boolean hasQueued() {
        return !queue.isEmpty();
    }

    public static void start(Context context) {
        context.startService(new Intent(context, DownloadService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Tasks run one after another, because each DownloadTask does all its work inside its
        // constructor before the loop moves on.
        for (final DownloadMessage msg : queue) {
            new DownloadTask(this, msg, sizes, new DownloadCallback() {
                @Override
                public void onFailure(int code) {
                    // DownloadTask took it off the queue when it failed
                }

                @Override
                public void onSuccess(String path, boolean existed) {
                    queue.remove(msg);
                    if (msg.isFile()) {
                        ((FileMessage) msg).path = path;
                    }
                }
            }, 0);
        }
    }
}
