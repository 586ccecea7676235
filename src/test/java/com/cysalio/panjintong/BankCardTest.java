/*
 * Robolectric tests of bank-card screens against a local server, each run with a logged-in user
 * whose id filters the server's cards collection. Screens are started with ListSupport.start and
 * followed through the intents they start, read with next; awaitNext polls for an intent that
 * appears only after a server reply. fillForm walks from the number screen into the details form.
 * The tests then check the target screen and its extras, the dialog or toast text, and the stored
 * card fields.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.assertReleasesReceivers;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bank cards: the list, binding, details and unbinding, and the base card kept locally. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {
	/**
	 * A 19-digit card number. Stored cards keep it masked as the first four digits, '#', and the
	 * last four, as storeCard's card_no shows.
	 */
	private static final String CARD = "6222020200112233445";
	private StandInServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// userId comes from the login reply and is passed to every card screen in the userId
		// extra.
		userId = loginAs("13900000011", "secret11").getUserId();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Intent awaitNext(Activity a) throws InterruptedException {
		// The one-element array lets the lambda hand back the intent it found, since a lambda
		// cannot assign a local variable.
		final Intent[] next = new Intent[1];
		// The waitFor result is ignored, so if no intent turns up in time, null is returned to the
		// caller.
		waitFor(() -> (next[0] = next(a)) != null);
		return next[0];
	}

	/** The user's bound cards in the stand-in's store. */
	private JSONArray cards() throws Exception {
		// Only cards whose user_id matches are kept, in store order.
		JSONArray all = server.store().list("cards");
		JSONArray mine = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (userId.equals(all.getJSONObject(i).optString("user_id"))) {
				mine.put(all.getJSONObject(i));
			}
		}
		return mine;
	}

	private void storeCard() throws Exception {
		// Puts a card straight into the store with card_id 7 and card_type 1, which the list shows
		// as a debit card; the detail tests use the same id and the same number halves.
		server.store().add("cards", new JSONObject().put("user_id", userId).put("card_id", "7")
				.put("bank_name", "工商银行").put("bank_code", "ICBC").put("card_no", "6222#3445").put("card_type", 1)
				.put("phone", "13900000011").put("owner", "张三").put("cert_no", "211102199001011234"));
	}

	/** Card number, then the form of the next screen (debit: no expiry, no CVV2); returns the form. */
	private WriteBankMessageActivity fillForm(String card, boolean credit) throws Exception {
		// The number screen must pass the typed number on unchanged in bankCardNum before the form
		// opens with that intent.
		PanjinAddBankCardTwo two = start(PanjinAddBankCardTwo.class, new Intent().putExtra("userId", userId));
		type(two, R.id.bang_card_input_cardnum_et, card);
		two.findViewById(R.id.but_bangcard_two_id).performClick();
		Intent intent = next(two);
		assertEquals(card, intent.getStringExtra("bankCardNum"));
		WriteBankMessageActivity form = start(WriteBankMessageActivity.class, intent);
		// Without a click the form binds card_type 2, as the credit test checks; one click on the
		// type chooser makes it bind card_type 1.
		if (!credit) {
			form.findViewById(R.id.chose_bank_type).performClick();
		}
		type(form, R.id.wm_et_userName, "张三");
		type(form, R.id.wm_et_uid_num, "211102199001011234");
		type(form, R.id.wm_et_phone_num, "13900000011");
		if (credit) {
			type(form, R.id.wm_et_validity_period, "0928");
			type(form, R.id.wm_et_validity_period_end_three_num, "123");
		}
		// The next-step button's enabled state follows these fields, as the refusal test shows by
		// clearing the CVV2.
		form.findViewById(R.id.use_agree_message_ll).performClick();
		return form;
	}

	@Test
	public void listOffersAddOnlyWhileNoCardIsBound() throws Exception {
		// With no card bound, the list shows a toast, and its add button goes straight to the
		// number screen.
		PanJinAddBanKCard list = start(PanJinAddBanKCard.class, new Intent().putExtra("userId", userId));
		assertTrue(waitFor(() -> "该手机号未绑定市民卡请绑定!".equals(ShadowToast.getTextOfLatestToast())));
		list.findViewById(R.id.add_bank_card_number_ib).performClick();
		assertEquals(PanjinAddBankCardTwo.class.getName(), next(list).getComponent().getClassName());

		// Once a card is stored, the list shows it with its last four digits, and the add button
		// opens a dialog instead of starting a screen.
		storeCard();
		list = start(PanJinAddBanKCard.class, new Intent().putExtra("userId", userId));
		final ListView lv = list.findViewById(R.id.bank_message_lv);
		assertTrue(waitFor(() -> lv.getAdapter() != null));
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("3445", ((TextView) row.findViewById(R.id.bank_number_tv_end)).getText().toString());
		assertEquals("借记卡", ((TextView) row.findViewById(R.id.bank_type_tv)).getText().toString());
		list.findViewById(R.id.add_bank_card_number_ib).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(next(list));
	}

	@Test
	public void bindCreditCardThenResultScreen() throws Exception {
		// With a pay password on the server, a successful bind goes to the result screen; without
		// one it goes to setting a pay password, as the next test shows.
		server.store().find("users", "userId", userId).put("payPassword", "123456");
		WriteBankMessageActivity form = fillForm(CARD, true);
		assertTrue(form.findViewById(R.id.wm_next_step_btn_id).isEnabled());
		form.findViewById(R.id.wm_next_step_btn_id).performClick();
		Intent result = awaitNext(form);
		assertEquals(CozyShowActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("bangCardSuccess", 0));
		JSONObject card = cards().getJSONObject(0);
		assertEquals("6222#3445", card.getString("card_no"));
		assertEquals(2, card.getInt("card_type"));
		assertEquals("ICBC", card.getString("bank_code"));
	}

	@Test
	public void bindWithoutPayPasswordOpensSetPayPassword() throws Exception {
		WriteBankMessageActivity form = fillForm(CARD, false);
		form.findViewById(R.id.wm_next_step_btn_id).performClick();
		Intent result = awaitNext(form);
		assertEquals(SetPayPasswordActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("pwdFalg", 0));
		assertEquals(1, cards().getJSONObject(0).getInt("card_type"));
	}

	@Test
	public void anIdNumberEndingInCapitalXIsAccepted() throws Exception {
		WriteBankMessageActivity form = fillForm(CARD, false);
		// The same form with the ID number's last character replaced by a capital X must still
		// move on.
		type(form, R.id.wm_et_uid_num, "21110219900101123X");
		form.findViewById(R.id.wm_next_step_btn_id).performClick();
		assertEquals(SetPayPasswordActivity.class.getName(), awaitNext(form).getComponent().getClassName());
	}

	@Test
	public void badNumberBadFieldsAndSecondBindAreRefused() throws Exception {
		PanjinAddBankCardTwo two = start(PanjinAddBankCardTwo.class, new Intent().putExtra("userId", userId));
		// Eight digits is too short, so the number screen starts nothing and shows the length
		// message in its dialog.
		type(two, R.id.bang_card_input_cardnum_et, "62220202");
		two.findViewById(R.id.but_bangcard_two_id).performClick();
		assertNull(next(two));
		assertEquals(two.getString(R.string.bank_code_show_length_message_short), ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.phone_message_dialog_show_msg_tv)).getText().toString());

		WriteBankMessageActivity form = fillForm(CARD, true);
		// Clearing the CVV2 disables the next-step button; refilling it lets the click reach the
		// ID check.
		type(form, R.id.wm_et_validity_period_end_three_num, "");
		assertFalse(form.findViewById(R.id.wm_next_step_btn_id).isEnabled());
		type(form, R.id.wm_et_validity_period_end_three_num, "123");
		// A 10-character ID number is refused with the ID error dialog.
		type(form, R.id.wm_et_uid_num, "2111021990");
		form.findViewById(R.id.wm_next_step_btn_id).performClick();
		assertEquals(form.getString(R.string.uid_show_error_message), ((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.phone_message_dialog_show_msg_tv)).getText().toString());

		// The first debit bind succeeds. A second bind of the same card is refused with a toast,
		// and the user keeps one stored card.
		form = fillForm(CARD, false);
		form.findViewById(R.id.wm_next_step_btn_id).performClick();
		awaitNext(form);
		form = fillForm(CARD, false);
		form.findViewById(R.id.wm_next_step_btn_id).performClick();
		assertTrue(waitFor(() -> "该银行卡已绑定".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, cards().length());
	}

	@Test
	public void detailsShowTheCardAndUnbindGoesBackToTheList() throws Exception {
		storeCard();
		PanJinAddBanKCard list = start(PanJinAddBanKCard.class, new Intent().putExtra("userId", userId));
		final ListView lv = list.findViewById(R.id.bank_message_lv);
		assertTrue(waitFor(() -> lv.getAdapter() != null));
		// Tapping the row opens details showing the number split into its first and last four
		// digits, and the bound phone.
		tapItem(lv, 0);
		BankCardDetails details = start(BankCardDetails.class, next(list));
		assertEquals("6222", ((TextView) details.findViewById(R.id.tv_bank_card_no_id＿head)).getText().toString());
		assertEquals("3445", ((TextView) details.findViewById(R.id.tv_bank_card_no_id_end)).getText().toString());
		assertEquals("13900000011", ((TextView) details.findViewById(R.id.tv_user_phone_no_id)).getText().toString());

		details.findViewById(R.id.btn_to_release_bangding_id).performClick();
		// The dialog's button words are lost (blank literals); its positive button still unbinds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Unbinding removes the card from the store and opens the result screen, whose button
		// leads back to the list with the same userId.
		Intent shown = awaitNext(details);
		assertEquals(0, cards().length());
		CozyShowActivity cozy = start(CozyShowActivity.class, shown);
		assertEquals("解除绑卡成功", ((TextView) cozy.findViewById(R.id.tv_success_message)).getText().toString());
		cozy.findViewById(R.id.automatic_jump_btn).performClick();
		Intent back = next(cozy);
		assertEquals(PanJinAddBanKCard.class.getName(), back.getComponent().getClassName());
		assertEquals(userId, back.getStringExtra("userId"));
	}

	@Test
	public void cardScreensReleaseTheirReceivers() throws Exception {
		Intent user = new Intent().putExtra("userId", userId);
		// Each screen is given the extras it reads when starting: the form needs bankCardNum, and
		// the details screen needs the card id, phone and number halves.
		assertReleasesReceivers(PanJinAddBanKCard.class, user);
		assertReleasesReceivers(PanjinAddBankCardTwo.class, user);
		assertReleasesReceivers(WriteBankMessageActivity.class, new Intent(user).putExtra("bankCardNum", CARD));
		assertReleasesReceivers(BankCardDetails.class, new Intent(user).putExtra("cardId", "7")
				.putExtra("userPhone", "13900000011").putExtra("cardNoH", "6222").putExtra("cardNoE", "3445"));
	}

	@Test
	public void baseCardIsSetAndShownFromTheDatabase() throws Exception {
		// The base card is kept in the local database, not on the server: the set button is
		// visible while none is stored and gone once one is.
		ActivityController<MyBasecardActivity> c = Robolectric.buildActivity(MyBasecardActivity.class).setup();
		MyBasecardActivity mine = c.get();
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_click2set).getVisibility());
		mine.findViewById(R.id.btn_click2set).performClick();
		SetBasecardActivity set = start(SetBasecardActivity.class, next(mine));
		type(set, R.id.et_cardnum, CARD);
		set.findViewById(R.id.btn_bound).performClick();
		assertTrue(set.isFinishing());
		// Pausing and resuming makes the screen read the stored base card again.
		c.pause().resume();
		assertEquals(CARD, ((TextView) mine.findViewById(R.id.tv_basard_num)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.btn_click2set).getVisibility());
	}
}
