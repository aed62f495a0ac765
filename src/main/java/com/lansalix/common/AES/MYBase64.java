package com.lansalix.common.AES;

import android.util.Base64;

/**
 * Base64 text of bytes, and the AES file cipher of the MDM client ({@link AESUtils} with a key).
 */
public class MYBase64 {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static byte[] encrypt(String key, byte[] data) {
        return AESUtils.encrypt(data, key);
    }

    public static byte[] decrypt(String key, byte[] data) {
        return AESUtils.decrypt(data, key);
    }
}
