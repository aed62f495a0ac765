package com.garnonia.mo.client.module.webview.business.webinterface;

/**
 * 
* @Title: FeedBackInterface.java 
* @description 云意见:反馈相关js
 */
public interface FeedBackInterface {

	/**
	 * 获取当前设备相关信息
	 */
	void getDeviceInfo(String javascriptCallback);
	/**
	 * 主要实现JS上传图片
	 */
	void uploadPhoto(String photoPath, String javascriptCallback);
}
