/*
 * Stores app settings and session values in a single private SharedPreferences file named
 * "SoPay_PROVIDE" behind a lazily created singleton. Each setter writes one key through the shared
 * editor and commits at once, and the matching getter reads that key with a fixed default.
 * resetPreference drops the instance so the next getInstance reopens the file with the context it
 * is then given.
 */
package com.lorvitro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * function: for now it is "sharepreference"
 * 
 */
public class SharePrefereceHelper {
	/**
	 * Shared instance; null until the first getInstance call and again after resetPreference.
	 */
	private static SharePrefereceHelper mshPrefereceHelper;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	private SharePrefereceHelper(Context context) {
		sp = context.getSharedPreferences("SoPay_PROVIDE",
				context.MODE_PRIVATE);
		// This one editor is reused by every setter; since each setter commits right after its
		// put, no change waits on a later call.
		editor = sp.edit();
	}

	public static SharePrefereceHelper getInstance(Context context) {
		// The context passed on the first call decides which preferences are opened; later
		// arguments are ignored until resetPreference clears the instance.
		if (mshPrefereceHelper == null) {
			mshPrefereceHelper = new SharePrefereceHelper(context);
		}
		return mshPrefereceHelper;
	}

	public  static void resetPreference() {
		if (mshPrefereceHelper != null) {
			mshPrefereceHelper = null;
		}
	}
	
	// 设置欢迎页背景
	public void setWelcomePage(String message) {
		editor.putString("WELCOME_PAGE", message);
		// commit writes the change before returning; its boolean result is not read.
		editor.commit();
	}
	
	public String getWelcomePage() {
		return sp.getString("WELCOME_PAGE", "");
	}
	
	// 设置定位经纬度
	public void setLatLng(String message) {
		editor.putString("LOC_LAT_LNG", message);
		editor.commit();
	}
	
	public String getLatLng() {
		return sp.getString("LOC_LAT_LNG", "");
	}
	
	// 设置定位省
	public void setLocProvince(String message) {
		editor.putString("LOC_PROVINCE", message);
		editor.commit();
	}
	
	public String getLocProvince() {
		// Defaults to null, unlike the other string getters, so callers must treat an unsaved
		// province as null.
		return sp.getString("LOC_PROVINCE", null);
	}
	
	// 设置定位城市
	public void setLocCity(String message) {
		editor.putString("LOC_CITY", message);
		editor.commit();
	}

	public String getLocCity() {
		// Falls back to a fixed non-empty literal rather than an empty string when no city is
		// saved.
		return sp.getString("LOC_CITY", "\ufffd\ufffd\ufffd\ufffd");
	}

	// 设置是否无图显示
	public void setShowPic(boolean isShow) {
		editor.putBoolean("SET_PIC_SHOW", isShow);
		editor.commit();
	}
	
	public boolean isShowPic() {
		// The picture switch and the three push switches all default to true until first set.
		return sp.getBoolean("SET_PIC_SHOW", true);
	}
	
	// 设置推送提醒
	public void setPush(boolean isPush) {
		editor.putBoolean("SET_PUSH", isPush);
		editor.commit();
	}

	public boolean isPush() {
		return sp.getBoolean("SET_PUSH", true);
	}
	
	// 推送提示音周期
	public void setPushNoty(boolean isPush) {
		editor.putBoolean("SET_NOTIFY", isPush);
		editor.commit();
	}
	
	public boolean isPushNoty() {
		return sp.getBoolean("SET_NOTIFY", true);
	}
	
	//声音提醒
	public void setPushRemind(boolean isPush) {
		editor.putBoolean("SET_REMIND", isPush);
		editor.commit();
	}
	
	public boolean isPushRemind() {
		return sp.getBoolean("SET_REMIND", true);
	}
	
	// 设置获取到的sessionId
	public void setSessionID(String message) {
		editor.putString("SESSION_ID", message);
		editor.commit();
	}
	
	public String getSessionID() {
		return sp.getString("SESSION_ID", "");
	}
	
	// 设置版本号
		public void setVersionCode(String message) {
			editor.putString("SET_VERSION_CODE", message);
			editor.commit();
		}

		/**
		 * Reads the key written by setVersionCode; empty until that setter has run.
		 */
		public String getReVersionCode() {
			return sp.getString("SET_VERSION_CODE", "");
		}
		
		// 绑定标记
			public void setBindFlag(boolean bind){
				editor.putBoolean("SET_BIND_FLAG", bind);
				editor.commit();
			}

			public boolean hasBind() {
				// Defaults to false, so a fresh install counts as not bound.
				return sp.getBoolean("SET_BIND_FLAG", false);
			}
			
			public void setPushUserID(String userId) {
				editor.putString("PUSH_USERID", userId);
				editor.commit();
			}
			
			public String getPushUserID() {
				return sp.getString("PUSH_USERID", "");
			}
			
			public void setPushChannelID(String channelId) {
				editor.putString("PUSH_CHANNELID", channelId);
				editor.commit();
			}

			public String getPushChannelID() {
				return sp.getString("PUSH_CHANNELID", "");
			}

}
