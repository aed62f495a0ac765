/*
 * Manages the user's contacts for the whole app by handing each request to a new FriendProcessing
 * and relaying contact changes to one registered FriendContactListener. Operations that change
 * friends on the server pass this manager in as the ContactManagerListener. FriendProcessing then
 * calls back onUpdateContact, which forwards to the listener. Local reads, direct DB writes and
 * the two user queries use the no-argument FriendProcessing, so they never raise such updates.
 * Commands pushed through commandMessage reach the same listener. While no listener is set, every
 * update is dropped.
 */
package com.pingan.paimkit.module.contact.manager;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.listener.ContactManagerListener;
import com.pingan.paimkit.module.contact.listener.FriendContactListener;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;
import com.pingan.paimkit.module.contact.processing.FriendProcessing;
import com.pingan.paimkit.plugins.emoji.EmojiParser;

import java.util.List;

/**
 * 联系人的管理类
 */
public class PMContactManager extends BaseManager implements ContactManagerListener {

	/**
	 * Holds a single listener, not a list; setFriendListener replaces any previous one and
	 * removeFriendListener clears it.
	 */
	private FriendContactListener mContactListener;

	/**
	 * Created lazily by getInstance; instances built through the public constructor do not share
	 * its listener.
	 */
	private static PMContactManager pMContactManager;

	public PMContactManager(IBaseProcessor iBaseProcessor){
		super(iBaseProcessor);
	}
	
    /**
     * Synchronized so that two threads calling this first at the same time still end up with one
     * instance.
     */
    public static synchronized PMContactManager getInstance() {
        if (pMContactManager == null) {
        	pMContactManager = new PMContactManager(new BaseProcessor());
        }
        return pMContactManager;
    }
    
	/**
	 * 获取好友列表数据
	 */
	public List<FriendsContact> getFriendsContactList() {
		return new FriendProcessing().getFriendsContactList();
	}

	/**
	 * 模糊匹配好友列表数据
	 */
	public List<FriendsContact> getFriendsListByKey(String key, boolean removeBlack) {
		// removeBlack is passed unchanged as FriendProcessing's includeSubscriptionNone argument.
		return new FriendProcessing().getFriendsListByKey(key, removeBlack);
	}
	/**
	 * 获取黑名单数据
	 */
	public List<FriendsContact> getBlackFriendsList() {
		return new FriendProcessing().getBlackFriendsList();
	}
	/**
	 *添加好友
	 */
	public void addFriend(String username,final FriendProcessListener friendListener){
		// Passing this lets a successful add reach the listener as update type 4. The work runs on
		// a thread pool, so this returns before friendListener hears the result.
		new FriendProcessing(this).addFriend(username,friendListener);
	}
	/**
	 *删除好友
	 */
	public void deleteFriend(String username,final FriendProcessListener friendListener){
		new FriendProcessing(this).deleteFriend(username,friendListener);
	}
    /**
     * 加入黑名单
     * @param username 联系人用户名
     */
	public void addToBlackList(String username,FriendProcessListener friendListener){
		new FriendProcessing(this).addToBlackList(username,friendListener);
	}
    /**
     * 移除黑名单
     * @param username 联系人用户名
     */
    public void removeBlackList(String username,FriendProcessListener friendListener){
    	new FriendProcessing(this).removeBlackList(username,friendListener);
    }
	/**
	 * 获取联系人信息，本地没有时从服务器拉取
	 */
	public void getUserInfo(String username,FriendProcessListener friendListener){
		// With onlyServer false, a stored record that has a nickname is returned without a network
		// call.
		new FriendProcessing(this).getUserInfo(username,friendListener,false);
	}
	/**
	 * 强制从服务器拉取当前用户信息
	 * @param username 从服务器获 去username对应的用户信息
	 * @param friendListener 联系人监听服务
	 */
	public void getContactInfoFromServer(String username,FriendProcessListener friendListener) {
		// Passing true skips the DB lookup, so the server copy always replaces the stored record.
		new FriendProcessing(this).getUserInfo(username,friendListener,true);
	}
	/**
	 * 根据用户名从DB获取联系人信息
	 * @param username 联系人用户名
	 */
	public FriendsContact getUserInfoFromDB(String username){
		return new FriendProcessing().getUserInfoFromDB(username);
	}
	/**
	 * 设置备注名字
	 * @param username 联系人用户名
     * @param remarkName 备注名字
	 */
	public void setRemarkNmae(String username,String remarkName,FriendProcessListener friendListener){
		// Remark names containing emoji are rejected before any request is made. The caller gets
		// operation type 6 with code 500, the same type a normal remark change reports.
		if(EmojiParser.isEmojiFace(null,remarkName))
		{
			friendListener.onFinishFriend(6,new ContactProcessResult(500,"含有非法字符，比如Emoji表情"));
			return;
		}
    	new FriendProcessing(this).setRemarkName(username,remarkName,friendListener);
	}

	/**
	 * 根据<code>key</code>模糊查询用户
	 * @param key 电话/邮箱/用户名
	 * @param friendListener 联系人事件监听
	 */
	public void queryUserByMix(String key,FriendProcessListener friendListener) {
		new FriendProcessing().queryUserByMix(key,friendListener);
	}

	/**
	 * 根据<code>customId</code>查询用户。
	 * @param customId 标识Id
	 * @param key 电话/邮箱/用户名
	 * @param friendListener 联系人事件监听服务
	 */
	public void queryUserByCustomID(String customId, String key, FriendProcessListener friendListener) {
		new FriendProcessing().queryUserByCustomID(customId, key, friendListener);
	}
	
	@Override
	protected void commandMessage(int type_pack, int type_cmd, Object msg_data) {
		PALog.d("test", "收到：msg_data:"+msg_data+"|cmd_type:"+type_cmd+"|pack_type:"+type_pack);
		
		// Only FriendsContact payloads are handled; the instanceof test also excludes null, and
		// other payloads are ignored.
		if(msg_data != null && msg_data instanceof FriendsContact)
		{	
			if(mContactListener == null)
				return;
			FriendsContact contact = (FriendsContact)msg_data;
			
			// Maps the pushed command to an update type: 0x01 gives 4 (the type addFriend uses),
			// 0x02 gives 7 and 0x03 gives 3 (the type deleteFriend uses). Other commands are
			// ignored.
			switch (type_cmd) {
			case 0x01://add
				mContactListener.onUpdate(contact, 4);
				break;
			case 0x02:
				mContactListener.onUpdate(contact, 7);
				break;
			case 0x03:
				mContactListener.onUpdate(contact, 3);
				break;
			default:
				break;
			}
		}
	}
	
	public void setFriendListener(FriendContactListener contactListener){
		mContactListener = contactListener;
	}
	
	public void removeFriendListener(){
		mContactListener = null;
	}

	@Override
	public void onUpdateContact(FriendsContact contact, int type) {
		if(mContactListener != null)
			mContactListener.onUpdate(contact, type);
	}

	/**
	 * 插入或更新联系人表记录
	 * @param contact 联系人
	 */
	public void insertOrUpdateFriendContact(FriendsContact contact) {
		new FriendProcessing().insertOrUpdateFriendContact(contact);
	}

	/**
	 * 插入或更新联系人表记录
	 * @param list 联系人列表
	 */
	public void insertOrUpdateFriendContact(List<FriendsContact> list) {
		// The list must not be null. Null entries are skipped, and each contact is saved through
		// its own FriendProcessing.
		int size = list.size();
		for (int i = 0; i < size; i++) {
			FriendsContact contact = list.get(i);
			if (contact != null)
			{
				insertOrUpdateFriendContact(contact);
			}
		}
	}

	/**
	 * 更新联系人表记录
	 * @param contact 联系人
	 */
	private void updateFriendContact(FriendsContact contact) {
		new FriendProcessing().updateFriendContact(contact);
	}

	/**
	 * 联系人不存在时插入联系人表
	 * @param contact 联系人
	 */
	public void insertIfNotExist(FriendsContact contact) {
		new FriendProcessing().insertIfNotExist(contact);
	}
}
