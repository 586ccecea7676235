/*
 * Covers launch behaviour: the guide pager, the tab shell in MainActivity and the home page. setUp
 * starts a server and clears shared preferences, so no preference set by one test reaches the
 * next. The tab tests swap in Host's shadows and call Host.embedActivities, so embedded tab
 * activities can be checked through getLocalActivityManager. The home tests idle the main looper
 * to deliver broadcasts and login changes before checking the screen.
 */
package com.cysalio.panjintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.ab.view.sliding.AbSlidingPlayView;
import com.cysalio.panjintong.host.Host;
import com.cysalio.panjintong.support.ListSupport;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.entity.Voucher;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.SharePrefereceHelper;

/** The start: guide pages, the tab shell and the home page, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Server whose ads list sets how many slides the home page must show.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		// Clears stored preferences so the welcome page value and other settings start empty in
		// every test.
		SharePrefereceHelper.resetPreference();
	}

	/**
	 * Reads the message text of the dialog layout used for the login and exit prompts.
	 */
	private static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.dia_message)).getText().toString();
	}

	@Test
	public void guidePagesAdvanceEveryThreeSecondsAndTheLastOneOpensTheApp() {
		GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpage);
		assertEquals(3, pager.getAdapter().getCount());
		// Idling the main looper for 3 s moves the pager one page at a time: 0 to 1, then 1 to 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(2, pager.getCurrentItem());
		View access = null;
		// Exactly one page child may show btn_access; meeting a second visible one fails the null
		// check.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.btn_access);
			if (button.getVisibility() == View.VISIBLE) {
				assertEquals(null, access);
				access = button;
			}
		}
		access.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// A second guide, left by a back press, finishes without opening MainActivity.
		GuidanceActivity again = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	@Config(shadows = { Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealTabActivity.class })
	public void tabShellSwitchesTabsGatesMyPayAndAsksBeforeExit() throws Exception {
		// Called before MainActivity is built so its tabs can host their activities under the Host
		// shadows listed above.
		Host.embedActivities();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomePageActivity);
		main.findViewById(R.id.main_tab_nearby).performClick();
		assertEquals("nearby", tabs.getCurrentTabTag());
		// The nearby tab's activity is started with value 3 in its intent.
		assertEquals(3, main.getLocalActivityManager().getCurrentActivity().getIntent().getIntExtra("value", 0));
		main.findViewById(R.id.main_tab_more).performClick();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MoreActivity);

		// With no user logged in, the mypay tab stays on homepage and asks for a login; accepting
		// starts LoginActivity.
		main.findViewById(R.id.main_tab_mypay).performClick();
		assertEquals("homepage", tabs.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomePageActivity);
		Dialog login = ShadowDialog.getLatestDialog();
		assertEquals("您还未登录，是否马上登录？", message(login));
		login.findViewById(R.id.dia_btn_pos).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back asks for confirmation and does not close the shell by itself.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您确定要退出盘锦通吗？", message(ShadowDialog.getLatestDialog()));
		assertFalse(main.isFinishing());

		// A plain finish broadcast is ignored; only one carrying paySuccess 5, the extra
		// CozyShowActivity's jump broadcasts in ResultContactTest, closes the shell. Idling
		// delivers each broadcast before its check.
		main.sendBroadcast(new Intent("finish"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		main.sendBroadcast(new Intent("finish").putExtra("paySuccess", 5));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	@Config(shadows = { Host.RealTabHost.class, Host.RealTabSpec.class, Host.RealTabActivity.class })
	public void myPayTabOpensForALoggedInUser() throws Exception {
		Host.embedActivities();
		// Logging in before the shell is built lets the mypay tab open instead of the login
		// prompt.
		TestSupport.loginAs("13800000002", "secret2");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_mypay).performClick();
		assertEquals("mypay", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof MyPayActivity);
	}

	@Test
	public void tabShellReleasesItsReceiver() throws Exception {
		ListSupport.assertReleasesReceivers(MainActivity.class, new Intent());
	}

	@Test
	public void homeShowsTheServersAdsAndRoutesASlideByItsLink() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		AbSlidingPlayView ads = (AbSlidingPlayView) home.findViewById(R.id.mAbSlidingPlayView);
		// Both loads finish asynchronously, so each is polled: the slides must match the store's
		// ads count, and the welcome image path must have been saved to preferences.
		assertTrue(TestSupport.waitFor(() -> ads.getViewPager().getAdapter().getCount() == server.store().list("ads").length()));
		assertTrue(TestSupport.waitFor(() -> SharePrefereceHelper.getInstance(home).getWelcomePage().endsWith("/img/welcome.png")));

		((View) ads.getViewPager().getChildAt(0)).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(VoucherDetailActivity.class.getName(), detail.getComponent().getClassName());
		Voucher voucher = detail.getParcelableExtra("voucher");
		assertEquals("1", voucher.getId());
		assertEquals("1", voucher.getStoreId());
	}

	@Test
	public void homeServiceButtonsAskForLoginOrOpenTheirScreens() throws Exception {
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_registed).getVisibility());
		// Paying needs a login, so the tap only shows the prompt and starts nothing.
		home.findViewById(R.id.pay_panjintong_id).performClick();
		assertEquals("您还未登录，是否马上登录？", message(ShadowDialog.getLatestDialog()));
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		// The discount button opens the voucher list without a login, with couponType 11 and
		// titleName 2.
		home.findViewById(R.id.pan_jin_tong_zhe_kou).performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(VoucherActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(11, list.getIntExtra("couponType", 0));
		assertEquals(2, list.getIntExtra("titleName", 0));

		// The login happens while the home page is open; idling lets the page react and hide its
		// login bar.
		TestSupport.loginAs("13800000003", "secret3");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.login_registed).getVisibility());
		// The card button passes the logged-in user's phone as userPhone.
		home.findViewById(R.id.card_peckage_panjintong_id).performClick();
		Intent cards = shadowOf(home).getNextStartedActivity();
		assertEquals(PanJinAddBanKCard.class.getName(), cards.getComponent().getClassName());
		assertEquals("13800000003", cards.getStringExtra("userPhone"));
	}

	@Test
	public void homeAsksAStoredUserWhoIsLoggedOutToLogInBeforePaying() throws Exception {
		TestSupport.loginAs("13800000003", "secret3");
		// The stored user is marked logged out before the home page is built, which must then show
		// the login bar and prompt on pay, as with no user at all.
		new UserInfoDao(RuntimeEnvironment.getApplication()).getCurrentLoginUser().setLoginStatus(false);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		assertEquals(View.VISIBLE, home.findViewById(R.id.login_registed).getVisibility());
		home.findViewById(R.id.pay_panjintong_id).performClick();
		assertEquals("您还未登录，是否马上登录？", message(ShadowDialog.getLatestDialog()));
		assertEquals(null, shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void homeShowsTheLoginBarAgainOnAFailedLoginAndReleasesItsReceiversWhenClosed() throws Exception {
		TestSupport.loginAs("13800000003", "secret3");
		// Receiver count before the screen exists, compared with the count after it is destroyed.
		int held = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		View bar = controller.get().findViewById(R.id.login_registed);
		assertEquals(View.GONE, bar.getVisibility());
		// A noLogin broadcast with failFlag "fail" brings the login bar back.
		controller.get().sendBroadcast(new Intent("noLogin").putExtra("failFlag", "fail"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Running the full pause, stop and destroy sequence must unregister every receiver the
		// screen registered.
		controller.pause().stop().destroy();
		assertEquals(held, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
	}
}
