/*
 * Checks the account screen both logged out and logged in. Logged out, it shows the login prompt
 * and a dialog that leads to LoginActivity. Logged in, its rows open their screens and a switch
 * button logs out. Only the second test calls loginAs, so the first relies on no user being logged
 * in after startServer.
 */
package com.cysalio.panjintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cysalio.panjintong.support.ListSupport;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.sopaylife.order.Order_VoucherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

@RunWith(RobolectricTestRunner.class)
public class MyPayActivityTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void loggedOutAsksForLogin() {
		// Nobody has logged in, so the screen shows its login button and exactly one dialog.
		MyPayActivity pay = Robolectric.buildActivity(MyPayActivity.class).setup().get();
		assertEquals(View.VISIBLE, pay.findViewById(R.id.no_login_ll_btn).getVisibility());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_btn_pos).performClick();
		assertEquals(LoginActivity.class.getName(), ListSupport.next(pay).getComponent().getClassName());
	}

	@Test
	public void rowsOpenTheirScreensAndSwitchLogsOut() throws Exception {
		String userId = TestSupport.loginAs("13800000010", "secret1").getUserId();
		MyPayActivity pay = Robolectric.buildActivity(MyPayActivity.class).setup().get();
		assertEquals("13800000010", ((TextView) pay.findViewById(R.id.tv_mobile)).getText().toString());
		ListView rows = (ListView) pay.findViewById(R.id.mp_function_display_lv);
		// Rows 0 and 2 both open MyVoucherUseDetails and differ only in the couponType extra
		// checked below.
		Class<?>[] screens = { MyVoucherUseDetails.class, PanJinAddBanKCard.class, MyVoucherUseDetails.class,
				Order_VoucherActivity.class, NewsDisplayActivity.class };
		for (int i = 0; i < screens.length; i++) {
			ListSupport.tapItem(rows, i);
			Intent open = ListSupport.next(pay);
			assertEquals(screens[i].getName(), open.getComponent().getClassName());
			// The bank card row passes the user id.
			if (i == 1) {
				assertEquals(userId, open.getStringExtra("userId"));
			} else if (i == 2) {
				// Row 2 asks for couponType 11, the member cards.
				assertEquals(11, open.getIntExtra("couponType", 0));
			}
		}
		pay.findViewById(R.id.btn_Switch).performClick();
		assertEquals(LoginActivity.class.getName(), ListSupport.next(pay).getComponent().getClassName());
		// Switching clears the current login user and marks the stored user as logged out.
		assertNull(new UserInfoDao(pay).getCurrentLoginUser());
		assertFalse(new UserInfoDao(pay).findUserById("13800000010").isLoginStatus());
	}
}
