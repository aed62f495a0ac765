/*
 * Protobuf packet for stream version 3. getXmlPacketData decodes the byte payload into a PAPacket
 * according to the protocol type: login request or response, server receipt, chat, notify or IQ.
 * getPacketData renders that PAPacket as text, or returns the closing stream tag for type 1. A
 * decode IOException is caught, and the result is then null.
 */
package com.pingan.core.im.protocol.packet.v3;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.PAProtobufParserUtils;
import com.pingan.core.im.parser.protobuf.chat.ChatMessage;
import com.pingan.core.im.parser.protobuf.common.LogInReq;
import com.pingan.core.im.parser.protobuf.common.LogInRes;
import com.pingan.core.im.parser.protobuf.common.ServerReceipt;
import com.pingan.core.im.parser.protobuf.iq.IQMessage;
import com.pingan.core.im.parser.protobuf.notify.NotifyMessage;
import com.pingan.core.im.protocol.packet.BaseIMProtocolPacket;

import java.io.IOException;

/**
 * V3版本 压缩
 */
public class IMProtocolPacketV3 extends BaseIMProtocolPacket {

	/**
	 * Decides whether a type-0 payload is read as LogInReq (true) or LogInRes (false, the
	 * default), so it must be set before getXmlPacketData is called.
	 */
	private boolean isSend = false;

	public IMProtocolPacketV3(byte[] _data, short protocolType) {
		this.setIMProtocolVersion((byte) 3);
		this.setIMProtocolType(protocolType);
		this.setData(_data);
	}

	public boolean isSend() {
		return isSend;
	}

	public void setIsSend(boolean isSend) {
		this.isSend = isSend;
	}

	public IMProtocolPacketV3() {
		// Null payload with chat type 3; the base class turns a null payload into an empty array
		// when formatting.
		this(null, (short) 3);
	}

	@Override
	public String getPacketData() {
		PAPacket packet = this.getXmlPacketData();
		if (packet != null) {
			return packet.toString();
		} else if (1 == this.getIMProtocolType()) {
			return "</stream:stream>";
		}

		return null;
	}

	@Override
	public PAPacket getXmlPacketData() {
		PAPacket packet = null;
		// 协议类型 0: 登录, 1: 关闭, 3: 聊天, 4: 通知, 5: IQ, 6: 回执
		switch (this.getIMProtocolType()) {
		case 0:

			try {
				if (isSend) {
					LogInReq logInReq = LogInReq.ADAPTER.decode(this
							.getData());
					PALog.v(TAG, "loginq:" + logInReq);
					packet = PAProtobufParserUtils.parserProtobufToPAPacket(
							logInReq, "login");
					PALog.v(TAG, "packet logins:" + packet);
				} else {
					LogInRes logInRes = LogInRes.ADAPTER.decode(this
							.getData());
					PALog.v(TAG, "logins:" + logInRes);
					packet = PAProtobufParserUtils.parserProtobufToPAPacket(
							logInRes, "login");
					PALog.v(TAG, "packet logins:" + packet);
				}

			} catch (IOException e) {
				e.printStackTrace();
				statNotSupportMsg(this.getData(), e.getMessage());
			}
			break;
		case 1:

			PALog.v(TAG, "关闭接口");
			break;
		case 6: {
			// Sender and recipient come from the client configuration, not from the receipt. The
			// recipient is the configured username, then "@", then the server name.
			String from = IMClientConfig.getInstance().getServerName();
			String to = IMClientConfig.getInstance().getConnectionConfig()
					.getUsername();


			try {
				ServerReceipt serverReceipt = ServerReceipt.ADAPTER
						.decode(this.getData());
				PALog.d(TAG, "recipt:" + serverReceipt);

				// The receipt is completed into a message-state stanza: the body gets the
				// paic:msg:state namespace, msgID is set to the packet's own id, and state is set
				// to "1".
				packet = PAProtobufParserUtils
						.parserProtobufToPAPacket(serverReceipt);

				packet.addAttribute("from", from);
				packet.addAttribute("to", to + "@" + from);
				packet.addNamespace("body", "paic:msg:state");
				packet.setValue("body", "msgID", packet.getPacketID());
				packet.setValue("body", "state", "1");


				PALog.d(TAG, "packet recipt:" + packet);

			} catch (IOException e) {
				e.printStackTrace();
				statNotSupportMsg(this.getData(), e.getMessage());
			}

			break;
		}
		case 3:

			try {
				// 解析pb消息

				ChatMessage chatMessage = ChatMessage.ADAPTER
						.decode(this.getData());

				PALog.v(TAG, "message:" + chatMessage);

				packet = PAProtobufParserUtils
						.parserProtobufToPAPacket(chatMessage);

				PALog.v(TAG, "packet message:" + packet);

			} catch (IOException e) {
				e.printStackTrace();
				statNotSupportMsg(this.getData(), e.getMessage());
			}

			break;
		case 4:

			try {
				NotifyMessage notify = NotifyMessage.ADAPTER
						.decode(this.getData());
				PALog.v(TAG, "notify:" + notify);

				packet = PAProtobufParserUtils
						.parserProtobufToPAPacket(notify);
				PALog.v(TAG, "packet notify:" + packet);

			} catch (IOException e) {
				e.printStackTrace();
				statNotSupportMsg(this.getData(), e.getMessage());
			}

			break;
		case 5:
			try {
				IQMessage iqMessage = IQMessage.ADAPTER.decode(this
						.getData());
				PALog.v(TAG, "iq:" + iqMessage);

				packet = PAProtobufParserUtils.parserProtobufToPAPacket(
						iqMessage, "iq");

				PALog.v(TAG, "packet iq:" + packet);

			} catch (IOException e) {
				e.printStackTrace();
				statNotSupportMsg(this.getData(), e.getMessage());
			}

			break;
		// Types outside 0, 1 and 3 to 6 leave the packet null.
		default:

			break;
		}

		return packet;
	}

	private void statNotSupportMsg(byte[] data, String reason) {
	}

}
