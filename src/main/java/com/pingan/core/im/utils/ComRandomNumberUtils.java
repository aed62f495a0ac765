/*
 * Returns random ints from a new SecureRandom on each call; the no-argument form covers 0 to
 * Integer.MAX_VALUE - 1.
 */
package com.pingan.core.im.utils;

import java.security.SecureRandom;

/**
 * 随机数工具类
 */
public class ComRandomNumberUtils {

	/**
	 * 获取int类型的随机数(正数)
	 */
	public static int getNextInt() {
		return getNextInt(Integer.MAX_VALUE);
	}
	
	/**
	 * 获取[0, i)范围内的int类型随机数
	 */
	public static int getNextInt(int i) {
		SecureRandom random = new  SecureRandom();
		return random.nextInt(i);
	}
	
}
