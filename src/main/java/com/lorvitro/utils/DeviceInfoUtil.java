/*
 * Reads the app's version name and a device id; the version falls back to "" when it is missing or
 * the package lookup fails, and the id falls back to Build.SERIAL.
 */
package com.lorvitro.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备信息
 */
public class DeviceInfoUtil {

	/**
	 * 应用版本名 (versionName)，取不到时为 ""
	 */
	public static String getAppVersion(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			// versionName is null when the manifest declares none.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备序列号：ANDROID_ID，没有时用 Build.SERIAL。 Needs no permission.
	 */
	public static String getDeviceSeriNum(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id != null ? id : Build.SERIAL;
	}
}
