/*
 * Acts as a process-wide message bus between the IM core and the kit's processors. sendClient
 * wraps a MessageBean into a PackageEventMessage and either broadcasts it to every registered
 * processor whose module type matches, or offers it to them one by one until one consumes it.
 * sendMessage instead routes by event type to an async poster, a background poster or the direct
 * consume path. invokeSubscriber dispatches a released PendingPost and sends chat EventMessages to
 * the IM server through IMController. init must run with a context before IM traffic: it starts
 * the IM service, wires the connection and offline-fetch listeners, and resets stored message
 * states.
 */
package com.pingan.paimkit.connect;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pingan.core.im.client.app.IMConnectStateListener;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.IMConnectState;
import com.pingan.core.im.syncdata.IMMessageDataProcess;
import com.pingan.core.im.syncdata.message.IMDataProcessBase;
import com.pingan.core.im.syncdata.message.IMMessageDataListener;
import com.pingan.core.im.syncdata.message.MessageReult;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.post.AsyncPoster;
import com.pingan.paimkit.connect.post.BackgroundPoster;
import com.pingan.paimkit.connect.post.PendingPost;
import com.pingan.paimkit.connect.processor.IMController;
import com.pingan.paimkit.core.BaseProcessor;
import com.pingan.paimkit.core.bean.MessageBean;
import com.pingan.paimkit.core.bean.PackageEventMessage;
import com.pingan.paimkit.core.bean.message.CommandMessage;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.core.bean.message.SendReceiveMessage;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.core.interfaces.IBusManger;
import com.pingan.paimkit.core.listerner.IBaseProcessorCallBack;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.NewFriendRequestInfo;
import com.pingan.paimkit.module.login.bean.LoginInfoBean;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PAConnectManager implements IMConnectStateListener, IBusManger {
    private static final String TAG = PAConnectManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads and returned by getInstace. The constructor is still
     * public, so other instances can exist, each with its own queue and internal processor.
     */
    private static PAConnectManager sIMManager = new PAConnectManager();

    /**
     * Holds processors in registration order. Iteration is weakly consistent, so register and
     * unregister can run while a dispatch loop walks the queue without a
     * ConcurrentModificationException.
     */
    private ConcurrentLinkedQueue<IBaseProcessor> mProcessorQueue = new ConcurrentLinkedQueue<IBaseProcessor>();

    /**
     * Internal processor that carries mCallBack. The constructor registers it like any other
     * processor, so it receives broadcasts whose module type matches its own.
     */
    private BaseProcessor mProcessor;

    private Context mContext;

    private IBaseProcessorCallBack mCallBack = new IBaseProcessorCallBack() {
        @Override
        public void notifiMsg(MessageBean message) {
            // Only type-6 messages, cast to EventMessage, are inspected. Event 5 carrying a
            // LoginInfoBean is ignored, and event 8 tears down the IM session through
            // IMController.
            if (message.getType() == 6) {
                EventMessage eventMessage = ((EventMessage) message);
                Object data = eventMessage.getData();
                if (eventMessage.getEventType() == 5 && data instanceof LoginInfoBean) {
                    // 此情况下不做处理
                } else if (eventMessage.getEventType() == 8) {
                    PALog.v(TAG, "IM已经退出登录，并清除数据");
                    IMController.LogoutIM();
                }
            }
        }

        @Override
        public void receiveMsg(MessageBean message) {

        }

        @Override
        public SendReceiveMessage receiveDataMsg(SendReceiveMessage message) {
            return null;
        }
    };

    public static PAConnectManager getInstace() {
        return sIMManager;
    }

    public PAConnectManager() {
        // Field initializers, the queue included, run before this body, so register can add the
        // internal processor here.
        this.mProcessor = new BaseProcessor(null);
        mProcessor.register(mCallBack);
        this.register(mProcessor);
    }

    public void init(Context context) {
        // The context is stored first because initIMServer and initPacketProcessor read it through
        // getApplicationContext.
        mContext = context;
        initIMServer();
        // The new Handler() created inside binds to the calling thread's Looper. init therefore
        // has to run on a thread that has one, such as the main thread; otherwise the Handler
        // constructor throws.
        initPacketProcessor();
        PMDataManager.getInstance().init(context);
        PAIMApi.getInstance().
                addIMServiceListener(this);
        // Only the offline processor from the factory gets the fetch listener. Its start and stop
        // callbacks become event-9 messages on the receive path.
        IMMessageDataProcess.Factory.createOffline().setMessageDataListener(mFetchMessageListener);
        //启动时更新数据库中所有消息的状态
        try {
            // Wrapped so that a database failure is only logged and does not undo the start-up
            // steps already done above.
            if (null != PMDataManager.defaultDbHelper() && null != context) {
                PMDataManager.defaultDbHelper().updateAllMessageState();
            }
        } catch (Exception e) {
            PALog.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Cached pool shared through getExecutorService; threads are created on demand and reused when
     * idle.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Both posters are built with this manager; sendMessage feeds them messages of event types 1
     * and 2.
     */
    private final BackgroundPoster backgroundPoster = new BackgroundPoster(this);
    private final AsyncPoster mAsyncPoster = new AsyncPoster(this);

    public ExecutorService getExecutorService() {
        return executorService;
    }

    @Override
    public void register(IBaseProcessor baseProcesser) {
        PALog.i(TAG, "jdoe : register name: " + (baseProcesser != null ? baseProcesser.getClass().getSimpleName() : null) + ", value :" + baseProcesser);
        // A null processor is only logged. The queue does not deduplicate, so registering the same
        // instance twice adds two entries, and that processor then gets each broadcast twice.
        if (baseProcesser != null) {
            mProcessorQueue.add(baseProcesser);
        }
    }

    @Override
    public void unregister(IBaseProcessor baseProcesser) {
        PALog.i(TAG, "jdoe : unregister name: " + (baseProcesser != null ? baseProcesser.getClass().getSimpleName() : null) + ", value :" + baseProcesser);
        if (baseProcesser != null) {
            // remove drops a single matching entry, so an instance registered twice stays
            // registered once.
            mProcessorQueue.remove(baseProcesser);
        }
    }

    @Override
    public void sendMessage(PackageEventMessage message) {
        PALog.v("test", "发送消息:" + message);
        if (message != null) {
            // Event type 1 goes to the async poster and 2 to the background poster. Type 3 is
            // offered to processors on the calling thread until one consumes it. Any other type,
            // like a null message, is dropped silently.
            switch (message.getEventType()) {
                case 1:
                    mAsyncPoster.enqueue(message);
                    break;
                case 2:
                    backgroundPoster.enqueue(message);
                    break;
                case 3:
                    sendRClientMessage(message);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isMessage(PackageEventMessage message) {
        // The && short-circuits, so the cast only happens when the data type is 6. A type-6
        // payload that is not an EventMessage would throw ClassCastException.
        return message.getDataType() == 6 && ((EventMessage) message.getData()).getEventType() == 1;
    }

    public boolean sendChatMessageToClient(BaseChatMessage message) {
        if (message == null) {
            return false;
        }
        String jid = message.getMsgFrom();
        // An outgoing one-to-one message is keyed by its recipient, while incoming messages and
        // outgoing group messages keep the sender. For example, A sending to B yields jid B, and
        // B's reply to A also yields jid B.
        if (message.getMsgProto() == BaseChatMessage.MsgProto.PROTO_SEND && !message.isGroupChat()) {
            jid = message.getMsgTo();
        }
        // Dispatched synchronously on the receive path; the result is false only for a null
        // message.
        sendClient(new EventMessage(1, jid, message), 1);
        return true;
    }

    public void notifyFriendChangedToClient(FriendsContact contact) {
        if (contact != null) {
            CommandMessage message = new CommandMessage(1, contact);
            sendClient(message, 2);
        }
    }

    public void notifyNewFriendQuestToClient(NewFriendRequestInfo friendRequestInfo) {
        if (friendRequestInfo != null) {
            sendClient(new CommandMessage(1, friendRequestInfo), 2);

        }
    }

    public void sendCommandWithData(int commandType, Object data) {
        CommandMessage message = new CommandMessage(commandType, data);
        sendClient(message, 2);
    }

    public void notifyWorkbenchDelete(String appid) {
        if (appid != null) {
            // Command 5 marks a deletion and command 7 below an update. Both go out on the notify
            // path with module type 0.
            CommandMessage message = new CommandMessage(5, appid);
            sendClient(message, 2);
        }
    }

    public void notifyWorkbenchUpadate(String appid) {
        if (appid != null) {
            CommandMessage message = new CommandMessage(7, appid);
            sendClient(message, 2);
        }
    }

    public boolean sendChatMessageToClient(BaseChatMessage message, boolean isCallback) {
        if (message == null) {
            return false;
        }
        String jid = message.getMsgFrom();
        // Unlike the overload above, every outgoing message, group chats included, is keyed by its
        // recipient. isCallback travels inside the EventMessage.
        if (message.getMsgProto() == BaseChatMessage.MsgProto.PROTO_SEND) {
            jid = message.getMsgTo();
        }
        sendClient(new EventMessage(1, jid, message, isCallback), 1);
        return true;
    }

    public boolean sendChatStatus2Client(int eventType, String jid, Object arg) {
        // Only String and BaseChatMessage arguments are validated, and both need a non-empty jid;
        // a String must also be non-empty itself. Any other arg, null included, is sent without
        // checks.
        if (arg instanceof String) {
            String message = (String) arg;
            if (TextUtils.isEmpty(jid) || TextUtils.isEmpty(message)) {
                return false;
            }
        } else if (arg instanceof BaseChatMessage) {
            if (TextUtils.isEmpty(jid) || arg == null) {
                return false;
            }
        }
        sendClient(new EventMessage(eventType, jid, arg), 1);
        return true;
    }

    public void sendClient(MessageBean message, int type) {
        sendClient(message, type, 0);
    }


    public void sendClient(MessageBean message, int type, int modultType) {
        // message must be non-null, since its type is read while wrapping.
        PackageEventMessage remessage = new PackageEventMessage(type, modultType, message.getType(), message);
        // Type 1 broadcasts via receiveMessage, 2 via notifiMessage, and 0 does both in that
        // order. Type 3 stops at the first processor that consumes the message, and any other type
        // is only logged.
        switch (type) {
            case 1:
                receiveMessage(remessage);
                break;
            case 2:
                notifiMessage(remessage);
                break;
            case 0:
                receiveMessage(remessage);
                notifiMessage(remessage);
                break;
            case 3:
                sendRClientMessage(remessage);
                break;
            default:
                PALog.d("ConnectManager_error", "error type :" + type);
                break;
        }
    }

    public void invokeSubscriber(PendingPost pendingPost) {
        // The subscription is taken out before the PendingPost is released, so the dispatch below
        // no longer depends on that post object.
        PackageEventMessage message = pendingPost.subscription;
        PendingPost.releasePendingPost(pendingPost);
        switch (message.getEventType()) {
            case 2:
                notifiMessage(message);
                break;
            case 1:
                // 聊天消息发往IM，其它消息分发给处理器
                if (isMessage(message)) {
                    EventMessage eventMessage = (EventMessage) message.getData();
                    Object data = eventMessage.getData();
                    if (data instanceof BaseChatMessage) {
                        BaseChatMessage chatMessage = (BaseChatMessage) data;
                        IMController.sendChatMessageToIM(chatMessage);
                    }
                } else {
                    receiveMessage(message);
                }
                break;
            case 0:
                receiveMessage(message);
                notifiMessage(message);
                break;
            // Any other event type, 3 included, is only logged here.
            default:
                PALog.d("ConnectManager_error", "error  :" + message);
        }
    }

    private void sendRClientMessage(PackageEventMessage message) {
        if (mProcessorQueue != null) {
            Iterator<IBaseProcessor> iterator = mProcessorQueue.iterator();
            while (iterator.hasNext()) {
                IBaseProcessor baseProcesser = iterator.next();
                int type = message.getModuleType();
                int cl = baseProcesser.getModuleType();
                // A module type of 0 on either side acts as a wildcard; otherwise the two types
                // must be equal. For example, a message of module 3 is offered to processors of
                // module 0 and 3 but not 4. Processors are tried in registration order, and the
                // first receiveDataMessage returning true ends the search.
                if (type == 0 || cl == 0 || type == cl) {
                    if (baseProcesser.receiveDataMessage(message)) {
                        return;
                    }
                }
            }
        }
    }

    private void sendClientMessage(PackageEventMessage messege, boolean isReceive) {
        if (mProcessorQueue != null) {
            Iterator<IBaseProcessor> iterator = mProcessorQueue.iterator();
            IBaseProcessor baseProcesser;
            while (iterator.hasNext()) {
                baseProcesser = iterator.next();
                int type = messege.getModuleType();
                int cl = baseProcesser.getModuleType();
                if (type == 0 || cl == 0 || type == cl) {
                    // Unlike sendRClientMessage, every matching processor gets the message and
                    // nothing stops the loop early.
                    if (isReceive) {
                        baseProcesser.receiveMessage(messege);
                    } else {
                        baseProcesser.notifiMessage(messege);
                    }
                }
            }
        }
    }

    protected void receiveMessage(PackageEventMessage message) {
        sendClientMessage(message, true);
    }

    protected void notifiMessage(PackageEventMessage message) {
        sendClientMessage(message, false);
    }

    private void initPacketProcessor() {
        IMController.initPacketProcessor(getApplicationContext(), new Handler());
    }

    private void initIMServer() {
        PAIMApi.getInstance().
                init(getApplicationContext());
        PAIMApi.getInstance().startService();
    }

    private Context getApplicationContext() {
        return mContext;
    }

    @Override
    public void onIMServiceStateChange(int serviceState, int errorCode) {

    }

    @Override
    public void onIMConnectState(IMConnectState connectState) {
        if (connectState != null) {
            PALog.d(TAG, "IM服务状态变更:" + connectState.toString() + "   msg:" + connectState.getMsg());
            // Published through the singleton on the notify path, keyed by the current user's jid;
            // a null state is ignored.
            String jid = PMDataManager.getInstance().getJid();
            EventMessage message = new EventMessage(9, jid, connectState);
            PAConnectManager.getInstace().sendClient(message, 2);
        }
    }

    private IMMessageDataListener mFetchMessageListener = new IMMessageDataListener() {
        @Override
        public void onStartFetchMessage(IMDataProcessBase dataProcess) {
            String jid = PMDataManager.getInstance().getJid();
            // The start and end of an offline fetch are marked by two string payloads under event
            // 9. They go on the receive path, not the notify path used for connection state.
            EventMessage fetchMessage = new EventMessage(9, jid, "offline_message_start");
            PAConnectManager.getInstace().sendClient(fetchMessage, 1);
        }

        @Override
        public boolean onHandleFetchMessage(IMDataProcessBase dataProcess, MessageReult messageResult) {
            return false;
        }

        @Override
        public HttpResponse onHttpFetchMessage(IMDataProcessBase dataProcess, HttpResponse imHttpResponse) {
            return null;
        }

        @Override
        public void onStopFetchMessage(IMDataProcessBase dataProcess) {
            String jid = PMDataManager.getInstance().getJid();
            EventMessage fetchMessage = new EventMessage(9, jid, "offline_message_end");
            PAConnectManager.getInstace().sendClient(fetchMessage, 1);

        }
    };
}
