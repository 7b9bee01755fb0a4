package com.mellenor.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 请求参数的 DES 加密 (MD5Req 在 isEncrypted 为 "1" 时使用)。
 * DES/ECB/PKCS5Padding with the first 8 bytes of the UTF-8 key; the result is Base64 without line
 * breaks. The server decrypts with the same key.
 */
public class DesUtils {

	public static final String key = "desKey88";

	public static String encode(String key, String data) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key.
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		SecretKey secretKey = factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
