/*
 * Tests VoucherActivity in three uses: the nearby tab (value 3), citizen-card coupons (titleName
 * 1, couponType 10) and member-card coupons (titleName 2, couponType 11). Tests open the
 * expandable tab view's popups to filter and sort, pull to load more, and swap the server's FJYHQ
 * endpoint for a failing one. They then follow row taps to the web shop or the detail screen. Row
 * counts and names match the coupon data the local server holds.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.assertReleasesReceivers;
import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.settle;
import static com.cysalio.panjintong.support.ListSupport.openTab;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.ListSupport.tapRow;
import static com.cysalio.panjintong.support.ListSupport.texts;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.entity.Voucher;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.RequestFactory;
import com.lorvitro.utils.SharePrefereceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coupon lists (VoucherActivity): the nearby tab and the home page's two coupon buttons. */
@RunWith(RobolectricTestRunner.class)
public class CouponListTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	@Test
	public void nearbyTabSendsTheLocationAndFiltersByDistance() throws Exception {
		// With MainActivity built, the nearby list loads its 9 coupons and the location
		// 41.1199,122.0707 ends up in shared preferences.
		Robolectric.buildActivity(MainActivity.class).setup();
		VoucherActivity a = start(VoucherActivity.class, new Intent().putExtra("value", 3));
		ListView list = a.findViewById(R.id.lv_category);
		assertTrue(waitFor(() -> count(list) == 9));
		assertEquals("41.1199,122.0707", SharePrefereceHelper.getInstance(a).getLatLng());

		// Tab 1 is the area filter. Area 0 and then its sub-area 1 cut the 9 coupons to 3.
		ViewGroup popup = openTab(a, R.id.mExpandtabview, 1);
		ListView areas = popup.findViewById(R.id.cat_lv);
		assertTrue(waitFor(() -> count(areas) == 5));
		tapRow(areas, 0);
		tapRow((ListView) popup.findViewById(R.id.cat_lv_sub), 1);
		assertTrue(waitFor(() -> count(list) == 3));
		assertEquals(asList("饺子双人套餐", "美甲护理", "饺子馆会员卡"), texts(list, R.id.tv_voucherName));
		// After the area filter, the first row in tab 0 shows the number 3.
		ListView types = openTab(a, R.id.mExpandtabview, 0).findViewById(R.id.cat_lv);
		assertTrue(waitFor(() -> "3".equals(texts(types, R.id.item_amount).get(0))));
	}

	/** The home page's citizen-card coupon list, once its 7 coupons show. */
	private VoucherActivity citizenCardCoupons() throws Exception {
		VoucherActivity a = start(VoucherActivity.class,
				new Intent().putExtra("titleName", 1).putExtra("couponType", 10));
		assertTrue(waitFor(() -> count(a.findViewById(R.id.lv_category)) == 7));
		return a;
	}

	@Test
	public void citizenCardCouponsFilterSortPageAndOpen() throws Exception {
		VoucherActivity a = citizenCardCoupons();
		assertEquals("市民卡优惠", ((TextView) a.findViewById(R.id.top_title_tv)).getText().toString());
		ListView list = a.findViewById(R.id.lv_category);
		((AbPullToRefreshView) a.findViewById(R.id.mPullRefreshView)).footerLoad();
		assertTrue(waitFor(() -> "无更多优惠券数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(7, count(list));

		ViewGroup popup = openTab(a, R.id.mExpandtabview, 0);
		ListView types = popup.findViewById(R.id.cat_lv);
		// Type 1 with its first sub-type leaves three hotpot coupons. Sort tab 2, row 3, then
		// reorders them.
		assertTrue(waitFor(() -> count(types) == 4));
		tapRow(types, 1);
		tapRow((ListView) popup.findViewById(R.id.cat_lv_sub), 0);
		assertTrue(waitFor(() -> texts(list, R.id.tv_voucherName)
				.equals(asList("火锅代金券100元", "麻辣火锅单人餐", "火锅外卖网店"))));
		tapRow((ListView) openTab(a, R.id.mExpandtabview, 2).findViewById(R.id.cat_lv), 3);
		assertTrue(waitFor(() -> texts(list, R.id.tv_voucherName)
				.equals(asList("麻辣火锅单人餐", "火锅外卖网店", "火锅代金券100元"))));

		// After sorting, row 1 is the online shop entry. It opens PanjinShopActivity with a URL
		// ending in /eshop/2 instead of the detail.
		tapItem(list, 1);
		Intent shop = next(a);
		assertEquals(PanjinShopActivity.class.getName(), shop.getComponent().getClassName());
		assertTrue(shop.getStringExtra("urlPath").endsWith("/eshop/2"));
		tapItem(list, 0);
		Intent detail = next(a);
		assertEquals(VoucherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", ((Voucher) detail.getParcelableExtra("voucher")).getId());
		// titleFlag 1 goes with citizen-card coupons, while the member-card test below expects 2.
		assertEquals(1, detail.getIntExtra("titleFlag", 0));
	}

	@Test
	public void aFailedPageSaysSoAndIsAskedForAgain() throws Exception {
		VoucherActivity a = citizenCardCoupons();
		ListView list = a.findViewById(R.id.lv_category);
		AbPullToRefreshView pull = a.findViewById(R.id.mPullRefreshView);
		// The current endpoint is kept so that the finally block restores it even if the wait
		// fails.
		StandInServer.Endpoint coupons = server.param(RequestFactory.FJYHQ);
		// Every FJYHQ request now throws, so the next page load fails and shows the login_failed
		// string.
		server.param(RequestFactory.FJYHQ, r -> { throw new IllegalStateException("down"); });
		try {
			pull.footerLoad();
			assertTrue(waitFor(() -> a.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast())));
		} finally {
			server.param(RequestFactory.FJYHQ, coupons);
		}
		// With the endpoint back, the same page is requested again. It ends in the no-more-data
		// toast, with the 7 rows neither lost nor repeated.
		pull.footerLoad();
		assertTrue(waitFor(() -> "无更多优惠券数据".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(7, count(list));
	}

	@Test
	public void couponListsReleaseTheirReceivers() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup(); // the nearby tab lives in the tab shell
		assertReleasesReceivers(VoucherActivity.class, new Intent().putExtra("value", 3));
		assertReleasesReceivers(VoucherActivity.class, new Intent().putExtra("titleName", 1).putExtra("couponType", 10));
	}

	@Test
	public void memberCardCouponsAreFreeAndOpenAsSuch() throws Exception {
		VoucherActivity a = start(VoucherActivity.class,
				new Intent().putExtra("titleName", 2).putExtra("couponType", 11));
		ListView list = a.findViewById(R.id.lv_category);
		assertTrue(waitFor(() -> count(list) == 2));
		// Member-card coupons show 免 费 instead of a price, and a claimed count instead of a bought
		// one.
		assertEquals(asList("免 费", "免 费"), texts(list, R.id.tv_cur_price));
		assertEquals(asList("66人领取", "90人领取"), texts(list, R.id.tv_order_count));
		tapItem(list, 0);
		// The detail opened from this list gets titleFlag 2.
		assertEquals(2, next(a).getIntExtra("titleFlag", 0));
	}
}
