/*
 * Lets a caller write request parameters straight onto the open connection in its own format.
 */
package com.pingan.core.im.http.listener;

import java.net.HttpURLConnection;

/**
 * 自定义格式写入请求参数
 */
public interface HttpWriteParamCallback {

	void writeParam(HttpURLConnection conn) throws Exception;
}
