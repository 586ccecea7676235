/*
 * Covers the citizen-card binding flow: PanJinRealNameAuthentication takes a card number and hands
 * it on to WriteBankMessageActivity with flagIntent 9, which then binds the card on the server.
 * Each test starts its own server and logs in the same user, since the class has no setUp. The
 * store's cards collection is both seeded, to make a card count as already bound, and read back,
 * to see what the form saved.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.assertReleasesReceivers;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

	@Test
	public void citizenCardScreenReleasesItsReceiver() throws Exception {
		startServer();
		String userId = loginAs("13900000051", "secret51").getUserId();
		// The screen receives the holder name, id number and user id as extras, the same ones the
		// next test uses.
		assertReleasesReceivers(PanJinRealNameAuthentication.class,
				new Intent().putExtra("uId", "211100199001011234").putExtra("uName", "张三").putExtra("userId", userId));
	}

	@Test
	public void citizenCardGoesOnToTheBankFormUnlessAlreadyBound() throws Exception {
		StandInServer server = startServer();
		String userId = loginAs("13900000051", "secret51").getUserId();
		PanJinRealNameAuthentication step1 = Robolectric.buildActivity(PanJinRealNameAuthentication.class,
				new Intent().putExtra("uId", "211100199001011234").putExtra("uName", "张三").putExtra("userId", userId))
				.setup().get();
		assertEquals("张三", ((TextView) step1.findViewById(R.id.tv_bank_card_userName)).getText().toString());
		// The screen is still expected to be open at the end of the test after this plain finish
		// broadcast.
		step1.sendBroadcast(new Intent("finish"));
		EditText number = (EditText) step1.findViewById(R.id.input_bank_num_et);
		// A 20-digit number is refused with a field error whose text contains 19; the 16-digit
		// number below passes.
		number.setText("62170000000000000001");
		step1.findViewById(R.id.associated_card_next_step).performClick();
		assertTrue(number.getError().toString().contains("19"));

		number.setText("6217000000000001");
		step1.findViewById(R.id.associated_card_next_step).performClick();
		assertTrue(waitFor(() -> shadowOf(step1).peekNextStartedActivity() != null));
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(WriteBankMessageActivity.class.getName(), next.getComponent().getClassName());
		// flagIntent 9, the card number and the id number are the extras the form in the last test
		// is built with.
		assertEquals(9, next.getIntExtra("flagIntent", 0));
		assertEquals("6217000000000001", next.getStringExtra("bankNum"));
		assertEquals("211100199001011234", next.getStringExtra("uId"));

		// Seeding a card for this user with the same number and owner makes the next tap end in
		// the already-bound toast instead of a new screen.
		server.store().add("cards", new JSONObject().put("user_id", userId).put("owner", "张三")
				.put("card_no", "6217000000000001"));
		step1.findViewById(R.id.associated_card_next_step).performClick();
		assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("该市民卡已经绑定过了")));
		// The earlier intent was already taken by getNextStartedActivity, so null here means the
		// refused tap started nothing.
		assertNull(shadowOf(step1).getNextStartedActivity());
		assertFalse(step1.isFinishing());
	}

	@Test
	public void aDebitCitizenCardIsBoundWithoutExpiryOrSecurityCode() throws Exception {
		StandInServer server = startServer();
		String userId = loginAs("13900000051", "secret51").getUserId();
		// Same extras as the intent checked in the previous test, so the form starts as it would
		// after the card screen.
		WriteBankMessageActivity form = Robolectric.buildActivity(WriteBankMessageActivity.class, new Intent()
				.putExtra("flagIntent", 9).putExtra("bankNum", "6217000000000001").putExtra("uId", "211100199001011234")
				.putExtra("uName", "张三").putExtra("userId", userId)).setup().get();
		// Only bank type, phone number and the agreement are filled in; no expiry date or security
		// code is entered.
		form.findViewById(R.id.chose_bank_type).performClick();
		((EditText) form.findViewById(R.id.wm_et_phone_num)).setText("13900000051");
		form.findViewById(R.id.use_agree_message_ll).performClick();
		form.findViewById(R.id.wm_next_step_btn_id).performClick();
		assertTrue(waitFor(() -> server.store().find("cards", "user_id", userId) != null));
		// The stored number keeps the first four and last four digits of 6217000000000001 joined
		// by '#', giving "6217#0001".
		assertEquals("6217#0001", server.store().find("cards", "user_id", userId).optString("card_no"));
	}
}
