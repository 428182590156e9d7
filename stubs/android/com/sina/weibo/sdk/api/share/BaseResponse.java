// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.share.BaseResponse): the Weibo app's answer.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
