/*
 * Application subclass that sets up process-wide services once, in onCreate: JPush messaging, the
 * ZXing scanner display, Universal Image Loader and a single Volley request queue. It stores
 * itself and the queue in static fields so other code can reach them through getInstance and
 * getHttpQueues. Both accessors return null until onCreate has run.
 */
package com.fenrorel.jinchanggjj;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class MyApplication extends Application
{
	private static final String TAG = "JPush";

	private static MyApplication myapp;
	public static RequestQueue queues;// 网络请求队列

	@Override
	public void onCreate()
	{
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		myapp = this;
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// Keeps at most the 5 newest JPush notifications in the status bar.
		JPushInterface.setLatestNotificationNumber(this, 5);

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
       //扫描二维码初始化
        ZXingLibrary.initDisplayOpinion(this);
		// ImageLoader has to be initialised here before any setImageLoader call reaches
		// displayImage.
		ImageLoader.getInstance().init(config);
		queues = Volley.newRequestQueue(this);
	}

	public static MyApplication getInstance()
	{
		return myapp;
	}

	public void setImageLoader(String url, ImageView imageView, int imgRes, int err_ImgRes)
	{
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(imgRes).showImageForEmptyUri(imgRes).showImageOnFail(err_ImgRes)
		        .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		        .cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
		        .bitmapConfig(Bitmap.Config.RGB_565)// 图片编码方式
		        .build();// 创建配置完成的options

		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static RequestQueue getHttpQueues()
	{
		return queues;
	}
}
