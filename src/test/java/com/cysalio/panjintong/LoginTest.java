package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.standin.StandInServer;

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

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void loginStoresTheUserAndReturnsResultOne() throws Exception {
		UserInfo user = loginAs("13900000001", "secret1");
		assertTrue(user.isLoginStatus());
		assertEquals("13900000001", user.getUserName());
		assertEquals(server.store().find("users", "userName", "13900000001").getString("userId"), user.getUserId());
	}

	@Test
	public void wrongPasswordOrEmptyFieldIsRefused() throws Exception {
		loginAs("13900000002", "secret2");
		new UserInfoDao(Robolectric.buildActivity(Activity.class).get()).getCurrentLoginUser().setLoginStatus(false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.but_login_id).performClick();
		assertEquals(login.getString(R.string.login_account_hint), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_account, "13900000002");
		type(login, R.id.et_login_password, "wrong");
		login.findViewById(R.id.but_login_id).performClick();
		assertTrue(waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(login.isFinishing());
	}
}
