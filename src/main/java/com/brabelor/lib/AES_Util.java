package com.brabelor.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES_Util {

	// The app's fixed 128-bit key
	static final byte[] KEY = "brabelor.JudyZoo".getBytes();

	/**
	 * AES 로 암호화한 값을 한 줄의 Base64 로 돌려준다.
	 * 
	 * @param str
	 * @return String
	 */
	public static String encrypt(String str) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
		return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
