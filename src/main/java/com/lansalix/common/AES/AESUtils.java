package com.lansalix.common.AES;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM/NoPadding (128-bit tag) with a 128-bit key derived from the key text by PBKDF2 over a
 * random salt, so any key text can be used. The output is the salt (16 bytes), the IV (12 bytes),
 * then the cipher text; altered input fails to decrypt.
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
            byte[] head = new byte[16 + 12];
            if (mode == Cipher.ENCRYPT_MODE) {
                new SecureRandom().nextBytes(head);
            } else {
                System.arraycopy(content, 0, head, 0, head.length);
                content = Arrays.copyOfRange(content, head.length, content.length);
            }
            byte[] keyBytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(
                    new PBEKeySpec(key.toCharArray(), Arrays.copyOf(head, 16), 10000, 128)).getEncoded();
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(head, 16, 12));
            byte[] out = cipher.doFinal(content);
            if (mode == Cipher.DECRYPT_MODE) {
                return out;
            }
            byte[] result = Arrays.copyOf(head, head.length + out.length);
            System.arraycopy(out, 0, result, head.length, out.length);
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException("AES failed", e);
        }
    }
}
