/*
 * Computes MD5 digests of byte arrays, UTF-8 strings and whole files, and renders them as
 * lowercase hex. Two encoders give the same output: toHexString with leftPad, and bufferToHex with
 * appendHexPair. It also reads a text file as UTF-8 into one string, and privately checks a file's
 * first two bytes for a byte-order mark.
 */
package com.lansalix.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Md5Utils {
	/** * 计算输入数据的MD5校验码 * @param data 输入数据
	 *
	 * @return 返回MD5校验码
	 *
	 */

	public static byte[] md5(byte[] data) {
		// Stays empty if MD5 is unavailable, so md5(String) then returns an empty string.
		byte[] digest = {};
		try {
			MessageDigest crypt = MessageDigest.getInstance("md5");
			crypt.update(data);
			digest = crypt.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digest;
	}
	/**
	 *
	 * 计算输入字符的MD5校验码
	 *
	 * @param data 字符串
	 *
	 * @return MD5校验码字符串
	 *
	 */

	public static String md5(String data)
	{
		String code="";
		try {
			// For example, the empty string yields d41d8cd98f00b204e9800998ecf8427e; a null
			// argument throws NullPointerException.
			byte[] md5 = md5(data.getBytes("utf-8"));
			code = toHexString(md5);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			code=new String();
		}
		return code;
	}
	/**
	 * * 以字符串方式返回MD5校验码
	 * @param data 二进制数据
	 *
	 * @return 二进制数据的MD5校验码字符串
	 *
	 */

	public static String toHexString(byte[] data)
	{
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<data.length;i++)
			sb.append(leftPad(Integer.toHexString(data[i] & 0xFF), '0', 2));
		return sb.toString();
	}

	/**
	 * * 以左边补齐字符串，保持字符串的长度为指定长度
	 *
	 * @param data 字节码
	 * @param padChar 待补齐的字符
	 * @param size 字符串总长度
	 *
	 * @return 字节码字符串
	 *
	 */

	private static String leftPad(String data, char padChar, int size) {
		char[] chars = new char[size];
		Arrays.fill(chars, padChar);
		char[] str = data.toCharArray();
		// Copies the digits to the right end, so "a" with size 2 becomes "0a"; input longer than
		// size would throw, and two-digit hex never is.
		System.arraycopy(str, 0, chars, chars.length - str.length, str.length);
		return new String(chars);
	}

	private static String getCharset(String fileName) throws IOException
	{
		BufferedInputStream bin = new BufferedInputStream(
				new FileInputStream(fileName)); int p = (bin.read() << 8) + bin.read();
		String code = null;
		switch (p)
		{
		case 0xefbb: code = "UTF-8"; break;
		case 0xfffe: code = "Unicode"; break;
		case 0xfeff: code = "UTF-16BE"; break;
		default: code = "GBK";
		} return code;
	}

	public static String getTextFromText(String filePath) {
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					new FileInputStream(filePath), "UTF-8");
			BufferedReader bufReader = new BufferedReader(inputStreamReader);
			StringBuffer buffer = new StringBuffer();
			String line = "";
			// readLine drops line terminators, so "a\nb" comes back as "ab"; any read error
			// returns null.
			while ((line = bufReader.readLine()) != null) {
				buffer.append(line);
			}

			bufReader.close();

			return buffer.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	} 


	public static String getFileMD5String(File file) throws Exception {

		FileInputStream in = new FileInputStream(file);
		try {
		FileChannel ch = in.getChannel();
		// Maps the whole file read-only; a file larger than Integer.MAX_VALUE bytes makes map
		// throw, and an empty file hashes as empty input.
		MappedByteBuffer byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0,
				file.length());
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(byteBuffer);
		return bufferToHex(messageDigest.digest());
		} finally {
			in.close();
		}
	}

	private static String bufferToHex(byte bytes[]) {
		return bufferToHex(bytes, 0, bytes.length);
	}

	private static String bufferToHex(byte bytes[], int m, int n) {
		StringBuffer stringbuffer = new StringBuffer(2 * n);
		int k = m + n;
		for (int l = m; l < k; l++) {
			appendHexPair(bytes[l], stringbuffer);
		}
		return stringbuffer.toString();
	}

	protected static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
		// Masking before the shift keeps the index in 0-15 for negative bytes: 0xAB gives 0xA0 >>
		// 4 = 10, which is 'a', and 0xB, which is 'b'.
		char c0 = hexDigits[(bt & 0xf0) >> 4];
		char c1 = hexDigits[bt & 0xf];
		stringbuffer.append(c0);
		stringbuffer.append(c1);

	}

}
