/*
 * Builds Volley JSON requests, tags them and adds them to the shared queue from
 * MyApplication.getHttpQueues. Responses and errors go to the listeners that the caller's
 * VolleyInterface supplies. getPath builds query urls for doGet, and isSuccess reads the backend's
 * success flag from a response.
 */
package com.fenrorel.jinchanggjj.utils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenrorel.jinchanggjj.MyApplication;

import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求工具，请求都放进MyApplication的请求队列
 */
public class HttpUtil {
	/** 后台返回的成功标志字段 */
	private static final String SUCCESS = "success";

	/**
	 * 把参数拼接到url后面。参数值原样拼接，需要编码的由调用者先编码
	 */
	public static String getPath(String url, Map<String, String> params) {
		StringBuilder path = new StringBuilder(url);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Uses ? before the first parameter unless the url already contains one, and & after
			// that. Example: url a?x=1 with {y:2} gives a?x=1&y=2. Parameter order follows the
			// map's iteration order.
			path.append(path.indexOf("?") < 0 ? "?" : "&").append(entry.getKey()).append("=").append(entry.getValue());
		}
		return path.toString();
	}

	public static void doGet(String url, String tag, VolleyInterface vif) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, vif.successListener(), vif.errorListener());
		// The tag lets every request sharing it be cancelled together through the queue.
		request.setTag(tag);
		MyApplication.getHttpQueues().add(request);
	}

	// body为null时不带请求体
	public static void doPost(String url, String tag, JSONObject body, VolleyInterface vif) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, vif.successListener(), vif.errorListener());
		request.setTag(tag);
		MyApplication.getHttpQueues().add(request);
	}

	// 后台是否返回成功，没有该字段时为false
	public static boolean isSuccess(JSONObject json) {
		return PreferencesUtils.getBoolean(json, SUCCESS);
	}
}
