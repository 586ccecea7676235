/*
 * Exercises the shop screen, the applicable-shops list, the full comment list and the comment form
 * against the server's shops, vouchers and comments. Each test follows one screen to the next by
 * taking the started intent with ListSupport.next and starting the following screen from it.
 * Collections and new comments are checked in server.store(). The written comment is passed back
 * to the comment list by hand through receiveResult.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lorvitro.entity.Voucher;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Shops (StoreInfoActivity), applicable shops, all comments and writing one. */
@RunWith(RobolectricTestRunner.class)
public class ShopCommentTest {
	/**
	 * Server from setUp; its store is read to check collections and comments.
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

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopShowsItsCouponsCommentsAndIsHeld() throws Exception {
		loginAs("13900000072", "secret");
		StoreInfoActivity a = start(StoreInfoActivity.class, new Intent().putExtra("storeId", "1"));
		// The title arrives once the shop data loads; the other fields are read only after that.
		assertTrue(waitFor(() -> "老边饺子馆".equals(text(a, R.id.store_info_title))));
		assertEquals("￥45", text(a, R.id.store_info_per_cost_tx));
		assertEquals("电话：0427-2800001", text(a, R.id.store_info_phonenum));
		ListView coupons = a.findViewById(R.id.store_info_activity_lv);
		assertEquals(6, count(coupons));
		assertEquals(3, count((ListView) a.findViewById(R.id.store_info_comment_lv)));

		// The rating view works as a collect toggle: the first tap adds a collections record of
		// type "2" for shop 1, the second removes it.
		a.findViewById(R.id.v_act_rating).performClick();
		assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("2", server.store().find("collections", "shopId", "1").getString("type"));
		a.findViewById(R.id.v_act_rating).performClick();
		assertTrue(waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(server.store().find("collections", "shopId", "1"));

		// Different coupon rows lead to different screens: row 3 opens OnSaleDetailActivity with
		// voucher 21, row 0 opens VoucherDetailActivity.
		tapItem(coupons, 3);
		Intent free = next(a);
		assertEquals(OnSaleDetailActivity.class.getName(), free.getComponent().getClassName());
		assertEquals("21", ((Voucher) free.getParcelableExtra("voucher")).getId());
		tapItem(coupons, 0);
		assertEquals(VoucherDetailActivity.class.getName(), next(a).getComponent().getClassName());
		// The check-more button opens all comments for shop 1 with voucherId "0".
		a.findViewById(R.id.btn_check_more).performClick();
		Intent all = next(a);
		assertEquals("1", all.getStringExtra("storeId"));
		assertEquals("0", all.getStringExtra("voucherId"));
	}

	@Test
	public void applicableShopsOpenTheShop() throws Exception {
		// Only the id is set; the detail screen loads the rest, including the name it waits for.
		Voucher v = new Voucher();
		v.setId("22");
		OnSaleDetailActivity d = start(OnSaleDetailActivity.class, new Intent().putExtra("voucher", v));
		assertTrue(waitFor(() -> "0元抢火锅锅底".equals(text(d, R.id.v_detail_name))));
		d.findViewById(R.id.store_check_more).performClick();
		SuitableShopActivity s = start(SuitableShopActivity.class, next(d));
		ListView shops = s.findViewById(R.id.lv_shop);
		// The shops come in this order; the second one, index 1, is shop 1, the same shop titled
		// in the first test.
		assertEquals(asList("辽河火锅城", "老边饺子馆"), texts(shops, R.id.tv_shop_title));
		tapItem(shops, 1);
		assertEquals("1", next(s).getStringExtra("storeId"));
	}

	@Test
	public void allCommentsAndWritingOne() throws Exception {
		loginAs("13900000073", "secret");
		// The same extras the shop screen's check-more button sends in the first test, here for
		// shop 2.
		ClientCommentActivity c = start(ClientCommentActivity.class,
				new Intent().putExtra("storeId", "2").putExtra("voucherId", "0"));
		ListView list = c.findViewById(R.id.v_cc_more_lv);
		assertTrue(waitFor(() -> count(list) == 1));
		// Shop 2 starts with a single four-star comment, so the five-star count is zero.
		assertEquals("1", text(c, R.id.star_four_count));
		assertEquals("0", text(c, R.id.star_five_count));
		// add_comment is visible since a user is logged in; the write intent names the shop as
		// shopId rather than storeId.
		assertEquals(View.VISIBLE, c.findViewById(R.id.add_comment).getVisibility());
		c.findViewById(R.id.add_comment).performClick();
		Intent write = next(c);
		assertEquals("2", write.getStringExtra("shopId"));

		ReleaseCommentActivity r = start(ReleaseCommentActivity.class, write);
		r.findViewById(R.id.client_comment_submit).performClick();
		// Submitting before any rating is given is refused with a toast.
		assertEquals("请先评分", ShadowToast.getTextOfLatestToast());
		((RatingBar) r.findViewById(R.id.client_comment_rb)).setRating(4);
		((EditText) r.findViewById(R.id.client_comment_edit)).setText("味道好");
		r.findViewById(R.id.client_comment_submit).performClick();
		// With a rating of 4 and some text the form saves and finishes; the store then holds the
		// comment with shopId 2 and commentLevel 4.
		assertTrue(waitFor(r::isFinishing));
		JSONObject kept = server.store().find("comments", "commentContent", "味道好");
		assertEquals(2, kept.getInt("shopId"));
		assertEquals(4, kept.getInt("commentLevel"));
		assertEquals(1, shadowOf(r).getResultCode());
		Intent data = shadowOf(r).getResultIntent();
		// The two activities were built separately, so the form's result code 1 and data are
		// handed to the list screen through receiveResult. The list then adds the new comment as
		// its second row.
		shadowOf(c).receiveResult(write, 1, data);
		assertEquals(2, count(list));
		assertEquals("味道好", texts(list, R.id.tv_content).get(1));
	}
}
