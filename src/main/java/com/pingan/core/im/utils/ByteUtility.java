package com.pingan.core.im.utils;

/**
 * 整数与字节数组之间的转换, 高位在前 (big-endian).
 */
public class ByteUtility {

	public static byte[] short2Byte(short value) {
		return new byte[]{(byte) (value >> 8), (byte) value};
	}

	public static short byte2Short(byte[] bytes) {
		return (short) (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff));
	}

	public static byte[] int2Byte(int value) {
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	public static int byte2Int(byte[] bytes) {
		return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8)
				| (bytes[3] & 0xff);
	}
}
