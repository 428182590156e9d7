package com.fenrorel.jinchanggjj.utils;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 进行网络请求的封装的对象
 */
public abstract class VolleyInterface {
	/**
	 * These listeners are static and set only by the constructor; callers pass these same fields,
	 * so they keep no listener, and no screen, alive. Each request gets its own listeners below.
	 */
	public static Response.Listener<JSONObject> mListener;
	
	public static Response.ErrorListener mErrorListener;
	
	public VolleyInterface(Response.Listener<JSONObject> mListener,Response.ErrorListener errorListener) {
		VolleyInterface.mListener=mListener;
		VolleyInterface.mErrorListener=errorListener;
		
	}
	
	// 请求成功
	public abstract void onSuccess(JSONObject result);

	// 请求失败
	public abstract void onError(VolleyError error);

	/**
	 * Builds a listener that logs each response and passes it to onSuccess.
	 */
	Response.Listener<JSONObject> successListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtil.i(response.toString());
				if (!TextUtils.isEmpty(response.toString())) {//成功
					onSuccess(response);
				}
			}
		};
	}
	
	/**
	 * Passes every Volley error straight to onError.
	 */
	Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				onError(error);
			}
		};
	}
}
