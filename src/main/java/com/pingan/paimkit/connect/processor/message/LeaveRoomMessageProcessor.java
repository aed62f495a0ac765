/*
 * Handles group notices that a member left or was kicked. accept takes only normal, non-receipt
 * packets that are leave or kick notices. processPacket builds a notice from the "notify" child,
 * drops duplicates, stores it in the group's message table, sends a receipt and passes it to
 * MessageFilter. MessageFilter's onSuccess callback calls sendMessage, which updates local member
 * rows, the owner role, the derived group nickname and the member count, then forwards the message
 * through IMController. A leave notice about the logged-in user for a group that is not stored
 * locally is only acknowledged and is not stored.
 */
package com.pingan.paimkit.connect.processor.message;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessageFilter;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupMemeberDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

import java.util.List;

public class LeaveRoomMessageProcessor extends MessagePacketProcessor {

	@Override
	public boolean accept(PAPacket packet) {
		// All four checks must hold: the base filter, a normal message, not a receipt, and either
		// a leave or a kick notice.
		return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet)
				&& (isLeaveRoomMessage(packet) || isKickRoomMessage(packet));
	}
	
	@Override
	public boolean isExistMsg(String packetId, String msgpacketId) {
		BaseProcessing process = new BaseProcessing();
		return process.isExistMsg(packetId, msgpacketId);
	}
	
	@Override
	protected boolean processPacket(final PAPacket packet) {
		PALog.i("LeaveRoomMessageProcessor", "lika"+packet.toString());
		// Strips the resource after the first slash from the sender, so "g1@conf/res" becomes
		// "g1@conf", the bare group JID.
		String groupJid = cutStringBySlash(packet.getAttribute("from"));
		PALog.i("LeaveRoomMessageProcessor", "groupJid"+groupJid);
		String leaveJid = packet.getValue("notify", "leavejid");// 退出或被踢的人
		// Takes the username part of "ownerJid". When that is empty, the "portrait" value is used
		// instead.
		String ownerJid = JidManipulator.Factory.create().getUsername(packet.getValue("notify", "ownerJid"));// 群主
		if(TextUtils.isEmpty(ownerJid)){
			ownerJid = JidManipulator.Factory.create().getUsername(packet.getValue("notify", "portrait"));
		}
		String groupId = JidManipulator.Factory.create().getUsername(groupJid); 
		String username = JidManipulator.Factory.create().getUsername(leaveJid);
		String content = packet.getValue("notify", "content");
		String command = "";
		BaseProcessing process = new BaseProcessing();
		if (isLeaveRoomMessage(packet)) {
			command = "LEAVE_ROOM";
			// The logged-in user left a group that has no local row. The packet is acknowledged
			// and reported handled, and no notice is stored or forwarded.
			if(PMDataManager.getInstance().getUsername().equals(username)){
				GroupDao dao = new GroupDao(PMDataManager.defaultDbHelper());
				GroupContact contact = dao.getGroup(groupId);
				if(contact==null){
					sendRecipt(packet);
					return true;
				}
			}
		} else if (isKickRoomMessage(packet)) {
			command = "KICK_ROOM";
		}

		ChatMessageNotice noticeMsg = process.getNoticeDroidMsg(groupJid, content, packet.getPacketID(), command);
		// The key is lowercased, so the lookup is for "createcst". A missing or non-numeric value
		// makes Long.valueOf throw.
		noticeMsg.setMsgCreateCST(Long.valueOf(packet.getValue("notify", "createCST".toLowerCase())));
		noticeMsg.setoffLineMessage(isOfflineNotify(packet));
		// Final copies are needed because the anonymous listener below captures them.
		final String _groupId=groupId;
		final String _username=username;
		final String _ownerJid=ownerJid;
		// Any non-empty "isShow" value shows the notice. An absent or empty one hides it.
		if(!TextUtils.isEmpty(packet.getValue("notify", "isShow"))){//判断如果是自己是否显示消息
			noticeMsg.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_YES);
		}else{
			noticeMsg.setIsDisplay(BaseChatMessage.MsgDisplay.DISPLAY_NO);
		}
		
		// Duplicates are keyed by group id and message packet id. A repeat returns true before it
		// is stored, and no receipt is sent.
		if (isExistMsg(_groupId, noticeMsg.getMsgPacketId())) {
			return true;
		}
		// The notice parameter is the username of the member who left or was kicked.
		noticeMsg.setNoticeParam(username);
		ChatMessgeDao messageDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), groupId);
		messageDao.insertMessage(noticeMsg, groupId);

		// The receipt is sent only after the notice is stored.
		sendRecipt(packet);
		// The filter decides how an offline notice is delivered. onSuccess passes its filter and
		// clear flags on to sendMessage.
		MessageFilter.getInstance().filterOffLineMessage(noticeMsg, new MessageFilter.NotifyListener(){

			@Override
			public void onSuccess(BaseChatMessage msg,boolean filter ,boolean isClearMessage) {
				PALog.e("notify","------------发送客户端------------"+msg.getShowContent());
				LeaveRoomMessageProcessor.this.sendMessage(_groupId, _username, packet, _ownerJid,msg, filter,isClearMessage);
			}

			@Override
			public void onUpdate() {
				String localjid=PMDataManager.getInstance().getJid();
				// Sends an "update_ui" event from the local JID to the client.
				EventMessage message=new EventMessage(1, localjid, "update_ui");
				PAConnectManager.getInstace().sendClient(message, 1);
				
			}
		});

		// This log line calls super.processPacket, and the return below calls it again, so it runs
		// twice for each stored notice.
		PALog.i("LeaveRoomMessageProcessor+最后返回结果",""+super.processPacket(packet));
		return super.processPacket(packet);
	}
	
	/**
	 * Returns the input unchanged when it is null, empty or has no slash. Otherwise returns the
	 * text before the first slash.
	 */
	private String cutStringBySlash(String userName){
		String str;
		if(TextUtils.isEmpty(userName) || !userName.contains("/")){
			str = userName;
		}else {
			int firstSlash = userName.indexOf("/");
			str = userName.substring(0,firstSlash);
		}
		return str;
	}
	

	/**
	 * The database is changed only when the message is live or the filter flag is true. Otherwise
	 * the message is only forwarded. In the update branch, forwarding also needs a non-empty group
	 * id and username.
	 */
	public void sendMessage(String groupId ,String username,final PAPacket packet, final String ownerJid,BaseChatMessage msg,boolean filter,boolean isClearMessage){
		PALog.e(TAG, "是否处理业务..."+"msg:"+msg.getShowContent()+","+(!msg.isoffLineMessage()||filter));
		if (!msg.isoffLineMessage()||filter) {
			GroupMemeberDao dao = new GroupMemeberDao(PMDataManager.defaultDbHelper());
			boolean isChange = false;
			if (!TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(username)) {
				if (isLeaveRoomMessage(packet)) {
					// Marks the member as left with local value -1. Only a real change sets the
					// owner role and rebuilds the name and count.
					isChange = dao.updateGroupMemberLocal(groupId, username, -1);
					if(isChange){
						if (!TextUtils.isEmpty(ownerJid)) {					
							dao.updateGroupMemberColumn("member_role","owner", groupId, ownerJid);
						}					
						updateGroupNickName(groupId);
						updateGroupCurNumber(groupId);
					}
		
				} else if (isKickRoomMessage(packet)) {
					//当被踢出群的是你自己的时候
					if(CommonUtils.checkIsLoginUser(username)){
						PALog.i("LeaveRoomMessageProcessor", "被踢出群:groupid:"+groupId+",username:"+username);
						boolean result = new GroupDao(PMDataManager.defaultDbHelper()).updateGroupLocal(groupId, -1);
						if(result){
							isChange = dao.updateGroupMemberLocal(groupId, username, -1);
							updateGroupNickName(groupId);
							updateGroupCurNumber(groupId);
						}
				
					}else {
						isChange = dao.updateGroupMemberLocal(groupId, username, -1);
						if(isChange){
							updateGroupNickName(groupId);
							updateGroupCurNumber(groupId);
						}
					}
				
				} else if (isGroupOwnerChangeMessage(packet)) {
					dao.updateGroupOwnerLocal(groupId, JidManipulator.Factory.create().getUsername(ownerJid));
				}
				// Forwarded after the local updates, so the client reads state that is already
				// changed.
				IMController.sendChatMessage(msg,isClearMessage);
				
			}
		}else{
			PALog.i(TAG, "向客户端发送通知消息");
			IMController.sendChatMessage(msg,isClearMessage);
		}
	}

	/**
	 * 更新群名称
	 * @param groupId
	 */
	private void updateGroupNickName(String groupId){
		PALog.i("LeaveRoomMessageProcessor", "groupId:"+groupId+",更新群名称:");
		//获取群名称
		GroupMemeberDao memberDao=new GroupMemeberDao(PMDataManager.defaultDbHelper());
		GroupDao groupDao=new GroupDao(PMDataManager.defaultDbHelper());
		GroupContact groupContact=groupDao.getGroup(groupId);
		if(null!=groupContact){
			// The name is rebuilt only when the group's namestatus is 0.
			if( "0".equals(String.valueOf(groupContact.getNamestatus()))){			
				List<GroupMemberContact> groupMemberContactstlist = memberDao.getAllMembersFilterLeave(groupId);
				String nick_name="";
				int count=0;
				for (int i = 0; i < groupMemberContactstlist.size(); i++) {
					// Joins the usernames of at most three members whose local value is not -1.
					// For members a, b(-1), c, d and e the name is "a,c,d".
					if(count<3&&groupMemberContactstlist.get(i).getLoacl()!=-1){
					 if(count==0) {
				        	nick_name=groupMemberContactstlist.get(i).getUserName();
						}else {
							nick_name=nick_name + ","+ groupMemberContactstlist.get(i).getUserName();
						}
						count=count+1;
					}
				}
				PALog.i("LeaveRoomMessageProcessor", "groupId:"+groupId+",更新群名称:"+nick_name);
				// An empty or fully filtered member list writes an empty nickname.
				groupDao.updateGroupByColumnName(groupId, "nick_name", nick_name);

			}
		}
	}
	/**
	 * 更新当前群人数
	 * @param groupId
	 */
	private void updateGroupCurNumber(String groupId){
		// The recount is left to GroupDao.updateGroupCurNumber.
		GroupDao groupDao=new GroupDao(PMDataManager.defaultDbHelper());
		groupDao.updateGroupCurNumber(groupId);
	}
}
