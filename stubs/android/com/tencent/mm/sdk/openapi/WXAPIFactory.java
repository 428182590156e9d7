// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.openapi.WXAPIFactory), the WeChat app being the host program:
// sendReq hands a share to the WeChat app (package com.tencent.mm) as an ACTION_SEND text only when the
// PackageManager has it installed, else returns false; every call is logged under the tag "WXAPI".
// handleIntent reads the WeChat app's answer, an intent's "wxErrCode" extra, and hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

public class WXAPIFactory {
	static final String TAG = "WXAPI";
	static final String WECHAT = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		// checkSignature is ignored, where WeChat's SDK checks the installed WeChat app's signing
		// certificate.
		Log.i(TAG, "createWXAPI " + appId);
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return installed(context);
			}

			@Override
			public boolean sendReq(BaseReq req) {
				SendMessageToWX.Req share = (SendMessageToWX.Req) req;
				WXMediaMessage m = share.message;
				String content = m.mediaObject.shareText();
				String text = m.description == null || m.description.equals(content) ? content : m.description + "\n" + content;
				Log.i(TAG, "sendReq " + share.transaction + " scene " + share.scene + ": " + m.title + " | " + text);
				if (!installed(context)) {
					return false;
				}
				// m.thumb is never sent, and the title, description and thumbnail sizes are not
				// checked, where WeChat's SDK returns false for oversized ones.
				Intent send = new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, m.title).putExtra(Intent.EXTRA_TEXT, text)
						.putExtra("transaction", share.transaction).putExtra("scene", share.scene)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(send);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wxErrCode")) {
					return false;
				}
				BaseResp resp = new BaseResp() {
				};
				resp.errCode = intent.getIntExtra("wxErrCode", 0);
				Log.i(TAG, "handleIntent errCode " + resp.errCode);
				handler.onResp(resp);
				return true;
			}
		};
	}

	static boolean installed(Context context) {
		try {
			context.getPackageManager().getPackageInfo(WECHAT, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
