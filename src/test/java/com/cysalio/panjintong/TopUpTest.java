/*
 * Exercises the phone top-up flow from the payment hub and the recharge centre against the test
 * server. setUp resets the server and logs a user in. topUp then starts the hub with that user's
 * id and phone, clicks its bill entry and starts BillPayment with the intent the hub issued. Tests
 * tap an amount and the pay button, then check the intent to the next screen and the order that
 * lastOrder reads back from the server store.
 */
package com.cysalio.panjintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.cysalio.panjintong.support.ListSupport;
import com.cysalio.panjintong.support.PaySupport;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
	private StandInServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		userId = TestSupport.loginAs("13800000020", "secret1").getUserId();
	}

	/** The hub opens the top-up screen with the user's id and phone, as the home page hands them on. */
	private BillPayment topUp() throws Exception {
		Intent hub = new Intent().putExtra("userId", userId).putExtra("userPhone", "13800000020");
		ConvenientPayment cp = Robolectric.buildActivity(ConvenientPayment.class, hub).setup().get();
		cp.findViewById(R.id.rl_cp_bill_id).performClick();
		BillPayment bill = Robolectric.buildActivity(BillPayment.class, ListSupport.next(cp)).setup().get();
		// Idles the main looper for about half a second so that BillPayment's startup replies
		// arrive before a test taps anything.
		PaySupport.settle();
		return bill;
	}

	private JSONObject lastOrder() throws Exception {
		// Orders are appended, so the last element is the one created by the latest action; on an
		// empty collection getJSONObject(-1) throws.
		JSONArray orders = server.store().list("orders");
		return orders.getJSONObject(orders.length() - 1);
	}

	@Test
	public void mobileTopUpGoesToPaymentWithABoundCard() throws Exception {
		// The bound card lets the pay button go straight to payment instead of the bind dialog
		// seen in the next test.
		PaySupport.cardAndPassword(server, userId, "123456");
		BillPayment bill = topUp();
		bill.findViewById(R.id.ll_fifty_yuan).performClick();
		bill.findViewById(R.id.ll_bp_now_bill_id).performClick();
		// The intent follows the server creating the order, so it is awaited rather than read at
		// once.
		Intent pay = PaySupport.awaitNext(bill);
		assertEquals(PaymentConfirmActivity.class.getName(), pay.getComponent().getClassName());
		Order order = (Order) pay.getSerializableExtra("order");
		assertEquals(50.0, order.getPrice(), 0);
		assertEquals(ServiceType.Charge, order.getServiceType());
		assertEquals(userId, pay.getStringExtra("userId"));
		JSONObject stored = lastOrder();
		assertEquals(order.getOrderId(), stored.getString("orderId"));
		// No number was typed, so chargePhone is the userPhone extra the hub passed on, and the
		// charge order is stored with service "5".
		assertEquals("5", stored.getString("service"));
		assertEquals("13800000020", stored.getString("chargePhone"));
	}

	@Test
	public void withoutACardTheBindDialogOpensCardBinding() throws Exception {
		BillPayment bill = topUp();
		// No amount tile is tapped and no card is bound.
		bill.findViewById(R.id.ll_bp_now_bill_id).performClick();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(bill.getString(R.string.no_bang_card), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(PanjinAddBankCardTwo.class.getName(), PaySupport.awaitNext(bill).getComponent().getClassName());
		// An order has still been stored, with amount "20", although no amount tile was tapped.
		assertEquals("20", lastOrder().getString("amount"));
	}

	@Test
	public void contactBookIsOfferedForTheNumber() throws Exception {
		BillPayment bill = topUp();
		bill.findViewById(R.id.rl_user_phone_no_book).performClick();
		Intent book = ListSupport.next(bill);
		assertEquals(UserPhoneBookShowActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(userId, book.getStringExtra("userId"));
		// BillPayment finishes when it opens the book. The chosen number therefore comes back as a
		// phoneChose extra on a newly started BillPayment, which the test imitates by reusing the
		// book intent.
		assertTrue(bill.isFinishing());
		book.putExtra("phoneChose", "13911112222");
		BillPayment back = Robolectric.buildActivity(BillPayment.class, book).setup().get();
		assertEquals("13911112222", ((EditText) back.findViewById(R.id.input_bill_no_et_id)).getText().toString());
	}

	@Test
	public void topUpScreenReleasesItsReceiver() throws Exception {
		Intent hub = new Intent().putExtra("userId", userId).putExtra("userPhone", "13800000020");
		ConvenientPayment cp = Robolectric.buildActivity(ConvenientPayment.class, hub).setup().get();
		cp.findViewById(R.id.rl_cp_bill_id).performClick();
		// Uses the intent the hub issued so that BillPayment starts with the same extras as in the
		// real flow.
		ListSupport.assertReleasesReceivers(BillPayment.class, ListSupport.next(cp));
	}

	@Test
	public void rechargeCentreChargesTheChosenAmountForTheLoggedInUser() throws Exception {
		// Built without intent extras, so the user id on the stored order must come from the app's
		// login state; the first tile is 10.0.
		RechargenterActivity centre = Robolectric.buildActivity(RechargenterActivity.class).setup().get();
		GridView amounts = (GridView) centre.findViewById(R.id.gv_amount);
		amounts.performItemClick(amounts.getAdapter().getView(0, null, amounts), 0, 0);
		centre.findViewById(R.id.btnBtnConfirm).performClick();
		Intent pay = PaySupport.awaitNext(centre);
		assertNotNull(pay);
		assertEquals(10.0, ((Order) pay.getSerializableExtra("order")).getPrice(), 0);
		assertEquals(userId, lastOrder().getString("userId"));
	}
}
