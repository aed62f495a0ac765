/*
 * Builds a visiting card from the named child values of the packet's body element and sets it on
 * the message builder.
 */
package com.pingan.core.im.parser.convert.bodybuilder.common;

import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.convert.bodybuilder.BodyBuilder;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;
import com.pingan.core.im.parser.protobuf.chat.VisitingCardBody;

public class VisitingCardBodyBuilder extends BodyBuilder {

	private static final String JID = "jid";
	private static final String HID = "hid";
	private static final String NICKNAME = "nickname";
	private static final String ALBUM = "album";
	private static final String JOB = "job";
	private static final String UMID = "umid";
	private static final String DEPTNAME = "deptname";

	@Override
	public void initializeMessageBodyBuilder(ChatMessage.Builder builder, PAPacket p) {
		
		XmlItem body = p.getChild("body");
		
		// The XML keys differ from the card fields: hid fills heart_id, album fills head_portrait,
		// job fills jod, and umid and deptname keep their names.
		String ownerJid = body.getValue(JID);
		String heartID = body.getValue(HID);
		String nickname = body.getValue(NICKNAME);
		String headPortrait = body.getValue(ALBUM);
		String publicID = body.getValue(UMID);
		String position = body.getValue(JOB);
		String unitName = body.getValue(DEPTNAME);
		
		// Every field except owner_jid falls back to an empty string when its child is missing.
		// owner_jid is passed on as read, so it may be null.
		VisitingCardBody visitingCardBody = new VisitingCardBody.Builder()
												.owner_jid(ownerJid)
					        					.head_portrait(headPortrait==null?"":headPortrait)
					        					.heart_id(heartID==null?"":heartID)
					        					.deptname(unitName==null?"":unitName)
					        					.nickname(nickname==null?"":nickname)
					        					.jod(position==null?"":position)
					        					.umid(publicID==null?"":publicID)
					        					.build();
		builder.visiting_card_body(visitingCardBody);
	}
}
