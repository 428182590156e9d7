/*
 * Robolectric tests of the phone-binding screen, driven against the backend stub and helpers
 * inherited from AccountBase. Each test starts from logInUnboundAndOpen, which logs in an account
 * that has no bound phone and opens the screen. getCode then types the phone number, taps the code
 * button, waits for the countdown and reads the code the server texted. Assertions read shared
 * preferences: phone_code holds "code:phone" while a code is pending, and is_bind_phone changes
 * from "0" to "1" once binding succeeds.
 */
package com.fenrorel.jinchanggjj.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fenrorel.jinchanggjj.Constants;
import com.fenrorel.jinchanggjj.Idle;
import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.VerifyPhoneNumberActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class VerifyPhoneTest extends AccountBase {
	private static final String PHONE = "13900000009";
	private VerifyPhoneNumberActivity screen;

	@Before
	public void logInUnboundAndOpen() throws Exception {
		server.put("account." + LI + ".password", "abc123");
		logIn(LI, "abc123");
		// The account must start unbound, or the later change to "1" would prove nothing.
		assertEquals("0", prefs().getString("is_bind_phone", ""));
		screen = Robolectric.buildActivity(VerifyPhoneNumberActivity.class).setup().get();
	}

	@Test
	public void bindingTheTextedCodeBindsThePhone() throws Exception {
		String code = getCode();
		// The pending code is kept together with the number it was sent to, so the number can be
		// compared again when the code is committed.
		assertEquals(code + ":" + PHONE, prefs().getString("phone_code", ""));
		type(screen, R.id.user_security_code, code);
		click(screen, R.id.commit_btn);
		Idle.until(screen::isFinishing);
		assertEquals("1", prefs().getString("is_bind_phone", ""));
		// With "?" as the default, this fails if the key was removed, so the code must overwrite
		// it with an empty string.
		assertEquals("", prefs().getString("phone_code", "?"));
	}

	@Test
	public void checksInTurnAndSkip() throws Exception {
		// click gives the message shown. The checks fire in a fixed order: empty phone, a 10-digit
		// phone, missing code, mismatched number, wrong code, then expiry.
		assertEquals("请输入手机号！", click(screen, R.id.get_securit_code));
		type(screen, R.id.user_phone, "1390000000");
		assertEquals("请输入正确的手机号！", click(screen, R.id.get_securit_code));
		String code = getCode();
		assertEquals("请输入验证码！", click(screen, R.id.commit_btn));
		type(screen, R.id.user_security_code, code);
		type(screen, R.id.user_phone, "13900000008");
		assertEquals("号码不一致！", click(screen, R.id.commit_btn));
		// A 10-digit number typed at commit reports a mismatch, not a malformed number, because
		// commit compares against the stored phone.
		type(screen, R.id.user_phone, PHONE.substring(1));
		assertEquals("号码不一致！", click(screen, R.id.commit_btn));
		type(screen, R.id.user_phone, PHONE);
		type(screen, R.id.user_security_code, code + "0");
		assertEquals("验证码输入错误！", click(screen, R.id.commit_btn));
		type(screen, R.id.user_security_code, code);
		// Moving the recorded send time back by 900001 ms ages the code past its lifetime while
		// everything else stays valid.
		Constants.phoneCodeTime -= 900001;
		assertEquals("验证码已超时，请重新获取！", click(screen, R.id.commit_btn));
		assertEquals("0", prefs().getString("is_bind_phone", ""));
		// register_text works as a skip: it closes the screen and leaves the phone unbound.
		click(screen, R.id.register_text);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void tapDuringTheCountdownStartsNoSecondOne() throws Exception {
		getCode();
		click(screen, R.id.get_securit_code);
		Idle.until(() -> screen.findViewById(R.id.get_securit_code).isEnabled());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(30));
		// A second countdown running alongside would change the label faster, so 30 simulated
		// seconds must leave exactly 29s.
		assertEquals("29s", text(screen, R.id.get_securit_code));
	}

	private String getCode() throws Exception {
		type(screen, R.id.user_phone, PHONE);
		click(screen, R.id.get_securit_code);
		// 59s appears only after the request went through, so the server has the SMS ready to
		// read.
		Idle.until(() -> text(screen, R.id.get_securit_code).equals("59s"));
		return server.sms(PHONE);
	}
}
