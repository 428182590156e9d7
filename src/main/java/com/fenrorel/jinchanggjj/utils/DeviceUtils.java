/*
 * Returns ANDROID_ID when it is present. Otherwise it falls back to a random UUID stored under the
 * preference key device_id, so later calls return that same fallback id.
 */
package com.fenrorel.jinchanggjj.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUtils {

	/**
	 * 设备唯一标识：取ANDROID_ID，取不到时生成一个并保存，以后都用它
	 */
	public static String getUniqueId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtil.isEmpty(id)) {
			id = PreferencesUtils.getSharePreStr(context, "device_id");
			if (id.length() == 0) {
				id = UUID.randomUUID().toString();
				PreferencesUtils.putSharePre(context, "device_id", id);
			}
		}
		return id;
	}
}
