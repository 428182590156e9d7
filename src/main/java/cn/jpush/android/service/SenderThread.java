/*
 * Sends every outgoing frame from one background thread. send and forward encode a frame, post
 * wraps it in a task on an unbounded queue, and run drains that queue in arrival order. Each task
 * keeps the connection id chosen when it was queued, so a frame queued before a reconnect still
 * goes to the old id. quit sets the volatile flag and interrupts the blocking take, and tasks
 * still in the queue are then never run.
 */
package cn.jpush.android.service;

import cn.jpush.android.util.DebugLog;
import cn.jpush.core.protocol.packet.InboundPacket;
import cn.jpush.core.protocol.packet.OutboundPacket;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

// Writes frames to the connection, one after another, off the main thread.
final class SenderThread extends Thread {
    /**
     * Unbounded, so offer never rejects a task and callers never block.
     */
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private volatile boolean quit;

    SenderThread() {
        super("PushSender");
    }

    void send(OutboundPacket packet, int retries) {
        post(ConnectionWorker.connectionId.get(), packet.toBytes(), retries);
    }

    // acknowledges a frame the connection took; the id may not arrive (0): then the current one
    void forward(long connectionId, Object msg) {
        if (!(msg instanceof InboundPacket)) {
            return;
        }
        InboundPacket packet = (InboundPacket) msg;
        try {
            byte[] ack = new OutboundPacket(OutboundPacket.ACK, new JSONObject()
                    .put("command", packet.getCommand()).put("rid", packet.rid)).toBytes();
            // A connectionId of 0 falls back to the id current when the ack is queued, not when it
            // is sent.
            post(connectionId != 0 ? connectionId : ConnectionWorker.connectionId.get(), ack, 0);
        } catch (JSONException e) {
            // numbers only
        }
    }

    private void post(final long connectionId, final byte[] data, final int retries) {
        queue.offer(new Runnable() {
            @Override
            public void run() {
                int left = retries;
                // Total attempts are retries + 1: with retries 2, a negative result from SendData
                // is tried twice more, so at most three calls, while acks pass 0 and get one call.
                while (PushProtocol.SendData(connectionId, data, data.length) < 0 && left-- > 0) {
                    DebugLog.debug("SenderThread", "send failed, again");
                }
            }
        });
    }

    void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            try {
                queue.take().run();
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
