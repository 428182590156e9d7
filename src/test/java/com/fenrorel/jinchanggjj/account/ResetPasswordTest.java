/*
 * Tests ResetPasswordActivity in its two modes, chosen by the type extra: 1 registers a person and
 * logs them in, 2 resets the password and logs out. It also covers the code request and its
 * countdown, the commit checks in their order, and the agreement box and link. Codes are read back
 * through server.sms once the countdown shows the request was accepted.
 */
package com.fenrorel.jinchanggjj.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.fenrorel.jinchanggjj.Constants;
import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.ResetPasswordActivity;
import com.fenrorel.jinchanggjj.activity.WebviewActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResetPasswordTest extends AccountBase {

	@Test
	public void registrationVerifiesAndLogsIn() throws Exception {
		ResetPasswordActivity a = open(1);
		Idle.until(() -> a.findViewById(R.id.msg_show).getVisibility() == View.VISIBLE);
		assertEquals("身份验证", text(a, R.id.title_text));
		fill(a, "李四", LI, "13900000002", "abc123");
		assertEquals("身份验证成功!", answer(a, R.id.commit_btn));
		assertTrue(a.isFinishing());
		// Registration saves LI's details, the typed password, bind ID B0002 and the phone flag,
		// and marks the account logged in; the later login shows the server kept the password.
		assertEquals("李四|62030219850505432X|abc123|B0002|1|true", prefs().getString("login_name", "") + "|"
				+ prefs().getString("login_id", "") + "|" + prefs().getString("login_psw", "") + "|"
				+ prefs().getString("bind_id", "") + "|" + prefs().getString("is_bind_phone", "") + "|"
				+ prefs().getBoolean("is_logined", false));
		assertTrue(logIn(LI, "abc123").isFinishing());
	}

	@Test
	public void resetSetsThePasswordAndLogsOut() throws Exception {
		logIn(ZHANG, "123456");
		ResetPasswordActivity a = open(2);
		assertEquals("密码重置", text(a, R.id.title_text));
		fill(a, "张三", ZHANG, "13800000001", "654321");
		assertEquals("密码重置成功，请重新登陆!", answer(a, R.id.commit_btn));
		assertTrue(a.isFinishing());
		// A reset logs the user out and changes the password at the server: 123456 is refused,
		// 654321 accepted.
		assertFalse(prefs().getBoolean("is_logined", true));
		assertFalse(logIn(ZHANG, "123456").isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(ZHANG, "654321").isFinishing());
	}

	@Test
	public void codeChecksAndCountdown() throws Exception {
		ResetPasswordActivity a = open(2);
		assertEquals("请输入身份证号！", click(a, R.id.get_securit_code));
		// Seventeen characters, one short of an ID number, fail the format check; a ten-digit
		// phone number fails below.
		type(a, R.id.user_id, "62030019900101123");
		assertEquals("请输入正确的身份证号！", click(a, R.id.get_securit_code));
		type(a, R.id.user_id, ZHANG);
		assertEquals("请输入手机号！", click(a, R.id.get_securit_code));
		type(a, R.id.user_phone, "1380000000");
		assertEquals("请输入正确的手机号！", click(a, R.id.get_securit_code));
		type(a, R.id.user_phone, "13900000002");
		// Both are well formed but belong to different accounts, so the server refuses.
		assertEquals("身份证号与手机号不匹配", answer(a, R.id.get_securit_code));
		type(a, R.id.user_phone, "13800000001");
		click(a, R.id.get_securit_code);
		// The label counts down once a second: 59s after the request, 29s after 30 more seconds,
		// and after 30 more the caption returns.
		Idle.until(() -> text(a, R.id.get_securit_code).equals("59s"));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("29s", text(a, R.id.get_securit_code));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("获取", text(a, R.id.get_securit_code));
	}

	@Test
	public void commitChecksInTurn() throws Exception {
		ResetPasswordActivity a = open(2);
		assertEquals("请输入姓名！", click(a, R.id.commit_btn));
		type(a, R.id.user_name, "王五");
		assertEquals("请输入身份证号！", click(a, R.id.commit_btn));
		type(a, R.id.user_id, "62030019900101123");
		assertEquals("请输入正确的身份证号！", click(a, R.id.commit_btn));
		type(a, R.id.user_id, ZHANG);
		assertEquals("请输入密码！", click(a, R.id.commit_btn));
		type(a, R.id.user_psw, "654321");
		type(a, R.id.user_psw_2, "654320");
		assertEquals("两次密码不一致！", click(a, R.id.commit_btn));
		type(a, R.id.user_psw_2, "654321");
		assertEquals("请输入手机号！", click(a, R.id.commit_btn));
		type(a, R.id.user_phone, "13800000001");
		assertEquals("请输入验证码！", click(a, R.id.commit_btn));
		type(a, R.id.user_security_code, "123456");
		// A well-formed code is still refused while none has been requested.
		assertEquals("请先获取验证码", click(a, R.id.commit_btn));
		click(a, R.id.get_securit_code);
		Idle.until(() -> text(a, R.id.get_securit_code).equals("59s"));
		String code = server.sms("13800000001");
		// The phone must stay the one the code went to; this check comes before the code is
		// compared.
		type(a, R.id.user_phone, "13800000002");
		assertEquals("与之前输入号码不一致！", click(a, R.id.commit_btn));
		type(a, R.id.user_phone, "13800000001");
		// Appending a digit makes a code that differs from the one sent.
		type(a, R.id.user_security_code, code + "0");
		assertEquals("验证码输入错误！", click(a, R.id.commit_btn));
		type(a, R.id.user_security_code, code);
		// Moving the send time back 900001 milliseconds, just past 900000, makes the code count as
		// expired; adding it back restores the live code.
		Constants.phoneCodeTime -= 900001;
		assertEquals("验证码已超时，请重新获取！", click(a, R.id.commit_btn));
		Constants.phoneCodeTime += 900001;
		// With every local check passed, the server refuses because that name is not the one held
		// for ZHANG's ID.
		assertEquals("姓名与身份证号不匹配", answer(a, R.id.commit_btn));
	}

	@Test
	public void agreementBoxEnablesCommitAndLinkOpensTheAgreement() {
		ResetPasswordActivity a = open(1);
		CheckBox agree = a.findViewById(R.id.agree_protocol_checkbox);
		// In registration mode the agreement row shows; unchecking the box disables commit and
		// checking it enables it again.
		assertEquals(View.VISIBLE, a.findViewById(R.id.regist_protocal_layout).getVisibility());
		agree.setChecked(false);
		assertFalse(a.findViewById(R.id.commit_btn).isEnabled());
		agree.setChecked(true);
		assertTrue(a.findViewById(R.id.commit_btn).isEnabled());
		click(a, R.id.protocal_textview);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("身份验证协议", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("url").endsWith("/cmsly/moveApp/registrationAgreement.do"));
	}

	private static ResetPasswordActivity open(int type) {
		// Passing the type in the launching intent lets the screen pick its mode during setup.
		Intent intent = new Intent().putExtra("type", type);
		return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
	}

	/** Fills the form as the user does, with the code texted to the phone. */
	private void fill(ResetPasswordActivity a, String name, String id, String phone, String psw) throws Exception {
		type(a, R.id.user_name, name);
		type(a, R.id.user_id, id);
		type(a, R.id.user_phone, phone);
		click(a, R.id.get_securit_code);
		// Waiting for 59s keeps server.sms from being asked before the code was requested.
		Idle.until(() -> text(a, R.id.get_securit_code).equals("59s"));
		type(a, R.id.user_security_code, server.sms(phone));
		type(a, R.id.user_psw, psw);
		type(a, R.id.user_psw_2, psw);
	}
}
