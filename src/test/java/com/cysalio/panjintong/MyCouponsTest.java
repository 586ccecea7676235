/*
 * Exercises the coupon screens under Robolectric against a StandInServer whose store each test
 * fills with JSON records before it starts the screen. setUp gives every test a newly started
 * server and a logged-in user, and that user's id owns the seeded orders. The order helper writes
 * a coupon order row, and MyOrdersTest reuses it. Tests then poll with waitFor until a list
 * reaches the expected row count, read row texts through ListSupport, and inspect the next intent
 * the screen started. The list helper finds a tab's ListView only after its fragment has built a
 * view, so each wait checks for null before counting.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.settle;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.ListSupport.texts;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.entity.Voucher;
import com.lorvitro.fragment.AUsedFragment;
import com.lorvitro.fragment.NUsedFragment;
import com.lorvitro.fragment.TOutFragment;
import com.lorvitro.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** My coupons by state, a coupon order's detail, and my claimed free coupons. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponsTest {
	/**
	 * Replaced in each setUp; the order helper and the tests read and change its store directly.
	 */
	private StandInServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// The returned user's id becomes the userId of every order seeded below, so the screens
		// list those orders as this user's.
		userId = loginAs("13900000081", "pass81").getUserId();
	}

	/** A coupon order of the user as OrderEndpoints keeps it ("2" paid). */
	static JSONObject order(StandInServer server, String userId, int couponId, int count, String status)
			throws Exception {
		// The orderId is the same number as text, so callers can find the row again by orderId.
		int id = server.store().nextId("orders");
		// Reads the coupon's couponcrPrice so the stored orderPrice is count times price; for
		// coupon 1 with count 2, MyOrdersTest expects 116, which is 2 × 58.
		double price = server.store().find("coupons", "couponId", couponId).getDouble("couponcrPrice");
		return server.store().add("orders", new JSONObject().put("id", id).put("orderId", "" + id)
				.put("service", "2").put("userId", userId).put("status", status).put("couponId", "" + couponId)
				.put("count", count).put("orderPrice", count * price).put("orderCreateTime", "2024-06-01 10:00:00"));
	}

	/** One paid citizen-card coupon order in each state: unused, used and expired. */
	private void oneCitizenCardOrderInEachState() throws Exception {
		// Coupon 1 stays unused, coupon 2 is marked used through useStatus "2", and coupon 4
		// becomes expired.
		order(server, userId, 1, 1, "2");
		order(server, userId, 2, 1, "2").put("useStatus", "2");
		order(server, userId, 4, 1, "2");
		// The expiry goes on the coupon record, not the order, so every order of coupon 4 counts
		// as expired from here on.
		server.store().find("coupons", "couponId", 4).put("endTime", "2020-01-01 00:00:00");
	}

	/**
	 * Returns null when no fragment of the class has a view yet, so callers must test for null
	 * before counting rows.
	 */
	private static ListView list(FragmentActivity a, Class<? extends Fragment> type) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// A fragment of the right class whose view is not built, such as a tab not yet shown,
			// is skipped rather than returned.
			if (type.isInstance(f) && f.getView() != null) {
				return f.getView().findViewById(R.id.fragment_listview);
			}
		}
		return null;
	}

	@Test
	public void couponsSplitIntoUnusedUsedAndExpiredTabs() throws Exception {
		// Count 2 is the quantity the unused row's number field must show.
		order(server, userId, 1, 2, "2");
		order(server, userId, 2, 1, "2").put("useStatus", "2");
		String expired = order(server, userId, 4, 1, "2").getString("orderId");
		server.store().find("coupons", "couponId", 4).put("endTime", "2020-01-01 00:00:00");
		order(server, userId, 7, 1, "2"); // a member card (11): not on the citizen-card list
		order(server, userId, 6, 1, "1"); // unpaid
		// With couponType 10, each of the three tabs must end with exactly one row, and the two
		// extra orders above must appear on none of them.
		MyVoucherUseDetails a = start(MyVoucherUseDetails.class, new Intent().putExtra("couponType", 10).putExtra("title", 1));

		// The list fills after the server replies, so the count is polled rather than read once.
		assertTrue(waitFor(() -> list(a, NUsedFragment.class) != null && count(list(a, NUsedFragment.class)) == 1));
		assertEquals(asList("饺子双人套餐"), texts(list(a, NUsedFragment.class), R.id.shop_name_voucher_tv));
		assertEquals(asList("2"), texts(list(a, NUsedFragment.class), R.id.num_v_d_tv));
		// The used tab's fragment already has a view here without any click, unlike the expired
		// tab below.
		assertTrue(waitFor(() -> list(a, AUsedFragment.class) != null && count(list(a, AUsedFragment.class)) == 1));
		assertEquals(asList("已使用"), texts(list(a, AUsedFragment.class), R.id.usedetail_tv));

		// The expired tab's fragment has no view until its tab is clicked, so list() would return
		// null before this.
		a.findViewById(R.id.voucher_already_out_time).performClick();
		assertTrue(waitFor(() -> list(a, TOutFragment.class) != null && count(list(a, TOutFragment.class)) == 1));
		assertEquals(asList("海鲜大咖"), texts(list(a, TOutFragment.class), R.id.shop_name_voucher_tv));
		// Tapping the only expired row must start the detail screen for that order with the
		// expired flag set.
		tapItem(list(a, TOutFragment.class), 0);
		Intent detail = next(a);
		assertEquals(MyVoucherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(expired, detail.getStringExtra("orderId"));
		assertTrue(detail.getBooleanExtra("expired", false));
	}

	@Test
	public void recreatedTabsStillListTheirCouponType() throws Exception {
		oneCitizenCardOrderInEachState();
		// member cards (11), on none of the citizen-card lists: one unused, one used, one expired
		order(server, userId, 7, 1, "2");
		// Both coupon-8 orders become expired through the endTime change below, and the used one
		// also carries useStatus "2"; neither may appear on a citizen-card tab.
		order(server, userId, 8, 1, "2").put("useStatus", "2");
		order(server, userId, 8, 1, "2");
		server.store().find("coupons", "couponId", 8).put("endTime", "2020-01-01 00:00:00");
		// A controller is kept instead of calling start, so the activity can be recreated later.
		ActivityController<MyVoucherUseDetails> c = Robolectric.buildActivity(MyVoucherUseDetails.class,
				new Intent().putExtra("couponType", 10).putExtra("title", 1)).setup();
		// Opening the expired tab first means it has a built fragment when the activity is
		// recreated.
		c.get().findViewById(R.id.voucher_already_out_time).performClick();
		assertTrue(waitFor(() -> list(c.get(), TOutFragment.class) != null
				&& count(list(c.get(), TOutFragment.class)) == 1));
		settle();

		c.recreate(); // as after a rotation: the system builds the tabs' fragments again itself
		MyVoucherUseDetails a = c.get();
		// Each count must still be 1, not 2, which shows the rebuilt fragments still filter on
		// couponType 10 and leave the member cards out.
		assertTrue(waitFor(() -> list(a, AUsedFragment.class) != null && count(list(a, AUsedFragment.class)) == 1));
		assertTrue(waitFor(() -> list(a, TOutFragment.class) != null && count(list(a, TOutFragment.class)) == 1));
		assertEquals(asList("海鲜大咖"), texts(list(a, TOutFragment.class), R.id.shop_name_voucher_tv));
		// The unused tab is shown only after recreation, so its list comes from a fragment the
		// system rebuilt.
		a.findViewById(R.id.voucher_no_use).performClick();
		assertTrue(waitFor(() -> list(a, NUsedFragment.class) != null && count(list(a, NUsedFragment.class)) == 1));
		assertEquals(asList("饺子双人套餐"), texts(list(a, NUsedFragment.class), R.id.shop_name_voucher_tv));
	}

	@Test
	public void tabsKeepOneReceiverEachWhileShownAndNoneAfterDestroy() throws Exception {
		// The shadow lists every receiver registered with the application, and those counts are
		// what the asserts below compare.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		int before = app.getRegisteredReceivers().size();
		ActivityController<MyVoucherUseDetails> c = Robolectric.buildActivity(MyVoucherUseDetails.class,
				new Intent().putExtra("couponType", 10).putExtra("title", 1)).setup();
		// The count with the activity set up; switching tabs must not change it.
		int shown = app.getRegisteredReceivers().size();
		c.get().findViewById(R.id.voucher_already_out_time).performClick(); // the unused tab's view goes
		c.get().findViewById(R.id.voucher_no_use).performClick(); // and is built again
		// Equal counts mean the rebuilt unused tab did not add a second receiver on top of the
		// first.
		assertEquals(shown, app.getRegisteredReceivers().size());

		settle();
		c.pause().stop().destroy();
		// After destroy the count must fall back to the figure taken before the activity, so each
		// tab's receiver has been unregistered.
		assertEquals(before, app.getRegisteredReceivers().size());
	}

	@Test
	public void threeTabVariantListsTheSameStates() throws Exception {
		oneCitizenCardOrderInEachState();
		// MyVoucherActivity builds its three tab fragments from a plain intent with no couponType
		// extra.
		MyVoucherActivity a = start(MyVoucherActivity.class, new Intent());
		// The fragments are taken by position: index 0 is the unused tab and index 2 the expired
		// tab.
		ListView unused = ((Fragment) a.getSupportFragmentManager().getFragments().get(0)).getView()
				.findViewById(R.id.fragment_listview);
		assertTrue(waitFor(() -> count(unused) == 1));
		assertEquals(asList("饺子双人套餐"), texts(unused, R.id.shop_name_voucher_tv));
		ListView expired = a.getSupportFragmentManager().getFragments().get(2).getView().findViewById(R.id.fragment_listview);
		assertEquals(asList("海鲜大咖"), texts(expired, R.id.shop_name_voucher_tv));
		tapItem(expired, 0);
		// The expired flag must be set on the detail intent in this variant too.
		assertTrue(next(a).getBooleanExtra("expired", false));
	}

	@Test
	public void couponOrderDetailShowsCodesExpiryTotalAndShops() throws Exception {
		// Count 3 is why three activation codes are expected below.
		JSONObject o = order(server, userId, 2, 3, "2");
		MyVoucherDetailActivity a = start(MyVoucherDetailActivity.class, new Intent()
				.putExtra("orderId", o.getString("orderId")).putExtra("voucherId", "2").putExtra("creatTime", "2024-06-01"));
		ListView codes = a.findViewById(R.id.lv_activation_code_id);
		// One activation-code row per coupon in the order, so three rows for count 3.
		assertTrue(waitFor(() -> count(codes) == 3));
		// The serilNumber entries are read back from the order object once the screen has loaded
		// it.
		JSONArray kept = o.getJSONArray("serilNumber");
		// The screen shows the second '#'-separated part of each kept entry; for example, "a#b"
		// must show as "b".
		assertEquals(kept.getString(0).split("#")[1], texts(codes, R.id.tv_activation_code).get(0));
		// Codes are numbered from 1, not from 0.
		assertEquals(asList("1", "2", "3"), texts(codes, R.id.tv_activation_code_id));
		assertEquals("数量 : 3 张", text(a, R.id.tv_voucher_num_id));
		assertEquals("有效期至:2030年12月31日", text(a, R.id.order_tv_year));
		assertEquals("264 元", text(a, R.id.pay_money_tv_oder));
		// The phone shown is the number the user logged in with in setUp.
		assertEquals("13900000081", text(a, R.id.tv_buy_order_phone_no));
		assertEquals(asList("辽河火锅城", "老边饺子馆"), texts(a.findViewById(R.id.lv_relate_shop), R.id.tv_shop_title));

		// Tapping the order title opens the coupon itself, carried as a parcelled Voucher whose id
		// and store id are both "2".
		a.findViewById(R.id.layout_order_title).performClick();
		Voucher v = next(a).getParcelableExtra("voucher");
		assertEquals("2", v.getId());
		assertEquals("2", v.getStoreId());
	}

	@Test
	public void anotherUsersOrderIsNotShown() throws Exception {
		// The order belongs to user "999", not to the logged-in user, so the detail request must
		// end in the not-found toast.
		JSONObject o = order(server, "999", 1, 1, "2");
		start(MyVoucherDetailActivity.class, new Intent().putExtra("orderId", o.getString("orderId")));
		assertTrue(waitFor(() -> "请求事物不存在".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void claimedFreeCouponsListAndOpenTheirDetail() throws Exception {
		// The coupon id doubles as the claim id.
		for (int id : new int[] { 21, 23 }) {
			server.store().add("freeClaims", new JSONObject().put("id", id).put("userId", userId)
					.put("couponId", id).put("claimTime", "2024-06-01 10:00:00"));
		}
		MyVoucherPromotionActivity a = start(MyVoucherPromotionActivity.class, new Intent());
		ListView list = a.findViewById(R.id.lv_voucher_promotion);
		assertTrue(waitFor(() -> count(list) == 2));
		// Rows come in the reverse of the claim order, so row 1 holds coupon 21, as the tap below
		// confirms.
		assertEquals(asList("0元抢饮料", "0元抢饺子一盘"), texts(list, R.id.tv_voucher_promotion_name));
		assertEquals(asList("辽河火锅城", "老边饺子馆"), texts(list, R.id.tv_voucher_promotion_title));
		tapItem(list, 1);
		Voucher v = next(a).getParcelableExtra("voucher");
		assertEquals("21", v.getId());

		// The parcelled Voucher from the list is passed straight to the detail screen, just as the
		// list passes it.
		MyOnSaleDetailActivity d = start(MyOnSaleDetailActivity.class, new Intent().putExtra("voucher", v));
		// Waits on the rule text because it is filled only after the detail has loaded.
		assertTrue(waitFor(() -> text(d, R.id.v_detail_rule).length() > 0));
		assertEquals("老边饺子馆", text(d, R.id.act_title));
		assertEquals("￥0", text(d, R.id.v_detail_cur_price));
		assertTrue(text(d, R.id.v_time_use).contains("至"));
		// The order button must be hidden for a claimed free coupon.
		assertFalse(d.findViewById(R.id.v_detail_order).isShown());
	}

	/**
	 * Shared with MyOrdersTest; it throws ClassCastException if the view is not a TextView and
	 * NullPointerException if the id is not in the layout.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
