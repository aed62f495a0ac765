package com.lansalix.common.AES;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with a 128-bit key derived from the key text (its MD5), so any key text
 * can be used.
 */
public class AESUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static byte[] encrypt(String content, String key) {
        return encrypt(content.getBytes(UTF_8), key);
    }

    public static byte[] encrypt(byte[] content, String key) {
        return doFinal(Cipher.ENCRYPT_MODE, content, key);
    }

    public static byte[] decrypt(byte[] content, String key) {
        return doFinal(Cipher.DECRYPT_MODE, content, key);
    }

    private static byte[] doFinal(int mode, byte[] content, String key) {
        try {
            byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
            return cipher.doFinal(content);
        } catch (Exception e) {
            throw new IllegalArgumentException("AES failed", e);
        }
    }
}
