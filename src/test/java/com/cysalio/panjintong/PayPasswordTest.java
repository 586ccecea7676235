/*
 * Walks the forgot-pay-password flow: PhoneVerification sends an SMS code, and the correct code
 * leads on to SetPayPasswordActivity with pwdFalg 2. Matching entries there end on
 * CozyShowActivity and store the new password on the server. The helper started records the intent
 * it finds in the field next, which the caller then inspects, and verification builds the first
 * screen and waits for its code. A wrong code or two differing passwords must show a dialog, start
 * nothing and leave the user record without payPassword.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.assertReleasesReceivers;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {
	/**
	 * Server for each test; the SMS code and the saved pay password are read back from its store.
	 */
	private StandInServer server;
	/**
	 * Logged-in user whose id and user name are passed to the screens as userId and phoneNo.
	 */
	private UserInfo user;
	/**
	 * Last intent found by started; only meaningful right after started returned true.
	 */
	private Intent next;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		user = loginAs("13900000041", "secret41");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call yields null unless
	 * another start happened; that is why the result is kept in next.
	 */
	private boolean started(Activity a) {
		next = shadowOf(a).getNextStartedActivity();
		return next != null;
	}

	/** PaymentConfirmActivity's "forgot password": update 1, userId, phoneNo. */
	private PhoneVerification verification() throws Exception {
		PhoneVerification pv = Robolectric.buildActivity(PhoneVerification.class, new Intent()
				.putExtra("update", 1).putExtra("userId", user.getUserId()).putExtra("phoneNo", user.getUserName()))
				.setup().get();
		// The screen is expected to request a code as soon as it starts, so the helper waits for
		// the code to appear in smsCodes under the user name before returning.
		assertTrue(waitFor(() -> server.store().object("smsCodes").has(user.getUserName())));
		return pv;
	}

	@Test
	public void smsCheckThenNewPayPassword() throws Exception {
		PhoneVerification pv = verification();
		((EditText) pv.findViewById(R.id.input_verification_no_et))
				.setText(server.store().object("smsCodes").getString(user.getUserName()));
		pv.findViewById(R.id.m_v_next_step_btn).performClick();
		// started is polled by waitFor, so next holds the intent once this passes.
		assertTrue(waitFor(() -> started(pv)));
		assertEquals(2, next.getIntExtra("pwdFalg", 0));

		SetPayPasswordActivity set = Robolectric.buildActivity(SetPayPasswordActivity.class, next).setup().get();
		((EditText) set.findViewById(R.id.set_up_pay_password)).setText("135790");
		((EditText) set.findViewById(R.id.make_sure_set_up_pay_password)).setText("135790");
		set.findViewById(R.id.sure_set_pw_btn).performClick();
		assertTrue(waitFor(() -> started(set)));
		assertEquals(CozyShowActivity.class.getName(), next.getComponent().getClassName());
		// The store check that follows shows the request reached the server, not only that the
		// success screen opened.
		assertEquals(1, next.getIntExtra("pwdSuccess", 0));
		JSONObject stored = server.store().find("users", "userName", user.getUserName());
		assertEquals("135790", stored.getString("payPassword"));
	}

	@Test
	public void payPasswordScreensReleaseTheirReceivers() throws Exception {
		// Each call gets the same extras the screens get in the other tests, so they start as they
		// do there.
		assertReleasesReceivers(PhoneVerification.class, new Intent()
				.putExtra("update", 1).putExtra("userId", user.getUserId()).putExtra("phoneNo", user.getUserName()));
		assertReleasesReceivers(SetPayPasswordActivity.class,
				new Intent().putExtra("userId", user.getUserId()).putExtra("pwdFalg", 2));
	}

	@Test
	public void wrongCodeAndMismatchedPasswordsAreRefused() throws Exception {
		PhoneVerification pv = verification();
		((EditText) pv.findViewById(R.id.input_verification_no_et)).setText("000000x");
		pv.findViewById(R.id.m_v_next_step_btn).performClick();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		assertFalse(started(pv));

		SetPayPasswordActivity set = Robolectric.buildActivity(SetPayPasswordActivity.class,
				new Intent().putExtra("userId", user.getUserId()).putExtra("pwdFalg", 2)).setup().get();
		((EditText) set.findViewById(R.id.set_up_pay_password)).setText("135790");
		((EditText) set.findViewById(R.id.make_sure_set_up_pay_password)).setText("135791");
		set.findViewById(R.id.sure_set_pw_btn).performClick();
		assertEquals(set.getString(R.string.pwd_show_error_same_message), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.phone_message_dialog_show_msg_tv)).getText().toString());
		assertFalse(started(set));
		// The user record still has no payPassword key, so no password was saved.
		assertFalse(server.store().find("users", "userName", user.getUserName()).has("payPassword"));
	}
}
