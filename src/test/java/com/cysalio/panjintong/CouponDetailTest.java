/*
 * Tests VoucherDetailActivity against the local server, starting it with the extras the coupon
 * list puts. It checks the loaded coupon fields, shop, comments and related coupons, and that the
 * screen releases its receivers. It also checks the action buttons. Favouriting toggles a row in
 * the server's collections table, and sharing opens a dialog titled with the coupon. Buying goes
 * to login for a guest, to adding a bank card for a user without one, and to OrderSubmitActivity
 * once the user has a card. tearDown settles pending work between tests.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.assertReleasesReceivers;
import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.settle;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.texts;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Coupon detail (VoucherDetailActivity): what it shows, favourite, share and buy. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	/** The extras the coupon list puts for a row. */
	private static Intent coupon(String id, String shopId, String price) {
		Voucher v = new Voucher();
		v.setId(id);
		v.setStoreId(shopId);
		v.setCurPrice(price);
		// titleFlag 1 is what the paid coupon lists put. The member-card list in CouponListTest
		// passes 2 instead.
		return new Intent().putExtra("voucher", v).putExtra("titleFlag", 1);
	}

	private static String text(VoucherDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheCouponItsCommentsAndRelatedCoupons() throws Exception {
		VoucherDetailActivity a = start(VoucherDetailActivity.class, coupon("1", "1", "58"));
		// Only the title is waited for. The other fields are read straight after, so they must be
		// filled by the time the title is.
		assertTrue(waitFor(() -> "饺子双人套餐".equals(text(a, R.id.v_detail_voucher_title))));
		assertEquals("58", text(a, R.id.v_detail_cur_price));
		assertEquals("120人已购买", text(a, R.id.v_detail_p_count));
		assertEquals("2024-01-01  至  2030-12-31", text(a, R.id.v_time_use));
		assertEquals("每桌限用一张\n不与其他优惠同享", text(a, R.id.v_use_rule));
		assertEquals(asList("老边饺子馆"), texts((ListView) a.findViewById(R.id.now_v_detail_shop_info), R.id.tv_shop_title));
		assertEquals(asList("下次还来", "等位太久", "量足"),
				texts((ListView) a.findViewById(R.id.v_detail_comment_lv), R.id.tv_content));
		assertEquals(asList("饺子馆会员卡"), texts((ListView) a.findViewById(R.id.lv_detail_r_recom), R.id.tv_name));
		Button more = a.findViewById(R.id.btn_more_comment);
		// The button reports 4 comments in total while the list shows 3.
		assertEquals("查看全部4条评价", more.getText().toString());
		more.performClick();
		Intent all = next(a);
		assertEquals(ClientCommentActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("1", all.getStringExtra("voucherId"));
		assertEquals("0", all.getStringExtra("storeId"));
	}

	@Test
	public void detailReleasesItsReceiver() throws Exception {
		assertReleasesReceivers(VoucherDetailActivity.class, coupon("1", "1", "58"));
	}

	@Test
	public void favouriteShareAndBuy() throws Exception {
		// First as a guest. Coupon 2 lists two shops, and ordering sends the guest to
		// LoginActivity.
		VoucherDetailActivity guest = start(VoucherDetailActivity.class, coupon("2", "2", "88"));
		assertTrue(waitFor(() -> count((ListView) guest.findViewById(R.id.v_detail_shop_info)) == 2));
		guest.findViewById(R.id.v_detail_order).performClick();
		assertEquals(LoginActivity.class.getName(), next(guest).getComponent().getClassName());

		// After logging in, a new activity is started so that it reads the logged-in user.
		UserInfo user = loginAs("13900000071", "secret");
		VoucherDetailActivity a = start(VoucherDetailActivity.class, coupon("2", "2", "88"));
		assertTrue(waitFor(() -> "火锅代金券100元".equals(text(a, R.id.v_detail_voucher_title))));
		// The rating view acts as the favourite toggle. The first tap adds a collections row for
		// coupon 2 with this user's id, and the second removes it.
		a.findViewById(R.id.v_act_rating).performClick();
		assertTrue(waitFor(() -> a.getString(R.string.hold_success).equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(user.getUserId(), server.store().find("collections", "couponId", "2").optString("userId"));
		a.findViewById(R.id.v_act_rating).performClick();
		assertTrue(waitFor(() -> a.getString(R.string.hold_cance).equals(ShadowToast.getTextOfLatestToast())));
		assertNull(server.store().find("collections", "couponId", "2"));

		a.findViewById(R.id.v_act_share).performClick();
		assertEquals("火锅代金券100元", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// With no card row for the user, ordering shows a bind-card dialog. Its positive button
		// opens PanjinAddBankCardTwo with this user's id. Idling the main looper runs the work
		// posted by the click before next is read.
		a.findViewById(R.id.v_detail_order).performClick();
		AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(bind);
		bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent card = next(a);
		assertEquals(PanjinAddBankCardTwo.class.getName(), card.getComponent().getClassName());
		assertEquals(user.getUserId(), card.getStringExtra("userId"));

		// A card row keyed by user_id lets a new detail screen go straight to order submission.
		server.store().add("cards", new JSONObject().put("user_id", user.getUserId()).put("card_id", "1"));
		VoucherDetailActivity b = start(VoucherDetailActivity.class, coupon("2", "2", "88"));
		assertTrue(waitFor(() -> "火锅代金券100元".equals(text(b, R.id.v_detail_voucher_title))));
		// The one-element array lets the lambda pass out the captured intent. The tap is repeated
		// inside waitFor until next returns an intent.
		Intent[] order = new Intent[1];
		assertTrue(waitFor(() -> {
			b.findViewById(R.id.v_detail_order).performClick();
			return (order[0] = next(b)) != null;
		}));
		assertEquals(OrderSubmitActivity.class.getName(), order[0].getComponent().getClassName());
		// The voucher passed on keeps the price 88 from the coupon extras.
		assertEquals("88", ((Voucher) order[0].getParcelableExtra("voucher")).getCurPrice());
		assertEquals(user.getUserId(), order[0].getStringExtra("userId"));
	}

	@Test
	public void aGuestWhoLogsInFromTheDetailBuysWithTheCardTheyHold() throws Exception {
		VoucherDetailActivity a = start(VoucherDetailActivity.class, coupon("2", "2", "88"));
		assertTrue(waitFor(() -> "火锅代金券100元".equals(text(a, R.id.v_detail_voucher_title))));
		a.findViewById(R.id.v_detail_order).performClick();
		Intent login = next(a);
		UserInfo user = loginAs("13900000071", "secret");
		server.store().add("cards", new JSONObject().put("user_id", user.getUserId()).put("card_id", "1"));
		// Delivering LOGIN_RESULT for the login intent makes this same screen take up the new user
		// and the card added just before. No new detail activity is started.
		shadowOf(a).receiveResult(login, LoginActivity.LOGIN_RESULT, null);
		Intent[] order = new Intent[1];
		assertTrue(waitFor(() -> {
			a.findViewById(R.id.v_detail_order).performClick();
			return (order[0] = next(a)) != null;
		}));
		assertEquals(OrderSubmitActivity.class.getName(), order[0].getComponent().getClassName());
	}
}
