/*
 * Tests the More screen's picture switch, its feedback, clear-cache and about rows, and the
 * screens those rows open. Each test starts the server and calls
 * SharePrefereceHelper.resetPreference first. The function list rows used are 0 for feedback, 1
 * for clear cache and 2 for about.
 */
package com.cysalio.panjintong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.standin.StandInServer;
import com.lorvitro.utils.SharePrefereceHelper;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		SharePrefereceHelper.resetPreference();
	}

	private MoreActivity more() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	private static void tap(ListView rows, int position) {
		// Passes the adapter's row view for the position, so the list's item listener runs as it
		// would for a tap.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
	}

	@Test
	public void pictureSwitchWritesThePreferenceTheCouponListsRead() {
		MoreActivity more = more();
		CheckBox pic = (CheckBox) more.findViewById(R.id.switchStatus);
		// The switch starts checked; one click sets isShowPic to false and shows a toast.
		assertTrue(pic.isChecked());
		pic.performClick();
		assertFalse(SharePrefereceHelper.getInstance(more).isShowPic());
		assertEquals("已关闭优惠券图片显示", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackAsksForLoginFirstThenSendsTheText() throws Exception {
		MoreActivity more = more();
		ListView rows = (ListView) more.findViewById(R.id.more_lv_function);
		// Feedback without a login starts LoginActivity rather than FeedbackActivity.
		tap(rows, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

		TestSupport.loginAs("13800000001", "secret1");
		tap(rows, 0);
		Intent open = shadowOf(more).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		// An empty submit is refused with a toast. The text entered next, with its ampersand and
		// spaces, must be stored unchanged as the last feedback entry.
		feedback.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_advice)).setText("缴费 & 查询 很方便");
		feedback.findViewById(R.id.btn_submit).performClick();
		// The returned flag is not asserted; the toast and the stored entry checked next show that
		// the submit went through.
		TestSupport.waitFor(feedback::isFinishing);
		assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
		JSONArray stored = server.store().list("feedback");
		assertEquals("缴费 & 查询 很方便", stored.getJSONObject(stored.length() - 1).getString("content"));
	}

	@Test
	public void clearCacheEmptiesThePreferencesOnConfirm() {
		MoreActivity more = more();
		SharePrefereceHelper.getInstance(more).setWelcomePage("http://host/w.png");
		tap((ListView) more.findViewById(R.id.more_lv_function), 1);
		// Clearing needs the dialog's positive button; afterwards the welcome page preference
		// reads as "".
		ShadowDialog.getLatestDialog().findViewById(R.id.dia_btn_pos).performClick();
		assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast());
		assertEquals("", SharePrefereceHelper.getInstance(more).getWelcomePage());
	}

	@Test
	public void aboutShowsTheInstalledVersion() {
		MoreActivity more = more();
		tap((ListView) more.findViewById(R.id.more_lv_function), 2);
		Intent open = shadowOf(more).getNextStartedActivity();
		AboutusActivity about = Robolectric.buildActivity(AboutusActivity.class, open).setup().get();
		// The about screen shows the installed version as "版本号 V1.0".
		assertEquals("版本号 V1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
	}
}
