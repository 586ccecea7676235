/*
 * Tests two SMS-confirmed purchases against the local server: recharging consumption coins in
 * SupayCurrencyActivity and buying QQ coins in AnyBiActivity. In both, the wrong code 000000 is
 * entered first and must be refused. Then the code the server stored for the phone is read from
 * its smsCodes object and entered. Checks cover the shown balance, the locally stored user, the
 * server's user and order records, and the screens opened afterwards.
 */
package com.cysalio.panjintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysalio.panjintong.support.ListSupport;
import com.cysalio.panjintong.support.PaySupport;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.sopaylife.order.Order_AnybiActivity;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
	/**
	 * The login phone is also the key under which the server files the SMS code it sent.
	 */
	private static final String PHONE = "13800000050";
	private StandInServer server;
	private String userId;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		userId = TestSupport.loginAs(PHONE, "secret1").getUserId();
	}

	/** Types the code into the SMS-code dialog now showing and confirms it. */
	private void enterCode(String code) throws Exception {
		// The dialog appears after a server reply, so the test waits until it exists and is
		// showing. The settle call after the click lets the confirm request finish before the
		// caller asserts.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.dia_et_input)).setText(code);
		d.findViewById(R.id.dia_btn_pos).performClick();
		PaySupport.settle();
	}

	private String sentCode() throws Exception {
		// Reads the code the server filed for PHONE, so it is called only after the code dialog
		// has been requested.
		return server.store().object("smsCodes").getString(PHONE);
	}

	@Test
	public void consumptionCoinsAreRechargedWithTheSmsCodeAndRecorded() throws Exception {
		SupayCurrencyActivity coins = Robolectric.buildActivity(SupayCurrencyActivity.class).setup().get();
		TextView rate = (TextView) coins.findViewById(R.id.tv_rec_rate);
		// The rate comes from the server. Waiting for it makes sure the screen has loaded before
		// an amount is picked.
		TestSupport.waitFor(() -> rate.getText().toString().contains("10"));
		GridView amounts = (GridView) coins.findViewById(R.id.gv_amount);
		// Picks the second amount cell, which the record below shows as 30. At the rate of 10
		// shown above, 30 × 10 credits 300 coins.
		amounts.performItemClick(amounts.getAdapter().getView(1, null, amounts), 1, 1);
		coins.findViewById(R.id.btn_recharge).performClick();
		enterCode("000000");
		// The failed code gives the recharge_failed toast. The next enterCode waits again for a
		// showing dialog.
		assertEquals(coins.getString(R.string.recharge_failed), ShadowToast.getTextOfLatestToast());
		enterCode(sentCode());
		assertEquals("300", ((TextView) coins.findViewById(R.id.tv_amount)).getText().toString());
		// The balance is checked in three places: the screen, the local user record (getSoMoney)
		// and the server's suMony field.
		assertEquals(300, new UserInfoDao(coins).getCurrentLoginUser().getSoMoney());
		assertEquals(300, server.store().find("users", "userId", userId).getInt("suMony"));
		// A correct code closes the dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		coins.findViewById(R.id.tv_rec_recorder).performClick();
		// The records screen is built from the intent the coins screen launched, so it gets
		// exactly the extras that screen put.
		ChargeRecordActivity records = Robolectric.buildActivity(ChargeRecordActivity.class, ListSupport.next(coins)).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_record);
		TestSupport.waitFor(() -> ListSupport.count(list) == 1);
		assertEquals("30", ListSupport.texts(list, R.id.item_record_amount).get(0));
		assertEquals("成功", ListSupport.texts(list, R.id.item_record_status).get(0));
	}

	@Test
	public void qqCoinsArePaidWithTheSmsCode() throws Exception {
		AnyBiActivity anyBi = Robolectric.buildActivity(AnyBiActivity.class).setup().get();
		((EditText) anyBi.findViewById(R.id.et_qqnum)).setText("10001");
		((EditText) anyBi.findViewById(R.id.et_amount)).setText("20");
		anyBi.findViewById(R.id.btn_ok).performClick();
		enterCode("000000");
		// The QQ-coin flow reports a wrong code with its own toast text rather than
		// recharge_failed.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		enterCode(sentCode());
		Intent done = ListSupport.next(anyBi);
		assertEquals(PaymentSuccessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(ServiceType.AnyBi, ((Order) done.getSerializableExtra("order")).getServiceType());
		// On success AnyBiActivity finishes and hands an AnyBi order to PaymentSuccessActivity,
		// whose check button opens the QQ-coin order list.
		assertTrue(anyBi.isFinishing());
		PaymentSuccessActivity success = Robolectric.buildActivity(PaymentSuccessActivity.class, done).setup().get();
		success.findViewById(R.id.btn_check).performClick();
		assertEquals(Order_AnybiActivity.class.getName(), ListSupport.next(success).getComponent().getClassName());
		JSONObject order = server.store().find("orders", "userId", userId);
		// On the server the order carries service "7", status "2", and the QQ number stored as
		// roleName.
		assertEquals("7", order.getString("service"));
		assertEquals("2", order.getString("status"));
		assertEquals("10001", order.getString("roleName"));
	}
}
