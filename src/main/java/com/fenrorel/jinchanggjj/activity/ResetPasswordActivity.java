/*
 * Drives one screen that serves two flows, chosen by the launching intent's "type" extra: identity
 * verification (1) and password reset (2). The user first requests an SMS code through getCode.
 * getCode keeps the code the server returns, the phone number it was sent to and the request time
 * in Constants.phoneCodeTime, and starts the handler's 60-second countdown. commitText then checks
 * the form against those stored values. If every check passes, registCommand sends the request to
 * the endpoint for the current type. On success the screen either saves login details to shared
 * preferences (type 1) or clears the logged-in flag (any other type), then closes.
 */
package com.fenrorel.jinchanggjj.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenrorel.jinchanggjj.Constants;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.utils.DeviceUtils;
import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.VolleyInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText phoneEditText,passwordEditText,codeEditText,passwordEditText1;
    private EditText idEditText,nameEditText;
	private Context mContext;
	private TextView titleTextView;
	private Button getCodeButton, commitButton;
	/**
	 * Read once in onCreate. It also picks the endpoint in registCommand and the branch taken
	 * after a successful commit.
	 */
	private int type = 0;// 1：身份验证 2：密码重置
	private CheckBox checkBox;
	String psw,name,id;
	/**
	 * Countdown seconds. 60 means idle, and onClick ignores new code requests while time holds any
	 * other value.
	 */
	private int time = 60;
	/**
	 * phone is the number the last code was sent to and smsCode is the code the server returned;
	 * commitText compares the form against both.
	 */
	String phone,smsCode;
	/**
	 * Each message 1 lowers time and reschedules itself one second later, so starting from 60 the
	 * button shows 59s, 58s and so on down to 0s. The message that finds time at 0 resets it to 60
	 * and restores the label, which also allows code requests again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reset_password);
		mContext = this;
		// With no "type" extra the value is 0, so neither branch in initView changes the title or
		// the second password field, and registCommand uses the registration endpoint.
		type = getIntent().getExtras().getInt("type", 0);
		initView();
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(1);// 界面关闭时停止倒计时
		super.onDestroy();
	}

	/**
	 * 功能：初始化控件
	 */
	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.back_btn).setOnClickListener(this);
		commitButton = (Button) findViewById(R.id.commit_btn);
		commitButton.setOnClickListener(this);
		findViewById(R.id.protocal_textview).setOnClickListener(this);

		phoneEditText = (EditText) findViewById(R.id.user_phone);
		passwordEditText1 = (EditText) findViewById(R.id.user_psw_2);
		nameEditText = (EditText) findViewById(R.id.user_name);
		idEditText = (EditText) findViewById(R.id.user_id);
		passwordEditText = (EditText) findViewById(R.id.user_psw);
		codeEditText = (EditText) findViewById(R.id.user_security_code);
		getCodeButton = (Button) findViewById(R.id.get_securit_code);
		getCodeButton.setOnClickListener(this);
		// Only verification mode loads the tip text and shows the agreement row; reset mode shows
		// the confirm-password field instead.
		if (type == 1) {
			this.getMsgContent();
			findViewById(R.id.regist_protocal_layout).setVisibility(
					View.VISIBLE);
			titleTextView.setText("身份验证");
			passwordEditText1.setVisibility(View.GONE);
		} else if (type == 2) {
			titleTextView.setText("密码重置");
			passwordEditText1.setVisibility(View.VISIBLE);
		}
		checkBox = (CheckBox) this.findViewById(R.id.agree_protocol_checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			@SuppressLint("NewApi")
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Commit can only be clicked while the agreement box is checked, and the dimmed
				// alpha matches the disabled state.
				if (isChecked) {
					commitButton.setEnabled(true);
					commitButton.setAlpha(1F);
				} else {
					commitButton.setAlpha(0.5F);
					commitButton.setEnabled(false);
				}
			}
		});
	}

	/**
	 * 获取注册和验证页面提示详情
	 */
	private void getMsgContent() {
		String url =  "http://www.jczfgjj.com/cmsly/moveApp/sysConfigSer.do?configId=1008&cellphonetype=android";
		HttpUtil.doGet(url, "URL_STRING",
				new VolleyInterface(VolleyInterface.mListener,
						VolleyInterface.mErrorListener) {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							// The tip appears only when the server reports success and curValue is
							// non-empty, and it is rendered as HTML. A network error leaves the
							// tip hidden.
							if (HttpUtil.isSuccess(response)) {
								String s = response.getString("curValue");
								if (s != null && s.length() > 0) {
									findViewById(R.id.msg_show)
											.setVisibility(View.VISIBLE);
									TextView textView = (TextView) findViewById(R.id.show_content_txt);
									textView.setText(Html.fromHtml(s));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {

					}
				});
	}

	
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.commit_btn:// 注册
				commitText();
				break;
			case R.id.get_securit_code:// 点击获取验证码
				// A running countdown (time not 60) means a code was just sent, so the click is
				// ignored.
				if (time != 60) {
					break;
				}
				String personId = idEditText.getText().toString().trim();
				if(personId.length() == 0){
					PreferencesUtils.showMsg(mContext, "请输入身份证号！");
					break;
				}
				// ID numbers shorter than 18 characters are rejected and longer ones pass. The
				// phone number must be exactly 11 characters and is not trimmed.
				if(personId.length()<18){
					PreferencesUtils.showMsg(mContext, "请输入正确的身份证号！");
					break;
				}
				String etPhone = phoneEditText.getText().toString();
				if (etPhone.length() == 0) {
					PreferencesUtils.showMsg(mContext, "请输入手机号！");
					break;
				}
				if(etPhone.length() != 11){
					PreferencesUtils.showMsg(mContext, "请输入正确的手机号！");
					break;
				}
				getCode(personId,etPhone);
				break;
			case R.id.protocal_textview:// 查询服务协议
				Intent intent = new Intent(this.getApplicationContext(),
						WebviewActivity.class);
				intent.putExtra("title", "身份验证协议");
				intent.putExtra("url",
						"http://www.jczfgjj.com/cmsly/moveApp/registrationAgreement.do");
				startActivity(intent);
				break;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * 获取验证码
	 */
	private void getCode(String personId,final String etPhone) {
		// The button stays disabled until the request returns, and both callbacks enable it again,
		// so each click produces only one pending request.
		getCodeButton.setAlpha(0.5f);
		getCodeButton.setEnabled(false);
		String url = "http://www.jczfgjj.com/cmsly/moveApp/getJyShortMessage.do?mobilePhone="
				+ etPhone + "&personId="+personId
				+ "&cellphonetype=android";
		// Cleared before the request so that a failed or rejected request leaves no earlier code
		// for commitText to accept.
		smsCode = "";
		HttpUtil.doGet(url, "URL_GET_CODE",
				new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							getCodeButton.setAlpha(1f);
							getCodeButton.setEnabled(true);
							if (!HttpUtil.isSuccess(response)) {
								String s = response.getString("msg");
								if (s.length() > 0) {
									PreferencesUtils.showMsg(
											ResetPasswordActivity.this, s);
								} else {
									PreferencesUtils.showMsg(
											ResetPasswordActivity.this, "获取验证码失败,请检查身份证和手机号是否匹配");
								}
							} else {
								// Recorded only on success. phone ties the code to this number,
								// and phoneCodeTime starts the validity window that commitText
								// checks.
								phone = etPhone;
								handler.sendEmptyMessage(1);// 获取验证码倒计时
								smsCode = response.getString("validateCode");
								Constants.phoneCodeTime = System
										.currentTimeMillis();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						getCodeButton.setAlpha(1f);
						getCodeButton.setEnabled(true);
						PreferencesUtils.showMsg(getApplicationContext(),
								"获取验证码失败！");
					}
				});
	}

	/**
	 * 注册或者验证
	 */
	private void commitText() {
		// Checks run in form order and stop at the first failure with a message. The last four
		// compare the form against state set by getCode.
		name = nameEditText.getText().toString().trim();
		if (name.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入姓名！");
			return;
		}

		id = idEditText.getText().toString().trim();
		if (id.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入身份证号！");
			return;
		}
		if (id.length() < 18) {
			PreferencesUtils.showMsg(this, "请输入正确的身份证号！");
			return;
		}
		psw = passwordEditText.getText().toString().trim();
		if (psw.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入密码！");
			return;
		} else {
			// Only reset mode asks for the password twice.
			if (type == 2) {
				String pas2 = passwordEditText1.getText().toString().trim();
				if (!psw.equals(pas2)) {
					PreferencesUtils.showMsg(this, "两次密码不一致！");
					return;
				}
			}

		}

		String etPhone = phoneEditText.getText().toString().trim();
		if (etPhone.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入手机号！");
			return;
		}

		String securityCode = codeEditText.getText().toString().trim();
		if (securityCode.length() == 0) {
			PreferencesUtils.showMsg(this, "请输入验证码！");
			return;
		}

		// An empty smsCode means no code request has succeeded since getCode last cleared it.
		if (TextUtils.isEmpty(smsCode)) {
			PreferencesUtils.showMsg(getApplicationContext(), "请先获取验证码");
			return;
		}

		// phone stays null until a code request succeeds, but that case is already stopped by the
		// smsCode check above.
		if (!etPhone.equals(phone)) {
			PreferencesUtils.showMsg(getApplicationContext(), "与之前输入号码不一致！");
			return;
		}

		if (!securityCode.equals(smsCode)) {
			PreferencesUtils.showMsg(getApplicationContext(), "验证码输入错误！");
			return;
		}

		// 验证码15分钟内有效
		if ((System.currentTimeMillis() - Constants.phoneCodeTime) > 900000L) {
			// Reached when, for example, the code was fetched 16 minutes ago: 960000 ms is more
			// than 900000 ms.
			PreferencesUtils.showMsg(getApplicationContext(), "验证码已超时，请重新获取！");
			return;
		}
		registCommand();

	}

	/**
	 * 功能：注册或者身份验证命令
	 */
	private void registCommand() {
		// The registration endpoint is the default; only type 2 switches to the reset endpoint.
		String url = "http://www.jczfgjj.com/cmsly/moveApp/shortMessageRegister.do";
		if (type == 2) {
			url = "http://www.jczfgjj.com/cmsly/moveApp/resetPassword.do";
		}
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// The URL-encoded value replaces the name field itself before it goes into the request
			// parameters.
			name = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("personName", name);
		map.put("personId", id);
		map.put("password", psw);
		map.put("mobilePhone", phone);
		map.put("cellphonetype", "android");
		map.put("type", type + "");
		map.put("phoneimei", DeviceUtils.getUniqueId(this));
		HttpUtil.doGet(HttpUtil.getPath(url, map), "URL_RESET",
				new VolleyInterface(VolleyInterface.mListener, VolleyInterface.mErrorListener) {
					@Override
					public void onSuccess(JSONObject response) {
						try {
							if (HttpUtil.isSuccess(response)) {
								// Stores the server's returned name, id and bindId plus the
								// entered password, and marks the user as logged in. ScanActivity
								// later reads is_logined, login_id, login_name and login_psw from
								// these preferences.
								if (type == 1) {
									PreferencesUtils.showMsg(mContext, "身份验证成功!");
									PreferencesUtils.putSharePre(mContext,
											"login_name",
											response.getString("personName"));
									PreferencesUtils.putSharePre(mContext,
											"login_id",
											response.getString("personId"));
									PreferencesUtils.putSharePre(mContext,
											"login_psw", psw);
									PreferencesUtils.putSharePre(mContext,
											"bind_id",
											response.getString("bindId"));
									PreferencesUtils.putSharePre(mContext,
											"is_logined",true);
									PreferencesUtils.putSharePre(mContext,
											"is_bind_phone","1");
									finish();
								} else {
									// Any type other than 1 ends up here.
									PreferencesUtils.showMsg(mContext,
											"密码重置成功，请重新登陆!");
									PreferencesUtils.putSharePre(mContext,
											"is_logined",false);
									PreferencesUtils.putSharePre(mContext,
											"phone_code","");
									// Zeroing the timestamp makes the 15-minute check fail for the
									// old code, so another commit needs a fresh code.
									Constants.phoneCodeTime = 0;
									finish();
								}
							} else {
								// A server-supplied msg is shown when it is non-empty. A missing
								// msg key throws JSONException, which is only printed, so no
								// message appears.
								String s = response.getString("msg");
								if (s.length() > 0) {
									PreferencesUtils.showMsg(mContext, s);
								} else {
									PreferencesUtils.showMsg(mContext,
											"操作失败，服务器异常请重试！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(VolleyError error) {
						PreferencesUtils.showMsg(mContext,
								"操作失败，请检查网络并重试！");
					}
				});
	}

}
