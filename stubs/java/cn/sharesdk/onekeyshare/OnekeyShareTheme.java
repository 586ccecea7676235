// Stand-in for ShareSDK's onekeyshare module (cn.sharesdk, not served by any registry).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC, SKYBLUE
}
