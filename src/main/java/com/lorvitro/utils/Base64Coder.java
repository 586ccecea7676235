package com.lorvitro.utils;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Coder {

	/**
	 * Base64 with a line break after every 76 characters.
	 */
	public static String encodeLines(byte[] data) {
		return Base64.encodeToString(data, Base64.DEFAULT);
	}
}
