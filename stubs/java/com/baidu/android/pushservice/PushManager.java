// Stand-in for the Baidu push SDK (com.baidu.android.pushservice, not served by any registry): no
// push service is reached; it only remembers whether push was started or stopped.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	private static boolean sWorking;

	public static void startWork(Context context, int loginType, String apiKey) {
		sWorking = true;
	}

	public static void stopWork(Context context) {
		sWorking = false;
	}

	public static boolean isPushEnabled(Context context) {
		return sWorking;
	}
}
