/*
 * A started service that acts only on intents whose action is the base action plus "." plus the
 * package name, dispatching on an integer "type" extra. Type 7 carries a status packet, which is
 * converted through StatusPacket.changeToStatusPacket and given to PAIMApi.processStatusPacket.
 * Type 1 starts the IM service through PAIMApi.startService on the thread pool. Null or
 * non-matching intents fall back to the default onStartCommand, while matching ones return
 * START_NOT_STICKY.
 */
package com.pingan.core.im.client.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.receiver.PAIMBroadcastReceiver;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.StatusPacket;
import com.pingan.core.im.utils.SerializableTool;
import com.pingan.core.im.utils.ThreadPools;

public class PAIMServiceReceiver extends Service {
	
	private static final String TAG = PAIMServiceReceiver.class.getSimpleName();
	public static final String ACTION_COM_PINGAN_IMSERVICE_IMSERVICERECEIVER_RECPACKET = "action.com.pingan.imservice.IMServiceReceiver";
	public static final String LOGIN_TYPE = "loginType";

	public static final String LOGIN_TYPE_TOKEN = "token";

	private String actionName = null;

	@Override
	public  void onCreate(){
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Defaults to 0, which matches neither branch, so an intent without a usable type is
		// accepted and ignored.
		int type = 0;
		if(actionName==null){
			// Built once on the first start, because the package name is only needed after the
			// service is attached.
			actionName = ACTION_COM_PINGAN_IMSERVICE_IMSERVICERECEIVER_RECPACKET+"."+getApplicationInfo().packageName;
		}
		if (null == intent) {
            return super.onStartCommand(intent, flags, startId);
        }else if(!actionName.equals(intent.getAction())) {
        	return super.onStartCommand(intent, flags, startId);
        } else {
        	try {
        		// Any exception while reading the extra leaves type at 0.
        		type = intent.getIntExtra("type", 0);
        	} catch (Exception e) {
        	}
        	// 7: 消息包
        	if(type == 7){
        		String serPath = null;
        		try {
        			serPath = intent.getStringExtra(PAIMBroadcastReceiver.INTENT_KEY_PAPACKET_SERIALIZABLE_PATH);
        		} catch (Exception e) {}
    			// The file path is read, deleted and processed on the thread pool, off the calling
    			// thread; the parcel path below runs synchronously in onStartCommand.
    			if(serPath != null){
    				final String finalSerPath = serPath;
    				// 在线程池中读取并删除序列化文件
    				ThreadPools.execute(new Runnable() {
						@Override
						public void run() {
							// The deserialized object is cast straight to StatusPacket, while the
							// parcel path reads a PAPacket; both go through changeToStatusPacket.
							StatusPacket packet = (StatusPacket) SerializableTool.getSerializable(finalSerPath);
		    				SerializableTool.deleteFile(finalSerPath);
		    				PAIMApi.getInstance().processStatusPacket(StatusPacket.changeToStatusPacket(packet));
						}
					});
    			}else{
    				PAPacket packetParcel = null;
    				try {
    					packetParcel = (PAPacket) intent.getParcelableExtra(PAIMBroadcastReceiver.INTENT_KEY_PAPACKET);
            		} catch (Exception e) {}
					PAIMApi.getInstance().processStatusPacket(StatusPacket.changeToStatusPacket(packetParcel));
    			}
		// 1: 请求连接
		} else if (type == 1) {
			PALog.d(TAG, "onStartCommand INTENT_TYPE_REQUEST_CONNECTION 启动服务！"); 
			// startService runs on the pool, so onStartCommand returns without waiting for the
			// connection.
			ThreadPools.execute(new Runnable() {
				
				@Override
				public void run() {
					PAIMApi.getInstance().startService();
				}
			});
		} 
		
	// If the process is killed, the system does not recreate the service just to redeliver a null
	// intent.
	return START_NOT_STICKY;
        } 
        
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients must use startService with the action above.
		return null;
	}

}
