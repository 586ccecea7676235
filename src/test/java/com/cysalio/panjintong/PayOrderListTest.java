/*
 * Drives the order-list screens against the server from TestSupport.startServer, after setUp logs
 * in one user. Each test first creates orders through PaySupport.call or the bill screen, then
 * builds the list activity and waits for its rows. It then opens a row and builds the detail
 * activity from the intent the list started. Assertions read both the on-screen text and the
 * records kept in server.store().
 */
package com.cysalio.panjintong;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.cysalio.panjintong.support.ListSupport;
import com.cysalio.panjintong.support.PaySupport;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.sopaylife.order.Order_AnybiActivity;
import com.lorvitro.sopaylife.order.Order_AnybiDetailActivity;
import com.lorvitro.sopaylife.order.Order_ChargeActivity;
import com.lorvitro.sopaylife.order.Order_ChargeDetailActivity;
import com.lorvitro.sopaylife.order.Order_MyWatelegasTabActivity;
import com.lorvitro.sopaylife.order.Order_WatelegasDetailActivity;
import com.lorvitro.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayOrderListTest {
	/**
	 * Server started for each test; its store is queried to confirm what the screens sent.
	 */
	private StandInServer server;
	/**
	 * Id of the user logged in by setUp, embedded in every PaySupport.call so the orders belong to
	 * the listed account.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		userId = TestSupport.loginAs("13800000060", "secret1").getUserId();
	}

	/**
	 * Every list screen in this class uses the R.id.mListView id, so one cast covers them all.
	 */
	private ListView list(android.app.Activity a) {
		return (ListView) a.findViewById(R.id.mListView);
	}

	@Test
	public void phoneTopUpOrdersPageAndArePaidOrCancelled() throws Exception {
		// Seven orders, one more than the first page holds: mobiles end in 1 through 7 and amounts
		// run 10, 20 ... 70.
		for (int i = 1; i <= 7; i++) {
			PaySupport.call("param=56&userId=" + userId + "&mobile=1390000000" + i + "&amount=" + (10 * i));
		}
		Order_ChargeActivity orders = Robolectric.buildActivity(Order_ChargeActivity.class).setup().get();
		ListView rows = list(orders);
		// The first load shows six rows; the seventh only arrives once the footer load below asks
		// for the next page.
		TestSupport.waitFor(() -> ListSupport.count(rows) == 6);
		((AbPullToRefreshView) orders.findViewById(R.id.mPullRefreshView)).footerLoad();
		TestSupport.waitFor(() -> ListSupport.count(rows) == 7);
		assertEquals(7, ListSupport.count(rows));

		// Row 0 is the newest order: its detail shows the mobile ending in 7, created last, with
		// the unpaid status.
		ListSupport.tapItem(rows, 0);
		Order_ChargeDetailActivity detail = Robolectric.buildActivity(Order_ChargeDetailActivity.class,
				ListSupport.next(orders)).setup().get();
		assertEquals("13900000007", ((TextView) detail.findViewById(R.id.tv_phoneNum)).getText().toString());
		assertEquals(detail.getString(R.string.order_nopay), ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());

		// getView(0, null, rows) inflates a fresh row view for position 0, so clicking its status
		// view runs the adapter's own handler without the list having to be laid out.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_order_status).performClick();
		Intent pay = ListSupport.next(orders);
		assertEquals(PaymentConfirmActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(ServiceType.Charge, ((Order) pay.getSerializableExtra("order")).getServiceType());

		// The order id comes from the payment intent, which came from row 0, so it names the same
		// order that the cancel button below removes.
		String cancelled = ((Order) pay.getSerializableExtra("order")).getOrderId();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_btn_cancel).performClick();
		// Cancelling asks for confirmation; the test presses the dialog's positive button to go
		// through with it.
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_btn_pos).performClick();
		// After the cancel the list drops from seven rows back to six, while the store keeps the
		// record with status "0" rather than deleting it.
		TestSupport.waitFor(() -> ListSupport.count(rows) == 6);
		assertEquals(6, ListSupport.count(rows));
		assertEquals("0", server.store().find("orders", "orderId", cancelled).getString("status"));
	}

	/** Bills ordered on the company screen show in their own tab of the bill order list. */
	@Test
	public void billOrdersShowInTheirTabWithDetails() throws Exception {
		// Each entry is bill type, unit id and account; every bill uses city v2058 and an amount
		// of 9.
		String[][] bills = { { "water", "u1", "1001" }, { "ele", "u2", "2001" }, { "coal", "u3", "3001" } };
		for (String[] b : bills) {
			ConfigWatelegasActivity cw = Robolectric.buildActivity(ConfigWatelegasActivity.class, new Intent().putExtra("wate", b[0])
					.putExtra("cityid", "v2058").putExtra("unitid", b[1]).putExtra("account", b[2]).putExtra("money", 9f)).setup().get();
			// PaySupport.awaitNext runs on each screen before the loop builds the next one, so the
			// three orders are submitted one after another.
			cw.findViewById(R.id.btn_next).performClick();
			PaySupport.awaitNext(cw);
		}
		MyOrderActivity menu = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		((ViewGroup) menu.findViewById(R.id.buttonsContainer)).getChildAt(2).performClick();
		Order_MyWatelegasTabActivity tabs = Robolectric.buildActivity(Order_MyWatelegasTabActivity.class,
				ListSupport.next(menu)).setup().get();
		// The fragments are taken to be in the same order as the bills array, one tab per bill
		// type.
		List<Fragment> pages = tabs.getSupportFragmentManager().getFragments();
		ListView rows = null;
		for (int i = 0; i < bills.length; i++) {
			// rows is reassigned on each pass and so cannot be read inside a lambda; the separate
			// local tab is captured instead. After the loop rows holds the last tab, whose only
			// bill has account 3001.
			ListView tab = rows = (ListView) pages.get(i).getView().findViewById(R.id.fragment_listview);
			TestSupport.waitFor(() -> ListSupport.count(tab) == 1);
			assertEquals(bills[i][2], ListSupport.texts(tab, R.id.tvorder_subtitle).get(0));
		}
		// Tapping the last tab's single row opens the detail for account 3001, which the
		// assertions below check.
		ListSupport.tapItem(rows, 0);
		Intent open = ListSupport.next(tabs);
		assertEquals(Order_WatelegasDetailActivity.class.getName(), open.getComponent().getClassName());
		Order_WatelegasDetailActivity detail = Robolectric.buildActivity(Order_WatelegasDetailActivity.class, open).setup().get();
		assertEquals("3001", ((TextView) detail.findViewById(R.id.tv_payIssue)).getText().toString());
		assertEquals("\u00fa\ufffd\ufffd\ufffd", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void coinOrdersAreListedWithDetails() throws Exception {
		// The first call makes the server put a code for this phone into the smsCodes object; the
		// second call must echo that code as safe to be accepted.
		PaySupport.call("param=50&phone=13800000060");
		String code = server.store().object("smsCodes").getString("13800000060");
		PaySupport.call("param=51&userId=" + userId + "&phone=13800000060&qq=10001&amount=20&safe=" + code);
		Order_AnybiActivity orders = Robolectric.buildActivity(Order_AnybiActivity.class).setup().get();
		ListView rows = list(orders);
		// One coin order was placed, so exactly one row is expected; its detail shows QQ number
		// 10001 and the paid status.
		TestSupport.waitFor(() -> ListSupport.count(rows) == 1);
		ListSupport.tapItem(rows, 0);
		Order_AnybiDetailActivity detail = Robolectric.buildActivity(Order_AnybiDetailActivity.class,
				ListSupport.next(orders)).setup().get();
		assertEquals("10001", ((TextView) detail.findViewById(R.id.tv_customName)).getText().toString());
		assertEquals(detail.getString(R.string.order_pay_success), ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
	}
}
