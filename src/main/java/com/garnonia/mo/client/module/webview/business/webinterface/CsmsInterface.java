package com.garnonia.mo.client.module.webview.business.webinterface;

/**
 * 
* @Title: CsmsInterface.java 
* @description CSMS标准化供应商
 */
public interface CsmsInterface {

	/**
	 * 全面通
	 * @param javascriptCallback
	 */
	public void switchActionForCsms(String javascriptCallback);
}
