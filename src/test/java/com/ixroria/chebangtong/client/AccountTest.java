/*
 * Robolectric tests for account jobs on the client screens, run against a backend that setUp
 * starts. Registration and password reset share one chain: smsCode types a mobile and requests a
 * code, then reads it from the store's smscodes table. setPassword enters that code, follows
 * MobileReg to PasswordOption and ends on UserCenter. Session state is static:
 * ApiAccessor.tempverify opens a guest session for a device id, and the tests read
 * ApiAccessor.user_req, ApiAccessor.reqstrinfo and Constants.sid after each step to see who is
 * logged in.
 */
package com.ixroria.chebangtong.client;

import static com.ixroria.chebangtong.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import backend.BackendServer;

import com.ixroria.chebangtong.Backend;
import com.ixroria.chebangtong.R;
import com.ixroria.chebangtong.client.api.ApiAccessor;
import com.ixroria.chebangtong.client.ui.MyProfiles_reg;
import com.ixroria.chebangtong.client.ui.RePass;
import com.ixroria.chebangtong.client.ui.TabMore;
import com.ixroria.chebangtong.client.ui.UserCenter;
import com.ixroria.chebangtong.client.ui.UserTianKuan;
import com.ixroria.chebangtong.client.util.Constants;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Account jobs: register, log in, forgotten password, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Static so the static helpers can reach the store. setUp assigns a new server before each
	 * test.
	 */
	private static BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		Backend.onWifi(RuntimeEnvironment.getApplication());
	}

	/** Asks the stand-in for an SMS code and reads it where the stand-in keeps it. */
	static String smsCode(MobileReg reg, String mobile) throws Exception {
		type(reg, R.id.username_field, mobile);
		reg.findViewById(R.id.regsmsbutton).performClick();
		// The code row appears only once the request reaches the backend; reading it earlier would
		// return null.
		Backend.waitFor(() -> server.store.first("smscodes", "mobile", mobile) != null);
		return (String) server.store.first("smscodes", "mobile", mobile).get("code");
	}

	/** Enters the code, goes on to PasswordOption and sets the password there. */
	static void setPassword(MobileReg reg, String code, String pwd) throws Exception {
		type(reg, R.id.regsmstxt, code);
		reg.findViewById(R.id.reg_button).performClick();
		// MobileReg finishes once the backend accepts the code, and open() then builds the
		// PasswordOption it started.
		Backend.waitFor(() -> reg.isFinishing());
		PasswordOption po = open(reg, PasswordOption.class);
		type(po, R.id.passwordfield, pwd);
		type(po, R.id.fupasswordField, pwd);
		po.findViewById(R.id.re_button).performClick();
		waitForToast("已成功设置密码");
		Backend.waitFor(() -> po.isFinishing());
		// A newly set password lands the user on UserCenter.
		started(po, UserCenter.class);
	}

	@Test
	public void registerFromMyPageWithMobileCodeTermsAndPasswordThenLogIn() throws Exception {
		// A device id with no account gets a guest session, shown on the profile page as 游客3.
		ApiAccessor.tempverify("860000000000001");
		MainAppList main = Robolectric.buildActivity(MainAppList.class).setup().get();
		main.findViewById(R.id.taboptionlayout).performClick();
		MyProfiles_reg my = open(main, MyProfiles_reg.class);
		TextView name = my.findViewById(R.id.name);
		Backend.waitFor(() -> name.getText().toString().equals("游客3"));
		my.findViewById(R.id.mobilereg).performClick();
		MobileReg reg = open(my, MobileReg.class);
		reg.findViewById(R.id.usertiaokuan).performClick();
		open(reg, UserTianKuan.class);
		String code = smsCode(reg, "13900000009");
		// A wrong code raises an alert and keeps MobileReg open, so the same screen then takes the
		// real code.
		type(reg, R.id.regsmstxt, "000000");
		reg.findViewById(R.id.reg_button).performClick();
		waitForAlert("验证码错误");
		setPassword(reg, code, "abc123");
		Map<String, Object> user = server.store.first("users", "mobile", "13900000009");
		// The new mobile's user has uid 3 and level 2, the same number as the guest 游客3, so
		// registering upgrades that guest.
		assertEquals("3", user.get("uid"));
		assertEquals("2", user.get("level"));
		// appLogin returns 0 on success and something else on failure, as the reset test shows.
		assertEquals(0, Backend.appLogin("13900000009", "abc123"));
		assertEquals(2, ApiAccessor.user_req.userlevel);
		// logged out, the device gets a new guest, not the registered account
		ApiAccessor.tempverify("860000000000001");
		assertEquals("游客4", ApiAccessor.user_req.username);
		assertEquals(1, ApiAccessor.user_req.userlevel);
	}

	@Test
	public void askingForTheCodeTwiceRunsOneCountdown() throws Exception {
		// The controller is kept to destroy the screen once the check is done.
		ActivityController<MobileReg> c = Robolectric.buildActivity(MobileReg.class).setup();
		MobileReg reg = c.get();
		type(reg, R.id.username_field, "13900000009");
		reg.findViewById(R.id.regsmsbutton).performClick();
		reg.findViewById(R.id.regsmsbutton).performClick();
		// After two quick requests the title shows a single countdown at 99 seconds.
		Backend.waitFor(() -> text(reg, R.id.regsmstitle).contains("99秒后重试"));
		c.destroy();
	}

	@Test
	public void logInFromTabMoreWhereAWrongPasswordShowsTheBackendMessage() throws Exception {
		ApiAccessor.tempverify("860000000000001");
		TabMore more = tabMore();
		// A guest doesn't see the user center entry.
		assertEquals(View.GONE, more.findViewById(R.id.user_center).getVisibility());
		more.findViewById(R.id.userstliner).performClick();
		Login login = open(more, Login.class);
		type(login, R.id.username_field, "zhangsan");
		type(login, R.id.password_field, "111111");
		login.findViewById(R.id.login_button).performClick();
		// A wrong password shows the backend's own message in an alert.
		waitForAlert("用户名或密码错误");
		type(login, R.id.password_field, "123456");
		login.findViewById(R.id.login_button).performClick();
		Backend.waitFor(() -> login.isFinishing());
		assertEquals("zhangsan", ApiAccessor.user_req.username);
		// The session id the app now holds maps to uid 1 in the backend's store.
		assertEquals("1", server.store.userBySid(Constants.sid).get("uid"));
		// Delivers the login result to TabMore. Only then does TabMore show the user center and
		// the name with 注销.
		result(login, login.getIntent(), more);
		assertEquals(View.VISIBLE, more.findViewById(R.id.user_center).getVisibility());
		assertEquals("zhangsan  注销", text(more, R.id.userst));
	}

	@Test
	public void forgottenPasswordIsSetAgainByMobileAndCode() throws Exception {
		ApiAccessor.tempverify("860000000000001");
		TabMore more = tabMore();
		more.findViewById(R.id.userstliner).performClick();
		Login login = open(more, Login.class);
		login.findViewById(R.id.login_reg).performClick();
		MobileReg reg = open(login, MobileReg.class);
		// The reset reuses the registration chain, here with an existing user's mobile. It
		// replaces that user's password.
		setPassword(reg, smsCode(reg, "13800000001"), "abc123");
		assertNotEquals(0, Backend.appLogin("zhangsan", "123456"));
		// A failed appLogin leaves the backend's message in ApiAccessor.reqstrinfo.
		assertEquals("用户名或密码错误", ApiAccessor.reqstrinfo);
		assertEquals(0, Backend.appLogin("zhangsan", "abc123"));
	}

	@Test
	public void changePasswordNeedsTheOldOneAndGivesANewSession() throws Exception {
		Backend.appLogin("zhangsan", "123456");
		// The old session id is saved to check that the change ends it.
		String oldSid = Constants.sid;
		TabMore more = tabMore();
		more.findViewById(R.id.user_center).performClick();
		RePass rp = open(more, RePass.class);
		type(rp, R.id.passwordfield, "999999");
		type(rp, R.id.newpasswordfield, "abc123");
		type(rp, R.id.fupasswordField, "abc123");
		rp.findViewById(R.id.comment).performClick();
		// A wrong old password is refused with an alert and nothing is stored.
		waitForAlert("原密码错误");
		// Only the old password is typed again; the new password fields keep their text.
		type(rp, R.id.passwordfield, "123456");
		rp.findViewById(R.id.comment).performClick();
		waitForToast(" 成功修改密码！");
		assertEquals("abc123", server.store.first("users", "username", "zhangsan").get("password"));
		// A password change ends the old session. Constants.sid then holds a new one for the same
		// user.
		assertNull(server.store.userBySid(oldSid));
		assertEquals("zhangsan", server.store.userBySid(Constants.sid).get("username"));
	}

	@Test
	public void logOutFromTabMoreEndsTheSession() throws Exception {
		Backend.appLogin("zhangsan", "123456");
		String sid = Constants.sid;
		TabMore more = tabMore();
		// The login label doubles as the log-out button for a logged-in user.
		more.findViewById(R.id.userst).performClick();
		// Logging out clears ApiAccessor.user_req and Constants.sid, and the backend drops the
		// session.
		Backend.waitFor(() -> ApiAccessor.user_req == null);
		assertNull(server.store.userBySid(sid));
		assertEquals("", Constants.sid);
		// TabMore finishes and restarts itself to show the guest view.
		Backend.waitFor(() -> more.isFinishing());
		started(more, TabMore.class);
	}
}
