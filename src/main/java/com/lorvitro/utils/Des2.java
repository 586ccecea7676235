package com.lorvitro.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密 (DES/ECB/PKCS5Padding)。 The key is the first 8 bytes of the key text, padded with
 * zero bytes when shorter; the cipher text is lowercase hex.
 */
public class Des2 {
	private SecretKeySpec key;

	public Des2(String keyText) {
		byte[] bytes = new byte[8];
		byte[] src = keyText.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(src, 0, bytes, 0, Math.min(src.length, 8));
		key = new SecretKeySpec(bytes, "DES");
	}

	public String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] out = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : out) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public String decrypt(String hex) throws Exception {
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++) {
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
	}
}
