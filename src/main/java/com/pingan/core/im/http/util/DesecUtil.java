package com.pingan.core.im.http.util;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.action.HttpActionRequest;
import com.pingan.core.im.utils.JzlibUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 请求体与响应体的 v2 加密 (transfer type 300): hex(3DES(hex(zlib(数据)))), 密钥为请求设置的密钥,
 * 没有时用登录得到的 encryptkey. 其他传输类型原样收发.
 */
public class DesecUtil {

	public static String compressByteArrary(String data, HttpRequest request) throws Exception {
		if (!isV2(request)) {
			return data;
		}
		byte[] zip = JzlibUtils.compressfile(data.getBytes("UTF-8"));
		return Hex.bytesToHex(PA3DesCoder.encryptThreeDESECB(Hex.bytesToHex(zip), getKey(request)));
	}

	public static byte[] uncompressByteArrary(InputStream in, HttpURLConnection connection, HttpRequest request)
			throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		byte[] body = out.toByteArray();
		if (!isV2(request) || body.length == 0) {
			return body;
		}
		String hexZip = PA3DesCoder.decryptThreeDESECB(body, getKey(request));
		return JzlibUtils.uncompressfile(Hex.hexToBytes(hexZip));
	}

	private static boolean isV2(HttpRequest request) {
		return request instanceof HttpActionRequest
				&& ((HttpActionRequest) request).getDataTransfersType() == HttpActionRequest.DATA_TRANSFERS_TYPE_V2;
	}

	private static String getKey(HttpRequest request) {
		String key = ((HttpActionRequest) request).getSecretKey();
		return Tools.isEmpty(key) ? IMClientConfig.getInstance().getEncryptkey() : key;
	}
}
