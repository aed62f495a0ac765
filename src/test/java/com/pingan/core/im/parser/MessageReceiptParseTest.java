/*
 * Parses a type-4 receipt JSON with PAPacketParserUtils.parseMessageRecipt and checks it yields a
 * state ack: the packet id and body msgID are the receipt's msgID, touser is copied, state is 0
 * and st becomes the createCST property.
 */
package com.pingan.core.im.parser;

import static org.junit.Assert.assertEquals;

import com.pingan.core.im.ImTestSupport;
import com.pingan.core.im.packets.model.PAPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A server receipt (type-4 JSON) becomes the same paic:msg:state ack as a socket reply. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiptParseTest {

    @Test
    public void receiptBecomesStateAckForTheMessage() {
        // The parser runs against the client database and config, so they are set up first with
        // this user current.
        ImTestSupport.initClientDb("13800000000");
        // st is a JSON number but comes back as a string property, 1700000000000 as
        // "1700000000000".
        PAPacket ack = PAPacketParserUtils.parseMessageRecipt("{\"msgID\":\"m7\",\"touser\":\"13900000000\",\"st\":1700000000000}");
        assertEquals("m7", ack.getPacketID());
        assertEquals("paic:msg:state", ack.getChild("body").getNamespace());
        assertEquals("0", ack.getValue("body", "state"));
        assertEquals("m7", ack.getValue("body", "msgID"));
        assertEquals("13900000000", ack.getValue("body", "touser"));
        // createCST is a packet property, not a body value like the others.
        assertEquals("1700000000000", ack.getProperty("createCST"));
    }
}
