/*
 * Checks paging and read-marking in the message list, plus the empty case. Twenty messages with
 * ids 4 to 23 are added to those the server already seeds. The first page holds 20 rows with id 23
 * first; a footer load brings the total to 23, with the seeded welcome message last. Clicking that
 * row must flag it as read locally and store a read record for message "1".
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.lorvitro.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	@Test
	public void messagesArePagedAndMarkedRead() throws Exception {
		StandInServer server = startServer();
		// All share one creation time, so the order checked below cannot come from the dates.
		for (int i = 4; i <= 23; i++) {
			server.store().add("messages", new JSONObject().put("messageId", "" + i).put("messageTitle", "通知" + i)
					.put("messageContent", "内容" + i).put("messageCreatedate", "2015-04-01 10:00:00"));
		}
		String userId = loginAs("13900000031", "secret31").getUserId();
		MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.mListView);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
		assertEquals("通知23", ((Map<?, ?>) list.getAdapter().getItem(0)).get("messageTitle"));

		((AbPullToRefreshView) messages.findViewById(R.id.mPullRefreshView)).footerLoad();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 23));
		assertEquals("欢迎使用盘锦通", ((Map<?, ?>) list.getAdapter().getItem(22)).get("messageTitle"));

		shadowOf(list).performItemClick(22);
		// The read flag is compared as Integer 1, and the change appears only after the server
		// replies.
		assertTrue(waitFor(() -> Integer.valueOf(1).equals(((Map<?, ?>) list.getAdapter().getItem(22)).get("mesageisRead"))));
		assertEquals(userId, server.store().find("messageReads", "messageId", "1").getString("userId"));
	}

	@Test
	public void noMessagesSaysSo() throws Exception {
		// Empties the store's own message array in place, so the app's request sees no messages
		// and a toast is shown.
		JSONArray seeded = startServer().store().list("messages");
		while (seeded.length() > 0) {
			seeded.remove(0);
		}
		loginAs("13900000032", "secret32");
		Robolectric.buildActivity(MyMessageActivity.class).setup();
		assertTrue(waitFor(() -> "暂无消息".equals(ShadowToast.getTextOfLatestToast())));
	}
}
