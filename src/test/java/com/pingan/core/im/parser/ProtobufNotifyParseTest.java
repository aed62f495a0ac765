/*
 * Encodes a NotifyMessage with Wire, wraps the bytes in an IMProtocolPacketV3 with type 4, and
 * checks the PAPacket that getXmlPacketData produces: a message element whose id is the msg_id,
 * with a notify child in the paic:msg:note namespace carrying the note's content and group name.
 */
package com.pingan.core.im.parser;

import static org.junit.Assert.assertEquals;

import com.pingan.core.im.ImTestSupport;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.protobuf.common.Domain;
import com.pingan.core.im.parser.protobuf.common.Jid;
import com.pingan.core.im.parser.protobuf.notify.Command;
import com.pingan.core.im.parser.protobuf.notify.NoteNotify;
import com.pingan.core.im.parser.protobuf.notify.NotifyMessage;
import com.pingan.core.im.protocol.packet.v3.IMProtocolPacketV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A v3 notify frame decoded by Wire and turned into an XMPP packet by PAProtobufParserUtils. */
@RunWith(RobolectricTestRunner.class)
public class ProtobufNotifyParseTest {

    @Test
    public void noteNotifyBecomesNotifyElementWithItsNamespace() throws Exception {
        ImTestSupport.initClientDb("13800000000");
        // The note's times are given as strings, as the builder takes them.
        NoteNotify note = new NoteNotify.Builder().command(Command.JOIN_ROOM).content("hello")
                .createcst("1500000000000").msgtime("1500000000001").msgType("1").groupname("team").build();
        // Each Jid takes a numeric id, a domain and a resource, null for the group sender.
        NotifyMessage notify = new NotifyMessage.Builder().msg_id("n1").type(NotifyMessage.Type.NORMAL)
                .from_jid(new Jid(10001L, Domain.GROUP, null)).to_jid(new Jid(10002L, Domain.MAIN, "android"))
                .note_notify(note).build();
        byte[] wire = NotifyMessage.ADAPTER.encode(notify);

        // All decoding and conversion happen in getXmlPacketData on the raw bytes.
        PAPacket packet = new IMProtocolPacketV3(wire, (short) 4).getXmlPacketData();

        assertEquals("message", packet.getElementName());
        assertEquals("n1", packet.getPacketID());
        assertEquals("paic:msg:note", packet.getChild("notify").getNamespace());
        assertEquals("hello", packet.getValue("notify", "content"));
        assertEquals("team", packet.getValue("notify", "groupname"));
        // Decoding the same bytes back to an equal message shows the encoding is sound, so a
        // failure above lies in the conversion.
        assertEquals(notify, NotifyMessage.ADAPTER.decode(wire));
    }
}
