/*
 * Verifies SHA256withRSA signatures. create decodes a Base64 X.509 public key and prepares a
 * Signature for verification, verify checks a Base64 signature over a message, and
 * rsaVerifyContent does both in one call. A native verifier is also declared, with its library
 * loaded when the class initializes.
 */
package com.gallaria.cisframework.utility;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;

public class RSAUtil {
	public static native boolean rsaVerify(String Message,String Signature);
	public static boolean rsaVerifyContent(String pubKey ,String message,String signature)
	{
		RSAUtil m =  RSAUtil.create(pubKey);
		// A fresh instance is built per call, so no Signature state carries over; a bad key yields
		// false.
		return m != null && m.verify(signature, message);
		
	}
	private Signature m_signature;
	static {
		System.loadLibrary("CISTool");
	}
	private static PublicKey getPublicKey(String pubKey) {
        byte[] publicKeyBase64 = Base64.decode(pubKey.getBytes(),Base64.DEFAULT);
       
        return getPublicKey(publicKeyBase64);
    }

	/**
	 * Returns null, after printing the error, when the bytes are not a valid X.509 RSA public key;
	 * create turns that into a null result.
	 */
	public static PublicKey getPublicKey(byte[] publicKeyBase64) {
	   
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBase64);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
	public static RSAUtil create(String pubKey) {
        PublicKey publicKey = getPublicKey(pubKey);
        if(publicKey == null){
            return null;
        }

        try {
        	Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
        	signature.initVerify(publicKey);

            RSAUtil rsaUtil = new RSAUtil();
            rsaUtil.m_signature = signature;
            return rsaUtil;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static final String KEY_ALGORITHM = "RSA";
    private static final String SIGN_ALGORITHMS = "SHA256withRSA";
    public boolean verify(String sign, String message) {
        try {
            // The signature is decoded with NO_WRAP and the message converted with the platform
            // default charset; any exception, including bad Base64, yields false.
            return verify(Base64.decode(sign, Base64.NO_WRAP), message.getBytes());
        } catch (Exception e) {
            return false;
        }
    }

    public boolean verify(byte[] signature, byte[] message) {
        try {
            // The Signature object is reused across calls; verify resets it, so each call checks
            // only its own message.
            m_signature.update(message);
            return m_signature.verify(signature);
        } catch (SignatureException e) {
            e.printStackTrace();
        }
        return false;
    }

}
