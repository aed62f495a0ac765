/*
 * Turns live-activity notify packets into ChatMessageNotice commands for the client. accept
 * computes five kind flags and stores them in instance fields, and processPacket reads those
 * fields rather than the packet. processPacket therefore depends on accept having just run for the
 * same packet on the same instance. When several flags are true, the first matching branch in
 * processPacket's order sets the command.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;

/**
 * 活动新消息通知处理器
 */
public class LiveNewMsgProcessor extends MessagePacketProcessor {

	/**
	 * 类标识
	 */
	private static final String TAG = LiveNewMsgProcessor.class.getSimpleName();
	/**
	 * 活动直播新消息
	 */
	private boolean isLiveAnchorNewMsg;
	/**
	 * 活动互动新消息
	 */
	private boolean isLiveInteractNewMsg;
	/**
	 * 活动新通知
	 */
	private boolean isLiveNewNotice;
	/**
	 * 活动新嘉宾
	 */
	private boolean isLiveNewAnchor;
	/**
	 * 活动已停用
	 */
	private boolean isLiveDisabled;

	@Override
	public boolean accept(PAPacket packet) {
		// The flags are set before the base filter runs, so they reflect the last packet checked
		// even if it was rejected.
		isLiveAnchorNewMsg = isLiveAnchorNewMsg(packet);
		isLiveInteractNewMsg = isLiveInteractNewMsg(packet);
		isLiveNewNotice = isLiveNewNotice(packet);
		isLiveNewAnchor = isLiveNewAnchor(packet);
		isLiveDisabled = isLiveDisabled(packet);
		return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && (isLiveInteractNewMsg || isLiveAnchorNewMsg || isLiveNewNotice || isLiveDisabled || isLiveNewAnchor);
	
	}
	
	@Override
	protected boolean processPacket(PAPacket packet) {
		ChatMessageNotice noticeMsg = new ChatMessageNotice();
		
		XmlItem xmlItem = packet.getChild("notify");
		// Both new-message kinds send "maxversion" as the content. Notice, anchor and disabled
		// kinds send "content". Every kind sends "liveid" as the parameter.
		if (isLiveAnchorNewMsg) {
			
			noticeMsg.setmCommand("ANCHOR_NEW_MSG");
			String param = getCommandValue(xmlItem, "maxversion");
			String liveId = getCommandValue(xmlItem, "liveid");
			noticeMsg.setNoticeParam(liveId);
			noticeMsg.setMsgContent(param);
		} else if (isLiveInteractNewMsg) {
			noticeMsg.setmCommand("INTERACT_NEW_MSG");
			String param = getCommandValue(xmlItem, "maxversion");
			String liveId = getCommandValue(xmlItem, "liveid");
			noticeMsg.setNoticeParam(liveId);
			noticeMsg.setMsgContent(param);
		} else if (isLiveNewNotice) {
			noticeMsg.setmCommand("LIVE_NEW_NOTICE");
			String content = getCommandValue(xmlItem, "content");
			String liveId = getCommandValue(xmlItem, "liveid");
			noticeMsg.setNoticeParam(liveId);
			noticeMsg.setMsgContent(content);
		}else if(isLiveNewAnchor){
			noticeMsg.setmCommand("LIVE_NEW_ANCHOR");
			String content = getCommandValue(xmlItem, "content");
			String liveId = getCommandValue(xmlItem, "liveid");
			noticeMsg.setNoticeParam(liveId);
			noticeMsg.setMsgContent(content);
		}else if(isLiveDisabled){
			noticeMsg.setmCommand("LIVE_DISABLED");
			String content = getCommandValue(xmlItem, "content");
			String liveId = getCommandValue(xmlItem, "liveid");
			noticeMsg.setNoticeParam(liveId);
			noticeMsg.setMsgContent(content);
		}
		// Forwarded with no database write or duplicate check, then acknowledged.
		IMController.sendChatMessage(noticeMsg);
		sendRecipt(packet);
		
		return super.processPacket(packet);
	}
	
}
