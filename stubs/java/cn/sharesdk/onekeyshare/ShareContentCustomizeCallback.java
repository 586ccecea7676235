// Stand-in for ShareSDK's onekeyshare module (cn.sharesdk, not served by any registry): lets the
// app change what is shared to each platform before it is shared.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
