package com.pingan.core.im.utils;

/**
 * 协议与日志用的小工具.
 */
public class Utils {

	/**
	 * 32位循环移位: n 为正时左移, 为负时右移. cycleShift(cycleShift(x, 5), -5) == x.
	 */
	public static int cycleShift(int value, int n) {
		return Integer.rotateLeft(value, n);
	}

	/**
	 * 旋转哈希 (rotating hash), 按无符号 32 位计算, 结果对 prime 取模 (0..prime-1, 不会出现负号).
	 */
	public static int rotatingHash(String key, int prime) {
		int hash = key.length();
		for (int i = 0; i < key.length(); ++i) {
			hash = (hash << 4) ^ (hash >>> 28) ^ key.charAt(i);
		}
		return (int) ((hash & 0xFFFFFFFFL) % prime);
	}

	/**
	 * 对象的标识哈希 (十六进制), 用于日志区分对象.
	 */
	public static String class2Hex(Object object) {
		return object == null ? "null" : Integer.toHexString(System.identityHashCode(object));
	}
}
