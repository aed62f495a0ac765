/*
 * Tracks incoming friend requests. Requests are stored and the unread count is read and cleared
 * through a new NewFriendProcessing per call. Every registered NewFriendChangedListener gets
 * onUpdate(0) when a pushed request arrives or when the unread count is cleared. The copy-on-write
 * listener list lets listeners be added or removed while a notification loop is running.
 */
package com.pingan.paimkit.module.contact.manager;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.contact.bean.NewFriendRequestInfo;
import com.pingan.paimkit.module.contact.listener.NewFriendChangedListener;
import com.pingan.paimkit.module.contact.processing.NewFriendProcessing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PMNewFriendManager extends BaseManager{

	private static PMNewFriendManager pmNewFriendManager = null;
	public static int NEW_FRIEND = 0x000; // 更新新朋友
	public static int DELETE_SESSION = 0x003; //删除请求
	private NewFriendChangedListener mNewFriendChangedListener;
	/**
	 * Copy-on-write, so adding or removing a listener during onUpdate does not disturb the loop,
	 * which walks a snapshot.
	 */
	protected List<NewFriendChangedListener> mListeners = new CopyOnWriteArrayList<NewFriendChangedListener>(); //监听新朋友的变化
	
	public PMNewFriendManager(IBaseProcessor iBaseProcessor) {
		super(iBaseProcessor);
	}
	public static synchronized PMNewFriendManager getInstance() {
        if (pmNewFriendManager == null) {
        	pmNewFriendManager = new PMNewFriendManager(new BaseProcessor());
        }
        return pmNewFriendManager;
    }
	@Override
	protected void commandMessage(int pack_type, int cmd_type, Object msg_data) {
		PALog.d("test", "收到：msg_data:"+msg_data+"|cmd_type:"+cmd_type+"|pack_type:"+pack_type);
		
		// Only a NewFriendRequestInfo payload with command 0x001 triggers a notification;
		// everything else is ignored.
		if(msg_data != null && msg_data instanceof NewFriendRequestInfo)
		{		
			switch (cmd_type) {
			case 0x001: //更新新朋友

				onUpdate(0);
				break;
			default:
				break;
			}
		}
	}

	public void addListener(NewFriendChangedListener listener) {
		this.mListeners.add(listener);
	}

	public void removeListener(NewFriendChangedListener listener) {
		this.mListeners.remove(listener);
	}

	public void removeAllListener() {
		mListeners.clear();
	}

	public void onUpdate(int cmd_type) {
		// The list accepts null entries, so nulls are skipped before onUpdate is called.
		for (NewFriendChangedListener mListener : mListeners) {
			PALog.d("TAG1", cmd_type + "=NewFriendChangedListener=onUpdate===mListener===="+mListener.toString());
			if (mListener == null)
				continue;
			mListener.onUpdate(cmd_type);
		}
	}
	
	public boolean insertRequestInfo(NewFriendRequestInfo info){
		return new NewFriendProcessing().insertRequestInfo(info);
	}
	public int getUnreadCount() {
		return new NewFriendProcessing().getUnreadCount();
	}
	public void clearUnread(){
		new NewFriendProcessing().clearUnread();
		// Notifies after the DB is cleared, so listeners that re-read the count see zero.
		onUpdate(0);
	}
}
