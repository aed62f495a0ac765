/*
 * Group chat facade. Nearly every public method creates a fresh GroupProcessing and forwards its
 * arguments, so apart from the singleton no state lives between calls. Methods that return a value
 * answer at once, while those taking a GroupListener, GroupResponseListener or GroupMemberListener
 * deliver their results through that listener. A few methods add logic of their own: they map a
 * saved flag to a status code, derive a server group type, run a refresh only after a version
 * check, or reject empty ids before any lookup.
 */
package com.pingan.paimkit.module.chat.manager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.util.CommonUtils;
import com.garnonia.lib.androidtools.util.PinyinUtil;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.listener.GroupMemberListener;
import com.pingan.paimkit.module.chat.listener.GroupResponseListener;
import com.pingan.paimkit.module.chat.processing.GroupProcessing;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.List;

public class PMGroupManager extends PMChatBaseManager {

	/**
	 * volatile, though creation is also guarded by the synchronized getInstance.
	 */
	private static volatile PMGroupManager groupManager = null;

	private PMGroupManager(IBaseProcessor baseProcessor) {
		super(baseProcessor);
	}

	/**
	 * getInstance uses this constructor, so the shared manager is built with a null processor.
	 */
	private PMGroupManager() {
		super(null);
	}

	public synchronized static PMGroupManager getInstance() {
		if (groupManager == null) {
			groupManager = new PMGroupManager();
		}
		return groupManager;
	}

	/**
	 * isFilterLeave is passed through as given; getAllMembers below is the variant without it.
	 */
	public List<GroupMemberContact> getAllMembersFilterLeave(String groupId, boolean isFilterLeave) {
		return new GroupProcessing().getAllMembersFilterLeave(groupId, isFilterLeave);
	}

	public List<GroupMemberContact> getAllMembers(String groupId) {
		return new GroupProcessing().getAllMembers(groupId);
	}

	public List<GroupMemberContact> getGroupMemberListByKey(String groupId, String key, boolean desc) {
		return new GroupProcessing().getGroupMemberListByKey(groupId, key, desc);
	}

	public List<GroupMemberContact> getGroupMemberListByPage(String groupId, int startPage, int count, boolean isFilterLeave) {
		return new GroupProcessing().getGroupMemberListByPage(groupId, startPage, count, isFilterLeave);
	}

	public List<GroupMemberContact> getPrivateMembers(String groupID) {
		return new GroupProcessing().getPrivateMembers(groupID);
	}

	public String getGroupOwner(String groupId) {
		return new GroupProcessing().getGroupOwner(groupId);
	}

	/**
	 * Synchronous lookup. The overload that takes a GroupResponseListener calls
	 * GroupProcessing.queryGroupInfo instead and answers through the listener.
	 */
	@Override
	public GroupContact getGroupInfo(String groupId) {
		return new GroupProcessing().getGroupInfo(groupId);
	}

	public void saveGroupToContact(String groupID, GroupListener listener) {
		GroupProcessing processing = new GroupProcessing();
		// Always sends status "0", the same code the boolean overload uses when saved is true.
		processing.saveGroupToContact(groupID, "0", listener);
	}

	// 根据拼音设置排序键和分类字母，非字母开头的归入 '#'
	private void processContact(GroupContact contact, String pinyin) {
		char catalog = '#';
		// The default key is "1" plus the pinyin; a null pinyin gives "1null" here, which the
		// branches below may overwrite.
		contact.setSortKey("1" + pinyin);
		// A pinyin of only spaces counts as empty. One with leading spaces keeps a space as its
		// first character and so lands under '#'.
		if (pinyin != null && pinyin.trim().length() != 0) {
			char firstChar = pinyin.charAt(0);
			if (!PinyinUtil.isLetter(firstChar)) {
				contact.setSortKey("1" + String.valueOf('\u00ff') + pinyin);
			} else {
				catalog = firstChar;
			}
		} else {
			String nickname = contact.getNickname();
			if (!TextUtils.isEmpty(nickname)) {
				contact.setSortKey("1" + String.valueOf('\u00ff') + nickname);
			}
		}
		contact.setCatalog(String.valueOf(catalog));
	}

	public void deleteGroup(String groupId, GroupListener listener) {
		// Deleting a group makes the same call as memberQuitGroup below.
		new GroupProcessing().memberQuitGroup(groupId, listener);
	}

	public void clearGroupChatRecord(String groupId, GroupListener listener) {
		GroupProcessing processing = new GroupProcessing();
		processing.clearGroupChatRecord(groupId, listener);
	}

	/**
	 * Forwards to getOneMemberNickName, a different lookup from the one getMemberNickName uses
	 * further down.
	 */
	public String getGroupMemberNickanme(String groupId, String memberId) {
		return new GroupProcessing().getOneMemberNickName(groupId, memberId);
	}

	public void getGroupMemberInfo(String groupId, List<String> memberIds, final GroupMemberListener listener) {
		GroupProcessing processing = new GroupProcessing();
		processing.getGroupMemberInfo(groupId, memberIds, listener);
	}

	public GroupMemberContact getGroupMemberContact(String groupId, String memberId) {
		return new GroupProcessing().getGroupMemberContact(groupId, memberId);
	}

	public String getMemberNickName(String groupId, String memberId) {
		return new GroupProcessing().getMemberNickName(groupId, memberId);
	}

	public int queryGroupMemberCount(String groupId) {
		return new GroupProcessing().queryGroupMemberCount(groupId);
	}

	public void saveGroupToContact(String groupId, boolean saved, GroupListener listener) {
		GroupProcessing processing = new GroupProcessing();
		// saved maps to contact status "0", and not saved maps to "1".
		String contactStatus = saved ? "0" : "1";
		processing.saveGroupToContact(groupId, contactStatus, listener);
	}

	public void getGroupListAndMemberList(String groupId, GroupListener listener) {
		new GroupProcessing().getGroupListAndMemberList(groupId, listener);
	}

	public List<GroupContact> getAllGroupList() {
		return new GroupProcessing().getAllGroupList();
	}

	public List<GroupContact> getGroupListByIds(List<String> groupIds) {
		return new GroupProcessing().getGroupListByIds(groupIds);
	}

	public boolean isShowGroupNickname(String groupId) {
		return new GroupProcessing().isShowGroupNickname(groupId);
	}

	/**
	 * This variant returns a boolean; the one below takes a GroupListener instead.
	 */
	public boolean setGroupNicknameisShow(String groupId, boolean isChecked) {
		return new GroupProcessing().setGroupNicknameisShow(groupId, isChecked);
	}

	public void setGroupNickNameIsShow(String groupId, boolean isChecked, GroupListener listener) {
		new GroupProcessing().setGroupNickNameIsShow(groupId, isChecked, listener);
	}

	public boolean isNotifyMessage(String groupId) {
		return new GroupProcessing().isNotifyMessage(groupId);
	}

	public boolean setNotifyMessage(String groupId, String memberId, boolean isChecked, GroupListener listener) {
		// memberId is not forwarded. GroupProcessing receives groupId, the flag and a fixed "1".
		return new GroupProcessing().setNotifyMessage(groupId, isChecked, "1", listener);
	}

	public List<GroupContact> getGroupsListByKeyword(String keyword) {
		return new GroupProcessing().getGroupsListByKeyword(keyword);
	}

	public List<GroupContact> getGroupsListByKeywordAddress(String keyword){
		return new GroupProcessing().getGroupsListByKeywordAddress(keyword);
	}
	
	public List<BaseChatMessage> getMsgByContent(String groupId, String senderId, String key) {
		return new GroupProcessing().getMsgByContent(groupId, senderId, key);
	}

	public void createGroup(String title, String creatorId, List<GroupMemberContact> groupMembers, String licenseCode,
			GroupResponseListener listener) {
		GroupProcessing processing = new GroupProcessing();
		// The creator id is not sent itself; it only selects the server group type through
		// CommonUtils.
		String groupTypeServer = CommonUtils.getGroupServerType(creatorId);
		processing.createGroup(title, groupTypeServer, groupMembers, licenseCode, listener);
	}

	public void createGroup(String title, String creatorId, String iconUrl, String groupStyle,
			List<GroupMemberContact> groupMembers) {
		GroupProcessing processor = new GroupProcessing();
		// This overload forwards creatorId, icon and style unchanged and takes no listener.
		processor.createGroup(title, creatorId, iconUrl, groupStyle, groupMembers);
	}

	public void inviteJoinGroup(String groupId, List<GroupMemberContact> groupMembers, GroupListener listener) {
		new GroupProcessing().inviteJoinGroup(groupId, groupMembers, listener);
	}

	public void memberJoinGroup(String groupID, GroupListener listener) {
		new GroupProcessing().memberJoinGroup(groupID, listener);
	}

	public void kickMember(String groupId, String memberId, GroupListener listener) {
		new GroupProcessing().kickMember(groupId, memberId, listener);
	}

	public void kickMemberList(String groupId, List<String> memberIds, GroupListener listener) {
		// The whole id list goes to one batch call instead of one kick per member.
		new GroupProcessing().batchKickMembers(groupId, memberIds, listener);
	}

	public void memberQuitGroup(String groupId, GroupListener listener) {
		new GroupProcessing().memberQuitGroup(groupId, listener);
	}

	public void getGroupInfo(String groupId, GroupResponseListener listener) {
		new GroupProcessing().queryGroupInfo(groupId, listener);
	}

	public void setGroupNickName(String groupId, String groupName, GroupListener listener) {
		new GroupProcessing().updateGroupNickName(groupId, groupName, listener);
	}

	public void setMemberNickName(String groupId, String nickName, GroupListener listener) {
		new GroupProcessing().updataMemberNickName(groupId, nickName, listener);
	}

	public void setGroupHeadImage(Context context, String groupId, String headImage, GroupResponseListener listener) {
		// The Context is passed through unchanged for the head-image update.
		new GroupProcessing().updataGroupHeadImage(context, groupId, headImage, listener);
	}

	public void setMsgRemindSwitch(String userId, String groupId, boolean isChecked, GroupListener listener) {
		GroupProcessing processing = new GroupProcessing();
		processing.setNotifyMessage(userId, isChecked, groupId, listener);

	}

	public void matchGroupInfo(String groupId, GroupListener listener) {
		GroupProcessing processor = new GroupProcessing();
		// The group and member list is fetched only when matchVersion reports a change. Otherwise
		// nothing is requested and listener is never called.
		if (processor.matchVersion(groupId)) {
			PALog.i("version", "版本号比对，有更新...");
			processor.getGroupListAndMemberList(groupId, listener);
		}
	}

	public void updateGroupMemberFromServerWithGroupID(String groupId, GroupListener listener) {
		// Unlike matchGroupInfo, the version comparison here is left to
		// GroupProcessing.matchVersionByServer, which receives the listener.
		new GroupProcessing().matchVersionByServer(groupId, listener);
	}

	public void uploadActionData(String groupId, String actionID, long serverTimeStamp, GroupListener listener) {
		// serverTimeStamp is passed unchanged, together with the action id.
		new GroupProcessing().uploadActionData(groupId, actionID, serverTimeStamp, listener);
	}

	public boolean updateGroup(ContentValues values) {
		return new GroupProcessing().updateGroup(values);
	}

	private boolean updateGroupMember(ContentValues values) {
		return new GroupProcessing().updateGroupMember(values);
	}

	public boolean updateGroupMember(FriendsContact friendsContact) {
		return new GroupProcessing().updateGroupMember(friendsContact);
	}

	public boolean isExistMember(String groupId, String userId) {
		// A null or empty id returns false before any lookup is made.
		if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
			return false;
		}
		return new GroupProcessing().isExistMember(groupId, userId);
	}

	public String getGroupHeadImg(String groupId) {
		return new GroupProcessing().getGroupHeadImg(groupId);
	}

	public String getGroupName(String groupId) {
		return new GroupProcessing().getGroupName(groupId);
	}

	public void setGroupOwner(String groupId, String ownerId, final GroupListener listener) {
		GroupProcessing processor = new GroupProcessing();
		// ownerId is forwarded as given, and the result arrives through listener.
		processor.setGroupOwner(groupId, ownerId, listener);
	}

	public boolean isGroupExist(String groupId) {
		return new GroupProcessing().isGroupExist(groupId);
	}
}
