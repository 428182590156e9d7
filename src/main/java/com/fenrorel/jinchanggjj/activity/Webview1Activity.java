/*
 * Web page screen whose title and url come from the "title" and "url" intent extras. A true
 * NO_BACK extra hides the back button. initView sets up the WebView with JavaScript, DOM storage,
 * zoom and a wide viewport, and makes the hardware back key step back through web history first.
 * initLoad starts the load and shows an animated image while a page loads, hiding it when the page
 * finishes.
 */
package com.fenrorel.jinchanggjj.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;

public class Webview1Activity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	/**
	 * Replaced in initView by the "url" extra. initLoad passes it to loadUrl, so initView must run
	 * first.
	 */
	private String url = "";
	private String titleString;
	private TextView titleTextView;
	public static final String NO_BACK = "no_back"; 
	private ProgressDialog mProgressDialog;
	/**加载logo图片*/
	private ImageView imageView;
	/**加载图片*/
	AnimationDrawable loadingAnimation;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_webview);
		initView();
		initLoad();
	}
	
	
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title_text);// 头部标题文本居中
		TextView rightTextView=(TextView) findViewById(R.id.register_text);//右侧按钮
		
		webView = (WebView) findViewById(R.id.webview);
		imageView = (ImageView) findViewById(R.id.img);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("加载中...");
		findViewById(R.id.back_btn).setOnClickListener(this);
		rightTextView.setOnClickListener(this);
		
		// The back button is hidden only when the caller sets NO_BACK to true; with the extra
		// missing, the default false keeps it.
		if (getIntent().getBooleanExtra(NO_BACK, false)) {
			findViewById(R.id.back_btn).setVisibility(View.GONE);
		}
		
		titleString = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		titleTextView.setText(titleString);
		
		WebSettings webSettings = webView.getSettings();//获取webview的设置。
		
		webSettings.setDefaultTextEncodingName("utf-8");//设置字符编码。
		webSettings.setSupportZoom(true);// 设置是否支持缩放。
		webSettings.setAppCacheEnabled(true);//设置是否启用应用程序缓存API。
		webSettings.setJavaScriptEnabled(true);//开启JAVASCRIPT支持。
		webSettings.setAllowFileAccess(true);//启用WebView中的文件访问。
		webSettings.setDomStorageEnabled(true);//设置是否启用dom存储API。
		webSettings.setGeolocationEnabled(true);//设置是否启用地理定位。
		webSettings.setBuiltInZoomControls(true);//设置是否使用内置缩放机制。
		webSettings.setDisplayZoomControls(false);//设置使用内置缩放机制时是否显示缩放控件。
		webSettings.setBlockNetworkImage(false);//不阻止加载网络图片资源
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setUseWideViewPort(true);//自适应屏幕
		
		
		webView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the WebView has history, back goes to the previous page and the key is
				// consumed. Returning false otherwise lets the activity handle back as usual.
				if ((event.getAction())==KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
					webView.goBack();   //后退
					return true;
				}
				
				return false;
			}
		});
		
	}

	private void initLoad() {
		//加载LOGO初始化图片
		loadingAnimation= (AnimationDrawable) getResources().getDrawable(R.drawable.image_loading);
		imageView.setBackgroundDrawable(loadingAnimation);
		
		webView.loadUrl(url);//加载url
		
		webView.setWebViewClient(new WebViewClient() {
			/**页面中链接点击后的跳转在WebView内处理*/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return super.shouldOverrideUrlLoading(view, url);
			}
			
			/*页面加载中*/
			@Override
			public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
				super.onPageStarted(view, pageUrl, favicon);
				// The image is shown and the animation started only if the image was hidden, and
				// onPageFinished hides and stops it again.
				if (imageView.getVisibility()==View.GONE) {
					imageView.setVisibility(View.VISIBLE);
					if (!loadingAnimation.isRunning()) {
						loadingAnimation.start();
					}
				}
			}
			
			/*页面加载结束*/
			@Override
			public void onPageFinished(WebView view, String pageUrl) {
				imageView.setVisibility(View.GONE);
				loadingAnimation.stop();
				super.onPageFinished(view, pageUrl);
			}
		});
	}



	/**点击事件*/
	@Override
	public void onClick(View v) {
		// Only back_btn is handled, so clicks on the right-side text view fall to default and do
		// nothing.
		switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
		default:
			break;
		}
	}

}
