/*
 * Handles JPush broadcasts. When a notification with extras arrives while one of this app's
 * activities is on top, it shows a system-level dialog; when the user taps a notification, it
 * opens the link from the extras. Both paths parse the extras JSON with ParamJson and use its type
 * field to decide whether to navigate. Links on HOST_URL1 go to WebviewActivity, after marker
 * words in the link pull stored login data from PreferencesUtils. All other links go to
 * Webview1Activity with an empty title, and every other action is only logged.
 */
package com.fenrorel.jinchanggjj;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.fenrorel.jinchanggjj.activity.Webview1Activity;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;
import com.fenrorel.jinchanggjj.param.ParamJson;
import com.fenrorel.jinchanggjj.utils.LogUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Same tag as MyApplication, so the JPush logs of both classes filter together.
	 */
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle dumps every extra, expanding the JSON extras, before the action is
		// dispatched.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// Registration Id 不做处理

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			// 自定义消息不做处理

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			// The id is kept so that the dialog buttons can clear exactly this notification.
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			String message = bundle.getString(JPushInterface.EXTRA_ALERT);

			// With empty extras, or with another app on top, no dialog is shown and only the
			// system notification remains.
			if (!TextUtils.isEmpty(extras)) {
				if(isApplicationInForeground(context)){
					systemDialog(notificationId, context, extras, message);
				}

			}

		}else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (!TextUtils.isEmpty(extras)) {
				ParamJson pJson = new ParamJson(extras);
				String skip_url = pJson.getString("url");
				String type = pJson.getString("type");
				// An empty type or type "1" means tapping does nothing more. Any other type
				// navigates here, while the foreground dialog navigates only for type "2".
				if (TextUtils.isEmpty(type)){
					return;
				}
				if (type.equals("1")){
					return;
				}
				if (isHostUrl(skip_url)) {
					String menuTitle = "";
					if (skip_url.contains("menutitle")) {
						// Worked example: in "x?menutitle=abc&y=1", index is 2 and index1 is 15.
						// Adding 10, the length of "menutitle=", gives substring(12, 15), which is
						// "abc".
						int index = skip_url.indexOf("menutitle=");
						int index1 = skip_url.indexOf("&", index);
						// menutitle 为最后一个参数时取到结尾
						if (index1 < 0) {
							index1 = skip_url.length();
						}
						String title = skip_url.substring(index + 10, index1);
						// The one-argument URLDecoder.decode uses the platform default charset.
						menuTitle = URLDecoder.decode(title);
					}

					// The login flag is read once here and used by both the islogin block and the
					// later marker blocks.
					boolean isLogin = PreferencesUtils.getSharePreBoolean(context, Constants.IS_LOGIN);
					// The "islogin" marker makes login mandatory. When logged out, a system alert
					// is shown and nothing opens. Otherwise bindId is appended, and zjhm from
					// LOGINID is appended unless the link already has it.
					if (skip_url.contains("islogin")) {
						if (!isLogin) {
							AlertDialog dialogs = new AlertDialog.Builder(context)
									.setTitle("提示")
									.setMessage("您还没有登录，请登录")
									.setPositiveButton("确定", null)
									.create();
							dialogs.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							dialogs.show();
							return;
						}
						skip_url = skip_url + "&bindId=" + PreferencesUtils.getBindId(context);
						// The contains check keeps zjhm from being appended twice, here and again
						// in the iszjhm block below.
						if (!skip_url.contains("&zjhm=")) {
							skip_url = skip_url + "&zjhm=" + PreferencesUtils.getSharePreStr(context, Constants.LOGINID);
						}
					}
					// These markers are honoured only when logged in; when logged out they are
					// ignored and the link opens as it came.
					if (isLogin) {
						if (skip_url.contains("iszjhm")) {
							if (!skip_url.contains("&zjhm=")) {
								skip_url = skip_url + "&zjhm=" + PreferencesUtils.getSharePreStr(context, Constants.LOGINID);
							}
						}
						if (skip_url.contains("isxingming")) {
							String xingming = PreferencesUtils.getSharePreStr(context, Constants.LOGINNAME);
							String xMing = null;
							try {
								// UTF-8 is a charset every Java runtime must support, so the catch
								// is not expected to run. If it did, xMing would stay null and the
								// text "null" would be appended.
								xMing = URLEncoder.encode(xingming, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							skip_url = skip_url + "&xingming=" + xMing;
						}
						if (skip_url.contains("ispswd")) {
							skip_url = skip_url + "&password=" + PreferencesUtils.getSharePreStr(context, Constants.LOGINPSW);
						}
					}

					// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed
					// to start one from it.
					Intent intentActivity = new Intent(context, WebviewActivity.class);
					intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentActivity.putExtra("isScan", true);
					intentActivity.putExtra("url", skip_url);// 链接
					intentActivity.putExtra("title", menuTitle);// 标题
					intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentActivity);// 开启下一个窗口


				} else {
					// Links to any other host get no login data and an empty title.
					Intent intentActivity = new Intent(context, Webview1Activity.class);
					intentActivity.putExtra("url", skip_url);// 链接
					intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentActivity.putExtra("title", "");// 标题
					context.startActivity(intentActivity);// 开启下一个窗口
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			// Connection changes are only logged; the flag defaults to false when the extra is
			// absent.
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Shows the in-app notice for a notification that arrived in the foreground. The dialog's
	 * buttons depend on the type field in extras. Any exception while building or showing the
	 * dialog is caught and only its message is logged.
	 */
	private void systemDialog(final int notificationId, final Context context, final String extras, final String message) {
		try {


			// Posting to the main looper makes the dialog get created and shown on the UI thread,
			// whatever thread calls this method.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						final ParamJson pJson = new ParamJson(extras);
						AlertDialog.Builder dialog = new AlertDialog.Builder(context);
						// Not cancelable, so the user must press a button to close it.
						dialog.setTitle("通知").setMessage(message).setCancelable(false);
						String type = pJson.getString("type");
						// An empty type and type "1" behave the same: one acknowledge button that
						// clears the notification.
						if (TextUtils.isEmpty(type)) {
							dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									JPushInterface.clearNotificationById(context, notificationId);// 清除通知
									dialog.dismiss();
								}
							});

						} else if (type.equals("1")) {
							dialog.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									JPushInterface.clearNotificationById(context, notificationId);// 清除通知
									dialog.dismiss();
								}
							});

						} else if (type.equals("2")) {
							// Type "2" offers two buttons. "稍后查看" only clears the notification;
							// "现在查看" clears it and then opens the link.
							dialog.setNegativeButton("稍后查看", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									JPushInterface.clearNotificationById(context, notificationId);// 清除通知
									dialog.dismiss();
								}
							}).setPositiveButton("现在查看", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The url is read only when the button is pressed, not when
									// the dialog is built.
									String skip_url = pJson.getString("url");

									JPushInterface.clearNotificationById(context, notificationId);// 清除通知
									if (isHostUrl(skip_url)) {
										String menuTitle = "";
										if (skip_url.contains("menutitle")) {
											// Unlike the tap path, the title here comes from the
											// map returned by StringUtil.URLRequest, and is empty
											// when the key is missing.
											Map<String, String> map = StringUtil
													.URLRequest(skip_url);
											String title = map.containsKey("menutitle") ? map.get("menutitle") : "";
											menuTitle = URLDecoder.decode(title);
										}

										// Same login and marker rules as the notification-opened
										// path in onReceive.
										boolean isLogin = PreferencesUtils.getSharePreBoolean(context, Constants.IS_LOGIN);
										if (skip_url.contains("islogin")) {
											if (!isLogin) {
												AlertDialog dialogs = new AlertDialog.Builder(context)
														.setTitle("提示")
														.setMessage("您还没有登录，请登录")
														.setPositiveButton("确定", null)
														.create();
												dialogs.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
												dialogs.show();
												return;
											}
											skip_url = skip_url + "&bindId=" + PreferencesUtils.getBindId(context);
											if (!skip_url.contains("&zjhm=")) {
												skip_url = skip_url + "&zjhm=" + PreferencesUtils.getSharePreStr(context, Constants.LOGINID);
											}
										}
										if (isLogin) {
											if (skip_url.contains("iszjhm")) {
												if (!skip_url.contains("&zjhm=")) {
													skip_url = skip_url + "&zjhm=" + PreferencesUtils.getSharePreStr(context, Constants.LOGINID);
												}
											}
											if (skip_url.contains("isxingming")) {
												String xingming = PreferencesUtils.getSharePreStr(context, Constants.LOGINNAME);
												String xMing = null;
												try {
													xMing = URLEncoder.encode(xingming, "UTF-8");
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												}
												skip_url = skip_url + "&xingming=" + xMing;
											}
											if (skip_url.contains("ispswd")) {
												skip_url = skip_url + "&password=" + PreferencesUtils.getSharePreStr(context, Constants.LOGINPSW);
											}
										}
										Intent intentActivity = new Intent(
												context, WebviewActivity.class);
										intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intentActivity.putExtra("isScan",true);
										intentActivity.putExtra("url", skip_url);// 链接
										intentActivity.putExtra("title", menuTitle);// 标题
										context.startActivity(intentActivity);// 开启下一个窗口
										dialog.dismiss();
									} else {
										Intent intentActivity = new Intent(
												context, Webview1Activity.class);
										intentActivity.putExtra("url", skip_url);// 链接
										intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										intentActivity.putExtra("title", "");// 标题
										context.startActivity(intentActivity);// 开启下一个窗口
									}

								}
							});
						}
						AlertDialog alert = dialog.create();
						// The receiver context has no activity window, so the dialog is given a
						// system alert window type in order to appear.
						alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
						alert.show();
					} catch (Exception e) {
						LogUtil.i(e.getMessage());
					}
				}
			});

		} catch (Exception e) {
		}
	}


	// 判断链接是否指向本应用的服务器
	private static boolean isHostUrl(String url) {
		// Prefix plus boundary check. HOST_URL1 followed by "/cmsly/x" passes, because the next
		// character is '/'. HOST_URL1 followed by ".cn" fails, because the next character is '.'.
		String base = Constants.HOST_URL1;
		if (!url.startsWith(base)) {
			return false;
		}
		// A link equal to the base itself counts as this host.
		if (url.length() == base.length()) {
			return true;
		}
		char next = url.charAt(base.length());
		return next == '/' || next == '?' || next == '#';
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra. Values are read with the getter matching each known key's
		// type, and the JSON extras are expanded into one line per field.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				// Empty extras are skipped, with only an info log.
				if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					// Each JSON field is listed under the EXTRA_EXTRA key. Invalid JSON logs an
					// error and adds nothing for this key.
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				// All other keys are read as strings.
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}


	/*
	 * 判断栈顶的Activity是否属于本应用
	 */
	public static boolean isApplicationInForeground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task returns at most the task currently on top.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// An empty task list counts as not in the foreground.
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
