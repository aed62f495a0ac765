/*
 * Keeps one TCP session with the IM server. connect opens a socket, either through an HTTP CONNECT
 * tunnel when on Wi-Fi with a proxy or directly, wraps its streams in a reader and a writer
 * protocol, then sends a login-session packet with the access token and blocks until a reply or
 * timeout. Incoming protocols arrive in onIMProtocolReaderSucess and are dispatched by status
 * type; login and ping replies set a flag and wake the thread blocked on a wait object. Outgoing
 * packets are kept in mSendMap, keyed by their formatted protocol, so writer callbacks can report
 * send state for the original packet to the single listener.
 */
package com.pingan.core.im.server.socket;

import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.constant.PAIMStateConstant.StateType;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.PAPacketParserUtils;
import com.pingan.core.im.parser.protobuf.common.LogInRes;
import com.pingan.core.im.protocol.IMProtocol;
import com.pingan.core.im.protocol.MessageReaderProtocol;
import com.pingan.core.im.protocol.MessageWriterProtocol;
import com.pingan.core.im.protocol.ReaderProtocolListener;
import com.pingan.core.im.protocol.WriterProtocolListener;
import com.pingan.core.im.protocol.packet.IBaseIMProtocolPacket;
import com.pingan.core.im.protocol.packet.IMProtocolPacketFactory;
import com.pingan.core.im.server.ConnectionConfiguration;
import com.pingan.core.im.utils.AlarmWaitUtil;
import com.pingan.core.im.utils.NetworkTool;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * Receives reader, writer and ping callbacks itself, so the protocol objects built in initProtocol
 * and the ping scheduler all call back into this instance.
 */
public class IMSocketClient implements ReaderProtocolListener, WriterProtocolListener, PingListener {

	private final static String TAG = IMSocketClient.class.getSimpleName();

	/**
	 * Set by createSocket, either to the proxy tunnel socket from httpProxy or to a directly
	 * connected socket.
	 */
	protected Socket socket;
	private InputStream inputStream;
	private OutputStream outputStream;

	/**
	 * Becomes true only after both protocol objects are built; cleared by connect, disconnect, a
	 * failed initProtocol and a server close packet (status type 1).
	 */
	private boolean socketCreated = false;

	private MessageReaderProtocol mMessageReaderProtocol;
	private MessageWriterProtocol mMessageWriterProtocol;

	private ConnectionConfiguration config;

	private IMSocketClientListener mIMSocketClientListener;

	/**
	 * Held only while doPingServer is blocked; releasePingLock notifies it and clears it.
	 */
	private AlarmWaitUtil.WaitObject mWaitObjectSendPing;

	/*=============================================================================
	 *
	 * loginSession
	 *
	 *=============================================================================*/
	private AlarmWaitUtil.WaitObject mWaitObjectLoginSession;
	private final int LOGIN_SESSION_SUCCESS = 1;
	private final int LOGIN_SESSION_STATUS_FAILD = 2;
	private final int LOGIN_SESSION_STATUS_DOING = 3;
	private final int LOGIN_SESSION_STATUS_TIME_OUT = 4;

	/**
	 * Starts as failed so isConnected is false until a login reply succeeds.
	 */
	private int loginSessionStatus = LOGIN_SESSION_STATUS_FAILD;

	public boolean isPull() {
		return isPull;
	}

	/**
	 * Set from the login reply: the "pull" value "1" for versions 1 and 2, or has_offline_messages
	 * for version 3; reset on connect, disconnect and before each login.
	 */
	private boolean isPull = false;

	/*=============================================================================
	 *
	 *      ping
	 *
	 *============================================================================*/
	private boolean isPingSuccess = false;

	public IMSocketClient(ConnectionConfiguration config) {
		super();
		this.config = config;
	}

	/**
	 * Needs inputStream and outputStream from createSocket. On failure it shuts down whichever
	 * protocol was already built, closes the socket and rethrows, so connect sees socketCreated as
	 * false.
	 */
	protected void initProtocol() {
		PALog.d(TAG, "doConnection initProtocol");
		try {
			mMessageWriterProtocol = new MessageWriterProtocol(outputStream,
					this);
			mMessageReaderProtocol = new MessageReaderProtocol(inputStream,
					this);
			// Reached only after both constructors return, so a half-built pair never counts as
			// created.
			socketCreated = true;
		} catch (Exception e) {
			if (mMessageWriterProtocol != null) {
				mMessageWriterProtocol.shutdown();
				mMessageWriterProtocol = null;
			}
			if (mMessageReaderProtocol != null) {
				mMessageReaderProtocol.shutdown();
				mMessageReaderProtocol = null;
			}
			PALog.e(TAG,
					"doConnection 协议初始化异常"
							+ Log.getStackTraceString(e));
			closeSocket();
			socketCreated = false;
			throw e;
		}
	}

	/**
	 * Closes input, output, then socket, ignoring errors, and nulls each field so a second call
	 * does nothing.
	 */
	private void closeSocket() {
		PALog.d(TAG, "doConnection closeSocket");
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Throwable ignore) {
				/* ignore */
			}
			inputStream = null;
		}
		if (outputStream != null) {
			try {
				outputStream.close();
			} catch (Throwable ignore) {
				/* ignore */
			}
			outputStream = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				/* ignore */
			}

			socket = null;
		}
	}

	public ConnectionConfiguration getConfig() {
		return config;
	}

	/**
	 * Both parts are needed: a socket that is open but has not finished login is not connected,
	 * and sendPacket refuses it.
	 */
	public boolean isConnected() {
		return socketCreated
				&& loginSessionStatus == LOGIN_SESSION_SUCCESS;
	}

	/***
	 * Socket连接
	 */
	public boolean connect() {
		// Resets state so a reused client starts from "failed" and a stale success cannot survive.
		socketCreated = false;
		isPull  = false;
		loginSessionStatus = LOGIN_SESSION_STATUS_FAILD;
		onIMSocketClientState(StateType.IM_TYPE_FOR_START_CREATE_SOCKET, 1);
		// Exceptions from createSocket and initProtocol are only printed here; success is judged
		// by socketCreated alone.
		try {
			// 创建Socket连接
			createSocket();
			// 初始化发送协议和接受协议
			initProtocol();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (socketCreated) {
			PALog.d(TAG, "doConnection connect socketCreated");
			onIMSocketClientState(StateType.IM_TYPE_FOR_CREATE_SOCKET_SUCCESS, 2);
			// Blocks until the login reply arrives or the reply timeout ends.
			validateAccessToken();
			// Failed, in-progress and timed-out status all lead to a teardown and false, so no
			// half-logged-in socket is left open.
			if (LOGIN_SESSION_SUCCESS != loginSessionStatus) {
				try {
					disconnect();
					return false;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		} else {
			onIMSocketClientState(StateType.IM_TYPE_FOR_CREATE_SOCKET_FAILURE, 10);
			return false;
		}
		return true;
	}

	/***
	 * Socket断开连接
     */
	public void disconnect() throws Exception {
		// Shuts the protocols down before closing the streams, and wakes any thread blocked in
		// doPingServer so it returns at once. The login wait is not released here;
		// onIMProtocolReaderError does that after calling this.
		PALog.d(TAG, "正在关闭长链接",
				PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		socketCreated = false;
		isPull  = false;
		if (mMessageWriterProtocol != null) {
			mMessageWriterProtocol.shutdown();
		}
		if (mMessageReaderProtocol != null) {
			mMessageReaderProtocol.shutdown();
		}
		releasePingLock();
		closeSocket();
	}

	/***
	 * 创建Socket
     */
	private void createSocket() throws Exception {
		// The proxy tunnel is tried first; only when httpProxy returns false is a direct socket
		// opened, with a 20000 ms connect timeout. SoTimeout 0 makes reads block without limit.
		// Errors are logged and rethrown to connect.
		String host = config.getHost();
		int port = config.getPort();
		PALog.e(TAG, "doConnection  创建Socket  主机地址:"
				+ host + "  端口号:" + port,
				PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		if (!httpProxy()) {
			try {
				socket = new Socket();
				socket.connect(new InetSocketAddress(host, port), 20000);
				socket.setKeepAlive(true);
				socket.setSoTimeout(0);
				socket.setTcpNoDelay(true);
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
			} catch (UnknownHostException e) {
				PALog.e(TAG,
						"doConnection 创建Socket失败   UnknownHostException  错误信息："
								+ Log.getStackTraceString(e),
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				throw e;
			} catch (Exception e) {
				PALog.e(TAG,
						"doConnection 创建Socket失败   错误信息："
								+ Log.getStackTraceString(e),
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				throw e;
			}
		}
	}

	/***
	 * 连接HTTP代理
     */
	private boolean httpProxy() {
		// Only used on Wi-Fi when NetworkTool supplies a proxy address. It sends one CONNECT
		// request and reads one chunk of at most 1000 bytes. For a reply "HTTP/1.1 200 Connection
		// established", s1 is the first 8 chars "HTTP/1.1", and s2 is the rest trimmed and cut to
		// 3 chars, "200", so the tunnel is kept and its streams become this client's. An empty
		// read, another status or any exception closes the proxy socket and returns false.
		if (NetworkTool.NetType.WIFI == NetworkTool.netType()) {
			SocketAddress sa = NetworkTool.newProxy();
			if (sa != null) {
				String connect = config.getHost() + ":" + config.getPort();
				Socket proxySocket = new Socket();
				try {
					proxySocket.connect(sa, 20000);
					proxySocket.setKeepAlive(true);
					InputStream input = proxySocket.getInputStream();
					OutputStream output = proxySocket.getOutputStream();
					StringBuffer sendData = new StringBuffer();
					sendData.append("CONNECT ");
					sendData.append(connect);
					sendData.append(" HTTP/1.1\r\n");
					sendData.append("Host: ");
					sendData.append(connect);
					sendData.append("\r\n");
					sendData.append("Proxy-Connection: Keep-Alive\r\n");
					sendData.append("Content-Length: 0\r\n\r\n");
					PALog.i(TAG, "代理发送的数据：" + sendData.toString());
					output.write(sendData.toString().getBytes());

					byte[] temp = new byte[1000];
					int readLen = input.read(temp);
					if (readLen <= 0) {
						closeProxySocket(proxySocket);
						return false;
					}else{
						// Built from the whole 1000-byte buffer, so only the first readLen chars
						// are logged; the status check looks at the start alone.
						String receiveData = new String(temp);
						PALog.d(TAG, "代理服务获取的数据：" + receiveData.substring(0, readLen));
						String respond = "HTTP/1.1";
						String s1 = receiveData.substring(0, respond.length());
						String s2 = receiveData.substring(respond.length())
								.trim();
						s2 = s2.substring(0, "200".length());
						if("HTTP/1.1".equalsIgnoreCase(s1) && "200".equalsIgnoreCase(s2)){
							this.socket = proxySocket;
							this.inputStream = input;
							this.outputStream = output;
							PALog.d(TAG, "代理连接成功");
							return true;
						}
					}
				} catch (Exception e) {
					PALog.d(TAG, "发送失败！");
					e.printStackTrace();
				}
				PALog.d(TAG, "代理连接失败");
				closeProxySocket(proxySocket);
			}
		}
		return false;
	}

	private void closeProxySocket(Socket s) {
		try {
			s.close();
		} catch (Exception ignore) {
			/* ignore */
		}
	}

	/***
	 * 实现数据发送
     */
	public boolean sendPacket(IBaseIMProtocolPacket packet) {
		// Only works once login has succeeded, which is why the login packet itself goes straight
		// to the writer in validateAccessToken. The packet is put in mSendMap before writing so
		// the writer callback can find it; a format or write exception reports the same code as
		// onIMProtocolWriterError.
		boolean result = false;
		if (!isConnected()) {
			PALog.w(TAG, "正在处理发送给服务器的报文    连接不存在无法发送",
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			return result;
		}
		IMProtocol protocol = null;
		try {
			protocol = packet.formatIMProtocol();
			PALog.v(TAG, "protocolPacket :" + packet + " protocol:"
					+ protocol);
			mSendMap.put(protocol, packet);
			mMessageWriterProtocol.sendIMProtocol(protocol);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			PALog.e(TAG,
					"正在处理发送给服务器的报文    发送时出错："
							+ e.toString() + "  message:"
							+ packet.getPacketData(), PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			if (protocol != null) {
				onIMProtocolSendState(protocol, 19);
			}
		}
		return result;
	}

	/**
	 * Filled by sendPacket and emptied by onIMProtocolSendState. Lookups depend on IMProtocol
	 * equality, and protocols written without going through sendPacket produce no listener
	 * callback.
	 */
	private HashMap<IMProtocol, IBaseIMProtocolPacket> mSendMap =
			new HashMap<IMProtocol, IBaseIMProtocolPacket>();

	@Override
	public void onIMProtocolWriterSucess(IMProtocol protocol) {
		onIMProtocolSendState(protocol, 20);
	}

	@Override
	public void onIMProtocolWriterError(IMProtocol protocol) {
		onIMProtocolSendState(protocol, 19);
	}

	/**
	 * Removing the entry means each packet's state is reported at most once, even if both error
	 * paths fire.
	 */
	private void onIMProtocolSendState(IMProtocol protocol, int state) {
		PALog.i(TAG, "onIMProtocolSendState [V：" + protocol.getVersion()
				+ " T:" + protocol.getType() + " L:"
				+ protocol.getDataLength() + "]");
		IBaseIMProtocolPacket packet = mSendMap.remove(protocol);
		if (mIMSocketClientListener != null && packet != null) {
			mIMSocketClientListener.onIMProtocolSendState(packet, state);
		}
	}

	@Override
	public void onIMProtocolReaderSucess(IMProtocol protocol) {
		PALog.i(TAG, "onIMProtocolReaderSucess [V:" + protocol.getVersion()
				+ " T:"	+ protocol.getType() + " L:"
				+ protocol.getDataLength() + "]");

		// Only versions 1, 2 and 3 are dispatched; any other version is logged and dropped.
		if(protocol.getVersion() == 1
				|| protocol.getVersion() == 2
				|| protocol.getVersion() == 3){
			processIMProtocol(protocol);
		}else{
			PALog.e(TAG, "后台传递了一条无法识别的协议版本号：" + protocol.getVersion());
		}
	}

	@Override
	public void onIMProtocolReaderError(int errorCode) {
		try {
			PALog.d(TAG, "disconnect  !!!!");
			disconnect();
		} catch (Exception e) {
			Log.getStackTraceString(e);
			e.printStackTrace();
		}
		if(16 == errorCode){
			onIMSocketClientState(StateType.IM_TYPE_FOR_FAILURE_BY_SERVER, 1);
		}else{
			onIMSocketClientState(StateType.IM_TYPE_FOR_FAILURE_BY_SERVER, 1);
		}
		releaseLoginWithLoginSessionLock();
	}


	/*=============================================================================
	 *
	 *   分析接受报文
	 *
	 *============================================================================*/

	private void processIMProtocol(IMProtocol protocol) {
		// Dispatches on the status type: -1 login refused, 0 login reply, 1 server close, 2 ping
		// reply, 3 message.
		int type = protocol.getStatusType();
		switch (type) {
		case -1:
			PALog.i(TAG,
					"接受到后台传递的协议包（Loginsession登陆失败）    协议版本号："
							+ protocol.getVersion(),
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			// Both login branches release the waiting connect thread after setting the status, so
			// it reads the final value.
			loginSessionStatus = LOGIN_SESSION_STATUS_FAILD;
			releaseLoginWithLoginSessionLock();
			break;
		case 0:
			PALog.i(TAG,
					"接受到后台传递的协议包（Loginsession登陆成功）    协议版本号："
							+ protocol.getVersion(),
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			boolean isLoginSuccess = isLoginSuccess(protocol);
			if (isLoginSuccess) {
				loginSessionStatus = LOGIN_SESSION_SUCCESS;
			} else {
				loginSessionStatus = LOGIN_SESSION_STATUS_FAILD;
			}
			PALog.i(TAG, "LOGIN_SESSION isConnected:" + isLoginSuccess);
			releaseLoginWithLoginSessionLock();
			break;
		case 1:
			// Marks the session dead without closing the socket or telling the listener; the
			// payload is parsed only for logging.
			socketCreated = false;
			loginSessionStatus = LOGIN_SESSION_STATUS_FAILD;
			PALog.d(TAG, "后台关闭连接  ");
			processMessageExt(protocol);
			break;
		case 2:
			PALog.i(TAG,
					"接受到后台传递的协议包（ping包发送成功）    协议版本号："
							+ protocol.getVersion(),
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			processPing(protocol);
			break;
		case 3: // 收到消息
			PALog.i(TAG,
					"接受到后台传递的协议包（消息）    协议版本号："
							+ protocol.getVersion(),
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			processMessage(protocol);
			break;
		default:
			PALog.w(TAG,
					"接受到后台传递的一条无法识别的协议类型    协议版本号："
							+ protocol.getType(), PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			break;
		}
	}

	/**
	 * Parses the login reply with a packet built for the protocol's version. Versions 1 and 2
	 * carry XML and succeed when "state" is "0". Version 3 carries a LogInRes message and succeeds
	 * whenever it decodes, also setting isPull and the config's protocol version. Any exception
	 * gives false.
	 */
	private boolean isLoginSuccess(IMProtocol protocol) {

		IMProtocolPacketFactory factory = new IMProtocolPacketFactory(protocol
				.getVersion());
		IBaseIMProtocolPacket packet = factory.createPacket();

		try {
			if (protocol.getStatusType() != 0) {
				PALog.i(TAG, "isLoginSuccess StatusTypel : "
						+ protocol.getStatusType());
				return  false;
			}

			packet.parseIMProtocolData(protocol);
			// Evaluates both comparisons, with the same result as a logical or.
			if (protocol.getVersion() == 2 | protocol.getVersion() == 1) {
				String message = packet.getPacketData();
				PALog.i(TAG, "RCV From Protocol : " + message);
				PAPacket xmlPacket = PAPacketParserUtils.parserXmlToPAPacket(message);
				if(xmlPacket!=null && "0".equals(xmlPacket.getValue("state"))){
					String pull = xmlPacket.getValue("pull");
					isPull = "1".equals(pull);
					return true;
				}
			}else if(protocol.getVersion() == 3){
				byte[] buffer = packet.getData();
				if(buffer==null){
					return false;
				}
				LogInRes loginRes = LogInRes.ADAPTER.decode(buffer);
				if(loginRes==null){
					return false;
				}
				PALog.i(TAG, "LogInRes:" + loginRes);
				String message = packet.getPacketData();
				PALog.i(TAG, "RCV From Protocol : " + message);

				// Missing fields fall back to the message defaults, for example no
				// has_offline_messages gives DEFAULT_HAS_OFFLINE_MESSAGES.
				isPull = LogInRes.DEFAULT_HAS_OFFLINE_MESSAGES;
				if(loginRes.has_offline_messages!=null){
					isPull = loginRes.has_offline_messages;
				}

				LogInRes.ProtocolVersion pv = LogInRes.DEFAULT_PROTOCOL_VERSION;
				if(loginRes.protocol_version!=null){
					pv = loginRes.protocol_version;
				}

				// Maps the server's version onto the config: V3 gives 3, V2 gives 2, and anything
				// else, including the default, gives 1. Later packets are built from this config.
				if(pv == LogInRes.ProtocolVersion.V3){
					config.setProtocolVersion(3);
				}else if(pv == LogInRes.ProtocolVersion.V2){
					config.setProtocolVersion(2);
				}else{
					config.setProtocolVersion(1);
				}
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void setIMSocketClientListener(IMSocketClientListener listener) {
		mIMSocketClientListener = listener;
	}

	/*=============================================================================
	 * 第一步登录
	 *============================================================================*/

	private void releaseLoginWithLoginSessionLock() {
		// Clearing the field after notifying means a late second reply or reader error finds
		// nothing to release.
		if (mWaitObjectLoginSession != null) {
			mWaitObjectLoginSession.notifyLock();
			mWaitObjectLoginSession = null;
		}
	}

	/***
	 * accessToken 令牌生成后，首次使用一个长连接通道进行接入验证
	 */
	private void validateAccessToken() {
		// An empty token or "0" reports failure with code 7 and leaves the status "failed", so
		// connect disconnects. Otherwise the status is set to "doing", the login packet is written
		// and the thread waits up to the reply timeout, and the final status picks which state is
		// reported.
		String accesstoken = IMClientConfig.getInstance().getAccesstoken();
		if (TextUtils.isEmpty(accesstoken) || "0".equalsIgnoreCase(accesstoken)) {
			onIMSocketClientState(StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_FAILURE, 7);
			PALog.i("new_im_state",
					"建立长连接失败：获取不到 AccessToken 无法建立长连接",
					"im_state_trace");
		} else {
			// 标记登录进行中
			loginSessionStatus = LOGIN_SESSION_STATUS_DOING;
			isPull = false;
			onIMSocketClientState(StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_BEGIN, 1);
			IBaseIMProtocolPacket proPacket = config.getProtocolVersion()
					.createLoginSeesion("YOUR_CLIENT_ID",
							accesstoken);
			// requested before sending, so a reply that comes back at once finds it to release
			AlarmWaitUtil.WaitObject waitObject = mWaitObjectLoginSession = AlarmWaitUtil
					.requestWait("socket_loginSession");
			// A send failure is only logged; the wait then runs until timeout unless a reader
			// error releases it.
			try {
				PALog.i(TAG,
						"doConnection 发送 AccessToken 到服务器",
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				IMProtocol protocol = proPacket.formatIMProtocol();
				mMessageWriterProtocol.sendIMProtocol(protocol);
			} catch (Exception e) {
				PALog.i("doConnection", Log.getStackTraceString(e));
				e.printStackTrace();
			}

			// 等待服务器钝化数据
			long waitTime = config.getPacketReplyTimeout();
			PALog.i("doConnection", "等待服务器回包，等待时长：" + waitTime + " 当前时间："
					+ System.currentTimeMillis());
			waitObject.waitLock(waitTime);
			PALog.i("doConnection",
					"等待结束 当前时间："
							+ System.currentTimeMillis()
							+ "  loginSessionStatus:"
							+ loginSessionStatus);

			if (LOGIN_SESSION_SUCCESS == loginSessionStatus) {
				PALog.i("new_im_state",
						"建立长连接成功：校验 AccessToken 成功",
						"im_state_trace");
				onIMSocketClientState(StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_SUCCESS, 2);
			} else if (LOGIN_SESSION_STATUS_TIME_OUT == loginSessionStatus
					|| LOGIN_SESSION_STATUS_DOING == loginSessionStatus) {
				PALog.i("new_im_state",
						"建立长连接失败：超时或者进行中，socketCreated = "
								+ socketCreated,
						"im_state_trace");
				if (socketCreated) {
					onIMSocketClientState(StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_FAILURE, 8);
				} else {
					onIMSocketClientState(StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_FAILURE, 1);
				}
			} else {
				PALog.i("new_im_state",
						"建立长连接失败：其他原因",
						"im_state_trace");
				onIMSocketClientState(StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_FAILURE, 15);
			}
		}
	}

	private void onIMSocketClientState(int state, int code) {
		if (null != mIMSocketClientListener)
			mIMSocketClientListener.onIMSocketClientState(state, code);
	}

	@Override
	public boolean onPing() {
		boolean result = false;
		try {
			result = doPingServer();
		} catch (Exception e) {
			PALog.d(TAG,
					"onPing error! " + e.getLocalizedMessage());
		}
		return result;
	}

	// 释放ping锁
	private void releasePingLock() {
		if (mWaitObjectSendPing != null) {
			mWaitObjectSendPing.notifyLock();
			mWaitObjectSendPing = null;
		}
	}

	/***
	 * 通过发送ping包，检查连接正常
     */
	private boolean doPingServer() {
		// The flag is cleared first, so only a status-type-2 reply that arrives during this wait
		// makes the result true. The ping goes through sendPacket, so when not connected nothing
		// is sent and the full timeout passes before false is returned.
		isPingSuccess = false;
		// requested before sending, so a pong that comes back at once finds it to release
		AlarmWaitUtil.WaitObject waitObject = mWaitObjectSendPing = AlarmWaitUtil
				.requestWait("ping_send");
		sendPacket(config.getProtocolVersion().createPing());
		// The long timeout is cast to int for waitLock.
		int waitTime = (int)config.getPacketReplyTimeout();
		//等待服务器钝化数据
		waitObject.waitLock(waitTime);
		PALog.v(TAG, "ping 等待超时:" + waitTime );
		return isPingSuccess;
	}

	private void processPing(IMProtocol protocol) {
		// The flag is set before the lock is released, so the woken doPingServer reads true.
		isPingSuccess = true;
		releasePingLock();
	}

	/*=============================================================================
	 *
	 *   处理消息
	 *
	 *============================================================================*/
	private void processMessage(IMProtocol protocol) {
		// Nothing is parsed without a listener. For versions 1 and 2, a payload of
		// "</stream:stream>" is reported as a server-side failure and not delivered; version 3
		// payloads are delivered unchecked. A parse error reports TYPE_FOR_PARSE_DATA_ERROR.
		if (null != mIMSocketClientListener) {
			IMProtocolPacketFactory factory = new IMProtocolPacketFactory(
					protocol.getVersion());
			IBaseIMProtocolPacket packet = factory.createPacket();
			try {
				packet.parseIMProtocolData(protocol);
				if(protocol.getVersion()==1 || protocol.getVersion()==2){
					String message = packet.getPacketData();
					PALog.i(TAG, "RCV From Protocol : " + message);
					if ("</stream:stream>".equals(message)) {
						onIMSocketClientState(StateType.IM_TYPE_FOR_FAILURE_BY_SERVER, 1);
						return;
					}
				}
				mIMSocketClientListener.onIMProtocolReceive(packet);
			} catch (Exception e) {
				e.printStackTrace();
				PALog.e(TAG,
						"接受到后台传递的消息包    但是无法解析:" + Log.getStackTraceString(e),
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				onIMSocketClientState(StateType.TYPE_FOR_PARSE_DATA_ERROR, 1);
				return;
			}
		}
	}

	/**
	 * Runs on a server close packet; the parsed payload is only logged and nothing reaches the
	 * listener.
	 */
	private void processMessageExt(IMProtocol protocol) {
		if (null != mIMSocketClientListener) {
			IMProtocolPacketFactory factory = new IMProtocolPacketFactory(
					protocol.getVersion());
			IBaseIMProtocolPacket packet = factory.createPacket();
			try {
				packet.parseIMProtocolData(protocol);
				String message = packet.getPacketData();
				PALog.i(TAG, "RCV From Protocol : " + message);
				if ("</stream:stream>".equals(message)) {
					PALog.d(TAG, "stream:stream end");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*=============================================================================
	 *
	 * 发送消息已读
	 *
	 *============================================================================*/

	/**
	 * 发送消息已读
	 */
	public void clearMessageUnread(String sessionId, long time, String receivedSessionId) {
		// The packet is built by the config's current protocol version, which the login reply may
		// have changed. It goes through sendPacket, so it is dropped when not connected and the
		// result is not checked.
		IBaseIMProtocolPacket protocolPacket = config.getProtocolVersion()
				.createClearUnreadPacket(sessionId, time, receivedSessionId);

		sendPacket(protocolPacket);
	}

}
