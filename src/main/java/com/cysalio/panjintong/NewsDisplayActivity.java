/*
 * Shows a news web page in a WebView, with the title and address taken from the intent extras
 * "title" and "newsUrl". The address is passed through JsonService.address before loading. A
 * loading layout stays visible until onPageFinished posts to myHandler, which hides it and shows
 * the WebView. Clicked links load in place only when their host matches the news address's host;
 * any other link goes to an ACTION_VIEW intent. Both the return button and the back key step back
 * through the WebView's history before closing the screen.
 */
package com.cysalio.panjintong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.service.WebAppInterface;
import com.lorvitro.utils.JsonService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 新闻网页展示页面
 */
@ContentView(R.layout.news_display)
public class NewsDisplayActivity extends Activity {
	private boolean isVisible;
	/** 返回控件 */
	@ViewInject(R.id.ll_nda_return_id)
	private LinearLayout llViewReturn;
	/** 标题控件 */
	@ViewInject(R.id.nd_act_title_tv)
	private TextView mTextView;
	/** WebView控件 */
	@ViewInject(R.id.news_display_wv)
	private WebView mWebView;
	@ViewInject(R.id.ll_web_loading)
	private LinearLayout ll_loading;
	@ViewInject(R.id.web_img)
	private ImageView loadImage;
	@ViewInject(R.id.tv_web__tips)
	private TextView tvPageLoading;
	/**
	 * Created during construction on the main thread, so handleMessage runs there. Its content is
	 * ignored: any message hides the loader and shows the page.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ll_loading.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		llViewReturn = (LinearLayout) findViewById(R.id.ll_nda_return_id);

		llViewReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back through page history first and finishes only when there is none left.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});
		
		// The app's cache directory is reused as the WebView's app cache path.
		String appCachePath = this.getApplicationContext().getCacheDir()
				.getAbsolutePath();
		// The raw extra is kept so both the first load and the host check in
		// shouldOverrideUrlLoading resolve it the same way.
		String newsUrl = getIntent().getStringExtra("newsUrl");
		String title = getIntent().getStringExtra("title");
		mTextView.setText(title);
		
		technologySet(appCachePath, newsUrl);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void technologySet(String appCachePath, final String newsUrl) {
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(false);
		mWebView.getSettings().setAppCacheEnabled(true);
		
		mWebView.addJavascriptInterface(new WebAppInterface(this, newsUrl), "");
		mWebView.setWebViewClient(new WebViewClient() {
			// 网页中的链接在当前WebView中打开; a link to another site, which must not reach the page
			// bridge, opens in the browser.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Compares hosts of the clicked URL and the resolved news address. For example, a
				// link on the same host as the news page loads here, while a link to another host
				// opens through ACTION_VIEW. TextUtils.equals also treats two null hosts as equal.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(JsonService.address(newsUrl)).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true tells the WebView the click was handled; the same-host case loads
				// it explicitly just above.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			// 当页面完成加载的时候取消loading
			@Override
			public void onPageFinished(WebView view, String url) {
				if (!isVisible) {
					// The value 1 is not read by myHandler; any message swaps the views.
					myHandler.sendEmptyMessage(1);
				}
				super.onPageFinished(view, url);
			};

			// 出现错误时的处理
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.d("aaaa", "error=" + description);
				// Shows the error as "code/description", for example an errorCode of -2 gives
				// "-2/" followed by the description.
				Toast.makeText(
						NewsDisplayActivity.this,
						new StringBuilder().append(errorCode).append("/")
								.append(description), Toast.LENGTH_LONG).show();
			};

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
		// The first load uses the same address mapping as the host comparison above.
		mWebView.loadUrl(JsonService.address(newsUrl));

	}

	/** 监听back事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes back in the page history when there is one; otherwise the default
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) { // 表示按返回键
			mWebView.goBack(); // 后退
			return true; // 已处理
		}
		return super.onKeyDown(keyCode, event);
	}

}
