/*
 * One end-to-end Robolectric test of setting and deleting frequent addresses. It gives a user a
 * company address on the local server, logs in and waits for the location client to report the
 * city. It then goes from personal info to the address screen, searches on the map screen, picks
 * the first result and deletes both addresses. After each step it checks the server's user record,
 * the locally stored user and the text on screen.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.standin.AccountEndpoints;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.utils.StringUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	@Test
	public void homeAddressIsPickedOnTheMapShownAndDeleted() throws Exception {
		StandInServer server = startServer();
		// The server keeps the account under the user name and an MD5 of name plus password. The
		// company address is added before login, so there is something to delete later.
		AccountEndpoints.user(server.store(), "13900000021", StringUtil.md5("13900000021secret21"))
				.put("companyAddress", "兴隆台区石油大街");
		loginAs("13900000021", "secret21");
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.mLocationClient.start();
		// The city reaches preferences asynchronously from the location client, so the test polls
		// for it before opening any screen.
		assertTrue(waitFor(() -> SharePrefereceHelper.getInstance(app).getLocCity().equals("盘锦市")));

		IndivinfoAcitivity info = Robolectric.buildActivity(IndivinfoAcitivity.class).setup().get();
		((android.view.View) info.findViewById(R.id.title).getParent()).performClick();
		ActivityController<FreqAddressActivity> freqController = Robolectric.buildActivity(FreqAddressActivity.class,
				shadowOf(info).getNextStartedActivity()).setup();
		FreqAddressActivity freq = freqController.get();
		freq.findViewById(R.id.layout_homesetting).performClick();
		Intent toMap = shadowOf(freq).getNextStartedActivity();
		// Tapping the home row must send where=0 to the map screen.
		assertEquals(0, toMap.getIntExtra("where", -1));

		SetAddressActivity map = Robolectric.buildActivity(SetAddressActivity.class, toMap).setup().get();
		((TextView) map.findViewById(R.id.tv_searchKey)).setText("市府");
		map.findViewById(R.id.iv_search).performClick();
		// The search finishes the map screen and starts the result list, which is opened from that
		// intent.
		assertTrue(waitFor(map::isFinishing));
		LocationListActivity list = Robolectric.buildActivity(LocationListActivity.class,
				shadowOf(map).getNextStartedActivity()).setup().get();
		assertTrue(shadowOf((ListView) list.findViewById(R.id.lv_location)).performItemClick(0));
		assertTrue(waitFor(list::isFinishing));

		JSONObject user = server.store().find("users", "userName", "13900000021");
		assertEquals("兴隆台区市府大街", user.getString("homeAddress"));
		// The server keeps the latitude as its own string field, while the local record keeps
		// latitude and longitude as one comma-joined string.
		assertEquals("41.1197", user.getString("homeLatitude"));
		assertEquals("41.1197,122.0707", new UserInfoDao(freq).getCurrentLoginUser().getHomeLatlng());
		// Pausing and resuming the address screen makes it reload, so the chosen home address
		// appears.
		freqController.pause().resume();
		TextView home = (TextView) freq.findViewById(R.id.tv_home);
		assertEquals("兴隆台区市府大街", home.getText().toString());
		freq.findViewById(R.id.del_company).performClick();
		// Deleting the company address must clear only that field and leave the home address.
		assertTrue(waitFor(() -> user.optString("companyAddress").isEmpty()));
		assertEquals("兴隆台区市府大街", user.getString("homeAddress"));

		freq.findViewById(R.id.del_home).performClick();
		assertTrue(waitFor(() -> home.getText().toString().equals(freq.getString(R.string.address_click_setting))));
		assertEquals("", user.getString("homeAddress"));
		assertEquals("", new UserInfoDao(freq).getCurrentLoginUser().getHomeAddress());
	}
}
