/*
 * Pulls messages from the server page by page. sendNetworkASync starts a thread running
 * fetchMessage, which repeats sendNetwork until a page reports no more messages or three failures
 * happen in a row. Each page is requested through the subclass's fetcheMessageSync, carrying the
 * receipt random from the previous page. The response may be replaced by the
 * IMMessageDataListener, its JSON body is parsed, and then the page is either only counted or
 * dispatched to the registered IMMessageDataProcessListeners and saved. fMsgStatus keeps a second
 * fetch from starting while one runs, and message_sum collects the total reported to an optional
 * Handler at the end.
 */
package com.pingan.core.im.syncdata.message;

import android.os.Handler;
import android.text.TextUtils;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class IMDataProcessBase {

	static final String TAG = IMDataProcessBase.class.getSimpleName();
	

	/**
	 * Receipt random of the last page that returned messages, sent with the next request; it is
	 * kept after a final page that reports handerMessageEnd, so a later fetch starts with it.
	 */
	private String msgRandom = null;

	/**
	 * Handler message codes sent when a fetch ends: DEL when messages were counted, ADD when none
	 * were, ERROR when message_sum was left at -1.
	 */
	public static final int FETCH_MESSAGE_DEL = 3;
	public static final int FETCH_MESSAGE_ADD = 4;
	public static final int FETCH_MESSAGE_ERROR = 5;
	private Handler mHandler = null;

	static final String KEY_OFFLINE_COUNT = "OfflineCount";
	/**
	 * Number of messages in the current fetch, reset to 0 at its start; -1 marks a failed page,
	 * and a later successful page restarts the count from 0.
	 */
	private int message_sum = 0;
	private long lastTime = 0;
	
	/**
	 * 消息处理完全类型
	 */
	public static enum FetchMessageStatus {
		/** 并没有处理消息 */
		NONE_MSG_STATUS, 
		
		/** 开始处理消息 */
		START_MSG_STATUS,
		
		/** 处理网络消息中 */
		HANDLE_MSG_STATUS, 
		
		/** 消息处理完全 */
		STOP_MSG_STATUS,
		
		/** 处理消息出错 */
		ERROR_MSG_STATUS
	}
	
	private FetchMessageStatus fMsgStatus;
	private IMMessageDataListener messageDataListener = null;
	
	private final Collection<IMMessageDataProcessListener> collectors = new ConcurrentLinkedQueue<IMMessageDataProcessListener>();

	/**
	 * Static, parsed once when the class loads; a config value that isn't an integer makes
	 * parseInt throw and fails class initialization. The constructor raises values of 50 or less
	 * to 80, e.g. 30 becomes 80 while 100 stays.
	 */
	static int message_count = Integer.parseInt(PAConfig.getConfig(KEY_OFFLINE_COUNT));
	public IMDataProcessBase() {
		super();
		
		//配置数量不超过50时使用默认值80
		if (message_count <= 50) {
			message_count = 80;
		}
		
		PALog.v(TAG, "count = "+message_count);
		
		fMsgStatus = FetchMessageStatus.NONE_MSG_STATUS;
	}

	public IMMessageDataListener getMessageDataListener() {
		return messageDataListener;
	}

	public void setMessageDataListener(IMMessageDataListener messageDataListener) {
		this.messageDataListener = messageDataListener;
	}

	private void setMsgRandom(String msgRandom) {
		this.msgRandom = msgRandom;
	}

	private String getMsgRandom() {
		return msgRandom;
	}


	public synchronized FetchMessageStatus getfMsgStatus() {
		return fMsgStatus;
	}


	public synchronized void setfMsgStatus(FetchMessageStatus fMsgStatus) {
		this.fMsgStatus = fMsgStatus;
	}

	/**
	 * Reads the old status and claims the fetch in one locked step, then returns the old status.
	 * From NONE it returns NONE and sets START; from HANDLE or START it changes nothing, which
	 * tells the caller another fetch is running.
	 */
	private synchronized FetchMessageStatus startFetchStatus() {
		FetchMessageStatus status = fMsgStatus;
		if (status != FetchMessageStatus.HANDLE_MSG_STATUS && status != FetchMessageStatus.START_MSG_STATUS) {
			fMsgStatus = FetchMessageStatus.START_MSG_STATUS;
		}
		return status;
	}


	/**
	 * Get the collection of all the data process listeners.
	 */
	public Collection<IMMessageDataProcessListener> getPacketCollectors() {
		return collectors;
	}

	/**
	 * 添加数据处理监听器
	 * 
	 * @param collector
	 *            the listener to add.
	 * @return true if the listener was added.
	 */
	public boolean addMsgDataCollectors(IMMessageDataProcessListener collector) {
		if (collector != null) {
			return collectors.add(collector);
		}
		return false;
	}

	/**
	 * 移除数据处理监听器
	 * 
	 * @param collector
	 *            the listener to remove.
	 * @return boolean
	 */
	public boolean removeMsgDataCollectors(IMMessageDataProcessListener collector) {
		if (collector != null) {
			return collectors.remove(collector);
		}
		return false;
	}

	public void processAccoutInfoPacket(PAPacket packet) {
		processPacket(IMMessageDataProcessListener.MsgDataType.ACCOUNT_INFO_TYPE, packet);
	}

	public void processPublicInfoPacket(PAPacket packet) {
		processPacket(IMMessageDataProcessListener.MsgDataType.PUBLIC_INFO_TYPE, packet);
	}

	public void processGroupInfoPacket(PAPacket packet) {
		processPacket(IMMessageDataProcessListener.MsgDataType.GROUP_INFO_TYPE, packet);
	}

	/**
	 * Process all data process listeners for a new incoming packet.
	 * 
	 * @param packet
	 *            the packet to process.
	 */
	public void processPacket(IMMessageDataProcessListener.MsgDataType type, PAPacket packet) {
		// 消息有效判断
		if (packet != null) {
			// The ConcurrentLinkedQueue lets collectors be added or removed while this loop
			// iterates, without ConcurrentModificationException.
			for (IMMessageDataProcessListener collector : getPacketCollectors()) {
				collector.onMessageDataProcessResult(type, packet);
			}
		}
	}
	
	
	
	public void sendNetworkASync(Handler mHandler) {
		this.mHandler = mHandler;
		sendNetworkASync();
	}
	
	public void sendNetworkASync() {
		PALog.d(TAG, "拉去消息，管你什么方式拉取");
		new Thread(){
			@Override
			public void run() {
				super.run();
				fetchMessage();
			}
		}.start();
	}

	public void fetchMessage() {
		lastTime = System.currentTimeMillis();
		FetchMessageStatus status = startFetchStatus();
		if (status != FetchMessageStatus.HANDLE_MSG_STATUS && status != FetchMessageStatus.START_MSG_STATUS) {
			setfMsgStatus(FetchMessageStatus.START_MSG_STATUS);
			onStartFetchMessage();
			
			message_sum = 0;
			
			boolean result = false;
			// Counts consecutive failures; a page with messages resets it to 3. For example,
			// error, success, error, error keeps looping, while three errors in a row end the
			// fetch with ERROR_MSG_STATUS.
			int strike = 3;
			while (!result) {
				
				// 1. 拉取消息
				MessageReult reult = sendNetwork();
				
				MessageReult.MessageStatus messageStatus = MessageReult.MessageStatus.ERROR_STAT;
				if (reult != null) {
					messageStatus = reult.status;
				}
				
				// Set before the switch, so only the NONE and third-error cases leave a final
				// status other than HANDLE.
				setfMsgStatus(FetchMessageStatus.HANDLE_MSG_STATUS);
				
				switch (messageStatus) {
				case NONE_STAT:
					setfMsgStatus(FetchMessageStatus.STOP_MSG_STATUS);
					result = true;
					
					// reult is non-null here because NONE_STAT can only come from it; the receipt
					// of the final page is sent and its result ignored.
					if (reult.handerMessageEnd()) {
						//删除服务端消息
						sendDelayMsgReceipt(reult.receiptMsgRandom);
					}else {
						setMsgRandom(null);
					}
					break;
				case MSG_STAT:
					strike = 3;
					setMsgRandom(reult.receiptMsgRandom);
					break;

				case ERROR_STAT:
					--strike;
					if (strike == 0) {
						result = true;
						setfMsgStatus(FetchMessageStatus.ERROR_MSG_STATUS);
					}
					break;
				default:
					break;
				}
				PALog.i("OffLineDebug","调用IMClientDBController.getInstance().getIMClientPacketDao().notifyDBChange();");
				// Runs after every page, including failed ones.
				IMClientDBController.getInstance().getIMClientPacketDao().notifyDBChange();
			}
			
			// For example, pages of 80 and 15 followed by an empty page give 95, which sends DEL;
			// a sum of -1 sends ERROR.
			if (mHandler != null) {
				if (message_sum > 0) {
					mHandler.sendEmptyMessage(FETCH_MESSAGE_DEL);
				} else if (message_sum == 0) {
					mHandler.sendEmptyMessage(FETCH_MESSAGE_ADD);
				}else if (message_sum == -1) {
					mHandler.sendEmptyMessage(FETCH_MESSAGE_ERROR);
				}
			}
			onStopFetchMessage();
			PALog.i("OffLineDebug","离线消息时间:"+(System.currentTimeMillis()-lastTime));
		}else {
			// Reached when startFetchStatus found a fetch already in progress; this call does
			// nothing.
			PALog.v(TAG,"为什么要拉多次");
		}
	}
	

	public class ResponseKey {
		/** 报文字段code -> success */
		public static final int DEAL_WITH_SUCCESS = 200;
		/** 报文字段body */
		public static final String BODY = "body";
		/** 报文字段code */
		public static final String CODE = "code";
	}
	/**
	 * 获取消息同步结果
	 * 
	 * @return message
	 */
	public MessageReult sendNetwork() {
		// On the first page of a fetch this may be the random left by an earlier fetch.
		final String msgRandom = getMsgRandom();

		PALog.d(TAG, "消息  receiptMsgRandom = " + msgRandom);
		// 拉取离线消息
		HttpResponse response = fetcheMessageSync(String.valueOf(message_count), msgRandom);
		
		// 消息返回后交给监听器过滤
		HttpResponse response2 = onHttpFetchMessage(response);
		//监听器未处理时使用原始响应
		if (response2 == null) {
			// A null from the listener keeps the raw response; the helper listener always returns
			// null.
			response2 = response;
		}
		
		PALog.d(TAG, "消息"+response2.toString());

		HttpActionResponse httpActionResponse = (HttpActionResponse) response2;

		MessageReult messageResult = processFetchDelayMsg(httpActionResponse);


		// true means the listener took over the page, so it is only counted and nothing is
		// dispatched or saved.
		if (onHandleFetchMessage(messageResult)) {
			processMessageReultStatus(messageResult);
		} else {
			processPacket(messageResult);
		}
		
		return messageResult;
	}

	/**
	 * 设置数量
	 */
	protected void processMessageReultStatus(MessageReult messageResult) {
		if (messageResult == null || messageResult.status == MessageReult.MessageStatus.ERROR_STAT) {
			// 后台出错，请求失败
			PALog.e(TAG, "请求失败");
			message_sum = -1;
		}else {
			final ArrayList<PAPacket> packetList = messageResult.messageItemList;
			int size = 0;
			boolean isValidPacketList = packetList != null && (size = packetList.size()) > 0;
			if (isValidPacketList) {
				// Adds to the count and clears an earlier failure, e.g. -1 with 10 packets gives
				// 10, and 20 with 10 gives 30.
				message_sum = Math.max(message_sum, 0) + size;
			}
		}
	}
	
	/**
	 * 处理拉取结果：统计数量、分发联系人信息并保存消息
	 */
	protected void processPacket(MessageReult messageResult) {
		if (messageResult == null || messageResult.status == MessageReult.MessageStatus.ERROR_STAT) {
			// 后台出错，请求失败
			
			PALog.e(TAG, "请求失败");
			message_sum = -1;
		} else {
			PALog.d(TAG, "成功！");
			
			final ArrayList<PAPacket> packetList = messageResult.messageItemList;
			
			int size = 0;
			boolean isValidPacketList = packetList != null && (size = packetList.size()) > 0;
			if (isValidPacketList) {
				message_sum = Math.max(message_sum, 0) + size;
				//0 用户信息
				for (PAPacket packet : messageResult.userItemList) {
					if (packet != null) {
						PALog.v(TAG, "userlist:  " + packet.toXML());
						processAccoutInfoPacket(packet);
					}
				}
				//1 公众号信息
				for (PAPacket packet : messageResult.publidItemList) {
					if (packet != null) {
						PALog.v(TAG, "publid:  " + packet.toXML());
						processPublicInfoPacket(packet);
					}
				}
				//2 群信息
				for (PAPacket packet : messageResult.groupItemList) {
					if (packet != null) {
						PALog.v(TAG, "group:" + packet.toXML());
						processGroupInfoPacket(packet);
					}
				}

				IMClientDBController.getInstance().getIMClientPacketDao().saveAllPacket(packetList,false);
			} else {
				// An empty message list under MSG_STAT is turned into ERROR_STAT, so fetchMessage
				// uses up a retry, although message_sum is not set to -1.
				if (messageResult.status != MessageReult.MessageStatus.NONE_STAT) {
					messageResult.status = MessageReult.MessageStatus.ERROR_STAT;
					PALog.e(TAG, "错误 绝对不可能，除非后台出错，或者解析有问题");
				}
			}
		}
	}
	
	
	
	/**
	 * Returns null when the data isn't a String, when the code is not 200 (a missing code counts
	 * as 0), or on any parse exception; fetchMessage treats null as ERROR_STAT.
	 */
	public MessageReult processFetchDelayMsg(HttpActionResponse response) {
		MessageReult messageReult = null;
			try {
				if(response.getResponseData() instanceof String) {
					String data = String.valueOf(response.getResponseData());
					
					PALog.d(TAG, "离线消息 data = " + data);
					JSONObject jo = new JSONObject(data);
					if (jo != null && jo.optInt(ResponseKey.CODE, 0) == ResponseKey.DEAL_WITH_SUCCESS) {
						//成功
						messageReult = new ParserXmlToMessage().parserXmlToMessagePacket(jo.optString(ResponseKey.BODY));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		return messageReult;
	}
	
	/**
	 * 发送消息回执
	 * 
	 * @param random 消息随机数
	 * @return 回执是否成功
	 */
	public boolean sendDelayMsgReceipt(String random ) {
		PALog.d(TAG, "sen Delay Msg Receipt  random = " + random);
		if (TextUtils.isEmpty(random)) {
			PALog.e(TAG, "随机数不能为空，后果自负！！！！");
			return false;
		}else {
			HttpResponse response = receiptMessage(random);
			if (response != null && response instanceof HttpActionResponse ) {
				HttpActionResponse actionResponse = (HttpActionResponse)response;
					if(actionResponse.getResponseData() instanceof String) {
						String data = String.valueOf(actionResponse.getResponseData());
						PALog.d(TAG, "处理接口 data = " + data);
						try {
							JSONObject jo = new JSONObject(data);
							if (jo != null && jo.optInt(ResponseKey.CODE, 0) == ResponseKey.DEAL_WITH_SUCCESS) {
								//成功
								return true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
			}
			PALog.e(TAG, "接口访问出错了");
			return false;
		}
	}


	/**
	 * 发起拉取消息
	 * 
	 * @param count
	 *            需要拉取的消息条数
	 * @param msgRandom
	 *            消息随机数
	 * @return
	 */
	protected abstract HttpResponse fetcheMessageSync(String count, String msgRandom);


	/**
	 * 进行处理 这里可能会去掉多余的消息
	 * 
	 * @param response
	 */
	protected HttpResponse onHttpFetchMessage(HttpResponse response) {
		
		// Without a listener this returns null, which sendNetwork treats as "use the raw
		// response".
		if (messageDataListener != null) {
			return messageDataListener.onHttpFetchMessage(this, response);
		}
		return null;
	}
	
	
	/**
	 * 拉完进行
	 * 
	 * @param messageResult
	 */
	protected boolean onHandleFetchMessage(MessageReult messageResult) {
		// Without a listener every page is dispatched and saved.
		if (messageDataListener != null) {
			return messageDataListener.onHandleFetchMessage(this, messageResult);
		}

		return false;
	}


	protected abstract HttpResponse receiptMessage(String random);


	/**
	 * 开始拉取回调
	 */
	protected void onStartFetchMessage() {
		if (messageDataListener != null) {
			messageDataListener.onStartFetchMessage(this);
		}
	}

	/**
	 * 结束拉取回调 1.拉完 2.出错
	 */
	protected void onStopFetchMessage() {
		if (messageDataListener != null) {
			messageDataListener.onStopFetchMessage(this);
		}
	}
}
