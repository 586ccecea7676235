package com.cysalio.panjintong;

import android.os.Bundle;

/**
 * 网页浏览: the web screen opened with extras "url" and "title". It is NewsDisplayActivity (same
 * WebView, links to its own site kept inside, history, the page's JavaScript bridge) under the
 * extra name "url".
 */
public class WebBrowser extends NewsDisplayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("newsUrl", getIntent().getStringExtra("url"));
		super.onCreate(savedInstanceState);
	}
}
