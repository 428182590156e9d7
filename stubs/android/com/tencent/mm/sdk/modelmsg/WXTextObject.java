// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.modelmsg.WXTextObject): a plain text to share.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	@Override
	public String shareText() {
		return text;
	}
}
