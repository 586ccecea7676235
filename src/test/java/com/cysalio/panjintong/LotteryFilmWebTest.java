/*
 * Covers the screens that open web pages: the lottery hall, the film site reached from the channel
 * grid, NewsDisplayActivity's WebView handling, and the WebAppInterface bridge that pages call to
 * pay. Nothing is rendered; the tests read the Intents each screen starts and the ShadowWebView's
 * recorded loads, history and client. The bridge tests seed orders in the server's store and call
 * the bridge methods directly. They then check the Order serialized into the next Intent, or that
 * no Intent follows. Starts that happen after an asynchronous reply are read through nextStarted,
 * which polls.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.ListSupport.next;
import static com.cysalio.panjintong.support.ListSupport.start;
import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lorvitro.config.CF;
import com.lorvitro.entity.Order;
import com.lorvitro.entity.ServiceType;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.service.WebAppInterface;
import com.lorvitro.sopaylife.order.Order_ChargeActivity;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The lottery gateway, the film site, the web screens and the payment bridge of their pages. */
@RunWith(RobolectricTestRunner.class)
public class LotteryFilmWebTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
	}

	/**
	 * Polls until the activity has started something; the one-element array carries the Intent out
	 * of the lambda, which can only capture effectively final locals.
	 */
	private Intent nextStarted(Activity a) throws InterruptedException {
		Intent[] got = new Intent[1];
		waitFor(() -> (got[0] = next(a)) != null);
		return got[0];
	}

	private static String name(Intent i) {
		return i.getComponent().getClassName();
	}

	/**
	 * WebBrowser and NewsDisplayActivity both hold their WebView under R.id.news_display_wv, so
	 * one helper serves both.
	 */
	private static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.news_display_wv));
	}

	private static void tapChannel(ChannelActivity c, int position) {
		GridView grid = c.findViewById(R.id.gv_channel);
		// The row view comes from the adapter's getView, so the click reaches the grid's item
		// listener with a view for that position.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	@Test
	public void lotteryHallAsksForLoginThenOpensTheGatewayPage() throws Exception {
		// Without a logged-in user, the lottery hall starts LoginActivity right away.
		assertEquals(LoginActivity.class.getName(), name(next(start(LotteryActivity.class, new Intent()))));
		loginAs("13800000001", "123456");
		LotteryActivity hall = start(LotteryActivity.class, new Intent());
		assertEquals(7, ((GridView) hall.findViewById(R.id.gv_lottery)).getAdapter().getCount());
		// After login, the hall shows seven tiles and also starts WebBrowser on its own, once its
		// data arrives.
		Intent page = nextStarted(hall);
		assertEquals(WebBrowser.class.getName(), name(page));
		// The gateway URL is the server base plus the hall path, with USERID carrying the
		// logged-in account name.
		String url = server.base() + "/lottery/hall.html?USERID=13800000001";
		assertEquals(url, page.getStringExtra("url"));
		ChannelActivity channel = start(ChannelActivity.class, new Intent());
		// Channel position 8 must lead to the same gateway URL as the hall.
		tapChannel(channel, 8);
		Intent fromChannel = nextStarted(channel);
		assertEquals(url, fromChannel.getStringExtra("url"));
		WebBrowser browser = start(WebBrowser.class, fromChannel);
		assertEquals("彩票", ((TextView) browser.findViewById(R.id.nd_act_title_tv)).getText().toString());
		// WebBrowser titles this page 彩票 and loads the URL exactly as passed.
		assertEquals(url, web(browser).getLastLoadedUrl());
	}

	@Test
	public void filmTicketsOpenTheFilmSiteForTheUser() throws Exception {
		ChannelActivity channel = start(ChannelActivity.class, new Intent());
		tapChannel(channel, 9);
		// Channel position 9 needs a login first; after login it passes CF.FIML_URL followed by
		// the account name.
		assertEquals(LoginActivity.class.getName(), name(next(channel)));
		loginAs("13800000002", "123456");
		tapChannel(channel, 9);
		Intent film = next(channel);
		assertEquals(CF.FIML_URL + "13800000002", film.getStringExtra("url"));
		WebBrowser browser = start(WebBrowser.class, film);
		// The loaded URL differs from the passed one, so only its path on the server base is
		// checked.
		assertTrue(web(browser).getLastLoadedUrl().startsWith(server.base() + "/spiderwap/movie_home.html?"));
	}

	@Test
	public void webScreenLoadsKeepsLinksInsideAndStepsBack() throws Exception {
		NewsDisplayActivity news = start(NewsDisplayActivity.class, new Intent()
				.putExtra("newsUrl", "http://203.0.113.10:19003/supayservice/news.jsp").putExtra("title", "盘锦信息"));
		ShadowWebView web = web(news);
		// The news URL is passed with a fixed host, but the page is loaded from the server base
		// with the same path.
		assertEquals(server.base() + "/supayservice/news.jsp", web.getLastLoadedUrl());
		// Runs the page-finished callbacks, so the client's post-load handling is done before
		// links are tested.
		web.performSuccessfulPageLoadClientCallbacks();
		String link = server.base() + "/supayservice/news.jsp?newsId=1";
		WebView view = news.findViewById(R.id.news_display_wv);
		// A link on the same site returns true and is loaded by the WebView itself.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, link));
		assertEquals(link, web.getLastLoadedUrl());
		// Runs the work posted to the main looper, so the WebView's visibility update has been
		// applied.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		// Two history entries mean the back key must call goBack once instead of leaving the
		// screen.
		web.pushEntryToHistory(server.base() + "/supayservice/news.jsp");
		web.pushEntryToHistory(link);
		news.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		news.findViewById(R.id.ll_nda_return_id).performClick();
		assertTrue(news.isFinishing());
	}

	@Test
	public void webScreenOpensALinkToAnotherSiteInTheBrowserAndReadsNoFiles() throws Exception {
		NewsDisplayActivity news = start(NewsDisplayActivity.class, new Intent()
				.putExtra("newsUrl", "http://203.0.113.10:19003/supayservice/news.jsp").putExtra("title", "盘锦信息"));
		WebView view = news.findViewById(R.id.news_display_wv);
		// A link to another host returns true, but the WebView stays on the news page; an
		// ACTION_VIEW Intent hands the link to another app.
		assertTrue(web(news).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.com/ad.html"));
		assertEquals(server.base() + "/supayservice/news.jsp", web(news).getLastLoadedUrl());
		Intent browser = next(news);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://example.com/ad.html", browser.getDataString());
		assertFalse(view.getSettings().getAllowFileAccess());
	}

	@Test
	public void pageBridgeChecksOrdersBeforePaying() throws Exception {
		UserInfo user = loginAs("13800000003", "123456");
		// Two orders for the user, with service codes "6" and "8" and prices stored as strings.
		server.store().add("orders", new JSONObject().put("orderId", "901").put("userId", user.getUserId())
				.put("service", "6").put("status", "1").put("orderPrice", "4"));
		server.store().add("orders", new JSONObject().put("orderId", "902").put("userId", user.getUserId())
				.put("service", "8").put("status", "1").put("orderPrice", "45.00"));
		WebBrowser browser = start(WebBrowser.class, new Intent().putExtra("url", server.base() + "/lottery/hall.html"));
		WebAppInterface bridge = (WebAppInterface) web(browser).getJavascriptInterface("");
		// Order 901 becomes a Lottery Order priced 4.0, and the comma list "0,1,2" is split into
		// the pay-type array.
		bridge.paymentRequest("13800000003", "901", "4", "0,1,2");
		Order order = (Order) nextStarted(browser).getSerializableExtra("order");
		assertEquals("901", order.getOrderId());
		assertEquals(4.0, order.getPrice(), 0);
		assertEquals(ServiceType.Lottery, order.getServiceType());
		assertArrayEquals(new String[] { "0", "1", "2" }, order.getPayType());
		// paymentRequestFilm takes only an order id; order 902 leads to PaymentConfirmActivity as
		// a Cinemacket order.
		bridge.paymentRequestFilm("902");
		Intent film = nextStarted(browser);
		assertEquals(PaymentConfirmActivity.class.getName(), name(film));
		assertEquals(ServiceType.Cinemacket, ((Order) film.getSerializableExtra("order")).getServiceType());
		// Order 999 is not in the store, so a toast is shown and nothing is started.
		bridge.paymentRequest("13800000003", "999", "4", "0,1,2");
		assertTrue(waitFor(() -> ShadowToast.getLatestToast() != null));
		assertNull(next(browser));
	}

	@Test
	public void pageBridgeResultsGoToTheResultScreens() throws Exception {
		WebBrowser paid = start(WebBrowser.class, new Intent().putExtra("url", server.base() + "/lottery/hall.html"));
		((WebAppInterface) web(paid).getJavascriptInterface("")).paymentRequestAliPay("7", "", "8", "1");
		// The result is acted on only after a delay, so the main looper is advanced two seconds
		// before the next Intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent success = next(paid);
		assertEquals(PaymentSuccessActivity.class.getName(), name(success));
		assertEquals(ServiceType.Cinemacket, ((Order) success.getSerializableExtra("order")).getServiceType());
		assertEquals("webAppinteface", success.getStringExtra("flag"));
		assertTrue(paid.isFinishing());
		WebBrowser gaveUp = start(WebBrowser.class, new Intent().putExtra("url", server.base() + "/lottery/hall.html"));
		((WebAppInterface) web(gaveUp).getJavascriptInterface("")).paymentRequestAliPay("7", "", "5", "4");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Order_ChargeActivity.class.getName(), name(next(gaveUp)));
		assertTrue(gaveUp.isFinishing());
	}
}
