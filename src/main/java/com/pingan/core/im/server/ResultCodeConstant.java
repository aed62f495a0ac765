package com.pingan.core.im.server;

/**
 * 重试用的常量
 */
public class ResultCodeConstant {

	/**
	 * 持续登录 (accesstoken) 重试的间隔秒数, 前 10 项斐波那契数
	 */
	public static final int[] FIBONACCI = {1, 1, 2, 3, 5, 8, 13, 21, 34, 55};
}
