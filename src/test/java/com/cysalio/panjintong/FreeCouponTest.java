/*
 * Drives the free-coupon screens under Robolectric against a server started before each test. Each
 * check reads what a screen loaded from the server's seeded data and which Intent it started next.
 * The first test walks from the home screen's hot list and brand slider into a brand page, then
 * into the full list with a category filter. The second opens a coupon detail as a guest, logs in
 * and claims the coupon, then reads the server's store to confirm the claim record and the changed
 * stock count. Each screen is started from the Intent the previous one emitted, so the steps must
 * run in this order.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.settle;
import static com.cysalio.panjintong.support.ListSupport.openTab;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.ListSupport.tapRow;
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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.lorvitro.entity.Voucher;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Free (0元) coupons: home, brand page, list, detail and claim. */
@RunWith(RobolectricTestRunner.class)
public class FreeCouponTest {
	/**
	 * Kept so the tests can read the records the app writes through its requests, such as claims
	 * and coupon counts.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	/**
	 * Builds the Intent the detail screen expects: a Voucher under "voucher" carrying only an id,
	 * so the title, price and images checked later must come from the server's reply.
	 */
	private static Intent coupon(String id) {
		Voucher v = new Voucher();
		v.setId(id);
		return new Intent().putExtra("voucher", v);
	}

	@Test
	public void homeBrandPageAndList() throws Exception {
		OnSaleActivity home = start(OnSaleActivity.class, new Intent());
		ListView hot = home.findViewById(R.id.lv_on_sale_main_hot);
		// Lists are filled by network replies, so waitFor polls until the seeded three hot entries
		// and four brand pages are present.
		assertTrue(waitFor(() -> count(hot) == 3));
		AbSlidingPlayView brands = home.findViewById(R.id.on_sale_main_mAbSlidingPlayView);
		assertTrue(waitFor(() -> brands.getViewPager().getAdapter().getCount() == 4));
		((View) brands.getViewPager().getAdapter().instantiateItem(brands.getViewPager(), 1)).performClick();
		Intent brand = next(home);
		assertEquals(2, brand.getIntExtra("brandId", 0));

		// Started from the exact Intent the slider emitted, so the title shown must be the one
		// loaded for brandId 2.
		OnSaleRecommandActivity rec = start(OnSaleRecommandActivity.class, brand);
		assertEquals("辽河火锅", ((TextView) rec.findViewById(R.id.act_title)).getText().toString());
		ListView coupons = rec.findViewById(R.id.lv_on_sale_recomand);
		assertTrue(waitFor(() -> count(coupons) == 2));
		tapItem(coupons, 0);
		assertEquals("22", ((Voucher) next(rec).getParcelableExtra("voucher")).getId());

		home.findViewById(R.id.btn_check_more).performClick();
		OnSaleListActivity list = start(OnSaleListActivity.class, next(home));
		ListView rows = list.findViewById(R.id.lv_category);
		assertTrue(waitFor(() -> count(rows) == 8));
		// Opens the second tab of the expand-tab filter and picks its second row, which narrows
		// the list from 8 rows to 6 in the order asserted below.
		tapRow((ListView) openTab(list, R.id.mExpandtabview, 1).findViewById(R.id.cat_lv), 1);
		assertTrue(waitFor(() -> count(rows) == 6));
		assertEquals(asList("0元抢爆米花", "0元抢饮料", "0元抢火锅锅底", "0元抢饺子一盘", "0元抢海鲜粥", "0元抢小菜"),
				texts(rows, R.id.tv_voucherName));
		tapItem(rows, 0);
		// Row 0 of the filtered list is coupon "25", so taps are resolved against the filtered
		// rows, not the original eight.
		assertEquals("25", ((Voucher) next(list).getParcelableExtra("voucher")).getId());
	}

	@Test
	public void detailAndClaim() throws Exception {
		OnSaleDetailActivity guest = start(OnSaleDetailActivity.class, coupon("21"));
		assertTrue(waitFor(() -> "老边饺子馆".equals(((TextView) guest.findViewById(R.id.act_title)).getText().toString())));
		assertEquals("￥0", ((TextView) guest.findViewById(R.id.v_detail_cur_price)).getText().toString());
		// With no user logged in, the order button must start LoginActivity instead of claiming.
		guest.findViewById(R.id.v_detail_order).performClick();
		Intent login = next(guest);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// The returned user's id is later matched against the claim record the server stores.
		UserInfo user = loginAs("13900000074", "secret");
		// Back from the login, the detail is asked for again and the slider is filled anew.
		shadowOf(guest).receiveResult(login, LoginActivity.LOGIN_RESULT, null);
		AbSlidingPlayView images = guest.findViewById(R.id.v_detail_image);
		// Settled before counting, so the detail reloaded after the login result has filled the
		// slider; coupon "21" has one image.
		settle();
		assertEquals(1, images.getViewPager().getAdapter().getCount());
		// A fresh detail activity performs the claim, now with the user logged in.
		OnSaleDetailActivity a = start(OnSaleDetailActivity.class, coupon("21"));
		Button claim = a.findViewById(R.id.v_detail_order);
		assertTrue(waitFor(() -> "0元抢饺子一盘".equals(((TextView) a.findViewById(R.id.v_detail_name)).getText().toString())));
		claim.performClick();
		// The button is disabled only once the claim reply arrives, so waitFor polls for it before
		// the label is read.
		assertTrue(waitFor(() -> !claim.isEnabled()));
		assertEquals(a.getString(R.string.sale_already_get), claim.getText().toString());
		// The claim links coupon "21" to the logged-in user, and the coupon's "number" field reads
		// 29 afterwards.
		assertEquals(user.getUserId(), server.store().find("freeClaims", "couponId", "21").getString("userId"));
		assertEquals(29, server.store().find("coupons", "couponId", "21").getInt("number"));

		// Reopening the claimed coupon in a new activity must show the button disabled, so the
		// claimed state is not held by the earlier activity.
		OnSaleDetailActivity again = start(OnSaleDetailActivity.class, coupon("21"));
		Button claimed = again.findViewById(R.id.v_detail_order);
		assertTrue(waitFor(() -> !claimed.isEnabled()));
		// Coupon "28" is expected to have ended: the button is disabled, shows voucher_end, and no
		// claim record is written for it.
		OnSaleDetailActivity ended = start(OnSaleDetailActivity.class, coupon("28"));
		Button over = ended.findViewById(R.id.v_detail_order);
		assertTrue(waitFor(() -> !over.isEnabled()));
		assertEquals(ended.getString(R.string.voucher_end), over.getText().toString());
		assertFalse(server.store().find("freeClaims", "couponId", "28") != null);
	}
}
