// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest): share one text.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;

	@Override
	public int getType() {
		return TYPE_SHARE;
	}

	@Override
	String text() {
		return message.mediaObject.text;
	}
}
