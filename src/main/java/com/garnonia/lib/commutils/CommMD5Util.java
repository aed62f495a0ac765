/*
 * Computes MD5 digests of strings or file contents and formats them as lower-case hex through a
 * shared nibble table. Both entry points pass the 16-byte digest to toHex.
 */
package com.garnonia.lib.commutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex.
 */
public class CommMD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The MD5 of the string's UTF-8 bytes; null gives null. */
    public static String getMD5String(String text) {
        if (text == null) {
            return null;
        }
        MessageDigest md5 = newDigest();
        return toHex(md5.digest(text.getBytes(Charset.forName("UTF-8"))));
    }

    /** The MD5 of the file's content; a file that cannot be read throws. */
    public static String getMD5(File file) throws NoSuchAlgorithmException, IOException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                md5.update(buffer, 0, n);
            }
            return toHex(md5.digest());
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // The string variant wraps the checked exception as unchecked, while getMD5 declares
            // it instead.
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift undoes sign extension. Byte 0xAB shifts to -6, and & 0xf
            // gives 10, which is 'a'; the low nibble is 11, 'b', so the pair is "ab".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
