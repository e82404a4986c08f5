/*
 * Decrypts Base64 text with AES in CBC mode under a caller-supplied Base64 key and IV, and
 * declares a native decryptor whose library is loaded when the class initializes.
 */
package com.gallaria.cisframework.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
	public static native byte[] aesDecrypt(String str);
	
	public static byte[] decryptContent(String secretKeyStr, String ivStr, String content) throws Exception
	{
		byte[] enCodeFormat = Base64.decode(secretKeyStr, Base64.DEFAULT);
		byte[] initParam = Base64.decode(ivStr, Base64.DEFAULT);
		SecretKeySpec secretKey = new SecretKeySpec(enCodeFormat, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		IvParameterSpec paramSpec = new IvParameterSpec(initParam);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
		byte[] bytes = Base64.decode(content, Base64.DEFAULT);
		// Errors such as a wrong key length, a wrong IV length or bad padding are thrown to the
		// caller.
		return cipher.doFinal(bytes);
	}
	static {
		System.loadLibrary("CISTool");
	}
}
