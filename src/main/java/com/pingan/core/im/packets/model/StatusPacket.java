/*
 * Specializes PAPacket as a "status" element that reports internal events. The packet's type
 * attribute holds the simple class name of one of the nested categories: Upload, Send, Ping,
 * Receive, PushMode, NetWork or the base Status. The nested Key and Value interfaces supply the
 * child names and text values that setStatusValue writes, and each category inherits the base keys
 * and values. The type and status accessors go through mPAPacket. That field is this packet by
 * default, but changeToStatusPacket points it at another PAPacket so an existing packet can be
 * read with these accessors.
 */
package com.pingan.core.im.packets.model;

public class StatusPacket extends PAPacket {

	/**
	 * The type attribute is set to cls.getSimpleName(), so Send.class gives type="Send".
	 */
	public static final StatusPacket createStatusPacket(Class<?> cls) {
		StatusPacket p = new StatusPacket();
		p.setType(cls);
		return p;
	}

	/**
	 * Returns a new wrapper whose setType, getType and status-value accessors act on p. Inherited
	 * PAPacket methods such as toXML still act on the wrapper's own, otherwise unused, status XML.
	 */
	public static final StatusPacket changeToStatusPacket(PAPacket p) {
		StatusPacket status = new StatusPacket();
		status.mPAPacket = p;
		return status;
	}

	private static final long serialVersionUID = -5278605508268945928L;

	public static class Status {
		/**
		 * Child names shared by every category; each category's Key interface extends this one and
		 * adds its own names.
		 */
		public static interface Key {
			public static final String EVENT = "event"; //$NON-NLS-1$
			public static final String RESULT = "result"; //$NON-NLS-1$
			public static final String PACKET_ID = "packet_id";
		}

		public static interface Value {
			public static final String EVENT_START = "start"; //$NON-NLS-1$
			public static final String EVENT_END = "end"; //$NON-NLS-1$

			public static final String RESULT_SUCCESS = "ok"; //$NON-NLS-1$
			public static final String RESULT_FAIL = "fail"; //$NON-NLS-1$
		}
	}

	public static class Upload extends Status {

		public static interface Key extends Status.Key {
			public static final String UPLOAD_TIME = "upload_time"; //$NON-NLS-1$
		}

		public static interface Value extends Status.Value {

		}
	}

	public static class Send extends Status {

		public static interface Key extends Status.Key {
			public static final String SEND_TIME = "send_time"; //$NON-NLS-1$
			public static final String CHANNEL = "channel"; //$NON-NLS-1$

			// 输入大小
			public static final String FORMAT_IMPROTOCOL_SIZE_SRC = "format_improtocol_size_src"; //$NON-NLS-1$
			// 编码后大小
			public static final String FORMAT_IMPROTOCOL_SIZE_ENCODE = "format_improtocol_size_encode"; //$NON-NLS-1$

			public static final String FORMAT_IMPROTOCOL_TIME = "format_improtocol_time"; //$NON-NLS-1$
		}

		public static interface Value extends Status.Value {
			public static final String CHANNEL_TCP = "tcp"; //$NON-NLS-1$
			public static final String CHANNEL_HTTP = "http"; //$NON-NLS-1$

			public static final String EVENT_SELECT_CHANNEL = "select_channel"; //$NON-NLS-1$
			public static final String EVENT_ENCODE = "encode"; //$NON-NLS-1$
			public static final String EVENT_SEND_ASYN = "send_asyn"; //$NON-NLS-1$
			public static final String EVENT_SEND_IMPROTOCOL = "protocol"; //$NON-NLS-1$
			public static final String EVENT_TCP_SEND_FAIL = "tcp_send_fail"; //$NON-NLS-1$

			public static final String EVENT_HTTP_SEND_FAIL_LOGINSESSION_NUNAVAILABLE = "loginsession_nunavailable"; //$NON-NLS-1$
		}
	}

	public static class Ping extends Status {

		public static interface Key extends Status.Key {
			public static final String PING_COUNT = "count"; //$NON-NLS-1$
			public static final String PING_MAX = "max"; //$NON-NLS-1$
			public static final String PING_TIME = "time"; //$NON-NLS-1$

		}

		public static interface Value extends Status.Value {

		}

	}

	public static class Receive extends Status {

		public static interface Key extends Status.Key {
			public static final String CHANNEL = "channel"; //$NON-NLS-1$
		}

		public static interface Value extends Status.Value {
			public static final String CHANNEL_TCP = "tcp"; //$NON-NLS-1$
			public static final String CHANNEL_HTTP = "http"; //$NON-NLS-1$
		}

	}

	public static class PushMode extends Status {

		public static interface Key extends Status.Key {
			/**
			 * Shares the "time" name with Ping.Key.PING_TIME, so a status value alone does not
			 * show which category wrote it; check getType as well.
			 */
			public static final String PUSH_MODE_TIME = "time"; //$NON-NLS-1$
			public static final String PUSH_MODE_TYPE = "push_mode_type"; //$NON-NLS-1$
		}

		public static interface Value extends Status.Value {
			public static final String PUSH_MODE_TCP = "tcp"; //$NON-NLS-1$
			public static final String PUSH_MODE_HTTP = "http"; //$NON-NLS-1$
		}

	}

	public static class NetWork extends Status {

		public static interface Key extends Status.Key {
			public static final String NETWORK_STATUS = "network_status";//$NON-NLS-1$
		}

		public static interface Value extends Status.Value {

			// network_status 要设置的 value
			public static final String CONNECT = "connect";
			public static final String DISCONNECT = "disconnect";

		}

	}

	/**
	 * Delegation target for the type and status accessors; it is replaced only by
	 * changeToStatusPacket.
	 */
	private PAPacket mPAPacket = this;

	public StatusPacket() {
		super("status");
	}

	public void setType(Class<?> cls) {
		// Only the simple name is stored, so getType tells categories apart by that name alone.
		mPAPacket.addAttribute("type", cls.getSimpleName()); //$NON-NLS-1$
	}

	/**
	 * 
	 * @return Upload.class, Send.class, Ping.class, PushMode.class,
	 *         NetWork.class, otherwise Status.class
	 */
	public Class<?> getType() {
		// Compares the attribute against each known simple name in turn, so "Ping" returns
		// Ping.class. Receive is not in the chain, so a packet typed with Receive.class reads back
		// as Status.class, as do a missing type and any unknown type.
		String type = mPAPacket.getAttribute("type"); //$NON-NLS-1$
		return type == null ? Status.class :
				type.equals(Upload.class.getSimpleName()) ? Upload.class :
						type.equals(Send.class.getSimpleName()) ? Send.class :
								type.equals(Ping.class.getSimpleName()) ? Ping.class :
										type.equals(PushMode.class.getSimpleName()) ? PushMode.class :
												type.equals(NetWork.class.getSimpleName()) ? NetWork.class :
														Status.class;
	}

	public void setStatusValue(String key, String value) {
		// Passes key and value together as the varargs to PAPacket.setValue; getStatusValue reads
		// them back using the key alone as the path.
		mPAPacket.setValue(key, value);
	}

	public String getStatusValue(String key) {
		return mPAPacket.getValue(key);
	}

	@Override
	public String toString() {
		// getType reads the wrapped packet, while this.toXML() prints the wrapper's own XML, so a
		// wrapper made by changeToStatusPacket shows an empty status body here.
		return "status Packet type:" + getType() + " pack:" + this.toXML();
	}



}
