/*
 * Turns numbered messages into calls on PushService and runs them on this Handler's thread. Codes
 * 1001–1022 drive service stop, reporting, restarts and connection checks. Codes 7301–7306 carry a
 * connection id from ConnectionWorker in the message data, and 7501/7502 send an outbound packet
 * through the sender thread.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.ReportHelper;
import cn.jpush.android.util.DebugLog;
import cn.jpush.core.protocol.packet.OutboundPacket;

import java.lang.ref.WeakReference;

final class ServiceHandler extends Handler {
	/**
	 * Weak so that queued messages do not keep a destroyed service alive. Once the service is
	 * collected, every message is dropped.
	 */
	private final WeakReference<PushService> serviceRef;
	
	public ServiceHandler(PushService service) {
		serviceRef = new WeakReference<PushService>(service);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		new StringBuilder(STR1)
				.append(msg.toString());
		DebugLog.verbose();
		final PushService service = serviceRef.get();

		// Every message is dropped while the sender thread is missing or dead, including those
		// that never touch it.
		if (null == service || null == service.senderThread || !service.senderThread.isAlive()) {
			DebugLog.warn();
			return;
		}

		final Context context = service.getApplicationContext();
		switch (msg.what) {
		case 1001:
			DebugLog.debug();
			service.stopSelf();
			ConnectingHelper.sendConnectionChanged(context,
					ConnectionState.DISCONNECTED);
			break;

		case 1002:
			ReportHelper.report(context, true,
					PushService.appKey, PushService.deviceId, PushService.channel);
			break;

		case 1003:
			service.stopSelf();
			break;

		case 1004:
			service.restartConnection(true);
			break;

		case 1005:
			service.restartConnection(false);
			break;

		case 1006:
			// Debounce: each 1006 cancels a pending check and network update and restarts a 3000
			// ms timer. A burst of 1006 ending at time t therefore yields a single checkConnection
			// at t + 3000 ms.
			removeMessages(1011);
			removeMessages(1010);
			sendEmptyMessageDelayed(1011, 3000);
			break;
			
		case 1007:
			sendEmptyMessageDelayed(1010, 200);
			break;

		case 1009:
			// Uses the current shared connection id, whereas 7302 uses the id the worker attached
			// to the message.
			service.senderThread.forward(ConnectionWorker.connectionId.get(), msg.obj);
			break;

		case 1010:
			service.onNetworkChanged(service.networkState);
			break;

		case 1011:
			service.checkConnection();
			break;

		case 1022:
			service.resetConnection();
			break;

		case 7301:
			service.onDisconnected(msg.getData().getLong(STR0));
			break;
			
		case 7302:
			service.senderThread.forward(msg.getData().getLong(STR0), msg.obj);
			break;

		case 7303:
			service.onTokenInvalid(msg.getData().getLong(STR0));
			break;

		case 7304:
			service.onLoggedIn(msg.getData().getLong(STR0));
			break;

		case 7306:
			service.onLoginFailed(msg.getData().getLong(STR0),
					msg.arg2);
			break;
			
		case 7307:
			// Clears the flag that ConnectionWorker.closeConnection sets and leaves set if Close
			// throws.
			ConnectionWorker.closing.set(false);
			break;

		case 7501:
			service.senderThread.send(
					(OutboundPacket)msg.obj, 0);
			break;
			
		case 7502:
			service.senderThread.send(
			(OutboundPacket)msg.obj, 0);
			break;

		default:
			new StringBuilder(STR2).append(msg.what);
			DebugLog.verbose();
			break;
		}
	}

	// strings are stored XOR-encoded
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
			case 3:
				key = 96;
				break;
			case 1:
				key = 98;
				break;
			case 2:
				key = 101;
				break;
			default:
				key = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final static String STR0 = decode("");
	private final static String STR1 = decode("");
	private final static String STR2 = decode("");
}
