/*
 * Wraps a JSON string as a JSONObject and falls back to an empty object when parsing fails, so
 * getString and isDone always work on a non-null object. Field lookups are delegated to
 * PreferencesUtils and HttpUtil.
 */
package com.fenrorel.jinchanggjj.param;

import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析后台或推送返回的json字符串，无法解析时视为空对象
 */
public class ParamJson {
	private JSONObject jsonObject;

	public ParamJson(String json) {
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			jsonObject = new JSONObject();
		}
	}

	// 没有该字段时返回""
	public String getString(String key) {
		return PreferencesUtils.getString(jsonObject, key);
	}

	// 后台的成功标志，与HttpUtil.isSuccess读的是同一个字段
	public boolean isDone() {
		return HttpUtil.isSuccess(jsonObject);
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
