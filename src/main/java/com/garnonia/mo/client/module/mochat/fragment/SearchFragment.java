/*
 * Shows one conversation's message history, optionally opened at a message located by search, and
 * provides a full composer below it for text, emoji, voice, long voice, photos, video, location,
 * contact cards and forwarding. Messages are fetched through ChatDataLoader, cleaned up in
 * processMessages, and shown by NewChatMsgAdapter inside MessageList. Live changes from
 * BaseChatSession reach MyChatSessionListener on other threads and are posted as numbered Handler
 * messages, so handleMessage applies them to the adapter on the main thread. The quoted reply is
 * held both in currentSourceMessage and in the session's source message, and the two are
 * synchronised before each send. The scroll type stored in dataLoader decides whether new content
 * pins the list to its newest item. The lifecycle order matters: onAttach creates the presenter,
 * onCreate reads the arguments and builds the session, and onCreateView wires the views and
 * triggers the first load.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.lorrira.ThreadPools2;
import com.garnonia.lib.androidtools.util.CameraUtils;
import com.garnonia.lib.androidtools.util.ComRegexUtils;
import com.garnonia.lib.androidtools.util.ComUIUtiles;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommDensityUtil;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.commons.utils.PackageUtils;
import com.garnonia.mo.client.module.main.MessageNotification;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatGuideActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatVideoCaptureActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatVoiceInputEditActivity;
import com.garnonia.mo.client.module.mochat.activity.LocationLoadingActivity;
import com.garnonia.mo.client.module.mochat.adapter.NewChatMsgAdapter;
import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.bean.ForwardMessageBean;
import com.garnonia.mo.client.module.mochat.httpmanger.LoadChatBackgroundAsyncTask;
import com.garnonia.mo.client.module.mochat.listener.Callback;
import com.garnonia.mo.client.module.mochat.presenter.ChatPresenter;
import com.garnonia.mo.client.module.mochat.presenter.MessagePreProcessor;
import com.garnonia.mo.client.module.mochat.util.ChatMessageDataCache;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.EmojiRainUtil;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.MusicUtils;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.garnonia.mo.client.module.mochat.view.ChatBottomMoreToolsView;
import com.garnonia.mo.client.module.mochat.view.ChatBottomView;
import com.garnonia.mo.client.module.mochat.view.ChatMenuPopManager;
import com.garnonia.mo.client.module.mochat.view.Expression;
import com.garnonia.mo.client.module.mochat.view.MessageList;
import com.garnonia.mo.client.module.mochat.view.RecVoiceContainer;
import com.garnonia.mo.client.module.mochat.view.ResizeLayout;
import com.garnonia.mo.client.module.mochat.view.TalkFunctionManager;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.MessageDialog;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;
import com.garnonia.mo.client.module.mochat.view.messageitems.ChatFunctionMenuItem;
import com.garnonia.mo.client.module.mochat.view.messageitems.ChatFunctionMenuItemFactory;
import com.garnonia.mo.client.module.mochatsession.util.SessionGuideInfoSpUtils;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactPersonCardActivity;
import com.garnonia.mo.client.plugin.photoalbum.PhotoAlbumActivity;
import com.garnonia.mo.client.plugin.picture.RecentPhotoActivity;
import com.garnonia.mo.client.plugin.video.VideoCompressManager;
import com.garnonia.mo.client.plugin.voice.TalkTouchListener;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.AudioUtils;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.ChatSendAudio;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMerge;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNetData;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.listener.IChatSessionListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;
import com.pingan.paimkit.plugins.voice.RecordPlayController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


//搜索聊天记录

@Instrumented
public class SearchFragment extends Fragment implements UHandlerUtils.MessageListener, ChatSessionDecorator, ChatPresenter.ChatDataCallBack, ChatBottomView.Callback, MessageList.MessageListListener, ResizeLayout.OnKbChangeListener {

    /**
     * Created in onCreate as a UHandlerUtils.StaticHandler that delivers to this fragment's
     * handleMessage. Session callbacks, recording callbacks and delayed UI steps all pass through
     * it. onDestroy empties and nulls it.
     */
    protected Handler mHandler = null;
    public String mChatType;
    public String mTitle;
    public Context mContext;
    /**
     * Chat partner or room id taken from the arguments. It serves as the session id, the draft
     * key, the notification filter and the id whose unread count onPause clears.
     */
    protected String mUserName;
    /**
     * 新的消息载体
     */
    public NewChatMsgAdapter mChatMsgAdapter;
    /**
     * Built by createSession in onCreate. Every send goes through it, and it reports changes back
     * through myChatSessionListener.
     */
    public BaseChatSession mBaseChatSession;
    /**
     * Keeps the search message index, the current scroll type, the first-unread cst and the
     * drafts. The same instance is shared by the loading, scrolling and draft code.
     */
    protected ChatDataLoader dataLoader;
    private TalkTouchListener talkOnTouchListener = null;
    private TalkFunctionManager.TalkListener talkListener = null;
    /**
     * setCallback replaces null with Callback.EMPTY_INSTANCE, so callers here invoke callback
     * without a null check.
     */
    public Callback callback = Callback.EMPTY_INSTANCE;
    /**
     * 刷新页面历史记录
     */
    protected MaterialRefreshLayout materialRefreshLayout;
    public ChatBottomMoreToolsView mChatBottomMoreToolsView;
    /**
     * 当前是否是更多模式
     */
    public boolean isMoreMode;
    /**
     * 瀑布流消息载体
     */
    private MessageList messageList;
    /**
     * 底部视图
     */
    public ChatBottomView mChatBottomView;
    /**
     * 软键盘是否显示
     */
    protected boolean showInputMethod = false;
    protected int mUnreadMsgCount = 0;
    /**
     * 剩余未读消息数
     */
    private int leftUnreadCount = 0;
    private AudioManager mAudioManager;
    private RecVoiceContainer mRecVoiceContainer;
    protected TextView mVoiceModeTips;
    /**
     * Kept in a field so the confirm listener created in onFunctionMenuItemClick can read the
     * dialog's edit text when it is clicked.
     */
    private MessageDialog msgDialog;
    /**
     * At most one instance is registered on the session. initListeners removes any earlier
     * instance before adding a new one, and onDestroy unregisters it.
     */
    protected MyChatSessionListener myChatSessionListener;


    /**
     * Inflated only once. If the fragment's view is recreated, the same root is reused and
     * detached from its old parent in onCreateView.
     */
    protected View mRootView;
    protected ResizeLayout mResizeLayout;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The presenter is created here rather than in onCreate because onCreate already calls
        // presenter.initChatParams. The host context must be an Activity because of this cast.
        presenter = new ChatPresenter(((Activity) mContext));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only private and secret chats can trigger the guide screen.
        if (isLimitChat()) {
            /** 需要展示新功能介绍 */
            showGuide();
        }
    }

    /**
     * 引导
     */
    private boolean isMaskShowed;

    private void showGuide() {
        // The guide opens only while ChatActivity is the top activity and the stored guide flag
        // allows it. isMaskShowed keeps this instance from opening it twice.
        if (PackageUtils.isTopActivity(mContext, ChatActivity.class.getName())) {
            if (!isMaskShowed && SessionGuideInfoSpUtils.isShowSecSessionGuide()) {
                isMaskShowed = true;
                startActivity(new Intent(mContext, ChatGuideActivity.class));
                ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, 0);
            }
        }

    }

    /**
     * 是否是 私聊  或者 隐私聊天
     */
    protected boolean isLimitChat() {
        // Compares constant to field, so a null chat type returns false and does not throw.
        return "private".equals(mChatType) || "secret".equals(mChatType);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // The handler is built first because it needs mContext, which onAttach set. The loader
        // must exist before the search index is stored in it.
        initHandler();
        dataLoader = new ChatDataLoader();
        dataLoader.setDataChangedListener(listener);
        if (savedInstanceState == null) {
            mUserName = getArguments().getString("extra_username");
            mChatType = getArguments().getString("extra_type");
            mTitle = getArguments().getString("extra_title");
            // Defaults to -1 when no search index was passed. Negative values make processMessages
            // prepend the security notice and make onDeleteUpdate shift positions by one.
            dataLoader.setSearchMsgCst(getArguments().getLong("extra_searchchat_messageindex", -1));
        } else {
            restoreInstanceState(savedInstanceState);
        }
        // The session can only be created after the chat type and user name are known. It must
        // exist before the loader and presenter receive it.
        createSession(mChatType);
        dataLoader.setBaseChatSession(mBaseChatSession);
        presenter.initChatParams(mUserName, mChatType);
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra_username", mUserName);
        outState.putString("extra_type", mChatType);
        outState.putString("extra_title", mTitle);
        // Saves the same four keys that onCreate reads, so a recreated fragment reopens the same
        // chat at the same search position.
        outState.putLong("extra_searchchat_messageindex", dataLoader.getSearchMsgCst());
    }

    protected void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mUserName = savedInstanceState.getString("extra_username");
            mChatType = savedInstanceState.getString("extra_type");
            mTitle = savedInstanceState.getString("extra_title");
            // Unlike the argument path, this read has no default, so a missing key gives Bundle's
            // 0 instead of -1.
            dataLoader.setSearchMsgCst(savedInstanceState.getLong("extra_searchchat_messageindex"));
        }
    }

    protected void createSession(String chatType) {
        // getIndex is an overridable hook. The same value is used when onActivityResult creates
        // sessions for forward targets.
        mBaseChatSession = PMChatBaseManager.getInstace().createChatSession(mUserName, chatType, getIndex());
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        // The handler is bound to this fragment as its MessageListener, so every posted message
        // ends up in handleMessage.
        mHandler = new UHandlerUtils.StaticHandler(this, mContext);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivityInfo.startTraceFragment(getClass().getName());
        // The order is fixed. Views must exist before listeners are attached. initListeners
        // registers the session listener. The adapter is created in initViewsData, and only then
        // do the draft and unread-count requests run. The unread result comes back through
        // onUnreadMsgCount, which starts the first message load.
        inflateRoot(inflater, container);
        initViews(mRootView);
        initListeners();
        initViewsData();
        loadDraft();
        presenter.loadUnreadMsgCount();
        // When the cached root is reused, it may still belong to the previous container. Adding a
        // view that already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        View view = mRootView;
        ActivityInfo.endTraceFragment(getClass().getName());
        return view;
    }

    protected void inflateRoot(LayoutInflater inflater, ViewGroup container) {
        if (mRootView == null) {
            // A root that survived view destruction is kept as it is, together with its child
            // views.
            mRootView = inflater.inflate(R.layout.chat_search_layout, container, false);
        }
    }

    protected void initViews(View rootView) {
        messageList = (MessageList) rootView
                .findViewById(R.id.chat_message_list);
        mResizeLayout = (ResizeLayout) rootView.findViewById(R.id.chat_total_rl);
        mChatBottomView = (ChatBottomView) rootView.findViewById(R.id.chat_bottom_container);

        mChatBottomMoreToolsView = (ChatBottomMoreToolsView) rootView.findViewById(R.id.chat_bottom_tools_view);
        // Wraps the root view to provide the recording overlay used by the TalkTouchListener
        // created in initListeners.
        mRecVoiceContainer = new RecVoiceContainer(rootView);
        mVoiceModeTips = (TextView) rootView.findViewById(R.id.audio_mode_change_tips);
        materialRefreshLayout = (MaterialRefreshLayout) rootView.findViewById(R.id.refresh);
    }

    protected void initListeners() {
        presenter.setDataCallBack(this);
        mResizeLayout.setOnkbdStateListener(this);
        mChatBottomView.setCallback(this);
        // Pulling down loads older messages. The adapter's current item count is passed as the
        // load boundary, and onPrevious is handed to the loader as its callback.
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                int itemCount = mChatMsgAdapter.getItemCount();
                loadMessages(itemCount, false, new Runnable() {
                    @Override
                    public void run() {
                        onPrevious();
                    }
                });
            }
        });
        messageList.setListListener(this);

        messageList.addOnScrollListener(onScrollListener);
        talkOnTouchListener = new TalkTouchListener(getActivity(), mRecVoiceContainer, new TalkTouchListener.TalkTouchCallBack() {
            @Override
            public boolean isTouchInView(MotionEvent event) {
                // Supplies the root's y offset in the window so ChatBottomView can hit-test the
                // raw touch against its own area.
                int[] loaction = new int[2];
                mRootView.getLocationInWindow(loaction);
                return mChatBottomView.isTouchInView(event, loaction[1]);
            }

            @Override
            public void onStartRecording(ChatMessageAudio message) {
                // Music is stopped while recording. A placeholder audio message with record state
                // 2 is inserted into the list in memory only when no reply is being composed.
                message.setTopicId(getTopic());
                MusicUtils.getInstance().stopMusic();
                mChatBottomView.onDownVoiceTalkButton();
                PALog.i("AudioDebug", "onStartRecording:" + message);
                //录音开始实时插入空白录音到列表中
                if (currentSourceMessage == null) {
                    mBaseChatSession.sendAudioMessageInMemory(message, 2);
                }
            }

            @Override
            public void onCancelRecording(ChatMessageAudio message) {
                MusicUtils.getInstance().startMusic();
                mChatBottomView.onUpVoiceTalkButton();
                if (message != null) {
                    PALog.i("AudioDebug", "onCancelRecording:" + message);
                    // Only a placeholder, marked by record state 2, is removed on cancel. A
                    // message in any other state stays in the list.
                    if (message.getmRecordState() == 2) {
                        mBaseChatSession.removeMessageFromList(message);
                    }
                }
            }

            /**
             * 自动连续录制下一条
             *
             * @param message
             */
            @Override
            public void onAutoNextRecording(ChatMessageAudio message) {
                // Each automatically started segment gets its own placeholder, under the same rule
                // as onStartRecording.
                if (currentSourceMessage == null) {
                    mBaseChatSession.sendAudioMessageInMemory(message, 2);
                }
            }

            @Override
            public void onFinished(final ChatMessageAudio message, final boolean isSend, boolean isFinish) {
                // Music resumes only when the whole recording session ends. The result is wrapped
                // in ChatSendAudio and posted as message 4, so sending runs in handleMessage on
                // the handler's thread instead of the recorder's callback thread.
                if (isFinish) {
                    MusicUtils.getInstance().startMusic();
                }
                if (message != null) {
                    if (currentSourceMessage == null) {
                        // State 1 replaces the placeholder state 2, so a later onCancelRecording
                        // no longer removes this message.
                        message.setmRecordState(1);
                    }
                }
                ChatSendAudio value = new ChatSendAudio();
                value.setAudioMessage(message);
                value.setIfSend(isSend);
                value.setFinish(isFinish);
                mHandler.obtainMessage(4, value).sendToTarget();
            }
        });
        talkListener = new TalkFunctionManager.TalkListener() {
            @Override
            public void onRecordStart() {
            }

            @Override
            public void onRecordFinish(ChatSendAudio audioMessage) {
                // Long-voice recordings arrive here and are posted as message 20, which always
                // sends them as long audio.
                Message message = mHandler.obtainMessage(20);
                message.obj = audioMessage;
                mHandler.sendMessage(message);
            }

            @Override
            public void onRecordCancel() {

            }

            @Override
            public void onRecordError(int statue) {
                // Only status 3 shows a dialog. Every other error status is ignored.
                if (statue == 3) {
                    //当前录音已被禁止
                    DialogFactory.warningDialog(mContext,
                            R.string.chat_audio_error_uninitialized,
                            R.string.chat_audio_sure, null);
                }
            }

            @Override
            public void updateTalkingTime(long time) {

            }
        };
        if (mRootView != null) {
            // Touches on the root are routed to the recording listener, so the talk button can
            // follow a press that moves outside it.
            mRootView.setOnTouchListener(getTalkTouchListener());
        }
        // Registered on the shared TalkFunctionManager. onDestroy calls removeChatTalkListener to
        // release it.
        TalkFunctionManager.getInstance().addChatTalkListener(talkListener);
        //监听Session
        if (myChatSessionListener != null) {
            mBaseChatSession.removeListener(myChatSessionListener);
        }
        myChatSessionListener = new MyChatSessionListener();
        mBaseChatSession.addListener(myChatSessionListener);


        // The compress manager is told which chat a compressed video belongs to before any video
        // is sent through it.
        VideoCompressManager.getInstance().initChatInfo(mUserName, mChatType);

        VideoCompressManager.getInstance().setComPressListener(new VideoCompressManager.ComPressResultListener() {
            @Override
            public void onCompressFail(int result, final ChatMessageVideo chatMessageVideo) {
                // The failure dialog cannot be cancelled. Its only confirm action deletes the
                // video message that failed to compress, if one was given.
                if (getActivity() != null) {
                    DialogFactory.warningNotCancelDialog(getActivity(), result,
                            R.string.sure,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CrashTrail.getInstance().onClickEventEnter(view, SearchFragment.class);
                                    if (chatMessageVideo != null) {
                                        //确定点击事件 作用 删除该条消息
                                        mBaseChatSession.deleteMessage(chatMessageVideo, true);
                                    }
                                }
                            },
                            R.string.dialog_title_remind);

                }
            }
        });
    }

    protected void initViewsData() {
        // The bottom view is built through message 3, posted with a 1 ms delay, so it runs on a
        // later loop pass after onCreateView has finished. The adapter is attached here, after
        // initListeners, and the refresh listener reads it only when it fires.
        mChatBottomView.setChatType(mChatType);
        mHandler.sendEmptyMessageDelayed(3, 1);
        mChatMsgAdapter = new NewChatMsgAdapter(mContext, this);
        messageList.setAdapter(mChatMsgAdapter);
    }

    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
        // System notifications for this chat are suppressed while it is visible, and any
        // notification already showing is removed.
        MessageNotification.getInstance(getActivity()).setNoShowUserName(mUserName);
        MessageNotification.getInstance(getActivity()).hideNotification();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        ActivityInfo.endStartTrace(getClass().getName());
    }

    @Override
    public void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        // If the session was flagged for reload while the fragment was away, its messages are
        // cleared and reloaded from the adapter's current count. The flag is then reset, so this
        // happens once per flag.
        if (mBaseChatSession.isNeedReload()) {
            mBaseChatSession.clearChatMessage();
            loadMessages(mChatMsgAdapter.getItemCount());
            mBaseChatSession.setNeedReload(false);
        }

        // The voice-to-text panel resumes only if it was visible when the fragment paused.
        if (mChatBottomView.getVoiceToTxtView().getVisibility() == View.VISIBLE) {
            mChatBottomView.getVoiceToTxtView().onResume();
        }
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    /**
     * Only the first show of the keyboard triggers a scroll; either change posts message 5 to pin
     * the list to the newest message.
     */
    @Override
    public void onKeyBoardStateChange(int state) {
        if (state == ResizeLayout.KEYBOARD_STATE_SHOW) {
            if (!showInputMethod) {
                showInputMethod = true;
                mHandler.sendEmptyMessage(5);
            }
        } else if (state == ResizeLayout.KEYBOARD_STATE_HIDE) {
            showInputMethod = false;
            mHandler.sendEmptyMessage(5);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes are posted by this fragment and its listeners. 3 builds the bottom view, 4 and 20
        // send recorded audio, 5 pins to the newest item, 24, 32, 25 and 33 add, update or delete
        // list items, 34 and 35 handle counts, 36 refreshes the quoted reply, and 16 closes the
        // message menu popup.
        switch (msg.what) {
            case 3:
                mChatBottomView.build();
                break;
            case 4:
                // Before sending, the session's quote and the local copy are synchronised. If the
                // session has lost its source message, it gets the local one back. Otherwise the
                // local copy is refreshed from the session.
                if (mBaseChatSession.getSourceMsg() == null) {
                    mBaseChatSession.setSourceMsg(currentSourceMessage);
                } else {
                    updateCurrenReplySourceMsg();
                }
                mChatBottomView.onUpVoiceTalkButton();
                ChatSendAudio msgObj = (ChatSendAudio) msg.obj;
                // While a reply is being composed, audio is sent as long audio. Otherwise it uses
                // the normal audio send, which completes the placeholder inserted at recording
                // start.
                if (currentSourceMessage != null) {
                    mBaseChatSession.sendLongAudioMessage(msgObj.getAudioMessage(), msgObj.isIfSend(),
                            PMDataManager.getInstance().getNickname(), getTopic());
                } else {
                    mBaseChatSession.sendAudioMessage(msgObj.getAudioMessage(), msgObj.isIfSend(),
                            PMDataManager.getInstance().getNickname(), getTopic());
                }
                // The reply state is cleared only after the final segment, so every auto-continued
                // segment keeps the same quote.
                if (msgObj.isFinish()) {
                    currentSourceMessage = null;
                    mChatBottomView.hideReplyLayout();
                }
                break;
            case 5:
                // Scrolls to the last item and switches to scroll type 6, so later incoming
                // messages keep following the bottom.
                mChatMsgAdapter.getLayoutManager().scrollToPosition(mChatMsgAdapter.getItemCount() - 1);
                dataLoader.setScrollType(6);
                break;
            case 20:
                ChatSendAudio chatSendAudio = (ChatSendAudio) msg.obj;
                mBaseChatSession.sendLongAudioMessage(chatSendAudio.getAudioMessage(), chatSendAudio.isIfSend(),
                        PMDataManager.getInstance().getNickname(), getTopic());
                break;
            case 24: // 收到云端新消息
                // Incoming messages auto-scroll only when scroll type is 6, meaning the user was
                // at the newest message. A user reading older history keeps their position.
                updaMessageCount();
                mChatMsgAdapter.addReceiveMessage((BaseChatMessage) msg.obj);
                if (dataLoader.getScrollType() == 6) {
                    mChatMsgAdapter.getLayoutManager().scrollToPosition(mChatMsgAdapter.getItemCount() - 1);
                }
                hideEmptyTips();
                break;
            case 25:
                // 更新消息
                mChatMsgAdapter.updateMessage((BaseChatMessage) msg.obj);
                break;
            case 32: // 发送了新消息
                // The user's own sends always scroll to the bottom, whatever the scroll type.
                updaMessageCount();
                mChatMsgAdapter.addSendMessage((BaseChatMessage) msg.obj);
                mChatMsgAdapter.getLayoutManager().scrollToPosition(mChatMsgAdapter.getItemCount() - 1);
                hideEmptyTips();
                break;
            case 33: // 删除消息
                // A delete carries either the message object or, when the object is null, a list
                // position in arg1 that onDeleteUpdate has already offset.
                BaseChatMessage message = (BaseChatMessage) msg.obj;
                if (message != null) {
                    mChatMsgAdapter.delete(message);
                } else {
                    mChatMsgAdapter.delete(msg.arg1);
                }
                break;
            case 34:
                // Reports the stored remaining-unread number without recomputing it.
                callback.onUnreadMessageCount(leftUnreadCount);
                break;
            case 35:
                updaMessageCount();
                break;
            case 36:
                //更新引用消息
                SourceMessage rsourceMessage = (SourceMessage) msg.obj;
                // The new quote is applied only while the reply bar is open, so a closed reply bar
                // is not reopened.
                if (mChatBottomView.getReplyLayoutIsShow()) {
                    mChatBottomView.change2ReplyMode(rsourceMessage);
                }
                break;
            case 1010:
                mChatBottomView.dealGroupMemberKick(false);
                break;
            case 16:
                // The popup is dismissed only while the host activity is alive and not finishing.
                if (mContext != null && !((Activity) mContext).isFinishing()) {
                    ChatMenuPopManager.getInstance().dismissPopupWindow();
                }
                break;
        }
    }

    @Override
    public void onUnreadMsgCount(long firstUnreadMsgCst, int unreadCount) {
        // The remaining unread count is the global total minus this chat's unread count. For
        // example, 12 in the cache and 5 here leaves 7 for callback.
        dataLoader.setFirstUnreadMsgCst(firstUnreadMsgCst);
        //和总未读信息数相减
        leftUnreadCount = ChatMessageDataCache.unReadCount - unreadCount;
        callback.onUnreadMessageCount(leftUnreadCount);
        // This answer to presenter.loadUnreadMsgCount starts the first load, using the
        // first-unread cst stored just above.
        loadMessages(mChatMsgAdapter.getItemCount());
    }

    public void updateCurrenReplySourceMsg() {
        if (mBaseChatSession != null && mBaseChatSession.getSourceMsg() != null) {
            // Stores a clone, so later edits to the session's source message do not change the
            // local copy.
            currentSourceMessage = (SourceMessage) mBaseChatSession.getSourceMsg().clone();
        }
    }

    /**
     * 隐藏BottomView的EmptyTipsView
     */
    protected void hideEmptyTips() {
    }


    @Override
    public void onTouch(MotionEvent event) {

        // A tap on the list closes the function container, but only while neither the long-voice
        // panel nor the voice-to-text view is showing. Those panels must stay open during their
        // work.
        if (mChatBottomView.getFunctionContainer() != null && mChatBottomView.getFunctionContainer().getVisibility() != View.GONE &&
                mChatBottomView.getLongVoicePanel().getVisibility() == View.GONE &&
                mChatBottomView.getVoiceToTxtView().getVisibility() == View.GONE) {
            mChatBottomView.getFunctionContainer().setVisibility(View.GONE);
            mChatBottomView.setIsFunctionContainerShow(false);
            onPanelHide();
        }
        // The keyboard is hidden only on the down event, not on every move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            UiUtilities.hideInputMethod((Activity) mContext);
        }
    }

    @Override
    public void onUp() {

    }

    @Override
    public void onDown() {

    }

    @Override
    public List<ChatFunctionMenuItem> createFuntionMenus() {
        // Menu ids go to ChatFunctionMenuItemFactory in display order, and onFunctionMenuItemClick
        // handles the same ids. For example, a room chat gets ids 1, 2, 5, 11, 13, 3, 4, 8, while
        // a private chat gets the same list without 13.
        List<ChatFunctionMenuItem> functionItems = new ArrayList<ChatFunctionMenuItem>();
        functionItems.add(ChatFunctionMenuItemFactory.createMenuItem(1));
        functionItems.add(ChatFunctionMenuItemFactory.createMenuItem(2));
        //加个话筒菜单
        functionItems.add(ChatFunctionMenuItemFactory.createMenuItem(5));
        functionItems.add(ChatFunctionMenuItemFactory.createMenuItem(11));
        //功能按钮：私密聊天取消【聊天记录】按钮
        if (!"public".equals(mChatType) &&
                !"private".equals(mChatType) && !"secret".equals(mChatType)) {
            functionItems.add(ChatFunctionMenuItemFactory.createMenuItem(13));
        }
        //add location
        functionItems.add(ChatFunctionMenuItemFactory.createMenuItem(3));
        functionItems.add(ChatFunctionMenuItemFactory.createMenuItem(4));
        functionItems.add(ChatFunctionMenuItemFactory.createMenuItem(8));
        return functionItems;
    }

    private PupDialog mMenuWindowDialog;

    @Override
    public void onFunctionMenuItemClick(int menuId) {
        // The analytics event id is the chat-type prefix from ChatTDUtils followed by the grid
        // event string.
        String tiag = ChatTDUtils.getType(mContext, mChatType);
        String td = tiag + getString(R.string.eventid_chatmenu_gridview);
        switch (menuId) {
            case 1: // 相册图片
                // The dialog's item clicks go to photoPupEvent, which starts the camera or the
                // album.
                mMenuWindowDialog = new PupDialog(mContext, "6", photoPupEvent);
                mMenuWindowDialog.showAtLocation(mChatBottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_pic));
                break;
            case 2: // 视频
                // Video capture and video picking need external storage. Without it, only a
                // warning is shown, but the analytics event below is still sent.
                if (DeviceUtil.isExistsSDCard()) {
                    mMenuWindowDialog = new PupDialog(mContext, "7", photographPupEvent);
                    mMenuWindowDialog.showAtLocation(mChatBottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else {
                    DialogFactory.warningDialog(mContext,
                            getResources().getString(R.string.common_sdcard_tip));
                }
                MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_photo));
                break;
            case 13: // 聊天记录
                callback.onChatHistory();
                // History is always opened through callback, but only room and friends chats log
                // it.
                if (mChatType.equals("room") || mChatType.equals("friends"))
                    MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_history));
                break;
            case 8:
                // The dialog's confirm sends whatever text it holds as an extend message, with no
                // check for empty text.
                msgDialog = DialogFactory.editDiaglog(getActivity(), "拓展消息内容",
                        "确认", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SearchFragment.class);
                                String cotext = msgDialog.getEditText().getText().toString();
                                mBaseChatSession.sendExtendMessage(cotext);
                            }
                        }, "拓展消息", false);

                break;
            case 5:
                // 切换到语音模式
                mChatBottomView.change2VoiceInput();
                //切换到语音模式时，强制停止播放
                AudioUtils.forceStop();
                // Switching to voice or long voice force-stops any audio that is playing, so
                // playback does not overlap recording.
                MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_voiceinput));
                break;
            case 11:
                // 切换到长语音模式
                mChatBottomView.change2LongVoice();
                //切换到语音模式时，强制停止播放
                AudioUtils.forceStop();
                MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_longvoice));
                break;
            case 3:
                // The picked location returns through onActivityResult under request code 5.
                startActivityForResult(new Intent(mContext, LocationLoadingActivity.class), 5);
                MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_location));
                break;
            case 4:
                // getChatParam returns null when the host is not ChatActivity, and that null is
                // passed on as it is.
                ChatPara chatPara = getChatParam();
                MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_personalcard));
                SelectContactPersonCardActivity.actionStart((Activity) mContext, chatPara);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmojiClick(String input) {
        EditText editText = mChatBottomView.getInputEditText();
        // The emoji goes in at the stored insert index when that index is within the text, and the
        // index then moves past it. For example, index 3 in "hello" with a 4-character code gives
        // index 7. Otherwise the emoji is appended.
        int index = mChatBottomView.getEmojiInsertIndex();
        if (index >= 0 && editText.getText().length() >= index) {
            editText.getText().insert(index, input);
            mChatBottomView.setEmojiInsertIndex(index + input.length());
        } else {
            editText.getText().append(input);
        }
        // The caret always ends up at the end of the text, even after an insertion in the middle.
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onEmojiDelete() {
        // Deletes whole emoji codes at once. For example, with "ab[x]cd" and insert index 5, the
        // text before the index is "ab[x]". If Expression recognises "[x]", the result is "abcd"
        // with index 2. Otherwise only "]" is removed, giving "ab[xcd" with index 4.
        String inputStr = mChatBottomView.getInputContentText();

        String restStr = inputStr;
        //如果正处在表情替换位置时，先去掉后面的字符串，以便根据表情删除拼接后面的文字
        int insertIndex = mChatBottomView.getEmojiInsertIndex();
        if (insertIndex >= 0) {
            restStr = inputStr.substring(0, insertIndex);
        }
        // 如果最后一个字符是]
        if (!TextUtils.isEmpty(restStr)) {
            String temstr1 = restStr.substring(restStr.length() - 1, restStr.length());
            boolean emotion = false;
            int currentIndex = 0;
            // At least three characters are needed before looking for a bracketed code. Shorter
            // text just loses its last character.
            if ("]".equals(temstr1) && restStr.length() > 2) {
                int f = restStr.lastIndexOf("[");
                if (f >= 0) {
                    currentIndex = f;
                    String cc = restStr.substring(f, restStr.length());
                    if (Expression.getEmojiResId(cc) != -1) {
                        emotion = true;
                    }
                }
            }
            String aa;
            //如果命中表情， 去掉表情字符，否则去掉一个字符
            if (emotion) {
                aa = restStr.substring(0, currentIndex);
            } else {
                currentIndex = restStr.length() - 1;
                aa = restStr.substring(0, restStr.length() - 1);
            }
            // With an active insert index, the text after that index is joined back on and the
            // index moves to where the deletion started.
            if (insertIndex >= 0) {
                //如果正处在替换位置，删除后面拼接剩余的字符
                mChatBottomView.setInputContentText(aa + inputStr.substring(insertIndex, inputStr.length()));
                mChatBottomView.setEmojiInsertIndex(currentIndex);
            } else {
                mChatBottomView.setInputContentText(aa);
            }
        }
    }

    @Override
    public void onGifClick(String input) {
        String url = Expression.getGifExpressionUrl(input);
        // The quote is cleared first, so a sticker is never sent as a reply.
        mBaseChatSession.setSourceMsg(null);
        mBaseChatSession.sendTieTuMessage(input, url, getTopic());

    }

    @Override
    public void onSendMessage(CharSequence text, int messageType) {
        if (!TextUtils.isEmpty(text)) {
            // Sending clears the stored draft by saving an empty string.
            saveDraft(false);
            String oprateTag = PMDataManager.getInstance().getNickname();
            String eventId = "";
            String labelId = "";
            String message_id = "";
            String type = ChatTDUtils.getType(mContext, mChatType);
            switch (messageType) {
                case 0:
                    eventId = type;
                    labelId = getString(R.string.labelid_singlechat_sendtext);
                    String sendContent = text.toString().trim();
                    // Synchronises the session's quote with the local copy, using the same rule as
                    // audio message 4.
                    if (mBaseChatSession.getSourceMsg() == null) {
                        mBaseChatSession.setSourceMsg(currentSourceMessage);
                    } else {
                        updateCurrenReplySourceMsg();
                    }
                    // A URL is converted into a forward-style message only outside a reply. A
                    // quoted URL is sent as plain text, so the quote is kept.
                    if (ComRegexUtils.isURL(sendContent)) {
                        //如果发送的是url，则发送 URL转换发送消息
                        if (currentSourceMessage == null) {
                            message_id = mBaseChatSession.sendUrlToForwardMessage(sendContent, getTopic());
                        } else {
                            message_id = mBaseChatSession.sendTextMessage(sendContent, null, getTopic(), oprateTag);
                        }
                    } else {
                        message_id = mBaseChatSession.sendTextMessage(sendContent, null, getTopic(), oprateTag);
                    }
                    MoTCAgent.onEvent(mContext, eventId, labelId);
                    // The quote is used up by this send, so the reply bar is closed.
                    currentSourceMessage = null;
                    mChatBottomView.hideReplyLayout();
                    break;
                case 1:
                    // Image and text sends return a message id, so they can also produce the
                    // second analytics event with a messageid.
                    message_id = mBaseChatSession.sendImageMessage(text.toString(), false, getTopic(), oprateTag);
                    labelId = getString(R.string.labeild_sendphoto);
                    MoTCAgent.onEvent(mContext, type, labelId);
                    break;
                case 3:
                    String videoPath = text.toString();
                    // Video goes through VideoCompressManager, which needs the duration and size
                    // read from the file. No message id is recorded.
                    VideoCompressManager.getInstance().sendVideoMessage(videoPath, VideoUtil.getVideoDuration(videoPath), VideoUtil.getVideoSize(videoPath), getTopic(),
                            getBaseChatSession(), mChatType);
                    break;
                case 8:
                    mBaseChatSession.sendMenueventMessage(text.toString());
            }
            // The event with a messageid is sent only when the id, type and label are all
            // non-empty, so video and menu-event sends skip it.
            if (!TextUtil.isEmpty(message_id) && !TextUtil.isEmpty(type) && !TextUtil.isEmpty(labelId)) {
                ArrayMap<String, Object> sendMsgObj = MoTCAgent.getTyMap();
                if (sendMsgObj != null) {
                    sendMsgObj.put("messageid", message_id);
                    MoTCAgent.onEvent(getActivity(), type, labelId, sendMsgObj);
                }
            }
            // Only text sends clear the input, so a path-based send never erases typed text.
            if (messageType == 0) {
                mChatBottomView.clearSendText();
            }
        }
    }

    @Override
    public void onMoreClick() {
        // Scrolls to the newest item after the panel opens. The recent-photo popup is created
        // once, and later only when the newest photo path differs from the one last shown.
        mHandler.sendEmptyMessageDelayed(5, 1);
        if (mPopWindow == null) {
            showRecentPhoto();
        } else {
            String recentPhotoPath = ChatUtil.getRecentPhoto(mContext);
            // The earlier 10-second dismiss timer is cancelled before a new popup and timer are
            // started.
            if (recentPhotoPathNew != null && !recentPhotoPathNew.equals(recentPhotoPath)) {
                timer.cancel();
                showRecentPhoto();
            }
        }
    }

    @Override
    public void onExpressionClick() {
        mHandler.sendEmptyMessageDelayed(5, 1);
    }

    @Override
    public View.OnTouchListener getTalkTouchListener() {
        return talkOnTouchListener;
    }

    @Override
    public void onReminder() {

    }

    @Override
    public boolean onDeleteMemeber(String jid) {
        return false;
    }

    public SourceMessage currentSourceMessage;

    @Override
    public void onReplayMessage(SourceMessage msg) {
        if (msg != null) {
            // The session keeps the original, while this fragment keeps a clone so it can restore
            // the quote if the session's source message is cleared.
            currentSourceMessage = (SourceMessage) msg.clone();
            mBaseChatSession.setSourceMsg(msg);
        } else {
            currentSourceMessage = null;
            mBaseChatSession.setSourceMsg(null);
        }
    }

    @Override
    public void onPanelShow() {
    }

    @Override
    public void onPanelHide() {
    }


    @Override
    public void onReplayShow() {
    }

    @Override
    public void onReplayHide() {
    }


    @Override
    public void onChangeToEdit(String voiceTxt, int isPlayVoice) {
        // The edit screen returns through request 13. The result_type it sends back decides
        // whether the text is sent or returned to the voice input.
        Intent intent = new Intent(mContext, ChatVoiceInputEditActivity.class);
        intent.putExtra("content", voiceTxt);
        intent.putExtra("content_index", isPlayVoice);
        startActivityForResult(intent, 13);
        ((Activity) mContext).overridePendingTransition(R.anim.activity_theme_bottom_in, 0);
    }

    @Override
    public BaseChatSession getBaseChatSession() {
        return mBaseChatSession;
    }

    @Override
    public Handler getDecoratorHandler() {
        return getHandler();
    }

    @Override
    public String getChatEditText() {
        return mChatBottomView.getInputContentText();
    }

    @Override
    public void setChatEditText(String inputText) {
        // The keyboard is shown and text mode forced, so the inserted text is visible at once even
        // if voice mode was active.
        mChatBottomView.showSoftKeyBoardView();
        mChatBottomView.setInputContentText(inputText);
        //强制换回文字模式
        mChatBottomView.change2TextMode();
    }

    @Override
    public String getChatType() {
        return mChatType;
    }

    @Override
    public ChatPara getChatParam() {
        ChatPara chatParam;
        // Only ChatActivity provides chat parameters. Any other host gets null.
        if (getActivity() instanceof ChatActivity) {
            ChatActivity chatActivity = (ChatActivity) getActivity();
            chatParam = chatActivity.getChatParam();
        } else {
            chatParam = null;
        }

        return chatParam;
    }

    @Override
    public List<BaseChatMessage> getChatMessageList() {
        // Returns the adapter's own list, not a copy. Presenter read-position updates index into
        // it.
        return mChatMsgAdapter.getmMsgList();
    }

    @Override
    public void setCallback(Callback callback) {
        // Falls back to the empty instance, so the field is never null.
        this.callback = callback == null ? Callback.EMPTY_INSTANCE : callback;
    }

    @Override
    public String getChatId() {
        return mUserName;
    }

    @Override
    public boolean isMoreMode() {
        return isMoreMode;
    }

    /**
     * 获取handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    protected ChatPresenter presenter;

    protected void onPrevious() {
        // Asks the session for the previous page and sets scroll type 7, so the finished load
        // keeps the view at its old place instead of jumping.
        mBaseChatSession.previous();
        dataLoader.setScrollType(7);
    }

    /**
     * 发送新消息
     */
    protected void onSendMessage(int type, String... p) {
        // p[0] is the text and p[1] the second argument to sendTextMessage. For locations, p holds
        // latitude, longitude, zoom and address in that order.
        switch (type) {
            case 0:  //文字消息
                mBaseChatSession.sendTextMessage(p[0].trim(), p[1], getTopic(), PMDataManager.getInstance().getNickname());
                currentSourceMessage = null;
                break;
            case 4:  //地址消息
                // The session call receives p[1] (longitude) first, then p[0] (latitude), then
                // zoom and address.
                String messgeid = mBaseChatSession.sendLocationMessage(Double.valueOf(p[1]),
                        Double.valueOf(p[0]), Double.valueOf(p[2]), p[3], getTopic());
                // getTyMap can return null. In that case only the plain analytics event is sent.
                ArrayMap<String, Object> sendMsgObj = MoTCAgent.getTyMap();
                if (sendMsgObj != null) {
                    sendMsgObj.put("messageid", messgeid);
                }
                String oprateTag = ChatTDUtils.getType(mContext, mChatType);
                MoTCAgent.onEvent(mContext, oprateTag, getString(R.string.labeild_sendlocation));
                //存在特殊情况情况下为空
                if (sendMsgObj != null && !TextUtil.isEmpty(oprateTag)) {
                    MoTCAgent.onEvent(mContext, oprateTag, getString(R.string.labeild_sendlocation), sendMsgObj);
                }
                break;
        }
        // Text-type sends clear the input. Every send through this method hides the reply bar.
        if (type == 0 || 6 == type) {
            mChatBottomView.clearSendText();
        }
        mChatBottomView.hideReplyLayout();
    }

    public void loadMessages(int endCst) {
        loadMessages(endCst, false, null);
    }

    public void loadMessages(int endCst, boolean isFirstLoad) {
        loadMessages(endCst, isFirstLoad, null);
    }

    public void loadMessages(int endCst, boolean isFirstLoad, Runnable callback) {
        // At every call shown, the first argument is the adapter's current item count, used as the
        // load boundary.
        dataLoader.loadMessages(endCst, isFirstLoad, callback);
    }

    protected void scrollToPosition(int scrollType, int scrollPosition) {
        // Type 6 goes to the last item, and type 8 goes to the top and switches to 9 so later
        // loads do not repeat the jump. Type 7 keeps the old position by counting from the end.
        // For example, 50 items with a batch size of 20 scrolls to position 30.
        if (scrollType == 6) {
            mChatMsgAdapter.getLayoutManager().scrollToPosition(mChatMsgAdapter.getItemCount() - 1);
        } else if (scrollType == 7) {
            mChatMsgAdapter.getLayoutManager().scrollToPosition(mChatMsgAdapter.getItemCount() - scrollPosition);
        } else if (scrollType == 8) {
            dataLoader.setScrollType(9);
            mChatMsgAdapter.getLayoutManager().scrollToPosition(0);
        }
    }

    /**
     * Receives results from dataLoader. Messages are pre-processed while still refreshing, then
     * handed to the adapter, scrolled and marked read when refreshing finishes.
     */
    private ChatDataLoader.ChatDataChangedListener listener = new ChatDataLoader.ChatDataChangedListener() {
        @Override
        public void onDataPreRefresh() {
        }

        @Override
        public void onDataRefreshing(List<BaseChatMessage> msg, boolean isFirstLoad) {
            // The dismission check runs only for the first load. The flag is then cleared for
            // every later load.
            if (isFirstLoad) {
                checkDismission(msg);
            }
            dataLoader.setFirstLoad(false);
            processMessages(msg);
        }

        @Override
        public void onDataFinishRefresh(List<BaseChatMessage> msg, int dataSize, int scrollType) {
            // The pull-refresh spinner stops before the new data is set, including for loads that
            // did not start with a pull.
            materialRefreshLayout.finishRefresh();
            mChatMsgAdapter.setData(msg);
            scrollToPosition(scrollType, dataSize);
            updateFirstLoadMsgReadCst();
        }

        @Override
        public void onUnreadMessageCountUpdate() {
        }
    };

    private void updateFirstLoadMsgReadCst() {
        // Waits for the next layout, so the visible positions reflect the new data. Read positions
        // are then updated on a pooled thread, and the listener removes itself so this happens
        // once per load.
        messageList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ThreadPools2.Builder.ofCached().build().execute(new Runnable() {
                    @Override
                    public void run() {
                        presenter.updateMsgReadCst(getChatMessageList(), mChatMsgAdapter.getLayoutManager().findFirstVisibleItemPosition(), mChatMsgAdapter.getLayoutManager().findLastVisibleItemPosition());
                    }
                });

                messageList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * 处理数据
     */
    protected void processMessages(List<BaseChatMessage> datas) {
        //添加安全提示语
        if (dataLoader.getSearchMsgCst() < 0 && ("friends".equals(mChatType) || "room".equals(mChatType))) {
            // Prepended only for friends and room chats that were not opened at a search result.
            // onDeleteUpdate depends on this to shift positions by one.
            datas.add(0, BaseProcessing.getNormalNoticeTipMsg(PMDataManager.getInstance().getContext().getString(R.string.chat_security_msg)));
        }
        // An explicit iterator is used because the filter removes items while iterating.
        Iterator itr = datas.iterator();
        for (; itr.hasNext(); ) {
            BaseChatMessage chatMessage = (BaseChatMessage) itr.next();
            //过滤消息
            if (("friends".equals(mChatType) || "room".equals(mChatType)) &&
                    mContext.getString(R.string.secret_newchat).equals(chatMessage.getShowContent())) {
                // Messages whose shown text equals the secret-chat starter string are dropped from
                // friends and room lists.
                itr.remove();
            }
            // Notice and third-party messages skip the preprocessor. Every other type goes through
            // it.
            if (MsgContentType.CONTENT_TYPE_NOTICE != chatMessage.getMsgContentType() && MsgContentType.CONTENT_TYPE_THIRD_PART != chatMessage.getMsgContentType()) {
                MessagePreProcessor.getInstance().processMessage(chatMessage);
            }
            if (chatMessage instanceof ChatMessageNetData) {
                ChatMessageNetData chatMessageNetData = (ChatMessageNetData) chatMessage;
                //下载失败或者未下载过才提交
                if ((chatMessageNetData.getIsUpload() == 0 || chatMessageNetData.getIsUpload() == -1)) {
                    // Attachments whose upload flag is 0 or -1 are sent to the preprocessor for
                    // download.
                    MessagePreProcessor.getInstance().downMessageFile((ChatMessageNetData) chatMessage, null);
                }
            }
        }
    }

    /**
     * 检测被剥夺
     */
    public void checkDismission(List<BaseChatMessage> msg) {
        if ("friends".equals(mChatType) || "private".equals(mChatType)) {

        } else if (mContext instanceof ChatActivity) {

        }
    }

    protected void checkChatKeywordsEffects(List<BaseChatMessage> datas) {
        // Looks only at the newest 15 messages and marks each unplayed one as played with "0".
        // Only the newest of those marked is matched for an effect keyword.
        if (datas == null || datas.size() == 0) {
            return;
        }
        List<BaseChatMessage> messages;
        if (datas.size() > 15) {
            // subList is a view over the newest 15 entries. For example, 20 messages gives indices
            // 5 to 19. Setting the played flag changes the original message objects.
            messages = datas.subList(datas.size() - 15, datas.size());
        } else {
            messages = datas.subList(0, datas.size());
        }
        List<BaseChatMessage> messageStates = new ArrayList<BaseChatMessage>(15);
        for (BaseChatMessage baseChatMessage : messages) {
            if (!"0".equals(baseChatMessage.getEffectHasPlay())) {
                baseChatMessage.setEffectHasPlay("0");
                messageStates.add(baseChatMessage);
            }
        }
        if (messageStates.size() > 0) {
            String content = messageStates.get(messageStates.size() - 1).getShowContent();
            if (!TextUtil.isEmpty(content)) {
                int key = EmojiRainUtil.getInstance().matchChatKey(content);
                if (key > -1) {
                    // The birthday cake match is the only keyword that logs an analytics event.
                    if (key == R.drawable.birthday_small) {
                        MoTCAgent.onEvent(getActivity(), ChatTDUtils.getType(mContext, mChatType), getString(R.string.labelid_raincake));
                    }
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 80);
                }
            }
        }
        // The changed flags are saved through the session, so the same effect is not matched
        // again. An empty list is also passed on.
        mBaseChatSession.updateMessageEffectsState(mUserName, messageStates);
    }

    /**
     * 加载背景
     */
    private void loadBackground() {
        // The background loads only while the fragment is attached, because the result callback
        // uses getResources.
        if (isAdded() && mContext != null) {
            new LoadChatBackgroundAsyncTask(mContext, new LoadChatBackgroundAsyncTask.Listener() {
                @Override
                public void onLoadFinish(Bitmap bitmap) {
                    try {
                        // Any exception while applying the bitmap is only printed. The existing
                        // background stays.
                        mResizeLayout.setBackground(new BitmapDrawable(getResources(),
                                bitmap));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
        }

    }

    /**
     * 声音模式变化
     *
     * @param isSpeakerphoneOn
     */
    public void onAudioModeChanged(boolean isSpeakerphoneOn) {
        // Swaps the tip text and icon for the new route and shows the tip for 3000 ms, after which
        // the handler hides it.
        if (mVoiceModeTips != null) {
            if (isSpeakerphoneOn) {
                mVoiceModeTips.setText(R.string.conver_to_speakerphone);
                mVoiceModeTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.loudspeaker_img), null, null, null);
            } else {
                mVoiceModeTips.setText(R.string.conver_to_headphone);
                mVoiceModeTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.headphones_img), null, null, null);
            }
            mVoiceModeTips.bringToFront();
            mVoiceModeTips.setCompoundDrawablePadding(CommDensityUtil.dip2px(getActivity(), 36));
            ComUIUtiles.setVisibilitySafe(mVoiceModeTips, View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ComUIUtiles.setVisibilitySafe(mVoiceModeTips, View.GONE);
                }
            }, 3000);
        }
    }


    /**
     * 显示更多面板
     */
    public void showBottomTools(boolean showIcon) {
        // The bottom view is cleared before the panel opens. saveDraft(true) runs first, so the
        // typed text is saved rather than lost, and hideBottomTools loads it back.
        isMoreMode = true;
        if (mContext != null && mContext instanceof ChatActivity) {
            ((ChatActivity) mContext).changeLeftBtn(true);
        }
        saveDraft(true);
        //进入功能面板时，强制切换到文字状态
        mChatBottomView.change2TextMode();
        mChatBottomView.clearSendText();
        // Only the session's quote is cleared. currentSourceMessage stays, so hideBottomTools can
        // restore the reply bar.
        if (currentSourceMessage != null) {
            mBaseChatSession.setSourceMsg(null);
            mChatBottomView.hideReplyLayout();
        }
        CommonUtils.hideSoftKeyboard((Activity) mContext);
        mChatBottomMoreToolsView.setVisibility(View.VISIBLE);
        mChatBottomMoreToolsView.showForwarMenu(showIcon);
        // The panel's height is known only after layout, so the slide-up from its own height to 0
        // starts in a one-time global layout listener.
        mChatBottomMoreToolsView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, mChatBottomMoreToolsView.getHeight(), 0);
                translateAnimation.setDuration(300);
                mChatBottomMoreToolsView.startAnimation(translateAnimation);
                mChatBottomMoreToolsView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * 隐藏更多面板
     */
    public void hideBottomTools() {
        // Reverses showBottomTools. It restores the draft and the reply bar from
        // currentSourceMessage, then slides the panel down by the bottom view's height and sets it
        // to GONE when the animation ends.
        isMoreMode = false;
        if (mContext != null && mContext instanceof ChatActivity) {
            ((ChatActivity) mContext).changeLeftBtn(false);
        }
        loadDraft();
        if (currentSourceMessage != null) {
            mChatBottomView.change2ReplyMode(currentSourceMessage);
            mChatBottomView.buildForReply(true);
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, mChatBottomView.getHeight());
        translateAnimation.setDuration(300);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mChatBottomMoreToolsView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mChatBottomMoreToolsView.startAnimation(translateAnimation);
    }


    /**
     * 保存草稿
     *
     * @param remain 是否保留草稿
     */
    protected void saveDraft(boolean remain) {
        // With remain false, an empty draft is stored, which clears the saved one. With remain
        // true, the current input is stored under mUserName.
        String draft = "";
        if (remain) {
            draft = mChatBottomView.getInputContentText();
        }
        dataLoader.saveDraft(draft, mUserName);
    }

    /**
     * 加载草稿
     */
    protected void loadDraft() {
        // The draft comes back asynchronously through the callback and goes through setDraftText.
        dataLoader.loadDraft(mUserName, new ChatDataLoader.DraftCallback() {
            @Override
            public void setDraft(String draft) {
                setDraftText(draft);
            }
        });
    }

    protected void setDraftText(String draft) {
        // The draft never replaces text already in the input. An empty draft changes nothing, but
        // focus is still requested.
        if (!TextUtils.isEmpty(draft) && TextUtil.isEmpty(mChatBottomView.getInputContentText())) {
            mChatBottomView.setInputContentText(draft);
        }
        UiUtilities.requestFocus(mChatBottomView);
    }

    /**
     * 底部推荐图片区
     */
    private PopupWindow mPopWindow;
    /**
     * The old path is also persisted in shared preferences, so a photo that was already suggested
     * is not suggested again across sessions.
     */
    private String recentPhotoPathOld; // 记录之前的路径
    private String recentPhotoPathNew; // 记录当前路径

    /**
     * 显示最近的一张图片到底部
     */
    private void showRecentPhoto() {
        // dataLoader finds the newest gallery photo. The popup appears only if that path differs
        // from the one stored as already shown.
        dataLoader.showRecentPhoto(mContext, new ChatDataLoader.RecentPhotoCallback() {
            @Override
            public void onShowRecentPhoto(String recentPhotoPath) {
                recentPhotoPathNew = recentPhotoPath;

                if (!TextUtils.isEmpty(recentPhotoPathNew)) {
                    recentPhotoPathOld = (String) SharedPreferencesUtil.getValue(mContext, "recentPhotoPath", "recentPhotoPathOld", "");
                    if (TextUtils.isEmpty(recentPhotoPathOld) || !recentPhotoPathOld.equals(recentPhotoPathNew)) {
                        // 布局
                        View recentPhotoV = LayoutInflater.from(getActivity()).inflate(
                                R.layout.recent_photo_popupwindow, null);
                        mPopWindow = new PopupWindow(recentPhotoV);
                        mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                        ImageView recentPhototImageView = (ImageView) recentPhotoV
                                .findViewById(R.id.most_recent_imageview);
                        PAImage.getInstance().loadImageFile(recentPhotoPathNew, recentPhototImageView, null);
                        recentPhotoV.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SearchFragment.class);
                                Intent intent = new Intent(mContext,
                                        RecentPhotoActivity.class);
                                intent.putExtra("path", recentPhotoPathNew);
                                // Tapping the suggestion opens the preview under request code 2,
                                // the same code as the album, and closes the popup.
                                startActivityForResult(intent, 2);
                                if (mPopWindow != null && !((Activity) mContext).isFinishing() && mPopWindow.isShowing()) {
                                    mPopWindow.dismiss();
                                    mPopWindow = null;
                                }

                            }
                        });
                        // Measuring with 0 for both specs lets the view report its wrap-content
                        // size before the popup is placed.
                        recentPhotoV.measure(0, 0);
                        int mpWidth = recentPhotoV.getMeasuredWidth();
                        int mpHeight = recentPhotoV.getMeasuredHeight();
                        int[] location = new int[2];
                        mPopWindow.setOutsideTouchable(true);
                        mPopWindow.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.bg_sendimg_shortcut));
                        mChatBottomView.getLocationOnScreen(location);
                        // The popup is placed 5 px from the bottom view's right edge and 10 px
                        // above its top. For example, a 1080 px wide bar with a 200 px popup gives
                        // x = 875.
                        mPopWindow.showAtLocation(mChatBottomView, Gravity.NO_GRAVITY, mChatBottomView.getWidth() - mpWidth - 5, location[1] - mpHeight - 10);
                        startAutoFlowTimer();

                        // The old path updates in memory at once but reaches preferences only when
                        // the popup is dismissed.
                        recentPhotoPathOld = recentPhotoPathNew;
                        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                SharedPreferencesUtil.setValue(mContext, "recentPhotoPath", "recentPhotoPathOld", recentPhotoPathOld);
                            }
                        });
                    }
                }
            }
        });
    }

    private Timer timer;

    /**
     * 启动timer，10s后销毁popupWindow
     */
    private void startAutoFlowTimer() {
        // A new Timer is created for each popup. The task runs on the timer's thread, so the
        // dismissal is posted to the UI thread.
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPopWindow != null && !((Activity) mContext).isFinishing() && mPopWindow.isShowing()) {
                            mPopWindow.dismiss();
                            mPopWindow = null;
                        }
                    }
                });
            }

        };
        // The popup closes after 10000 ms unless it was already dismissed.
        timer.schedule(task, 10000);
    }

    /**
     * 拍照/相册菜单点击
     */
    private PupDialog.PupEvent photoPupEvent = new PupDialog.PupEvent() {

        @Override
        public void itemOnClick(PupDialog dialog, View view, int position) {
            // The chooser closes before any action, whichever item was picked.
            if (mMenuWindowDialog != null) {
                mMenuWindowDialog.dismiss();
            }

            switch (position) {
                case 0:
                    // If the camera cannot be used, only a toast is shown and no intent starts.
                    if (!CameraUtils.isCameraCanUse()) {
                        CommToastUtil.show(getActivity(), getString(R.string.permission_check_camera));
                        break;
                    } else {
                        Intent showPhotoIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // The parent directory is created first. A failure is only logged and the
                        // capture still starts with that output file.
                        String filePath = FileUiUtil.createCaptureCacheFilePath(mContext);
                        final File file = new File(filePath);
                        try {
                            FileUiUtil.checkDirectory(file.getParentFile());
                        } catch (Exception e) {
                            PALog.w("chatdebug", "create " + filePath + " failed."
                                    + PALog.getExceptionAllinformation(e));
                        }
                        showPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(file));
                        showPhotoIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
                                1);
                        startActivityForResult(
                                showPhotoIntent,
                                1);
                    }
                    break;
                case 1:
                    Intent intent = new Intent(mContext,
                            PhotoAlbumActivity.class);
                    // The album allows at most 10 photos. Results return under request code 2.
                    intent.putExtra("choose_max_size",
                            10);
                    startActivityForResult(intent,
                            2);
                    break;
            }
        }
    };

    private PupDialog.PupEvent photographPupEvent = new PupDialog.PupEvent() {

        @Override
        public void itemOnClick(PupDialog dialog, View view, int position) {
            if (mMenuWindowDialog != null) {
                mMenuWindowDialog.dismiss();
            }
            String tiag = ChatTDUtils.getType(mContext, mChatType);
            String td = tiag + getString(R.string.eventid_chatmenu_gridview_photo);
            switch (position) {
                case 0:
                    // Video capture also checks the camera first. Results return under request
                    // code 3, and picked files under code 4.
                    if (!CameraUtils.isCameraCanUse()) {
                        CommToastUtil.show(getActivity(), getString(R.string.permission_check_camera));
                        break;
                    }

                    Intent intent = new Intent(getActivity(), ChatVideoCaptureActivity.class);
                    startActivityForResult(intent, 3);
                    break;

                case 1:
                    MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_selectfrom_video));
                    Intent intentVideo = new Intent(Intent.ACTION_GET_CONTENT);
                    intentVideo.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker is limited to MP4 files that can be opened as a stream.
                    intentVideo.setType("video/mp4");
                    startActivityForResult(intentVideo, 4);
                    break;
            }
        }
    };

    /**
     * During one scroll gesture these widen to the smallest first and largest last fully visible
     * positions, then reset to -1 once the list is idle.
     */
    private int firstReadItemIndex = -1;
    private int lastVisibleItemIndex = -1;

    /**
     * 滚动停止后记录可见区间并更新消息已读位置
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // For example, if a drag shows 10 to 18 and the settle shows 4 to 12, the range
            // reported at idle is 4 to 18.
            if (firstReadItemIndex == -1) {
                firstReadItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            } else {
                firstReadItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition() < firstReadItemIndex
                        ? layoutManager.findFirstCompletelyVisibleItemPosition() : firstReadItemIndex;
            }
            if (lastVisibleItemIndex == -1) {
                lastVisibleItemIndex = layoutManager.findLastCompletelyVisibleItemPosition();
            } else {
                lastVisibleItemIndex = layoutManager.findLastCompletelyVisibleItemPosition() > lastVisibleItemIndex
                        ? layoutManager.findLastCompletelyVisibleItemPosition() : lastVisibleItemIndex;
            }
            // State 0 is idle. Being fully at the last item sets scroll type 6, so new messages
            // follow the bottom. Otherwise type 9 stops auto-scroll.
            if (newState == 0) {
                if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    dataLoader.setScrollType(6);
                } else {
                    dataLoader.setScrollType(9);
                }
                layoutManager.findFirstCompletelyVisibleItemPosition();
                presenter.updateMsgReadCst(mChatMsgAdapter.getmMsgList(), firstReadItemIndex, lastVisibleItemIndex);
                firstReadItemIndex = -1;
                lastVisibleItemIndex = -1;
            }
        }
    };

    protected List<MergeMessageUnit> constructMergeForwardMessage(List<BaseChatMessage> baseChatMessageList) {
        // The presenter turns each selected message into a merge unit for a merged forward.
        return presenter.constructMergeForwardMessage(baseChatMessageList, mContext);
    }

    /**
     * Overridable hook. Its result is passed to createChatSession both for this chat and for
     * forward targets.
     */
    protected String getIndex() {
        return "";
    }

    /**
     * Overridable hook. Its result is passed as the topic with every send in this class.
     */
    protected String getTopic() {
        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1: { // 直接拍照
                    // Synchronises the quote before the photo is sent, using the same rule as
                    // other sends. The path is read back from FileUiUtil's capture cache.
                    if (mBaseChatSession.getSourceMsg() == null) {
                        mBaseChatSession.setSourceMsg(currentSourceMessage);
                    } else {
                        updateCurrenReplySourceMsg();
                    }
                    MoTCAgent.onEvent(mContext, ChatTDUtils.getType(mContext, mChatType), getString(R.string.labelid_privategroup_sendpicture));
                    onSendMessage(FileUiUtil.getCaptureCacheFilePath(mContext.getApplicationContext()), 1);
                    currentSourceMessage = null;
                    mChatBottomView.hideReplyLayout();
                    break;
                }
                case 2: { // 相册图片
                    if (mBaseChatSession.getSourceMsg() == null) {
                        mBaseChatSession.setSourceMsg(currentSourceMessage);
                    } else {
                        updateCurrenReplySourceMsg();
                    }
                    // The album returns the chosen paths and whether the original images should be
                    // uploaded. A missing or empty list only shows a toast.
                    String[] pathList = data
                            .getStringArrayExtra("photo_list");
                    boolean isUploadSrcImg = data.getBooleanExtra("upload_img_src", false);
                    if (pathList == null || pathList.length == 0) {
                        Toast.makeText(mContext, R.string.chat_fetch_image_error,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Photos are sent on a separate thread. One analytics event is logged per
                        // photo, labelled by original or compressed upload.
                        new SendImagesThread(pathList, isUploadSrcImg, mBaseChatSession, currentSourceMessage, getTopic()).start();
                        for (int i = 0; i < pathList.length; i++) {
                            String td = getString(R.string.event_send_srcphoto, ChatTDUtils.getType(mContext, mChatType));
                            String labeid = getString(R.string.labeild_send_srcphoto);
                            if (!isUploadSrcImg) {
                                labeid = getString(R.string.labeild_sendphoto);
                            }
                            MoTCAgent.onEvent(MoEnvironment.getInstance().getContext(), td, labeid);
                        }
                        currentSourceMessage = null;
                        mChatBottomView.hideReplyLayout();
                    }
                    break;
                }
                case 3: {
                    // The capture screen returns the video path under captureVideoDir. If it is
                    // missing, only a toast is shown.
                    if (TextUtils.isEmpty(data.getStringExtra("captureVideoDir"))) {
                        Toast.makeText(getActivity(), R.string.chat_video_get_error, Toast.LENGTH_LONG).show();
                    } else {
                        onSendMessage(data.getStringExtra("captureVideoDir"), 3);
                    }
                    break;
                }
                case 4: {
                    String tiag = ChatTDUtils.getType(mContext, mChatType);
                    String td = tiag + getString(R.string.eventid_chatmenu_gridview_pickup_photo);
                    MoTCAgent.onEvent(getActivity(), td, getString(R.string.labelid_chatmenu_selectfrom_sendvideo));
                    // The picked content URI is resolved to a file path before it is sent as a
                    // video.
                    onSendMessage(VideoUtil.getPath(getActivity(), data.getData()), 3);
                    break;
                }
                case 5: { // 地图返回
                    // Missing coordinates default to -1 and zoom to 10. The values are passed as
                    // strings in the order onSendMessage expects.
                    double latitude = data.getDoubleExtra("latitude", -1);
                    double longitude = data.getDoubleExtra("longitude", -1);
                    String address = data.getStringExtra("location_address");
                    float zoomLevel = data.getFloatExtra("location_zoom", 10);
                    onSendMessage(4,
                            String.valueOf(latitude), String.valueOf(longitude), String.valueOf(zoomLevel), address);
                    break;
                }
                case 6: {//转发返回
                    if (data != null) {
                        // Forwards go to the chosen target chat, whose session is created here.
                        // The current chat's session is not used.
                        ForwardMessageBean forwardMessageBean = (ForwardMessageBean) data.getExtras().getSerializable("forwardmessage");
                        if (forwardMessageBean != null) {
                            final List<BaseChatMessage> baseChatMessageList = forwardMessageBean.getBaseChatMessageList();
                            if (baseChatMessageList != null && baseChatMessageList.size() >= 1) {
                                final String chatType = forwardMessageBean.getChatType();
                                String chatJid = forwardMessageBean.getJid();
                                final BaseChatSession baseChatSession = PMChatBaseManager.getInstace().createChatSession(chatJid, chatType, getIndex());//拿到需要转发的会话
                                // Forward type 6 is a merged forward. Any other type sends each
                                // message one by one.
                                if (forwardMessageBean.getForwardMessageType() == 6) { //合并转发
                                    BaseChatMessage leaveMessage = null;
                                    if (forwardMessageBean.isHasLeaveMessage()) {
                                        // When there is a leave message, it is the last list
                                        // entry. It is taken out before merging and sent
                                        // separately after the merged message.
                                        leaveMessage = baseChatMessageList.remove(baseChatMessageList.size() - 1);
                                    }

                                    String titleString = forwardMessageBean.getTitle(); // 获取合并标题
                                    ChatMessageMerge chatMessageTemp = new ChatMessageMerge();
                                    chatMessageTemp.setTitle(titleString);
                                    List<MergeMessageUnit> mergeMessageUnitList = constructMergeForwardMessage(baseChatMessageList);
                                    chatMessageTemp.setMessageUnitList(mergeMessageUnitList);
                                    StringBuilder builder = new StringBuilder();
                                    // Message ids are joined with commas for the analytics event.
                                    // For example, a merge plus a leave message gives "id1,id2".
                                    builder.append(baseChatSession.sendChatMessage(chatMessageTemp, true, false, false));//发送合并消息
                                    if (leaveMessage != null) {
                                        String idString = baseChatSession.sendChatMessage(leaveMessage, true, false, false);//发送leavemessage
                                        builder.append(",").append(idString);
                                    }

                                    ArrayMap<String, Object> map = MoTCAgent.getTyMap();
                                    if (map != null) {
                                        map.put("messageid", builder.toString());
                                        if ("friends".equals(chatType))
                                            MoTCAgent.onEvent(getActivity(), getString(R.string.eventid_friendchat_news_long_click_more), getString(R.string.labelid_news_long_click_more_merge_forward), map);
                                        else if ("room".equals(chatType)) {
                                            MoTCAgent.onEvent(getActivity(), getString(R.string.eventid_groupchat_news_long_click_more), getString(R.string.labelid_news_long_click_more_merge_forward), map);
                                        }
                                    }

                                } else {
                                    // One-by-one forwarding runs on a pooled thread, so the sends
                                    // do not block the UI.
                                    ThreadPools2.Builder.ofCached().build().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            StringBuilder builder = new StringBuilder();
                                            for (BaseChatMessage baseChatMessage : baseChatMessageList) {
                                                if (baseChatMessage instanceof ChatMessageAudio || baseChatMessage instanceof ChatMessageImage || baseChatMessage instanceof ChatMessageText) {
                                                    // Audio, image and text messages are marked
                                                    // retransmitted with "1" when their origin jid does
                                                    // not contain the current user's name, and with "0"
                                                    // when it does. A null origin leaves the flag
                                                    // unchanged.
                                                    if (baseChatMessage.getmOriginJid() != null && !baseChatMessage.getmOriginJid().contains(PMDataManager.getInstance().getUsername())) {
                                                        baseChatMessage.setmRetransmit("1");
                                                    } else if (baseChatMessage.getmOriginJid() != null && baseChatMessage.getmOriginJid().contains(PMDataManager.getInstance().getUsername())) {
                                                        baseChatMessage.setmRetransmit("0");
                                                    }
                                                    if (baseChatMessage instanceof ChatMessageText) {
                                                        ChatMessageText chatMessageText = (ChatMessageText) baseChatMessage;
                                                        // A private jid is cleared before forwarding, so the
                                                        // forwarded copy is no longer tied to that private
                                                        // chat.
                                                        if (!TextUtil.isEmpty(chatMessageText.getPrivateJid())) {
                                                            chatMessageText.setPrivateJid("");
                                                        }
                                                    }
                                                    String idString = baseChatSession.sendChatMessage(baseChatMessage, true, true, false);  //直接发送消息  不用再弹出新的界面
                                                    builder.append(idString).append(",");
                                                } else {
                                                    if (baseChatMessage instanceof ChatMessageText) {
                                                        ChatMessageText chatMessageText = (ChatMessageText) baseChatMessage;
                                                        if (!TextUtil.isEmpty(chatMessageText.getPrivateJid())) {
                                                            chatMessageText.setPrivateJid("");
                                                        }
                                                    }
                                                    String idString = baseChatSession.sendChatMessage(baseChatMessage, true, true, false);
                                                    builder.append(idString).append(",");
                                                }
                                            }
                                            // The analytics event needs at least one id and a map.
                                            // Without a map, the task simply returns.
                                            if (builder.length() > 0) {
                                                ArrayMap<String, Object> map = MoTCAgent.getTyMap();
                                                if (map == null) {
                                                    return;
                                                }
                                                map.put("messageid", builder.toString());
                                                final Context context = AppGlobal.getInstance().getApplicationContext();
                                                if ("friends".equals(chatType))
                                                    MoTCAgent.onEvent(context, context.getString(R.string.eventid_singlechat), context.getString(R.string.labelid_news_long_click_forwad), map);
                                                else if ("room".equals(chatType))
                                                    MoTCAgent.onEvent(context, context.getString(R.string.label_groupchat), context.getString(R.string.labelid_news_long_click_forwad), map);
                                            }
                                        }
                                    });
                                }


                                // The toast appears as soon as sending has been started, including
                                // for the background path.
                                Toast.makeText(mContext, getResources().getString(R.string.forward_hadsend), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                }
                case 13: {
                    // Result type 0 sends the edited text and clears the voice-to-text input. Type
                    // 1 puts the text back for further editing. Any other value does nothing.
                    int isPlayVoice = data.getIntExtra("result_type", -1);
                    if (isPlayVoice == 0) {
                        mChatBottomView.getVoiceToTxtView().getInputEdit().getText().clear();
                        onSendMessage(data.getCharSequenceExtra("content").toString(), 0);
                    } else if (isPlayVoice == 1) {
                        mChatBottomView.getVoiceToTxtView().setInputText(data.getCharSequenceExtra("content"));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(getClass().getName());
        super.onPause();
        // Leaving the chat clears its unread count. Room and secret chats also remove the
        // private-letter entry while holding the ChatPresenter class lock.
        PMConversationManager.getInstance().clearUnreadCount(mUserName);
        if("room".equals(mChatType)||"secret".equals(mChatType))
        {
            synchronized (ChatPresenter.class) {
                PMConversationManager.getInstance().deletePrivateLetterJid(JidManipulator.Factory.create().getUsername(mUserName));
            }
        }
        // A running long-voice recording is stopped when the fragment pauses.
        if (mChatBottomView.getLongVoicePanel().getVisibility() == View.VISIBLE) {
            mChatBottomView.stopLongVoicePanel();
        }
    }

    @Override
    public void onStop() {
        ActivityInfo.stopActivity();
        super.onStop();
        //会话停止时停止录音，播放，翻译
        AudioUtils.forceStop();
        // Stopping force-stops recording and playback and saves the current input as a draft.
        saveDraft(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 释放资源
     */
    protected void clearAudioManager() {
        // Only drops the reference. The audio settings themselves are not changed.
        if (mAudioManager != null) {
            mAudioManager = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHandler != null) {
            // Pending messages are removed first, so no queued update reaches the views being torn
            // down.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        PMChatBaseManager.getInstace().delIndex();
        TalkFunctionManager.getInstance().removeChatTalkListener();
        clearAudioManager();
        if (mBaseChatSession != null) {
            mBaseChatSession.removeListener(myChatSessionListener);
            // If the loader never held a message list, the unread state is updated asynchronously
            // before the session is closed.
            if (dataLoader.getChatMessageList() == null) {
                dataLoader.updateUnreadMsgAsync();
            }
            mBaseChatSession.colseSession();
        }
        // Listeners are detached and the bottom view, loader, background bitmap, menu popup,
        // presenter and compress manager are released after the session closes.
        mResizeLayout.setOnkbdStateListener(null);
        mChatBottomView.setCallback(null);
        mChatBottomView.onDestory();
        dataLoader.onDestory();
        mResizeLayout.recycleBitmap();
        ChatMenuPopManager.getInstance().release();
        presenter.release();
        VideoCompressManager.getInstance().relesae();


    }

    protected void updaMessageCount() {

    }

    //根据条件发送图片
    private static class SendImagesThread extends Thread {
        /**
         * Holds everything needed to send the photos after onActivityResult returns. The session
         * is held through a WeakReference, so the thread does not keep it alive.
         */
        String[] photoArrary;
        boolean isUploadSrc;
        WeakReference<BaseChatSession> chatSessionWeakReference;
        SourceMessage sourceMessage;
        String topic;

        public SendImagesThread(String[] photoArrary, boolean isUploadSrc, BaseChatSession chatSession, SourceMessage sourceMessage, String topic) {
            this.photoArrary = photoArrary;
            this.isUploadSrc = isUploadSrc;
            this.chatSessionWeakReference = new WeakReference<>(chatSession);
            this.sourceMessage = sourceMessage;
            this.topic = topic;
        }

        @Override
        public void run() {
            // If the session has already been collected, nothing is sent.
            BaseChatSession baseChatSession = chatSessionWeakReference.get();
            if (baseChatSession != null) {
                for (String s : photoArrary) {
                    if (FileUtil.isExists(s)) {
                        if (sourceMessage != null) {
                            // Each existing file gets a fresh clone of the quote on the session
                            // before sending, so every image is sent as a reply with its own copy.
                            // Missing files are skipped.
                            baseChatSession.setSourceMsg((SourceMessage) sourceMessage.clone());
                        }
                        baseChatSession.sendImageMessage(s, isUploadSrc, topic, PMDataManager.getInstance().getNickname());
                    }
                }
            }
        }
    }

    /**
     * Session callbacks can arrive off the main thread. Each one that changes the list is turned
     * into a handler message so the adapter is only touched in handleMessage.
     */
    private class MyChatSessionListener implements IChatSessionListener {

        @Override
        public void onUpdate() {
            // Updates refresh the local quote copy and clear the reload flag, because this live
            // listener has already received the change.
            updateCurrenReplySourceMsg();
            if (mBaseChatSession.isNeedReload()) {
                mBaseChatSession.setNeedReload(false);
            }
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onStateUpdate(BaseChatMessage baseChatMessage) {
            // Posted as message 25, which updates the existing item in place.
            Message message = new Message();
            message.obj = baseChatMessage;
            message.what = 25;
            mHandler.sendMessage(message);
        }

        @Override
        public void onSendUpdate(BaseChatMessage baseChatMessage) {
            updateCurrenReplySourceMsg();
            if (mBaseChatSession.isNeedReload()) {
                mBaseChatSession.setNeedReload(false);
            }
            // Sent messages are pre-processed before being posted as message 32, matching what
            // processMessages does for loaded ones.
            MessagePreProcessor.getInstance().processMessage(baseChatMessage);
            Message message = new Message();
            message.obj = baseChatMessage;
            message.what = 32;
            mHandler.sendMessage(message);
        }

        @Override
        public void onReceiveUpdate(BaseChatMessage baseChatMessage) {
            // Received messages are pre-processed and posted as message 24, whose scrolling
            // depends on the scroll type.
            MessagePreProcessor.getInstance().processMessage(baseChatMessage);
            Message message = new Message();
            message.what = 24;
            message.obj = baseChatMessage;
            mHandler.sendMessage(message);
        }

        @Override
        public void onDeleteUpdate(int index) {
            // The session index does not count the security notice that processMessages prepends.
            // For example, index 3 becomes adapter position 4 in a friends chat not opened from
            // search.
            int pos;
            // room和friends类型的列表位置需偏移1
            if (dataLoader.getSearchMsgCst() < 0 && (mChatType.equals("room") || mChatType.equals("friends"))) {
                pos = index + 1;
            } else {
                pos = index;
            }
            updateCurrenReplySourceMsg();
            Message message = new Message();
            message.what = 33;
            message.arg1 = pos;
            mHandler.sendMessage(message);
        }

        @Override
        public void onDeleteUpdate(BaseChatMessage message) {
            // Deletes by object, so handleMessage removes the matching item instead of a position.
            Message message1 = new Message();
            message1.what = 33;
            message1.obj = message;
            mHandler.sendMessage(message1);
        }


        @Override
        public void onChatMessageNotice(ChatMessageNotice message) {
            if ("DELETE_INVALID_MESSAHE".equals(message.getmCommand())) {
                // The notice content must parse as a decimal integer. Only positive values in
                // private or secret chats insert the limit notice.
                int readSec = Integer.parseInt(message.getMsgContent());
                if (("private".equals(mChatType) || "secret".equals(mChatType)) && readSec > 0) {
                    mBaseChatSession.inserLimittNotice();
                }
            }
        }

        //后台消息语音停止
        @Override
        public void onRecallVoiceMsg() {
            // A recall stops the shared player only if it is currently playing.
            RecordPlayController temp = RecordPlayController.getInstance();
            if (null != temp && temp.isPlaying()) {
                temp.stop();
            }
        }

        @Override
        public void onCancelPopupView() {
            // Message 16 closes the message menu popup on the handler's thread.
            mHandler.obtainMessage(16).sendToTarget();
        }

        @Override
        public void onHidePublicCommandTipView() {
            mHandler.obtainMessage(21, null).sendToTarget();
        }

        @Override
        public void onMsgRecall(com.pingan.paimkit.module.chat.bean.message.BaseChatMessage baseChatMessage) {
            // Recalls are posted as message 35, which only calls updaMessageCount.
            mHandler.obtainMessage(35, baseChatMessage).sendToTarget();
        }

        @Override
        public void onReplyMsgUpdate(SourceMessage notifyCurrentReplyMsg) {
            // Posted as message 36, which refreshes the reply bar only if it is open.
            Message msg = new Message();
            msg.obj = notifyCurrentReplyMsg;
            msg.what = 36;
            mHandler.sendMessage(msg);
        }
    }
}
