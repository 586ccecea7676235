/*
 * Tests SearchActivity, SearchResultActivity and SearchResultFreeActivity against the local
 * server. On the search screen, typed key words bring shop suggestions and hot words load into a
 * grid. Each result search records its key word through SearchHistoryDao. The search screen shows
 * that history on resume and clears it from the row after the entries. setUp resets the DAO's
 * static instance, and tearDown settles pending work.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.count;
import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.settle;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.ListSupport.tapItem;
import static com.cysalio.panjintong.support.ListSupport.texts;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.dao.SearchHistoryDao;
import com.lorvitro.entity.Voucher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/** Search: key words with history and hot words, coupon results and free-coupon results. */
@RunWith(RobolectricTestRunner.class)
public class CouponSearchTest {
	@Before
	public void setUp() throws Exception {
		startServer();
		// The DAO keeps one instance for the process; each test has a new database.
		Field f = SearchHistoryDao.class.getDeclaredField("instance");
		f.setAccessible(true);
		// With the static field set to null, the next getInstance call builds a new DAO on this
		// test's database.
		f.set(null, null);
	}

	@After
	public void tearDown() throws Exception {
		settle();
	}

	@Test
	public void keyWordsHotWordsSuggestionsAndHistory() throws Exception {
		ActivityController<SearchActivity> c = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("option", 1)).setup();
		SearchActivity s = c.get();
		GridView hot = s.findViewById(R.id.search_hot_recom_gv);
		// The grid's adapter is set only after the server replies, so it can be null at first.
		assertTrue(waitFor(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 4));
		((EditText) s.findViewById(R.id.search_edit_tx)).setText("火");
		ListView prompts = s.findViewById(R.id.lv_prom_shops);
		// Typing 火 gives one suggestion, the shop 辽河火锅城. Tapping it searches free coupons with the
		// shop name as the key.
		assertTrue(waitFor(() -> count(prompts) == 1));
		assertEquals(View.VISIBLE, prompts.getVisibility());
		tapItem(prompts, 0);
		Intent free = next(s);
		assertEquals(SearchResultFreeActivity.class.getName(), free.getComponent().getClassName());
		assertEquals("辽河火锅城", free.getStringExtra("searchKey"));
		((EditText) s.findViewById(R.id.search_edit_tx)).setText("无此店");
		// A word with no match hides the suggestions and leaves the scroll view showing.
		assertTrue(waitFor(() -> prompts.getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, s.findViewById(R.id.scroll_view).getVisibility());

		// Running a coupon search records 火锅 in history. Pausing and resuming the search screen
		// makes it show that entry.
		start(SearchResultActivity.class, new Intent().putExtra("searchKey", "火锅"));
		c.pause().resume();
		ListView history = s.findViewById(R.id.search_history_record_list);
		assertEquals(asList("火锅"), texts(history, R.id.search_lv_txt));
		assertEquals(asList("火锅"), SearchHistoryDao.getInstance(s).findLikeKeys("火"));
		// With one history row, position 1 is the footer after it. Tapping it empties both the DAO
		// and the list.
		tapItem(history, 1);
		assertEquals(0, SearchHistoryDao.getInstance(s).findLikeKeys("").size());
		assertEquals(0, history.getAdapter().getCount() - history.getFooterViewsCount());
	}

	@Test
	public void couponResultsOpenTheDetail() throws Exception {
		SearchResultActivity r = start(SearchResultActivity.class, new Intent().putExtra("searchKey", "火锅"));
		ListView list = r.findViewById(R.id.lv_category);
		// Four coupons match 火锅, in this order.
		assertTrue(waitFor(() -> count(list) == 4));
		assertEquals(asList("火锅代金券100元", "火锅城会员卡", "麻辣火锅单人餐", "火锅外卖网店"),
				texts(list, R.id.tv_voucherName));
		tapItem(list, 0);
		assertEquals("2", ((Voucher) next(r).getParcelableExtra("voucher")).getId());
	}

	@Test
	public void freeResultsPageAndANewKeyWordStartsAtPageOne() throws Exception {
		SearchResultFreeActivity f = start(SearchResultFreeActivity.class, new Intent().putExtra("searchKey", "0元"));
		ListView list = f.findViewById(R.id.lv_category);
		// The first page holds 6 free coupons, and one pull adds 2 more.
		assertTrue(waitFor(() -> count(list) == 6));
		((AbPullToRefreshView) f.findViewById(R.id.mPullRefreshView)).footerLoad();
		assertTrue(waitFor(() -> count(list) == 8));
		((EditText) f.findViewById(R.id.search_act_edit_tx)).setText("饺子");
		f.findViewById(R.id.search_act_btn).performClick();
		// A new key word replaces the 8 rows with its first page of 3 rather than appending, and
		// the word is saved in history.
		assertTrue(waitFor(() -> count(list) == 3));
		assertEquals(asList("0元抢饺子一盘", "0元抢小菜", "0元抢饺子汤"), texts(list, R.id.tv_voucherName));
		assertEquals(asList("饺子"), SearchHistoryDao.getInstance(f).findLikeKeys("饺子"));
		tapItem(list, 0);
		Intent detail = next(f);
		assertEquals(OnSaleDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Free results open OnSaleDetailActivity with the coupon tapped.
		assertEquals("21", ((Voucher) detail.getParcelableExtra("voucher")).getId());
	}
}
