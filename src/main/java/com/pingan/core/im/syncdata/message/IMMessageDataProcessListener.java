/*
 * Receives packets that IMDataProcessBase picks out of a fetched page, tagged with the MsgDataType
 * of the list they came from. Each of the two helper classes handles one type. It reads username,
 * name and albumurl from the packet into a ContactsInfo and passes that to a single abstract
 * method. Packets of any other type return false.
 */
package com.pingan.core.im.syncdata.message;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;

public interface IMMessageDataProcessListener {

	static final String TAG = IMMessageDataProcessListener.class.getSimpleName();

	/**
	 * Processes a packet of the given data type.
	 * 
	 * @param packet
	 *            the packet to process.
	 * @return true if the packet was handled.
	 */
	public boolean onMessageDataProcessResult(MsgDataType type, PAPacket packet);

    static enum MsgDataType {
        ACCOUNT_INFO_TYPE,
        PUBLIC_INFO_TYPE,
        GROUP_INFO_TYPE;
    }

	class ContactsInfo {

		private String nickname;
		private String username;
		private String albumurl;

		public String getUsername() {
			return username;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAlbumurl() {
			return albumurl;
		}

		public ContactsInfo(String username, String nickname, String albumurl) {
			this.username = username;
			this.nickname = nickname;
			this.albumurl = albumurl;
		}

		@Override
		public String toString() {
			// The Object prefix adds the class name and identity hash, which tells apart instances
			// with equal fields.
			return super.toString() + "  username: " + username + "  nickname: " + nickname + "  albumurl: " + albumurl;
		}

	}

	static abstract class IMMSGDataAccountInfoListener implements IMMessageDataProcessListener {

		@Override
		public boolean onMessageDataProcessResult(MsgDataType type, PAPacket packet) {
			boolean isDeal = false;
			// Every listener receives every packet type, so this filter is what limits it to
			// account packets.
			if (type == MsgDataType.ACCOUNT_INFO_TYPE) {
				String userName;
				String nickName;
				String albumUrl;

				userName = packet.getValue("username");
				// The packet's "name" field is stored as the nickname.
				nickName = packet.getValue("name");
				albumUrl = packet.getValue("albumurl");

				ContactsInfo accountInfo = new ContactsInfo(userName, nickName, albumUrl);
				PALog.i(TAG, "account: " + accountInfo.toString());
				isDeal = onMsgDataAccountInfoProcessResult(accountInfo);
			}
			return isDeal;
		}

		public abstract boolean onMsgDataAccountInfoProcessResult(ContactsInfo accountInfo);
	}
	
	/**
	 * Works like the account helper but accepts only PUBLIC_INFO_TYPE packets.
	 */
	static abstract class IMMSGDataPublicInfoListener implements IMMessageDataProcessListener {

		public boolean onMessageDataProcessResult(MsgDataType type, PAPacket packet) {
			boolean isDeal = false;
			if (type == MsgDataType.PUBLIC_INFO_TYPE) {
				String userName;
				String nickName;
				String albumUrl;

				userName = packet.getValue("username");
				nickName = packet.getValue("name");
				albumUrl = packet.getValue("albumurl");

				ContactsInfo accountInfo = new ContactsInfo(userName, nickName, albumUrl);
				PALog.i(TAG, "account: " + accountInfo.toString());
				isDeal = onMsgDataPublicInfoProcessResult(accountInfo);
			}
			return isDeal;
		}

		public abstract boolean onMsgDataPublicInfoProcessResult(ContactsInfo accountInfo);
	}

}
