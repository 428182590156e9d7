// Stand-in for the WeChat share SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): what is shared, with title and thumbnail.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	/** A shareable content: the text that hands it on. */
	public interface IMediaObject {
		String shareText();
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public Bitmap thumb;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}
}
