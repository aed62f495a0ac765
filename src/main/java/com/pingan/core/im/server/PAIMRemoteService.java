/*
 * Runs the IM connection as an Android service. A handler thread handles connect, disconnect and
 * token-login work one message at a time, a dedicated thread drains a bounded queue of outgoing
 * packets, and socket, HTTP and keep-alive callbacks feed results back. Outgoing packets use the
 * TCP socket when it is connected and HTTP otherwise, and packets, state changes and ping outcomes
 * reach bound clients through mIMRemoteCallback. Socket and token-login failures retry after
 * growing delays, and HTTP sends rejected with state 1111 are cached by packet ID and re-queued
 * after the next token login. Clients drive everything through the AIDL binder, whose calls post
 * to the handler or the queue.
 */
package com.pingan.core.im.server;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.PAIMStateListener;
import com.pingan.core.im.client.app.constant.PAIMStateConstant;
import com.pingan.core.im.client.app.constant.PAIMStateConstant.StateType;
import com.pingan.core.im.client.http.IMHttpTokenManager;
import com.pingan.core.im.http.HttpConnector;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.StatusPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.PAPacketParserUtils;
import com.pingan.core.im.protocol.packet.IBaseIMProtocolPacket;
import com.pingan.core.im.server.socket.IMHttpClient;
import com.pingan.core.im.server.socket.IMHttpFilter;
import com.pingan.core.im.server.socket.IMSocketClient;
import com.pingan.core.im.server.socket.IMSocketClientListener;
import com.pingan.core.im.server.socket.KeepAliveTask;
import com.pingan.core.im.utils.AlarmWaitUtil;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SerializableTool;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

/**
 * doConnection is synchronized because it is reached both from ConnectionHandler and directly from
 * the socket send-result callback, so two connection attempts cannot interleave.
 */
public class PAIMRemoteService extends Service {

	public static final String ACTION_COM_PINGAN_IMREMOTESERVICE = "action.com.pingan.core.im.client.push.PAIMRemoteService";

	private static final String TAG = PAIMRemoteService.class.getSimpleName();

	// 请求类型
	public static final String INTENT_KEY_TYPE = "type";
	public static final int INTENT_TYPE_REQUEST_START = 0;
	public static final int INTENT_TYPE_REQUEST_CONNECTION = 1; // 连接
	public static final int INTENT_TYPE_REQUEST_DISCONNECT = 2; // 断开连接
	public static final int INTENT_TYPE_REQUEST_LOGIN_ACCESSTOKEN = 5; // 持续登陆
	public static final int INTENT_TYPE_REQUEST_STATUS_PACKET = 7; // 发送状态数据包
	public static final int INTENT_TYPE_REQUEST_LOGINSUCCESS = 9; // 正常登陆成功

	// PAPacket报文
	public static final String INTENT_KEY_PAPACKET = "PAPacket";

	public static final String INTENT_KEY_PAPACKET_SERIALIZABLE_PATH = "PAPacketSerializablePath";

	/**
	 * These are the Message.what values ConnectionHandler dispatches on. Each case first removes
	 * pending messages with the same value, so a burst of identical requests collapses into one
	 * run.
	 */
	private static final int HANDLER_DO_CONNECTION = 0;
	private static final int HANDLER_DO_DISCONNECT = 2;
	private static final int HANDLER_DO_LOGIN_ACCESSTOKEN = 3;
	private static final int HANDLER_DO_LOGINSUCCESS = 6;

	// 报文发送线程
	private SendPacketThread mSendPacketThread;
	// 自定义IM连接管理器
	private IMSocketClient mIMSocketClient;
	private IMHttpClient mIMHttpClient;
	// 发送报文缓存队列
	private BlockingQueue<PAPacket> sendPAPacketQueue;
	/**
	 * Holds packets whose HTTP send came back with state 1111, keyed by packet ID so each is
	 * cached once. sendPAPacketCache() re-queues them after a token login ends with code 200, 203
	 * or 603.
	 */
	private ConcurrentHashMap<String, PAPacket> sendPAPacketCache;
	// Tcp连接丢失后的重连间隔时长
	private int mReconnectingIn = 5000;
	// IMProtocol协议相关配置
	private ConnectionConfiguration mConnectionConfiguration;
	/**
	 * Built lazily in the first onStartCommand from the action constant plus the application
	 * package name.
	 */
	private String actionName = null;
	/**
	 * Thread and looper behind ConnectionHandler. initHandle rebuilds them when the thread is
	 * missing or no longer alive.
	 */
	private HandlerThread mHandlerThread;
	private Looper mConnectionLooper;
	private ConnectionHandler mConnectionHandler;
	private IMRemoteCallback mIMRemoteCallback;
	/**
	 * A single shared instance. onIMConnectListener overwrites its type, code and message before
	 * passing the same object to the token manager and the client callback, and the timestamp
	 * setters record phase timings on it.
	 */
	private IMConnectState mIMConnectState = null;
	// 已发送的IM协议包与原始报文的对应关系
	private ArrayMap<IBaseIMProtocolPacket, PAPacket> mIMSocketClientSendMap = new ArrayMap<IBaseIMProtocolPacket, PAPacket>();
	/**
	 * Drives periodic pings through mPingListener. It is started when a token or a socket login
	 * exists and stopped on failed token login or teardown.
	 */
	private KeepAliveTask mKeepAliveTask;

	@Override
	public void onCreate() {
		super.onCreate();
		PALog.i("PAIMRemoteService", "service onCreate");

		// onCreate runs on the service's main thread, so this renames that thread.
		Thread.currentThread().setName("remoteService");

		// Every deliver* helper and state report goes through this callback, so it must exist
		// before anything below reports a state.
		mIMRemoteCallback = new IMRemoteCallbackImp(this);
		// 初始化AlarmWaitUtil
		AlarmWaitUtil.init(this);

		PALog.i(TAG, "onCreate  threadName:" + Thread.currentThread().getName());
		//初始化配置文件
		IMClientConfig.getInstance().initConfig();
		//重置Http Cookie
		AppGlobal.getInstance().resetHttpCookie();
		// The listener is installed on HttpConnector statically, so it applies to every HTTP
		// request made through that class.
		HttpConnector.setHttpFilterListener(new IMHttpFilter());
		// initConfig above must run before this read, or the connection settings would not be
		// loaded yet.
		mConnectionConfiguration = IMClientConfig.getInstance()
				.getConnectionConfig();
		SerializableTool.setSerializDir(getFilesDir().getAbsolutePath()
				+ "/serializObject");
		// A fair queue bounded at 500. offer() returns false instead of blocking when it is full,
		// so binder threads calling doSend never wait on it.
		sendPAPacketQueue = new ArrayBlockingQueue<PAPacket>(500, true);
		sendPAPacketCache = new ConcurrentHashMap<String, PAPacket>();

		// The handler must exist before requestLoginAccessToken at the end of onCreate posts to
		// it. The HTTP client and the connect state are created before that post, because
		// doLoginAccessToken uses both on the handler thread.
		initHandle();

		mSendPacketThread = new SendPacketThread();
		mSendPacketThread.setName("IMRemoteService SendPacketThread ");
		mSendPacketThread.start();
		mKeepAliveTask = new KeepAliveTask(mPingListener);
		mIMHttpClient = new IMHttpClient();
		mIMConnectState = new IMConnectState();
		mIMHttpClient.setOnHttpMessageListener(mOnHttpSendMessageListener);
		// 从配置文件中读取Socket重连时间间隔
		initReconnect();

		// 根据accesstoken是否存在判断是否启动轮训
		if (!TextUtils.isEmpty(IMClientConfig.getInstance().getAccesstoken())) {
			// 持续登陆
			requestLoginAccessToken();
			// 启动保活机制
			if (mKeepAliveTask.isRun() == false)
				mKeepAliveTask.start();
		}
	}

	/** 初始化Handler部分 **/
	private void initHandle() {
		// Lets onStartCommand call this repeatedly without spawning a second handler thread.
		if (mHandlerThread != null && mHandlerThread.isAlive()) {
			PALog.i("PAIMRemoteService", " ConnectionHandler 已经初始化");
			return;
		}
		mHandlerThread = new HandlerThread(
				PAIMRemoteService.class.getSimpleName());
		mHandlerThread.setName("IMRemoteService Connection");
		mHandlerThread.start();
		// getLooper() blocks until the started thread has prepared its looper, so the handler can
		// be built right after start().
		mConnectionLooper = mHandlerThread.getLooper();
		mConnectionHandler = new ConnectionHandler(mConnectionLooper);
		PALog.i("PAIMRemoteService", " initHandle");

	}

	private void initReconnect() {

		try {
			// The value is used as milliseconds by requestLoginAccessToken(int). A non-positive
			// value or a parse failure, which is caught, keeps the 5000 ms default.
			int temp = Integer.parseInt(PAConfig.getConfig("ReconnectingIn"));
			if (temp > 0)
				mReconnectingIn = temp;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public IBinder onBind(Intent arg0) {
		// All client traffic goes through mBinder.
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (this.actionName == null)
			this.actionName = ACTION_COM_PINGAN_IMREMOTESERVICE + "."
					+ getApplicationInfo().packageName;
		if (intent != null)
			PALog.i(TAG, "onReceive：" + intent.getAction());
		// Handler线程不存在或已停止时，重新创建
		if (mHandlerThread == null || mHandlerThread.isAlive() == false) {
			// Only the thread is recreated here. Any work already posted to a dead looper is not
			// replayed.
			initHandle();
		}

		if (intent == null) {
			super.onStartCommand(intent, flags, startId);
		} else {
			super.onStartCommand(intent, START_STICKY, startId);
		}

		// START_STICKY asks the system to recreate the service after it is killed and to call
		// onStartCommand with a null intent; the null checks above accept that.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		PALog.i(TAG, "service onDestroy 销毁");
		/**
		 * 保活机制销毁
		 */
		mKeepAliveTask.stop();

		// Teardown order: stop pinging, release the callbacks, stop the send thread, drop the
		// socket, cancel pending alarms, then quit the handler thread.
		mIMRemoteCallback.kill();
		if (mSendPacketThread != null)
			mSendPacketThread.shutdown();
		// Called directly rather than through requestDisconnect, because quit() below discards
		// messages still pending on the handler.
		doDisconnect();
		AlarmWaitUtil.shutdownAll();
		mHandlerThread.quit();
		super.onDestroy();
	}

	/** 核心逻辑处理 **/
	private synchronized void doConnection() {
		PALog.i(TAG, "doConnection  正在尝试建立长连接",
				PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		// Precondition failures report code 6 when there is no network and 7 when the token is
		// empty. Code 6 makes onIMConnectListener post an immediate token login. If that login
		// gets an HTTP code other than 200/203/603 while still offline, it reports code 3 and
		// schedules another login after mReconnectingIn. With the 5000 ms default, an offline
		// device therefore retries every 5 s.
		if (!NetworkTool.isNetworkAvailable(this.getApplicationContext())) {
			PALog.i(TAG, "doConnection  没有网络！",
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			PALog.i("new_im_state", "建立长连接失败：没有网络！", "im_state_trace");
			onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, 6);
		} else if (Tools.isEmpty(IMClientConfig.getInstance().getAccesstoken())) {
			PALog.i(TAG, "doConnection  没有登录！",
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			PALog.i("new_im_state", "建立长连接失败：AccessToken 为空", "im_state_trace");
			onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, 7);
		} else {
			onIMConnectListener(StateType.TYPE_FOR_START_CREATE_LONG_CONNECTION, 1);// 开始建立连接

			// The old client is disconnected and cleared first, so only one socket exists at a
			// time and isSocketConnected reports false during the new attempt. The field is only
			// cleared if disconnect does not throw.
			if (mIMSocketClient != null) {
				PALog.i(TAG, "doConnection  长连接已存在 先断开",
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				try {
					mIMSocketClient.disconnect();
					mIMSocketClient = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			IMSocketClient imSocketClient = new IMSocketClient(
					mConnectionConfiguration);
			imSocketClient.setIMSocketClientListener(mIMSocketClientListener);
			PALog.i(TAG, "doConnection  开始创建socket",
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			boolean isConnect = imSocketClient.connect();
			// A failed connect returns without reporting a state here, and mIMSocketClient keeps
			// whatever value it had before the new client was created.
			if (!isConnect) {
				PALog.i(TAG, "doConnection  连接失败！",
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				return;
			}

			// The new client is published only after connect succeeds, so other threads never see
			// a half-connected client through this field.
			mIMSocketClient = imSocketClient;
			mIMConnectState.setCreateSocketTimeStampEnd();
			onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_SUCCESSFUL, 2);

			// 启动保活机制
			if (mKeepAliveTask.isRun() == false)
				mKeepAliveTask.start();

			// isPull() true is reported to clients as a TYPE_FOR_SYNC_DATA state with code 1.
			boolean isOK = imSocketClient.isPull();
			PALog.i("new_im_state", "建立长连接成功：是否开始拉取离线消息：" + isOK,
					"im_state_trace");
			if (isOK) {

				PALog.i(TAG, "doConnection  有离线数据！",
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				onIMConnectListener(StateType.TYPE_FOR_SYNC_DATA, 1);
			}
		}
	}

	private void doDisconnect() {
		// Disconnect errors are swallowed and the field is cleared either way, so later
		// isSocketConnected calls see no client.
		if (mIMSocketClient != null) {
			try {
				mIMSocketClient.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mIMSocketClient = null;
		}
	}

	/** 持续登录 **/
	private void doLoginAccessToken() {
		PALog.i(TAG, "持续登陆进行中...", PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		// These timestamps surround the blocking HTTP login, so the connect state records how long
		// it took.
		mIMConnectState.setLoginAccesstokenBegin();
		boolean isLogin = loginWithAccessToken();
		mIMConnectState.setLoginAccesstokenEnd();
		// Success chains into a socket connect request. Failure stops the keep-alive, even if
		// loginWithAccessToken has just scheduled a delayed retry.
		if (isLogin) {
			PALog.i(TAG, "持续登陆进行中    持续登陆成功",
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			// 持续登陆成功后尝试重连长连接
			requestConnection();
		} else {
			PALog.i("PingTask", "持续登陆失败 停止心跳或轮询！！！");
			mKeepAliveTask.stop();
			PALog.i(TAG,
					"持续登陆进行中    持续登陆失败", PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		}
	}

	/** 正常登录 **/
	private void doLoginsuccess() {
		PALog.i(TAG, "service正在执行登陆成功逻辑处理  开始");
		// Account data is loaded before the cookie reset and connect request, because doConnection
		// reads the access token from IMClientConfig.
		IMClientConfig.getInstance().initLoginInfo();// 初始化账号信息
		PALog.i(TAG, "service正在执行登陆成功逻辑处理  用户登陆数据为：");
		PALog.i(TAG, IMClientConfig.getInstance().toString());
		//登录成功后初始化Cookie
		AppGlobal.getInstance().resetHttpCookie();
		requestConnection();
		PALog.i(TAG, "service正在执行登陆成功逻辑处理	结束");
	}

	/**
	 * 使用accesstoken持续登陆
	 * 
	 * @return 登录成功返回true，失败返回false
	 */
	private synchronized boolean loginWithAccessToken() {
		// Outcome by HTTP code: 200 stores the returned credentials and flushes the cache; 203 and
		// 603 wipe the stored credentials and flush the cache; any other code with the network up
		// retries with backoff; without network it reports code 3, which makes onIMConnectListener
		// retry after mReconnectingIn. Only 200 returns true.
		boolean ret = false;
		onIMConnectListener(StateType.TYPE_FOR_START_CONTINUE_LOGIN, 1);
		if (TextUtils.isEmpty(IMClientConfig.getInstance().getAccesstoken())) {
			onIMConnectListener(StateType.TYPE_FOR_CONTINUE_LOGIN_FAILURE, 7); // accesstoken为空
		} else {
			IMHttpClient.AccessTokenResponse response = mIMHttpClient
					.loginWithAccesstoken();
			// Drops login requests posted while the blocking HTTP call ran, so one finished login
			// is not followed by queued duplicates.
			mConnectionHandler.removeMessages(HANDLER_DO_LOGIN_ACCESSTOKEN);

			if (200 == response.code) {
				mTokenLoginFailCount = 0;
				ret = true;
				// Only non-empty fields overwrite stored credentials, so a response that omits one
				// keeps the old value. vip is set unconditionally.
				if (!TextUtils.isEmpty(response.accesstoken))
					IMClientConfig.getInstance().setAccesstoken(
							response.accesstoken);

				if (!TextUtils.isEmpty(response.Loginsession))
					IMClientConfig.getInstance().setLoginsession(
							response.Loginsession);
				if (!TextUtils.isEmpty(response.encryptkey))
					IMClientConfig.getInstance().setEncryptkey(
							response.encryptkey);
				if (!TextUtils.isEmpty(response.ticket))
					IMClientConfig.getInstance().setTicket(response.ticket);
				IMClientConfig.getInstance().setVip(response.vip);
				// Credentials are updated before the cached packets are re-queued, so the resend
				// uses the new login.
				sendPAPacketCache();
				onIMConnectListener(StateType.TYPE_FOR_CONTINUE_LOGIN_SUCCESS, 2,
						response.data);
			} else if (203 == response.code) {
				// 203 resets the backoff counter, while 603 leaves it unchanged.
				mTokenLoginFailCount = 0;
				onIMConnectListener(StateType.TYPE_FOR_CONTINUE_LOGIN_FAILURE, 5);
				// The token is cleared, so later doConnection calls report code 7 and the ping
				// task stops the keep-alive when no socket is connected.
				IMClientConfig.getInstance().setAccesstoken("");
				IMClientConfig.getInstance().setLoginsession("");
				IMClientConfig.getInstance().setEncryptkey("");
				IMClientConfig.getInstance().setUsername("");
				IMClientConfig.getInstance().setTicket("");
				sendPAPacketCache();
			} else if (603 == response.code) {
				onIMConnectListener(StateType.TYPE_FOR_CONTINUE_LOGIN_FAILURE, 4);
				IMClientConfig.getInstance().setAccesstoken("");
				IMClientConfig.getInstance().setLoginsession("");
				IMClientConfig.getInstance().setEncryptkey("");
				IMClientConfig.getInstance().setUsername("");
				IMClientConfig.getInstance().setTicket("");
				sendPAPacketCache();
			} else if (NetworkTool
					.isNetworkAvailable(this.getApplicationContext())) {
				// 定制化处理，登陆失败后按指定时间间隔重连
				mTokenLoginFailCount++;
				// Example: on the 3rd consecutive failure the delay is 3 × 30000 = 90000 ms. On
				// the 37th it is 1110000 ms, capped to 1080000. If the delay is not capped and
				// less than 2 minutes have passed since the last socket creation succeeded, the
				// maximum of 18 minutes is used instead.
				int era = mTokenLoginFailCount
						* TOKEN_LOGIN_FAIL_DELAYED_STEP;
				if (era > TOKEN_LOGIN_FAIL_DELAYED_MAX)
					era = TOKEN_LOGIN_FAIL_DELAYED_MAX;
				else if (System.currentTimeMillis() - mLastLoginTime < TOKEN_LOGIN_FAIL_DELAYED_MIN)
					era = TOKEN_LOGIN_FAIL_DELAYED_MAX;// 距上次socket连接成功不足最短时长，使用最大时长
				PALog.v(TAG, "token登陆失败第" + mTokenLoginFailCount
						+ "次   延迟时间：" + era, PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				// Code 6 only logs in onIMConnectListener, so the delayed request on the next line
				// is the only retry on this path.
				onIMConnectListener(StateType.TYPE_FOR_CONTINUE_LOGIN_FAILURE, 6);
				requestLoginAccessToken(era);
			} else {
				onIMConnectListener(StateType.TYPE_FOR_CONTINUE_LOGIN_FAILURE, 3);
			}

		}
		return ret;
	}

	/** 请求连接 **/
	public void requestConnection() {
		PALog.i(TAG, "连接请求！！！！ -----------");
		// Asynchronous: doConnection runs later on the handler thread, not in the caller.
		mConnectionHandler.sendEmptyMessage(HANDLER_DO_CONNECTION);
	}

	public void requestConnection(int delayedMilliseconds) {
		PALog.v(TAG, "需要等待从新连接的时间：" + delayedMilliseconds);
		// The delay and a HANDLER_DO_CONNECTION message go to AlarmWaitUtil under the
		// "socket_create" key. Unlike requestLoginAccessToken(int), this method does not clamp
		// negative delays.
		AlarmWaitUtil.wait("socket_create",
				delayedMilliseconds, mConnectionHandler,
				Message.obtain(mConnectionHandler, HANDLER_DO_CONNECTION));
	}

	private void onIMConnectListener(int connectState, int connectStateError) {
		// Reports the state with an empty message string.
		onIMConnectListener(connectState, connectStateError, "");
	}

	private void onIMConnectListener(int connectState, int connectStateError,
			String entityData) {
		// Every state change passes through here: it is logged, stored on the shared state object
		// and in IMClientConfig, forwarded to the token manager and clients, and then the switch
		// below applies follow-up actions.
		PALog.i(TAG, "后台监听到连接状态改变    " + PAIMStateConstant.getMessage(connectState)
				+ "  " + PAIMStateListener.StateCode.getMessage(connectStateError),
				PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		mIMConnectState.setType(connectState);
		mIMConnectState.setCode(connectStateError);
		mIMConnectState.setMsg(entityData);
		IMClientConfig.getInstance().setIMConnectState(connectState);
		IMHttpTokenManager.getInstance().onIMConnectState(mIMConnectState);
		mIMRemoteCallback.sendProcessIMConnectState(mIMConnectState);
		switch (connectState) {
		// Side effects depend on the state pair. 3/6 and 3/8 trigger a token login, 12 resets the
		// HTTP cookies, 13/3 schedules another token login after the reconnect interval, and 13/6
		// only logs.
		case StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE:
			switch (connectStateError) {
			case 6:
			case 8:
				PALog.d("new_im_state", "长连接失败：无网络 或者 请求超时", "im_state_trace");
				// 失败时尝试持续登陆
				requestLoginAccessToken();
				break;
			}
			break;
		case StateType.TYPE_FOR_CONTINUE_LOGIN_SUCCESS:
			PALog.d("new_im_state", "持续登录成功", "im_state_trace");
			// 持续登录成功时，需要重置Http CookieManager
			AppGlobal.getInstance().resetHttpCookie();
			break;
		case StateType.TYPE_FOR_CONTINUE_LOGIN_FAILURE:
			switch (connectStateError) {
			case 3:
				PALog.d("new_im_state", "持续登录失败：其他原因", "im_state_trace");
				// 失败时尝试重连
				requestLoginAccessToken(mReconnectingIn);
				break;
			case 6:
				PALog.d("new_im_state", "持续登录失败：无网络", "im_state_trace");
				break;
			}
			break;
		}
	}

	/**
	 * Returns true only for a packet with a "notify" child in the "paic:msg:update" namespace. A
	 * null packet gives false.
	 */
	private boolean isMessageUpdateNotify(final PAPacket temp) {
		boolean ret = false;
		if (temp != null) {
			XmlItem notifyItem = temp.getChild("notify");
			if (notifyItem != null && "paic:msg:update".equals(notifyItem.getNamespace())) {
				// http拉取在线通知，已经屏蔽掉，过滤掉此消息
				ret = true;
			}else {
				ret = false;
			}
		}
		return ret;
	}
	
	/** 发送消息 **/
	private boolean requestSendPacket(final PAPacket pAPacket) {
		// Returns false when the 500-slot queue is full. doSend ignores the result, while
		// sendPAPacketCache keeps the packet cached in that case.
		return sendPAPacketQueue.offer(pAPacket);
	}

	private void requestSendPacketNew(final PAPacket pAPacket) {
		// Skips the queue and runs the whole send, including encoding and a possible socket write,
		// on the calling binder thread.
		doSendPacketToServer(pAPacket);
	}

	/** 断开连接 **/
	public void requestDisconnect() {
		// Posted to the handler, so the disconnect happens after any connection or login work
		// already queued there.
		mConnectionHandler.sendEmptyMessage(HANDLER_DO_DISCONNECT);
	}

	/** 持续登陆 **/
	public void requestLoginAccessToken() {
		mConnectionHandler.sendEmptyMessage(HANDLER_DO_LOGIN_ACCESSTOKEN);
	}

	/**
	 * 延迟指定时长后持续登陆
	 * 
	 * @param delayedMilliseconds
	 */
	public void requestLoginAccessToken(int delayedMilliseconds) {
		// Negative delays are clamped to 0 before the HANDLER_DO_LOGIN_ACCESSTOKEN message is
		// handed to AlarmWaitUtil under the "request_token" key.
		AlarmWaitUtil.wait("request_token",
				delayedMilliseconds < 0 ? 0 : delayedMilliseconds,
				mConnectionHandler, Message.obtain(mConnectionHandler,
						HANDLER_DO_LOGIN_ACCESSTOKEN));
	}

	/** 正常登录 **/
	public void requestLoginsuccess() {
		// Equivalent to sendEmptyMessage(HANDLER_DO_LOGINSUCCESS), so the login-success work also
		// runs on the handler thread.
		mConnectionHandler.obtainMessage(HANDLER_DO_LOGINSUCCESS)
				.sendToTarget();
	}

	/** 持续登陆重试时长设置 **/
	private final int TOKEN_LOGIN_FAIL_DELAYED_STEP = 30 * 1000;// 持续登陆失败后，每次重试递增的时长
	/**
	 * 18 × 60 × 1000 = 1080000 ms, the cap for both backoff calculations.
	 */
	private final int TOKEN_LOGIN_FAIL_DELAYED_MAX = 18 * 60 * 1000;// 持续登陆失败后，最大重试时长
	/**
	 * 120000 ms. Both backoff calculations compare this window against mLastLoginTime.
	 */
	private final int TOKEN_LOGIN_FAIL_DELAYED_MIN = 2 * 60 * 1000;// 最短重试时长
	/**
	 * Consecutive token-login failures. It is reset by codes 200 and 203.
	 */
	private int mTokenLoginFailCount = 0;
	/**
	 * Time the last socket creation succeeded. It starts at 0, so before any socket comes up the
	 * 2-minute window check never applies.
	 */
	private long mLastLoginTime=0;
	
	/** 辅助方法 **/

	private PAPacket nextPacket() {
		// Blocks until a packet is available. An interrupt from shutdown() makes this return null,
		// which the send loop skips.
		PAPacket pAPacket = null;
		try {
			pAPacket = sendPAPacketQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return pAPacket;
	}

	private void doSendPacketToServer(PAPacket pAPacket) {
		PALog.i(TAG, "正在处理发送给服务器的报文     内容为：" + pAPacket,
				PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		// With no network the packet is returned to clients as type "error" with error item 1009
		// and nothing is sent.
		if (!NetworkTool.isNetworkAvailable(this.getApplicationContext())) {
			// 直接返回报错，跳过后续流程
			pAPacket.addAttribute("type", "error");
			pAPacket.addChild(PAPacket.PAPacketError
					.genErrorXmlItem(1009));
			PALog.i(TAG,
					"正在处理发送给服务器的报文    检查到当前没有合适的网络，直接返回给前端发送失败",
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			deliverPacketToClient(pAPacket);
			return;
		}
		// 1.创建逻辑将从前端发来的pAPacket发送给Server
		boolean isForceHttp = "http".equals(pAPacket.getAttribute("channel"));
		if (!isSocketConnected()) {// socket没连接上时，需要手动拉起
			PALog.i(TAG, "正在处理发送给服务器的报文    socket已经断开，手动触发重连Socket",
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			// This only posts a connect request. The socket is not up yet when the channel is
			// chosen below, so this packet normally goes over HTTP.
			requestConnection();
		}
		// 发送状态：选择通道
		StatusPacket statusPacket = StatusPacket
				.createStatusPacket(StatusPacket.Send.class);
		statusPacket.setStatusValue("event", "select_channel");
		statusPacket.setStatusValue("packet_id", pAPacket.getPacketID());
		
		boolean isSendSuccess = false;
		if (!isForceHttp && isSocketConnected()) {
			PALog.i(TAG, "正在处理发送给服务器的报文    走TCP长连接进行发送报文",
					PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			statusPacket.setStatusValue("channel", "tcp");
			deliverStatusPacketToClient(statusPacket);
			IBaseIMProtocolPacket imProtocolPacket = mConnectionConfiguration
					.getProtocolVersion().createPacket(pAPacket);
			try {

				long startTime = System.currentTimeMillis();
				/** 测试IMProtocol协议数据包各项性能数据 **/
				int sendSize = imProtocolPacket.getPacketData().getBytes().length;
				int formatSize = imProtocolPacket.formatIMProtocol().getData().length;
				long endTime = System.currentTimeMillis();
				statusPacket.setStatusValue("event", "encode");
				statusPacket.setStatusValue("format_improtocol_time",
						(endTime - startTime) + "");
				statusPacket.setStatusValue("format_improtocol_size_src",(sendSize)+"");
				statusPacket.setStatusValue("format_improtocol_size_encode", (formatSize)+"");
				deliverStatusPacketToClient(statusPacket);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			IMSocketClient client = mIMSocketClient;
			if (client != null) {
				// 发送时缓存原始报文，发送结果回调时取出
				synchronized (mIMSocketClientSendMap) {
					mIMSocketClientSendMap.put(imProtocolPacket, pAPacket);
				}
				isSendSuccess = client.sendPacket(imProtocolPacket);
			} else {
				PALog.w(TAG,
						"正在处理发送给服务器的报文    TCP长连接不存在,怎么可能？",
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				isSendSuccess = false;
			}
			// A socket send failure, including a missing client, is reported as error 1004 with no
			// fallback to HTTP.
			if (!isSendSuccess) {// 发送失败，返回前端发送失败
				pAPacket.addAttribute("type", "error");
				pAPacket.addChild(PAPacket.PAPacketError
						.genErrorXmlItem(1004));
				deliverPacketToClient(pAPacket);
			}
		} else {
			PALog.i(TAG, "正在处理发送给服务器的报文    走Http通道发送报文    isHttp："
					+ isForceHttp, PALog.FILE_NAME_SOCKET_AND_DEFAULT);
			pAPacket.addAttribute("channel", "http");

			// Only "message" elements may use HTTP. Other elements are returned with error 1004.
			if (!"message".equalsIgnoreCase(pAPacket.getElementName())) {
				pAPacket.addAttribute("type", "error");
				pAPacket.addChild(PAPacket.PAPacketError
						.genErrorXmlItem(1004));
				deliverPacketToClient(pAPacket);
			} else {
				statusPacket.setStatusValue("channel", "http");
				deliverStatusPacketToClient(statusPacket);
				// The call is asynchronous; its outcome arrives at mOnHttpSendMessageListener.
				mIMHttpClient.sendMessageAsyn(pAPacket);
			}
		}
	}

	/** 关于状态数据包生成 **/
	private void deliverStatusPacketToClient(StatusPacket statusPacket) {
		mIMRemoteCallback.sendProcessStatusPacket(statusPacket);
	}

	/** 正常报文分发 **/
	private void deliverPacketToClient(PAPacket temp) {
		PALog.i(TAG, "接收到后台传递的消息包    将消息进行分发：" + temp.getPacketID(),
				PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		mIMRemoteCallback.sendProcessPacket(temp);
	}

	private void deliverOfflinePacketToClient(PAPacket temp) {
		PALog.i(TAG, "接收到后台传递的消息包    将消息进行分发：" + temp.getPacketID(),
				PALog.FILE_NAME_SOCKET_AND_DEFAULT);
		// Delivers the packet the same way as live packets, after one extra log line.
		deliverPacketToClient(temp);
	}

	public boolean isSocketConnected() {
		// The field is read once into a local, so a concurrent clear between the null check and
		// isConnected() cannot cause a NullPointerException.
		IMSocketClient client = mIMSocketClient;
		if (client == null)
			return false;
		else
			return client.isConnected();
	}

	private IMSocketClientListener mIMSocketClientListener = new IMSocketClientListener() {
		// mLongConnectionFailCount limits retryAccessTokenLogin. The other two counters drive
		// getSocketDelayedTime for socket-creation and session failures.
		private int mLongConnectionFailCount=0;
		private int mSocketCreateFailCount=0;
		private int mLoginSessionFailCount=0;
		@Override
		public void onIMSocketClientState(int state, int request_code) {
			switch (state) {
			case StateType.IM_TYPE_FOR_START_CREATE_SOCKET:// 开始创建socket
				mIMConnectState.setCreateSocketTimeStampBegin();
				onIMConnectListener(StateType.TYPE_FOR_START_CREATE_LONG_CONNECTION, 11);
				break;
			case StateType.IM_TYPE_FOR_CREATE_SOCKET_SUCCESS:// socket创建成功
				// 存储创建时间戳，便于后续数据分析
				mKeepAliveTask.setDelay(60000);
				mSocketCreateFailCount=0;
				mIMConnectState.setCreateSocketTimeStampEnd();
				onIMConnectListener(StateType.TYPE_FOR_START_CREATE_LONG_CONNECTION, 12);
				// The time of this success feeds the 2-minute window checks in both backoff
				// calculations.
				mLastLoginTime=System.currentTimeMillis();
				break;
			case StateType.IM_TYPE_FOR_CREATE_SOCKET_FAILURE:// socket创建失败
				{
				mSocketCreateFailCount++;
				int era =getSocketDelayedTime(mSocketCreateFailCount);
				// request_code is passed through as the state code. If it is 6 or 8,
				// onIMConnectListener also posts an immediate token login alongside the delayed
				// reconnect.
				onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, request_code);
				PALog.v(TAG, "socket连接失败第"
						+ mSocketCreateFailCount + "次   延迟时间：" + era,
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				mIMConnectState.setCreateSocketTimeStampEnd();
				requestConnection(era);
				break;
				}
			case StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_BEGIN:// 开始LoginSession
				mIMConnectState.setLoginSessionBegin();
				onIMConnectListener(StateType.TYPE_FOR_START_CREATE_LONG_CONNECTION, 13);
				break;
			case StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_SUCCESS:// LoginSession成功
				mLoginSessionFailCount=0;
				mLongConnectionFailCount=0;
				mIMConnectState.setLoginSessionEnd();
				onIMConnectListener(StateType.TYPE_FOR_START_CREATE_LONG_CONNECTION, 14);
				PALog.v(TAG, "LOGINSESSION_SUCCESSFUL");
				// ping保活接口
				if (mKeepAliveTask.isRun() == false)
					mKeepAliveTask.start();
				break;
			case StateType.IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_FAILURE:// LoginSession失败
			{
				mLoginSessionFailCount++;
				int era = getSocketDelayedTime(mLoginSessionFailCount);
				PALog.v(TAG,
						"AccessToken 验证失效，失败第" + mLoginSessionFailCount
								+ "次   延迟时间：" + era + " state:"+request_code, PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				mIMConnectState.setLoginSessionEnd();
				// Code 7 only reports, with no retry. Code 8 reconnects after the backoff delay
				// and also triggers an immediate token login through onIMConnectListener. Code 15
				// uses the token-login retry table. Any other code is reported as 10 and
				// reconnects after the backoff delay.
				if(7==request_code){
					onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, 7);
				}else if(8==request_code){
					onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, 8);
					requestConnection(era);
				}else if(15==request_code){
					onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, 15);
					retryAccessTokenLogin();
				}else{
					onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, 10);
					requestConnection(era);
				}
				break;
			}
			case StateType.IM_TYPE_FOR_FAILURE_BY_SERVER:// 被服务器断开
			{
				// With the network up, code 16 retries the token login and any other code
				// reconnects after the backoff delay, and both report code 0. Without network only
				// code 2 is reported.
				if (NetworkTool.isNetworkAvailable(PAIMRemoteService.this.getApplicationContext())) {
					// 定制化处理，登陆失败后按指定时间间隔重连
					if(16==request_code){
						retryAccessTokenLogin();
					}else{
					mLoginSessionFailCount++;
					int era = getSocketDelayedTime(mLoginSessionFailCount);
					PALog.v(TAG, "被服务器断开，失败第" + mLoginSessionFailCount
							+ "次   延迟时间：" + era, PALog.FILE_NAME_SOCKET_AND_DEFAULT);
					requestConnection(era);
					}
					onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, 0);
				} else {
					//网络未连接
					onIMConnectListener(StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE, 2);
				}
				break;
			}
			default:
				break;
			}
			//定制化机制重置
			if(mLoginSessionFailCount>1000)mLoginSessionFailCount=0;
			if(mSocketCreateFailCount>1000)mSocketCreateFailCount=0;
		}
		
		private void retryAccessTokenLogin(){
			// The delay in seconds is read from ResultCodeConstant.FIBONACCI, indexed by the
			// number of attempts so far. After the 10th attempt nothing more is scheduled until a
			// successful session validation resets the counter.
			if (mLongConnectionFailCount < 10) {//最多尝试10次http
				int era = ResultCodeConstant.FIBONACCI[mLongConnectionFailCount];
				mLongConnectionFailCount++;
				requestLoginAccessToken(era*1000);//需要重新尝试http请求accesstoken
			} 
		}
		private int getSocketDelayedTime(int loginCount) {
			// Example: count 1 gives 30000 ms, and count 40 gives 1200000, capped to 1080000. An
			// uncapped delay within 2 minutes of the last socket success is raised or lowered to
			// exactly 120000 ms. This differs from loginWithAccessToken, which uses the maximum in
			// that window.
			int era = loginCount * TOKEN_LOGIN_FAIL_DELAYED_STEP;// 每次重试递增的时长
			if (era > TOKEN_LOGIN_FAIL_DELAYED_MAX)
				era = TOKEN_LOGIN_FAIL_DELAYED_MAX;
			else if (System.currentTimeMillis() - mLastLoginTime < TOKEN_LOGIN_FAIL_DELAYED_MIN)
				era = TOKEN_LOGIN_FAIL_DELAYED_MIN;// 距上次socket连接成功不足最短时长，使用最短时长
			return era;
		}

		@Override
		public void onIMProtocolSendState(IBaseIMProtocolPacket pkt, int result) {
			//当前socket正常连接，正常发包，或着断网重连后有发包，都需要更新状态
			mKeepAliveTask.updateTime();
			PAPacket originpkt;
			synchronized (mIMSocketClientSendMap) {
				// A null result means the packet was not registered by doSendPacketToServer, so no
				// status is sent.
				originpkt = mIMSocketClientSendMap.remove(pkt);
			}
			if(originpkt == null){
				return;
			}
			StatusPacket statusPacket = StatusPacket
					.createStatusPacket(StatusPacket.Send.class);
			statusPacket.setStatusValue("event","protocol");
			statusPacket.setStatusValue("packet_id", originpkt.getPacketID());
			// Result 20 is reported as ok. Any other result rebuilds the socket synchronously,
			// within this callback, before the failure status is delivered.
			if (20 == result) {
				statusPacket.setStatusValue("result", "ok");
			} else {
				statusPacket.setStatusValue("result", "fail");
				PALog.w("new_im_state", "捕捉到了SocketException，然后重连", PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				doDisconnect();
				doConnection();
			}
			deliverStatusPacketToClient(statusPacket);
		}

		@Override
		public void onIMProtocolReceive(IBaseIMProtocolPacket imPacket) {
			PALog.i(TAG, "接收到后台传递的消息protocolversion:"
					+ imPacket.getIMProtocolVersion());
			// Socket接收到报文时，更新读写事件
			mKeepAliveTask.updateTime();
			try {
				// Versions 1 and 2 carry XML text, and type 4 is parsed as a message receipt.
				// Packets of any other version are ignored.
				if (imPacket.getIMProtocolVersion() == 1
						|| imPacket.getIMProtocolVersion() == 2) {
					String data = imPacket.getPacketData();
					PALog.v(TAG, "接受到后台传递的消息包    内容为：" + data,
							PALog.FILE_NAME_SOCKET_AND_DEFAULT);
					PAPacket temp;
					// 消息回执
					if (imPacket.getIMProtocolType() == 4) {
						temp = PAPacketParserUtils.parseMessageRecipt(data);
					} else {
						temp = PAPacketParserUtils.parserXmlToPAPacket(data);
					}
					// Packets that arrive after the socket is no longer connected are dropped.
					if (!isSocketConnected()) {
						// 长连接已经断开，该消息不在仍入队列
						PALog.w(TAG, "后台传递的消息包处理	连接已经断开，该消息过滤掉："
								+ temp.toString(),
								PALog.FILE_NAME_SOCKET_AND_DEFAULT);
						return;
					}
					if (isMessageUpdateNotify(temp)) {
						PALog.w(TAG, "后台传递的消息包处理	http拉取在线通知，已经屏蔽掉过滤掉此消息："
								+ temp.toString(),
								PALog.FILE_NAME_SOCKET_AND_DEFAULT);
					} else {
						temp.addAttribute("channel", "tcp");
						deliverPacketToClient(temp);
					}
				} else if (imPacket.getIMProtocolVersion() == 3) {
					// Version 3 packets arrive already parsed into a PAPacket.
					PAPacket temp = imPacket.getXmlPacketData();
					PALog.v(TAG, "接受到后台传递的消息包  V:3 T:"
							+ imPacket.getIMProtocolType()
							+ "    内容为:" + temp, PALog.FILE_NAME_SOCKET_AND_DEFAULT);
					if (!isSocketConnected()) {
						// 长连接已经断开，该消息不在仍入队列
						PALog.w(TAG, "后台传递的消息包处理	连接已经断开，该消息过滤掉："
								+ temp.toString(),
								PALog.FILE_NAME_SOCKET_AND_DEFAULT);
						return;
					}
					if (temp == null) {
						PALog.v(TAG, "解析报文异常");
						return;
					}
					if (isMessageUpdateNotify(temp)) {
						PALog.w(TAG, "后台传递的消息包处理	http拉取在线通知，已经屏蔽掉过滤掉此消息："
								+ temp.toString(),
								PALog.FILE_NAME_SOCKET_AND_DEFAULT);
					}else{
						temp.addAttribute("channel", "tcp");
						deliverPacketToClient(temp);
					}
				}
			} catch (Exception ex) {
				// Exceptions are swallowed so that one malformed packet does not break later
				// receives.
				ex.printStackTrace();
			}
		}

	};

	public final class ConnectionHandler extends Handler {
		public ConnectionHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PALog.i(TAG, "ConnectionHandler what:" + msg.what);

			switch (msg.what) {
			case HANDLER_DO_CONNECTION:
				// Clears queued duplicates so that, for example, five quick connection requests
				// produce one doConnection call.
				removeMessages(HANDLER_DO_CONNECTION);
				doConnection();
				break;
			case HANDLER_DO_DISCONNECT:
				removeMessages(HANDLER_DO_DISCONNECT);
				doDisconnect();
				break;
			case HANDLER_DO_LOGIN_ACCESSTOKEN:
				removeMessages(HANDLER_DO_LOGIN_ACCESSTOKEN);
				doLoginAccessToken();
				break;
			case HANDLER_DO_LOGINSUCCESS:
				removeMessages(HANDLER_DO_LOGINSUCCESS);
				doLoginsuccess();
				break;
			default:
				break;
			}
		}
	}

	class SendPacketThread extends Thread {

		/**
		 * shutdown() sets this flag and interrupts the thread, so a take() blocked on an empty
		 * queue wakes and the loop ends.
		 */
		private boolean done = false;

		@Override
		public void run() {

			while (!done) {
				PAPacket pAPacket = nextPacket();
				if (pAPacket != null) {
					doSendPacketToServer(pAPacket);
				}
			}
		}

		public void shutdown() {
			done = true;
			interrupt();
		}
	}

	private IMHttpClient.OnHttpMessageListener mOnHttpSendMessageListener = new IMHttpClient.OnHttpMessageListener() {

		@Override
		public void onHttpSendMessage(int state, PAPacket packet) {
			// The packet is tagged "http" before delivery, whatever the outcome.
			packet.addAttribute("channel", "http");
			if (200 == state) {
				deliverPacketToClient(packet);
				// The keep-alive interval becomes 15000 ms after a successful HTTP send and 30000
				// ms after a successful HTTP receive.
				mKeepAliveTask.setDelay(15000);//api发包后重置轮训时间
			} else if (1111 == state) {
				// http没过的报文塞入缓存
				StatusPacket statusPacket = StatusPacket
						.createStatusPacket(StatusPacket.Send.class);
				statusPacket.setStatusValue("event","loginsession_nunavailable");
				statusPacket.setStatusValue("packet_id",packet.getPacketID());
				statusPacket.setStatusValue("channel","http");
				deliverStatusPacketToClient(statusPacket);
				// Only the first failure for a packet ID is cached, but every failure requests a
				// token login.
				if(sendPAPacketCache.get(packet.getPacketID())==null){
					PALog.i(TAG, "报文因为LoginSession失效发送失败，我们先缓存起来" + packet.getPacketID(), PALog.FILE_NAME_SOCKET_AND_DEFAULT);
					sendPAPacketCache.put(packet.getPacketID(), packet);
				}
				// 获取accesstoken重新请求loginsession
				requestLoginAccessToken();
			} else {
				// Other states deliver the packet as returned and also request a token login.
				deliverPacketToClient(packet);
				requestLoginAccessToken();
			}

		}

		@Override
		public void onHttpReceiveMessage(int state, PAPacket packet) {
			if(200==state){//正常返回消息列表
				deliverOfflinePacketToClient(packet);
				//api收取消息后，重置轮训时间为更长时间
				mKeepAliveTask.setDelay(30000);
			}else if(1111==state){//loginsession过期
				//获取accesstoken重新请求loginsession
				requestLoginAccessToken();
			}else{//其他错误，不管
				PALog.i(TAG, "获取报文失败，  不做处理");
			}
		}
	};

	// 通讯录变化时通知前端
	private ContentObserver observerContract = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			// Clients are notified with an "iq" packet whose type is "local_contact_onchange".
			PAPacket packet = new PAPacket("iq");
			packet.addAttribute("type", "local_contact_onchange");
			deliverPacketToClient(packet);
			super.onChange(selfChange);
		}
	};

	/**
	 * Binder methods run on binder threads. The request methods only post to the handler or the
	 * queue; doSendNew and clearMessageUnread do their work inline.
	 */
	IRemoteServiceAidlInterface.Stub mBinder = new IRemoteServiceAidlInterface.Stub() {

		@Override
		public void requestConnection() throws RemoteException {
			PALog.i(TAG, "requestConnection 请求连接！");
			PAIMRemoteService.this.requestConnection();
		}

		@Override
		public void requestDisconnect() throws RemoteException {
			PALog.i(TAG, "requestDisconnect 断开连接！");
			PAIMRemoteService.this.requestDisconnect();
		}

		@Override
		public void requestLoginAccesstoken() throws RemoteException {
			PALog.i(TAG, "requestLoginAccesstoken 持续登录！");
			PAIMRemoteService.this.requestLoginAccessToken();
		}

		@Override
		public void requestLoginSuccess() throws RemoteException {
			PALog.i(TAG, "requestLoginSuccess 正常登录！");
			PAIMRemoteService.this.requestLoginsuccess();
		}

		@Override
		public void doSend(PAPacket pAPacket) throws RemoteException {

			PALog.i(TAG, "doSend 发送报文！");
			// Null packets are dropped silently, and a full queue also drops the packet because
			// the offer result is not checked.
			if (pAPacket != null)
				requestSendPacket(pAPacket);
		}

		@Override
		public void doSendNew(PAPacket pAPacket) throws RemoteException {

			PALog.i(TAG, "doSendNew 发送报文！" + pAPacket);
			if (pAPacket != null)
				requestSendPacketNew(pAPacket);
		}

		@Override
		public boolean registerCallback(IRemoteServiceCallback callback)
				throws RemoteException {
			PALog.i(TAG, "registerCallback 注册接口！");
			return mIMRemoteCallback.registerIMCallback(callback);
		}

		@Override
		public boolean unregisterCallback(IRemoteServiceCallback callback)
				throws RemoteException {
			PALog.i(TAG, "unregisterCallback 移除接口注册！");
			return mIMRemoteCallback.unregisterIMCallback(callback);
		}

		/* 辅助方法 */
		@Override
		public boolean isSocketConnection() throws RemoteException {
			boolean isSocketConnection = PAIMRemoteService.this
					.isSocketConnected();
			PALog.i(TAG, "socketConnection:" + isSocketConnection);
			return isSocketConnection;
		}

		@Override
		public void clearMessageUnread(String targetID, long messageTimeStamp,
				String conversationID) throws RemoteException {
			PALog.i(TAG, "clearMessageUnread : " + targetID);
			// The field is read once into a local, so it cannot become null between the check and
			// the call.
			IMSocketClient client = mIMSocketClient;
			if (client != null)
				client.clearMessageUnread(targetID, messageTimeStamp,
						conversationID);
		}

	};

	private void sendPAPacketCache() {
		// Runs on the handler thread while HTTP callbacks may add entries. The ConcurrentHashMap
		// iterator tolerates concurrent changes, and iter.remove() deletes the entry from the map
		// itself.
		Set<String> set = sendPAPacketCache.keySet();
		Iterator<String> iter = set.iterator();
		if (iter != null) {
			while (iter.hasNext()) {
				String key = iter.next();
				PALog.i(TAG, "持续登陆成功，重新发缓存的报文" + key,
						PALog.FILE_NAME_SOCKET_AND_DEFAULT);
				// requestSendPacket uses offer, so if the 500-slot queue is full the packet is not
				// queued. It then stays in the cache for a later attempt.
				PAPacket cached = sendPAPacketCache.get(key);
				if (cached != null && requestSendPacket(cached))
					iter.remove();
			}
		}
	}

	interface PingType {
		/**
		 * Status values for sendSocketPingStatus: 1 marks a ping start, 2 a success and 3 a
		 * failure.
		 */
		int PING_FAIL = 3;
		int PING_SEND = 1;
		int PING_SUCCESS = 2;
	}

	private KeepAliveTask.KeepAliveTaskListener mPingListener = new KeepAliveTask.KeepAliveTaskListener() {
		
		// Counts consecutive failed pings. It resets on start, stop, success and offline ticks.
		private int pingCount=0;
		
		@Override
		public void startTask() {
			pingCount=0;
			PALog.i("PingTask", "startTask");
		}
		
		@Override
		public void tickTask(long sinceLastSend) {
			PALog.i("PingTask", "tickTask 距上次发包时间:"+sinceLastSend);
			// An offline tick sends no ping and clears the failure count.
			if (!NetworkTool.isNetworkAvailable(PAIMRemoteService.this.getApplicationContext())) {
				pingCount=0;
				PALog.i("PingTask", "tickTask 无网络");
			} else {
				long pingStart=System.currentTimeMillis();
				sendSocketPingStatus(PingType.PING_SEND, pingCount, 0);
				boolean isOK = false;
				IMSocketClient client = mIMSocketClient;
				// A connected socket pings directly. Otherwise, if a token exists, an HTTP poll
				// runs and a success also requests a socket connect. With neither, the keep-alive
				// stops.
				if (client != null && client.isConnected()) {
					PALog.i("PingTask", "tickTask 长连接存在 通过socket发送ping包");
					isOK = client.onPing();
				} else if (!TextUtils.isEmpty(IMClientConfig.getInstance()
						.getAccesstoken())) {// http accesstoken不为空
					PALog.i("PingTask", "tickTask http 轮询");
					isOK = mIMHttpClient.onPing();
					// http轮询成功后尝试建立长连接
					if (isOK)
						requestConnection();
				} else{
					PALog.i(TAG, "tickTask 没有登陆");
					// isOK stays false here, so this final tick still reports a failed ping and
					// increments the count.
					mKeepAliveTask.stop();
				}
				long pingEnd=System.currentTimeMillis();
				if (isOK) {
					pingCount = 0;
					sendSocketPingStatus(PingType.PING_SUCCESS, pingCount, pingEnd-pingStart);
				} else {
					pingCount++;
					sendSocketPingStatus(PingType.PING_FAIL, pingCount, pingEnd-pingStart);
				}
				// The check is strictly greater than 5, so the sixth consecutive failure posts a
				// disconnect and resets the count. Later ticks then fall back to HTTP polling
				// while a token exists.
				if (pingCount > 5) {
					try {
						PALog.i("PingTask", "ping 连续失败5次 断开连接");
						requestDisconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
					pingCount = 0;
				}
			}
		}
		@Override
		public void stopTask() {
			pingCount=0;
			PALog.i("PingTask", "stopTask");
		}
	};

	
	/**
	 * Builds a Ping status with the current failure count and the elapsed milliseconds. It sets
	 * event "start" for a send and event "end" with result ok or fail otherwise.
	 */
	private void sendSocketPingStatus(int status, int count, long time) {
		StatusPacket statusPacket = StatusPacket.createStatusPacket(StatusPacket.Ping.class);
		statusPacket.setStatusValue("max", "3");
		statusPacket.setStatusValue("count", count+"");
		statusPacket.setStatusValue("time", time+"");
		if (status == PingType.PING_SEND) {
			statusPacket.setStatusValue("event","start");
		} else if(status == PingType.PING_SUCCESS){
			statusPacket.setStatusValue("event","end");
			statusPacket.setStatusValue("result","ok");
		} else{
			statusPacket.setStatusValue("event","end");
			statusPacket.setStatusValue("result","fail");
		}
		deliverStatusPacketToClient(statusPacket);
	}

}
