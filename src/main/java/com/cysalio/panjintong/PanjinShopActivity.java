/*
 * Shows the web page from the "urlPath" extra in a WebView with JavaScript turned on, keeping link
 * navigation inside the view.
 */
package com.cysalio.panjintong;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ab.activity.AbActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 网店页面: the web shop of a coupon sold online (the list row's eshopUrl, extra "urlPath").
 */
@ContentView(R.layout.activity_panjin_shop)
public class PanjinShopActivity extends AbActivity {
	@ViewInject(R.id.panjin_shop_wv)
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links loading in this WebView instead of handing
		// them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("urlPath"));
	}

	@OnClick(R.id.act_back)
	public void btnActBackClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		// The system back key walks the page history first and leaves only when nothing is left to
		// go back to. The title-bar button always closes at once.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
