/*
 * Checks AESUtil and RSAUtil against the JDK's own crypto: content encrypted or signed here with
 * Cipher and Signature must be decrypted or verified by the utilities. The utilities take keys,
 * IVs, content and signatures as Base64 strings.
 */
package com.gallaria.cisframework.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilTest {
    /**
     * Standard Base64 with padding, the form both utilities receive.
     */
    private static String b64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Test
    public void aesDecryptsCbcContentAndAWrongKeyFails() throws Exception {
        // 16 ASCII bytes make an AES-128 key, and the IV is also 16 bytes, one AES block.
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        // 15 bytes of plaintext pad to one 16-byte block under PKCS5.
        byte[] plain = "the cat is well".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        String content = b64(cipher.doFinal(plain));

        assertArrayEquals(plain, AESUtil.decryptContent(b64(key), b64(iv), content));
        byte[] wrong = "0123456789abcdeX".getBytes(StandardCharsets.US_ASCII);
        // A key that differs only in its last byte must make decryptContent throw rather than
        // return other bytes; any Exception subtype passes.
        assertThrows(Exception.class, () -> AESUtil.decryptContent(b64(wrong), b64(iv), content));
    }

    @Test
    public void rsaAcceptsTheSignedMessageOnly() throws Exception {
        // The key pair uses the provider's default RSA size, and the public key goes out in its
        // standard encoded form as Base64.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("order 42".getBytes());
        String signature = b64(signer.sign());
        String pubKey = b64(pair.getPublic().getEncoded());

        assertTrue(RSAUtil.rsaVerifyContent(pubKey, "order 42", signature));
        // A one-character change to the message must fail against the same signature.
        assertFalse(RSAUtil.rsaVerifyContent(pubKey, "order 43", signature));
    }
}
