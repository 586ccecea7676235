/*
 * Exercises the mall screens against the server's Store: the home page, the category browser, the
 * goods list and the goods detail. The goods-list tests cover paging, sort, filter and search. The
 * helpers read any AdapterView's adapter by id, and shows() tests for an exact item count that
 * waitFor polls until an asynchronous load lands. Navigation is checked by popping the next
 * started Intent. The filter screen's result is handed back by hand with receiveResult. Only the
 * detail test logs in; the share test expects buying without a login to open LoginActivity.
 */
package com.lorvitro.sopaylife.mall;

import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.ab.view.pullview.AbPullToRefreshView;
import com.ab.view.sliding.AbSlidingPlayView;
import com.cysalio.panjintong.LoginActivity;
import com.cysalio.panjintong.R;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.entity.Good;
import com.lorvitro.standin.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall: home, categories, goods list and goods detail, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
	/**
	 * The server's Store; some tests edit rows in it before the screen loads.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = TestSupport.startServer().store();
	}

	/**
	 * Casting through AdapterView lets one helper serve both ListView and GridView ids.
	 */
	private static ListAdapter adapter(Activity a, int id) {
		return (ListAdapter) ((AdapterView<?>) a.findViewById(id)).getAdapter();
	}

	/**
	 * Returns false while the adapter is still null, before the first load. The exact count makes
	 * a wait end only once a whole page has arrived, for example 6 and then 9.
	 */
	private static boolean shows(Activity a, int id, int count) {
		return adapter(a, id) != null && adapter(a, id).getCount() == count;
	}

	/**
	 * Takes any root view, so it reads both rows built by getView and the decor view.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started intent and fails unless it targets the expected class.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void homeShowsCarouselEntriesAndRecommendedCategories() throws Exception {
		MallActivity a = Robolectric.buildActivity(MallActivity.class).setup().get();
		// The entry images get their click listeners only when the home data arrives, so the wait
		// covers both the list and the listeners.
		assertTrue(waitFor(() -> shows(a, R.id.list_category, 3)
				&& a.findViewById(R.id.iv_mall_one).hasOnClickListeners()));
		AbSlidingPlayView play = a.findViewById(R.id.mMallAbSlidingPlayView);
		assertEquals(2, play.getViewPager().getAdapter().getCount());
		View rice = adapter(a, R.id.list_category).getView(0, null, a.findViewById(R.id.list_category));
		// Row 0 is the rice category; its first good is item 1 at 49.9.
		assertEquals("49.9", text(rice, R.id.item_price1));
		rice.findViewById(R.id.item_iamge1).performClick();
		assertEquals("1", next(a, GoodDetailActivity.class).getStringExtra("goodId"));
		rice.findViewById(R.id.item_banner).performClick();
		// The row's banner opens the list filtered by category id "11", passed as a string.
		assertEquals("11", next(a, GoodListActivity.class).getStringExtra("categoryId"));
		a.findViewById(R.id.iv_mall_one).performClick();
		// The entry images open the list by int type instead of category; getIntExtra's default of
		// 0 makes a missing extra fail.
		assertEquals(3, next(a, GoodListActivity.class).getIntExtra("type", 0));
		a.findViewById(R.id.iv_mall_three).performClick();
		assertEquals(2, next(a, GoodListActivity.class).getIntExtra("type", 0));
	}

	@Test
	public void categoriesShowSubCategoriesAndBrandsOfTheChosenOne() throws Exception {
		GoodCategoryActivity a = Robolectric.buildActivity(GoodCategoryActivity.class).setup().get();
		// The first category is selected on load, with 3 sub-categories and 2 brands.
		assertTrue(waitFor(() -> shows(a, R.id.lv_categorys, 3) && shows(a, R.id.gv_sub_categories, 3)
				&& shows(a, R.id.gv_brands, 2)));
		// Clicking the row view itself, not performItemClick, selects category 1 and reloads both
		// grids to 2 and 1 items.
		adapter(a, R.id.lv_categorys).getView(1, null, a.findViewById(R.id.lv_categorys)).performClick();
		assertTrue(waitFor(() -> shows(a, R.id.gv_sub_categories, 2) && shows(a, R.id.gv_brands, 1)));
		assertEquals("服装", text(a.getWindow().getDecorView(), R.id.tv_categoryName));
		AdapterView<?> subs = a.findViewById(R.id.gv_sub_categories);
		subs.performItemClick(null, 1, 1);
		Intent list = next(a, GoodListActivity.class);
		assertEquals("22", list.getStringExtra("categoryId"));
		// The list intent carries both the tapped sub-category and its parent's id, as strings.
		assertEquals("2", list.getStringExtra("pcategoryId"));
		((AdapterView<?>) a.findViewById(R.id.gv_brands)).performItemClick(null, 0, 0);
		assertEquals("21", next(a, GoodListActivity.class).getStringExtra("brandId"));
	}

	@Test
	public void goodsListPagesAndOpensTheGoodTappedOnPageTwo() throws Exception {
		GoodListActivity a = Robolectric.buildActivity(GoodListActivity.class).setup().get();
		// The first page holds 6 goods.
		assertTrue(waitFor(() -> shows(a, R.id.gv_goods, 6)));
		((AbPullToRefreshView) a.findViewById(R.id.mPullRefreshView)).footerLoad();
		assertTrue(waitFor(() -> shows(a, R.id.gv_goods, 9)));
		((AdapterView<?>) a.findViewById(R.id.gv_goods)).performItemClick(null, 7, 7);
		// Position 7 is the second good of page two, item 5.
		assertEquals("5", next(a, GoodDetailActivity.class).getStringExtra("goodId"));
	}

	@Test
	public void goodsListSortsSearchesAndFiltersByPriceAndStock() throws Exception {
		// Item 2, priced 79 per the trailing note, lies inside the 50–100 range used below; with
		// "|5kg" at 0 the in-stock filter must drop it.
		store.find("mallItems", "itemId", 2).getJSONObject("stock").put("|5kg", 0); // 79, none left
		GoodListActivity b = Robolectric.buildActivity(GoodListActivity.class).setup().get();
		assertTrue(waitFor(() -> shows(b, R.id.gv_goods, 6)));
		((AbPullToRefreshView) b.findViewById(R.id.mPullRefreshView)).footerLoad();
		assertTrue(waitFor(() -> shows(b, R.id.gv_goods, 9)));
		((ViewGroup) b.findViewById(R.id.sortMenuTab)).getChildAt(2).performClick();
		assertTrue(waitFor(() -> shows(b, R.id.gv_goods, 6)
				&& "碱地柿子".equals(((Good) adapter(b, R.id.gv_goods).getItem(0)).getItemName())));
		((ViewGroup) b.findViewById(R.id.sortMenuTab)).getChildAt(3).performClick();
		Intent toFilter = next(b, ScreeningMenu.class);
		ScreeningMenu filter = Robolectric.buildActivity(ScreeningMenu.class, toFilter).setup().get();
		((EditText) filter.findViewById(R.id.edit_price_start)).setText("100");
		((EditText) filter.findViewById(R.id.edit_price_end)).setText("50");
		// A start price above the end price is refused and the filter screen stays open.
		filter.findViewById(R.id.btn_certain).performClick();
		assertFalse(filter.isFinishing());
		((EditText) filter.findViewById(R.id.edit_price_start)).setText("50");
		((EditText) filter.findViewById(R.id.edit_price_end)).setText("100");
		((CheckBox) filter.findViewById(R.id.check_show_remains)).setChecked(true);
		filter.findViewById(R.id.btn_certain).performClick();
		assertTrue(filter.isFinishing());
		// Robolectric does not link the two activities, so the filter's result intent is fed to
		// the list's onActivityResult here.
		shadowOf(b).receiveResult(toFilter, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		// Within 50–100 and in stock, 2 goods remain, the cheapest first at 59.
		assertTrue(waitFor(() -> shows(b, R.id.gv_goods, 2)));
		assertEquals("59", ((Good) adapter(b, R.id.gv_goods).getItem(0)).getItemcrPrice());
		((EditText) b.findViewById(R.id.search_act_edit_tx)).setText("河蟹");
		b.findViewById(R.id.search_act_btn).performClick();
		assertTrue(waitFor(() -> shows(b, R.id.gv_goods, 1)));
		assertEquals("冷冻河蟹", ((Good) adapter(b, R.id.gv_goods).getItem(0)).getItemName());
	}

	@Test
	public void detailShowsStockOfOptionsAddsToCartAndKeepsFavourites() throws Exception {
		String userId = TestSupport.loginAs("13800138000", "123456").getUserId();
		GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class,
				new Intent().putExtra("goodId", "6")).setup().get();
		// Good 6 has 2 colours and 1 recommended good; the stock label starts at the total of 10.
		assertTrue(waitFor(() -> shows(a, R.id.gv_colors, 2) && shows(a, R.id.gv_rem_good, 1)));
		assertEquals("红海滩文化衫", text(a.getWindow().getDecorView(), R.id.good_name));
		assertEquals("库存10", text(a.getWindow().getDecorView(), R.id.good_stock));
		adapter(a, R.id.gv_colors).getView(0, null, a.findViewById(R.id.gv_colors)).performClick();
		// Picking colour 0 narrows the stock to 3, and size 1 narrows it to 0.
		assertTrue(waitFor(() -> "库存3".equals(text(a.getWindow().getDecorView(), R.id.good_stock))));
		adapter(a, R.id.gv_sizes).getView(1, null, a.findViewById(R.id.gv_sizes)).performClick();
		assertTrue(waitFor(() -> "库存0".equals(text(a.getWindow().getDecorView(), R.id.good_stock))));
		a.findViewById(R.id.btn_add).performClick();
		// Adding with 0 in stock is refused with a toast and no order.
		assertTrue(waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast())));
		adapter(a, R.id.gv_sizes).getView(0, null, a.findViewById(R.id.gv_sizes)).performClick();
		a.findViewById(R.id.ic_plus).performClick();
		// Size 0 and one plus make a count of 2. Buying writes the order and then opens the cart.
		a.findViewById(R.id.btn_buy).performClick();
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
		next(a, MallCartActivity.class);
		JSONObject order = store.find("orders", "itemId", "6");
		assertEquals(userId, order.getString("userId"));
		assertEquals(2, order.getInt("count"));
		assertEquals("红|M", order.getString("colour") + "|" + order.getString("size"));
		// The red/M stock entry is read after the purchase.
		assertEquals(1, store.find("mallItems", "itemId", "6").getJSONObject("stock").getInt("红|M"));

		a.findViewById(R.id.v_act_rating).performClick();
		// The first tap stores a favourite for the user; the second deletes it and sets result
		// code 1.
		assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(userId, store.find("collections", "itemId", "6").getString("userId"));
		a.findViewById(R.id.v_act_rating).performClick();
		assertTrue(waitFor(() -> shadowOf(a).getResultCode() == 1));
		assertNull(store.find("collections", "itemId", "6"));
	}

	@Test
	public void detailSharesAndAsksForLoginBeforeBuying() throws Exception {
		GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class,
				new Intent().putExtra("goodId", "4")).setup().get();
		assertTrue(waitFor(() -> "冷冻河蟹".equals(text(a.getWindow().getDecorView(), R.id.good_name))));
		a.findViewById(R.id.btn_v_share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> ShareSDK.getLastShareParams() != null));
		assertEquals("冷冻河蟹", ShareSDK.getLastShareParams().getTitle());
		a.findViewById(R.id.btn_add).performClick();
		// Without a logged-in user, adding to the cart opens login and writes no order.
		next(a, LoginActivity.class);
		assertNull(store.find("orders", "itemId", "4"));
	}
}
