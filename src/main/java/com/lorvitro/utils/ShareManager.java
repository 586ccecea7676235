/*
 * Shows the ShareSDK one-key share dialog filled from a SharingInfo and adjusts content per target
 * platform. showVoucherShare initialises the SDK with the stored context, sets the dialog style,
 * notification and every content field, then attaches ShareContentCustomize, whose onShare runs
 * for the chosen platform before sending and strips images for Wechat and short-message shares.
 */
package com.lorvitro.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;

import com.lorvitro.entity.SharingInfo;
import com.lidroid.xutils.util.LogUtils;
import com.cysalio.panjintong.R;

/**
 * function:分享相关操作
 * 
 */
public class ShareManager {
	private final static String TAG = "ShareManager";
	/**
	 * Used to initialise the SDK, read the app-name string and show the dialog.
	 */
	private Context context;
	public ShareManager(Context context){
		this.context = context;
	}
	
	/**
	 * 分享提示
	 * @param mSharingInfo
	 */
	public void showVoucherShare(SharingInfo mSharingInfo) {
		
		// Initialised on every call, before the share object is built.
		ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setDialogMode();
        // 定制分享面板样式
        oks.setTheme(OnekeyShareTheme.SKYBLUE);
        oks.disableSSOWhenAuthorize();
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.app_icon, context.getString(com.ab.R.string.app_name));
        oks.setTitle(mSharingInfo.getTitle());
        oks.setTitleUrl(mSharingInfo.getTitleUrl());
        oks.setText(mSharingInfo.getText());
        oks.setImagePath(mSharingInfo.getImagePath());//sdcard的路径
        oks.setImageUrl(mSharingInfo.getImageUrl());
        oks.setUrl(mSharingInfo.getUrl());
        oks.setSite(mSharingInfo.getSite());
        oks.setSiteUrl(mSharingInfo.getSiteUrl());
        // Per-platform changes happen in this callback, after the generic fields above are set.
        oks.setShareContentCustomizeCallback(new ShareContentCustomize());
        oks.show(context);
	}
	
	// 实现ShareContentCustomizeCallback接口，根据不同的平台自定义分享内容
	public class ShareContentCustomize implements ShareContentCustomizeCallback {

		@Override
		public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
			
			// Wechat shares drop both image sources and use share type 4; platforms other than
			// these two keep the fields from showVoucherShare unchanged.
			if (Wechat.NAME.equals(platform.getName())) {
				LogUtils.i(platform.getName());
				paramsToShare.setImagePath("");
				paramsToShare.setImageUrl("");
		        paramsToShare.setShareType(4);
			}else if (ShortMessage.NAME.equals(platform.getName())) {
				// Short-message shares also drop both images and use share type 1.
				paramsToShare.setImagePath("");
				paramsToShare.setImageUrl("");
		        paramsToShare.setShareType(1);
			}
		}

	}
}
