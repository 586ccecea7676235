/*
 * Shows the about-us screen: after field injection it sets the title and a version label built
 * from the app version, sends an ABOUT_US request whose response both callbacks ignore, and
 * handles two clicks, one dialing the number shown in tVhotlinePhone and the other closing the
 * screen.
 */
package com.cysalio.panjintong;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.lorvitro.utils.DeviceInfoUtil;
import com.lorvitro.utils.JsonService;
import com.lorvitro.utils.RequestFactory;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * @Description: 关于我们
 */
@ContentView(R.layout.activity_about_us)
public class AboutusActivity extends AbActivity  {

	@ViewInject(R.id.top_title_tv)
	private TextView actTitle;
	@ViewInject(R.id.tv_version)
	private TextView tVersion;
	@ViewInject(R.id.hotline_phone_no)
	private TextView tVhotlinePhone;

	private JsonService js;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to run after super.onCreate and before any field is used; until then
		// actTitle, tVersion and tVhotlinePhone are null.
		ViewUtils.inject(this);
		js = new JsonService(this);
		actTitle.setText(getString(R.string.more_about_us));
		tVersion.setText("版本号 V"+DeviceInfoUtil.getAppVersion(this));

		js.request(RequestFactory.ABOUT_US, Map.class, new JsonService.OnResponseListener() {

			public void onResponseSuccess(Object response) {
			}

			public void onResponseFailure(HttpException error, String msg) {

			}

		});
	}

	@OnClick({ R.id.ll_login_return_id, R.id.ll_hotline_phone_no })
	public void btnActBackClick(View v) {
		switch (v.getId()) {
		case R.id.ll_hotline_phone_no:
			// The dial URI comes from the label's trimmed text, so whatever tVhotlinePhone shows
			// is the number called; e.g. text " 400 " gives tel:400.
			Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tVhotlinePhone.getText().toString().trim()));
			startActivity(dialIntent);
			break;
		case R.id.ll_login_return_id:
			finish();
			break;

		default:
			break;
		}
	}


}
