// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.WeiboMultiMessage): a message of text, picture and web page.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
