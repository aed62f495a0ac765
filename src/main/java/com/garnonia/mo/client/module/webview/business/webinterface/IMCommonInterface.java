package com.garnonia.mo.client.module.webview.business.webinterface;

/**
 * 
 * @Title: IMCommonInterface.java
 * @description: IM 对外公用模块
 */
public interface IMCommonInterface {

	/**
	 * 标题当前显示页面的title
	 * 
	 * @param title
	 */
	void setHtmlTitle(String title);

	/**
	 * 调用分享功能(自定义分享的内容)
	 * 
	 * @param title
	 * @param content
	 * @param url
	 */
	void setHtmlInfo(String title, String content, String url);

	/**
	 * @param javascriptCallback
	 * @Description: 获取对应的session
	 */
	public void getPaimSession(String javascriptCallback);

	/**
	 * @Description: 点击返回监听事件
	 */
	public void onBack();

	/**
	 * @param javascriptCallback
	 * @Description: 分享助手的监听
	 */
	public void shareHelper(String javascriptCallback);

	/**
	 * 查询设备对应的唯一标识
	 *
	 * @param tag
	 * @param isUUD
	 *            是否uud true
	 */
	public void userHeadImgUrl(String tag, String isUUD);

	/**
	 *
	 * 根据Tag标签显示隐藏底部分享助手按键
	 *
	 * @param showTag
	 * @param toBackApp
	 *            是否返回应用
	 * @param hideTag
	 */
	public void showHideShareButton(String showTag, String toBackApp, String hideTag, String javascriptCallback);

	void goAttentionView(String userId);
}
