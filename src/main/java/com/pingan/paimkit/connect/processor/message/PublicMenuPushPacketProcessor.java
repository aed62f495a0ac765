/*
 * Acknowledges public-account menu push notices whose "notify" namespace is "paic:msg:panotice",
 * and logs their "stakeholders" value. Nothing is stored or forwarded.
 */
package com.pingan.paimkit.connect.processor.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.paimkit.connect.processor.MessagePacketProcessor;

/**
 * 公众号菜单推送消息处理器
 *
 */
public class PublicMenuPushPacketProcessor extends MessagePacketProcessor {

	@Override
	protected boolean processPacket(PAPacket packet) {
		String publicAccountId = packet.getValue("notify", "stakeholders");
		PALog.d(TAG, "PublicMenuPushPacketProcessor.. publicAccountId:"+publicAccountId);
		sendRecipt(packet);
		// Returns false instead of the base result.
		return false;
	}

	@Override
	public boolean accept(PAPacket packet) {
		return super.accept(packet) && isNormalMessage(packet) && !isReciptMessage(packet) && isPublicMenuPushMessage(packet);
	}

	/**
	 * 根据报文类型是否为公众号菜单push更新
	 * @param packet 报文类
	 * @return true/ 默认返回false
	 */
	private boolean isPublicMenuPushMessage(PAPacket packet) {

		XmlItem XmlItem = packet.getChild("notify");
		// A packet without a "notify" child is not treated as a menu push.
		return (null == XmlItem) ? false : "paic:msg:panotice".equals(XmlItem
				.getNamespace());
	}
}
