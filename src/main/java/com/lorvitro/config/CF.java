/*
 * Holds two page URLs used by the app, set together as one group by the static initializer and
 * read through public static fields.
 */
package com.lorvitro.config;

public class CF {

	/**
	 * Both stay empty until the class loads and its initializer runs.
	 */
	public static String FIML_URL = "";
	public static String FIML_ORDER_URL = "";

	private static void formal() { // 正式
		FIML_URL = "http://m.spider.com.cn/movie_home.html?utm_campaign=PRB_AD_10010suz_szltdyp_20141013&utm_medium=PRB_AD&utm_source=10010suz&mobile=";
		FIML_ORDER_URL = "http://m.spider.com.cn/movieOrder.html?utm_campaign=PRB_AD_10010suz_szltdyp_20141013&utm_medium=PRB_AD&utm_source=10010suz&mobile=";
	}

	private static void test() { // 测试
		FIML_URL = "http://test.spider.com.cn:8080/spiderwap/movie_home.html?utm_source=10010suz&mobile=";
		FIML_ORDER_URL = "http://test.spider.com.cn:8080/spiderwap/movieOrder.html?utm_source=10010suz&mobile=";
	}

	static {
		// Runs once at class load and picks the test group; calling formal() here instead switches
		// both URLs together.
		test();
	}

}
