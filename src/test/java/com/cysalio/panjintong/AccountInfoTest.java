/*
 * Robolectric tests of the account and avatar screens. Before each test a local server is started
 * and a user is logged in through TestSupport. The tests drive activities by clicking views and by
 * handing results back through ShadowActivity. They then check screen text, result codes, the
 * server's stored user record and the locally stored current user, polling asynchronous effects
 * with waitFor.
 */
package com.cysalio.panjintong;

import static com.cysalio.panjintong.support.TestSupport.loginAs;
import static com.cysalio.panjintong.support.TestSupport.startServer;
import static com.cysalio.panjintong.support.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvitro.dao.UserInfoDao;
import com.lorvitro.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// Every test runs with this user logged in; its phone number is also the user name that
		// the server stores and that the screens show.
		loginAs("13900000011", "secret11");
	}

	@Test
	public void accountAndPersonalInfoShowTheLoginUser() throws Exception {
		MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		assertEquals("13900000011", ((TextView) account.findViewById(R.id.tv_phoneNum)).getText().toString());
		IndivinfoAcitivity info = Robolectric.buildActivity(IndivinfoAcitivity.class).setup().get();
		assertEquals("13900000011", ((TextView) info.findViewById(R.id.tv_userName)).getText().toString());
		// Leaving the personal-info screen by its back control must set result code 1.
		info.findViewById(R.id.top_back).performClick();
		assertEquals(1, shadowOf(info).getResultCode());
	}

	@Test
	public void pickedAndCroppedPictureIsUploadedAsTheAvatar() throws Exception {
		IndivinfoAcitivity info = Robolectric.buildActivity(IndivinfoAcitivity.class).setup().get();
		info.findViewById(R.id.iv_pic).performClick();
		Intent toSelect = shadowOf(info).getNextStartedActivity();
		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class, toSelect).setup().get();
		ShadowActivity shadow = shadowOf(select);
		select.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picker's result carries a content URI, and the screen answers it by requesting a
		// crop, which is checked next.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A solid blue 150 × 150 bitmap is returned as the crop's data extra, so the avatar shown
		// later can be recognised by its colour.
		Bitmap photo = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE); // generated pictures have every channel at 0x80 or more
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// user is the live JSON object in the server's store, so the waitFor below sees the field
		// as soon as the upload handler writes it.
		JSONObject user = server.store().find("users", "userName", "13900000011");
		assertTrue(waitFor(() -> user.optString("userPicurl").contains("/img/avatar-")));
		// The upload must also update the local user record, giving it a picture URL and a
		// non-null userPicoder.
		assertTrue(waitFor(() -> new UserInfoDao(info).getCurrentLoginUser().getUserPicurl() != null));
		assertNotNull(new UserInfoDao(info).getCurrentLoginUser().getUserPicoder());
		MyPayActivity pay = Robolectric.buildActivity(MyPayActivity.class).setup().get();
		ImageView shown = pay.findViewById(R.id.iv_touxiang);
		assertTrue(waitFor(() -> shown.getDrawable() instanceof BitmapDrawable));
		int pixel = ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0);
		// The image shown on the pay screen must come from the uploaded picture: its first pixel
		// must be strongly blue and almost free of red, which a solid blue bitmap passes with blue
		// at 0xFF and red at 0.
		assertTrue(Color.blue(pixel) > 0xc0 && Color.red(pixel) < 0x40);
	}

	@Test
	public void cropThatReturnsNoDataClosesThePicker() throws Exception {
		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(select);
		select.findViewById(R.id.btn_pick_photo).performClick();
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/1")));
		// A crop result with no intent is the no-data case, and the picker must then finish.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(select.isFinishing());
	}

	@Test
	public void pictureViewerReturnsThePageShown() throws Exception {
		// Two image URLs on the local server; the viewer opens at position 1, the second image.
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList(server.base() + "/img/a.png", server.base() + "/img/b.png"));
		PictureScan scan = Robolectric.buildActivity(PictureScan.class,
				new Intent().putStringArrayListExtra("urls", urls).putExtra("position", 1)).setup().get();
		assertEquals(1, ((ViewPager) scan.findViewById(R.id.viewpage)).getCurrentItem());
		// Finishing the viewer must report result 1 and put the index of the page shown in the
		// position extra.
		scan.finish();
		assertEquals(1, shadowOf(scan).getResultCode());
		assertEquals(1, shadowOf(scan).getResultIntent().getIntExtra("position", -1));
	}
}
