/*
 * Checks logging in, registering with an SMS code, and the automatic re-login path against the
 * server's user records. Stored passwords are StringUtil.md5 of the phone number followed by the
 * password; the tests use that format both to seed accounts and to check what registration writes.
 * Each test creates users through loginAs or AccountEndpoints.user and then drives LoginActivity,
 * RegisteredActivity or LoginService. It then inspects the latest toast, the activity result, and
 * the user that UserInfoDao reports as current.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.service.LoginService;
import com.lorvitro.standin.AccountEndpoints;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	/**
	 * Sets the field text directly, with no key events, so any validation runs only when the
	 * button is clicked.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void loginStoresTheUserAndReturnsResultOne() throws Exception {
		// Logs in another account first, so the test can check that a new login leaves the earlier
		// account no longer marked as logged in.
		loginAs("13900000009", "secret9");
		// Seeds the account with md5 of phone plus password, the value the screen's request must
		// match for the login to succeed.
		AccountEndpoints.user(server.store(), "13900000001", StringUtil.md5("13900000001secret1"));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_account, "13900000001");
		type(login, R.id.et_login_password, "secret1");
		login.findViewById(R.id.but_login_id).performClick();
		// The activity finishes once the login reply arrives, and sets result code 1 for the
		// caller.
		assertTrue(waitFor(login::isFinishing));
		assertEquals(1, shadowOf(login).getResultCode());
		UserInfo user = new UserInfoDao(login).getCurrentLoginUser();
		assertEquals("13900000001", user.getUserName());
		// The locally stored user id must equal the id the server holds for that account.
		assertEquals(server.store().find("users", "userName", "13900000001").getString("userId"), user.getUserId());
		assertFalse(new UserInfoDao(login).findUserById("13900000009").isLoginStatus());
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
		loginAs("13900000002", "secret2");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Both fields are empty; the toast is checked without waiting, so this check runs before
		// any reply could arrive.
		login.findViewById(R.id.but_login_id).performClick();
		assertEquals(login.getString(R.string.login_account_hint), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_account, "13900000002");
		type(login, R.id.et_login_password, "wrong");
		login.findViewById(R.id.but_login_id).performClick();
		// A wrong password yields the server's error toast, and the screen stays open.
		assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
	}

	/**
	 * Requests an SMS code, polls until the server's "smsCodes" object holds one for this phone,
	 * copies it into the code field, sets the agreement box and taps register. Callers check the
	 * outcome themselves.
	 */
	private RegisteredActivity register(String phone, String password, boolean agree) throws Exception {
		RegisteredActivity reg = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
		type(reg, R.id.et_registered_account, phone);
		reg.findViewById(R.id.btn_get_msg_pw_registered).performClick();
		assertTrue(waitFor(() -> server.store().object("smsCodes").has(phone)));
		type(reg, R.id.et_yanzhengma, server.store().object("smsCodes").optString(phone));
		type(reg, R.id.et_password_registered, password);
		((CheckBox) reg.findViewById(R.id.use_agree_message)).setChecked(agree);
		reg.findViewById(R.id.but_registered_id).performClick();
		return reg;
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		RegisteredActivity reg = register("13900000003", "secret3", false);
		// With the agreement unchecked, registration is refused with register_agree_error.
		assertEquals(reg.getString(R.string.register_agree_error), ShadowToast.getTextOfLatestToast());
		// Clicking the checkbox toggles it to checked; the same filled fields are then submitted
		// again.
		reg.findViewById(R.id.use_agree_message).performClick();
		reg.findViewById(R.id.but_registered_id).performClick();
		assertTrue(waitFor(reg::isFinishing));
		assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// Registration stores md5 of phone plus password as "code", and the new account can then
		// log in.
		assertEquals(StringUtil.md5("13900000003secret3"), server.store().find("users", "userName", "13900000003").getString("code"));
		assertNotNull(loginAs("13900000003", "secret3"));

		// A second registration for the same phone is refused by the server, and the screen stays
		// open.
		RegisteredActivity again = register("13900000003", "other66", true);
		assertTrue(waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(again.isFinishing());
	}

	/** Nothing in the app constructs LoginService; any Activity may call it for the stored user. */
	@Test
	public void autoLoginRefreshesTheStoredUserOrAsksForLogin() throws Exception {
		loginAs("13900000004", "secret4");
		JSONObject stored = server.store().find("users", "userName", "13900000004");
		// The server record changes after login, so the refresh must pick up the new address and
		// expand "{base}" in the picture URL to the server's base.
		stored.put("homeAddress", "兴隆台区市府大街").put("userPicurl", "{base}/img/me.png");
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		new LoginService(caller).login();
		assertTrue(waitFor(caller::isFinishing));
		UserInfo user = new UserInfoDao(caller).getCurrentLoginUser();
		assertEquals("兴隆台区市府大街", user.getHomeAddress());
		assertEquals(server.base() + "/img/me.png", user.getUserPicurl());

		// Changing the stored code makes the saved credentials fail; LoginService then finishes
		// the caller and starts LoginActivity.
		stored.put("code", StringUtil.md5("13900000004changed"));
		Activity again = Robolectric.buildActivity(Activity.class).setup().get();
		new LoginService(again).login();
		assertTrue(waitFor(again::isFinishing));
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
