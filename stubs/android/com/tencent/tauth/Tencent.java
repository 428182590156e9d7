// Stand-in for the QQ share SDK (com.tencent.tauth.Tencent), the QQ app being the host program: shareToQQ / shareToQzone
// hand title, summary and link to the QQ app (package com.tencent.mobileqq) as an ACTION_SEND text when the
// PackageManager has it installed; otherwise they report through IUiListener.onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	static final String QQ = "com.tencent.mobileqq";
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, params, listener);
	}

	/**
	 * Both share calls send the same plain text to QQ, and the listener hears only of failures;
	 * the SDK posts to Qzone for shareToQzone and also reports onComplete or onCancel.
	 */
	private void share(Activity activity, Bundle params, IUiListener listener) {
		Log.i("Tencent", appId + " share " + params);
		try {
			activity.getPackageManager().getPackageInfo(QQ, 0);
			activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
					.putExtra(Intent.EXTRA_TEXT, params.getString("summary") + "\n" + params.getString("targetUrl")));
		} catch (PackageManager.NameNotFoundException e) {
			listener.onError(new UiError(-1, "未安装QQ"));
		} catch (ActivityNotFoundException e) {
			listener.onError(new UiError(-2, "QQ不支持分享"));
		}
	}
}
