/*
 * Runs one push connection on its own thread. run() creates a native connection id, looks up
 * server info, opens the link, registers if needed and logs in. It then loops receiving packets
 * until the worker is stopped or the link fails, and finally closes through closeConnection.
 * Progress goes to the supplied Handler as numbered messages that carry the connection id: 7301
 * closed, 7302 packet to forward, 7303, 7304 logged in, and 7306 login refused. The static
 * connectionId and closing flag are shared with ServiceHandler, which reads the id when forwarding
 * and clears closing on message 7307.
 */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.PushConfig;
import cn.jpush.android.PushSdk;
import cn.jpush.android.helpers.ConnectingHelper;
import cn.jpush.android.helpers.MessageFilter;
import cn.jpush.android.helpers.ResponseHelper;
import cn.jpush.android.util.DebugLog;
import cn.jpush.core.protocol.packet.InboundPacket;
import cn.jpush.core.protocol.packet.PacketParser;
import cn.jpush.core.protocol.packet.PayloadPacket;
import cn.jpush.core.protocol.packet.StatusPacket;
import cn.jpush.core.protocol.payload.Payload;
import cn.jpush.core.protocol.payload.PayloadDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ConnectionWorker implements Runnable {

	private final Handler handler;
	
	private final Context context;

	/**
	 * Volatile so that a stop() called from another thread is seen by run(). It is checked only
	 * before opening and before each receive, so the loop exits after the current RecvPush
	 * returns.
	 */
	private volatile boolean stopped = false;

	/**
	 * Static, so one id is shared by every worker and by ServiceHandler. Zero means no live
	 * connection, and both closeConnection and the receive loop test for it.
	 */
	public static AtomicLong connectionId = new AtomicLong(0);

	private boolean shouldRegister; 
	
	/**
	 * True while PushProtocol.Close runs. If Close throws, the flag stays true until
	 * ServiceHandler receives message 7307.
	 */
	public static AtomicBoolean closing = new AtomicBoolean(false);
	
	public ConnectionWorker(Context context, Handler handler, boolean shouldRegister) {
		this.context = context;
		this.handler = handler;
		this.shouldRegister = shouldRegister;
	}
	
	/**
	 * Closes only when an id is set, then stores whatever Close returns as the new id so later
	 * zero checks see it. Message 7301 is sent even when Close throws, carrying the id as it then
	 * stands.
	 */
	private void closeConnection() {
		DebugLog.debug(TAG, STR18 + connectionId.get());
		if (0 != connectionId.get()) {
			try {
				closing.set(true);
				connectionId.set(PushProtocol.Close(connectionId.get()));
				DebugLog.debug(TAG, STR17 + connectionId.get());
				closing.set(false);
			} catch (Exception e) {
				DebugLog.logException();
			}
			
			ConnectingHelper.sendConnectionToHandler(
					Message.obtain(handler, 7301), connectionId.get());
		} else {
			DebugLog.debug();
		}
		
	}
	
	/**
	 * Sets the flag before asking the native layer to stop, so the loop sees it as soon as its
	 * current receive returns.
	 */
	public final void stop() {
		DebugLog.debug(TAG, STR19 + connectionId.get());
		stopped = true;
		PushProtocol.Stop(connectionId.get());
	}
	
	public final boolean isStopped() {
		return stopped;
	}
	
	@Override
	public final void run() {
		DebugLog.info(TAG, STR4 + Thread.currentThread().getId());
		// The id is published in the static field first, so closeConnection and other threads see
		// it from the start.
		connectionId.set(PushProtocol.InitConn());

		new StringBuilder(STR9).append(connectionId.get());
		DebugLog.debug();
		
		SisInfo sisInfo = ConnectingHelper.sendSis(context);
		
		if (sisInfo != null) {
			sisInfo.configure();
		}
		
		// A stop that arrived during the server lookup is honoured here, before any connection is
		// opened.
		if (stopped) {
			DebugLog.warn();
			closeConnection();
			return;
		}
		if (!ConnectingHelper.openConnection(this, context, connectionId.get(), sisInfo)) {
			closeConnection();
			return;
		}

		if (!PushConfig.isRegistered()) {
			if (!ConnectingHelper.register(context, connectionId.get(), shouldRegister)){
				// A failed registration whose last register code is 86400 asks for message 1001
				// after 100 ms, which ServiceHandler handles by stopping the service and reporting
				// DISCONNECTED. In every failure case the connection is then closed.
				if(86400 == PushConfig.getLastRegisterCode()){
					DebugLog.verbose();
					handler.sendEmptyMessageDelayed(1001, 100);
				}else{
					DebugLog.verbose();
				}
				
				closeConnection();
				return;
			}
		}

		// Login returns 0 on success. A negative result closes without a message, while a positive
		// result is first reported as 7306.
		int status = ConnectingHelper.login(context, connectionId.get());
		if (status < 0) {
			closeConnection();
			return;
		}
		if (status > 0) {
			new StringBuilder(STR10).append(status);
			DebugLog.verbose();
			ConnectingHelper.sendConnectionToHandler(
					Message.obtain(handler, 7306),
					connectionId.get());
			closeConnection();
			return;
		}

		// 还存活，可以recv消息了
		if (0 != connectionId.get()) {
			final long conIdTmp = connectionId.get();

			DebugLog.verbose(TAG, STR13 + conIdTmp);
			ConnectingHelper.sendConnectionToHandler(
					Message.obtain(handler, 7304),
					conIdTmp);

			// One reusable receive buffer. Each packet is copied out at its exact length, so the
			// parser and dispatcher never see leftover bytes from a longer earlier packet.
			byte[] buffer = new byte[8192];
			while (!stopped) {
				DebugLog.debug(TAG, STR15);
				int data_len = PushProtocol.RecvPush(connectionId.get(),
						buffer, 86400);

				DebugLog.debug(TAG, STR11 + data_len + STR0 + connectionId.get() + STR14 + PushSdk.packageName);

				// If the shared id was reset to zero during the receive, the loop returns without
				// calling closeConnection.
				if (0 == connectionId.get()) {
					DebugLog.warn(TAG, STR1);
					return;
				}
				
				if (data_len > 0) {
					final byte[] ibuffer = new byte[data_len];
					System.arraycopy(buffer, 0, ibuffer, 0, data_len);
					
					InboundPacket msg = PacketParser.parse(ibuffer);
					if (msg == null) {
						DebugLog.error();
						continue;
					}

					DebugLog.debug(TAG, STR16 + msg.getCommand());
					// for log
					DebugLog.verbose(TAG, msg.toString());
					
					// when false, the packet is passed on to the service handler
					boolean skipForward = true;
					// This switch only decides whether to forward the packet as 7302. Commands 3
					// and 25 are kept local. Status 19 is forwarded unless its code is 2 or 10.
					// Payload 100 is forwarded when MessageFilter does not filter its content or
					// when it has no payload. Any other command is forwarded.
					switch (msg.getCommand()) {
					case 3:
						break;

					case 19:
						StatusPacket statusPacket = (StatusPacket) msg;
						if (statusPacket.getCode() != 10 && statusPacket.getCode() != 2) {
							skipForward = false;
						}
						break;
						
					case 25:
						break;

					case 100:
						PayloadPacket payloadPacket = (PayloadPacket) msg;
						Payload payload = payloadPacket.getPayload();
						if (payload != null) {
							skipForward = MessageFilter.isFiltered(payload.getContent());
						} else {
							DebugLog.error();
							skipForward = false;
						}
						break;

					default:
						skipForward = false;
						break;
					}
					
					if (!skipForward) {
						ConnectingHelper.sendConnectionToHandler(
								Message.obtain(handler, 7302, msg), connectionId.get());
					}
					
					// Packets with a nonzero error code may still have been forwarded above, but
					// they get no local handling.
					if (msg.errorCode != 0) {
						DebugLog.warn(TAG, STR3 + msg.errorCode + STR7 + msg.errorStatus);
						continue;
					}
					
					// Local handling runs after forwarding. Every case continues the loop except
					// status code 10, which breaks out of both switches to the trailing debug log
					// and then loops.
					switch (msg.getCommand()) {
					case 3:
						ResponseHelper.handleMessage(context, handler, connectionId.get(), msg);
						continue;

					case 10:
						DebugLog.warn();
						continue;

					case 19:
						long connectId = connectionId.get();
						
						StatusPacket pushInt = (StatusPacket) msg;
						int code = pushInt.getCode();
						switch (code) {
						case 2:
							DebugLog.debug();
							ConnectingHelper.sendConnectionToHandler(
									Message.obtain(handler, 7303), connectId);
							continue;
						case 10:
							break;
						default:
							new StringBuilder(STR8).append(code);
							DebugLog.warn();
							continue;
						}
						break;
						
					case 25:
						ResponseHelper.handleReply(context, handler, connectionId.get(), msg);
						continue;

					case 100:
						// The dispatcher receives the exact-length raw bytes as well as the parsed
						// packet.
						PayloadDispatcher.dispatch(context, handler, msg, ibuffer);
						continue;

					default:
						new StringBuilder(STR12).append(msg.getCommand());
						DebugLog.warn();
						continue;
					}
				} else if (data_len != -994) {
					DebugLog.debug(TAG, STR6 + data_len);
					break;
				}
				DebugLog.debug();
			}
			if (stopped) {
				DebugLog.debug(TAG, STR2 + connectionId.get());
			}
			closeConnection();
		} else {
			DebugLog.warn();
		}
	}

	// strings are stored XOR-encoded
	private static String decode(String s) {
		// The key is picked by index mod 5; for example, index 7 gives 7 % 5 = 2 and key 89. XOR
		// is its own inverse, so the same routine maps both ways, and the result is interned.
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 104;
				break;
			case 1:
				key = 17;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 6;
				break;
			default:
				key = 12;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final static String STR0 = decode("");
	private final static String STR1 = decode("");
	private final static String STR2 = decode("");
	private final static String STR3 = decode("");
	private final static String STR4 = decode("");
	private final static String STR5 = decode("");
	private final static String STR6 = decode("");
	private final static String STR7 = decode("");
	private final static String STR8 = decode("");
	private final static String STR9 = decode("");
	private final static String STR10 = decode("");
	private final static String STR11 = decode("");
	private final static String STR12 = decode("");
	private final static String STR13 = decode("");
	private final static String STR14 = decode("");
	private final static String STR15 = decode("");
	private final static String STR16 = decode("");
	private final static String STR17 = decode("");
	private final static String STR18 = decode("");
	private final static String STR19 = decode("");
	private final static String TAG = STR5;
}
