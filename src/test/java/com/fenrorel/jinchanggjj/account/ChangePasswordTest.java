/*
 * Robolectric tests of the password-change screen, each starting from a login as ZHANG with
 * "123456" and a freshly set-up ChangePasswordActivity. One test follows a successful change
 * through to the stored preference and the next logins. The other fills the fields one at a time,
 * so each empty or mismatched field is reported in turn before a wrong old password is refused,
 * which leaves the screen open and the stored password unchanged.
 */
package com.fenrorel.jinchanggjj.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrorel.jinchanggjj.R;
import com.fenrorel.jinchanggjj.activity.ChangePasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AccountBase {
	private ChangePasswordActivity screen;

	@Before
	public void logInAndOpen() throws Exception {
		logIn(ZHANG, "123456");
		screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
	}

	@Test
	public void changeSavesTheNewPasswordWhichTheNextLoginNeeds() throws Exception {
		type(screen, R.id.old_psw_edit, "123456");
		type(screen, R.id.new_psw_edit, "abc789");
		type(screen, R.id.new_psw_edit2, "abc789");
		assertEquals("密码修改成功!", answer(screen, R.id.commit_btn));
		assertTrue(screen.isFinishing());
		assertEquals("abc789", prefs().getString("login_psw", ""));
		// The old password must now be refused: its login screen stays open and the latest toast
		// holds the password error, before the new password is shown to work.
		assertFalse(logIn(ZHANG, "123456").isFinishing());
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(logIn(ZHANG, "abc789").isFinishing());
	}

	@Test
	public void checksAndRefusalInTurn() throws Exception {
		assertEquals("请输入原密码！", click(screen, R.id.commit_btn));
		type(screen, R.id.old_psw_edit, "111111");
		assertEquals("请输入新密码！", click(screen, R.id.commit_btn));
		type(screen, R.id.new_psw_edit, "abc789");
		assertEquals("请再次输入新密码！", click(screen, R.id.commit_btn));
		type(screen, R.id.new_psw_edit2, "abc788");
		assertEquals("两次输入的新密码不一致！", click(screen, R.id.commit_btn));
		type(screen, R.id.new_psw_edit2, "abc789");
		assertEquals("原密码错误", answer(screen, R.id.commit_btn));
		assertFalse(screen.isFinishing());
		assertEquals("123456", prefs().getString("login_psw", ""));
	}
}
