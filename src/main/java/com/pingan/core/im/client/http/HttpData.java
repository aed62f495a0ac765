/*
 * Read-only source of session values; IMHttpManager reads some of them into request headers and
 * bodies.
 */
package com.pingan.core.im.client.http;

/**
 * Http 请求用到的登录信息
 */
public interface HttpData {

	String getAccesstoken();

	String getLoginSession();

	String getEncryptkey();

	String getDeviceId();

	String getResource();

	String getUsername();

	String getPushId();

	String getRandom();
}
