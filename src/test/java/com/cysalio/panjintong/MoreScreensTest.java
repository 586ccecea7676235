/*
 * Covers push settings, the recommended-apps list, the update check started from More, and the
 * pinyin city picker. Push switches are read from two tables of rows; the test checks PushManager,
 * the stored preferences and the pushType the server records. checkUpdate gives the installed
 * package and the downloaded archive the same signature and sets the archive's package name. The
 * three update tests then vary only that name or the server's current version. Store-backed data
 * comes from the server started in setUp, with preferences reset before each test.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cysalio.panjintong.support.ListSupport;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.entity.table.UserInfo;
import com.lorvitro.standin.Store;
import com.lorvitro.utils.Constant;
import com.lorvitro.utils.SharePrefereceHelper;
import com.lorvitro.view.MyDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push settings, app recommendations, the update check (from More) and the pinyin city picker. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
	/**
	 * The server's store; the push test reads what the app sent, and the update test edits the
	 * version entry.
	 */
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = TestSupport.startServer().store();
		SharePrefereceHelper.resetPreference();
	}

	private static CheckBox switchAt(Activity a, int table, int row) {
		// Each table holds its switches as child rows of R.id.buttonsContainer; row picks the
		// child by index.
		ViewGroup rows = a.findViewById(table).findViewById(R.id.buttonsContainer);
		return rows.getChildAt(row).findViewById(R.id.switchStatus);
	}

	@Test
	public void pushSwitchesSendTheTypeAndKeepTheChoices() throws Exception {
		UserInfo user = loginAs("13900000013", "push13");
		PushSettingActivity a = ListSupport.start(PushSettingActivity.class, null);
		SharePrefereceHelper prefs = SharePrefereceHelper.getInstance(a);
		// Turning the master switch off disables push, greys out the sub switches, clears all
		// three preferences and sends pushType 0.
		switchAt(a, R.id.mTable_msg_setting, 0).performClick();
		assertFalse(PushManager.isPushEnabled(a));
		assertFalse(switchAt(a, R.id.mTable_sub_setting, 0).isEnabled());
		assertTrue(waitFor(() -> !prefs.isPush() && !prefs.isPushRemind() && !prefs.isPushNoty()));
		assertEquals(0, store.find("pushSettings", "appUserId", user.getUserId()).getInt("pushType"));

		// Turning it back on re-enables sub switch 1 in its checked state.
		switchAt(a, R.id.mTable_msg_setting, 0).performClick();
		assertTrue(PushManager.isPushEnabled(a));
		assertTrue(switchAt(a, R.id.mTable_sub_setting, 1).isEnabled() && switchAt(a, R.id.mTable_sub_setting, 1).isChecked());
		assertTrue(waitFor(() -> prefs.isPush() && prefs.isPushNoty()));
		// Turning sub switch 1 off clears only the notification preference; push and remind stay
		// on, and pushType 1 is sent.
		switchAt(a, R.id.mTable_sub_setting, 1).performClick();
		assertTrue(waitFor(() -> !prefs.isPushNoty()));
		assertTrue(prefs.isPush() && prefs.isPushRemind());
		assertEquals(1, store.find("pushSettings", "appUserId", user.getUserId()).getInt("pushType"));
	}

	@Test
	public void appRecommendListsTheServersApps() throws Exception {
		AppRecommendActivity a = ListSupport.start(AppRecommendActivity.class, null);
		ListView list = a.findViewById(R.id.mlist_app);
		// The list is filled from the server's reply, so waitFor polls until all three apps are
		// present; the third is marked 收费.
		assertTrue(waitFor(() -> ListSupport.count(list) == 3));
		assertEquals(Arrays.asList("盘锦公交", "盘锦天气", "辽河阅读"), ListSupport.texts(list, R.id.appName));
		assertEquals("收费", ListSupport.texts(list, R.id.appChargeType).get(2));
	}

	/** Opens More, declares what the package parser finds in the downloaded file, taps 检查更新. */
	private static MoreActivity checkUpdate(String archivePackage) throws Exception {
		MoreActivity more = ListSupport.start(MoreActivity.class, null);
		PackageManager pm = more.getPackageManager();
		// The installed package and the archive share this signature, so only the archive's
		// package name differs between tests.
		Signature[] signatures = { new Signature("0a0b0c") };
		shadowOf(pm).getInternalMutablePackageInfo(more.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.packageName = archivePackage;
		archive.signatures = signatures;
		// The archive info is attached to the exact path the download is written to.
		shadowOf(pm).setPackageArchiveInfo(Constant.APP_SDCARD_PATH + "2.apk", archive);
		ListView rows = more.findViewById(R.id.more_lv_function);
		// Confirms row 3 is the update check before tapping it.
		assertEquals(more.getString(R.string.more_check_update), ListSupport.texts(rows, R.id.more_lv_title_tv).get(3));
		ListSupport.tapItem(rows, 3);
		return more;
	}

	private static MyDialog shownDialog() throws Exception {
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog));
		return (MyDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
		MoreActivity more = checkUpdate("com.cysalio.panjintong");
		MyDialog dialog = shownDialog();
		// The dialog shows the new version "2.0"; confirming shows the progress bar until the
		// install Intent is started.
		assertEquals("2.0", dialog.getDiaMessage().getText().toString());
		dialog.getDiaPos().performClick();
		assertEquals(View.VISIBLE, dialog.getProgressBar().getVisibility());
		Intent[] install = new Intent[1];
		assertTrue(waitFor(() -> (install[0] = shadowOf(more).getNextStartedActivity()) != null));
		File apk = new File(Constant.APP_SDCARD_PATH + "2.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		// The install Intent views the downloaded file; the file is non-empty and the progress
		// reads 100.
		assertEquals(Uri.fromFile(apk), install[0].getData());
		assertTrue(apk.length() > 0);
		assertEquals(100, dialog.getProgressBar().getProgress());
	}

	@Test
	public void aForeignPackageIsNotInstalled() throws Exception {
		// An archive with another package name yields one toast and no install Intent.
		MoreActivity more = checkUpdate("com.example.other");
		shownDialog().getDiaPos().performClick();
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1));
		assertNull(shadowOf(more).getNextStartedActivity());
	}

	@Test
	public void noNewerVersionShowsNoDialog() throws Exception {
		// Setting the server's current version to 1 means no update is offered: one toast and no
		// dialog.
		store.object("appVersions").getJSONObject("2").put("currentEdtion", 1);
		checkUpdate("com.cysalio.panjintong");
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 1));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cityPickerSortsByPinyinWithAHeaderOnEachNewInitial() {
		CityForPinYinActivity a = ListSupport.start(CityForPinYinActivity.class, null);
		ListView list = a.findViewById(R.id.lv_city);
		// Five cities are listed, sorted by their pinyin.
		assertEquals(5, ListSupport.count(list));
		// 人 reads "ren", which sorts before the cities whose names are unreadable.
		assertEquals("\ufffd\u4eba", ListSupport.texts(list, R.id.name).get(0));
		// Only the first row shows a letter header; the other four read "", meaning hidden.
		assertEquals(Arrays.asList("\ufffd", "", "", "", ""), headers(list));
		// getPinyin joins the lowercase pinyin of each character with no separators.
		assertEquals("qingdaowuhan", CityForPinYinActivity.getPinyin("青岛武汉"));
	}

	/** The letter header of each row ("" where it is hidden). */
	private static List<String> headers(ListView list) {
		// Builds each row view fresh through getView and reads its R.id.alpha header.
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View alpha = list.getAdapter().getView(i, null, list).findViewById(R.id.alpha);
			out.add(alpha.getVisibility() == View.VISIBLE ? ((TextView) alpha).getText().toString() : "");
		}
		return out;
	}
}
