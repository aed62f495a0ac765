/*
 * Sets a ChatMessage text body from the body text of the packet, as read by the inherited
 * bodyElementText helper.
 */
package com.pingan.core.im.parser.convert.bodybuilder.common;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.convert.bodybuilder.BodyBuilder;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;
import com.pingan.core.im.parser.protobuf.chat.TextBody;

/**
 * 
 * <b>功能：</b>文本消息内容体<br>
 * 
 * 
 */
public class TextBodyBuilder extends BodyBuilder {

	@Override
	public void initializeMessageBodyBuilder(ChatMessage.Builder builder, PAPacket p) {
		String content = bodyElementText(p);
		// A missing body is only logged: the message gets no text body at all rather than an empty
		// one.
		if (content == null) {
			PALog.d(TAG, "text msg, has no body, " + p.toString());
			return;
		}
		TextBody bodyText = new TextBody.Builder().content(content).build();
		builder.text_body(bodyText);
	}
}
