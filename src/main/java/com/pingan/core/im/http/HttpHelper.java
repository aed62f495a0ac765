/*
 * Builds request URLs. It checks for an http or https scheme, turns parameters into a query
 * string, and appends that string with the right separator.
 */
package com.pingan.core.im.http;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 拼接请求地址与参数
 */
public class HttpHelper {

	/**
	 * 地址是否以 http:// 或 https:// 开头
	 */
	public static boolean hasProtocol(String url) {
		// A null URL counts as having no protocol rather than throwing.
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	/**
	 * Map 参数编码为 a=1&b=2; 字符串原样返回; 其他为空串
	 */
	public static String getRequestURLParam(Object params) {
		if (params instanceof String) {
			return (String) params;
		}
		StringBuilder sb = new StringBuilder();
		if (params instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) params).entrySet()) {
				// Pairs with a null key or value are dropped, and '&' is added only before a kept
				// pair, so no stray separators appear.
				if (entry.getKey() == null || entry.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				try {
					sb.append(URLEncoder.encode(entry.getKey().toString(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue().toString(), "UTF-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 把参数接在地址后面
	 */
	public static String initURL(String url, Object params, String tag) {
		String query = getRequestURLParam(params);
		if (query.length() == 0) {
			return url;
		}
		// For example, "a?x=1" with {b=2} gives "a?x=1&b=2", and "a" with {b=2} gives "a?b=2".
		return url + (url.contains("?") ? "&" : "?") + query;
	}
}
