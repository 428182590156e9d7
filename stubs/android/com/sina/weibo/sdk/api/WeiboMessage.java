// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.WeiboMessage): a message of one text.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public TextObject mediaObject;
}
