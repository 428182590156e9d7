// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest): share text and web page.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	@Override
	public int getType() {
		return TYPE_SHARE;
	}

	@Override
	String text() {
		// The picture in imageObject is never handed on.
		String text = multiMessage.textObject == null ? "" : multiMessage.textObject.text;
		return multiMessage.mediaObject == null ? text : text + "\n" + multiMessage.mediaObject.actionUrl;
	}
}
