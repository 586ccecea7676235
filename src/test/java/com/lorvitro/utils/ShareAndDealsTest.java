/*
 * Tests sharing from the goods detail's share dialog, and the parsing of the deals feed into
 * ShopData objects and maps. setUp starts the server, so the detail screen has its good and the
 * feed has data. share() taps the share button, chooses a dialog button, runs the main looper, and
 * returns the params ShareSDK recorded last.
 */
package com.lorvitro.utils;

import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cysalio.panjintong.R;
import com.cysalio.panjintong.support.TestSupport;
import com.lorvitro.entity.ShopData;
import com.lorvitro.sopaylife.mall.GoodDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

/** Sharing (ShareManager, from the goods detail) and the deals feed (ShopDisplay). */
@RunWith(RobolectricTestRunner.class)
public class ShareAndDealsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * The dialog button picks the platform: positive shares to WeChat, neutral to SMS.
	 */
	private static Platform.ShareParams share(GoodDetailActivity a, int button) {
		a.findViewById(R.id.btn_v_share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShareSDK.getLastShareParams();
	}

	@Test
	public void goodsDetailSharesToWechatAndSms() throws Exception {
		GoodDetailActivity a = Robolectric.buildActivity(GoodDetailActivity.class,
				new Intent().putExtra("goodId", "4")).setup().get();
		assertTrue(waitFor(() -> "冷冻河蟹".equals(((TextView) a.findViewById(R.id.good_name)).getText().toString())));
		Platform.ShareParams wechat = share(a, AlertDialog.BUTTON_POSITIVE);
		assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
		assertEquals("冷冻河蟹", wechat.getTitle());
		// The link ends with the good's id, 4, under /supay/item/.
		assertTrue(wechat.getUrl().endsWith("/supay/item/4"));
		// WeChat gets share type 4 and SMS gets 1, and the image URL is empty rather than null.
		assertEquals(4, wechat.getShareType());
		assertEquals("", wechat.getImageUrl());
		assertEquals(1, share(a, AlertDialog.BUTTON_NEUTRAL).getShareType());
		assertEquals(ShortMessage.NAME, ShareSDK.getLastSharePlatform());
	}

	@Test
	public void dealsFeedIsParsedIntoShopDataAndMaps() {
		// The deals feed is read through an instance method and comes back as ShopData. Prices and
		// sales counts stay strings, for example "66" and "45".
		List<ShopData> hotpot = new ShopDisplay().getShopListData(RequestFactory.SHOP_IP);
		assertEquals(2, hotpot.size());
		assertEquals("重庆老火锅", hotpot.get(1).getDealName());
		assertEquals("66", hotpot.get(1).getNowMoney());
		assertEquals("100", hotpot.get(1).getShowMoney());
		assertEquals("45", hotpot.get(1).getSalesNum());
		// The nearby feed is read through a static method and comes back as maps keyed by the
		// feed's field names, with the values as strings.
		List<Map<String, Object>> nearby = ShopDisplay.getShopListDatas(RequestFactory.getShopUrl(1));
		assertEquals(1, nearby.size());
		assertEquals("老北京涮肉", nearby.get(0).get("shopName"));
		assertEquals("38", nearby.get(0).get("couponcrPrice"));
		assertEquals("88", nearby.get(0).get("couponorPrice"));
		assertEquals("120", nearby.get(0).get("buyedCount"));
	}
}
