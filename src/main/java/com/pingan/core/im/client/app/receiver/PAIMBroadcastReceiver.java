/*
 * Receives broadcasts and routes them by action. IM packet broadcasts meant for this app's package
 * are rebuilt into a PAPacket and passed to PAIMApi.processPacket. Connectivity changes become
 * disconnect or login requests, while package-restart and time-change broadcasts are only logged.
 * The PAIMApi singleton is initialised with the receiving context when it has no application
 * context yet. Disconnect and reconnect requests are throttled separately through static
 * timestamps shared by every instance, so a burst of network broadcasts inside the window triggers
 * at most one call of each kind.
 */
package com.pingan.core.im.client.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.SerializableTool;

public class PAIMBroadcastReceiver extends BroadcastReceiver {
	public static final String INTENT_KEY_PAPACKET = "PAPacket";
	public static final String INTENT_KEY_PAPACKET_SERIALIZABLE_PATH = "PAPacketSerializablePath";
	public static final String ACTION_COM_PINGAN_IM_RECPACKET = "action.com.pingan.core.im.client.app.PAIMBroadcastReceiver";
	private static final String TAG = PAIMBroadcastReceiver.class.getSimpleName();
	/**
	 * Built lazily as the base action plus "." plus the package name, so a packet broadcast for
	 * another package with the same base action does not match.
	 */
	private String actionName = null;
	
	/**
	 * Throttle window in milliseconds, shared by both checks; 10000 means ten seconds of uptime.
	 */
	private static long keepRequestReconnectionTime = 10000;
	private static final String ACTION_TIME_SET = "android.intent.action.TIME_SET";// 假如设备的时间被用户更改
	/**
	 * Uptime of the last reconnect request let through; starting at 0 lets the first check pass
	 * once uptime exceeds the window.
	 */
	private static long lastRequestReconnection = 0;
	private static long lastRequestDisconnect = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(actionName==null){
			actionName = ACTION_COM_PINGAN_IM_RECPACKET+"."+context.getApplicationInfo().packageName;
		}
		// Initialise before any other PAIMApi call in this method uses the singleton.
		if(PAIMApi.getInstance().getApplicationContext()==null){
			PAIMApi.getInstance().init(context);
		}
		PALog.i(TAG, "onReceive："+intent.getAction());
		if(actionName.equals(intent.getAction())){
			//im本身的消息包
			String serPath = intent.getStringExtra(INTENT_KEY_PAPACKET_SERIALIZABLE_PATH);
			PAPacket packet = null;
			// A packet arrives either as a path to a serialized file or as a parcelable extra, and
			// the file path wins when present; the file is deleted right after reading so each
			// file is consumed once.
			if(serPath != null){
				packet = (PAPacket) SerializableTool.getSerializable(serPath);
				SerializableTool.deleteFile(serPath);
			}else{
				packet = (PAPacket) intent.getParcelableExtra(INTENT_KEY_PAPACKET);
			}
			PALog.i(TAG, "onReceive："+packet);
			// Passed on as read, which includes null when neither extra is present.
			PAIMApi.getInstance().processPacket(packet);
		}else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			//网络状态改变
			if(!NetworkTool.isNetworkAvailable(context)) {
				PALog.i(TAG, "监听器到网络断开......");
				//断开连接
				if(checkLastRequestDisconnect()){
					PALog.i(TAG, "监听器到网络断开  requestDisconnect");
					PAIMApi.getInstance().requestDisconnect();
				}
	        } else {
	        	PALog.i(TAG, "监听器到网络打开......");
	        	//请求重连
	        	if(checkLastRequestReconnection()){
	        		PALog.i(TAG, "监听器到网络打开  requestAccessLogin");
	        		PAIMApi.getInstance().requestAccessLogin();
	        	}
			}
		}else if(Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())){
			//android.intent.action.PACKAGE_RESTARTED
			PALog.i(TAG, "监听android.intent.action.PACKAGE_RESTARTED......");
		}else if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) || ACTION_TIME_SET.equals(intent.getAction())){
			PALog.i(TAG, "device time is changed by user..");
		}
	}
	
	/**
	 * Uses uptimeMillis, which a user changing the wall clock cannot move. Example: last pass at
	 * 5000, call at 12000 gives 7000, not above 10000, so false; a call at 15001 gives 10001,
	 * returns true and stores 15001. Exactly 10000 elapsed is rejected.
	 */
	private boolean checkLastRequestReconnection(){
		boolean tag = false;
		long currentTime = SystemClock.uptimeMillis();
		//十秒以内
		if((currentTime - lastRequestReconnection) > keepRequestReconnectionTime){
			lastRequestReconnection = currentTime;
			tag = true;
		}
		return tag;
	}
	
	/**
	 * Same rule as the reconnect check but with its own timestamp, so the two kinds of request
	 * never throttle each other.
	 */
	private boolean checkLastRequestDisconnect(){
		boolean tag = false;
		long currentTime = SystemClock.uptimeMillis();
		//十秒以内
		if((currentTime - lastRequestDisconnect) > keepRequestReconnectionTime){
			lastRequestDisconnect = currentTime;
			tag = true;
		}
		return tag;
	}

}
