// Stand-in for xUtils 2 (not served by any registry): logs to android.util.Log, tagged with the caller's class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private LogUtils() {
	}

	public static void i(String content) {
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String tag = caller.getClassName();
		Log.i(tag.substring(tag.lastIndexOf('.') + 1), content);
	}
}
