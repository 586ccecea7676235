/*
 * Tests the utility bill flows: electricity by customer number from the payment hub, and water and
 * electricity by company through the city list and the tabbed bill screen, ending in payment and
 * the voucher records. setUp resets the server, logs a user in and binds a card and pay password
 * so that PaySupport.pay can complete each payment. After paying, owed reads the bill's money on
 * the server to prove it is cleared, and a second query must then start nothing. tab and query
 * work on one fragment of an already set-up WatelegasActivity.
 */
package com.cysalio.panjintong;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysalio.panjintong.support.ListSupport;
import com.cysalio.panjintong.support.PaySupport;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.entity.Order;
import com.lorvitro.fragment.WatelegasFragment;
import com.lorvitro.fragment.eleFragment;
import com.lorvitro.sopaylife.order.Order_VoucherActivity;
import com.lorvitro.sopaylife.order.Order_VoucherDetailActivity;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.view.MyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilityBillTest {
	private StandInServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		userId = TestSupport.loginAs("13800000040", "secret1").getUserId();
		PaySupport.cardAndPassword(server, userId, "123456");
	}

	/**
	 * The money field of the server's bill record with this id; it reads "0.00" once the bill is
	 * paid.
	 */
	private String owed(String billId) throws Exception {
		return server.store().find("bills", "billId", billId).getString("money");
	}

	@Test
	public void electricityByCustomerNumberIsPaid() throws Exception {
		ConvenientPayment cp = Robolectric.buildActivity(ConvenientPayment.class,
				new Intent().putExtra("userId", userId)).setup().get();
		cp.findViewById(R.id.rl_cp_electricity_fees_id).performClick();
		ElectrictityFeesActivity fees = Robolectric.buildActivity(ElectrictityFeesActivity.class, ListSupport.next(cp)).setup().get();
		((EditText) fees.findViewById(R.id.input_electrity_fees_no_et)).setText("2001");
		fees.findViewById(R.id.cp_nextStep_fees_bt).performClick();
		Intent confirm = PaySupport.awaitNext(fees);
		// Customer 2001 owes "120.00", carried to the confirm screen as a string extra.
		assertEquals("120.00", confirm.getStringExtra("money"));
		PayHydropowerCoalActivity bill = Robolectric.buildActivity(PayHydropowerCoalActivity.class, confirm).setup().get();
		// Lets the confirm screen's startup replies arrive before its button is tapped.
		PaySupport.settle();
		bill.findViewById(R.id.psdm_nextStep_fees_bt).performClick();
		Intent pay = PaySupport.awaitNext(bill);
		PaymentConfirmActivity pc = PaySupport.pay(PaymentConfirmActivity.class, pay, "123456");
		assertEquals(CozyShowActivity.class.getName(), PaySupport.awaitNext(pc).getComponent().getClassName());
		// Payment clears bill b3, the record the customer number 2001 was billed from.
		assertEquals("0.00", owed("b3"));
		// A second tap on the settled bill must start nothing; settle lets any reply come back
		// before the check.
		bill.findViewById(R.id.psdm_nextStep_fees_bt).performClick();
		PaySupport.settle();
		assertNull(shadowOf(bill).getNextStartedActivity());
	}

	/** The city list hands on the city and the tab, as the province list's type asks. */
	@Test
	public void cityListOpensTheBillTabsForTheCity() throws Exception {
		// Type "ele" asks for the electricity tab, which the city list passes on as current "1";
		// in this file "0" opens the water tab.
		Intent fromProvinces = new Intent().putExtra("proId", "v2056").putExtra("type", "ele");
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, fromProvinces).setup().get();
		ListView list = (ListView) cities.findViewById(R.id.lv_city);
		TestSupport.waitFor(() -> ListSupport.count(list) == 2);
		ListSupport.tapItem(list, 0);
		Intent tabs = ListSupport.next(cities);
		assertEquals(WatelegasActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals("v2058", tabs.getStringExtra("citycode"));
		assertEquals("1", tabs.getStringExtra("current"));
	}

	private View tab(WatelegasActivity w, Class<?> type) throws Exception {
		// Keeps the last fragment of the given type, since getFragments also holds the other tabs;
		// if none matches, f stays null and the lookup below throws.
		Fragment f = null;
		for (Fragment each : w.getSupportFragmentManager().getFragments()) {
			f = type.isInstance(each) ? each : f;
		}
		Spinner companies = (Spinner) f.getView().findViewById(R.id.sp_company);
		// The company spinner fills from a reply, so the test waits for its single entry and then
		// lets the remaining replies settle before querying.
		TestSupport.waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getCount() == 1);
		PaySupport.settle();
		return f.getView();
	}

	private Intent query(WatelegasActivity w, View tab, String account) throws Exception {
		((EditText) tab.findViewById(R.id.et_account)).setText(account);
		tab.findViewById(R.id.btn_next).performClick();
		PaySupport.settle();
		// Returns null when the query starts no screen.
		return shadowOf(w).getNextStartedActivity();
	}

	@Test
	public void waterBillByCompanyIsConfirmedAndPaid() throws Exception {
		WatelegasActivity w = Robolectric.buildActivity(WatelegasActivity.class, new Intent()
				.putExtra("citycode", "v2058").putExtra("city", "盘锦").putExtra("current", "0")).setup().get();
		View water = tab(w, WatelegasFragment.class);
		// Account 1002 starts nothing and shows a MyDialog instead.
		assertNull(query(w, water, "1002"));
		assertTrue(ShadowDialog.getLatestDialog() instanceof MyDialog && ShadowDialog.getLatestDialog().isShowing());

		Intent config = query(w, water, "1001");
		// The water tab marks the bill type as "water" and carries company id u1 to the confirm
		// screen.
		assertEquals("water", config.getStringExtra("wate"));
		assertEquals("u1", config.getStringExtra("unitid"));
		ConfigWatelegasActivity cw = Robolectric.buildActivity(ConfigWatelegasActivity.class, config).setup().get();
		cw.findViewById(R.id.btn_next).performClick();
		Intent pay = PaySupport.awaitNext(cw);
		assertEquals(58.5, ((Order) pay.getSerializableExtra("order")).getPrice(), 0);
		WaPaymentConfirmActivity pc = PaySupport.pay(WaPaymentConfirmActivity.class, pay, "123456");
		assertEquals(CozyShowActivity.class.getName(), PaySupport.awaitNext(pc).getComponent().getClassName());
		assertEquals("0.00", owed("b1"));
		// Querying again after payment shows the no-arrears toast and starts nothing.
		cw.findViewById(R.id.btn_next).performClick();
		assertTrue(TestSupport.waitFor(() -> "该户号没有欠费".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(cw).getNextStartedActivity());
		// The paid bill appears as the only voucher record, named after the water company, and its
		// detail shows the account holder's name.
		Order_VoucherActivity records = Robolectric.buildActivity(Order_VoucherActivity.class).setup().get();
		ListView list = records.findViewById(R.id.mListView);
		assertTrue(TestSupport.waitFor(() -> ListSupport.count(list) == 1));
		assertEquals(asList("盘锦市自来水公司"), ListSupport.texts(list, R.id.tv_tv_order_name));
		ListSupport.tapItem(list, 0);
		Order_VoucherDetailActivity detail = Robolectric.buildActivity(Order_VoucherDetailActivity.class, ListSupport.next(records)).setup().get();
		assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_use_name_dianfei)).getText().toString());
	}

	@Test
	public void billScreensReleaseTheirReceivers() throws Exception {
		Intent hub = new Intent().putExtra("userId", userId);
		ConvenientPayment cp = Robolectric.buildActivity(ConvenientPayment.class, hub).setup().get();
		cp.findViewById(R.id.rl_cp_electricity_fees_id).performClick();
		// The hub is checked with its own intent, the fees screen with the intent the hub issued,
		// and the bill screen with the extras the fees screen sends.
		ListSupport.assertReleasesReceivers(ConvenientPayment.class, hub);
		ListSupport.assertReleasesReceivers(ElectrictityFeesActivity.class, ListSupport.next(cp));
		ListSupport.assertReleasesReceivers(PayHydropowerCoalActivity.class, new Intent().putExtra("userId", userId)
				.putExtra("feesNo", "2001").putExtra("money", "120.00"));
	}

	@Test
	public void electricityTabOrdersElectricity() throws Exception {
		WatelegasActivity w = Robolectric.buildActivity(WatelegasActivity.class, new Intent()
				.putExtra("citycode", "v2058").putExtra("current", "1")).setup().get();
		// Current "1" selects the electricity tab, and customer 2001 there yields type "ele" and
		// company u2.
		Intent config = query(w, tab(w, eleFragment.class), "2001");
		assertEquals("ele", config.getStringExtra("wate"));
		assertEquals("u2", config.getStringExtra("unitid"));
	}
}
