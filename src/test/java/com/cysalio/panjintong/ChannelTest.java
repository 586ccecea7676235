/*
 * Exercises four screens that open other screens from grid or list taps: the channel grid, the
 * activities list, the province picker and the nearby list. Each test starts an activity through
 * ListSupport.start, taps a cell or row, and inspects the intent that next captured. setUp starts
 * the server these screens load from, and tearDown calls settle so pending work ends before the
 * next test.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.settle;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.entity.Voucher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel grid, the activities list, the province picker and the nearby demo. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	@Before
	public void setUp() throws Exception {
		// The returned server is not kept because no test here reads or changes its store.
		startServer();
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	@Test
	public void channelGridOpensByAction() throws Exception {
		ChannelActivity c = start(ChannelActivity.class, new Intent());
		GridView grid = c.findViewById(R.id.gv_channel);
		// Eleven channels. Item 0 launches by action string, so the package manager must resolve
		// that action to a declared activity.
		assertEquals(11, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent voucher = next(c);
		assertEquals("com.cysalio.panjintong.VoucherActivity", voucher.getAction());
		assertNotNull(c.getPackageManager().resolveActivity(voucher, 0));
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		// Item 1 starts nothing, so next returns null.
		assertNull(next(c));
	}

	@Test
	public void activitiesOpenTheirCoupon() throws Exception {
		ActivityActivity a = start(ActivityActivity.class, new Intent());
		ListView list = a.findViewById(R.id.mListView);
		// The list fills from a server reply, so the test waits for its two rows instead of
		// counting at once.
		assertTrue(waitFor(() -> count(list) == 2));
		tapItem(list, 0);
		Intent detail = next(a);
		assertEquals(VoucherDetailActivity.class.getName(), detail.getComponent().getClassName());
		Voucher v = detail.getParcelableExtra("voucher");
		assertEquals("1", v.getId());
		assertEquals("1", v.getStoreId());
		// Starting the detail from the captured intent checks that the handed-on voucher (id 1,
		// store 1) is enough for it to load its title.
		VoucherDetailActivity d = start(VoucherDetailActivity.class, detail);
		assertTrue(waitFor(() -> "饺子双人套餐".equals(
				((TextView) d.findViewById(R.id.v_detail_voucher_title)).getText().toString())));
		// Row 1 is a free coupon, so it opens OnSaleDetailActivity rather than the voucher detail.
		tapItem(list, 1);
		Intent free = next(a);
		assertEquals(OnSaleDetailActivity.class.getName(), free.getComponent().getClassName());
		assertEquals("22", ((Voucher) free.getParcelableExtra("voucher")).getId());
	}

	@Test
	public void provincePickerOpensItsCities() throws Exception {
		ProListActivity p = start(ProListActivity.class, new Intent().putExtra("type", "electric"));
		ListView list = p.findViewById(R.id.lv_pro);
		// No wait is used, so all 30 provinces are present as soon as the activity starts.
		assertEquals(30, count(list));
		tapItem(list, 0);
		Intent cities = next(p);
		assertEquals(CityListActivity.class.getName(), cities.getComponent().getClassName());
		assertEquals("v2056", cities.getStringExtra("proId"));
		// The chosen province id and the type extra given to the picker are both passed on to the
		// city list.
		assertEquals("electric", cities.getStringExtra("type"));
	}

	@Test
	public void nearbyDemoHandsOnTheVoucher() throws Exception {
		NearByActivity n = start(NearByActivity.class, new Intent());
		ListView list = n.findViewById(R.id.lv_category);
		// Row 1 is tapped. The test only requires that some voucher is attached.
		tapItem(list, 1);
		Intent detail = next(n);
		assertEquals(VoucherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertNotNull(detail.getParcelableExtra("voucher"));
	}
}
