/*
 * Screen where the user binds a phone number with an SMS code. getCode asks the server to send a
 * code. On success it saves the returned code with the phone as code:phone in preferences, stores
 * the time in Constants.phoneCodeTime, and starts a 60-second countdown through handler. On
 * submit, onClick checks the typed phone and code against that saved pair and a 15-minute limit,
 * then calls bindPhone. Success there marks the phone bound, clears the saved pair and time, and
 * closes. Both the back button and the skip text simply finish.
 */
package com.fenrorel.jinchanggjj.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenrorel.jinchanggjj.Constants;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.VolleyInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class VerifyPhoneNumberActivity extends BaseActivity implements View.OnClickListener {


	private TextView titleTextView;
	private TextView skipVerifyTextView;//跳过验证
	private Button commitButton;//提交
	private Button getCodeButton;//获取验证码
	private EditText phoneEditText;
	private EditText codeEditText;
	
	/**
	 * Seconds left in the countdown. A value of 60 means idle, and onClick ignores new code
	 * requests while it is anything else.
	 */
	private int time = 60;
	/**
	 * Set on each code request or submit click. getCode's callback reads this field when the
	 * response arrives, not when the request was sent.
	 */
	String phone;
	/**时间处理*/
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each what=1 message is one tick: if time is above zero, decrement it, post the next
			// tick 1000 ms later, and show the seconds left. From 60 the button shows 59s down to
			// 0s, and the tick after that resets time to 60 and the label to 获取, about 60 seconds
			// after the first tick.
			if (msg.what == 1) {
				if (time > 0) {
					time--;
					handler.sendEmptyMessageDelayed(1, 1000);
					getCodeButton.setText(time + "s");
				} else {
					time = 60;
					getCodeButton.setText("获取");
				}

			}
			super.handleMessage(msg);
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_verify_phone_number);
			initView();
		} catch (Exception e) {
		}
		
	}

	@Override
	protected void onDestroy() {
		// Removing pending ticks stops the self-posting chain from updating the button after the
		// screen is gone.
		handler.removeMessages(1);// 界面关闭时停止倒计时
		super.onDestroy();
	}

	private void initView() {
		try {
			titleTextView=(TextView) findViewById(R.id.title_text);//头部标题文本居中
			//返回按钮
			findViewById(R.id.back_btn).setOnClickListener(this);
			//跳过
			skipVerifyTextView = (TextView) findViewById(R.id.register_text);
			skipVerifyTextView.setText("跳过");
			skipVerifyTextView.setVisibility(View.VISIBLE);
			skipVerifyTextView.setOnClickListener(this);
			//提交按钮
			commitButton = (Button) findViewById(R.id.commit_btn);
			commitButton.setOnClickListener(this);
			//获取验证码
			getCodeButton = (Button) findViewById(R.id.get_securit_code);
			getCodeButton.setOnClickListener(this);
			//手机号
			phoneEditText = (EditText) findViewById(R.id.user_phone);
			//验证码
			codeEditText = (EditText) findViewById(R.id.user_security_code);

			titleTextView.setText("验证手机号");
		} catch (Exception e) {
		}
	}


	/**点击事件*/
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.back_btn :  // 后退
					finish();
					break;
				case R.id.register_text ://跳过
					finish();
					break;
				case R.id.get_securit_code://获取验证码
					if (time != 60) {
						break;
					}
					phone=phoneEditText.getText().toString();
					if (phone.length()==0) {
						PreferencesUtils.showMsg(this, "请输入手机号！");
						return ;
					}
					// Only the length is checked: it must be exactly 11 characters, of any kind.
					if (phone.length()!=11) {
						PreferencesUtils.showMsg(this, "请输入正确的手机号！");
						return ;
					}
					getCode();
					break;
				case R.id.commit_btn://提交数据
					String code=codeEditText.getText().toString();
					phone=phoneEditText.getText().toString();
					if (code.length()==0) {
						PreferencesUtils.showMsg(this, "请输入验证码！");
						return ;
					}
					String phone_code=PreferencesUtils.getSharePreStr(this, "phone_code");
					// The saved value looks like 4821:12345678901. The typed phone must match the
					// text after the colon, and then the text before the first colon, here 4821,
					// must equal the typed code.
					if (!phone_code.endsWith(":" + phone)) {
						PreferencesUtils.showMsg(this, "号码不一致！");
						return ;
					}
					String str=phone_code.substring(0, phone_code.indexOf(":"));
					if (!code.equals(str)) {
						PreferencesUtils.showMsg(this, "验证码输入错误！");
						return ;
					}
					// Age is measured from Constants.phoneCodeTime, set when the code arrived.
					// 15*60*1000 = 900000 ms, so a code older than 15 minutes is refused.
					if (System.currentTimeMillis()-Constants.phoneCodeTime>15*60*1000) {
						PreferencesUtils.showMsg(this, "验证码已超时，请重新获取！");
						return ;
					}
					bindPhone(phone);
					break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
	

	/**
	 * 获取手机验证码
	 */
	@SuppressLint("NewApi") 
	private void getCode() {
		// The button stays dimmed and disabled while the request runs. Both the success and error
		// callbacks restore it.
		getCodeButton.setAlpha(0.5f);
		getCodeButton.setEnabled(false);
		HttpUtil.doGet("http://www.gjj-portal.example/cmsly/moveApp/shortMessage.do?mobilePhone=" + phone
				+"&cellphonetype=android", "URL_GET_CODE",
				new VolleyInterface(VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onSuccess(JSONObject response) {
						getCodeButton.setAlpha(1.0f);
						getCodeButton.setEnabled(true);
						try {
							if (!HttpUtil.isSuccess(response)) {
								String msgString=response.getString("msg");
								if (msgString.length()>0) {
									PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, msgString);
								}else {
									PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, "获取验证码失败！");
								}
								return;
								}
							// The countdown starts only after the server reports success, so a
							// failed request leaves time at 60 and the user can retry at once.
							handler.sendEmptyMessage(1);
							String codeString=response.getString("validateCode");
							// Stored as code:phone for the commit branch of onClick to split
							// later.
							PreferencesUtils.putSharePre(VerifyPhoneNumberActivity.this, "phone_code", codeString+":"+phone);
							Constants.phoneCodeTime = System
									.currentTimeMillis();
						} catch (Exception e) {
							PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, "获取验证码失败！");
						}

					}

					@Override
					public void onError(VolleyError error) {
						getCodeButton.setAlpha(1.0f);
						getCodeButton.setEnabled(true);
						PreferencesUtils.showMsg(getApplicationContext(), "获取验证码失败！");
					}
				});
	}
	
	

	/**绑定手机号码*/
	private void bindPhone(String phone) {
		Map<String, String> tempMap=new HashMap<String, String>();
		tempMap.put("bindPhone", phone);
		tempMap.put("bindId", PreferencesUtils.getBindId(this));
		tempMap.put("cellphonetype", "android");
		// The three map entries and the base path go to HttpUtil.getPath, whose result is the URL
		// for the GET request.
		String path=HttpUtil.getPath("http://www.gjj-portal.example/cmsly/moveApp/bindPhone.do", tempMap);
		HttpUtil.doGet(path,"URL_BIND",
				new VolleyInterface(VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {

					@Override
					public void onSuccess(JSONObject response) {
						getCodeButton.setAlpha(1.0f);
						getCodeButton.setEnabled(true);
						try {
							if (!HttpUtil.isSuccess(response)) {
								String msgString=response.getString("msg");
								if (msgString.length()>0) {
									PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, msgString);
								}else {
									PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, "获取验证码失败！");
								}
								return;
								}
							// Setting phone_code to an empty string makes the endsWith check in
							// onClick fail, so the same code cannot be submitted twice. Resetting
							// the time to 0 also marks any later check as expired.
							PreferencesUtils.putSharePre(VerifyPhoneNumberActivity.this, "is_bind_phone", "1");
							PreferencesUtils.putSharePre(VerifyPhoneNumberActivity.this, "phone_code", "");
							Constants.phoneCodeTime = 0;
							VerifyPhoneNumberActivity.this.finish();
						} catch (Exception e) {
							PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, "获取验证码失败！");
						}

					}

					@Override
					public void onError(VolleyError error) {
						PreferencesUtils.showMsg(VerifyPhoneNumberActivity.this, "绑定手机号失败！");
					}
				});
	}
}
