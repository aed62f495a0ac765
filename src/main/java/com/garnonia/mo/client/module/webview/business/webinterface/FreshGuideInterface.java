package com.garnonia.mo.client.module.webview.business.webinterface;

/**
 * 
* @Title: FreshGuideInterface.java 
* @description 新手指导
 */
public interface FreshGuideInterface {

	/**
	 * OCR 识别对应银行卡
	 * @param javascriptCallback
	 */
	public void openBankCardOCR(String javascriptCallback);
	
	/**
	 * OCR 识别对应证件
	 * @param javascriptCallback
	 */
	public void openCardOCR(String javascriptCallback);
	
	/**
	 * 返回登入首页
	 * @param javascriptCallback
	 */
	public void backLoginView(String javascriptCallback);
	
	/**
	 * 获取设备MAC 地址
	 * @param javascriptCallback
	 */
	public void getMacAddress(String javascriptCallback);
	
	/**
	 * 页面截图
	 * @param javascriptCallback
	 */
	public void printScreen(String javascriptCallback);
	
	/**
	 * 打开地图
	 */
	public void openMapApp(String address,String javascriptCallback,String hideDestination);
}
