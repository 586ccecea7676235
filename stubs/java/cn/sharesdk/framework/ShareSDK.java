// Stand-in for ShareSDK (cn.sharesdk, not served by any registry): nothing is sent anywhere. A
// platform's share() only records here what it was asked to share.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static String sLastPlatform;
	private static Platform.ShareParams sLastParams;

	public static void initSDK(Context context) {
	}

	static void record(String platform, Platform.ShareParams params) {
		sLastPlatform = platform;
		sLastParams = params;
	}

	/** Name of the platform that last shared, or null. */
	public static String getLastSharePlatform() {
		return sLastPlatform;
	}

	public static Platform.ShareParams getLastShareParams() {
		return sLastParams;
	}
}
