package com.cysalio.panjintong.support;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.cysalio.panjintong.LoginActivity;
import com.cysalio.panjintong.R;
import com.lorvitro.dao.DbHelper;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.standin.AccountEndpoints;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.StringUtil;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared test helpers: the server stand-in, a user logged in the app's way, bounded waits. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Starts the stand-in once per JVM and points the app at it; each call puts its store back to
	 * the seed and drops the app's static database handle and cached login user (Robolectric gives
	 * every test a new application and database, the app's statics stay).
	 */
	public static StandInServer startServer() throws Exception {
		StandInServer server = StandInServer.startShared();
		server.store().reset();
		for (Field f : new Field[] { DbHelper.class.getDeclaredField("dbUtils"),
				UserInfoDao.class.getDeclaredField("loginUser") }) {
			f.setAccessible(true);
			f.set(null, null);
		}
		return server;
	}

	/**
	 * Creates the account in the stand-in if the phone has none (with this password), then logs in
	 * through LoginActivity's fields and button; returns the stored login user (null if refused).
	 */
	public static UserInfo loginAs(String phone, String password) throws Exception {
		AccountEndpoints.user(StandInServer.startShared().store(), phone, StringUtil.md5(phone + password));
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_login_account)).setText(phone);
		((EditText) login.findViewById(R.id.et_login_password)).setText(password);
		login.findViewById(R.id.but_login_id).performClick();
		waitFor(login::isFinishing);
		return new UserInfoDao(login).getCurrentLoginUser();
	}

	/** Idles the main looper until the condition holds, for at most about five seconds. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(10);
		}
		return false;
	}
}
