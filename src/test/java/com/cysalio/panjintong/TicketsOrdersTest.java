/*
 * Drives the cinema-ticket list and the lottery, air-ticket and cinema order screens against the
 * test server. Each test seeds orders for the logged-in user through order and ticket, then starts
 * a list screen and waits for its rows. It then taps a row and starts the detail screen with the
 * intent the list issued. setUp must run first, since it resets the server store and logs in the
 * user whose id the seeded orders carry. tab reads a tab page's list by fragment position, so it
 * assumes the fragment manager holds the tab fragments in tab order.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.entity.Lottery;
import com.lorvitro.entity.Order;
import com.lorvitro.sopaylife.order.Order_AirTicketActivity;
import com.lorvitro.sopaylife.order.Order_AirTicketDetailActivity;
import com.lorvitro.sopaylife.order.Order_CinemacketActivity;
import com.lorvitro.sopaylife.order.Order_CinemacketDetailActivity;
import com.lorvitro.sopaylife.order.Order_LotteryActivity;
import com.lorvitro.sopaylife.order.Order_LotteryDetailActivity;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.SharePrefereceHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** My cinema tickets and the lottery, air-ticket and cinema order lists with their details. */
@RunWith(RobolectricTestRunner.class)
public class TicketsOrdersTest {
	private StandInServer server;
	/**
	 * Id of the user logged in by setUp; order stamps it on every seeded record so that the list
	 * screens show them.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		userId = loginAs("13800000004", "123456").getUserId();
	}

	/**
	 * Adds an order record to the server's orders collection and returns it. Every order costs
	 * "45.00", which the lottery test reads back as 45.0. Callers chain further fields onto the
	 * returned object after the add, so they depend on it being the stored record.
	 */
	private JSONObject order(String id, String service, String status, String time) throws Exception {
		return server.store().add("orders", new JSONObject().put("orderId", id).put("userId", userId)
				.put("service", service).put("status", status).put("orderCreateTime", time).put("orderPrice", "45.00"));
	}

	private JSONObject ticket(String id, int ticketStatus, String endTime) throws Exception {
		// Builds a paid (status "2") cinema order with service "8" whose creation day is the id's
		// last character: "t1" gives day 01, so ids must end in a digit from 1 to 9 to make a
		// valid date. endTime fills both showTime and endTime, and the single cinema id gives the
		// detail one related cinema.
		return order(id, "8", "2", "2026-12-0" + id.charAt(id.length() - 1) + " 10:00").put("filmName", "影片" + id)
				.put("showTime", endTime).put("endTime", endTime).put("orderImgUrl", server.base() + "/img/f.png")
				.put("cinema", "盘锦万达影城").put("seat", "5排8座").put("verification", "12345678")
				.put("ticketStatus", ticketStatus).put("orderCount", 1).put("cinemaIds", new JSONArray().put("1"));
	}

	/** The ListView of tab i of a tab page. */
	private static ListView tab(FragmentActivity a, int i) {
		List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
		// getView is null until the fragment has built its view, so this is only used on screens
		// that start has set up.
		return fragments.get(i).getView().findViewById(R.id.fragment_listview);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void myCinemaTicketsByStateAndTheirDetail() throws Exception {
		// t1 and t3 share ticketStatus 1 and differ only by end time, one in the future and one
		// past, so the past end time alone moves t3 from tab 0 to tab 2.
		ticket("t1", 1, "2030-01-20 19:30");
		ticket("t2", 2, "2030-01-21 19:30");
		ticket("t3", 1, "2020-01-01 19:30");
		order("u4", "8", "1", "2026-12-04 10:00").put("filmName", "未付款");
		MyCinemaTicketActivity tickets = start(MyCinemaTicketActivity.class, new Intent());
		// The three lists fill from asynchronous server replies, so the test waits until each
		// holds exactly one row.
		assertTrue(waitFor(() -> count(tab(tickets, 0)) == 1 && count(tab(tickets, 1)) == 1 && count(tab(tickets, 2)) == 1));
		assertEquals("[影片t1]", texts(tab(tickets, 0), R.id.tv_order_name).toString());
		assertEquals("[影片t3]", texts(tab(tickets, 2), R.id.tv_order_name).toString());
		tapItem(tab(tickets, 0), 0);
		// The tap is only recorded, not carried out; the recorded intent is started by hand below,
		// so the detail screen sees exactly the extras the list sent.
		Intent open = next(tickets);
		assertEquals("t1", open.getStringExtra("orderId"));
		// The position is stored before the detail starts so that the related-cinema row can show
		// a distance; only its "m" suffix is checked.
		SharePrefereceHelper.getInstance(tickets).setLatLng("41.1199,122.0707");
		MyCinemaTicketDetailActivity detail = start(MyCinemaTicketDetailActivity.class, open);
		assertTrue(waitFor(() -> count((ListView) detail.findViewById(R.id.lv_related_cinema)) == 1));
		assertEquals("影片t1", text(detail, R.id.my_cts_order_title));
		assertEquals("5排8座", text(detail, R.id.tv_seat));
		assertEquals("12345678", text(detail, R.id.my_cts_order_veri_code));
		assertEquals("[盘锦万达影城]", texts(detail.findViewById(R.id.lv_related_cinema), R.id.tv_shop_title).toString());
		assertTrue(texts(detail.findViewById(R.id.lv_related_cinema), R.id.tv_shop_distance).get(0).endsWith("m"));
	}

	@Test
	public void lotteryOrdersWonAndNotWon() throws Exception {
		// Three lottery orders (service "6") with statuses 4, 5 and 1, plus x1 of another service
		// that the lottery list must leave out, which is why tab 0 expects 3 rows rather than 4.
		order("l1", "6", "4", "2026-12-01 10:00").put("lotteryName", "双色球").put("issue", "2026145");
		order("l2", "6", "5", "2026-12-02 10:00").put("lotteryName", "大乐透").put("issue", "2026146");
		order("l3", "6", "1", "2026-12-03 10:00").put("lotteryName", "双色球").put("issue", "2026147");
		order("x1", "8", "2", "2026-12-04 10:00");
		Order_LotteryActivity orders = start(Order_LotteryActivity.class, new Intent());
		assertTrue(waitFor(() -> count(tab(orders, 0)) == 3));
		// Tab 2 holds only l2, status 5, whose name and issue number fill the row.
		assertEquals("[大乐透]", texts(tab(orders, 2), R.id.tv_order_name).toString());
		assertEquals("[2026146]", texts(tab(orders, 2), R.id.tv_order_subtitle).toString());
		ListView all = tab(orders, 0);
		// Row 0 is l3, the newest by creation time. Its status label is clicked rather than the
		// row, and for this status "1" order it starts payment with an Order whose price "45.00"
		// reads back as 45.0.
		all.getAdapter().getView(0, null, all).findViewById(R.id.tv_order_status).performClick();
		Order pay = (Order) next(orders).getSerializableExtra("order");
		assertEquals("l3", pay.getOrderId());
		assertEquals(45.0, pay.getPrice(), 0);
		// Tab 1 shows l1 alone, the status 4 order.
		ListView won = tab(orders, 1);
		assertEquals("[双色球]", texts(won, R.id.tv_order_name).toString());
		// Status 4 is a win in the tabs and in the row's label alike.
		assertEquals("\ufffd\ufffd\ufffd\u043d\ufffd", texts(won, R.id.tv_order_status).get(0));
		tapItem(won, 0);
		Intent open = next(orders);
		// The lottery row passes a Parcelable Lottery rather than an order id, and the detail
		// shows its name and its raw status value.
		assertEquals("l1", ((Lottery) open.getParcelableExtra("lottery")).getOrderId());
		Order_LotteryDetailActivity detail = start(Order_LotteryDetailActivity.class, open);
		assertEquals("双色球", text(detail, R.id.tv_title));
		assertEquals("4", text(detail, R.id.tv_status));
	}

	@Test
	public void airTicketOrdersPageAndOpen() throws Exception {
		for (int i = 1; i <= 7; i++) {
			// Seven air-ticket orders (service "9") created on days 1 to 7. The first page holds
			// six of them, so the footer load must fetch the seventh.
			order("a" + i, "9", "2", "2026-12-0" + i + " 10:00").put("citys", "盘锦-北京" + i)
					.put("contact", "张三").put("contactPhone", "13800000004");
		}
		Order_AirTicketActivity orders = start(Order_AirTicketActivity.class, new Intent());
		ListView list = orders.findViewById(R.id.mListView);
		assertTrue(waitFor(() -> count(list) == 6));
		((AbPullToRefreshView) orders.findViewById(R.id.mPullRefreshView)).footerLoad();
		assertTrue(waitFor(() -> count(list) == 7));
		// Row 0 is a7, the newest order, so the list runs newest first.
		assertEquals("盘锦-北京7", texts(list, R.id.tv_citys).get(0));
		tapItem(list, 0);
		Order_AirTicketDetailActivity detail = start(Order_AirTicketDetailActivity.class, next(orders));
		assertEquals("盘锦-北京7", text(detail, R.id.tv_title));
		assertEquals("张三", text(detail, R.id.tv_customName));
		// Status "2" is shown through the order_pay_success string resource rather than as its raw
		// value.
		assertEquals(detail.getString(R.string.order_pay_success), text(detail, R.id.tv_status));
	}

	@Test
	public void cinemaOrdersShowShowTimeAndOrderTimeApart() throws Exception {
		// ticket gives c1 a creation time built from its id's last digit, distinct from the show
		// time, so the two detail fields below can be told apart.
		ticket("c1", 1, "2030-01-20 19:30");
		Order_CinemacketActivity orders = start(Order_CinemacketActivity.class, new Intent());
		ListView list = orders.findViewById(R.id.mListView);
		assertTrue(waitFor(() -> count(list) == 1));
		tapItem(list, 0);
		Order_CinemacketDetailActivity detail = start(Order_CinemacketDetailActivity.class, next(orders));
		assertEquals("影片c1", text(detail, R.id.tv_title));
		assertEquals("2030-01-20 19:30", text(detail, R.id.tv_showdate));
		// tv_time takes orderCreateTime, with day 01 from "c1", not the show time.
		assertEquals("2026-12-01 10:00", text(detail, R.id.tv_time));
		assertEquals("盘锦万达影城", text(detail, R.id.tv_subtitle));
	}
}
