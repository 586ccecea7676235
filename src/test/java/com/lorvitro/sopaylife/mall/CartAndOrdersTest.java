/*
 * Drives the cart, goods-order and coupon-order screens in Robolectric against the server that
 * TestSupport starts, seeding and reading that server's Store tables directly. Each test logs in
 * one fixed user, and order() writes rows into "orders" for that user. The screens load those rows
 * asynchronously, so every check on loaded data first waits with waitFor. Navigation is checked by
 * popping the next started Intent from the activity's shadow. Where the flow goes on, the next
 * activity is built from that Intent.
 */
package com.lorvitro.sopaylife.mall;

import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysalio.panjintong.CozyShowActivity;
import com.cysalio.panjintong.OrderSubmitActivity;
import com.cysalio.panjintong.PaymentConfirmActivity;
import com.cysalio.panjintong.R;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.entity.MyOrder;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.Voucher;
import com.lorvitro.sopaylife.order.Order_GoodActivity;
import com.lorvitro.sopaylife.order.Order_GoodDetailActivity;
import com.lorvitro.standin.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The cart and its checkout, the goods orders, and the coupon order, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CartAndOrdersTest {
	/**
	 * The server's table store: tests seed rows before a screen is built and afterwards check what
	 * the screens changed.
	 */
	private Store store;
	/**
	 * Id of the user logged in by setUp; put on every seeded order so the cart and order lists
	 * pick the rows up.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		store = TestSupport.startServer().store();
		// The same phone number reappears as the prefilled customer phone in the coupon order
		// test.
		userId = TestSupport.loginAs("13800138000", "123456").getUserId();
	}

	/** A goods order of the logged-in user, as submitItemOrder leaves it. */
	private void order(int id, int itemId, String name, int count, double price, String status, String size)
			throws Exception {
		// Status "1" rows appear in the cart and status "2" rows do not: the cart test seeds two
		// "1" rows and one "2" row and expects 2 lines. orderId is stored as a string, so lookups
		// pass "2", not 2; colour is always empty here, which shapes the stock key "|size".
		store.add("orders", new JSONObject().put("id", id).put("orderId", "" + id).put("service", "shop")
				.put("userId", userId).put("status", status).put("itemId", itemId).put("itemName", name)
				.put("count", count).put("price", price).put("colour", "").put("size", size)
				.put("orderCreateTime", "2024-06-01 10:00:00"));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity consumes the intent, so a second call sees the activity started after
	 * it. If nothing was started, this fails with a NullPointerException rather than an assertion
	 * message.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cartTotalsTheCheckedLinesDeletesAndChecksOut() throws Exception {
		order(1, 1, "盘锦大米", 2, 49.9, "1", "5kg");
		order(2, 3, "河蟹礼盒", 1, 198, "1", "4只");
		order(3, 4, "冷冻河蟹", 1, 88, "2", "");
		MallCartActivity a = Robolectric.buildActivity(MallCartActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_cart_items);
		// Waiting for exactly 2 lines shows the status "2" order stayed out.
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		ListAdapter cart = list.getAdapter();
		cart.getView(0, null, list).findViewById(R.id.item_check).performClick();
		assertTrue(text(a, R.id.tv_total_price).endsWith("99.8"));
		assertTrue(text(a, R.id.tv_total_count).endsWith("2"));
		// Check-all adds the 198 line: 99.8 + 198 = 297.8.
		a.findViewById(R.id.item_check_all).performClick();
		assertTrue(text(a, R.id.tv_total_price).endsWith("297.8"));

		cart.getView(1, null, list).findViewById(R.id.delete_item_btn).performClick();
		assertTrue(waitFor(() -> cart.getCount() == 1));
		assertNull(store.find("orders", "orderId", "2"));
		assertTrue(text(a, R.id.tv_total_price).endsWith("99.8"));
		// Only checked lines travel to payment, as a serializable list under "orders".
		a.findViewById(R.id.btn_checkout).performClick();
		List<Order> orders = (List<Order>) next(a, PaymentConfirmActivity.class).getSerializableExtra("orders");
		assertEquals(1, orders.size());
		assertEquals("1", orders.get(0).getOrderId());
		assertEquals(2, orders.get(0).getCount());
	}

	@Test
	public void cartRefusesAnEmptyCheckoutAndClearsAll() throws Exception {
		order(1, 1, "盘锦大米", 2, 49.9, "1", "5kg");
		MallCartActivity a = Robolectric.buildActivity(MallCartActivity.class).setup().get();
		ListView list = a.findViewById(R.id.lv_cart_items);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		// Nothing is checked yet, so checkout must start no activity.
		a.findViewById(R.id.btn_checkout).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		// Edit mode is what reveals the clear-all button.
		a.findViewById(R.id.edit_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_all_clear).getVisibility());
		a.findViewById(R.id.btn_all_clear).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
		assertNull(store.find("orders", "orderId", "1"));
		// Clearing the cart removes the order row and writes the stock entry keyed colour|size,
		// here "|5kg" because the colour is empty.
		assertEquals(52, store.find("mallItems", "itemId", "1").getJSONObject("stock").getInt("|5kg"));
	}

	@Test
	public void myGoodsOrdersListAndDetail() throws Exception {
		order(5, 3, "河蟹礼盒", 2, 198, "2", "4只");
		Order_GoodActivity a = Robolectric.buildActivity(Order_GoodActivity.class).setup().get();
		ListView list = a.findViewById(R.id.mListView);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("河蟹礼盒", ((TextView) row.findViewById(R.id.tv_my_goods_title)).getText().toString());
		// The row shows the line total, 2 × 198 = 396.0, with one decimal and a currency sign.
		assertEquals("￥396.0", ((TextView) row.findViewById(R.id.tv_my_goods_price)).getText().toString());
		list.performItemClick(row, 0, 0);
		Intent toDetail = next(a, Order_GoodDetailActivity.class);
		assertEquals("5", ((MyOrder) toDetail.getSerializableExtra("order")).getOrderId());
		Order_GoodDetailActivity d = Robolectric.buildActivity(Order_GoodDetailActivity.class, toDetail).setup().get();
		// A status "2" order reads as paid ("支付成功") on the detail screen.
		assertEquals("支付成功", text(d, R.id.tv_status));
		assertEquals("396.0", text(d, R.id.tv_amount));
		d.findViewById(R.id.voucher_detail_title).performClick();
		// The title opens the goods detail with the order's itemId 3 passed as the string "3".
		assertEquals("3", next(d, GoodDetailActivity.class).getStringExtra("goodId"));
	}

	/**
	 * Builds the order screen straight from a Voucher, skipping the coupon screens; price and id
	 * are strings, as Voucher takes them.
	 */
	private OrderSubmitActivity submit(String couponId, String name, String price) {
		Voucher v = new Voucher();
		v.setId(couponId);
		v.setName(name);
		v.setCurPrice(price);
		return Robolectric.buildActivity(OrderSubmitActivity.class,
				new Intent().putExtra("voucher", v).putExtra("userId", userId)).setup().get();
	}

	@Test
	public void couponOrderFreeEndsAtTheResultScreenPaidAtPayment() throws Exception {
		OrderSubmitActivity free = submit("7", "饺子馆会员卡", "0");
		assertEquals("13800138000", text(free, R.id.os_customer_phone));
		free.findViewById(R.id.os_submit_btn).performClick();
		// Submitting is asynchronous; peek leaves the intent queued so next() can still pop it.
		assertTrue(waitFor(() -> shadowOf(free).peekNextStartedActivity() != null));
		// A price of "0" skips payment and ends at the result screen with paySuccess 1.
		assertEquals(1, next(free, CozyShowActivity.class).getIntExtra("paySuccess", 0));
		JSONObject taken = store.find("orders", "couponId", "7");
		// The free order is stored already at status "2". The coupons table is searched with an
		// int couponId, unlike the string in "orders".
		assertEquals("2", taken.getString("status"));
		assertEquals(998, store.find("coupons", "couponId", 7).getInt("number"));

		OrderSubmitActivity paid = submit("1", "饺子双人套餐", "58");
		paid.findViewById(R.id.os_count_plus).performClick();
		// One tap on plus makes the count 2, so 2 × 58 = 116.00, shown with two decimals.
		assertEquals("116.00", text(paid, R.id.os_total_price));
		paid.findViewById(R.id.os_submit_btn).performClick();
		assertTrue(waitFor(() -> shadowOf(paid).peekNextStartedActivity() != null));
		Order order = (Order) next(paid, PaymentConfirmActivity.class).getSerializableExtra("order");
		JSONObject placed = store.find("orders", "couponId", "1");
		assertEquals(placed.getString("orderId"), order.getOrderId());
		assertEquals(116.0, order.getPrice(), 0.001);
		// A paid coupon order waits at status "1" and carries the total, 116.0, not the unit
		// price.
		assertEquals("1", placed.getString("status"));
		assertEquals(2, placed.getInt("count"));
	}

	@Test
	public void freeCouponSoldOutShowsTheServersMessage() throws Exception {
		// Zeroing the coupon's number on the server makes it sold out, so the server refuses the
		// order and its message ("已售完") shows as a toast.
		store.find("coupons", "couponId", 8).put("number", 0);
		OrderSubmitActivity a = submit("8", "火锅城会员卡", "0");
		a.findViewById(R.id.os_submit_btn).performClick();
		assertTrue(waitFor(() -> "已售完".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(store.find("orders", "couponId", "8"));
	}
}
