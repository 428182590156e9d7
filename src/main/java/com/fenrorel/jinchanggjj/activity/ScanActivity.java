/*
 * Hosts a ZXing capture fragment and opens each decoded result in a web view. Results that point
 * at the app's own site go to WebviewActivity, after login details from shared preferences are
 * appended as query parameters the URL asks for. Any other result goes to Webview1Activity
 * unchanged. In both cases a "menutitle" parameter, if present, becomes the page title, and the
 * scanner closes after the launch.
 */
package com.fenrorel.jinchanggjj.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.utils.LogUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.StringUtil;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class ScanActivity extends BaseActivity {
	private static final String SITE_PREFIX = "http://www.jczfgjj.com";

	private static boolean isSiteUrl(String url) {
		if (url == null || !url.startsWith(SITE_PREFIX)) {
			return false;
		}
		if (url.length() == SITE_PREFIX.length()) {
			return true;
		}
		char next = url.charAt(SITE_PREFIX.length());
		return next == '/' || next == '?' || next == '#';
	}

	CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
		@Override
		public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
			Intent intent ;
			if(isSiteUrl(result)){
				String title = "";

				// contains is only a quick pre-check. The title comes from the parsed parameters
				// and stays empty when the word appears without a menutitle key.
				if(result.contains("menutitle")){
					Map<String, String> uris  = StringUtil.URLRequest(result);

					title  = uris.containsKey("menutitle") ? uris.get("menutitle") : "";
					title = URLDecoder.decode(title);
				}

				if(result.contains("islogin")){//判断登录
					// When the user is not logged in, the scan is dropped. Confirming the dialog
					// puts a fresh capture fragment in place of the old one, so scanning resumes
					// without leaving the screen.
					if(!PreferencesUtils.getSharePreBoolean(ScanActivity.this, "is_logined")){
						new AlertDialog.Builder(ScanActivity.this).setTitle("提示").setMessage("您还没有登录，请登录")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										CaptureFragment captureFragment = new CaptureFragment();
										// 设置扫描结果回调
										captureFragment.setAnalyzeCallback(analyzeCallback);
										getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit();
									}
								}).show();
						return;
					}else{
						// bindId is always added, while zjhm is added only when the URL does not
						// already carry it.
						result+= "&bindId="+ PreferencesUtils.getBindId(ScanActivity.this);
						if(!result.contains("&zjhm=")){
							result+="&zjhm="+PreferencesUtils.getSharePreStr(ScanActivity.this,"login_id");
						}
					}
				}

				if(PreferencesUtils.getSharePreBoolean(ScanActivity.this, "is_logined")){
					// Checking for &zjhm= again stops a second copy when the islogin step above
					// has already appended one.
					if(result.contains("iszjhm")&&!result.contains("&zjhm=")){
						result += "&zjhm="+PreferencesUtils.getSharePreStr(ScanActivity.this,"login_id");
					}
					if(result.contains("isxingming")){
						String name = null;
						try {
							// The stored name is URL-encoded as UTF-8 before it is appended.
							name = URLEncoder.encode(PreferencesUtils.getSharePreStr(ScanActivity.this, "login_name"),"UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						result += "&xingming="+name;
					}
					if(result.contains("ispswd")){
						result += "&password="+PreferencesUtils.getSharePreStr(ScanActivity.this, "login_psw");
					}
				}


				intent  = new Intent(ScanActivity.this,WebviewActivity.class);
				// isScan marks the launch as coming from the scanner.
				intent.putExtra("isScan",true);
				intent.putExtra("url",result);
				intent.putExtra("title",title);

				startActivity(intent);
				finish();
			}else{
				String title = "";
				if(result.contains("menutitle")){
					Map<String, String> uris  = StringUtil.URLRequest(result);

					title  = uris.containsKey("menutitle") ? uris.get("menutitle") : "";
					LogUtil.i("restitle"+title);
					try {
						title= URLDecoder.decode(title,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// Results from other sites, including text that is not a URL, go to
				// Webview1Activity with the raw result and a title decoded as UTF-8.
				intent  = new Intent(ScanActivity.this,Webview1Activity.class);
				LogUtil.i(result);
				intent.putExtra("url",result);
				intent.putExtra("title",title);
				startActivity(intent);
				finish();
				return;
			}
		}

		@Override
		public void onAnalyzeFailed() {

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		((TextView)this.findViewById(R.id.title_text)).setText("扫码");
		this.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ScanActivity.this.finish();
			}
		});
		// The fragment reports each decode to analyzeCallback; the login dialog repeats this same
		// setup to restart scanning.
		CaptureFragment captureFragment = new CaptureFragment();
		// 设置扫描结果回调
		captureFragment.setAnalyzeCallback(analyzeCallback);
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_zxing_container, captureFragment).commit();
	}
}
