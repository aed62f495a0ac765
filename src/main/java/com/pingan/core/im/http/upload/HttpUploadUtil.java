package com.pingan.core.im.http.upload;

import com.pingan.core.im.PAConfig;

/**
 * 上传地址与上传参数编码
 */
public class HttpUploadUtil {

	/**
	 * 文件上传地址 (本机 HTTP 后台)
	 */
	public static final String UP_HOST_URL = PAConfig.getConfig("UserHost") + "/upload";

	/**
	 * URL 安全的 Base64 (- 与 _ 代替 + 与 /), 不换行
	 */
	public static String urlsafeEncodeString(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
	}
}
