/*
 * Robolectric tests of paying an order by bank card against a local server. setUp stores one
 * unpaid order with status 1 for a logged-in user. form() opens the bank list with a matching
 * Order, picks the first bank, fills the card form and asks for an SMS code. The tests then enter
 * either the code the server kept for the phone or a different one, and check the next screen and
 * the stored order status.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cysalio.panjintong.host.Host;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Paying an order by choosing a bank: bank list, SMS code (param=38), confirm (39). */
@RunWith(RobolectricTestRunner.class)
public class BankPayTest {
	private StandInServer server;
	/**
	 * The stored order object itself, whose status the tests read after the server handles the
	 * payment.
	 */
	private JSONObject stored;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		String userId = loginAs("13900000012", "secret12").getUserId();
		stored = server.store().add("orders", new JSONObject().put("id", 1).put("orderId", "1").put("service", "2")
				.put("userId", userId).put("status", "1").put("count", 1).put("orderPrice", 58.0).put("couponId", "1"));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Matches the stored order: id "1", price 58, count 1.
	 */
	private static Order order() {
		Order order = new Order();
		order.setOrderId("1");
		order.setPrice(58);
		order.setCount(1);
		order.setServiceType(ServiceType.Voucher);
		return order;
	}

	/** The bank list with the order as a pay screen hands it on; picks ICBC; the form, filled. */
	private BankConfigInfoActivity form() throws Exception {
		BankListActivity banks = start(BankListActivity.class, new Intent().putExtra("order", order())
				.putExtra("orderId", "1").putExtra("price", "58.0"));
		final ListView lv = banks.findViewById(R.id.lv_banklist);
		// The list fills asynchronously and must show four banks; the first row's intent must
		// carry its bank code.
		assertTrue(waitFor(() -> count(lv) == 4));
		tapItem(lv, 0);
		Intent intent = next(banks);
		assertEquals("ICBC", intent.getStringExtra("bankcode"));
		BankConfigInfoActivity form = start(BankConfigInfoActivity.class, intent);
		type(form, R.id.et_phone, "13900000012");
		type(form, R.id.et_cardid, "6222020200112233445");
		type(form, R.id.et_time, "0928");
		type(form, R.id.et_qianming, "123");
		form.findViewById(R.id.btn_get_msg_pw).performClick();
		// the reply starts the 60 s countdown on the button
		assertTrue(waitFor(() -> !form.findViewById(R.id.btn_get_msg_pw).isEnabled()));
		return form;
	}

	@Test
	@Config(shadows = Host.RegisteredReceiver.class)
	public void payByBankWithSmsCode() throws Exception {
		// The pay screen is opened first, so it is still running when the success screen starts.
		PaymentConfirmActivity pay = start(PaymentConfirmActivity.class, new Intent().putExtra("order", order()));
		BankConfigInfoActivity form = form();
		// The correct code is read from the server's smsCodes object, keyed by phone number.
		type(form, R.id.et_yanzhengma, server.store().object("smsCodes").getString("13900000012"));
		form.findViewById(R.id.btn_next).performClick();
		final Intent[] done = new Intent[1];
		assertTrue(waitFor(() -> (done[0] = next(form)) != null));
		assertEquals(PaymentSuccessActivity.class.getName(), done[0].getComponent().getClassName());
		assertEquals("1", ((Order) done[0].getSerializableExtra("order")).getOrderId());
		assertEquals("老边饺子馆", done[0].getStringExtra("eshopName"));
		// Status 2 on the stored order marks it as paid; the wrong-code test checks that it stays
		// at 1.
		assertEquals("2", stored.getString("status"));
		// The success screen's finish broadcast closes the pay screen still open underneath.
		start(PaymentSuccessActivity.class, done[0]);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void wrongSmsCodeLeavesTheOrderUnpaid() throws Exception {
		BankConfigInfoActivity form = form();
		// Picks a code certain to differ from the stored one: 111111 if the stored code is 000000,
		// otherwise 000000.
		type(form, R.id.et_yanzhengma, "000000".equals(server.store().object("smsCodes")
				.getString("13900000012")) ? "111111" : "000000");
		form.findViewById(R.id.btn_next).performClick();
		assertTrue(waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// No screen is started and the order keeps status 1.
		assertNull(next(form));
		assertEquals("1", stored.getString("status"));
	}
}
