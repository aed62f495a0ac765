/*
 * Encrypts a short password by a plain modPow with a hex modulus read from PAConfig and a fixed
 * hex exponent, returning uppercase hex. consBigInteger lays out the plaintext block as two ASCII
 * length digits, one byte per character, then nonzero random bytes up to the modulus byte length.
 * Encrypt raises that block to the exponent and left-pads the hex to 256 characters.
 */
package com.pingan.core.im.utils;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.log.PALog;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RSACoder {
    public static final int ENCRYPT_YZT = 1; // yzt公钥
    public static final int ENCRYPT_TXT = 2; // txt公钥
    public static final int ENCRYPT_UM = 3; // um公钥

    private final static String TAG = RSACoder.class.getSimpleName();
    private final static String KEY_PUBLICKEY_TXT = "PUBLICKEY_TXT"; // RSA加密参数
    private final static String PUBLICEXPONENT = "10001"; // 公钥指数参数

    /**
     * 获取公钥, 目前任何类型都使用txt公钥
     */
    private static String getPublicKey(int flag) {
        return PAConfig.getConfig(KEY_PUBLICKEY_TXT);
    }
    
    public static String RSAEncrypt(String psw) {
        return Encrypt(psw, ENCRYPT_TXT);
    }

    /**
     * 加密
     * @param psw 原始密码
     * @param flag  加密类型
     */
    public static String Encrypt(String psw, int flag) {
        String result = null;
        String PUBLICKEY = getPublicKey(flag);

        BigInteger bi = new BigInteger(PUBLICKEY, 16);
        BigInteger bi_exp = new BigInteger(PUBLICEXPONENT, 16);
        int keysize = bi.bitLength();// 读取密钥长度
        // Rounds the bit length up to whole bytes: a 1024-bit modulus gives (1024 + 7) >> 3 = 128
        // bytes.
        int bufferSize = (keysize + 7) >> 3;
        // 消息被转换为byte类型
        BigInteger b = consBigInteger(psw, bufferSize);
        if (b != null) {
            // 进行RSA加密
            BigInteger b2 = b.modPow(bi_exp, bi);
            if (b2 != null) {
                result = b2.toString(16).toUpperCase();
                // Left-pads to 256 hex digits, which is 128 bytes; a longer result is left as is,
                // since the count is then negative.
                int i = 256 - result.length();
                for (int j = 0; j < i; j++) {
                    result = "0" + result;
                }
            }
        }
        return result;
    }

    /**
     * Returns null when the password plus its two length bytes exceeds the buffer, or when the
     * password has 100 or more characters.
     */
    private static BigInteger consBigInteger(String psw, int bufferSize) {
        BigInteger bi = null;

        // 密码长度加上两字节长度信息不能超过buffer长度
        if (bufferSize < psw.length() + 2) {
            // 密码太长
            PALog.e(TAG, "密码太长!");
        } else {
            byte[] buffer = new byte[bufferSize];

            int j;
            // 前两个字节 用于存储字符串长度
            j = psw.length();
            if (j < 100) {
                // Length stored as two ASCII digits: a 12-character password stores '1' (49) and
                // '2' (50).
                buffer[0] = (byte) (j / 10 + 48);
                buffer[1] = (byte) (j % 10 + 48);
            } else {
                // 密码太长
                PALog.e(TAG, "密码太长!");
                return bi;
            }
            j = 2;
            // 存储 字符
            for (int i = 0; i < psw.length() && bufferSize > 0; i++, j += 1) {
                int ch = psw.codePointAt(i);
                // Each character is cut to the low 8 bits of its code point.
                buffer[j] = (byte) ch;
            }

            // 剩余的部分 用非零随机数填充
            PALog.e(TAG, "___" + (bufferSize - j));
            SecureRandom rand = new SecureRandom();
            byte[] temp = new byte[bufferSize - j];
            for (; j < bufferSize; j += 1) {
                temp[0] = 0;
                // Redraws until the first random byte is nonzero, so no padding byte is zero.
                while (temp[0] == 0) {
                    rand.nextBytes(temp);
                }
                buffer[j] = temp[0];
            }

            // 将字符串转为BigInteger
            bi = new BigInteger(buffer);
        }
        return bi;
    }

}
