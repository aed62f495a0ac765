/*
 * Front for app notices kept in the local database. Reads and updates each go through a new
 * AppNoticeMessageProcessing, so the manager keeps no cache of notices. Command type 5 carries an
 * app id. It deletes that app's notices, sends command 6 with the newest remaining notice, and
 * then tells every registered AppNoticeListener that the workbench changed.
 */
package com.pingan.paimkit.module.chat.manager;

import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.bean.message.CommandMessage;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.AppNoticeMessageDao;
import com.pingan.paimkit.module.chat.processing.AppNoticeMessageProcessing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PMChatAppNoticeMessageManager extends BaseManager {
	/**
	 * volatile so that the double-checked creation in getInstance hands other threads a fully
	 * built instance.
	 */
	private static volatile PMChatAppNoticeMessageManager appNoticeMessageManager;
	/**
	 * The copy-on-write list lets listeners be added or removed while onWorkbenchUpdate is
	 * looping, without a ConcurrentModificationException.
	 */
	protected List<AppNoticeListener> mListeners = new CopyOnWriteArrayList<AppNoticeListener>();

	private PMChatAppNoticeMessageManager(IBaseProcessor baseProcessor) {
		super(baseProcessor);
	}
	
	public static PMChatAppNoticeMessageManager getInstance(){
		if (appNoticeMessageManager == null) {
			synchronized (PMChatBaseManager.class) {
				if (appNoticeMessageManager == null) {
					appNoticeMessageManager = new PMChatAppNoticeMessageManager(new BaseProcessor());
				}
			}
		}
		return appNoticeMessageManager;
	}
	
	/**
	 * 添加公告到数据库
	 */
	public boolean insertAppNoticeMessage(ChatAppNotice appNotice){
		return new AppNoticeMessageProcessing().insertAppNoticeMessage(appNotice);
	}
	
	/**
	 * 获取全部公告
	 */
	public List<ChatAppNotice> getAllAppNoticeMessage(){
		return new AppNoticeMessageProcessing().getAllAppNoticeMessage();
	}
	
	
	/**
	 * 根据名字来查询
	 */
	public List<ChatAppNotice> getAppNoticeMessageByAppName(String appName){
		return new AppNoticeMessageProcessing().getAppNoticeMessageByAppName(appName);
	}
	
	/**
	 * 根据ID来获取所有的公告内容
	 */
	public List<ChatAppNotice> getAppNoticeMessageByAppID(String appID){
		return new AppNoticeMessageProcessing().getAppNoticeMessageByAppID(appID);
	}
	
	/**
	 * 根据ID更新公告的已读状态
	 */
	public boolean updateNoticeReadState(String appId,String noticeID,int readState){
		return new AppNoticeMessageProcessing().updateNoticeReadState(appId,noticeID,readState);
	}
	
	/**
	 * 获取未读的全部的公告内容
	 */
	public List<ChatAppNotice> getPendingAppNoticeMessage(){
		return new AppNoticeMessageProcessing().getPendingAppNoticeMessage();
	}
	
	
	/**
	 * 获取公告类型
	 */
	public List<String> getNoticeTypes(){
		return new AppNoticeMessageProcessing().getNoticeTypes();
	}
	
	/**
	 * 处理用户操作
	 */
	@Override
	protected void commandMessage(int flag, int type, Object rvdata) {
		// Base-class handling runs first, before the type-specific work below.
		super.commandMessage(flag, type, rvdata);
		switch (type) {
		case 5:
			// For type 5 the payload must be the app id as a String; any other object fails this
			// cast.
			final String appId = (String) rvdata;
			AppNoticeMessageDao dao  = new AppNoticeMessageDao(PMDataManager.defaultDbHelper());
			dao.deleteNoticeByAppID(appId);
			// The latest notice is read only after the delete, so the broadcast reflects what
			// remains.
			ChatAppNotice appNoticeMessage = dao.getLastNoticeByCST();
			// Command 6 is sent before listeners are called, so both see the state after the
			// delete.
			sendNotifiMessage(new CommandMessage(6,appNoticeMessage));
			onWorkbenchUpdate();
			break;
		default:
			break;
		}
	}
	
	public void addListener(AppNoticeListener chatMessageListener) {
		mListeners.add(chatMessageListener);
	}

	public void removeListener(AppNoticeListener chatMessageListener) {
		mListeners.remove(chatMessageListener);
	}
	
	public void onWorkbenchUpdate() {
		for (AppNoticeListener appNoticeListener : mListeners) {
			// Null entries are skipped, so they do not stop the loop.
			if (appNoticeListener != null) {
				appNoticeListener.onWorkbenchUpdate();
			}
		}
	}
	
}
