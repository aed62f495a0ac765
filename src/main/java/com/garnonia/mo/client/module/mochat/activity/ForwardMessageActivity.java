/*
 * Shows the user's stored conversations so that a list of chat messages, passed in the launching
 * intent, can be forwarded to one of them or handed to the contact and group pickers. initData
 * reads the intent extras, blanks the topic fields of the messages and starts a loader. The loader
 * turns the forwardable conversations into sorted UiSession rows in the background. onLoadFinished
 * fills the adapter, keeps the full list in chatList for the search box and queues group avatars
 * that need building; each finished avatar patches its row in place. Tapping a row opens
 * ForwardManager's forward dialog, and back or close returns the messages with RESULT_CANCELED.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.adapter.ChatForwardAdapter;
import com.garnonia.mo.client.module.mochat.bean.ForwardMessageBean;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.db.MoMessStick;
import com.garnonia.mo.client.module.mochat.util.ForwardManager;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.WebviewForwardDialog;
import com.garnonia.mo.client.module.mochatsession.bean.ChatConversationExt;
import com.garnonia.mo.client.module.mochatsession.bean.ConversationExtInfo;
import com.garnonia.mo.client.module.mochatsession.db.PMConversationManagerExt;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 这个Activity主要是将消息转发到其他的会话。
 */
@SuppressWarnings("deprecation")
@Instrumented
public class ForwardMessageActivity extends BackActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Forward-type codes; getForwardType passes 5 and 6 through unchanged and maps every other
     * value to FORWARDMESSAGETYPE.
     */
    public static final int FROM_TYPE_VALUE_FOR_WEBVIEW = 3;

    public static final int FROM_TYPE_VALUE_FOR_ITEM_BY_ITEM = 5;

    public static final int FROM_TYPE_VALUE_FOR_CONBINE = 6;

    // 公共卡片
    public static final int FROM_TYPE_VALUE_FOR_PUBLICCARD = 7;

    public static final int SEND_PERSONAGE_VCARD = 4;

    public static final int FORWARDMESSAGETYPE = 2;

    /**
     * Debounce window in milliseconds for onItemClick; row taps closer together than this are
     * ignored.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    public static final String EXTRA_USERNAME_KEY = "extra_username_key";

    public static final String EXTRA_CHATTYPE_KEY = "extra_chattype_key";

    public static final String EXTRA_CHATLIST_KEY = "extra_chatlist_key";

    /**
     * Read in three places: initData stores it in sharevalue and in forwradType, and onClick reads
     * it again for the pickers.
     */
    public static final String EXTRA_TYPE_KEY = "extra_type_key";

    public static final String EXTRA_SHARE_PIC_KEY = "extra_share_pic_key";

    /**
     * Default for sharevalue when the intent has no EXTRA_TYPE_KEY.
     */
    private static int DEFAULTVALUE = 0;

    public static final int SHARE = 1;

    private EditText searchContent;

    private ImageView delete;

    /**
     * Loader id; initLoader reuses an existing loader with this id instead of creating a new one.
     */
    private static final int LOADER_SESSION = 0;

    private WebviewForwardDialog dialog;

    private List<BaseChatMessage> mBaseChatMessages;

    private ChatForwardAdapter crAdapter;

    /**
     * Unfiltered rows from the latest load; filterData does nothing while this is still null.
     */
    private List<UiSession> chatList;

    private long accountId;

    private TextView newChatList;

    private TextView mTv_select_group;

    private ListView oldChatList;

    private String name = PMDataManager.getInstance().getNickname();

    /**
     * Passed to ForwardManager's dialog from both handleMessage and onItemClick.
     */
    private int forwradType;

    private String title;

    /**
     * Handed to the forward dialog, but nothing in this class assigns it, so the dialog receives
     * null.
     */
    private String password;

    private int sharevalue;

    private ImageView icon_search;

    // 避免连点事件
    private long lastClickTime;

    private static final int FORWARD_SHOW_DIALOG = 0;

    private static final int DISMISS_SHOW_DIALOG = 1001;

    public static final String EXTRA_TYPE_LONG_CLICK_FORWARD = "extra_type_long_click_forward";

    /**
     * Read from the launching intent and echoed back unchanged in setBackData.
     */
    private boolean isFromLongClickForward;

    /**
     * FORWARD_SHOW_DIALOG expects msg.obj to be a UiSession and opens the same dialog that a row
     * tap opens; DISMISS_SHOW_DIALOG only shows a warning and sends nothing.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case FORWARD_SHOW_DIALOG:
                UiSession uiSession = (UiSession) msg.obj;
                ForwardManager.getInstance().showForwardDialog(this, uiSession, forwradType,
                        mBaseChatMessages, title, password);
                break;
            case DISMISS_SHOW_DIALOG:
                DialogFactory.warningDialog(this, R.string.dismission_chat_forbidden,
                        R.string.chat_list_know, null);
                break;
        }
    }

    /**
     * toForward 携带转发的消息
     *
     * @param activity
     * @param forwardMessageBean
     */
    public static void actionStart(Activity activity, BaseChatMessage forwardMessageBean) {
        // The message is wrapped in a one-element list because initData reads a List under
        // Params.FORWARDMESSAGE; the cast relies on ArrayList being Serializable.
        Intent intent = new Intent(activity, ForwardMessageActivity.class);
        List<BaseChatMessage> messages = new ArrayList<BaseChatMessage>();
        messages.add(forwardMessageBean);
        intent.putExtra(Params.FORWARDMESSAGE, (Serializable) messages);
        activity.startActivity(intent);
    }

    /**
     * 分享卡片
     *
     * @param activity
     * @param mVcardMessage
     * @param TYPE
     */
    public static void actionStart(Activity activity, ChatMessageVcard mVcardMessage, int TYPE) {
        // Same list wrapping as above, plus TYPE under EXTRA_TYPE_KEY, which initData stores in
        // forwradType for the forward dialog.
        Intent intent = new Intent(activity, ForwardMessageActivity.class);
        List<ChatMessageVcard> cards = new ArrayList<ChatMessageVcard>();
        cards.add(mVcardMessage);
        intent.putExtra(Params.FORWARDMESSAGE, (Serializable) cards);
        // 1分享
        intent.putExtra(EXTRA_TYPE_KEY, TYPE);
        activity.startActivity(intent);
    }

    /**
     * toResult
     *
     * @param activity
     * @param forwardMessageBean
     */
    public static void actionStartForResult(Activity activity, BaseChatMessage forwardMessageBean) {
        Intent intent = new Intent(activity, ForwardMessageActivity.class);
        List<BaseChatMessage> messages = new ArrayList<BaseChatMessage>();
        messages.add(forwardMessageBean);
        intent.putExtra(Params.FORWARDMESSAGE, (Serializable) messages);
        // Request code 6 goes back to the caller; this activity's own onActivityResult handles
        // only 7 and 8.
        activity.startActivityForResult(intent, 6);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forward_message);
        setLeftVisibility(View.GONE);// 取消返回前按钮
        setCancleVisibility(View.VISIBLE);// 取消后按钮
        setTitle(getString(R.string.chat_select_onchat));
        // initView must run first, because initData attaches the adapter to oldChatList, which
        // initView looks up.
        initView();
        initData();
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * 初始化控件及搜索过滤
     */
    private void initView() {
        icon_search = (ImageView) findViewById(R.id.forward_search_delete);
        searchContent = (EditText) findViewById(R.id.search_chat);
        newChatList = (TextView) findViewById(R.id.new_chat_list);
        mTv_select_group = (TextView) findViewById(R.id.tv_select_group);
        oldChatList = (ListView) findViewById(R.id.oldchat_list);
        // The footer is an uninflated ViewStub, which has no size. Once a list has a footer, its
        // getAdapter returns a wrapping adapter, so the real adapter is also stored as the tag.
        oldChatList.addFooterView(new ViewStub(this));
        newChatList.setOnClickListener(this);
        mTv_select_group.setOnClickListener(this);
        delete = (ImageView) findViewById(R.id.serach_chat_delete);
        // Hidden at start; onTextChanged swaps it with the search icon depending on whether the
        // box holds text.
        delete.setVisibility(View.GONE);
        searchContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    delete.setVisibility(View.VISIBLE);
                    icon_search.setVisibility(View.GONE);
                } else {
                    // The keyboard is hidden only when the text becomes empty, for example after
                    // the delete button clears it.
                    hideSoftKeyboard();
                    delete.setVisibility(View.GONE);
                    icon_search.setVisibility(View.VISIBLE);
                }
                // Runs on every edit; empty text makes filterData restore the full list.
                filterData(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The listener is re-attached after every edit so it captures the current
                // Editable. Clearing that Editable fires onTextChanged with empty text, which
                // shows the whole list again.
                delete.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ForwardMessageActivity.class);
                        s.clear();
                    }
                });
            }
        });
    }

    // 隐藏键盘
    public void hideSoftKeyboard() {
        View focusedView = getCurrentFocus();
        // Nothing happens without a focused view, because the window token comes from the focused
        // view.
        if (focusedView != null)
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
    }

    private void initData() {
        // The loader does not read this field; onCreateLoader parses the account id from the
        // current username instead.
        accountId = 1L;
        crAdapter = new ChatForwardAdapter(this);
        oldChatList.setTag(crAdapter);
        oldChatList.setAdapter(crAdapter);
        oldChatList.setOnItemClickListener(this);
        sharevalue = getIntent().getIntExtra(EXTRA_TYPE_KEY, DEFAULTVALUE);
        isFromLongClickForward = getIntent().getBooleanExtra(EXTRA_TYPE_LONG_CLICK_FORWARD, false);
        forwradType = getIntent().getIntExtra(EXTRA_TYPE_KEY, 0);
        title = getIntent().getStringExtra("extra_title");
        // Unchecked cast; every actionStart variant stores a List under this key.
        mBaseChatMessages = (List<BaseChatMessage>) getIntent().getSerializableExtra(
                Params.FORWARDMESSAGE);
        // Topic fields are cleared before any forwarding, so both sent messages and returned
        // messages carry empty topics.
        delMeetingTopic();
        // The activity itself is the handler target, so onLoadFinished can update chatList and
        // crAdapter directly.
        getLoaderManager().initLoader(LOADER_SESSION, null, new ForwardLoaderCallback());
    }

    /**
     * Matching is a case-sensitive substring test on the session name. For example, "ab" matches
     * "Cabin" but "AB" does not, and sessions with empty names never match a non-empty filter. An
     * empty filter hands chatList itself to the adapter rather than a copy.
     */
    private void filterData(String filterStr) {
        if (chatList == null) {
            return;
        }
        List<UiSession> filterDateList = new ArrayList<UiSession>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = chatList;
        } else {
            filterDateList.clear();
            for (UiSession session : chatList) {
                if (!TextUtils.isEmpty(session.name)) {
                    if (session.name.toString().indexOf(filterStr.toString()) != -1) {
                        filterDateList.add(session);
                    }
                }
            }
        }
        crAdapter.setData(filterDateList);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        // Extras are read again on each click; the local title hides the field of the same name.
        String type = getIntent().getStringExtra("extra_type");
        String title = getIntent().getStringExtra("extra_title");
        int forwardMessageType = getIntent().getIntExtra(EXTRA_TYPE_KEY, 0);
        switch (v.getId()) {
            case R.id.new_chat_list:
                // 发起聊天
                SelectContactCreateChatNewActivity.actionStartForResult(this, mBaseChatMessages,
                        forwardMessageType, title);
                break;
            case R.id.tv_select_group:
                // 发起群聊
                SelectGroupChatListActivity.actionStartForResult(this, mBaseChatMessages,
                        forwardMessageType, type, title);
                break;
        }
    }

    /**
     * 消息转发，不进入聊天界面，直接消息发送成功
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 7 and 8 are handled the same way: a successful pick is relayed to this activity's
        // caller and the activity closes. Any other result code leaves it open on the list.
        switch (requestCode) {
            case 7:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        setResult(Activity.RESULT_OK, null);
                        finish();
                    } else {
                        Bundle bundle = data.getExtras();
                        // The bean is read and returned under "forwardmessage", the same string as
                        // Params.FORWARDMESSAGE.
                        ForwardMessageBean forwardMessageBean = (ForwardMessageBean) bundle.getSerializable("forwardmessage");
                        setResult(Activity.RESULT_OK, new Intent().putExtra("forwardmessage", forwardMessageBean));
                        finish();
                    }
                }
                break;
            case 8:
                if (resultCode == Activity.RESULT_OK) {
                    if (data == null) {
                        setResult(Activity.RESULT_OK, null);
                        finish();
                    } else {
                        Bundle bundle = data.getExtras();
                        ForwardMessageBean forwardMessageBean = (ForwardMessageBean) bundle.getSerializable("forwardmessage");
                        setResult(Activity.RESULT_OK, new Intent().putExtra("forwardmessage", forwardMessageBean));
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrashTrail.getInstance().onItemClickEnter(view, position, ForwardMessageActivity.this);
        // Example: taps at 5000 ms and 5600 ms differ by 600, which is not above 1000, so the
        // second tap is dropped. lastClickTime only moves forward on taps that are accepted.
        Long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = clickTime;
            // The tag set in initData is the only way this method reaches ChatForwardAdapter.
            if (parent.getTag() == null) {
                return;
            }
            if (parent.getTag() instanceof ChatForwardAdapter) {
                UiSession uiSession = (UiSession) ((ChatForwardAdapter) parent.getTag())
                        .getItem(position);
                // groupStatus is set by the loader when the group no longer exists; such rows only
                // show a warning and forward nothing.
                if (uiSession.groupStatus) {
                    DialogFactory.warningDialog(this, getString(R.string.forward_dismiss),
                            getString(R.string.sure), null);
                } else {
                    if (uiSession.chatType.equals("friends")
                            || uiSession.chatType.equals("private")) {
                        ForwardManager.getInstance().showForwardDialog(this, uiSession,
                                forwradType, mBaseChatMessages, title, password);
                    } else {
                        ForwardManager.getInstance().showForwardDialog(this, uiSession,
                                forwradType, mBaseChatMessages, title, password);
                    }
                }
            }
        }
    }

    /**
     * Creates a session for the target, sends each message in list order with the flag set to
     * true, then finishes with RESULT_OK. An empty list still finishes the activity.
     */
    public void sendForwardMessage(String username, String chatType,
            List<BaseChatMessage> baseChatMessages) {
        BaseChatSession chatSession = PMChatBaseManager.getInstace().createChatSession(username,
                chatType);
        for (BaseChatMessage baseChatMessage : baseChatMessages) {
            chatSession.sendChatMessage(baseChatMessage, true);
        }
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    /**
     * 分享卡片
     *
     * @param username
     */
    private void sendPublicCardMessage(String username, String chatType) {
        // Only the first element of mBaseChatMessages is sent.
        PMChatBaseManager.getInstace().createChatSession(username, chatType)
                .sendChatMessage(mBaseChatMessages.get(0));
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Example: 5 returns 5 and 6 returns 6, while 3, 7 or 0 return FORWARDMESSAGETYPE (2).
     */
    private int getForwardType(int type) {
        if (type == FROM_TYPE_VALUE_FOR_ITEM_BY_ITEM) {
            return FROM_TYPE_VALUE_FOR_ITEM_BY_ITEM;
        } else if (type == FROM_TYPE_VALUE_FOR_CONBINE) {
            return FROM_TYPE_VALUE_FOR_CONBINE;
        } else {
            return FORWARDMESSAGETYPE;
        }
    }


    /**
     * Loads rows every time it starts, with no cached result. While started, any change under
     * MoMessStick.CONTENT_URI or its descendants forces a reload through the observer; stopping
     * unregisters the observer.
     */
    private static class ForwardMessageLoader extends AsyncTaskLoader<UiForwardData> {

        private ForceLoadContentObserver observer;

        private long accountId;

        private Context context;

        public ForwardMessageLoader(Context context, long accountId) {
            super(context);
            this.accountId = accountId;
            this.context = context;
            observer = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            getContext().getContentResolver().registerContentObserver(MoMessStick.CONTENT_URI,
                    true, observer);
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public UiForwardData loadInBackground() {
            // Exceptions are only printed. uiSessons is created before anything that can throw and
            // rows join it only after the loop, so a failure yields an empty list rather than a
            // partial one.
            UiForwardData result = new UiForwardData();
            try {
                /**
                 * 获取所有可转发的会话，转换为UiSession放入uiSessons，并排序
                 */
                result.uiSessons = new ArrayList<UiSession>();
                List<ChatConversationExt> chatConversationExts = PMConversationManagerExt.getInstance()
                        .getAllForwardConversation(context, accountId, true);
                final List<UiSession> temp = new ArrayList<UiSession>();
                for (ChatConversationExt ext : chatConversationExts) {
                    ChatConversation conversation = ext.getConversation();
                    UiSession uiSession = new UiSession();
                    uiSession.name = conversation.getmNickname();
                    uiSession.headUrl = conversation.getmUserHeadImg();
                    uiSession.timestamp = conversation.getmLastMsgTime();
                    uiSession.jid = conversation.getmUsername();
                    uiSession.umId = ext.getUsername();
                    uiSession.ownId = conversation.getOwnId();
                    // Rows default to a contact avatar; room and secret rows below switch to the
                    // group avatar.
                    uiSession.msgType = 2;
                    uiSession.headResId = R.drawable.ic_contact_head_default;
                    uiSession.topped = ext.isTop;
                    String groupType = conversation.getGroupType();
                    String chatType = conversation.getmConversationType();
                    uiSession.chatType = chatType;
                    uiSession.groupType = groupType;
                    // Room and secret conversations are groups. A groupType of "5" forces chatType
                    // to "secret", and groupStatus becomes true when no local group exists for the
                    // jid.
                    if ("room".equals(uiSession.chatType) || "secret".equals(uiSession.chatType)) {
                        // 群类型为5时按机密群处理
                        if ("5".equals(uiSession.groupType)) {
                            uiSession.chatType = "secret";
                        }
                        uiSession.groupStatus = !PMGroupManager.getInstance().isGroupExist(uiSession.jid);
                        uiSession.headResId = R.drawable.photo_default_group;
                    }
                    // The resolved white color value, not a resource id, is what ends up in
                    // backgroundResId.
                    int color = context.getResources().getColor(android.R.color.white);
                    uiSession.backgroundResId = color;
                    temp.add(uiSession);
                }
                result.uiSessons.addAll(temp);
                // Ordering comes from UiSession's own comparison.
                Collections.sort(result.uiSessons);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Returns true when the current user is not a member, or when the group's logical status
         * is not "1"; a missing ImGroup counts as not normal, so the result is true.
         */
        private boolean isGroupNotExit(String jid) {
            boolean isInGroup = PMGroupManager.getInstance().isExistMember(
                    JidManipulator.Factory.create().getUsername(jid),
                    PMDataManager.getInstance().getUsername());
            boolean isNormal = false;
            ImGroup imGroup = ImGroup.queryGroupSimpleInfo(context, accountId, jid);
            if (imGroup != null) {
                isNormal = "1".equals(imGroup.getLogicalStatus());
            }
            return !isInGroup || !isNormal;
        }
    }

    /**
     * 返回数据并关闭Activity
     *
     * @param v
     */
    @Override
    public void onClickClose(View v) {
        // setBackData runs before finish so the caller receives the messages with RESULT_CANCELED.
        setBackData();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity.
        setBackData();
        super.onBackPressed();
    }

    private void setBackData() {
        // Reuses the launching intent as the result, so the caller gets every original extra back,
        // with the messages now carrying blank topics.
        Intent intent = getIntent();
        intent.putExtra(Params.FORWARDMESSAGE, (Serializable) mBaseChatMessages);
        intent.putExtra(EXTRA_TYPE_LONG_CLICK_FORWARD, isFromLongClickForward);
        setResult(Activity.RESULT_CANCELED, intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    /**
     * 将会议主题改为""
     */
    private void delMeetingTopic() {
        // Changes the messages in place, so both later forwarding and setBackData see the blanked
        // topics. A null list from the intent would fail here.
        for (BaseChatMessage bean : mBaseChatMessages) {
            String topicId = bean.getTopicId();
            if (!TextUtils.isEmpty(topicId)) {
                bean.setTopicId("");
            }
            String topicName = bean.getTopicName();
            if (!TextUtils.isEmpty(topicName)) {
                bean.setTopicName("");
            }
        }
    }

    /**
     * Result of the loader; uiSessons is non-null whenever loadInBackground returns.
     */
    public static class UiForwardData {

        public List<UiSession> uiSessons;
    }

    private class ForwardLoaderCallback implements LoaderManager.LoaderCallbacks<UiForwardData> {

        @Override
        public Loader<UiForwardData> onCreateLoader(int id, Bundle args) {
            // The current username must parse as a long, or creating the loader throws
            // NumberFormatException.
            return new ForwardMessageLoader(ForwardMessageActivity.this,
                    Long.parseLong(PMDataManager.getInstance().getUsername()));
        }

        @Override
        public void onLoadFinished(Loader<UiForwardData> loader, UiForwardData data) {
            // chatList and the adapter share the same list object, so avatar updates through
            // crAdapter also reach the search source.
            if (data.uiSessons != null) {
                chatList = data.uiSessons;
                crAdapter.setData(data.uiSessons);
                // 群更新
                if (groupHeadUpdateList == null) {
                    groupHeadUpdateList = new ArrayList<ConversationExtInfo>();
                } else {
                    groupHeadUpdateList.clear();
                }
                for (UiSession session : data.uiSessons) {
                    // 只有群需要更新
                    if (!TextUtils.isEmpty(session.ownId)) {
                        if (!TextUtils.isEmpty(session.headUrl)) {
                            boolean isExists = FileUtil.isExists(session.headUrl);
                            if (!isExists) {
                                ConversationExtInfo conversationExtBean = new ConversationExtInfo();
                                conversationExtBean.setJid(session.jid);
                                conversationExtBean.setGroupOwnJid(session.ownId);
                                groupHeadUpdateList.add(conversationExtBean);
                            }
                        } else {
                            ConversationExtInfo conversationExtBean = new ConversationExtInfo();
                            conversationExtBean.setJid(session.jid);
                            conversationExtBean.setGroupOwnJid(session.ownId);
                            groupHeadUpdateList.add(conversationExtBean);
                        }
                    }
                }
                if (groupHeadUpdateList.size() > 0) {
                    // Runs only when at least one group needs an avatar; each result arrives
                    // through onFinishListener.
                    new CreateSquareAvatarTask(ForwardMessageActivity.this, 1, groupHeadUpdateList, onFinishListener).executeMultipleGroupsAsync();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<UiForwardData> loader) {

        }
    }

    /**
     * Created with the activity, so it exists before any load finishes. Results may arrive off the
     * UI thread, so updates are posted with runOnUiThread and skipped once the activity is
     * finishing.
     */
    private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

        @Override
        public void onFinished(final String groupJid, final String headPath, View view) {
            PALog.d("updateHead:", "九宫格完成,groupJid:" + groupJid);
            if (!ForwardMessageActivity.this.isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (crAdapter != null) {
                            List<UiSession> sessions = crAdapter.getData();
                            if (sessions != null) {
                                for (UiSession session : sessions) {
                                    // Only the first row with a matching jid gets the new path;
                                    // the list is refreshed even when no row matches.
                                    if (session.jid != null && session.jid.equals(groupJid)) {
                                        session.headUrl = headPath;
                                        break;
                                    }
                                }
                                crAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    };

    /** 群头像更新列表 */
    public List<ConversationExtInfo> groupHeadUpdateList;

    public static class Params {
        /**
         * Key for the message list in the launching intent, in the cancel result and in the
         * relayed picker results.
         */
        public static final String FORWARDMESSAGE = "forwardmessage";
        public static final String SEND_PERSONAGE_VCARD = "send_personage_vcard";
    }

}
