/*
 * Settings screen that sends every row click to one onClick, which opens other screens, logs the
 * user out, or shares the fixed sharedText by SMS, WeChat, QQ, Qzone or Weibo. initData builds the
 * Weibo share API and the Tencent instance once in onCreate, and the share methods reuse them. A
 * WeChat API object is built anew for each send and for each onNewIntent. Weibo and WeChat send
 * their results back as a new intent, which onNewIntent passes to each SDK so that onResponse or
 * onResp shows a toast. QQ and Qzone results go to qqShareListener. Most steps sit in try/catch
 * blocks whose empty catch ends the step with no message.
 */
package com.fenrorel.jinchanggjj.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fenrorel.jinchanggjj.Constants;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Set;

/**
 * @设置
 *
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener,IWeiboHandler.Response,IWXAPIEventHandler{


	private TextView titleTextView;
	/**
	 * Created and registered in initData, then reused by sharedToWeiBo and by onNewIntent to read
	 * share results.
	 */
	private IWeiboShareAPI  mWeiboShareAPI;
	/**
	 * The one text that every channel sends: the SMS body, mail text, WeChat text and description,
	 * QQ and Qzone summary, and Weibo text object.
	 */
	private String sharedText="要分享的内容";
	/**
	 * Built in initData from Constants.QQ_APP_ID and used by both shareToQQ and shareToQzone.
	 */
	Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before initView and initData, because both look up views. If
		// any of the three throws, the later ones are skipped without notice.
		try {
			setContentView(R.layout.activity_setting);
			initView();
			initData();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Runs after initView has set every click listener. If the Weibo client is missing, the Weibo
	 * row is disabled so touches on it no longer reach onClick. Both SDK objects are kept in
	 * fields for the share methods.
	 */
	private void initData() {
		try {
			//创建微博分享接口实例  
		    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constants.WEIBO_APP_KEY);
		    
		    //注册到新浪微博
		    mWeiboShareAPI.registerApp();
		    
		    //判断是否安装微博客户端
		    if(!mWeiboShareAPI.isWeiboAppInstalled())
		    {
		        findViewById(R.id.weibo_layout).setEnabled(false);
		    }
		    
		    //Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。 
			//其中APP_ID是分配给第三方应用的appid，类型为String。
			mTencent = Tencent.createInstance(Constants.QQ_APP_ID,this);
		} catch (Exception e) {
		}
	}

	private void initView() {
		try {
			titleTextView=(TextView) findViewById(R.id.title_text);//头部标题文本居中
			titleTextView.setText("设置");
			//返回按钮
			findViewById(R.id.back_btn).setOnClickListener(this);
			//修改密码
			findViewById(R.id.change_psw_layout).setOnClickListener(this);
			//关于我们
			findViewById(R.id.about_us_layout).setOnClickListener(this);
			//分享朋友圈
			findViewById(R.id.pengyouquan_layout).setOnClickListener(this);
			//分享给微信好友
			findViewById(R.id.weixin_layout).setOnClickListener(this);
			//分享给QQ好友
			findViewById(R.id.qq_layout).setOnClickListener(this);
			//分享到QQ空间
			findViewById(R.id.qqkj_layout).setOnClickListener(this);
			//分享到微博
			findViewById(R.id.weibo_layout).setOnClickListener(this);
			//分享到短信
			findViewById(R.id.duanxin_layout).setOnClickListener(this);
			//分享二维码
			findViewById(R.id.erweima_layout).setOnClickListener(this);
			//退出登录
			findViewById(R.id.quit_btn).setOnClickListener(this);
		} catch (Exception e) {
		}
	}


	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		try {
			Intent intent;
			switch (view.getId()) {
				case R.id.back_btn: //后退
					finish();
					break;
				case R.id.change_psw_layout:  //修改密码
					intent = new Intent(this, ChangePasswordActivity.class);
					// Request code 1 is the only one onActivityResult acts on. Whatever
					// ChangePasswordActivity returns, this screen then closes as well.
					startActivityForResult(intent, 1);
					break;
				case R.id.about_us_layout://关于我们
					intent = new Intent(this, WebviewActivity.class);
					intent.putExtra("title", "关于我们");
					intent.putExtra("url", "http://www.gjj-portal.example/cmsly/moveApp/aboutUs.do?cellphonetype=android");
					startActivity(intent);
					break;
				case R.id.duanxin_layout://分享给信息
					sendSMS();
					break;
				case R.id.pengyouquan_layout://发朋友圈
					sharedToWeixin(SendMessageToWX.Req.WXSceneTimeline);
					break;
				case R.id.qq_layout://分享给QQ好友

					shareToQQ();
					break;
				case R.id.qqkj_layout://分享给QQ空间

					shareToQzone();
					break;
				case R.id.weibo_layout://分享到微博

					sharedToWeiBo();
					break;
				case R.id.weixin_layout://分享给微信好友

					sharedToWeixin(SendMessageToWX.Req.WXSceneSession);
					break;
				case R.id.quit_btn://退出登录
					// Logout clears the is_logined flag and calls JPush setAliasAndTags with an
					// empty alias and null tags. The callback ignores its result, and the screen
					// finishes without waiting for it.
					PreferencesUtils.putSharePre(getApplicationContext(), "is_logined", false);
					JPushInterface.setAliasAndTags(getApplicationContext(), "",
							null, new TagAliasCallback() {
								@Override
								public void gotResult(int responseCode, String alias,
													  Set<String> tags) {
								}
							});
					
					finish();
					break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Both SDKs read the same intent. Weibo calls back onResponse and WeChat calls back onResp
		// on this activity. Any intent that is not theirs leads to neither callback.
		mWeiboShareAPI.handleWeiboResponse(intent, this);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true).handleIntent(intent, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only code 1 (change password) closes the screen. The mail request (1001) and SMS request
		// (1002) come back here and are ignored whatever resultCode holds.
		if (requestCode==1) {
			finish();
		}
	}
	

	/**QQ分享监听*/
    IUiListener qqShareListener = new IUiListener() {
        // A cancel does nothing. A success toasts response.toString() as it is, and an error
        // toasts UiError.errorMessage. The same listener serves both QQ and Qzone shares.
        @Override
        public void onCancel() {
        }
        @Override
        public void onComplete(Object response) {
        	Toast.makeText(SettingActivity.this, response.toString(), Toast.LENGTH_SHORT).show();
        }
        @Override
        public void onError(UiError e) {
        	Toast.makeText(SettingActivity.this, e.errorMessage, Toast.LENGTH_SHORT).show();
        }
    };
   
    /**分享给QQ好友*/
    private void shareToQQ() {
    	Bundle params = new Bundle();
    	// The bundle keys and req_type 1 go unchanged to mTencent.shareToQQ. The outcome arrives
    	// in qqShareListener, not in onActivityResult.
    	params.putInt("req_type", 1);
    	params.putString("title", "要分享的标题");
    	params.putString("summary", sharedText);
    	params.putString("targetUrl", "http://www.qq.com/news/1.html");
		params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
		
		mTencent.shareToQQ(SettingActivity.this, params, qqShareListener);  
    }
    
    /**分享到QQ空间*/
    private void shareToQzone() {
    	Bundle params = new Bundle();
    	// Uses the same keys as shareToQQ, but imageUrl is a string list here, as shareToQzone
    	// takes it.
    	params.putInt("req_type",
    	1);
    	params.putString("title",
    	"要分享的标题");
    	params.putString("summary",
    	sharedText);
    	params.putString("targetUrl",
    	"http://www.qq.com/news/1.html");
    	ArrayList<String> imageUrls = new ArrayList<String>();
		params.putStringArrayList("imageUrl", imageUrls);
		mTencent.shareToQzone(this, params, qqShareListener);
    }
	
	/**分享邮件*/
	@SuppressWarnings("unused")
	private void sendMail() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("plain/text");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "邮件主题");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
		startActivityForResult(Intent.createChooser(sendIntent, "请选择邮件发送内容"), 1001);
	}
	
	/**分享短信*/
	private void sendSMS() { 
		  Uri smsToUri = Uri.parse("smsto:");
		  Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		  sendIntent.putExtra("sms_body", sharedText);
		  sendIntent.setType("vnd.android-dir/mms-sms");  
		  // Request code 1002 is ignored by onActivityResult, so this screen stays open when the
		  // user comes back from the messaging app.
		  startActivityForResult(sendIntent, 1002);
	 
	}
	
	/**分享到新浪微博*/
	private void sharedToWeiBo() {
		try {
			// 注册到新浪微博
		    mWeiboShareAPI.registerApp();
		    if (mWeiboShareAPI.isWeiboAppSupportAPI()) 
		    {
		        sendSingleMessage();
		    }
		    else 
		    {
		        //微博客户端不支持分享接口时的提示
		        Toast.makeText(this, R.string.weibosdk_demo_not_support_api_hint, Toast.LENGTH_SHORT).show();
		    }
		} catch (Exception e) {
		}
	}
	
	private TextObject getTextObj() 
	{
	    TextObject textObject = new TextObject();
	    textObject.text = sharedText;
	    return textObject;
	}
	
	 /**
	   * 发送一条微博消息
	   * */
	private void sendSingleMessage() 
	{
	    // 1. 初始化微博的分享消息  
	    WeiboMessage weiboMessage = new WeiboMessage();
	    // The message carries only a text object built from sharedText, with no image or web page
	    // object.
	    weiboMessage.mediaObject = getTextObj();
	    
	    // 2. 初始化从第三方到微博的消息请求
	    SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
	    // The send time in milliseconds is the transaction id, so ids differ unless two requests
	    // go out in the same millisecond.
	    request.transaction = String.valueOf(System.currentTimeMillis());
	    request.message = weiboMessage;
	    
	    // 3. 发送请求消息到微博，唤起微博分享界面
	    mWeiboShareAPI.sendRequest(this, request);
	}

	/**新浪微博回调*/
	@Override
	public void onResponse(BaseResponse baseResp) 
	{
		if (baseResp != null) 
		{
		    // errCode 0, 1 and 2 map to success, cancel and failure toasts, and only the failure
		    // toast adds errMsg. Any other code, or a null response, shows nothing.
		    switch (baseResp.errCode) 
		    {
		        case 0://成功
		            Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
		            break;
		        case 1://取消
		            Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
		            break;
		        case 2://失败
		            Toast.makeText(this, getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
		            break;
		        }
		    }
		}
    
    /**分享给微信好友或朋友圈*/
    private void sharedToWeixin(int scene) {
    	IWXAPI wxapi;
		try {
			 WXTextObject textObj = new WXTextObject();
			 textObj.text = sharedText;
			//创建一个WXTextObject对象
			
			WXMediaMessage msg = new WXMediaMessage();
			  msg.mediaObject = textObj;
			  msg.description = sharedText;
			  //创建一个WXMediaMessage对象，并初始化其msg.mediaObj = textObj;属性
			  
			  SendMessageToWX.Req req = new SendMessageToWX.Req();
			  // As in the Weibo request, the transaction id is the send time in ms. scene is
			  // WXSceneSession for a chat or WXSceneTimeline for the timeline, as chosen in
			  // onClick.
			  req.transaction = String.valueOf(System.currentTimeMillis());
			  req.message = msg;
			  req.scene = scene;
			  //创建并初始化一个SendMessageToWX.Req对象
			  
			   wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
			   //获取IWXAPI的引用
			   wxapi.sendReq(req);
			   //调用IWXAPI的sendReq方法发送请求
		} catch (Exception e) {
		}
	  
	}

	/**微信分享的回调*/
	@Override
	public void onReq(BaseReq req) {}

	/**微信分享的回调*/
	@Override
	public void onResp(BaseResp resp) {
		// Every WeChat result shows a long toast. OK, user cancel and auth denied each have their
		// own string, and every other code gets errcode_unknown. onReq ignores requests that come
		// from WeChat.
		switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
        	 Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_LONG).show();
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
        	 Toast.makeText(this, R.string.errcode_cancel, Toast.LENGTH_LONG).show();
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
        	 Toast.makeText(this, R.string.errcode_deny, Toast.LENGTH_LONG).show();
            break;
        default:
       	 Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
           break;
        }
	}

}
