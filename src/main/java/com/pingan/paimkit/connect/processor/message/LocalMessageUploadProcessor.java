/*
 * Handles log-upload commands whose "notify" child has namespace "paic:msg:phonecontact". It
 * builds a LocalLogUploadMessage from the sender's bare JID, packet id, command and log level,
 * acknowledges the packet and forwards the message to the client.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;
import com.pingan.paimkit.module.chat.bean.message.LocalLogUploadMessage;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

/**
 * 本地日志上传通知处理器
 *
 */

public class LocalMessageUploadProcessor extends MessagePacketProcessor {
	

	@Override
	public boolean accept(PAPacket packet) {
		PALog.d("process_test", "报文 : " + packet.toString());
		// Unlike the sibling processors, receipt messages are not excluded here.
		return super.accept(packet)
				&& isNormalMessage(packet)
					&& isAboutLogProcessor(packet);
	}
	
	/**
	 * 判断是否为日志上传消息
	 * @param packet
	 * @return
	 */
	private boolean isAboutLogProcessor(PAPacket packet) {
		XmlItem notify = packet.getChild("notify");
		// A packet without a "notify" child is not a log-upload message.
		return (null == notify) ? false : "paic:msg:phonecontact".equals(notify.getNamespace());
	}

	@Override
	protected boolean processPacket(final PAPacket packet) {
		String jid = packet.getAttribute("from");
		String packetId = packet.getPacketID();
		// The resource is cut only when the slash index is above 0. "a@h/r" becomes "a@h", and a
		// JID with no slash stays whole.
		String username = (jid.indexOf('/') > 0) ? jid.substring(0,jid.indexOf('/')) : jid;
		XmlItem notify = packet.getChild("notify");
		// A missing "command" child ends in a NullPointerException on getValue.
		XmlItem commandItem = notify.getChild("command");
		String command = commandItem.getValue();
		
		XmlItem logLevelItem = notify.getChild("loglevel");
		// A missing "loglevel" child becomes an empty string.
		String logLevel = (null == logLevelItem) ? "" : logLevelItem.getValue();
		
		
		BaseProcessing process = new BaseProcessing();
		LocalLogUploadMessage msg = process.getLocalLogUploadMessage(username, packetId, command, logLevel);
		msg.isLogUploadMessage = true;
		sendRecipt(packet);
		
		IMController.sendChatMessage(msg);
		return super.processPacket(packet);
	}
}
