package com.lorvitro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class SharePrefereceHelperTest {

	@Test
	public void settingsSurviveANewHelperAndResetToDefaults() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharePrefereceHelper.resetPreference();
		SharePrefereceHelper helper = SharePrefereceHelper.getInstance(ctx);
		assertTrue(helper.isShowPic());
		helper.setShowPic(false);
		helper.setWelcomePage("http://host/welcome.png");
		SharePrefereceHelper.resetPreference();
		SharePrefereceHelper again = SharePrefereceHelper.getInstance(ctx);
		assertFalse(again.isShowPic());
		assertEquals("http://host/welcome.png", again.getWelcomePage());
	}
}
