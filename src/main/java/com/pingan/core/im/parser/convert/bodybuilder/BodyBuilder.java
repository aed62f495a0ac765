package com.pingan.core.im.parser.convert.bodybuilder;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;

/**
 * 把 XML 报文的 body 转换成 pb 消息体, 每种 ContentType 一个实现.
 */
public abstract class BodyBuilder {

	protected final String TAG = getClass().getSimpleName();

	public abstract void initializeMessageBodyBuilder(ChatMessage.Builder builder, PAPacket p);

	/**
	 * body 节点的文本, 没有 body 时为 null
	 */
	protected String bodyElementText(PAPacket p) {
		return p.getValue("body");
	}
}
