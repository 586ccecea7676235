/*
 * Writes a bitmap as a full-quality JPEG in the app's external storage folder, replacing any file
 * of the same name, and returns its path or null.
 */
package com.lorvitro.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片保存
 */
public class PhotoManager {

	/**
	 * 把图片存为 APP_SDCARD_PATH/name.jpg，返回文件路径；没有图片或写入失败时返回 null。
	 */
	public static String saveToSdCard(Bitmap bitmap, String name) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Constant.APP_SDCARD_PATH);
		// The result of mkdirs is not checked; a folder that still does not exist shows up as an
		// IOException when the stream opens.
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				return null;
			}
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
