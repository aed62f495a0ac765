/*
 * Triple-DES helpers in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of a secret string,
 * plus lowercase hex conversion and random lowercase strings. Each method builds its key and
 * cipher anew, so the methods share no state.
 */
package com.pingan.core.im.utils;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加密实用类
 *
 */
public class DesecbUtil {

	public final static String KEY_FOR_PWD = "PLACEHOLDER-3DES-KEY-000000";
	
	/**
	 * 加密
	 *
	 * @param src
	 *            明文字符串
	 * @param secret
	 *            密钥
	 */
	public static byte[] encryptThreeDESECB(String src, String secret) throws Exception {
		// DESedeKeySpec uses the first 24 key bytes and throws InvalidKeyException if fewer than
		// 24 are given.
		DESedeKeySpec spec = new DESedeKeySpec(secret.getBytes("UTF-8"));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		// Padding rounds the output up to the next multiple of 8 bytes: 5 input bytes give 8, and
		// 8 give 16.
		byte[] encryptData = cipher.doFinal(src.getBytes("UTF-8"));
		return encryptData;
	}

    /**
     *
     * @param src  字节数据
     * @param secret 字符串密钥
     */
	public static byte[] encryptThreeDESECB(byte[] src, String secret) throws Exception {
		DESedeKeySpec spec = new DESedeKeySpec(secret.getBytes("UTF-8"));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, deskey);
		byte[] encryptData = cipher.doFinal(src);
		return encryptData;
	}
	
	/**
	 * The length is chosen uniformly in [min, max], and each byte is chosen in 97..122, the ASCII
	 * letters a to z.
	 */
	public static String randomstring(int min, int max){
		int randomnumber = rand(min, max);
		byte[] empty = new byte[randomnumber];
		for(int i = 0; i < randomnumber; i++){
			empty[i] = (byte)(rand(97, 122));
		}
		return new String(empty);
	}
		
	private static int rand(int min, int max){
		SecureRandom rand = new SecureRandom();
		// nextInt(max-min+1) lies in [0, max-min], so the result is in [min, max]; max must be at
		// least min or nextInt throws.
		int i = rand.nextInt(max-min+1);
		return i<0?-1*i+min:i+min;
	}
	
	/**
	 * 解密
	 *
	 * @param src
	 *            密文的byte数组
	 * @param secret
	 *            密钥
	 */
	public static String decryptThreeDESECB(byte[] src, String secret) throws Exception {
		DESedeKeySpec spec = new DESedeKeySpec(secret.getBytes("UTF-8"));
		SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
		SecretKey deskey = keyfactory.generateSecret(spec);
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, deskey);
		byte[] decryptData = cipher.doFinal(src);
		// The plaintext is decoded as UTF-8, matching the String overload of encryptThreeDESECB.
		return new String(decryptData, "UTF-8");
	}

    /**
     * 解密
     *
     * @param src
     *            密文的byte数组
     * @param secret
     *            密钥
     */
    public static byte[] decryptThreeDESECBByte(byte[] src, String secret) throws Exception {
    	// A null or empty secret returns null instead of throwing, so callers must check the
    	// result; the log line masks the key.
    	if (TextUtils.isEmpty(secret)){
    		PALog.e("DesecbUtil","解密KEY 为空，解密失败！");
    		return null;
    	}else{
    		PALog.i("decryptThreeDESECBByte","解密KEY: ***");
        DESedeKeySpec spec = new DESedeKeySpec(secret.getBytes("UTF-8"));
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DESede");
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, deskey);
        byte[] decryptData = cipher.doFinal(src);
        return decryptData;
    	}
    }
	
	public static String bytesToHexString(byte[] src) {
		String stmp  = "";
		StringBuilder sb = new StringBuilder("");
		if ( src != null && src.length > 0){
			for (int n=0; n<src.length; n++) {
				// Masking with 0xFF turns negative bytes into 0..255, and single digits get a
				// leading zero, so {0x0A, (byte)0xFF} gives "0aff"; null or empty input returns
				// null.
				stmp = Integer.toHexString(src[n] & 0xFF);
				sb.append((stmp.length()==1)? "0"+stmp : stmp);
			}
			return sb.toString();
		}else{
			return null;
		}
	}
	
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || "".equals(hexString)) {
			return null;
		}
		// Upper-casing lets lowercase input match the table in charToByte. Halving the length
		// ignores an odd trailing character; "0aff" gives {10, -1}, since "0A" is 0<<4 | 10.
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private static byte charToByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}
}
