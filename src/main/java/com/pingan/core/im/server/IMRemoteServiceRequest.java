package com.pingan.core.im.server;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.StatusPacket;

/**
 * <pre>
 * 类功能介绍：操作IMRemoteService相关功能，连接，断开等
 * </pre>
 */
public class IMRemoteServiceRequest {

    /**
     * Log tag is PAIMApi's name, so these lines appear under the same tag as that class.
     */
    private final static String TAG = PAIMApi.class.getSimpleName();
    private static IMRemoteServiceRequest s_instance = null;

   /**
    * Lazy singleton created under the class lock; init must be called before any other method
    * touches the context.
    */
   public static IMRemoteServiceRequest getInstance() {

        synchronized (IMRemoteServiceRequest.class) {
            if (s_instance == null) {
                s_instance = new IMRemoteServiceRequest();
            }
        }
        return s_instance;
    }

    private Context applicationContext;
    private Object lockObject = new Object();
    private IRemoteServiceAidlInterface mRemoteService = null;
    private boolean mConnectOnBind = false;

   public void init(Context context) {
        applicationContext = context;
    }

    // 获取push服务intent
    private Intent getIMRemoteServiceIntent() {
        Intent intent = new Intent(applicationContext, PAIMRemoteService.class);
        PALog.d(TAG, "getIMRemoteServiceIntent package:" + applicationContext.getApplicationContext().getPackageName());
        intent.setPackage(applicationContext.getApplicationContext().getPackageName());
        // The action ends with the host package name, so each app embedding this library gets its
        // own action for the service.
        intent.setAction("action.com.pingan.core.im.client.push.PAIMRemoteService." + applicationContext.getApplicationInfo().packageName);

        return intent;
    }

    /**
     * 检查服务是否已经绑定
     *
     * @return 已绑定时为true
     */
    private boolean checkService() {

        // Only true once onServiceConnected has stored the interface; between bindService() and
        // that callback this still reads false.
        boolean isBindService = mRemoteService != null;
       if (!isBindService) {
            PALog.d(TAG, "checkService 没有服务！");
        }
        return isBindService;
    }

   public boolean isBindService() {
        return checkService();
    }


    /**
     * 检查是否绑定服务,没有服务时进行绑定
     */
    private void checkAndBindService() {
       if (!checkService()) {
            bindService();
            try {
                // 1s,1000
                lockObject.wait(1000);
            } catch (InterruptedException e) {
            } catch (IllegalMonitorStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通知绑定方进行操作
     */
    private void unlockObject() {
        try {
            // Needs the caller to hold lockObject, otherwise IllegalMonitorStateException is
            // thrown; both callers call it inside synchronized (lockObject).
            lockObject.notifyAll();
        } catch (IllegalMonitorStateException e) {
            e.printStackTrace();
        }
    }

   public void requestConnection() {
        assert applicationContext != null;
        // Unlike the login and send calls, this never binds; when not bound the request is
        // dropped.
        synchronized (lockObject) {
            if (checkService()) {
                try {
                    PALog.d(TAG, "requestConnection 连接请求！");
                    mRemoteService.requestConnection();
                } catch (RemoteException e) {
                    e.printStackTrace();
                    PALog.d(TAG, "requestConnection 连接请求调用失败！！");
                } catch (NullPointerException e) {
                    PALog.d(TAG, "requestConnection 服务为空！");
                }
            }
        }
    }

   public void requestDisconnect() {
        assert applicationContext != null;
        synchronized (lockObject) {
            if (checkService()) {
                try {
                    PALog.d(TAG, "requestDisconnect 断开连接");
                    mRemoteService.requestDisconnect();
                } catch (RemoteException e) {
                    PALog.d(TAG, "requestDisconnect 断开连接请求调用失败！");
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    PALog.d(TAG, "requestDisconnect 服务为空！");
                }
            }
        }
    }

   public boolean isSocketConnection() {
        assert applicationContext != null;
        synchronized (lockObject) {
            // Unbound, failed and unknown states all give false, so false does not mean the socket
            // is known to be down.
            if (!checkService()) {
                return false;
            }
            boolean result = false;
            try {
                PALog.d(TAG, "isSocketConnection 请求连接状态");
                result = mRemoteService.isSocketConnection();
            } catch (RemoteException e) {
                PALog.d(TAG, "isSocketConnection 无法获取连接状态");
                e.printStackTrace();
            } catch (NullPointerException e) {
                PALog.d(TAG, "isSocketConnection 服务为空");
                e.printStackTrace();
            } catch (Exception e) {
                PALog.d(TAG, "isSocketConnection 未知错误");
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * @Message:请求token并登陆
     */
   public void requestLoginAccesstoken() {
        assert applicationContext != null;
        synchronized (lockObject) {
            // Binds if needed and waits up to one second for the connection before calling.
            checkAndBindService();
            try {
                PALog.d(TAG, "requestLoginAccesstoken 持续登录！！");
                mRemoteService.requestLoginAccesstoken();
            } catch (RemoteException e) {
                e.printStackTrace();
                PALog.d(TAG, "requestLoginAccesstoken 持续登录失败！");
            } catch (NullPointerException e) {
                PALog.d(TAG, "requestLoginAccesstoken 服务为空！");
            }
        }
    }

    /**
     * @Message:请求登陆
     */
   public void requestLoginSuccess() {
        assert applicationContext != null;
        synchronized (lockObject) {
            checkAndBindService();
            try {
                PALog.d(TAG, "requestLoginSuccess 正常登录！！");
                mRemoteService.requestLoginSuccess();
            } catch (RemoteException e) {
                e.printStackTrace();
                PALog.d(TAG, "requestLoginSuccess 正常登录失败！！");
            } catch (NullPointerException e) {
                PALog.d(TAG, "requestLoginSuccess 服务为空!");
            }
        }
    }

    // 停止Service
   public void stopService() {
        assert applicationContext != null;
        PALog.i(TAG, "stopService context=" + applicationContext);
        if (Tools.isServiceRunning(applicationContext, PAIMRemoteService.class.getPackage().getName())) {
            // Unbinding comes first because Android keeps a started service alive while a client
            // is still bound to it, so stopService alone would not end it.
            unbindService();
            Intent intent = new Intent(applicationContext, PAIMRemoteService.class);
            applicationContext.stopService(intent);
        }
        PALog.i(TAG, "PAIMRemoteService is dead");
    }

    /**
     * 启动推送长连接服务
     */
   public void startService() {

        // Fails fast with a hint when init() was never called.
        if(applicationContext == null) {
            throw new RuntimeException("please init IMServiceAPI.init()");
        }
        PALog.d(TAG, "startService 启动服务！");

        try {
            Intent intent = getIMRemoteServiceIntent();
            // Starting it as well as binding lets the service outlive this client's binding until
            // stopService is called.
            applicationContext.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            PALog.d(TAG, "startService 启动服务失败！");
        }

        // 绑定Service，成功后请求连接
        if (bindService()) {
            PALog.d(TAG, "startService 请求连接！");
            synchronized (lockObject) {
                // 尚未绑定时，绑定成功后再请求连接
                mConnectOnBind = !checkService();
                requestConnection();
            }
        }

    }


    public ServiceConnection mRemoteConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            PALog.d(TAG, "onServiceDisconnected 断开服务！！");
            synchronized (lockObject) {
                mRemoteService = null;
                // Wakes any caller waiting in checkAndBindService so it fails at once instead of
                // sitting out the full second.
                unlockObject();
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PALog.d(TAG, "onServiceConnected 绑定服务！！");
            synchronized (lockObject) {
                mRemoteService = IRemoteServiceAidlInterface.Stub.asInterface(service);
                try {
                    PALog.d(TAG, "onServiceConnected 注册服务！！");
                    // The callback is registered before waiters are woken, so a send that resumes
                    // after the wait finds the service with replies already routed back here.
                    mRemoteService.registerCallback(mCallback);
                    if (mConnectOnBind) {
                        mConnectOnBind = false;
                        mRemoteService.requestConnection();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    PALog.d(TAG, "onServiceConnected 注册失败！！");
                } catch (NullPointerException e) {
                    PALog.d(TAG, "onServiceConnected 注册失败！！ 服务为空！");
                }
                unlockObject();
            }
        }
    };

    /**
     * 绑定Service
     */
   public boolean  bindService() {
        boolean isSucess = true;
       // Returns true without binding again when the interface is already set; false only when the
       // system cannot bind to the service.
       if (!checkService()) {
            PALog.d(TAG, "bindService 启动服务！");
            Intent intent = getIMRemoteServiceIntent();
            isSucess = applicationContext.bindService(intent, mRemoteConnection, Context.BIND_AUTO_CREATE);
            PALog.d(TAG, "bindService bind:");
        }
       return  isSucess;
    }

    /**
     * 解绑定Service
     */
   public void unbindService() {
        assert applicationContext != null;
        PALog.d(TAG, "unbindService 解除绑定");
        synchronized (lockObject) {
            if (checkService()) {
                try {
                    PALog.d(TAG, "stopService 停止服务,解除回调！！");
                    // The callback is removed under the lock; the unbind below runs outside it.
                    mRemoteService.unregisterCallback(mCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    PALog.d(TAG, "stopService 停止服务,解除回调失败");
                } catch (NullPointerException e) {
                    PALog.d(TAG, "unbindService 服务为空！");
                }
            }
        }

        try {
            applicationContext.unbindService(mRemoteConnection);
        } catch (IllegalArgumentException e) {
            PALog.d(TAG, "unbindService 服务未绑定！");
        }
        synchronized (lockObject) {
            mRemoteService = null;
            mConnectOnBind = false;
        }
    }

    /**
     * 发送给push服务
     *
     * @param packet 报文信息
     */
   public boolean doSend(PAPacket packet) {
        // packet must not be null; it is dereferenced here, outside the try block.
        PALog.i("AppClient", "Send To Push Service : " + packet.getPacketID());
        synchronized (lockObject) {
            checkAndBindService();
            try {
                PALog.d(TAG, "doSend 发送报文：" + packet.getPacketID());
                mRemoteService.doSend(packet);
                // true only means the remote call returned without error, not that the packet was
                // delivered.
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                PALog.d(TAG, "doSend 发送报文失败：" + packet.getPacketID());
            } catch (NullPointerException e) {
                PALog.d(TAG, "doSend 服务为空！");
            }
        }
        return false;
    }

    public boolean doSendNew(PAPacket packet) {
        PALog.i("AppClient", "new Send To Push Service : " + packet.getPacketID());
        synchronized (lockObject) {
            checkAndBindService();
            try {
                PALog.d(TAG, "doSendNew 发送报文：" + packet.getPacketID());
                mRemoteService.doSendNew(packet);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                PALog.d(TAG, "doSendNew 发送报文失败：" + packet.getPacketID());
            } catch (NullPointerException e) {
                PALog.d(TAG, "doSendNew 服务为空！");
            }
        }
        return false;
    }

    /**
     * 通知service清除某个会话的未读消息数
     *
     * @param sessionId     sessionID
     * @param lastMessageId 最后一条消息ID
     * @param type          消息类型
     */
   public boolean clearMessageUnread(String sessionId, long lastMessageId, String type) {
        PALog.i("AppClient", "clear unread message : " + sessionId);

        synchronized (lockObject) {
            checkAndBindService();
            try {
                mRemoteService.clearMessageUnread(sessionId, lastMessageId, type);
                return true;
            } catch (RemoteException e) {
                e.printStackTrace();
                PALog.i(TAG, "clear unread message failed：" + sessionId);
            } catch (NullPointerException e) {
                PALog.d(TAG, "clearMessageUnread 服务为空！");
            }
        }
        return false;
    }

    /**
     * 推送Service回调
     */
    private IRemoteServiceCallback.Stub mCallback = new IRemoteServiceCallback.Stub() {

        @Override
        public void processPacket(final PAPacket packet) throws RemoteException {
            PALog.d(TAG, "processPacket 回调方法：" + packet.getPacketID());
            PAIMApi.getInstance().processPacket(packet);
        }

        @Override
        public void processStatusPacket(final PAPacket packet) throws RemoteException {
            PALog.d(TAG, "processStatusPacket 回调方法：" + packet);
            // Status packets are converted before dispatch; other packets are passed through as
            // received.
            final StatusPacket statusPacket = StatusPacket.changeToStatusPacket(packet);
            PAIMApi.getInstance().processStatusPacket(statusPacket);
        }

        @Override
        public void processIMConnectState(IMConnectState state) throws RemoteException {
            PALog.d(TAG, "processIMConnectState 回调方法：" + state);
            PAIMApi.getInstance().processIMConnectState(state);
        }

        @Override
        public void processOfflinePacket(final PAPacket packet) throws RemoteException {
            PALog.d(TAG, "processOfflinePacket 回调方法：" + packet);
            PAIMApi.getInstance().processOfflinePacket(packet);
        }
    };
}
