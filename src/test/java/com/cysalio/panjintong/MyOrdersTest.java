/*
 * Tests the comments list, the my-orders menu, the coupon order records and one order's detail
 * under Robolectric, each with a new StandInServer and a logged-in user. records uses
 * MyCouponsTest.order to seed three orders: a paid one, a free one priced 0 and an unpaid one of
 * count 2. It then waits until the records list shows all three. detail builds on records by
 * opening the first record the way the list does. Tests read texts and started intents, answer
 * dialogs through their positive button, and check the order's status in the store after a cancel.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.MyCouponsTest.order;
import static com.cysalio.panjintong.MyCouponsTest.text;
import static com.cysalio.panjintong.support.ListSupport.assertReleasesReceivers;
import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.ListSupport.texts;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorvitro.config.CF;
import com.lorvitro.entity.Order;
import com.lorvitro.sopaylife.order.Order_VoucherActivity;
import com.lorvitro.sopaylife.order.Order_VoucherDetailActivity;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.RequestFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** My comments, the my-orders menu, the transaction records and an order's detail. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
	private StandInServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		userId = loginAs("13900000083", "pass83").getUserId();
	}

	@Test
	public void myCommentsListNewestFirstAndOpenTheShop() throws Exception {
		// Each entry is shop id, text and level; the shop id also picks the day, so the shop 2
		// comment is the newer one.
		for (Object[] c : new Object[][] { { 1, "饺子不错", 4 }, { 2, "锅底很辣", 6 } }) {
			server.store().add("comments", new JSONObject().put("id", server.store().nextId("comments"))
					.put("userId", userId).put("userName", "").put("shopId", c[0]).put("couponId", "0")
					.put("commentLevel", c[2]).put("commentContent", c[1]).put("commentDate", "2024-06-0" + c[0] + " 12:00:00"));
		}
		MyCommentActivity a = start(MyCommentActivity.class, new Intent());
		ListView list = a.findViewById(R.id.mListView);
		assertTrue(waitFor(() -> count(list) == 2));
		// Newest first: the shop 2 comment on 辽河火锅城 comes before the shop 1 comment.
		assertEquals(asList("辽河火锅城", "老边饺子馆"), texts(list, R.id.my_comment_item_title));
		assertEquals(asList("锅底很辣", "饺子不错"), texts(list, R.id.my_comment_item_descp));
		android.widget.RatingBar stars = list.getAdapter().getView(0, null, list).findViewById(R.id.my_comment_item_rb);
		assertEquals(5f, stars.getRating(), 0); // a level above 5 shows as 5
		// Row 1 is the older comment, on shop 1, so the shop screen gets storeId "1".
		tapItem(list, 1);
		assertEquals("1", next(a).getStringExtra("storeId"));
	}

	@Test
	public void myOrdersMenuRoutesEachRow() throws Exception {
		MyOrderActivity a = start(MyOrderActivity.class, new Intent());
		ViewGroup rows = a.findViewById(R.id.buttonsContainer);
		// The menu must have exactly eight rows; only rows 0, 5 and 6 are followed here.
		assertEquals(8, rows.getChildCount());
		rows.getChildAt(0).performClick();
		// Row 0 starts the records screen by an action equal to its class name, not by component.
		assertEquals(Order_VoucherActivity.class.getName(), next(a).getAction());
		rows.getChildAt(6).performClick();
		Intent film = next(a);
		assertEquals(WebBrowser.class.getName(), film.getComponent().getClassName());
		// The film order link is a fixed CF prefix with the user's phone number appended.
		assertEquals(CF.FIML_ORDER_URL + "13900000083", film.getStringExtra("url"));
		rows.getChildAt(5).performClick();
		// A one-element array lets the lambda keep the intent it polls for, which a plain local
		// variable cannot do.
		Intent[] lottery = new Intent[1];
		// The lottery row starts its browser only later, so the next intent is polled until one
		// appears.
		assertTrue(waitFor(() -> (lottery[0] = next(a)) != null));
		assertEquals(server.base() + "/lottery/hall.html?USERID=13900000083&goto=/useraccount/gcjl.html",
				lottery[0].getStringExtra("url"));
		assertEquals(a.getString(R.string.order_lottery), lottery[0].getStringExtra("title"));
	}

	private Order_VoucherActivity records() throws Exception {
		// Order 1 is paid, order 2 is a claimed free coupon since its price is set to 0, and order
		// 3 is unpaid with count 2.
		order(server, userId, 2, 1, "2");
		order(server, userId, 21, 1, "2").put("orderPrice", 0);
		order(server, userId, 1, 2, "1");
		Order_VoucherActivity a = start(Order_VoucherActivity.class, new Intent());
		// Returns only once all three records are listed, so callers can read rows at once.
		assertTrue(waitFor(() -> count(a.findViewById(R.id.mListView)) == 3));
		return a;
	}

	@Test
	public void recordsListPayAndCancel() throws Exception {
		Order_VoucherActivity a = records();
		ListView list = a.findViewById(R.id.mListView);
		// Records come newest first, so the unpaid order 3 is row 0 and the paid order 1 is last.
		assertEquals(asList("饺子双人套餐", "0元抢饺子一盘", "火锅代金券100元"), texts(list, R.id.tv_tv_order_name));
		// A paid order priced 0 shows as claimed, not as paid.
		assertEquals(asList("未支付", "领取成功", "支付成功"), texts(list, R.id.tv_tv_order_status));
		assertEquals("￥116", texts(list, R.id.tv_tv_order_price).get(0));
		View unpaid = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, unpaid.findViewById(R.id.btn_btn_cancel).getVisibility());
		// A paid row hides its whole button area, while the unpaid row shows a cancel button.
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.ll_btn_tv).getVisibility());

		// Tapping the status text of an unpaid row goes to payment.
		unpaid.findViewById(R.id.tv_order_status).performClick();
		Intent pay = next(a);
		assertEquals(PaymentConfirmActivity.class.getName(), pay.getComponent().getClassName());
		Order o = (Order) pay.getSerializableExtra("order");
		assertEquals(116, o.getPrice(), 0); // the order's total, 2 × 58
		// The voucherId is the coupon id of the unpaid order.
		assertEquals("1", pay.getStringExtra("voucherId"));
		// The confirm screen formats the same total as a double, giving "116.0 元".
		assertEquals("116.0 元", text(start(PaymentConfirmActivity.class, pay), R.id.tv_total_price));

		unpaid.findViewById(R.id.btn_btn_cancel).performClick();
		// Cancel asks first, and the positive button confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_btn_pos).performClick();
		assertTrue(waitFor(() -> count(list) == 2));
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		// The cancelled order stays in the store with status "0"; only the list drops it.
		assertEquals("0", server.store().find("orders", "orderId", "3").getString("status"));
	}

	@Test
	public void aFailedRecordsLoadSaysSo() throws Exception {
		// The current handler is kept so it can be put back afterwards.
		StandInServer.Endpoint orders = server.param(RequestFactory.USER_ORDER);
		// Every records request now throws, and the screen must report that with the login_failed
		// toast.
		server.param(RequestFactory.USER_ORDER, r -> { throw new IllegalStateException("down"); });
		try {
			Order_VoucherActivity a = start(Order_VoucherActivity.class, new Intent());
			assertTrue(waitFor(() -> a.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			// Restored in finally, so a failing wait still leaves the real handler in place.
			server.param(RequestFactory.USER_ORDER, orders);
		}
	}

	@Test
	public void recordScreensReleaseTheirReceivers() throws Exception {
		Order_VoucherActivity list = records();
		tapItem(list.findViewById(R.id.mListView), 0);
		// The detail intent comes from a real tap, so the detail screen is checked with the extras
		// the list sends.
		Intent detail = next(list);
		// Each screen is checked with the intent it normally starts with.
		assertReleasesReceivers(Order_VoucherActivity.class, new Intent());
		assertReleasesReceivers(Order_VoucherDetailActivity.class, detail);
	}

	/** The first record's detail, opened as the list opens it; waits for the card check to find a card. */
	private Order_VoucherDetailActivity detail(boolean card) throws Exception {
		Order_VoucherActivity list = records();
		tapItem(list.findViewById(R.id.mListView), 0);
		Order_VoucherDetailActivity d = start(Order_VoucherDetailActivity.class, next(list));
		// payWayFlag is private, so it is read by reflection; this helper treats "Y" as a found
		// card.
		Field flag = Order_VoucherDetailActivity.class.getDeclaredField("payWayFlag");
		flag.setAccessible(true);
		// When card is false the wait is skipped entirely, because the || stops at !card.
		assertTrue(!card || waitFor(() -> {
			try {
				return "Y".equals(flag.get(d));
			} catch (IllegalAccessException e) {
				// Wraps the checked exception, which the lambda may not throw.
				throw new AssertionError(e);
			}
		}));
		return d;
	}

	@Test
	public void orderDetailWithoutACardOffersToBindOne() throws Exception {
		Order_VoucherDetailActivity d = detail(false);
		// Row 0 is the unpaid coupon-1 order, so the status is the not-paid text and the count is
		// 2.
		assertEquals(d.getString(R.string.order_nopay), text(d, R.id.tv_status));
		assertEquals("饺子双人套餐", text(d, R.id.tv_shop_name_id_tv));
		assertEquals("2", text(d, R.id.tv_count));
		d.findViewById(R.id.pay_money_rlayout).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Without a bound card, the pay button asks whether to bind one instead of paying.
		assertEquals("您还没有绑卡、请绑卡后操作、是否绑卡？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work queued on the main looper, so the bind screen's intent exists before next
		// reads it.
		shadowOf(Looper.getMainLooper()).idle();
		Intent bind = next(d);
		assertEquals(PanjinAddBankCardTwo.class.getName(), bind.getComponent().getClassName());
		// The bind screen is given the user's id.
		assertEquals(userId, bind.getStringExtra("userId"));
	}

	@Test
	public void orderDetailWithACardPaysByCardAndCancels() throws Exception {
		// A cards row for this user, which the detail's card check should find and answer with
		// payWayFlag "Y".
		server.store().add("cards", new JSONObject().put("card_id", "1").put("user_id", userId)); // a bound card
		Order_VoucherDetailActivity d = detail(true);
		d.findViewById(R.id.pay_money_rlayout).performClick();
		Intent pay = next(d);
		assertEquals(PaymentConfirmActivity.class.getName(), pay.getComponent().getClassName());
		// With a card, the order goes to payment with pay type "3" only.
		assertArrayEquals(new String[] { "3" }, ((Order) pay.getSerializableExtra("order")).getPayType());
		assertEquals(116, ((Order) pay.getSerializableExtra("order")).getPrice(), 0);
		assertEquals(userId, pay.getStringExtra("userId"));

		// Giving up asks through a dialog, and confirming it cancels the order.
		d.findViewById(R.id.give_up_order_rlayout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_btn_pos).performClick();
		Intent[] back = new Intent[1];
		// The return to the records screen comes after the cancel reply, so it is polled.
		assertTrue(waitFor(() -> (back[0] = next(d)) != null));
		assertEquals(Order_VoucherActivity.class.getName(), back[0].getComponent().getClassName());
		// As in the list, the cancelled order stays in the store with status "0".
		assertEquals("0", server.store().find("orders", "orderId", "3").getString("status"));
	}
}
