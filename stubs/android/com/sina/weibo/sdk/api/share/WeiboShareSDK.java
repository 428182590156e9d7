// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK), the Weibo app being the host program:
// isWeiboAppInstalled asks the PackageManager for package com.sina.weibo, isWeiboAppSupportAPI also for an activity of
// it that takes ACTION_SEND text/plain; sendRequest hands the text over that way, or returns false when it can't.
// handleWeiboResponse reads an answer intent's "errCode"/"errMsg" extras.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class WeiboShareSDK {
	static final String TAG = "WeiboShareSDK";
	static final String WEIBO = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				Log.i(TAG, "registerApp " + appKey);
				return isWeiboAppInstalled();
			}

			@Override
			public boolean isWeiboAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WEIBO, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled() && !context.getPackageManager().queryIntentActivities(share(), 0).isEmpty();
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				Log.i(TAG, "sendRequest " + request.transaction + ": " + request.text());
				if (!isWeiboAppSupportAPI()) {
					return false;
				}
				// This is sent with startActivity, so no answer comes back here, where the real
				// SDK gets the Weibo app's answer as an intent for handleWeiboResponse.
				activity.startActivity(share().putExtra(Intent.EXTRA_TEXT, request.text()).putExtra("transaction", request.transaction));
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("errCode")) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra("errCode", 0);
				response.errMsg = intent.getStringExtra("errMsg");
				handler.onResponse(response);
				return true;
			}
		};
	}

	static Intent share() {
		return new Intent(Intent.ACTION_SEND).setPackage(WEIBO).setType("text/plain");
	}
}
