/*
 * Drives PaymentConfirmActivity under Robolectric against the local server. setUp logs a user in,
 * gives that user a card and the pay password 123456, places a 30-unit phone top-up order on the
 * server, and wraps a matching Order in the intent that every test pays through. Each test pays
 * with a right, wrong or empty password, or with the password removed. It then checks the next
 * screen, the toast or the submit button, together with the order's status field in the server's
 * store, where "1" stays after a refusal and "2" follows payment.
 */
package com.cysalio.panjintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cysalio.panjintong.support.ListSupport;
import com.cysalio.panjintong.support.PaySupport;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardPaymentTest {
	private StandInServer server;
	private String userId;
	/**
	 * Built once in setUp. Its Order must describe the order placed on the server, since both are
	 * used together.
	 */
	private Intent payIntent;

	/** A phone top-up order placed as BillPayment places it, handed on as MyOrderAdapter does (no userId). */
	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		userId = TestSupport.loginAs("13800000030", "secret1").getUserId();
		PaySupport.cardAndPassword(server, userId, "123456");
		// The order is created on the server first so that its orderId is real. The Order built
		// below mirrors amount=30 with price 30 and count 1.
		String orderId = PaySupport.call("param=56&userId=" + userId + "&mobile=13800000030&amount=30").getString("orderId");
		Order order = new Order();
		order.setOrderId(orderId);
		order.setPrice(30);
		order.setCount(1);
		order.setServiceType(ServiceType.Charge);
		order.setPayType(new String[] { "3" });
		payIntent = new Intent().putExtra("order", order);
	}

	private String status() throws Exception {
		// Looks the order up by userId. This works because setUp places a single order for this
		// user.
		return server.store().find("orders", "userId", userId).getString("status");
	}

	@Test
	public void payingWithThePayPasswordPaysTheOrder() throws Exception {
		PaymentConfirmActivity pc = PaySupport.pay(PaymentConfirmActivity.class, payIntent, "123456");
		Intent result = PaySupport.awaitNext(pc);
		assertEquals(CozyShowActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(1, result.getIntExtra("paySuccess", 0));
		// Payment moves the order's status on the server from "1" to "2".
		assertEquals("2", status());
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheOrderStaysUnpaid() throws Exception {
		PaymentConfirmActivity pc = PaySupport.pay(PaymentConfirmActivity.class, payIntent, "654321");
		// The refusal arrives after a server reply, so the test waits for the toast. Submit must
		// be enabled again so the user can retry.
		TestSupport.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(pc.findViewById(R.id.submit).isEnabled());
		assertEquals("1", status());
	}

	@Test
	public void withoutAPayPasswordItIsAskedForAndSubmitStaysUsable() throws Exception {
		// Removing payPassword from the stored user means paying must lead to
		// SetPayPasswordActivity. The order is not paid and submit stays usable.
		server.store().find("users", "userId", userId).remove("payPassword");
		PaymentConfirmActivity pc = PaySupport.pay(PaymentConfirmActivity.class, payIntent, "123456");
		assertEquals(SetPayPasswordActivity.class.getName(), PaySupport.awaitNext(pc).getComponent().getClassName());
		assertTrue(pc.findViewById(R.id.submit).isEnabled());
		assertEquals("1", status());
	}

	@Test
	public void forgottenPasswordLeadsToPhoneVerification() throws Exception {
		// An empty password leaves the password dialog to work with. Its forget-password row opens
		// PhoneVerification with the login phone and update=1.
		PaymentConfirmActivity pc = PaySupport.pay(PaymentConfirmActivity.class, payIntent, "");
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_forget_pwd_id).performClick();
		Intent verify = ListSupport.next(pc);
		assertEquals(PhoneVerification.class.getName(), verify.getComponent().getClassName());
		assertEquals("13800000030", verify.getStringExtra("phoneNo"));
		assertEquals(1, verify.getIntExtra("update", 0));
	}
}
