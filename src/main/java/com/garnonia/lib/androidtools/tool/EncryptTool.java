package com.garnonia.lib.androidtools.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encrypt tool, these functions most about the encrypt algorithm.
 */
public class EncryptTool {

	/**
	 * Use 32 bit MD5.
	 */
	public static final String MD5 = "MD5";

	/**
	 * Use SHA1.
	 */
	public static final String SHA1 = "SHA1";

	private static EncryptTool instance = new EncryptTool();

	public static EncryptTool getInstance() {
		return instance;
	}

	/**
	 * Digest a string and return the hex result.
	 * 
	 * @param str
	 *            The string to digest.
	 * @param method
	 *            The digest algorithm, MD5 when empty.
	 * @return The hex digest, or null if the algorithm is unavailable.
	 */
	public String encrypt(String str, String method) {

		// The bytes use the platform default charset. A null str throws NullPointerException.
		byte[] bytes = str.getBytes();
		MessageDigest md;
		String result = null;
		try {
			// A null or empty method means MD5. An unknown algorithm name makes the method return
			// null.
			md = MessageDigest.getInstance(StringTool.isNull(method) ? MD5 : method);
			md.update(bytes);

			result = bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
		}

		return result;
	}

	/**
	 * Translate byte array to hex string.
	 * 
	 * @param bts
	 *            The byte array to translate.
	 * @return The hex string.
	 */
	private String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF turns negative bytes positive, and a leading zero pads single
			// digits. Each byte becomes two lowercase hex characters (0x0A gives "0a"), so an MD5
			// digest gives 32.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}

}
