/*
 * Receives system and SDK broadcasts and sends each one down a single if/else chain keyed on the
 * intent action. Nothing runs unless PushSdk.init succeeds for the application context. Package
 * add and remove events are reported through StatusReporter and passed to ServiceInterface. Push
 * intents become notifications, toasts or forwarded message broadcasts. Connectivity changes
 * update DownloadTask.networkAvailable, ServiceInterface and the stored network state. Every
 * action name, extra key and log tag comes from the z table, which the static initializer builds
 * before any broadcast arrives.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.ActionLauncher;
import cn.jpush.android.data.DownloadMessage;
import cn.jpush.android.data.FileMessage;
import cn.jpush.android.data.PackageTargets;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helpers.NotificationHelper;
import cn.jpush.android.helpers.StatusReporter;
import cn.jpush.android.util.DebugLog;
import cn.jpush.android.util.DownloadDirs;
import cn.jpush.android.util.SdkSettings;
import cn.jpush.android.util.StringUtils;

import java.io.File;

public class PushReceiver extends BroadcastReceiver {

	public static DownloadMessage a;
	/**
	 * Built once in the static initializer with 52 entries; onReceive uses entries as log tags,
	 * action names to compare against and intent extra keys.
	 */
	private static final String[] z;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			DebugLog.warn(PushReceiver.z[44], PushReceiver.z[15]);
			return;
		}

		String action;
		try {
			action = intent.getAction();
			DebugLog.debug(PushReceiver.z[44],
					PushReceiver.z[41] + action);
		} catch (NullPointerException e) {
			DebugLog.warn(PushReceiver.z[44],
					PushReceiver.z[31]);
			// A missing action ends handling here, so the action.equals calls below never see
			// null.
			return;
		}

		// A failed init drops the broadcast for every action, including connectivity changes, so
		// no state is updated.
		boolean isSuccess = cn.jpush.android.PushSdk.init(context.getApplicationContext());
		if (false == isSuccess)
			return;

		if (action.equals(PushReceiver.z[29])) {
			DownloadDirs.clearResources(context);
			// Resources are cleared before the service is poked; the 500 ms delay goes to
			// pokeLater.
			ServiceInterface.pokeLater(context, 500);

		}

		else if (action.equals(PushReceiver.z[34])) {
			String source = intent.getDataString();
			if (null == source) {
				DebugLog.warn(PushReceiver.z[44], action	+ PushReceiver.z[35]);
				return;
			}
			// The data string must be longer than 8 characters and start with the z[21] prefix, so
			// substring(8) below leaves a non-empty package name.
			if ((source.trim().length() <= 8) || 
					(!source.startsWith(PushReceiver.z[21]))) {
				DebugLog.warn(PushReceiver.z[44], PushReceiver.z[6] + source);
				return;
			}
			source = source.substring(8);

			// The stored target for the package, if any, is split into pieces: piece 0 is the
			// message id, piece 1 the app key and piece 2 the intent action; missing pieces keep
			// their empty defaults.
			String target = PackageTargets.get(context, source);

			// The added-package report and service start run whether or not a target was stored.
			StatusReporter.report(context, PackageEvents.added(source));
			
			ServiceInterface.startPackageService(context
					.getApplicationContext(), source);
			try {
                if(!TextUtils.isEmpty(target)){
                	String[] result =  target.split("");
    				if(result.length<=0){
    					return;
    				}
    				
    				String msg_id = null;
    				String appKey = "";
    				String public_intent_action = "";
    				msg_id = result[0];
    				StatusReporter.report(msg_id, 1002,context);
    				
    				
    				if(result.length>=2){
    					appKey = result[1];
    				}
    				if(result.length>=3){
    					public_intent_action = result[2];
    				}
    				DebugLog.error();
    				
    				// A 1100 report goes out only when the app key differs from z[7] and the
    				// package does not declare it; launching still goes ahead either way.
    				if(!appKey.equals(PushReceiver.z[7]) && !SdkSettings.declaresAppKey(context,source,appKey)){
    					DebugLog.debug();
    					StatusReporter.report(msg_id, 1100,context);
    				}
             
                	// The launch uses the stored intent action when one is present, otherwise the
                	// message id.
                	ActionLauncher.launch(context, StringUtils.isEmpty(public_intent_action) ? msg_id : public_intent_action);
    			}
            }catch (Exception e) {
            	   // Any failure while splitting, reporting or launching ends handling quietly;
            	   // the added-package report and service start have already run.
            	   e.getMessage();
            	   DebugLog.error();
                return;
            }
		}
		
		else if (action.equals(PushReceiver.z[13])) {
			String source = intent.getDataString();
			if (source != null) {
				if ((source.trim().length() > 8)
						&& (source.startsWith(PushReceiver.z[21]))) {
					source = source.substring(8);

					StatusReporter.report(context, PackageEvents.removed(source));

					ServiceInterface.startPackageService(context
							.getApplicationContext(), source);
				} else {
					DebugLog.warn(PushReceiver.z[44], PushReceiver.z[6] + source);
				}
			} else {
				DebugLog.warn(PushReceiver.z[44], action + PushReceiver.z[35]);
			}
		}

		else if (action.equals(PushReceiver.z[46])) {
			ServiceInterface.poke(context);
		}

		else if (action.equals(PushReceiver.z[3])) {
			DownloadMessage fileHost = (DownloadMessage) intent
					.getSerializableExtra(PushReceiver.z[10]);
			if (fileHost == null) {
				return;
			}

			// isFile() guards the FileMessage cast on the next lines, so other download types
			// return without a report.
			if (!fileHost.isFile()) {
				return;
			}

			StatusReporter.report(fileHost.messageId,
					1015, context);

			FileMessage fileMessage = (FileMessage) fileHost;
			Intent fileIntent = new Intent();
			// A receiver context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			fileIntent.setAction(PushReceiver.z[16]);
			fileIntent.setDataAndType(
					Uri.fromFile(new File(fileMessage.path)),
					PushReceiver.z[48]);
			context.startActivity(fileIntent);
		}

		else if (action.startsWith(PushReceiver.z[11])) {
			int push_flag = intent.getIntExtra(PushReceiver.z[23], 0);
			new StringBuilder(PushReceiver.z[24]).append(push_flag);
			DebugLog.debug();
			// A flag of 0 shows the notification only when push is not stopped and the
			// ignore-foreground setting is on; any non-zero flag skips both checks.
			if (push_flag == 0) {
				if (ServiceInterface.isPushStopped(context)) {
					DebugLog.info();
					return;
				} else {
					boolean isIgnoreForegroundSet = SdkSettings
							.ignoreForeground(context);
					if (!isIgnoreForegroundSet) {
						DebugLog.info();
						return;
					}
				}
			}

			String message = intent
					.getStringExtra(PushReceiver.z[4]);

			if (StringUtils.isEmpty(message)) {
				DebugLog.warn(PushReceiver.z[44],
						PushReceiver.z[9]);
				return;
			}

			String app_name = intent
					.getStringExtra(PushReceiver.z[27]);

			PushMessage messageObj = NotificationHelper.parse(
					context,
					message,
					intent
							.getStringExtra(PushReceiver.z[0]),
					app_name,
					intent
							.getStringExtra(PushReceiver.z[49]));

			if (null != messageObj) {
				// The parsed message is marked through h before it is shown.
				messageObj.h = true;
				NotificationHelper.show(context, messageObj);
			} else {
				DebugLog.warn();
				return;
			}

			// Reached only after a notification is shown; it stops an ordered broadcast from
			// reaching lower-priority receivers.
			abortBroadcast();
		}

		else if (action.startsWith(PushReceiver.z[45])) {

			boolean isShowPopwindow = intent.getBooleanExtra(PushReceiver.z[39], false);
			// A popup request is answered only with a toast and then returns, so no report or
			// forwarding happens for it.
			if (isShowPopwindow) {
				String msg = intent.getStringExtra(PushReceiver.z[26]);
				int toastType = intent.getIntExtra(PushReceiver.z[33], -1);
				// -1 is the default when the type extra is absent; the toast then shows msg,
				// replaced by the z[37] text when that is non-empty.
				if (toastType == -1) {
					String shanknotice = intent.getStringExtra(PushReceiver.z[37]);
					Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					View toastView = toast.getView();
					// Styling reaches the text only when the toast view is a LinearLayout whose
					// first child is a TextView; otherwise the toast shows unstyled.
					if (toastView instanceof LinearLayout) {
						LinearLayout v = (LinearLayout) toastView;
						View vv = v.getChildAt(0);
						if (vv instanceof TextView) {
							TextView tv = (TextView) vv;
							if (!StringUtils.isEmpty(shanknotice))
								tv.setText(shanknotice);
							tv.setTextSize(13);
						}
					}
					toast.show();
					return;
				} else {
					if (StringUtils.isEmpty(msg)) {
						return;
					}
					
					String benginBolder = PushReceiver.z[12];
					String action_will = PushReceiver.z[30];
					String action_open = PushReceiver.z[14];
					String msg_well = PushReceiver.z[18];
					String endBolder = PushReceiver.z[38];
					
					// Types 1 and 2 swap the middle phrases; any other type keeps the defaults set
					// above.
					switch (toastType) {
						case 1:
							action_will = PushReceiver.z[32];
							action_open = PushReceiver.z[14];
							msg_well = PushReceiver.z[19];
							break;
						case 2:
							action_will = PushReceiver.z[5];
							action_open = PushReceiver.z[14];
							msg_well = PushReceiver.z[1];
							break;
						default:
							break;
					}
					
					StringBuilder buffer = new StringBuilder();
					buffer.append(benginBolder).append(msg).append(action_will).append(action_open)
							.append(msg_well).append(endBolder);
					
					
					// colour the message and two parts of the surrounding text
					SpannableStringBuilder style=new SpannableStringBuilder(buffer.toString());
					
					int firstStart = benginBolder.length();
					int firstEnd=firstStart + msg.length();
					style.setSpan(new ForegroundColorSpan(0xff3197ff), firstStart, firstEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// For example, with a 3-char opening, a 4-char msg, a 6-char action_will and a
					// 4-char action_open, the spans run 3..7, then 9..13, then 17 up to 17 plus
					// the length of msg_well. The middle span skips the first two characters of
					// action_will, and the last starts exactly where msg_well begins.
					int secondStart =  firstEnd + 2;
					int secondEnd = secondStart+action_will.length()- 2;
					style.setSpan(new ForegroundColorSpan(0xff3197ff), secondStart, secondEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					int thirdStart = secondEnd + action_open.length();
					int thirdEnd = thirdStart+msg_well.length();
					style.setSpan(new ForegroundColorSpan(0xff3197ff), thirdStart, thirdEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					// The toast is created with plain msg and its TextView text is then replaced
					// by the styled text.
					Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
					View toastView = toast.getView();
					if (toastView instanceof LinearLayout) {
						LinearLayout v = (LinearLayout) toastView;
						View vv = v.getChildAt(0);
						if (vv instanceof TextView) {
							TextView tv = (TextView) vv;
							
							if (style != null) {
								tv.setText(style);
							}
							
							tv.setTextSize(13);
						}
					}
					
					toast.show();
				}
				return;
			}

			String putHeadingMessage = intent.getStringExtra(PushReceiver.z[28]);
			if (!StringUtils.isEmpty(putHeadingMessage)) {
				String reportMarker = intent.getStringExtra(PushReceiver.z[25]);
				new StringBuilder(PushReceiver.z[43]).append(reportMarker);
				DebugLog.debug();

				// Report unless the extra is present but empty.
				boolean markerIsEmpty = (reportMarker != null && "".equals(reportMarker));
				// A missing marker (null) still triggers the 1000 report; only an explicitly empty
				// value suppresses it.
				if (!markerIsEmpty) {
					StatusReporter.report(putHeadingMessage,
							1000, context);
				}
			}

			// Without a registered receiver for the z[47] action the message is not forwarded; the
			// lack is recorded through noteNoMessageReceiver instead.
			if (!SdkSettings.hasReceiver(context,
					PushReceiver.z[47], true)) {
				DebugLog.debug(PushReceiver.z[44],
						PushReceiver.z[42]);
				SdkSettings.noteNoMessageReceiver(context);
				return;
			}

			Intent msgIntent = new Intent(
					PushReceiver.z[47]);
			// All original extras are copied, so receivers get the same payload under the new
			// action.
			msgIntent.putExtras(intent.getExtras());
			String category = intent
					.getStringExtra(PushReceiver.z[17]);
			// With no category extra, the app's own package name is used as the category.
			if (StringUtils.isEmpty(category)) {
				category = context.getPackageName();
			}
			msgIntent.addCategory(category);

			new StringBuilder(PushReceiver.z[8]).append(category);
			DebugLog.info();
			// The broadcast goes out with a permission formed from the category plus z[2], so only
			// holders of that permission receive it.
			context.sendBroadcast(
					msgIntent, 
					category + PushReceiver.z[2]
			);
		}

		else if (action.equalsIgnoreCase(PushReceiver.z[36])) {
			NetworkInfo info = intent
					.getParcelableExtra(PushReceiver.z[51]);
			if (null == info) {
				DebugLog.warn();
				return;
			}
			new StringBuilder(PushReceiver.z[20]).append(info.toString());
			DebugLog.debug();
			// MMS and SUPL networks are ignored
			if (ConnectivityManager.TYPE_MOBILE_MMS == info.getType() || ConnectivityManager.TYPE_MOBILE_SUPL == info.getType()) {
				DebugLog.debug();
			} else {
				boolean notificationDismiss = intent.getBooleanExtra(PushReceiver.z[40], false);
				boolean currentApnStatus = true;
				// When the z[40] extra is true, the network is treated as down whatever state the
				// NetworkInfo reports.
				if (notificationDismiss) {
					DebugLog.debug();
					DownloadTask.networkAvailable = false;
					ServiceInterface.networkDown(context);
					currentApnStatus = false;
				} else if (NetworkInfo.State.CONNECTED != info.getState()) {
					// Only DISCONNECTED calls networkDown. Intermediate states such as CONNECTING
					// just record the network as unavailable in settings, leaving
					// DownloadTask.networkAvailable as it was.
					if (NetworkInfo.State.DISCONNECTED == info.getState()) {
						DebugLog.debug();
						DownloadTask.networkAvailable = false;
						ServiceInterface.networkDown(context);
					} else {
						new StringBuilder(PushReceiver.z[50]).append(info.getState())
								.append(PushReceiver.z[22]);
						DebugLog.debug();
					}
					currentApnStatus = false;
				} else {
					DebugLog.debug();
					ServiceInterface.networkUp(context);

					// The flag is set after networkUp and before the queue check, so a download
					// service started here sees the network as available.
					DownloadTask.networkAvailable = true;
					// If APN available, download service should also have a try
					if (DownloadService.hasQueued()) {
						DownloadService.start(context);
					}
				}

				// Runs for every non-MMS/SUPL type and stores false for any outcome other than
				// CONNECTED.
				SdkSettings.setNetworkState(context, currentApnStatus);
			}
		}

	}

	static {
		String[] strings = new String[52];
		for (int index = 0; index < strings.length; index++) {
			// The table is filled before z is assigned, so onReceive always sees all 52 entries.
			strings[index] = decode("");
		}
		z = strings;
	}

	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int position = 0;
		if(length>0)do {
			int key;
			// The key cycles every five characters. For example, position 7 gives 7 % 5 = 2, so
			// key 25 is used.
			switch (position % 5) {
				case 0:
					key = 55;
					break;
				case 1:
					key = 88;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 83;
					break;
				default:
					key = 29;
					break;
			}
			chars[position] = (char) (chars[position] ^ key);
			position++;
		} while (position < length);
		// Interning lets equal results share one String instance.
		return new String(chars).intern();
	}
}
