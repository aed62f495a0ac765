/*
 * Lets request builders chain puts without try/catch. Every overload, boxed primitives included,
 * goes through put(String, Object), which prints any JSONException and returns this.
 */
package com.pingan.core.im.client.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数用的 JSONObject: put 不抛出受检异常 (键为 null 或数值非法时忽略该项).
 */
public class HttpJSONObject extends JSONObject {

	@Override
	public HttpJSONObject put(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			// The caller gets no sign of a failed put other than the printed stack trace.
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public HttpJSONObject put(String name, int value) {
		// Boxing sends each primitive through the override above, so that single catch covers
		// these overloads too.
		return put(name, (Object) value);
	}

	@Override
	public HttpJSONObject put(String name, long value) {
		return put(name, (Object) value);
	}

	@Override
	public HttpJSONObject put(String name, boolean value) {
		return put(name, (Object) value);
	}

	@Override
	public HttpJSONObject put(String name, double value) {
		return put(name, (Object) value);
	}
}
