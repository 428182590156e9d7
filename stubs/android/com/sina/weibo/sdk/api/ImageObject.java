// Stand-in for the Weibo share SDK (com.sina.weibo.sdk.api.ImageObject): a picture to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public Bitmap image;

	public void setImageObject(Bitmap image) {
		this.image = image;
	}
}
