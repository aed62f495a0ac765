/*
 * Blocks a worker thread for a set delay using an AlarmManager alarm that can wake the device,
 * then lets the caller go on. init builds one shared instance that registers a broadcast receiver
 * for an action named after the app package. wait starts a thread that creates a WaitObject,
 * blocks in waitLock and then posts the caller's Message to its Handler. Each pending WaitObject
 * sits in a concurrent map under a key made of its type plus a sequence number; the alarm
 * broadcast carries that key back so the receiver can find and release the exact waiter. The
 * static entry points use the instance directly, so init must have run first.
 */
package com.pingan.core.im.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.pingan.core.im.log.PALog;

import java.util.concurrent.ConcurrentHashMap;

public class AlarmWaitUtil {

	/**
	 * Single shared instance, replaced whenever init is given a different Context.
	 */
	private static AlarmWaitUtil mInstance;
	
	/**Wait类型：建立socket连接**/
	public static final String WAIT_TYPE_SOCKET_CREATE = "socket_create";
	/**Wait类型：建立socket连接成功后，发送登录协议**/
	public static final String WAIT_TYPE_LOGIN_SESSION = "socket_loginSession";
	/**Wait类型：发送ping协议**/
	public static final String WAIT_TYPE_PING_SEND = "ping_send";
	/**Wait类型：下一次ping**/
	public static final String WAIT_TYPE_PING_NEXT = "ping_next";
	/**Wait类型：请求认证TOKEN**/
	public static final String WAIT_TYPE_TOKEN = "request_token";
	
	private static final String INTENT_PARAM_WAIT_TYPE = "waitType";//等待类型
	private static final String INTENT_PARAM_WAIT_NUMBER = "waitNumber";
	private static final String INTENT_PARAM_WAIT_SEQUENCE_NUMBER = "waitSequenceNumber";
	
	private Context mContext;
	private AlarmWaitReceiver mAlarmWaitReceiver;
	/**
	 * Built from the package name, so the receiver only matches alarms raised with this app's
	 * action string.
	 */
	private final String ACTION_ALARM_WAIT;
	
	/**
	 * Pending waits keyed by sequence key such as "ping_send_3"; an entry is added just before its
	 * thread blocks and removed when it is released.
	 */
	private ConcurrentHashMap<String, WaitObject> mLockedMap;
	
	/**
	 * Counter shared by all WaitObjects and incremented under the instance lock, so the first wait
	 * gets 1, the next 2, and so on.
	 */
	private int number = 0;
	
	private static final String TAG = "AlarmWaitUtil";
	
	/**
	 * Holds only the most recently started wait thread; shutDown interrupts this one.
	 */
	private Thread thread;
	
	private AlarmWaitUtil(Context context){
		mLockedMap = new ConcurrentHashMap<String, WaitObject>();
		mContext = context;
		mAlarmWaitReceiver = new AlarmWaitReceiver();
		IntentFilter filter = new IntentFilter();
		ACTION_ALARM_WAIT = "action.com.pingan.core.alarm." + context.getApplicationInfo().packageName;
        filter.addAction(ACTION_ALARM_WAIT);
		context.registerReceiver(mAlarmWaitReceiver, filter);
	}
	
	public static void init(Context context){
		if(context != null){
			// 服务重建 (shutdownAll 已注销旧的接收器) 时重新注册
			if(mInstance == null || mInstance.mContext != context)
				mInstance = new AlarmWaitUtil(context);
		}
	}
	
	public static void wait(final String waitType, final long delayed, final Handler handler, final Message msg) {
		mInstance.waitAlarm(waitType, delayed, handler, msg);
	}

	public static WaitObject requestWait(String waitType){
		PALog.e("wait_alarm","requestWait 等待类型："+waitType);
		return mInstance.requestWaitAlarm(waitType);
	};
	
	public static void shutdownAll(){
		mInstance.shutDown();
	}

	/**
	 * Always returns a fresh WaitObject; the existing-entry check only logs and never reuses or
	 * rejects.
	 */
	private WaitObject requestWaitAlarm(String waitType){
		
		WaitObject waitObject;

		if(getWaitObject(waitType)!=null && !waitType.equals(WAIT_TYPE_SOCKET_CREATE)){ //已存在相同的类型，只记录日志
			PALog.e("wait_alarm","doConnection 等待类型："+waitType+"  "+"已经存在相同的等待，为什么？");
		}
		waitObject = new WaitObject(waitType);

		return waitObject;
	}
	
	private void waitAlarm(final String waitType, final long delayed, final Handler handler, final Message msg){

		// The thread blocks until the alarm fires or the object is released, then delivers msg; an
		// interrupt also ends the wait, and msg is still sent.
		thread = new Thread(new Runnable() {
			public void run() {
				requestWaitAlarm(waitType).waitLock(delayed);
				handler.sendMessage(msg);
			}
		});
		thread.start();
	}
	
	private void shutDown(){
		try {
			mContext.unregisterReceiver(mAlarmWaitReceiver);
		} catch (Exception e) {
			PALog.e(TAG, e.toString());
		}
		
		// Releasing each pending object wakes its thread and cancels its alarm; notifyLock removes
		// entries while this loop runs, which ConcurrentHashMap iteration tolerates.
		if(mLockedMap!=null && !mLockedMap.isEmpty()){
			for(WaitObject obj : mLockedMap.values())
				obj.notifyLock();
		}
		if(thread!=null){
			mLockedMap.clear();
			thread.interrupt();
		}
	}
	
	public class WaitObject{
		private Object mLockObject;
		
		private PendingIntent mPendingIntent;
		private String mWaitType;
		private long mDelayed;
		private int mWaitNumber;
		private boolean mReleased;
		
		public WaitObject(String waitType){
			mWaitType = waitType;
			mLockObject = new Object();
			
			synchronized (AlarmWaitUtil.this) {
				mWaitNumber = ++number;
			}
		}
		
		private String getSequenceNumber(){
			return mWaitType + "_" + mWaitNumber;
		}
		
		/**
		 * mReleased is set before notifying so that a waitLock which has not started yet returns
		 * at once instead of blocking with nobody left to wake it. An alarm that has already fired
		 * needs no cancel, so only a manual release cancels the PendingIntent.
		 */
		private void notifyLock(boolean fromAlarm){
			synchronized (mLockObject) {
				mReleased = true;
				mLockObject.notify();
				
				removeWaitObject(getSequenceNumber());
				if(!fromAlarm && mPendingIntent != null)
					((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(mPendingIntent);
				mPendingIntent = null;
			}
		}


		public void notifyLock(){
			notifyLock(false);
		}
		public void waitLock(long delayed){
			try {
				synchronized (mLockObject) {
					// released before the wait began: nothing left to wait for
					if (mReleased)
						return;
					mDelayed = delayed;
					final Intent intent = new Intent(ACTION_ALARM_WAIT);
					intent.putExtra(INTENT_PARAM_WAIT_TYPE, mWaitType);
					intent.putExtra(INTENT_PARAM_WAIT_NUMBER, mWaitNumber);
					intent.putExtra(INTENT_PARAM_WAIT_SEQUENCE_NUMBER, getSequenceNumber());
					// Using mWaitNumber as the request code keeps each wait's PendingIntent
					// distinct, so FLAG_UPDATE_CURRENT cannot merge two waits into one alarm.
					mPendingIntent = PendingIntent.getBroadcast(mContext, mWaitNumber, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
					// The deadline is on the elapsed-realtime clock, which keeps counting during
					// deep sleep; a delay of 30000 fires 30 s from now even if the device sleeps.
					alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+delayed, mPendingIntent);
					
					// Registered before wait() so the receiver and shutDown can find it; wait()
					// gives up the monitor, which lets notifyLock enter.
					putWaitObject(getSequenceNumber(), this);
					PALog.i("wait_alarm","doConnection 等待类型："+mWaitType+"  "+"延迟时间："+mDelayed+"  "+"等待序号："+mWaitNumber+"  "+"正在等待");
					mLockObject.wait();
	
				}
			} catch (InterruptedException e) {
				PALog.e(TAG, "doConnection"+Log.getStackTraceString(e));
				e.printStackTrace();
			}

		}
		
	}

	private WaitObject getWaitObject(String num){
		synchronized (mLockedMap) {
			return mLockedMap.get(num);
		}
	}
	
	private void putWaitObject(String num, WaitObject waitObject){
		synchronized (mLockedMap) {
			mLockedMap.put(num, waitObject);
		}
	}
	
	private void removeWaitObject(String num){
		synchronized (mLockedMap) {
			mLockedMap.remove(num);
		}
	}

	private class AlarmWaitReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			final String waitType = intent.getStringExtra(INTENT_PARAM_WAIT_TYPE);
			String sequenceNumberStr = intent.getStringExtra(INTENT_PARAM_WAIT_SEQUENCE_NUMBER);
			final int waitNumber = intent.getIntExtra(INTENT_PARAM_WAIT_NUMBER, 0);
			PALog.i("wait_alarm","doConnection 等待类型："+waitType+"  "+"等待序号："+waitNumber+" sequenceNumber:"+sequenceNumberStr);

			// Looks up by sequence key rather than by type, so only the exact wait that set this
			// alarm is released; a key that is no longer in the map is only logged.
			WaitObject waitObj = getWaitObject(sequenceNumberStr);
			if(waitObj != null){
				waitObj.notifyLock(true);
			}else{
				PALog.e("wait_alarm","doConnection 等待类型："+waitType+"  "+"等待序号："+waitNumber+"  "+"闹钟无法找到想要唤醒的对象？");
			}
		}
		
	}
	
}
