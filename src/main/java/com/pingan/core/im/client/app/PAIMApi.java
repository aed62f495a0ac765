/*
 * Client-side facade for the instant-messaging layer: a lazily created singleton wires an event
 * hub, a sender and a receiver, forwards connect, login and service requests to the remote service
 * request singleton, and exposes synchronous and asynchronous packet sending. Synchronous sends
 * register a collector on the event hub, send, then block for a reply, reporting each phase as a
 * status packet through the same hub. Login data and the server-to-local time difference are
 * stored in the shared client configuration and preferences. The inner sender subclass runs a
 * retry loop that alternates TCP and HTTP for up to three minutes. init must run before any method
 * that touches the event hub, sender or receiver.
 */
package com.pingan.core.im.client.app;

import android.content.Context;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.client.IMClientEvent;
import com.pingan.core.im.client.app.client.IMClientReceiver;
import com.pingan.core.im.client.app.client.IMClientSender;
import com.pingan.core.im.client.app.constant.PAIMStateConstant;
import com.pingan.core.im.client.app.constant.PAIMStateConstant.StateType;
import com.pingan.core.im.client.app.packets.PacketCollector;
import com.pingan.core.im.client.app.packets.PacketFilter;
import com.pingan.core.im.client.app.packets.PacketListener;
import com.pingan.core.im.client.app.packets.filter.PacketIDFilter;
import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.client.http.IMHttpTokenManager;
import com.pingan.core.im.http.HttpConnector;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.filter.PacketNetworkFilter;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.StatusPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.core.im.server.socket.IMClientMessagePush;
import com.pingan.core.im.server.socket.IMHttpFilter;
import com.pingan.core.im.syncdata.IMMessageDataProcess;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.core.im.utils.ThreadPools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端代理类
 */
@Instrumented
public class PAIMApi implements IMConnectStateListener {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly constructed
	 * object to another thread.
	 */
	private static volatile PAIMApi instance;

	private static final String TAG = PAIMApi.class.getSimpleName();

	/**
	 * Defaults to true and is only read and written through the static accessors below; nothing
	 * else in this class reads it.
	 */
	private static boolean IS_CATCH_PROCESS_PACKET_EXCEPTION = true;

	private IMClientEvent mIMClientEvent;

	private IMClientReceiver mIMClientReceiver;

	private IMClientSender mIMClientSender;

	private Context applicationContext;

	private IMClientSenderMsg mIMClientSenderMsg;

	/**
	 * Id of the last packet whose outcome mark was logged in sendPacket, so each outcome mark is
	 * logged once per packet reference.
	 */
	private String packetID = null;
	
	/**
	 * 获取IMApi对象
	 * @return
	 */
	public static PAIMApi getInstance() {
		// First check skips the lock once the instance exists; the second check inside the lock
		// stops two threads that both saw null from creating two instances.
		if (instance == null) {
			synchronized (PAIMApi.class) {
				if (instance == null) {
					instance = new PAIMApi();
				}
			}
		}
		return instance;
	}

	/**
	 * Must be called once before listeners are added or packets are sent, because the event hub,
	 * sender and receiver stay null until here.
	 */
	public void init(final Context applicationContext) {
		IMRemoteServiceRequest.getInstance().init(applicationContext);
		HttpConnector.setHttpFilterListener(new IMHttpFilter());
		this.applicationContext = applicationContext;
		// The event hub is built first because the sender and receiver both take it, and
		// addIMServiceListener below registers on it.
		mIMClientEvent = new IMClientEvent();
		mIMClientSender = new IMClientSender(mIMClientEvent);
		mIMClientReceiver = new IMClientReceiver(mIMClientEvent);
		// Cookie reset and device id lookup run on a pool thread, so the device id may not yet be
		// in the client config when init returns.
		ThreadPools.execute(new Runnable() {
			@Override
			public void run() {
				AppGlobal.getInstance().resetHttpCookie();
				// A device id already held is kept; the lookup only runs when the field is null or
				// empty.
				if (TextUtils.isEmpty(mDeviceId)) {
					mDeviceId = DeviceUtil.getDeviceId(applicationContext);
				}
				IMClientConfig.getInstance().setDeviceId(mDeviceId);
				
				IMClientMessagePush.getInstance().addDbEventListener();
			}
		});
		// Registers this object on its own event hub so connection-state changes reach
		// onIMServiceStateChange and onIMConnectState.
		addIMServiceListener(this);
	}
	
	public void requestConnection(){
		IMRemoteServiceRequest.getInstance().requestConnection();
	}
	
	public void requestDisconnect(){
		IMRemoteServiceRequest.getInstance().requestDisconnect();
	}

	/**
	 * Passes straight to the event hub, so calling it before init fails on the null hub.
	 */
	public void addPacketListener(PacketListener packetListener, PacketFilter packetFilter) {
		mIMClientEvent.addPacketListener(packetListener, packetFilter);
	}

	public void addIMServiceListener(PAIMStateListener listener) {
		mIMClientEvent.addConnectionListener(listener);
	}

	public void removeIMServiceListener(PAIMStateListener listener) {
		mIMClientEvent.removeConnectionListener(listener);
	}

	/**
	 * Fire-and-forget: a status packet with event send_asyn is reported first, then the packet is
	 * handed to the sender with no reply wait.
	 */
	public void sendPacketAsyn(PAPacket packet) {
		StatusPacket status = StatusPacket.createStatusPacket(StatusPacket.Send.class);
		status.setStatusValue("event", "send_asyn");
		status.setStatusValue("packet_id", packet.getPacketID());
		processStatusPacket(status);
		mIMClientSender.sendPacket(packet);
	}
	
	/**
	 * Chainable record of one message's delivery outcome; each build method sets fields and
	 * returns the same object, so a status is built in one expression.
	 */
	public static class EventMsgStatus {
		public String toJid;
		public String msgID;
		public String msgContextType;	// 消息体内容类型
		public String cst;
		public String errorCode;
		public String msgType;
		public boolean isOK;
		
		public EventMsgStatus(String toJid, String msgID) {
			this.toJid = toJid;
			this.msgID = msgID;
			this.cst = null;
			this.errorCode = null;
			this.isOK = false;
			this.msgType = null;
			this.msgContextType = null;
		}
		
		public EventMsgStatus buildMsgType(String msgType) {
			this.msgType = msgType;
			return this;
		}
		
		public EventMsgStatus buildSuccess() {
			this.isOK = true;
			this.errorCode = null;
			return this;
		}
		
		public EventMsgStatus buildFailure(String errorCode) {
			this.isOK = false;
			this.errorCode = errorCode;
			return this;
		}
		
		public EventMsgStatus buildFailure() {
			this.isOK = false;
			this.errorCode = null;
			return this;
		}
		
		public EventMsgStatus buildCST(String cst) {
			this.cst = cst;
			return this;
		}
		
		public EventMsgStatus buildMsgContextType(String msgContextType) {
			this.msgContextType = msgContextType;
			return this;
		}
		
		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append("toJid:").append(this.toJid)
			  .append(" msgType:").append(this.msgType)
			  .append(" msgContextType:").append(this.msgContextType)
			  .append(" msgID:").append(this.msgID)
			  .append(" cst:").append(this.cst)
			  .append(" errorCode:").append(this.errorCode)
			  .append(" isOK:").append(this.isOK);
			return sb.toString();
		}
	}
	
	private String mDeviceId;
	
	/**
	 * Reply wait in milliseconds for each synchronous attempt; a TCP attempt that falls back to
	 * HTTP can block about 100000 ms in total.
	 */
	private int mPacketReplyTimeout = 50000;
	/**
	 * Derives the delivery outcome from the sent packet and its reply: a reply of type error gives
	 * failure with the code of its error child, any other reply gives success with its createCST
	 * property, and no reply gives failure with no code.
	 */
	private EventMsgStatus postPacketStatus(PAPacket packet, PAPacket result) {
		String toJid = packet.getAttribute("to");
		String msgID = packet.getPacketID();
		
		String serverName = JidManipulator.Factory.create().getServerName(toJid);
		String msgType = packet.getProperty("msgType");
		String msgContextType = packet.getProperty("contentType");
		// For one fixed server name the recipient is rebuilt from the body's clientImNo, e.g.
		// clientImNo 123 gives 123@ followed by that server name.
		if (!TextUtils.isEmpty(serverName) && "crm.pingan.com.cn".equalsIgnoreCase(serverName)) {
			String clientImNo = packet.getValue("body", "clientImNo");
			toJid = clientImNo + "@" + serverName;
		}
		EventMsgStatus osStatus = (new EventMsgStatus(toJid, msgID))
				.buildMsgType(msgType)
				.buildMsgContextType(msgContextType);
		if (result != null) {
			if ("error".equals(result.getAttribute("type"))) {
				String errorCode = null;
				XmlItem errorXmlItem = result.getChild("error");
				if (errorXmlItem != null) {
					errorCode = errorXmlItem.getAttribute("code");
				}
				osStatus.buildFailure(errorCode);
			} else {
				String cst = result.getProperty("createCST");
				osStatus.buildSuccess().buildCST(cst);
			}
		} else {
			osStatus.buildFailure();
		}
		return osStatus;
	}
	
	public PAPacket sendPacket(PAPacket packet) {
		return sendPacket(packet, null);
	}

	/**
	 * Blocks until a matching reply arrives or the timeout passes, and returns the reply or null.
	 * A packet with no channel attribute set to http is retried once over HTTP after a TCP
	 * timeout; a null packet returns null at once.
	 */
	public PAPacket sendPacket(PAPacket packet, PacketFilter filter) {
		PAPacket result = null;
		if (packet != null) {
			long nStartTime = System.currentTimeMillis();
			StatusPacket status = StatusPacket.createStatusPacket(StatusPacket.Send.class);
			status.setStatusValue("packet_id", packet.getPacketID());
			status.setStatusValue("event", "start");
			processStatusPacket(status);
			
			// Without a caller filter, replies are matched on the packet id.
			if (filter == null) {
				filter = new PacketIDFilter(packet.getPacketID());
			}
			// The collector is created before sending, so a reply that arrives quickly is not
			// missed.
			PacketCollector collector = mIMClientEvent.createPacketCollector(filter);

			// 发送Packet
			mIMClientSender.sendPacket(packet);
			
			// 等待返回
			result = collector.nextResult(mPacketReplyTimeout);
			// Cancelled after waiting so the collector stops catching packets once this call is
			// done.
			collector.cancel();
			
			status.setStatusValue("send_time", "" + (System.currentTimeMillis() - nStartTime));

			// 消息发送不成功
			if (result == null) {
				status.setStatusValue("result", "fail");
				
				// tcp/http重发
				if ("http".equals(packet.getAttribute("channel"))) {
					status.setStatusValue("event", "end");
					status.setStatusValue("channel", "http");
					processStatusPacket(status);
					PALog.i("DATACOLLECT", "mark:2");
				} else {
					status.setStatusValue("event", "tcp_send_fail");
					status.setStatusValue("channel", "tcp");
					processStatusPacket(status);
					PALog.i("DATACOLLECT", "mark:3");
					
					// 再发http请求
					packet.addAttribute("channel", "http");
					result = sendPacket(packet, filter);
				}
			} else {
				if ("http".equals(result.getAttribute("channel"))) {
					status.setStatusValue("channel", "http");
					PALog.i("DATACOLLECT", "mark:4");
				} else {
					status.setStatusValue("channel", "tcp");
					PALog.i("DATACOLLECT", "mark:5");
				}
				if ("error".equals(result.getAttribute("type"))) {
					status.setStatusValue("result", "fail");
					PALog.i("DATACOLLECT", "mark:6");
				} else {
					status.setStatusValue("result", "ok");
					PALog.i("DATACOLLECT", "mark:7");
				}
				processStatusPacket(status);

				// INCEPTOR OPERATOR'S MESSAGE TRANSMIT STATUS
				EventMsgStatus osStatus = postPacketStatus(packet, result);
				PALog.d(TAG, "osStatus :" + osStatus);
				if (!osStatus.isOK) {
					if (TextUtils.isEmpty(osStatus.errorCode)) {
						// Each mark is written only when this packet is not the same String
						// reference as the last one marked, and the field is then updated.
						if (packetID != packet.getPacketID()) {
							PALog.i("DATACOLLECT", "mark:24");
							packetID = packet.getPacketID();
						}
					} else {
						if (packetID != packet.getPacketID()) {
							PALog.i("DATACOLLECT", "mark:23");
							packetID = packet.getPacketID();
						}
					}
				} else {
					if (packetID != packet.getPacketID()) {
						PALog.i("DATACOLLECT", "mark:22");
						packetID = packet.getPacketID();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Null packets are dropped; others go to the receiver.
	 */
	public void processPacket(PAPacket packet) {
		if(packet != null){
			mIMClientReceiver.processPacket(packet);
		}
		
	}

	/**
	 * Status packets are logged and then fed into the event hub, which runs before init would fail
	 * on the null hub.
	 */
	public void processStatusPacket(StatusPacket packet) {
		if (packet != null) {
			PALog.i(TAG, "processStatusPacket packet:" + packet.getPacketID());
			mIMClientEvent.processStatusPacket(packet);
		}
	}

	/**
	 * Unlike the other forwarders this checks the hub, so it does nothing before init.
	 */
	public void processIMConnectState(IMConnectState connectState) {
		if (mIMClientEvent != null) {
			mIMClientEvent.processIMConnectState(connectState);
		}
	}

	public Context getApplicationContext() {
		return applicationContext;
	}
	
	public static boolean isIS_CATCH_PROCESS_PACKET_EXCEPTION() {
		return IS_CATCH_PROCESS_PACKET_EXCEPTION;
	}

	public static void setIS_CATCH_PROCESS_PACKET_EXCEPTION(boolean iS_CATCH_PROCESS_PACKET_EXCEPTION) {
		IS_CATCH_PROCESS_PACKET_EXCEPTION = iS_CATCH_PROCESS_PACKET_EXCEPTION;
	}

	/**
	 * 判断是否有AccessToken
	 * @return
	 */
	public boolean hasAccessToken() {
		// True only when the stored access token is non-null and non-empty; after
		// removeAccessToken it is false.
		boolean isAccessToken = true;
		String accesstoken = IMClientConfig.getInstance().getAccesstoken();
		if (TextUtils.isEmpty(accesstoken)) {
			isAccessToken = false;
		}
		return isAccessToken;
	}
	
	/**
	 * Clears credentials by storing empty strings, which hasAccessToken and isLoginAuthenticated
	 * then treat as logged out.
	 */
	public void removeAccessToken() {
		IMClientConfig.getInstance().setAccesstoken("");
		IMClientConfig.getInstance().setLoginsession("");
		IMClientConfig.getInstance().setEncryptkey("");
		IMClientConfig.getInstance().setUsername("");
		IMClientConfig.getInstance().setTicket("");
	}

	/**
	 * Order: credentials are stored, the server time difference saved, cookies cleared, the remote
	 * service told of the login, and only then are offline messages fetched when isPull is true.
	 */
	public void loginSuccess(String accessToken, String loginSession, String encryptkey, String username,
	        String random, boolean isPull, String ticket, long systs) {
		PALog.i("AppClient", "通知service已经登录成功    loginSuccess " + username + "  isPull : " + isPull);
		
		IMClientConfig.getInstance().setUsername(username);
		IMClientConfig.getInstance().setAccesstoken(accessToken);
		IMClientConfig.getInstance().setLoginsession(loginSession);
		IMClientConfig.getInstance().setEncryptkey(encryptkey);
		IMClientConfig.getInstance().setTicket(ticket);
		IMClientConfig.getInstance().setRandom(random);
		saveServerTimeAndDiff(systs);
		
		AppGlobal.getInstance().resetHttpCookie(); // 清空Cookie
		
		requestLoginSuccess();
		if (isPull) // 拉取离线消息
			IMMessageDataProcess.Factory.createOffline().fetchNetworkMessage();
	}

	public void requestLoginSuccess() {
		IMRemoteServiceRequest.getInstance().requestLoginSuccess();
	}

	public void requestAccessLogin() {
		IMRemoteServiceRequest.getInstance().requestLoginAccesstoken();
	}

	/**
	 * Code 14 with the long-connection start type triggers delivery of pushed packets to the
	 * client; a renewed login clears cookies and a sync-data state fetches offline messages.
	 */
	@Override
	public void onIMServiceStateChange(int type, int code) {
		PALog.v("AppClient",
		        "前台监听到连接状态改变\t\tonIMServiceStateChange type="
		                + PAIMStateConstant.getMessage(type) + " code="
		                + PAIMStateListener.StateCode.getMessage(code));
		switch (type) {
			case StateType.TYPE_FOR_START_CREATE_LONG_CONNECTION:
				if (code == 14) {
					IMClientMessagePush.getInstance().deliverPacketToClient();
				}
				break;
			case StateType.TYPE_FOR_CONTINUE_LOGIN_SUCCESS: // 授权状态
				AppGlobal.getInstance().resetHttpCookie(); // 清空Cookie
				break;
			case StateType.TYPE_FOR_SYNC_DATA: // 拉取离线消息
				IMMessageDataProcess.Factory.createOffline().fetchNetworkMessage();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Offline packets skip the receiver and are written directly to the local packet table; null
	 * is ignored.
	 */
	public void processOfflinePacket(PAPacket packet){
		if (packet != null) {
			PALog.i(TAG, "processOfflinePacket packet:" + packet);
			//直接保存到本地数据库
			IMClientDBController.getInstance().getIMClientPacketDao().savePacket(packet, true);
		}
	}

	public void startService(){
		IMRemoteServiceRequest.getInstance().startService();
	}
	
	public void stopService(){
		IMRemoteServiceRequest.getInstance().stopService();
	}

	
	/**
	 * The token manager sees every state first; only a renewed-login state is then parsed further.
	 */
	@Override
	public void onIMConnectState(IMConnectState connectState) {
		PALog.v("AppClient","onIMServiceStateChange type="+PAIMStateConstant.getMessage(connectState.getType())+" data="+connectState.getMsg());
			
		IMHttpTokenManager.getInstance().onIMConnectState(connectState);
		switch (connectState.getType()) {
			case StateType.TYPE_FOR_CONTINUE_LOGIN_SUCCESS:
				PALog.v(TAG, "授权状态处理:" + connectState.getMsg());
				String msg = connectState.getMsg();
				// 此处为根据判断成功返回判断
				if (!TextUtils.isEmpty(msg)) {
					JSONObject json;
					try {
						json = new JSONObject(msg);
						PALog.d(TAG, " json Object:" + json);
						if (json != null) {
							// A missing or non-numeric code reads as 0, so only an explicit 200
							// goes on to read the body.
							int code = json.optInt("code", 0);
							if(200 == code){
								JSONObject body = json.optJSONObject("body");
								//获取服务器时间同步与本地时间差
								long systs = body.optLong("systs", System.currentTimeMillis());
								saveServerTimeAndDiff(systs);
								PALog.d(TAG,"body:"+body);
								// getJSONObject throws when mapOfv is absent; the catch below then
								// skips the offline-message pull.
								body.getJSONObject("mapOfv");
								//拉取离线消息
								boolean pull = body.optBoolean("pull", false);
								if(pull){
									IMMessageDataProcess.Factory.createOffline().fetchNetworkMessage();
								}else{
									 PALog.d(TAG,"没有拉取离线消息");
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
						PALog.e(TAG,"error:"+e.getMessage());
					} 
				}
				
				break;

			default:
				break;
		}
	}

	/**
	 * 获取同步服务器与本地时间差
	 * @param context
	 * @return
	 */
	private long getSyncTimeValue(Context context) {
		// Reads the stored server time, defaulting to now, and returns it minus the local time.
		// With a stored 1000000 and a local 999000 the result is 1000, i.e. the server runs one
		// second ahead.
		Long t = (Long) SharedPreferencesUtil.getValue(context, "user_info_",
		        SharedPreferencesUtil.getSyncServerTimeKey(), System.currentTimeMillis());
		long tim =  t-System.currentTimeMillis();
		PALog.d(TAG,"发生改变:"+tim);
		return t- System.currentTimeMillis();
	}
	
	private void  saveServerTimeAndDiff(long systs){
		SharedPreferencesUtil.setValue(applicationContext, "user_info_", SharedPreferencesUtil.getSyncServerTimeKey(),systs);
		// Must run after the line above, since getSyncTimeValue reads the server time that was
		// just stored to compute the difference.
		SharedPreferencesUtil.setValue(applicationContext, "user_info_", SharedPreferencesUtil.getSyncServerTKey(), getSyncTimeValue(applicationContext));
	}
	
	public boolean isLoginAuthenticated() {
		return hasAccessToken();
	}


	/**
	 * Sender with no event hub of its own that routes packets through the remote service and waits
	 * on the outer object's event hub, retrying over TCP and HTTP.
	 */
	public class IMClientSenderMsg extends IMClientSender {

		private long mLastTcpSendTime; // TCP发送的时间
		private long mLastHttpSendTime; // HTTP发送的时间

		private int mTcpCount = 0; // TCP发送的次数
		private int mHttpCount = 0; // HTTP发送的次数

		public IMClientSenderMsg() {
			super(null);
		}

		/**
		 * Returns true for any non-null packet whatever the final outcome, and false only for
		 * null. The loop ends on a non-error reply, an error whose code is not 1010, or after
		 * 180000 ms.
		 */
		protected boolean doSend(PAPacket packet) {

			int nHttpCount = 0;
			PAPacket result = null;
			if (packet != null) {
				long nStartTime = System.currentTimeMillis();

				StatusPacket status = StatusPacket.createStatusPacket(StatusPacket.Send.class);
				status.setStatusValue("packet_id", packet.getPacketID());
				status.setStatusValue("event", "start");
				PAIMApi.this.processStatusPacket(status);

				PacketNetworkFilter filter = new PacketNetworkFilter(packet.getPacketID());
				PacketCollector collector = PAIMApi.this.mIMClientEvent.createPacketCollector(filter);
				// 每次进来，重置次数
				int nIndex = 0; // 是否为HTTP判断指标
				boolean bIsHttp = false; // 默认为tcp链接
				mTcpCount = 0;
				mHttpCount = 0;
				mLastHttpSendTime = 0;
				mLastTcpSendTime = 0;
				ORIGINAL_LOOP :
				{
					// 记录每次发送走的通道：0为TCP，1为HTTP
					StringBuffer buffer = new StringBuffer(3);
					boolean bNetworkStadus = true;
					// nHttpCount is the exit flag: it is set to 1 when a reply ends the exchange.
					while (nHttpCount <= 0) {
						if (!NetworkTool.isNetworkAvailable(PAIMApi.this.getApplicationContext())) {
							bNetworkStadus = false;
						}
						// 3分钟处理
						if (System.currentTimeMillis() - nStartTime > 180000) {
							break ORIGINAL_LOOP;
						}

						// 重置等待时间值
						long nWaitTime = 180000 - (System.currentTimeMillis() - nStartTime);
						// 有网络链接的时候发送，TCP与HTTP交替
						if (bNetworkStadus) {
							// 先发TCP(连接的前提下)，否则走HTTP
							if (IMRemoteServiceRequest.getInstance().isSocketConnection() && (nIndex % 2 == 0)) {
								mHttpCount = 0;
								bIsHttp = false;
								sendTCPPacket(packet);
								nWaitTime = 5000;
								buffer.append("0");
							} else {
								// Three or more TCP sends since the last HTTP send make the socket
								// disconnect before falling back to HTTP.
								if (mTcpCount >= 3) {
									IMRemoteServiceRequest.getInstance().requestDisconnect();
								}
								bIsHttp = true;
								mTcpCount = 0;
								nWaitTime = 10000;
								sendHttpPacket(packet);

								buffer.append("1");
							}
							nIndex++;
						}
						// Waits 5000 ms after a TCP send or 10000 ms after an HTTP send for a
						// reply or a network status packet.
						result = collector.nextResult(nWaitTime);

						PALog.i(PAIMApi.TAG, "doSend result packet:" + result + " isHttp:" + bIsHttp);
						// Network status packets only flip the network flag; they are not counted
						// as a reply and the loop goes on.
						if (result != null && "status".equals(result.getElementName())) {
							// 网络状态变化
							if ("network".equals(result.getAttribute("type"))) {
								String event = result.getValue("network_status");
								if ("connect".equals(event)) {
									bNetworkStadus = true;
								} else if ("disconnect".equals(event)) {
									bNetworkStadus = false;
								}
							}
						} else {
							// 发送耗时
							status.setStatusValue("send_time", "" + (System.currentTimeMillis() - nStartTime));
							if (bIsHttp) {
								status.setStatusValue("channel", "http");
								status.setStatusValue("event", "end");
							} else {
								status.setStatusValue("channel", "tcp");
								status.setStatusValue("event", "end");
							}

							// Each non-status wake-up reports an end event, starting as fail. A
							// timeout (null) or an error with code 1010 or no code leaves the loop
							// running for another send.
							status.setStatusValue("result", "fail");
							if (result != null) {
								if (!"error".equals(result.getAttribute("type"))) {
									status.setStatusValue("result", "ok");
									nHttpCount = 1; // 结束判断循环指标
								} else {
									XmlItem errorXmlItem = result.getChild("error");
									if (errorXmlItem != null) {
										String errorCode = errorXmlItem.getAttribute("code");
										if (!TextUtils.isEmpty(errorCode)) {
											// 1010以外的错误码结束循环
											if (1010 != Integer.valueOf(errorCode)) {
												nHttpCount = 1; // 结束判断循环指标
											}
										}
									}
								}
							}
							PAIMApi.this.processStatusPacket(status);
							PALog.d(PAIMApi.TAG, "总的时间：" + (System.currentTimeMillis() - nStartTime));
						}
					}
				}
				// The collector is cancelled after the loop on every exit path, including the
				// 180000 ms break.
				collector.cancel();

				// INCEPTOR OPERATOR'S MESSAGE TRANSMIT STATUS
				EventMsgStatus osStatus = postPacketStatus(packet, result);
				PALog.d(PAIMApi.TAG, "osStatus :" + osStatus);
				// The derived outcome is logged only, so the return value carries no delivery
				// result.
				return true;
			}
			return false;
		}

		/**
		 * Waits out the spacing rule before each TCP send, then records the send time and bumps
		 * the TCP count.
		 */
		private void sendTCPPacket(PAPacket packet) {
			packet.addAttribute("channel", "tcp");
			waitTime(mLastTcpSendTime, mTcpCount);
			mLastTcpSendTime = System.currentTimeMillis();
			IMRemoteServiceRequest.getInstance().doSendNew(packet);

			mTcpCount++;
			PALog.d(PAIMApi.TAG, "tcp 发送时间：" + mLastTcpSendTime + " 发送次数：" + mTcpCount);
		}

		private void sendHttpPacket(PAPacket packet) {
			packet.addAttribute("channel", "http");
			waitTime(mLastHttpSendTime, mHttpCount);
			mLastHttpSendTime = System.currentTimeMillis();
			IMRemoteServiceRequest.getInstance().doSendNew(packet);

			mHttpCount++;
			PALog.d(PAIMApi.TAG, "http 发送时间：" + mLastHttpSendTime + " 发送次数：" + mHttpCount);
		}

		/**
		 * 挂起等待时间处理
		 * 
		 * @param lastSendTime
		 *            最后进行发送的时间
		 * @param sendCount
		 *            独立发送的次数
		 */
		protected void waitTime(long lastSendTime, int sendCount) {
			// Requires sendCount times 500 ms since the last send, e.g. a count of 2 needs 1000
			// ms; a count of 0 returns at once.
			while (System.currentTimeMillis() - lastSendTime < (sendCount * 500)) {
				waitTime(sendCount * 500);
			}
		}

		/**
		 * Same outcome mapping as the outer method, except that only a null server name, not an
		 * empty one, skips the recipient rewrite.
		 */
		private EventMsgStatus postPacketStatus(PAPacket packet, PAPacket result) {
			String toJid = packet.getAttribute("to");
			String msgID = packet.getPacketID();

			String serverName = JidManipulator.Factory.create().getServerName(toJid);
			String msgType = packet.getProperty("msgType");
			String msgContextType = packet.getProperty("contentType");
			if (serverName != null && "crm.pingan.com.cn".equalsIgnoreCase(serverName)) {
				String clientImNo = packet.getValue("body", "clientImNo");
				toJid = clientImNo + "@" + serverName;
			}

			EventMsgStatus osStatus = (new EventMsgStatus(toJid, msgID)).buildMsgType(msgType).buildMsgContextType(msgContextType);
			if (result != null) {
				if ("error".equals(result.getAttribute("type"))) {
					String errorCode = null;
					XmlItem errorXmlItem = result.getChild("error");
					if (errorXmlItem != null) {
						errorCode = errorXmlItem.getAttribute("code");
					}
					osStatus.buildFailure(errorCode);
				} else {
					String cst = result.getProperty("createCST");
					osStatus.buildSuccess().buildCST(cst);
				}
			} else {
				osStatus.buildFailure();
			}
			return osStatus;
		}

	}

}
