/*
 * Chooses the pb body builder for a content type in the common domain, returning a new
 * TextBodyBuilder, VisitingCardBodyBuilder or MultiImageTextBodyBuilder on every call.
 */
package com.pingan.core.im.parser.convert.factory;

import com.pingan.core.im.parser.convert.bodybuilder.BodyBuilder;
import com.pingan.core.im.parser.convert.bodybuilder.common.MultiImageTextBodyBuilder;
import com.pingan.core.im.parser.convert.bodybuilder.common.TextBodyBuilder;
import com.pingan.core.im.parser.convert.bodybuilder.common.VisitingCardBodyBuilder;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;

/**
 * 普通域的消息体构建: 文本, 名片, 多图文. 其他类型抛出 IllegalArgumentException,
 * 调用方 (IMProtocolPacketFactory) 因此改用 XML 报文发送.
 */
public class CommonBodyBuilderFactory extends BodyBuilderFactory {

	@Override
	public BodyBuilder getBodyBuilder(ChatMessage.ContentType contentType) {
		// A null contentType skips the switch, so null and every unlisted type both reach the
		// throw; callers must catch IllegalArgumentException rather than test for a null result.
		if (contentType != null) {
			switch (contentType) {
				case TEXT:
					return new TextBodyBuilder();
				case VISITING_CARD:
					return new VisitingCardBodyBuilder();
				case MULTI_IMAGETEXT:
					return new MultiImageTextBodyBuilder();
				default:
					break;
			}
		}
		throw new IllegalArgumentException("no pb body builder for " + contentType);
	}
}
