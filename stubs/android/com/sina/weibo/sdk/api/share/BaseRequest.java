// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.BaseRequest): a request to the Weibo app.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public static final int TYPE_SHARE = 1;

	public String transaction;

	public abstract int getType();

	/** The text handed to the Weibo app. */
	abstract String text();
}
