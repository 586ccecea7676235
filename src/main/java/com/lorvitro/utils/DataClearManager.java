package com.lorvitro.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的数据
 */
public class DataClearManager {

	/**
	 * 清除 shared_prefs 下的所有文件。 The app's own preferences ("SoPay_PROVIDE") are also
	 * cleared through their editor, since Android keeps loaded preferences in memory.
	 */
	public static void cleanSharedPreference(Context context) {
		context.getSharedPreferences("SoPay_PROVIDE", Context.MODE_PRIVATE)
				.edit().clear().commit();
		deleteContents(new File(context.getApplicationInfo().dataDir,
				"shared_prefs"));
	}

	/**
	 * 清除内部缓存 (getCacheDir() 的内容)
	 */
	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	private static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			file.delete();
		}
	}
}
