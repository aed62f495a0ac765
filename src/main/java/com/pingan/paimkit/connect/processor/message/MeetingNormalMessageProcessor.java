/*
 * Handles meeting notices. It fills a ChatMessageMeetingNotice from the "notify" fields and drops
 * duplicates. The notice is marked not to be stored until allNotify says otherwise. allNotify sets
 * needNotify and may rewrite the meeting status. Only when it returns true is the notice stored
 * under the sender's conversation. A receipt is sent and the notice is forwarded either way.
 */
package com.pingan.paimkit.connect.processor.message;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMeetingNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

/**
 * 会议普通消息处理器
 *
 */
public class MeetingNormalMessageProcessor extends MessagePacketProcessor {
	
	@Override
	public boolean accept(PAPacket packet) {
		PALog.i("PacketProcessor",TAG+"accept ==="+(super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) &&( isMeetingNormalMessage(packet))));
		return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) &&(isMeetingNormalMessage(packet));
	}

	@Override
	protected boolean processPacket(PAPacket packet) {
		// The command drives the branching in allNotify. A null command makes the String switch
		// throw.
		String noticeType = packet.getValue("notify", "command");
		String fromJid = JidManipulator.Factory.create().getUsername(packet.getAttribute("from"));
		// Takes the username part of the "jid" value and uses it as the notice parameter.
		String content = JidManipulator.Factory.create().getUsername(packet.getValue("notify", "jid"));
		String jid = packet.getAttribute("from");
		String groupJid = ((jid.indexOf('/') > 0) ? jid.substring(0,
				jid.indexOf('/')) : jid);
		String content2 =packet.getValue("notify", "content");
		ChatMessageMeetingNotice noticeMsg = new BaseProcessing().getMeetingNoticeDroidMsg(groupJid, content2, packet.getPacketID(),noticeType);
		
		// Looks up "msgtime". A missing or non-numeric value makes Long.valueOf throw.
		noticeMsg.setMsgCreateCST(Long.valueOf(packet.getValue("notify", "msgtime".toLowerCase())));
		noticeMsg.setoffLineMessage(isOfflineNotify(packet));
		
		// Duplicates are keyed by the sender's username and message packet id. A repeat returns
		// before any receipt is sent.
		if (isExistMsg(fromJid, noticeMsg.getMsgPacketId())) {
			return true;
		}
		noticeMsg.setNoticeParam(content);
		noticeMsg.setGroupType("meeting");
		noticeMsg.setDbType(ChatMessageNotice.NOT_TO_DB);
		noticeMsg.setMeetingStatus(packet.getValue("notify", "meetingStatus"));
		noticeMsg.setEndMeetingtime(packet.getValue("notify", "endMeetingtime"));
		noticeMsg.setMeetingname(packet.getValue("notify", "meetingname"));
		noticeMsg.setCreatejid(packet.getValue("notify", "createjid"));
		noticeMsg.setLeavejid(packet.getValue("notify", "leavejid"));
		noticeMsg.setModeratorJID(packet.getValue("notify", "moderatorJID"));
		noticeMsg.setSecretaryJID(packet.getValue("notify", "secretaryJID"));
		noticeMsg.setNeedNotify(false);
		// Only a true result from allNotify changes dbType to 0 and stores the notice.
		if(allNotify(noticeMsg,noticeType)){
			noticeMsg.setDbType(0);
			ChatMessgeDao messageDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), fromJid);
			messageDao.insertMessage(noticeMsg, fromJid);
		}
		IMController.sendReciptToIM(createSendRecipt(packet));
		IMController.sendChatMessage(noticeMsg);
		return super.processPacket(packet);
	}
	/**
	 * Returns whether to store the notice. It also sets needNotify and may change the meeting
	 * status. CREATE, REMIND, WILL_END and BREAKUP return false early. REMIND and WILL_END request
	 * a notification, and BREAKUP sets status "2".
	 */
	private boolean allNotify(ChatMessageMeetingNotice notice,String noticeType){//是否需要通知用户
		boolean isUpdateUI = false;//是否更新UI
		switch (noticeType) {
		case "CREATE_MEETING":
			return false;
		case "REMIND_MEETING":
			notice.setNeedNotify(true);
			return false;
		case "WILL_END_MEETING":
			notice.setNeedNotify(true);
			return false;
		case "BREAKUP_MEETING":
			notice.setMeetingStatus("2");
			return false;
		}
		// The default is true unless the status is exactly "0". An empty status or "1" gives true,
		// and "0" gives false.
		if(TextUtils.isEmpty(notice.getMeetingStatus()) || !notice.getMeetingStatus().equals("0")){
			isUpdateUI = true;
		}
		switch (noticeType) {
		case "ADD_SUBJECT":
			break;
		case "UPDATE_SECRETARY":
			// The check is entered when createjid is empty, equals the user's JID, or a secretary
			// JID is present. The user is notified only if their JID occurs as a substring of the
			// secretary value, and stored only when the status is "1". Otherwise the user is
			// notified and stored only when the status is "1".
			if(TextUtils.isEmpty(notice.getCreatejid()) || notice.getCreatejid().equals(PMDataManager.getInstance().getJid()) || !TextUtils.isEmpty(notice.getSecretaryJID())){
				if((notice.getSecretaryJID().indexOf(PMDataManager.getInstance().getJid()))>=0){
					if("1".equals(notice.getMeetingStatus())){
						notice.setNeedNotify(true);
						isUpdateUI = true;
					}else{
						notice.setNeedNotify(true);
						isUpdateUI = false;
					}
				}else{
					notice.setNeedNotify(false);
					isUpdateUI = false;
				}
			}else{
				notice.setNeedNotify(true);
				isUpdateUI = "1".equals(notice.getMeetingStatus());
			}
			break;
		case "UPDATE_MODERATOR":
			// Same shape as the secretary case, but the check uses createjid not being the user's
			// JID and tests the moderator value.
			if(TextUtils.isEmpty(notice.getCreatejid()) || !notice.getCreatejid().equals(PMDataManager.getInstance().getJid()) || !TextUtils.isEmpty(notice.getModeratorJID())){
				if((notice.getModeratorJID().indexOf(PMDataManager.getInstance().getJid()))>=0){
					if("1".equals(notice.getMeetingStatus())){
						notice.setNeedNotify(true);
						isUpdateUI = true;
					}else{
						notice.setNeedNotify(true);
						isUpdateUI = false;
					}
				}else{
					notice.setNeedNotify(false);
					isUpdateUI = false;
				}
			}else{
				notice.setNeedNotify(true);
				isUpdateUI = "1".equals(notice.getMeetingStatus());
			}
			break;
		// These commands keep the default chosen from the meeting status.
		case "DELETE_SUBJECT":
			
			break;
		case "UPDATE_MEETINGTIME":
			
			break;
		case "UPDATE_MEETINGNAME":
			
			break;
		case "UPDATE_MEETING_PORTRAIT":
			
			break;
		case "JOIN_MEETING":
			
			break;
		case "KICK_MEETING":
			
			break;
		case "ENTER_MEETING":
			
			break;
		case "LEAVE_MEETING":
			
			break;
		case "END_MEETING":
			// Sets the status after the default was chosen, so the return still uses the previous
			// status.
			notice.setMeetingStatus("2");
			break;
		case "COMING_MEETING":
			// The status becomes "1" and a notification is requested. The return value was already
			// chosen from the earlier status.
			notice.setMeetingStatus("1");
			notice.setNeedNotify(true);
			break;
		}
		return isUpdateUI;
	}

}
