/*
 * Collects the old password and a new password typed twice, checks the entries locally, then sends
 * a GET request to change the password. A click goes from onClick to commitText, which fills the
 * psw, newPsw and newPsw2 fields. Only when all three are non-empty and the two new entries match
 * does changePassword build the query from those fields plus the stored account id. On a success
 * reply the new password is saved under "login_psw" and the screen closes; otherwise the reply's
 * "msg" or a generic prompt is shown.
 */
package com.fenrorel.jinchanggjj.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.utils.HttpUtil;
import com.fenrorel.jinchanggjj.utils.PreferencesUtils;
import com.fenrorel.jinchanggjj.utils.VolleyInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * commitText sets these three fields, and changePassword and its success callback read them
	 * later, so they must be filled before the request is sent.
	 */
	String psw;// 原密码
	String newPsw;
	String newPsw2;
	private TextView titleTextView;
	private EditText passwordEditText;
	private EditText newpswEditText;
	private EditText newpsw2EditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this call before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_change_password);
		initView();
	}

	private void initView() {
		titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText("修改登录密码");

		passwordEditText = (EditText) findViewById(R.id.old_psw_edit);
		newpswEditText = (EditText) findViewById(R.id.new_psw_edit);
		newpsw2EditText = (EditText) findViewById(R.id.new_psw_edit2);

		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any exception raised while handling a click, including during validation or while
		// building the request, is caught and dropped here, so the screen stays as it is with no
		// message.
		try {
			switch (v.getId()) {
			case R.id.back_btn:
				finish();
				break;
			case R.id.commit_btn:
				commitText();
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	private void commitText() {
		// Each entry is trimmed before the empty check, so input made only of spaces counts as
		// empty. The checks run in order and stop at the first empty field, showing one prompt at
		// a time.
		psw = passwordEditText.getText().toString().trim();
		if (psw.length() == 0) {
			PreferencesUtils
					.showMsg(ChangePasswordActivity.this, "请输入原密码！");
			return;
		}
		newPsw = newpswEditText.getText().toString().trim();
		if (newPsw.length() == 0) {
			PreferencesUtils
					.showMsg(ChangePasswordActivity.this, "请输入新密码！");
			return;
		}
		newPsw2 = newpsw2EditText.getText().toString().trim();
		if (newPsw2.length() == 0) {
			PreferencesUtils.showMsg(ChangePasswordActivity.this, "请再次输入新密码！");
			return;
		}
		// The two trimmed values are compared, so "abc " and "abc" count as equal.
		if (newPsw2.equals(newPsw)) {
			changePassword();
		} else {
			PreferencesUtils.showMsg(ChangePasswordActivity.this, "两次输入的新密码不一致！");
		}
	}

	private void changePassword() {
		HashMap<String, String> params = new HashMap<String, String>();
		// "cellphonetype" is always sent as "android" along with the account id from preferences
		// and the two passwords.
		params.put("personId", PreferencesUtils.getAccountId(this));
		params.put("oldPassword", psw);
		params.put("newPassword", newPsw);
		params.put("cellphonetype", "android");
		String url = HttpUtil.getPath(
				"http://www.housingfund.example/cmsly/moveApp/modifyPassword.do",
				params);
		HttpUtil.doGet(url, "URL_CHANGE_PSW", new VolleyInterface(VolleyInterface.mListener,
				VolleyInterface.mErrorListener) {

			@Override
			public void onSuccess(JSONObject obj) {
				if (HttpUtil.isSuccess(obj)) {
					PreferencesUtils.showMsg(getApplicationContext(), "密码修改成功!");
					// 保存新密码
					PreferencesUtils.putSharePre(getApplicationContext(),
							"login_psw", newPsw);
					// The screen closes only on a success reply; on any other reply it stays open
					// so the user can retry.
					finish();
				} else {
					try {
						// If the reply has no "msg" key, getString throws JSONException, which is
						// only printed, so no message reaches the user.
						String msg = obj.getString("msg");
						if (msg.length() > 0) {
							PreferencesUtils.showMsg(getApplicationContext(),
									msg);
						} else {
							PreferencesUtils.showMsg(getApplicationContext(),
									"修改密码出错，请重试！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(VolleyError error) {

			}
		});
	}

}
