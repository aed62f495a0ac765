package com.pingan.core.im.utils;

import java.util.Random;

/**
 * 字符串工具: 随机串与 XML 转义.
 */
public class StringUtils {

	private static final char[] NUMBERS_AND_LETTERS =
			"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private static final Random RANDOM = new Random();

	/**
	 * 指定长度的随机字母数字串; 长度小于 1 时返回 null.
	 */
	public static String randomString(long length) {
		if (length < 1) {
			return null;
		}
		char[] chars = new char[(int) length];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = NUMBERS_AND_LETTERS[RANDOM.nextInt(NUMBERS_AND_LETTERS.length)];
		}
		return new String(chars);
	}

	/**
	 * 转义 XML 特殊字符 &lt; &gt; &amp; &quot; &apos;.
	 */
	public static String escapeForXML(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(string.length() + 16);
		for (int i = 0; i < string.length(); i++) {
			char ch = string.charAt(i);
			switch (ch) {
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '&': out.append("&amp;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(ch);
			}
		}
		return out.toString();
	}
}
