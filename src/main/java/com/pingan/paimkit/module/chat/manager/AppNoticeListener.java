/*
 * Callback contract through which the chat module hands out received app notice messages and tells
 * listeners that workbench apps need refreshing.
 */
package com.pingan.paimkit.module.chat.manager;

import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;

public interface AppNoticeListener {
	/**
	 * 收到应用通知消息
	 *
	 * @param ChatAppNotice
	 */
	public void onReceivedAppNoticeMsg(ChatAppNotice ChatAppNotice);

	/**
	 * 工作台应用有变化需要更新
	 */
	public void onWorkbenchUpdate();
}
