/*
 * Creates protocol packets that match a configured version: exactly 3 gives the V3 protobuf
 * packets, and any other value gives the V2 text packets. createPacket(PAPacket) turns a message
 * into a protobuf receipt or chat body for version 3. If that conversion fails, it returns a V2
 * packet carrying the message's text instead. The version can be changed with setVersion, and
 * later calls follow the new value.
 */
package com.pingan.core.im.protocol.packet;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.convert.MessageConvert;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;
import com.pingan.core.im.parser.protobuf.common.ClientReceipt;
import com.pingan.core.im.protocol.packet.v2.ClearUnreadPacketV2;
import com.pingan.core.im.protocol.packet.v2.IMProtocolPacketV2;
import com.pingan.core.im.protocol.packet.v2.LoginSessionPacketV2;
import com.pingan.core.im.protocol.packet.v2.PingPacketV2;
import com.pingan.core.im.protocol.packet.v2.StreamEndPacketV2;
import com.pingan.core.im.protocol.packet.v3.IMProtocolPacketV3;
import com.pingan.core.im.protocol.packet.v3.LoginSessionPacketV3;
import com.pingan.core.im.protocol.packet.v3.PingPacketV3;
import com.pingan.core.im.protocol.packet.v3.StreamEndPacketV3;

public class IMProtocolPacketFactory {
    private String TAG = getClass().getSimpleName();

    /**
     * Default of 3, replaced by the constructor argument.
     */
    private int version = 3;

    public IMProtocolPacketFactory(int _version) {
        version = _version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }


    public IBaseIMProtocolPacket createLoginSeesion(String _id, String username) {
        // Only the value 3 selects V3. For example, 2 or 4 both produce the V2 login element.
        if (version == 3) {
            return new LoginSessionPacketV3(_id, username);
        } else {
            return new LoginSessionPacketV2(_id, username);
        }
    }


    public IBaseIMProtocolPacket createPing() {
        if (version == 3) {
            return new PingPacketV3();
        } else {
            return new PingPacketV2();
        }
    }

    public IBaseIMProtocolPacket createPacket() {
        if (version == 3) {
            return new IMProtocolPacketV3();
        } else {
            return new IMProtocolPacketV2();
        }

    }

    public IBaseIMProtocolPacket createPacket(PAPacket packet) {
        IBaseIMProtocolPacket baseIMProtocolPacket = null;
        if (version == 3) {
            try {
                // 协议类型 3: 聊天消息, 6: 回执
                short type = 3;
                byte[] chatbytes;
                // The receipt check decides both the protobuf type, ClientReceipt or ChatMessage,
                // and the protocol type passed to the V3 packet.
                boolean reciptMessage = MessageConvert.isReciptMessage(packet);
                PALog.d(TAG, "开始生成pb消息");
                if (reciptMessage) {
                    type = 6;
                    ClientReceipt receipt = new MessageConvert().toPbMessageReceipt(packet);
                    chatbytes = ClientReceipt.ADAPTER.encode(receipt);
                } else {
                    //创建pb消息
                    ChatMessage chatMessage = new MessageConvert().toPbMessageChat(packet);
                    chatbytes = ChatMessage.ADAPTER.encode(chatMessage);
                }
                PALog.d(TAG, "生成pb消息成功");
                baseIMProtocolPacket = new IMProtocolPacketV3(chatbytes, type);

            } catch (Exception e) {
                // Any exception during conversion or encoding falls back to a V2 packet with
                // packet.toString() as its payload, so a non-null packet is always returned for
                // version 3.
                e.printStackTrace();
                //创建xml消息
                baseIMProtocolPacket = new IMProtocolPacketV2(packet.toString());
            }
        } else {
            // Versions other than 3 always send the message's text form.
            baseIMProtocolPacket = new IMProtocolPacketV2(packet.toString());
        }
        return baseIMProtocolPacket;
    }

    public IBaseIMProtocolPacket createStreamEnd() {
        if (version == 3) {
            return new StreamEndPacketV3();
        } else {
            return new StreamEndPacketV2();
        }
    }

    public IBaseIMProtocolPacket createClearUnreadPacket(String jid, long time, String chatType) {
        // Both branches build the JSON-bodied clear-unread packet of protocol type 6.
        if (version == 3) {
            return new ClearUnreadPacketV2(jid, time, chatType);
        } else {
            return new ClearUnreadPacketV2(jid, time, chatType);
        }
    }


}
