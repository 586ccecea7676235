/*
 * Builds the result screens and the contact picker through ListSupport.start and checks which
 * intent each one starts with ListSupport.next. CozyShowActivity picks its message from paySuccess
 * or bangCardSuccess and, on the jump button, moves to a screen chosen by the same flags.
 * PayCozyShowActivity counts down to the home page unless its return view is tapped. The contact
 * test replaces the contacts cursor with two fixed rows and checks the number handed back to
 * BillPayment.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.ListSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.sopaylife.order.Order_VoucherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.util.Arrays;
import java.util.List;

/** The result screens (message, countdown, next screen) and the contact picker. */
@RunWith(RobolectricTestRunner.class)
public class ResultContactTest {
	/**
	 * Reads a TextView's current text, used for every message check below.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void resultScreenShowsTheFlagsMessageThenGoesOn() {
		CozyShowActivity paid = start(CozyShowActivity.class, new Intent().putExtra("paySuccess", 1));
		assertEquals("支付成功", text(paid, R.id.tv_success_message));
		assertEquals("5秒后自动跳转", text(paid, R.id.automatic_jump_tv));
		// The jump button both starts the order list with returnFlag 1 and sends a broadcast; the
		// last broadcast carries paySuccess 5, the same extra that closes MainActivity in
		// StartTest.
		paid.findViewById(R.id.automatic_jump_btn).performClick();
		Intent orders = next(paid);
		assertEquals(Order_VoucherActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(1, orders.getIntExtra("returnFlag", 0));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(5, sent.get(sent.size() - 1).getIntExtra("paySuccess", 0));
		// The result screen closes itself after handing over.
		assertTrue(paid.isFinishing());
		// unbundling 1 beside bangCardSuccess 1 selects the unbind message; its jump is only run,
		// with no check on where it leads.
		CozyShowActivity card = start(CozyShowActivity.class, new Intent().putExtra("bangCardSuccess", 1)
				.putExtra("unbundling", 1));
		assertEquals("解除绑卡成功", text(card, R.id.tv_success_message));
		card.findViewById(R.id.automatic_jump_btn).performClick();
		// bangCardSuccess 2 shows the bind message and leads to PayQRCodeActivity with bangFlag 2.
		CozyShowActivity qr = start(CozyShowActivity.class, new Intent().putExtra("bangCardSuccess", 2)
				.putExtra("userId", "1"));
		assertEquals("绑卡成功", text(qr, R.id.tv_success_message));
		qr.findViewById(R.id.automatic_jump_btn).performClick();
		Intent pay = next(qr);
		assertEquals(PayQRCodeActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, pay.getIntExtra("bangFlag", 0));
	}

	@Test
	public void countdownGoesHomeUnlessLeftByReturn() throws Exception {
		// pay is left alone so that its countdown runs out.
		PayCozyShowActivity pay = start(PayCozyShowActivity.class, new Intent());
		assertEquals("支付成功", text(pay, R.id.tv_success_message));
		CozyShowActivity left = start(CozyShowActivity.class, new Intent().putExtra("paySuccess", 1));
		// Tapping return closes the screen at once, and the later check shows it starts nothing
		// afterwards.
		left.findViewById(R.id.ll_cozy_return_id).performClick();
		assertTrue(left.isFinishing());
		PayCozyShowActivity payLeft = start(PayCozyShowActivity.class, new Intent());
		payLeft.findViewById(R.id.ll_cozy_return_id).performClick();
		// A real 5.5 s sleep outlasts the five-second countdown shown on screen; only pay, which
		// was never left, reaches HomePageActivity.
		Thread.sleep(5500);
		assertEquals(HomePageActivity.class.getName(), next(pay).getComponent().getClassName());
		assertNull(next(left));
		assertNull(next(payLeft));
	}

	@Test
	public void contactPickerHandsTheNumberBack() {
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(Phone.DISPLAY_NAME, Phone.NUMBER, "photo_id", Phone.CONTACT_ID));
		contacts.setResults(new Object[][] { { "张三", "+86 138-0013-8000", 0L, 1L }, { "李四", "139 0013 8001", 0L, 2L } });
		// Any query on Phone.CONTENT_URI now gets these two rows, in this order.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, contacts);
		// userId and userPhone must come back unchanged in the intent to BillPayment.
		Intent in = new Intent().putExtra("userId", "1").putExtra("userPhone", "13800000009");
		UserPhoneBookShowActivity book = start(UserPhoneBookShowActivity.class, in);
		ListView list = book.findViewById(R.id.lv_phone_use_list);
		assertEquals(2, count(list));
		assertEquals("[张三, 李四]", texts(list, R.id.phone_name_tv_id).toString());
		tapItem(list, 0);
		Intent back = next(book);
		assertEquals(BillPayment.class.getName(), back.getComponent().getClassName());
		// The chosen number "+86 138-0013-8000" comes back as "13800138000": the +86 prefix,
		// spaces and dashes are dropped.
		assertEquals("13800138000", back.getStringExtra("phoneChose"));
		assertEquals("1", back.getStringExtra("userId"));
		assertEquals("13800000009", back.getStringExtra("userPhone"));
		assertTrue(book.isFinishing());
	}
}
