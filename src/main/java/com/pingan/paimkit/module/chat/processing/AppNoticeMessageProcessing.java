/*
 * Wraps one AppNoticeMessageDao, created in the constructor on the default database helper, and
 * forwards each notice call to it unchanged. The calls cover inserting, listing all notices or
 * those by app name or id, updating read state, and listing pending notices and distinct types.
 */
package com.pingan.paimkit.module.chat.processing;

import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.AppNoticeMessageDao;

import java.util.List;

public class AppNoticeMessageProcessing {

	/**
	 * Package-visible and set once per instance in the constructor; every method here goes through
	 * it.
	 */
	AppNoticeMessageDao mAppNoticeMessageDao;
	
	public AppNoticeMessageProcessing(){
		mAppNoticeMessageDao = new AppNoticeMessageDao(PMDataManager.defaultDbHelper());
	}
	
	/**
	 * 插入应用消息通知
	 * (success:true  fail:false)
	 * @param msg
	 * @return
	 */
	public boolean insertAppNoticeMessage(ChatAppNotice msg){
		return mAppNoticeMessageDao.insertAppNoticeMessage(msg);
	}
	
	/**
	 * 获取所有应用消息
	 * @return
	 */
	public List<ChatAppNotice> getAllAppNoticeMessage() {
		return mAppNoticeMessageDao
				.getAllAppNoticeMessage();
	}
	
	/**
	 * 根据应用名字获取所消息
	 * @param appName
	 * @return
	 */
	public List<ChatAppNotice> getAppNoticeMessageByAppName(String appName){
		return mAppNoticeMessageDao.getAppNoticeMessageByAppName(appName);
	}
	
	/**
	 * <p>根据消息ID更新已读消息状态</p>
	 * 
	 * @param messageId
	 * @return
	 */
	public boolean updateNoticeReadState(String appId,String messageId,int msgState) {
		// Besides the message ID, the DAO also receives appId and the new msgState exactly as
		// given.
		return mAppNoticeMessageDao.updateNoticeReadState(appId,messageId, msgState);
	}
	/**
	 * 根据appid获取所有消息记录
	 * @param appid
	 * @return
	 */
	public List<ChatAppNotice> getAppNoticeMessageByAppID(String appid) {
		return mAppNoticeMessageDao.getAppNoticeMessageByAppID(appid);
	}
	
	/**
	 * 获取所有未处理消息
	 * @return
	 */
	public List<ChatAppNotice> getPendingAppNoticeMessage(){
		// Delegates to getPendingAppNoticeWithWorkben, so what counts as pending is decided in the
		// DAO.
		return mAppNoticeMessageDao.getPendingAppNoticeWithWorkben();
	}
	
	/**
	 * 获取不重复消息类型
	 * @return
	 */
	public List<String> getNoticeTypes() {
		return mAppNoticeMessageDao.getNoticeTypes();
	}
	

}
