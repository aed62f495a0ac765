package com.pingan.core.im.client.http.desede;

import com.pingan.core.im.utils.DesecbUtil;

/**
 * 3DES-ECB/PKCS5 解密, 密文为原始字节, 结果按 UTF-8 解码.
 */
public class PM3DesCoder {

	public static String decryptThreeDESECB(byte[] data, String key) throws Exception {
		return DesecbUtil.decryptThreeDESECB(data, key);
	}
}
