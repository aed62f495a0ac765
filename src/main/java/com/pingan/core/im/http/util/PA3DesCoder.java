package com.pingan.core.im.http.util;

import com.pingan.core.im.utils.DesecbUtil;

/**
 * v2 传输 (transfer type 300) 的 3DES: 密文以十六进制文本传输.
 * 请求体 = hex(3DES(hex(zlib(明文)))), 响应体同样.
 */
public class PA3DesCoder {

	/**
	 * @return 3DES-ECB 密文 (原始字节)
	 */
	public static byte[] encryptThreeDESECB(String src, String key) throws Exception {
		return DesecbUtil.encryptThreeDESECB(src, key);
	}

	/**
	 * @param hexCipher 十六进制文本形式的密文
	 * @return 解密得到的字符串
	 */
	public static String decryptThreeDESECB(byte[] hexCipher, String key) throws Exception {
		return DesecbUtil.decryptThreeDESECB(Hex.hexToBytes(new String(hexCipher, "UTF-8")), key);
	}
}
