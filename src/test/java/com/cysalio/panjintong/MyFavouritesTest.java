/*
 * Covers the favourites screens under Robolectric, with a new StandInServer and a logged-in user
 * for each test. hold writes a favourite row into the store's collections table, using type "1",
 * "2" or "3" for a coupon, a shop or a goods item. held then counts the rows of one type, so each
 * delete is checked against the store and not only against the list. Tests start a screen, wait
 * for the list count, check row titles and the intent a tap starts, then remove the first row
 * through deleteFirst.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.ListSupport.texts;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lorvitro.sopaylife.mall.GoodDetailActivity;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The favourites menu and its coupon, shop and goods lists with their delete. */
@RunWith(RobolectricTestRunner.class)
public class MyFavouritesTest {
	/**
	 * New for each test, so the collections table starts out holding only what hold puts in.
	 */
	private StandInServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		userId = loginAs("13900000082", "pass82").getUserId();
	}

	/** A favourite as the hold endpoints (26, myCollectionItem) keep it. */
	private void hold(String type, String key, int id) throws Exception {
		// nextId gives the row id; the favourite's target id is stored as text under the key
		// passed in.
		int n = server.store().nextId("collections");
		server.store().add("collections", new JSONObject().put("id", n).put("userId", userId).put("type", type).put(key, "" + id));
	}

	/**
	 * Counts the rows of the type across all users in the table, not only this user's.
	 */
	private int held(String type) throws Exception {
		int n = 0;
		// Reads the table again on each pass, so it counts whatever the store holds after a
		// delete.
		for (int i = 0; i < server.store().list("collections").length(); i++) {
			n += server.store().list("collections").getJSONObject(i).getString("type").equals(type) ? 1 : 0;
		}
		return n;
	}

	/** Edit mode, tick the first row, delete. */
	private static void deleteFirst(Activity a, ListView list) {
		// Edit mode must show the delete button and each row's check box; both are asserted before
		// the tick.
		a.findViewById(R.id.edit_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.delete_item_btn).getVisibility());
		// The row is built through the adapter with no view to reuse, and its check box is ticked
		// there.
		CheckBox check = list.getAdapter().getView(0, null, list).findViewById(R.id.item_check);
		assertEquals(View.VISIBLE, check.getVisibility());
		check.setChecked(true);
		// The delete request goes out here; callers wait for the list count to drop.
		a.findViewById(R.id.delete_item_btn).performClick();
	}

	@Test
	public void menuRowsOpenTheThreeLists() throws Exception {
		MyFavorActivity a = start(MyFavorActivity.class, new Intent());
		ViewGroup rows = a.findViewById(R.id.buttonsContainer);
		// Rows 0, 1 and 2 of the menu must open these three screens in that order.
		Class<?>[] opened = { MyFavoucherActivity.class, MyFavorshopActivity.class, MyFavorgoodActivity.class };
		for (int i = 0; i < 3; i++) {
			rows.getChildAt(i).performClick();
			assertEquals(opened[i].getName(), next(a).getComponent().getClassName());
		}
	}

	@Test
	public void favouriteCouponsListOpenAndDelete() throws Exception {
		hold("1", "couponId", 1);
		hold("1", "couponId", 4);
		// A shop favourite, which must neither show on the coupon list nor be removed by the
		// coupon delete.
		hold("2", "shopId", 1);
		MyFavoucherActivity a = start(MyFavoucherActivity.class, new Intent());
		ListView list = a.findViewById(R.id.my_favorite_list_main);
		assertTrue(waitFor(() -> count(list) == 2));
		// Coupon 4 is listed before coupon 1, the reverse of the order in which they were held.
		assertEquals(asList("海鲜大咖", "饺子双人套餐"), texts(list, R.id.tv_voucherName));
		// Prices are shown with the renminbi string resource in front of the number.
		String yuan = a.getString(R.string.renminbi);
		assertEquals(asList(yuan + "268", yuan + "58"), texts(list, R.id.tv_cur_price));
		tapItem(list, 0);
		assertEquals(VoucherDetailActivity.class.getName(), next(a).getComponent().getClassName());

		// Removes the first row, coupon 4, so only coupon 1 and the shop favourite remain in the
		// store.
		deleteFirst(a, list);
		assertTrue(waitFor(() -> count(list) == 1));
		assertEquals(asList("饺子双人套餐"), texts(list, R.id.tv_voucherName));
		assertEquals(1, held("1"));
		assertEquals(1, held("2"));
	}

	@Test
	public void favouriteShopsListOpenAndDelete() throws Exception {
		hold("2", "shopId", 2);
		hold("2", "shopId", 3);
		MyFavorshopActivity a = start(MyFavorshopActivity.class, new Intent());
		ListView list = a.findViewById(R.id.my_favorite_list_main);
		assertTrue(waitFor(() -> count(list) == 2));
		// Shops also come in reverse hold order: shop 3 first, shop 2 second.
		assertEquals(asList("红海滩海鲜楼", "辽河火锅城"), texts(list, R.id.item_title));
		tapItem(list, 1);
		// Row 1 is shop 2, which arrives as the storeId extra.
		assertEquals("2", next(a).getStringExtra("storeId"));

		// Deletes shop 3, the first row, leaving shop 2.
		deleteFirst(a, list);
		assertTrue(waitFor(() -> count(list) == 1));
		assertEquals(asList("辽河火锅城"), texts(list, R.id.item_title));
		assertEquals(1, held("2"));
	}

	@Test
	public void favouriteGoodsListOpenAndDelete() throws Exception {
		hold("3", "itemId", 1);
		hold("3", "itemId", 2);
		MyFavorgoodActivity a = start(MyFavorgoodActivity.class, new Intent());
		ListView list = a.findViewById(R.id.my_favorite_list_main);
		assertTrue(waitFor(() -> count(list) == 2));
		// Row 0 here holds item 1, as the goodId of the tap below shows.
		assertEquals("盘锦大米", texts(list, R.id.tv_voucherName).get(0));
		tapItem(list, 0);
		Intent good = next(a);
		assertEquals(GoodDetailActivity.class.getName(), good.getComponent().getClassName());
		assertEquals("1", good.getStringExtra("goodId"));

		// Deleting one of the two goods favourites leaves exactly one in the store.
		deleteFirst(a, list);
		assertTrue(waitFor(() -> count(list) == 1));
		assertEquals(1, held("3"));
	}

	@Test
	public void tabbedVariantShowsShopsAndCouponsAndEditsTheShownPage() throws Exception {
		hold("2", "shopId", 1);
		hold("1", "couponId", 1);
		hold("1", "couponId", 2);
		MyFavoriteActivity a = start(MyFavoriteActivity.class, new Intent());
		// Page 0 is the shop list and page 1 the coupon list.
		List<Fragment> pages = a.getSupportFragmentManager().getFragments();
		ListView shops = pages.get(0).getView().findViewById(R.id.my_favorite_list_main);
		ListView coupons = pages.get(1).getView().findViewById(R.id.my_favorite_list_main);
		// Both pages load their lists even though only one is shown.
		assertTrue(waitFor(() -> count(shops) == 1 && count(coupons) == 2));
		assertEquals(asList("老边饺子馆"), texts(shops, R.id.item_title));

		// The coupon button moves the pager to page 1, and edit then acts on the page that is
		// shown.
		a.findViewById(R.id.btn_voucher_favorite).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.my_favorite_vPager)).getCurrentItem());
		a.findViewById(R.id.edit_btn).performClick();
		// The delete button is looked up inside page 1's view, not the activity's.
		View delete = pages.get(1).getView().findViewById(R.id.delete_item_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		((CheckBox) coupons.getAdapter().getView(1, null, coupons).findViewById(R.id.item_check)).setChecked(true);
		// Row 1 was ticked just before this; it holds coupon 1, so coupon 2 is the one left.
		delete.performClick();
		assertTrue(waitFor(() -> count(coupons) == 1));
		assertEquals(asList("火锅代金券100元"), texts(coupons, R.id.tv_voucherName));
		assertEquals(1, held("1"));
	}

	@Test
	public void noFavouritesSaysSo() throws Exception {
		start(MyFavorshopActivity.class, new Intent());
		// With no favourites held, the screen shows this toast instead of rows.
		assertTrue(waitFor(() -> "暂无收藏".equals(ShadowToast.getTextOfLatestToast())));
	}
}
