/*
 * Drives a contact picker where the user ticks friends in a sorted, letter-indexed list; the
 * selection then opens a chat, creates a group, adds members to an existing group, or is handed
 * back to the caller as a forwarding target. The static actionStart methods pack intent extras,
 * and initViewDatas and initDatas unpack them; FriendsLoader fills the list from the contact
 * manager, and QueryFriendTask replaces it while the search box has text. Each tick or untick
 * updates mUiContact, selectContacts, selectCount and the chip row in mTopLinearLayout together,
 * and refeashSearchView then resizes the chip row and the search box. The right-text tap copies
 * mUiContact into mselectMember and branches on mGroupinfo, the member count and forwardType.
 * Depending on those it starts a task, shows a confirmation dialog, opens a chat screen or returns
 * a result through setResult.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.base.basemo.MyLinearLayout;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.commons.utils.Utility;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatBean;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mochat.bean.ForwardMessageBean;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.httpmanger.CreateGroupChatTask;
import com.garnonia.mo.client.module.mochat.httpmanger.CreateGroupWithMemberTask;
import com.garnonia.mo.client.module.mochat.httpmanger.SelectAddGroupMemberTask;
import com.garnonia.mo.client.module.mochat.util.PersonageVcard;
import com.garnonia.mo.client.module.mochat.util.Tools;
import com.garnonia.mo.client.module.mochat.view.ResizeLayout;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.WebviewForwardDialog;
import com.garnonia.mo.client.module.mochat.view.messageitems.ForwardMessage;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.widgets.views.MySideBar;
import com.garnonia.view.custom.MoCheckBox;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.contact.dao.FriendsColumns;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 创建群组/添加群组中选择联系人界面
 */
@Instrumented
public class SelectContactActivity extends BackActivity implements TextWatcher, AdapterView.OnItemClickListener,
        CreateGroupChatTask.CallBackListen, ResizeLayout.OnKbChangeListener, MySideBar.OnTouchingLetterChangedListener {

    /**
     * Has the same value as the literal loader id 1 that onStart passes to initLoader.
     */
    protected static final int LOADER_FRIEND = 1;
    /**
     * Key for the account id extra written by every actionStart variant; initViewDatas assigns
     * mAccountId directly and does not read this extra.
     */
    public static final String EXTRA_ACCOUNT_ID = "accountId";
    /**
     * Key for a Gson JSON form of an ImGroup; when present, initViewDatas parses it into
     * mGroupinfo, which makes onClickRight add the picks to that group instead of creating one.
     */
    public static final String IMGROUPINFO = "imgroupinfo";
    /**
     * Key for a JSON array of UiSelectContactData; initDatas preloads it into mselectMember and
     * selectMember and appends its entries, plus the user's own id, to the fixed member list.
     */
    public static final String SINGLETOGROUPDATA = "singletogroupdata";
    /**
     * Key for a JSON array of current group members, parsed into mMSelectGroupDataList so their
     * rows show as fixed and cannot be toggled.
     */
    public static final String MIMGROUPMEMBERDATA = "mImGroupMemberData";
    /**
     * Key for the chat type; a missing or empty value becomes "no_limit", and only the exact value
     * "limit" changes analytics labels and the session types from getType.
     */
    public static final String EXTRA_CHAT_TYPE = "chatType";
    /**
     * Read into isFromSession, which gates the extra analytics event in tyMoEventGroupChat.
     */
    public static final String ISFROMSESSION = "isfromsession";
    public static final String ISFROMCHAT = "isfromchat";
    /**
     * Key for a boolean that defaults to true when absent; false hides the face-to-face group row.
     */
    public static final String FACEGROUPTYPE = "FACEGROUPTYPE";
    /**
     * Request code checked in onActivityResult; results that arrive under it are relayed upward
     * through setResult.
     */
    public static final int REQUEST_CODE_ADD_FRIENDS = 0;
    /**
     * Key for an ArrayList of FriendsContact that initDatas puts into selectContacts by user name
     * before the list loads.
     */
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_SINGLECHATTYPE = "singlechattype";
    /**
     * Key for the forwarded message payload, read back in initViewDatas as a List of
     * BaseChatMessage into mForwardMessageList.
     */
    public static final String MESSAGE = "message";
    public static final String CHATPARA = "chatPara";
    /**
     * Key for the int forward type, 0 when absent; its value chooses the branch in the confirm,
     * dialog and face-to-face row logic.
     */
    public static final String FORWARDTYPE = "type";
    /**
     * handleMessage what-code that opens the forward confirmation dialog for the
     * UiSelectContactData carried in msg.obj.
     */
    private static final int FORWARD_SHOW_DIALOG = 1002;
    /**
     * handleMessage what-code that shows a warning dialog whose button closes the screen.
     */
    public static final int DISMISS_SHOW_DIALOG = 88;
    /**
     * Existing group parsed from IMGROUPINFO; when non-null, onClickRight adds the selection to
     * this group instead of creating a new one.
     */
    protected ImGroup mGroupinfo;
    protected String chatType;
    protected int forwardType;
    protected boolean isFromChat;
    protected boolean isFromSession;
    /**
     * Passed to SelectAddGroupMemberTask, CreateGroupWithMemberTask and FriendsLoader;
     * initViewDatas sets it to 1.
     */
    public long mAccountId;
    protected TextView create_facetoface_group;
    protected MyLinearLayout ll_facetoface_group;
    protected HorizontalScrollView hScrollView;
    private ImageView icon_delete;
    /**
     * Maps a category letter to the position of that category's first row in the adapter's current
     * data; it is replaced whenever the loader or a search delivers new rows, and
     * onTouchingLetterChanged reads it.
     */
    public ArrayMap<String, Integer> indexMaps = new ArrayMap<String, Integer>();

    /**
     * Selected friends keyed by user name; onOkClick returns its values, so the map holds at most
     * one entry per friend.
     */
    protected ArrayMap<String, FriendsContact> selectContacts = new ArrayMap<String, FriendsContact>();
    /**
     * Counts ticks minus unticks and never drops below zero, because every decrement is guarded by
     * selectCount > 0.
     */
    public int selectCount = 0;

    /**
     * Horizontal row of chips, one per selected contact, each tagged with the contact's user name
     * so removeTopLinearLayout can find it.
     */
    protected LinearLayout mTopLinearLayout;
    protected EditText mSearchET;
    /**
     * Messages being forwarded, or null when the screen is not forwarding; several send handlers
     * append the typed leave-message to this same list.
     */
    protected List<BaseChatMessage> mForwardMessageList;
    /**
     * Last full list delivered by FriendsLoader, kept so afterTextChanged can restore it when the
     * search box is emptied.
     */
    private UiData mData;
    /**
     * Left margin in pixels for each chip, set from 15 dip in initViewDatas.
     */
    protected int margin;
    private String mGroupName;
    private String messageContent;
    private String mSelfUmId;
    private CommonProgressDialog mPd;
    private SelectContactAdapter adapter;
    /**
     * Own nickname, read when the activity object is constructed; the group link-forward branch
     * sets it as the origin name on the typed text.
     */
    private String name = PMDataManager.getInstance().getNickname();
    private ListView mListView;
    private MySideBar sideBar;
    private TextView sideBarText;
    private View sideBarView;
    /**
     * True while the soft keyboard is up; afterTextChanged keeps the side bar hidden in that
     * state.
     */
    private boolean isShowKeyboard = false;
    /**
     * Shared by FetchSipNoTask and QueryFriendTask; onDestroy calls cancellAllInterrupt on it.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    /**
     * Members handed to the add-member and create-group tasks; initClickData fills it from
     * mUiContact on each confirm, and the group dialogs' cancel paths take those entries back out.
     */
    protected ArrayList<UiSelectContactData> mselectMember = new ArrayList<UiSelectContactData>();
    /**
     * Copy of the members preloaded by initDatas; this class only fills it and clears it.
     */
    private ArrayList<UiSelectContactData> selectMember = new ArrayList<UiSelectContactData>();
    protected ChatPara chatPara;
    protected boolean isEnterPriseAddress;
    /**
     * Passed unchanged to both group tasks; it stays true in the code here.
     */
    protected boolean isAllJid = true;
    protected TextView mSecrctNoticeView;
    /**
     * Contacts the user has ticked, in the order they were picked; its size sets the count in the
     * right-hand text and whether that text is enabled, and the delete key removes its last entry.
     */
    private ArrayList<UiSelectContactData> mUiContact;
    /**
     * Contacts that are already members: their rows show the fixed-check image and clicks on them
     * are refused; initDatas also appends the user's own id here.
     */
    private ArrayList<UiSelectContactData> mMSelectGroupDataList;
    /**
     * Time in milliseconds of the last right-text tap that passed the 800 ms guard in
     * onClickRight.
     */
    private long lastClickTime = 0;

    /**
     * Handles two what-codes posted to this activity; the switch has no other cases, so other
     * codes do nothing here.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DISMISS_SHOW_DIALOG:
                // The warning's only button finishes the activity, so the user cannot go back to
                // picking from this state.
                DialogFactory.warningDialog(this, R.string.dismission_chat_forbidden, R.string.chat_list_know,
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                CrashTrail.getInstance().onClickEventEnter(arg0, SelectContactActivity.class);
                                finish();

                            }
                        });
                break;
            case FORWARD_SHOW_DIALOG:
                UiSelectContactData data = (UiSelectContactData) msg.obj;
                // The confirmation text is the prefix string, then the contact's display name,
                // then the suffix string.
                String caontentMsg = getString(R.string.forwarding_message_to) + data.display
                        + getString(R.string.forwarding_message_sure);
                ForwardMessage forwardMessage = new ForwardMessage(0, false, caontentMsg, data.headImageUrl, data.display,
                        0, "friends", "");
                showSingleDialog(data, forwardMessage);
                break;
        }

    }

    /**
     * Starts a plain selection; a non-null chatType is stored under SINGLETOGROUPDATA, so
     * initDatas parses it as a JSON array of preselected members, not as a chat type.
     */
    public static void actionStart(Activity context, String chatType, long accountId) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        if (chatType != null) {
            intent.putExtra(SINGLETOGROUPDATA, chatType);
        }
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(intent);
    }

    /**
     * Starts forwarding a list of messages for a result under request code 7; type and title are
     * optional extras, and extra_title is read later to build the merged-record caption.
     */
    public static void actionStartForResult(Activity context, List<BaseChatMessage> ibo, long accountId,
                                            int forwardtype, String type, String title) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(MESSAGE, (Serializable) ibo);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(FORWARDTYPE, forwardtype);
        if (type != null) {
            intent.putExtra("extra_type", type);
        }
        if (title != null) {
            intent.putExtra("extra_title", title);
        }
        context.startActivityForResult(intent, 7);
    }

    /**
     * Single-message forward, also started under request code 7.
     */
    public static void actionStartForResult(Activity context, BaseChatMessage ibo, long accountId, int forwardtype) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(MESSAGE, ibo);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(FORWARDTYPE, forwardtype);
        context.startActivityForResult(intent, 7);
    }

    /**
     * Business-card forward under request code 10; the ChatPara it carries is what onItemClick
     * passes to PersonageVcard.
     */
    public static void actionStartForResult(Activity context, ChatPara chatPara, ChatMessageVcard ibo, long accountId,
                                            int forwardtype, boolean isFromChat) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(MESSAGE, ibo);
        intent.putExtra(FORWARDTYPE, forwardtype);
        intent.putExtra(CHATPARA, chatPara);
        intent.putExtra(ISFROMCHAT, isFromChat);
        context.startActivityForResult(intent, 10);
    }

    /**
     * Adds members to an existing group: both strings are Gson JSON, the member list under
     * MIMGROUPMEMBERDATA and the group under IMGROUPINFO.
     */
    public static void actionStart(Activity context, long accountId, String mImGroupMemberData, String mGroupinfo) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(MIMGROUPMEMBERDATA, mImGroupMemberData);
        intent.putExtra(IMGROUPINFO, mGroupinfo);
        context.startActivity(intent);
    }

    /**
     * Same as the four-argument group variant, but the caller can hide the face-to-face row by
     * passing false.
     */
    public static void actionStart(Activity context, long accountId, String mImGroupMemberData, String mGroupinfo,
                                   boolean isFaceGroup) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(MIMGROUPMEMBERDATA, mImGroupMemberData);
        intent.putExtra(IMGROUPINFO, mGroupinfo);
        intent.putExtra(FACEGROUPTYPE, isFaceGroup);
        context.startActivity(intent);
    }

    /**
     * Starts from a one-to-one chat: the current partner list goes under SINGLETOGROUPDATA, and a
     * singlechattype equal to SINGLECHATTYPE (6) hides the face-to-face row.
     */
    public static void actionStart(Activity context, String chatType, String mImGroupMemberData, long accountId,
                                   int singlechattype) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        if (mImGroupMemberData != null) {
            intent.putExtra(SINGLETOGROUPDATA, mImGroupMemberData);
        }
        intent.putExtra(EXTRA_CHAT_TYPE, chatType);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(EXTRA_SINGLECHATTYPE, singlechattype);
        context.startActivity(intent);
    }

    /**
     * Minimal start that carries only the account id.
     */
    public static void actionStart(Context context, long accountId) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        context.startActivity(intent);
    }

    /**
     * Marks the screen as opened from the session list; ISFROMSESSION is written as true whatever
     * ischat holds.
     */
    public static void actionStart(Context context, long accountId, boolean ischat) {
        Intent intent = new Intent(context, SelectContactActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
        intent.putExtra(ISFROMSESSION, true);
        context.startActivity(intent);
    }

    /**
     * Lays out the screen, then reads intent data and builds the views; the title, count and
     * loader are set later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_contact);
        PALog.d("vbnm", "onCreate-------");
        // Read before initViewDatas because initDatas builds the user's own fixed entry from it.
        mSelfUmId = PMDataManager.getInstance().getUsername();
        setCancleVisibility(View.VISIBLE);
        setLeftVisibility(View.GONE);
        initViewDatas();
        // initFaceView and initShowNoticeView have empty bodies in this class.
        initFaceView();
        initShowNoticeView();
        ActivityInfo.endTraceActivity(getClass().getName());

    }

    /**
     * Empty hook that onCreate calls after the views are built.
     */
    public void initFaceView() {

    }

    /**
     * Logs a cancel event, labelled for private chat when chatType is "limit" and for group adding
     * otherwise, then lets the base class handle the tap.
     */
    @Override
    public void onClickLeft(View v) {
        if ("limit".equals(chatType)) {
            MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_privatechat),
                    getString(R.string.labelid_rightadd_privatechat_cancel));
        } else {
            MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_addgroup),
                    getString(R.string.labelid_rightadd_addgroup_cancel));
        }
        super.onClickLeft(v);
    }

    /**
     * Runs on every return to the screen, so the title, count and loader are refreshed each time,
     * not only on creation.
     */
    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(getClass().getName());
        super.onStart();
        // Cleared on every start; onClickRight uses the enterprise analytics label only while this
        // is true.
        isEnterPriseAddress = false;
        setTitle(getResources().getString(getCurrentTitleId()));
        // mUiContact must already exist here; initViewDatas creates it during onCreate, which runs
        // before onStart.
        setRightText(getString(R.string.meeting_delete_ok) + "(" + mUiContact.size() + ")");
        setRightTextVisibility(View.VISIBLE);
        // Later starts use the same id, so LoaderManager reuses the loader created on the first
        // start instead of building another.
        getLoaderManager().initLoader(1, null, new FriendsLoaderCallback());
        ActivityInfo.endStartTrace(getClass().getName());
    }

    protected void initViewDatas() {
        // Tasks and the friends loader receive this value.
        mAccountId = 1;

        chatType = getIntent().getStringExtra(EXTRA_CHAT_TYPE);
        mForwardMessageList = (List<BaseChatMessage>) getIntent().getSerializableExtra(MESSAGE);
        chatPara = (ChatPara) getIntent().getSerializableExtra(CHATPARA);
        isFromChat = getIntent().getBooleanExtra(ISFROMCHAT, false);
        isFromSession = getIntent().getBooleanExtra(ISFROMSESSION, false);
        forwardType = getIntent().getIntExtra(FORWARDTYPE, 0);
        int singlechattype = getIntent().getIntExtra(EXTRA_SINGLECHATTYPE, 0);

        // A missing or empty extra becomes "no_limit"; only the exact string "limit" changes
        // behaviour elsewhere.
        chatType = TextUtils.isEmpty(chatType) ? "no_limit" : chatType;
        String mImGroupMemberData = getIntent().getStringExtra(MIMGROUPMEMBERDATA);
        String groupInfoJson = getIntent().getStringExtra(IMGROUPINFO);
        // Defaults to true, so callers that do not pass FACEGROUPTYPE keep the face-to-face row
        // unless the forward checks below hide it.
        boolean isFaceGroup = getIntent().getBooleanExtra(FACEGROUPTYPE, true);
        Gson gson = new Gson();
        // Parsed before initDatas runs, because initDatas appends the user's own entry and the
        // preloaded members to this same list.
        if (mImGroupMemberData != null) {
            mMSelectGroupDataList = gson.fromJson(mImGroupMemberData,
                    new TypeToken<ArrayList<UiSelectContactData>>() {
                    }.getType());

        }
        if (groupInfoJson != null) {
            mGroupinfo = gson.fromJson(groupInfoJson, new TypeToken<ImGroup>() {
            }.getType());
        }

        // Must exist before onStart reads its size and before any click or key handler runs.
        mUiContact = new ArrayList<UiSelectContactData>();
        if (mUiContact.size() > 0) {
            mUiContact.clear();
        }

        // Fills selectContacts and the preloaded member lists from the intent before the adapter
        // and views are set up.
        initDatas();
        mListView = (ListView) findViewById(R.id.contact_list);
        mListView.setOnItemClickListener(this);
        // The adapter starts empty; rows arrive through setData from the loader callback or from a
        // search.
        adapter = new SelectContactAdapter(this, selectContacts);
        icon_delete = (ImageView) findViewById(R.id.icon_delete);
        // Inflated with mListView as the parent but not attached, so it gets list layout params
        // and is added further down as a header.
        View view = LayoutInflater.from(this).inflate(R.layout.select_contact_friend_layout, mListView, false);
        create_facetoface_group = (TextView) view.findViewById(R.id.tv_Group_facetoface);
        ll_facetoface_group = (MyLinearLayout) view.findViewById(R.id.ll_group_facetoface);
        // Shown only when the face-group flag is true, forwardType is none of 1, 2, 3, 4, 6 and 7,
        // and singlechattype is not 6; for example forwardType 0 from a plain start shows it, and
        // forwardType 5 also shows it.
        if (isFaceGroup && forwardType != FORWARDMESSAGETYPE && forwardType != 1 && singlechattype != SINGLECHATTYPE
                && forwardType != 3 && forwardType != 4 && forwardType != 7 && forwardType != 6) {
            ll_facetoface_group.setVisibility(View.VISIBLE);
        } else {
            ll_facetoface_group.setVisibility(View.GONE);
        }
        create_facetoface_group.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CrashTrail.getInstance().onClickEventEnter(arg0, SelectContactActivity.class);
                if ("limit".equals(chatType)) {
                    MoTCAgent.onEvent(SelectContactActivity.this,
                            getString(R.string.eventid_rightadd_privatechat), getString(R.string.face_to_face));
                } else {
                    MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_addgroup),
                            getString(R.string.face_to_face));
                }
                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.address_search),
                        getString(R.string.face_to_face));
                // Hands the current chatType to the password screen under the key "chatType".
                Intent intent = new Intent(SelectContactActivity.this, FaceToFaceGroupPassword.class);
                intent.putExtra("chatType", chatType);
                startActivity(intent);

            }
        });
        // A header added without a data object makes the list's wrapping adapter return null for
        // that row, which onItemClick treats as nothing to do.
        mListView.addHeaderView(view);
        // The empty ViewStub footer adds one row after the last contact; like the header, it has
        // no data object.
        mListView.addFooterView(new ViewStub(this));
        mListView.setAdapter(adapter);
        mSearchET = (EditText) findViewById(R.id.person_search_select_et);
        mTopLinearLayout = (LinearLayout) findViewById(R.id.ll_selected_contacts);
        // Converts 15 dip to pixels once; addToTopLinearLayout uses the result as each chip's left
        // margin.
        margin = DensityUtil.dip2px(this, 15);
        hScrollView = (HorizontalScrollView) findViewById(R.id.hs_contact_scrollView);
        ResizeLayout root = (ResizeLayout) findViewById(R.id.contact_main_rl);
        // This button returns the picked FriendsContact objects to the caller, apart from the
        // right-text flow that creates chats.
        findViewById(R.id.build_group_finish_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                onOkClick();
            }
        });
        sideBarView = findViewById(R.id.main_side_bar_container);
        sideBarText = (TextView) findViewById(R.id.main_side_bar_text);
        sideBar = (MySideBar) findViewById(R.id.main_contact_side_bar);
        sideBar.setOnTouchingLetterChangedListener(this);
        mSearchET.addTextChangedListener(this);
        // The root layout reports when the keyboard shows or hides, so the side bar can be hidden
        // while the user types.
        root.setOnkbdStateListener(this);
        icon_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CrashTrail.getInstance().onClickEventEnter(arg0, SelectContactActivity.class);
                if (!TextUtil.isEmpty(mSearchET.getText().toString())) {
                    if (mSearchET.getText().length() > 0) {
                        // Clearing the text fires afterTextChanged with an empty string, which
                        // hides this icon and restores the full list.
                        mSearchET.getText().clear();
                    }
                }
            }
        });
        mSearchET.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN handles each key press once; the false returned below
                // lets the EditText still process the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        final int size = mUiContact.size() - 1;
                        // Deleting on an empty search box removes the last selected contact
                        if (mSearchET.getText().length() <= 0) {
                            if (size >= 0) {
                                // Takes the newest pick, because mUiContact keeps selection order.
                                final UiSelectContactData uiSelectContactData = mUiContact.get(size);
                                removeTopLinearLayout(uiSelectContactData);
                                // Removing the contact from the map, the list and the chip row
                                // together keeps the three records of the selection matching.
                                selectContacts.remove(uiSelectContactData.fc.getUserName());
                                mUiContact.remove(uiSelectContactData);
                                if (selectCount > 0) {
                                    selectCount--;
                                }
                                adapter.notifyDataSetChanged();
                                refeashSearchView();
                            }
                        }

                    }
                }
                return false;
            }
        });

        // Follows the same rule as refeashSearchView: with no picks the right text is disabled,
        // otherwise enabled.
        if (mUiContact.size() < 1) {
            setRightTextEnabled(false);
            onRightTextClick(false);
            PALog.d("color", "22gray");
        } else {
            onRightTextClick(true);
            setRightTextEnabled(true);
            PALog.d("color", "22yellow");
        }

    }

    /**
     * Confirms the selection: drops rapid repeat taps, logs analytics, and copies the picks into
     * mselectMember. It then adds them to mGroupinfo, handles a single contact, or creates a new
     * group from two or more members.
     */
    @Override
    public void onClickRight(View v) {

        Calendar c = Calendar.getInstance();
        long time = c.getTimeInMillis();
        // A tap less than 800 ms after the last accepted one is dropped without updating
        // lastClickTime; for taps at 10000, 10500 and 10900 ms, the first and third run, since 500
        // is under the limit and 900 is not.
        if (time - lastClickTime < 800) {
            return;
        }
        lastClickTime = time;

        if ("limit".equals(chatType)) {
            if (isEnterPriseAddress) {
                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_enterprise_addressbook),
                        getString(R.string.labelid_enterprise_finish));
            } else {
                String event_id = null;
                // The label records whether confirming will start a one-to-one chat (one pick) or
                // a group (any other count).
                if (mUiContact.size() == 1) {
                    event_id = (getString(R.string.labelid_rightadd_privatechat_create_singlechat));
                    MoTCAgent.onEvent(SelectContactActivity.this,
                            getString(R.string.eventid_rightadd_privatechat), event_id);
                } else {
                    event_id = (getString(R.string.labelid_rightadd_privatechat_create_groupchat));
                    MoTCAgent.onEvent(SelectContactActivity.this,
                            getString(R.string.eventid_rightadd_privatechat), event_id);
                }
                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_privatechat),
                        getString(R.string.labelid_rightadd_privatechat_sure));
                // A second event carries the shared map from MoTCAgent.getTyMap, and it is sent
                // only when that map exists.
                ArrayMap<String, Object> value = MoTCAgent.getTyMap();
                if (value != null) {
                    MoTCAgent.onEvent(SelectContactActivity.this,
                            getString(R.string.eventid_rightadd_privatechat), event_id, value);
                }
            }
        } else {
            if (isEnterPriseAddress) {
                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_enterprise_addressbook),
                        getString(R.string.labelid_enterprise_finish));
            } else {

                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_addgroup),
                        getString(R.string.labelid_rightadd_addgroup_sure));

            }
        }

        // Must run before the branch below, which reads mselectMember.
        initClickData();

        if (mGroupinfo != null) {
            SelectAddGroupMemberTask mTask = new SelectAddGroupMemberTask(SelectContactActivity.this,
                    mselectMember, mAccountId, isAllJid, chatType);
            mTask.setCallBackListen(new SelectAddGroupMemberTask.CallBackListen() {

                @Override
                public void onSucceed(CreateGroupChatResult result) {
                    if (mPd != null && mPd.isShowing()) {
                        mPd.dismiss();
                    }

                    tyMoEventGroupChat(mGroupinfo.getGroupChatId());
                    dealPrivateToSecretGroupSuccess(result);
                    finish();
                }

                @Override
                public void OnError(CreateGroupChatResult joinGroupVO) {
                    if (mPd != null && mPd.isShowing()) {
                        mPd.dismiss();
                    }
                    // Result code 500 shows the group-full message and any other failure shows the
                    // general joining error; the screen closes in both cases.
                    if (500 == joinGroupVO.getResultCode()) {
                        Toast.makeText(SelectContactActivity.this, R.string.group_detail_group_full, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Toast.makeText(SelectContactActivity.this, R.string.group_detail_joining_error,
                                Toast.LENGTH_LONG).show();
                    }
                    finish();
                }

                @Override
                public void onPreStart() {
                    // A new dialog is created on each start, and the success and error callbacks
                    // dismiss it only while it is still showing.
                    mPd = new CommonProgressDialog(SelectContactActivity.this);
                    mPd.setMessage(getCurrentCreateSecrctGroupProgressTips());
                    mPd.show();
                }
            });
            // The target group is passed to executeParallel as the task's single argument.
            mTask.executeParallel(new ImGroup[]{mGroupinfo});
        } else {
            // Counts mselectMember rather than mUiContact, so members preloaded by initDatas count
            // too: one preloaded partner plus one pick makes two and creates a group.
            int number = mselectMember.size();
            if (number > 0) {
                if (1 == number) {
                    UiSelectContactData st = mselectMember.get(0);
                    // Exactly one member goes to the single-contact path instead of creating a
                    // one-person group.
                    dealSingleContactToChat(st);

                } else {
                    // Default group name built from the first two display names; "Ann" and "Bob"
                    // give "Ann、Bob...". dealGroupSuccessToChat reuses it in the dialog text.
                    mGroupName = mselectMember.get(0).display + "、" + mselectMember.get(1).display + "...";
                    // All three branches build the same task with this activity as its callback,
                    // so onPreStart, onSucceed and OnError below handle the outcome.
                    if (forwardType == FORWARDMESSAGETYPE) {
                        CreateGroupWithMemberTask mTask = new CreateGroupWithMemberTask(SelectContactActivity.this,
                                mselectMember, mAccountId, mGroupName, chatType, isAllJid);
                        mTask.setCallBackListen(SelectContactActivity.this);
                        mTask.executeParallel(new CreateGroupChatBean[0]);
                    } else if (forwardType == 3) {
                        CreateGroupWithMemberTask mTask = new CreateGroupWithMemberTask(SelectContactActivity.this,
                                mselectMember, mAccountId, mGroupName, chatType, isAllJid);
                        mTask.setCallBackListen(SelectContactActivity.this);
                        mTask.executeParallel(new CreateGroupChatBean[0]);
                    } else {
                        CreateGroupWithMemberTask mTask = new CreateGroupWithMemberTask(SelectContactActivity.this,
                                mselectMember, mAccountId, mGroupName, chatType, isAllJid);
                        mTask.setCallBackListen(SelectContactActivity.this);
                        mTask.executeParallel(new CreateGroupChatBean[0]);
                    }
                }

            } else {
                // Reached when nothing was picked and nothing was preloaded.
                Toast.makeText(this, R.string.im_select_contact_group, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Appends each picked contact that is not already present; contains uses UiSelectContactData's
     * equality, so a preloaded member that compares equal is not added twice.
     */
    protected void initClickData() {
        // Passes false, as refeashSearchView does for an empty selection; the dialogs' cancel
        // paths pass true again.
        onRightTextClick(false);
        for (int i = 0; i < mUiContact.size(); i++) {
            UiSelectContactData uiSelectContactData = mUiContact.get(i);
            if (!mselectMember.contains(uiSelectContactData)) {
                mselectMember.add(uiSelectContactData);
            }
        }
    }

    /**
     * Passes forward type 0, which sends the confirm handler to its last branch, so it returns a
     * ForwardMessageBean.
     */
    private void showGroupSelectDialog(final ForwardMessage data, final CreateGroupChatResult object) {
        showGroupSelectDialog(data, object, 0);
    }

    /**
     * Sends the extra group analytics event only when the screen was opened from the session list
     * and MoTCAgent.getTyMap returns a map; the map gets the group id under "groupid" and a label
     * chosen by chatType.
     */
    protected void tyMoEventGroupChat(String groupId) {
        if (isFromSession) {
            ArrayMap<String, Object> value = MoTCAgent.getTyMap();
            if (value != null) {
                value.put("groupid", groupId);
                if ("limit".equals(chatType)) {
                    MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.labelid_chat_msg_rightadd),
                            getString(R.string.eventid_rightadd_privatechat), value);
                } else {
                    MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.labelid_chat_msg_rightadd),
                            getString(R.string.my_group_addgroup), value);
                }
            }

        }
    }

    /**
     * On confirm, type 1 sends the local path of the first forwarded message as an image into the
     * new room and returns only the type. Type 7 returns the room id as a card target. Any other
     * type returns a ForwardMessageBean that describes the room and carries mForwardMessageList.
     */
    private void showGroupSelectDialog(final ForwardMessage data, final CreateGroupChatResult object,
                                       final int forwardtype) {
        DialogFactory.ShowForwardMessageDialog(this, data, getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                CrashTrail.getInstance().onClickEventEnter(arg0, SelectContactActivity.class);
                onRightTextClick(true);
                // Undoes initClickData, so the next confirm rebuilds mselectMember from
                // mUiContact.
                mselectMember.removeAll(mUiContact);
            }
        }, getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                if (mForwardMessageList != null) {
                    if (1 == forwardtype) {
                        String jid = object.getValue();
                        PMChatBaseManager.getInstace().createChatSession(jid, "room")
                                .sendImageMessage(((ChatMessageImage) mForwardMessageList.get(0)).getmLocalPath());
                        setResult(Activity.RESULT_OK, new Intent().putExtra("extra_type_key", forwardtype));
                        finish();
                    } else if (7 == forwardtype) {
                        sendPublicCard(object.getValue(), "room");
                    } else {
                        ForwardMessageBean forwardMessageBean = new ForwardMessageBean();
                        forwardMessageBean.setJid(object.getValue());
                        forwardMessageBean.setChatType("room");
                        forwardMessageBean.setHeadUrl(object.getIconUrl());
                        forwardMessageBean.setName(object.getGroupName());
                        forwardMessageBean.setBaseChatMessageList(mForwardMessageList);
                        forwardMessageBean.setForwardMessageType(forwardtype);
                        setResult(Activity.RESULT_OK, new Intent().putExtra("selectforwardmessage", forwardMessageBean));
                        finish();
                    }
                }
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            // Dismissing with back or a tap outside does the same clean-up as the cancel button.
            @Override
            public void onCancel(DialogInterface arg0) {
                mselectMember.removeAll(mUiContact);
                onRightTextClick(true);
            }
        });
    }

    /**
     * Preloads selections from the intent: FriendsContact extras go into selectContacts, and the
     * SINGLETOGROUPDATA JSON becomes both the starting mselectMember and a set of fixed entries.
     */
    public void initDatas() {
        ArrayList<FriendsContact> friendList = (ArrayList<FriendsContact>) getIntent().getSerializableExtra(EXTRA_LIST);
        if (friendList != null) {
            for (FriendsContact st : friendList) {
                selectContacts.put(st.getUserName(), st);
            }
        }
        // This local shadows the chatType field; the string here is JSON, not a chat type.
        String chatType = getIntent().getStringExtra(SINGLETOGROUPDATA);

        if (!TextUtils.isEmpty(chatType)) {
            List<UiSelectContactData> mForwardedTreeSet = new Gson().fromJson(chatType,
                    new TypeToken<ArrayList<UiSelectContactData>>() {
                    }.getType());
            PALog.d("dangeset", "--------------" + mForwardedTreeSet);
            if (mselectMember != null) {
                mselectMember.clear();
                mselectMember.addAll(mForwardedTreeSet);
            }
            if (selectMember != null) {
                selectMember.clear();
                selectMember.addAll(mForwardedTreeSet);
            }
            if (mMSelectGroupDataList == null) {
                mMSelectGroupDataList = new ArrayList<UiSelectContactData>();
            }
            // An entry that holds only the user's own user name; it matches list rows through
            // UiSelectContactData's equality, which is how the own row is treated as already
            // chosen.
            UiSelectContactData uiSelectContactData = new UiSelectContactData();
            FriendsContact friendsContact = new FriendsContact();
            friendsContact.setUsername(mSelfUmId);
            uiSelectContactData.fc = friendsContact;

            // The contains check stops a repeat call from adding the own entry twice; the
            // preloaded members below are appended without such a check.
            if (!mMSelectGroupDataList.contains(uiSelectContactData))
                mMSelectGroupDataList.add(uiSelectContactData);

            if (mForwardedTreeSet != null) {
                mMSelectGroupDataList.addAll(mForwardedTreeSet);
            }
        }
    }

    /**
     * Returns a new ArrayList of the map's values under "selectFriends" with RESULT_OK, then
     * closes.
     */
    public void onOkClick() {
        Collection<FriendsContact> selection = selectContacts.values();
        Intent data = new Intent().putExtra("selectFriends", new ArrayList<FriendsContact>(selection));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Only afterTextChanged does any work; the other two TextWatcher callbacks are empty.
     */
    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
    }

    /**
     * A non-empty query starts a QueryFriendTask on the trimmed text; an empty query restores the
     * full loader list and its index at once, if the loader has delivered.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        if (arg0.length() > 0) {
            if ("limit".equals(chatType)) {
                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_privatechat),
                        getString(R.string.labelid_rightadd_privatechat_serch));
            } else {
                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_addgroup),
                        getString(R.string.labelid_rightadd_addgroup_serch));
            }
            icon_delete.setVisibility(View.VISIBLE);
            // Each keystroke starts its own task; QueryFriendTask.onSuccess skips results once the
            // box is empty, so a late search cannot replace the restored full list.
            new QueryFriendTask(tracker, this.getApplicationContext()).executeParallel(arg0.toString().trim());
        } else {
            icon_delete.setVisibility(View.GONE);
            if (mData != null) {
                adapter.setData(mData.datas);
                indexMaps = mData.indexMaps;
            }
        }
        // The side bar ends hidden while the keyboard is up and visible otherwise.
        UiUtilities.setVisibilitySafe(sideBar, View.GONE);
        if (isShowKeyboard) {
            UiUtilities.setVisibilitySafe(sideBar, View.GONE);
        } else {
            UiUtilities.setVisibilitySafe(sideBar, View.VISIBLE);
        }

    }

    /**
     * On show, the side bar is hidden at once; on hide, mHandler brings it back after 250 ms.
     * isShowKeyboard records the state for afterTextChanged.
     */
    @Override
    public void onKeyBoardStateChange(int state) {
        switch (state) {
            case ResizeLayout.KEYBOARD_STATE_SHOW:
                UiUtilities.setVisibilitySafe(sideBar, View.GONE);
                isShowKeyboard = true;
                break;
            case ResizeLayout.KEYBOARD_STATE_HIDE:
                isShowKeyboard = false;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UiUtilities.setVisibilitySafe(sideBar, View.VISIBLE);
                    }
                }, 250);
                break;
        }
    }

    /**
     * Callback from CreateGroupWithMemberTask: closes the progress dialog, logs the new group id
     * and passes the result to dealGroupSuccessToChat.
     */
    @Override
    public void onSucceed(CreateGroupChatResult object) {
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
        tyMoEventGroupChat(object.getValue());
        dealGroupSuccessToChat(object);

    }

    /**
     * Failure closes the progress dialog and shows the toast from dealGroupErrorToChat; the screen
     * stays open.
     */
    @Override
    public void OnError(CreateGroupChatResult object) {
        if (mPd != null && mPd.isShowing()) {
            mPd.dismiss();
        }
        dealGroupErrorToChat();

    }

    /**
     * Runs before the create-group task starts; the message comes from
     * getCurrentCreateGroupProgressTips.
     */
    @Override
    public void onPreStart() {
        mPd = new CommonProgressDialog(this);
        mPd.setMessage(getCurrentCreateGroupProgressTips());
        mPd.show();
    }

    /**
     * Toggles the tapped row's checkbox first, then reads its new state to choose between
     * selecting and unselecting, so the row's check and the selection lists change together.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, final View view, int index, long id) {
        CrashTrail.getInstance().onItemClickEnter(view, index, SelectContactActivity.this);

        SelectContactAdapter.ViewHolder viewHolder = (SelectContactAdapter.ViewHolder) view.getTag();
        if (viewHolder != null && viewHolder.selectBtn != null) {
            viewHolder.selectBtn.toggle();
        }
        // Uses the list's own adapter so that positions include the header; the header and footer
        // rows give null.
        UiSelectContactData ui = (UiSelectContactData) arg0.getAdapter().getItem(index);

        // Rows for which onItemEnabeled returns true are ignored; in this class it returns false.
        if (ui == null || onItemEnabeled(ui)) {
            return;
        }
        // Existing members cannot be picked: their checkbox is disabled and the click stops here.
        if (viewHolder != null && mMSelectGroupDataList != null && mMSelectGroupDataList.contains(ui)
                && viewHolder.selectBtn != null) {
            viewHolder.selectBtn.setEnabled(false);
            viewHolder.selectBtn.setClickable(false);
            return;
        }

        FriendsContact fc = ui.fc;
        if (viewHolder != null && viewHolder.selectBtn != null && viewHolder.selectBtn.isChecked()) {
            if ("limit".equals(chatType)) {
                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_privatechat),
                        getString(R.string.labelid_rightadd_privatechat_select_contact));
            } else {
                MoTCAgent.onEvent(SelectContactActivity.this, getString(R.string.eventid_rightadd_addgroup),
                        getString(R.string.labelid_rightadd_addgroup_select_contact));
            }
            // With forward type 4 and nothing to forward, tapping a contact sends the personal
            // card at once through PersonageVcard with chatPara, and the contact is not added to
            // the selection.
            if (forwardType == 4 && mForwardMessageList == null) {
                PersonageVcard.getInstance().sendPersonageVcard(this, ui, chatPara);
                return;
            }

            if (fc != null) {
                // Keyed by user name, so the map keeps at most one entry per friend.
                selectContacts.put(fc.getUserName(), fc);
            }
            mUiContact.add(ui);
            addToTopLinearLayout(ui);
            selectCount++;
        } else {
            if (fc != null) {
                selectContacts.remove(fc.getUserName());
            }
            mUiContact.remove(ui);
            removeTopLinearLayout(ui);
            if (selectCount > 0) {
                selectCount--;
            }
        }
        // Clearing the search after each tap fires afterTextChanged, which puts the full list
        // back; refeashSearchView then updates the count and the widths.
        mSearchET.getText().clear();
        refeashSearchView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Hook that can exclude a row: true makes onItemClick ignore it, and getView passes the result
     * to setEnabledSafe for the row's checkbox.
     */
    public boolean onItemEnabeled(UiSelectContactData ui) {
        return false;
    }

    /**
     * Jumps the list to the first row of the touched letter using indexMaps and shows the letter
     * in the overlay; "?" scrolls to the top and hides the overlay. A letter missing from the map
     * still shows in the overlay but does not scroll.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        if ("?".equals(s)) {
            mListView.setSelection(0);
            sideBarText.setText(null);
            UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
            return;
        }

        Integer pos = indexMaps.get(s);
        if (pos != null) {
            mListView.setSelection(pos);
        }
        sideBarText.setText(s);
        UiUtilities.setVisibilitySafe(sideBarView, View.VISIBLE);
    }

    @Override
    public void onClickClose(View v) {
        finish();
    }

    /**
     * Hides the letter overlay when the finger leaves the side bar.
     */
    @Override
    public void onTouchingLetterEnd() {
        UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
    }

    /**
     * Adds a chip at the end of the row with the fixed left margin, then scrolls the row fully
     * right so the new chip is visible.
     */
    protected void addToTopLinearLayout(final UiSelectContactData data) {
        View view = getSelectItemView(data);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = margin;
        mTopLinearLayout.addView(view, lp);
        // Posted rather than called at once, so the scroll runs after the new child has been laid
        // out.
        hScrollView.post(new Runnable() {

            @Override
            public void run() {
                hScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });// 重新定位
    }

    /**
     * Removes the first chip whose tag equals the contact's user name and then stops, so each call
     * removes at most one chip; a contact without a chip leaves the row unchanged.
     */
    protected void removeTopLinearLayout(UiSelectContactData data) {
        int len = mTopLinearLayout.getChildCount();
        for (int i = 0; i < len; i++) {
            View v = mTopLinearLayout.getChildAt(i);
            String tag = (String) v.getTag();
            if (data.fc.getUserName().equals(tag)) {
                mTopLinearLayout.removeView(v);
                break;
            }
        }
    }

    /**
     * Builds a chip. The name falls back to the FriendsContact nickname when display is empty. The
     * head image is downloaded through the environment's image action URL, with the head URL
     * encoded as the imageUrl query parameter, and headImageResId as the fallback.
     */
    protected View getSelectItemView(final UiSelectContactData data) {
        View selectView = getLayoutInflater().inflate(R.layout.contact_bottom_add_groupchat_item, null);
        HeadRoundAngleImageView icon = (HeadRoundAngleImageView) selectView
                .findViewById(R.id.iv_contact_bottom_selected);
        TextView tv = (TextView) selectView.findViewById(R.id.tv_name);
        // removeTopLinearLayout matches on this tag.
        selectView.setTag(data.fc.getUserName());
        if (tv != null) {
            tv.setText(TextUtil.isEmpty(data.display) ? data.fc.getNickname() : data.display);
        }
        ImageData id = new ImageData();
        id.url = data.headImageUrl;
        id.downloadUrl = MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(id.url);
        id.resId = data.headImageResId;
        id.needCookie = true;
        if (icon != null) {
            icon.loadImage(id);
        }
        // Tapping a chip unselects that contact: it leaves the map, the list and the row, and
        // notifyDataSetChanged redraws its list row as unchecked.
        selectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                if (data.fc != null) {
                    selectContacts.remove(data.fc.getUserName());
                }
                mUiContact.remove(data);
                mTopLinearLayout.removeView(v);
                if (selectCount > 0) {
                    selectCount--;
                }
                refeashSearchView();
                adapter.notifyDataSetChanged();
            }
        });
        return selectView;
    }

    /**
     * Brings the right text and the layout in line with mUiContact: enabled with the count when
     * there is a pick, disabled at zero. It then splits the screen width between the chip row and
     * the search box.
     */
    protected void refeashSearchView() {
        if (mUiContact.size() < 1) {
            setRightTextEnabled(false);
            onRightTextClick(false);
            PALog.d("color", "11gray");
        } else {
            onRightTextClick(true);
            setRightTextEnabled(true);
            PALog.d("color", "11yellow");
        }
        setRightText(getString(R.string.meeting_delete_ok) + "(" + mUiContact.size() + ")");
        setRightTextVisibility(View.VISIBLE);
        int searchIcon = DensityUtil.dip2px(this, 10);
        int sWidth = getScrollViewWidth(mTopLinearLayout, searchIcon);
        // The search box takes whatever width the chip row leaves; a 720 px screen with a 500 px
        // row gives it 220 px.
        int scrWidth = Tools.getScreenWidth(this) - sWidth;
        setViewWidth(hScrollView, sWidth);
        setViewWidth(mSearchET, scrWidth);
    }

    /**
     * Treats every chip as being as wide as the last one, adds the gap to each, and caps the row
     * so that only whole chips fit. With a 100 px chip and a 20 px gap, three chips give
     * 120*3+20=380. With maxWidth 540, five chips give 620, which is over the cap, so the width
     * becomes 540-(520%120)=500, room for four chips.
     */
    protected int getScrollViewWidth(LinearLayout linearLayout, int searchIcon) {
        int sizeWidth = 0;
        int childCount = linearLayout.getChildCount();
        int scrWidth = Tools.getScreenWidth(this);
        if (childCount > 0) {
            View childView = linearLayout.getChildAt(childCount - 1);
            // measure(0, 0) passes unspecified size specs, so the chip reports its natural width
            // even before layout.
            childView.measure(0, 0);
            sizeWidth = childView.getMeasuredWidth();
        }
        int oneSize = sizeWidth + searchIcon;
        int hsWidth = oneSize * childCount + searchIcon;
        int maxWidth = scrWidth - DensityUtil.dip2px(this, 90);// 单位dip
        if (hsWidth > maxWidth) {
            hsWidth = maxWidth - (maxWidth - searchIcon) % oneSize;
        }
        return hsWidth;
    }

    /**
     * Changes only the width and sets the params again so the view is laid out anew.
     */
    protected void setViewWidth(View v, int sizeWidth) {
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = sizeWidth;
        v.setLayoutParams(layoutParams);
    }

    /**
     * Stops running search and lookup tasks through the tracker, then empties the shared
     * collections.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tracker.cancellAllInterrupt();
        if (indexMaps != null) {
            indexMaps.clear();
        }
        if (selectContacts != null) {
            selectContacts.clear();
        }
        if (selectMember != null) {
            selectMember.clear();
        }
        if (mselectMember != null) {
            mselectMember.clear();
        }
    }

    /**
     * Handles only REQUEST_CODE_ADD_FRIENDS, and only with RESULT_OK. Types 3 and 4 pass up
     * unchanged, type 7 becomes a card result, and a returned ForwardMessageBean passes up.
     * Otherwise the JSON under selectFriendsData replaces the current selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_ADD_FRIENDS:
                if (resultCode == Activity.RESULT_OK) {
                    int forwardType = data.getIntExtra("extra_type_key", 0);
                    if (forwardType == 3 || forwardType == 4) {
                        setResult(RESULT_OK, data);
                        finish();
                    } else if (forwardType == 7) {
                        sendPublicCard(data.getStringExtra("extra_username_key"),
                                data.getStringExtra("extra_chattype_key"));
                    } else {
                        Bundle bundle = data.getExtras();
                        ForwardMessageBean forwardMessageBean = (ForwardMessageBean) bundle
                                .getSerializable("selectforwardmessage");
                        if (forwardMessageBean != null) {
                            setResult(Activity.RESULT_OK, new Intent().putExtra("selectforwardmessage",
                                    forwardMessageBean));
                            finish();
                        } else {
                            String d = data.getStringExtra("selectFriendsData");
                            List<UiSelectContactData> uis = new Gson().fromJson(d,
                                    new TypeToken<ArrayList<UiSelectContactData>>() {
                                    }.getType());
                            showNewAddFrientView(uis);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Replaces the selection with the returned contacts. The old chips are removed first, and new
     * chips take head images from matching loaded rows where found. mUiContact is then swapped for
     * the new list before the count and widths are refreshed.
     */
    private void showNewAddFrientView(List<UiSelectContactData> uis) {
        List<UiSelectContactData> datas = new ArrayList<UiSelectContactData>();
        if (mData != null) {
            datas = mData.datas;
        }
        int size = mUiContact.size();
        for (int i = 0; i < size; i++) {
            removeTopLinearLayout(mUiContact.get(i));
        }
        if (datas != null) {
            // When nothing has loaded yet, every chip uses the default search head image.
            if (datas.size() == 0) {
                int lessNum = uis.size();
                for (int j = 0; j < lessNum; j++) {
                    uis.get(j).headImageResId = (R.drawable.ic_contact_head_search);
                    addToTopLinearLayout(uis.get(j));
                }
            } else {
                int lessNum = uis.size();
                int allNum = datas.size();
                for (int j = 0; j < lessNum; j++) {
                    for (int k = 0; k < allNum; k++) {
                        if (uis.get(j).fc.getUserName().equals(datas.get(k).fc.getUserName())) {
                            uis.get(j).headImageUrl = (datas.get(k).headImageUrl);
                            uis.get(j).headImageResId = (datas.get(k).headImageResId);
                        } else {
                            uis.get(j).headImageResId = (R.drawable.ic_contact_head_search);
                        }
                    }
                    addToTopLinearLayout(uis.get(j));
                }
            }

        }
        mUiContact.clear();
        mUiContact.addAll(uis);
        refeashSearchView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the normalised chat type, which is "no_limit" when none was passed.
     */
    protected String getChatType() {
        return chatType;
    }

    /**
     * Title resource applied on each onStart.
     */
    protected int getCurrentTitleId() {
        return R.string.im_select_contact;
    }

    /**
     * Handles a confirm with exactly one member. Without a jid, it first looks the user up through
     * FetchSipNoTask. With a jid, types 5, 6 and 3 show the forward dialog, type 4 goes to the
     * card flow, and other types open a one-to-one chat, except types 1, 2 and 7, which do nothing
     * here.
     */
    protected void dealSingleContactToChat(final UiSelectContactData chatData) {
        if (chatData.jid == null) {
            FetchSipNoTask SipNoTask = new FetchSipNoTask(tracker, this.getApplicationContext(), chatData.fc.getUserName());
            SipNoTask.executeParallel(new Void[0]);
        } else if (forwardType != 1 && forwardType != FORWARDMESSAGETYPE && forwardType != 7) {
            if (forwardType == 5) {
                // The dialog text includes the message count: three messages give the first
                // string, then 3, then the second string.
                int size = mForwardMessageList.size();
                dialog = DialogFactory.ShowForwardWebviewMessageDialog(
                        SelectContactActivity.this,
                        new ForwardMessage(1, false, getString(R.string.forward_title), chatData.headImageUrl,
                                PMDataManager.getInstance().getContext().getResources()
                                        .getString(R.string.forward_item_by_item) + size
                                        + PMDataManager.getInstance().getContext().getResources()
                                        .getString(R.string.forward_item_by_item_message), 0, "friends",
                                chatData.display), getString(R.string.cancel),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                onRightTextClick(true);
                                mselectMember.removeAll(mUiContact);

                            }
                        }, getString(R.string.forward_send), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                boolean hasLeavingMessage = false;
                                // Reads the typed text from the dialog field, which holds the
                                // dialog assigned just above.
                                String messageContent = dialog.geteditText();
                                if (!TextUtils.isEmpty(messageContent)) {
                                    hasLeavingMessage = true;
                                    ChatMessageText b = new ChatMessageText();
                                    b.setMsgContent(messageContent);
                                    b.setmContentType(0);
                                    // The typed text is appended to mForwardMessageList itself and
                                    // flagged through hasLeavingMessage, so the caller receives it
                                    // as the last message.
                                    mForwardMessageList.add(b);
                                }
                                sendMessageToSingleChat(chatData, forwardType, null, hasLeavingMessage);

                            }
                        });
            } else if (forwardType == 6) {
                // The caller's extra_title plus the chat-record suffix forms mergeTitle, which
                // becomes the bean's title; the dialog shows it after the combine prefix.
                String intent = getIntent().getStringExtra("extra_title");
                String mergeTitle = intent
                        + PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_conbine_chat_record);
                String title = PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_conbine) + mergeTitle;
                dialog = DialogFactory.ShowForwardWebviewMessageDialog(
                        SelectContactActivity.this,
                        new ForwardMessage(1, false, getString(R.string.forward_title), chatData.headImageUrl,
                                title, 0, "friends", chatData.display), getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                onRightTextClick(true);
                                mselectMember.removeAll(mUiContact);

                            }
                        }, getString(R.string.forward_send), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                if (chatData != null && mForwardMessageList != null) {
                                    boolean hasLeavingMessage = false;
                                    String messageContent = dialog.geteditText();
                                    if (!TextUtils.isEmpty(messageContent)) {
                                        hasLeavingMessage = true;
                                        ChatMessageText b = new ChatMessageText();
                                        b.setMsgContent(messageContent);
                                        b.setmContentType(0);
                                        mForwardMessageList.add(b);
                                    }
                                    sendMessageToSingleChat(chatData, forwardType, mergeTitle, hasLeavingMessage);
                                }

                            }
                        });
            } else if (forwardType == 3) {
                // Type 3 expects the first forwarded message to be a link message, and the dialog
                // shows its title.
                ChatMessageForwardSlink forwardLinkMessage = (ChatMessageForwardSlink) mForwardMessageList.get(0);
                dialog = DialogFactory.ShowForwardWebviewMessageDialog(
                        SelectContactActivity.this,
                        new ForwardMessage(1, false, getString(R.string.forward_title), chatData.headImageUrl,
                                getString(R.string.message_notification_link) + forwardLinkMessage.getTitle(), 0,
                                "friends", chatData.display), getString(R.string.cancel),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                onRightTextClick(true);
                                mselectMember.removeAll(mUiContact);
                            }
                        }, getString(R.string.forward_send), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                String messageContent = dialog.geteditText();
                                // This branch copies the list before adding the typed text, so
                                // mForwardMessageList stays unchanged; the result goes back
                                // through the user name, chat type and list extras.
                                List<BaseChatMessage> forwardMsgList = new ArrayList<BaseChatMessage>();
                                forwardMsgList.addAll(mForwardMessageList);
                                if (!TextUtils.isEmpty(messageContent)) {
                                    ChatMessageText b = new ChatMessageText();
                                    b.setMsgContent(messageContent);
                                    b.setmContentType(0);
                                    forwardMsgList.add(b);
                                }
                                sendForwardMessage(chatData.jid, "friends", forwardMsgList);

                            }
                        });
            } else if (forwardType == 4) {
                // getType("friends") gives "private" for "limit" chats and "friends" otherwise.
                PersonageVcard.getInstance().showSingleSendPersonageVcard(this,
                        (ChatMessageVcard) mForwardMessageList.get(0), chatData, getType("friends"));
            } else {
                // Opens the chat without finishing this screen.
                ChatActivity.actionStart(SelectContactActivity.this, chatData.jid, "friends",
                        chatData.display, chatData.headImageUrl, chatData.fc.getUserName());
            }
        }
    }


    /**
     * Packs the contact, the forward list, the type, the optional title and the leave-message flag
     * into a ForwardMessageBean under "selectforwardmessage", sets RESULT_OK and closes.
     */
    private void sendMessageToSingleChat(UiSelectContactData chatData, int forwardType, String title,
                                         boolean hasLeavingMessage) {
        ForwardMessageBean forwardMessageBean = new ForwardMessageBean();
        forwardMessageBean.setJid(chatData.jid);
        forwardMessageBean.setChatType("friends");
        forwardMessageBean.setHeadResId(chatData.headImageResId);
        forwardMessageBean.setHeadUrl(chatData.headImageUrl);
        forwardMessageBean.setName(chatData.display);
        forwardMessageBean.setUmId(chatData.fc.getUserName());
        forwardMessageBean.setBaseChatMessageList(mForwardMessageList);

        forwardMessageBean.setForwardMessageType(forwardType);
        if (title != null) {
            forwardMessageBean.setTitle(title);
        }
        forwardMessageBean.setHasLeaveMessage(hasLeavingMessage);
        setResult(Activity.RESULT_OK, new Intent().putExtra("selectforwardmessage", forwardMessageBean));
        finish();
    }

    /**
     * Posts a confirmation dialog to the UI thread, so callers on other threads can use it.
     * Confirming acts only for type 1, sending the first forwarded image into a one-to-one
     * session; cancelling clears all of mselectMember.
     */
    public void sendForwardMessage(final UiSelectContactData conversation, final int forwardMessageType,
                                   final ForwardMessage forwardMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFactory.ShowForwardMessageDialog(SelectContactActivity.this, forwardMessage,
                        getString(R.string.cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                onRightTextClick(true);
                                mselectMember.clear();

                            }
                        }, getString(R.string.sure), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                if (conversation != null && mForwardMessageList != null) {
                                    if (1 == forwardMessageType) {
                                        String jid = conversation.jid;
                                        PMChatBaseManager.getInstace().createChatSession(jid, "friends")
                                                .sendImageMessage(((ChatMessageImage) mForwardMessageList.get(0))
                                                        .getmLocalPath());
                                        setResult(Activity.RESULT_OK, new Intent().putExtra("extra_type_key",
                                                forwardMessageType));
                                        finish();
                                    }
                                }

                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface arg0) {
                        mselectMember.clear();
                        onRightTextClick(true);
                    }
                });
            }
        });
    }

    /**
     * Clears every member, including any preloaded by initDatas, unlike the removeAll used by the
     * group dialogs.
     */
    public void deleteUselessData() {
        mselectMember.clear();
    }

    /**
     * Confirming returns a bean for forward type 2 or a card target for type 7; other types do
     * nothing on confirm.
     */
    private void showSingleDialog(final UiSelectContactData b, final ForwardMessage forwardMessage) {
        DialogFactory.ShowForwardMessageDialog(this, forwardMessage, getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                onRightTextClick(true);
                deleteUselessData();
            }
        }, getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                if (b != null && mForwardMessageList != null) {

                    if (forwardType == FORWARDMESSAGETYPE) {
                        ForwardMessageBean forwardMessageBean = new ForwardMessageBean();
                        forwardMessageBean.setJid(b.jid);
                        forwardMessageBean.setChatType("friends");
                        forwardMessageBean.setHeadResId(b.headImageResId);
                        forwardMessageBean.setHeadUrl(b.headImageUrl);
                        forwardMessageBean.setName(b.display);
                        forwardMessageBean.setUmId(b.fc.getUserName());
                        forwardMessageBean.setBaseChatMessageList(mForwardMessageList);
                        setResult(Activity.RESULT_OK, new Intent().putExtra("selectforwardmessage", forwardMessageBean));
                        finish();
                    } else if (forwardType == 7) {
                        sendPublicCard(b.jid, "friends");
                    }
                }

            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                deleteUselessData();
                onRightTextClick(true);
            }
        });

    }

    /**
     * After a group is created, shows the step that matches forwardType. Types 1, 2 and 7 get a
     * plain text dialog naming mGroupName, types 5, 6 and 3 get the editable forward dialog, and
     * type 4 goes to the card flow with the session type from getType("room"). Any other type
     * shows a success toast and opens the new group chat.
     */
    protected void dealGroupSuccessToChat(final CreateGroupChatResult object) {
        if (object != null) {
            if (forwardType == 1) {
                ForwardMessage forwardMessage;
                String caontentMsg = getString(R.string.forwarding_message_to) + mGroupName
                        + getString(R.string.forwarding_message_sure);
                forwardMessage = new ForwardMessage(0, true, caontentMsg, "", mGroupName, 0, "room", "");
                showGroupSelectDialog(forwardMessage, object, forwardType);
            } else if (forwardType == FORWARDMESSAGETYPE) {
                ForwardMessage forwardMessage;
                String caontentMsg = getString(R.string.forwarding_message_to) + mGroupName
                        + getString(R.string.forwarding_message_sure);
                forwardMessage = new ForwardMessage(0, true, caontentMsg, "", mGroupName, 0, "room", "");
                // Uses the two-argument overload, so the confirm handler runs with type 0 and
                // returns a ForwardMessageBean.
                showGroupSelectDialog(forwardMessage, object);
            } else if (forwardType == 7) {
                ForwardMessage forwardMessage;
                String caontentMsg = getString(R.string.forwarding_message_to) + mGroupName
                        + getString(R.string.forwarding_message_sure);
                forwardMessage = new ForwardMessage(0, true, caontentMsg, "", mGroupName, 0, "room", "");
                showGroupSelectDialog(forwardMessage, object, 7);
            } else if (forwardType == 5) {
                int size = mForwardMessageList.size();
                dialog = DialogFactory.ShowForwardWebviewMessageDialog(
                        SelectContactActivity.this,
                        new ForwardMessage(1, false, getString(R.string.forward_title), "",
                                PMDataManager.getInstance().getContext().getResources()
                                        .getString(R.string.forward_item_by_item)
                                        + size
                                        + PMDataManager.getInstance().getContext().getResources()
                                        .getString(R.string.forward_item_by_item_message), 0, "room",
                                mGroupName), getString(R.string.cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                onRightTextClick(true);
                                mselectMember.removeAll(mUiContact);

                            }
                        }, getString(R.string.forward_send), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                if (mForwardMessageList != null) {
                                    boolean hasLeavingMessage = false;
                                    String messageContent = dialog.geteditText();
                                    if (!TextUtils.isEmpty(messageContent)) {
                                        hasLeavingMessage = true;
                                        ChatMessageText b = new ChatMessageText();
                                        b.setMsgContent(messageContent);
                                        b.setmContentType(0);
                                        mForwardMessageList.add(b);
                                    }
                                    sendMessageToGroup(object, forwardType, null, hasLeavingMessage);
                                }

                            }
                        });
            } else if (forwardType == 6) {
                String intent = getIntent().getStringExtra("extra_title");
                String mergeTitle = intent
                        + PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_conbine_chat_record);
                String title = PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_conbine) + mergeTitle;
                dialog = DialogFactory.ShowForwardWebviewMessageDialog(
                        SelectContactActivity.this,
                        new ForwardMessage(1, false, getString(R.string.forward_title), "", title, 0, "room",
                                mGroupName), getString(R.string.cancel), new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                onRightTextClick(true);
                                mselectMember.removeAll(mUiContact);
                            }
                        }, getString(R.string.forward_send), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                if (mForwardMessageList != null) {
                                    boolean hasLeavingMessage = false;
                                    String messageContent = dialog.geteditText();
                                    if (!TextUtils.isEmpty(messageContent)) {
                                        hasLeavingMessage = true;
                                        ChatMessageText b = new ChatMessageText();
                                        b.setMsgContent(messageContent);
                                        b.setmContentType(0);
                                        mForwardMessageList.add(b);
                                    }
                                    sendMessageToGroup(object, forwardType, mergeTitle, hasLeavingMessage);
                                }

                            }
                        });
            } else if (forwardType == 3) {
                ChatMessageForwardSlink forwardLinkMessage = (ChatMessageForwardSlink) mForwardMessageList.get(0);
                dialog = DialogFactory.ShowForwardWebviewMessageDialog(
                        SelectContactActivity.this,
                        new ForwardMessage(1, false, getString(R.string.forward_title), "",
                                getString(R.string.message_notification_link) + forwardLinkMessage.getTitle(), 0,
                                "room", mGroupName), getString(R.string.cancel),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                onRightTextClick(true);
                                mselectMember.removeAll(mUiContact);
                            }
                        }, getString(R.string.forward_send), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactActivity.class);
                                if (mForwardMessageList != null) {
                                    messageContent = dialog.geteditText();
                                    List<BaseChatMessage> forwardMsgList = new ArrayList<BaseChatMessage>();
                                    forwardMsgList.addAll(mForwardMessageList);
                                    if (!TextUtils.isEmpty(messageContent)) {
                                        ChatMessageText b = new ChatMessageText();
                                        b.setMsgContent(messageContent);
                                        // Only this group link branch sets an origin name and user
                                        // id on the typed text.
                                        b.setmOriginName(name);
                                        String umId = PMDataManager.getInstance().getUsername();
                                        b.setmOriginJid(umId);
                                        b.setmContentType(0);
                                        forwardMsgList.add(b);
                                    }
                                    // Returns the new room id with chat type "room" and the copied
                                    // list.
                                    sendForwardMessage(object.getValue(), "room", forwardMsgList);
                                }

                            }
                        });

            } else if (forwardType == 4) {
                PersonageVcard.getInstance().showGroupSendPersonageVcard(this,
                        (ChatMessageVcard) mForwardMessageList.get(0), object, getType("room"));
            } else {
                Toast.makeText(this, R.string.create_group_successful, Toast.LENGTH_LONG).show();
                ChatActivity.actionStart(this, object.getValue(), "room", object.getGroupName(),
                        object.getIconUrl(), "");
            }

        }
    }

    /**
     * Room counterpart of sendMessageToSingleChat: the bean takes its id, icon and name from the
     * task result.
     */
    private void sendMessageToGroup(final CreateGroupChatResult object, int forwardType, String title,
                                    boolean hasLeavingMessage) {
        ForwardMessageBean forwardMessageBean = new ForwardMessageBean();
        forwardMessageBean.setJid(object.getValue());
        forwardMessageBean.setChatType("room");
        forwardMessageBean.setHeadUrl(object.getIconUrl());
        forwardMessageBean.setName(object.getGroupName());

        forwardMessageBean.setBaseChatMessageList(mForwardMessageList);

        forwardMessageBean.setForwardMessageType(forwardType);
        if (title != null) {
            forwardMessageBean.setTitle(title);
        }
        forwardMessageBean.setHasLeaveMessage(hasLeavingMessage);
        setResult(Activity.RESULT_OK, new Intent().putExtra("selectforwardmessage", forwardMessageBean));
        finish();
    }

    /**
     * Maps a session type to the value passed to PersonageVcard. With chatType "limit", "room"
     * becomes "secret" and anything else "private"; otherwise "room" stays "room" and anything
     * else becomes "friends".
     */
    private String getType(String sessionType) {
        if ("limit".equals(chatType)) {
            if ("room".equals(sessionType)) {
                sessionType = "secret";
            } else {
                sessionType = "private";
            }
        } else {
            if ("room".equals(sessionType)) {
                sessionType = "room";
            } else {
                sessionType = "friends";
            }
        }
        return sessionType;
    }

    /**
     * Default failure handling; it leaves the screen open.
     */
    protected void dealGroupErrorToChat() {
        Toast.makeText(this, R.string.create_group_failed, Toast.LENGTH_LONG).show();
    }

    /**
     * Compared with forwardType; the value 2 also hides the face-to-face row and is skipped by the
     * single-contact and FetchSipNoTask chat paths.
     */
    protected static final int FORWARDMESSAGETYPE = 2;
    /**
     * Compared with the singlechattype extra in initViewDatas; a match hides the face-to-face row.
     */
    protected static final int SINGLECHATTYPE = 6;
    /**
     * Most recently shown editable forward dialog; the send handlers read the typed text from this
     * field.
     */
    private WebviewForwardDialog dialog;

    /**
     * Empty hook called at the end of onCreate.
     */
    protected void initShowNoticeView() {

    }

    /**
     * Progress text shown while a new group is being created.
     */
    protected int getCurrentCreateGroupProgressTips() {
        return R.string.loading_create_group_tip;
    }

    /**
     * Progress text shown while members are being added to mGroupinfo.
     */
    protected int getCurrentCreateSecrctGroupProgressTips() {
        return R.string.group_detail_joining;
    }

    /**
     * 私密群变更
     *
     * @param result
     */
    protected void dealPrivateToSecretGroupSuccess(CreateGroupChatResult result) {
        // Opens the group's chat screen from the add-member result; onClickRight's success handler
        // finishes this screen right after.
        ChatActivity.actionStart(this, result.getValue(), "room", result.getGroupName(), result.getIconUrl(),
                "");
    }

    /**
     * Returns the target and a message list under extra_type_key, extra_username_key,
     * extra_chattype_key and extra_chatlist_key, with the current forwardType as the type, then
     * closes.
     */
    public void sendForwardMessage(String mUsername, String mChatType, List<BaseChatMessage> list) {
        Intent data = new Intent();
        data.putExtra("extra_type_key", forwardType);
        data.putExtra("extra_username_key", mUsername);
        data.putExtra("extra_chattype_key", mChatType);
        data.putExtra("extra_chatlist_key", (Serializable) list);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Card result: type 7 is written out explicitly, together with the target id and chat type.
     */
    private void sendPublicCard(String jid, String chatType) {
        Intent intent = new Intent();
        intent.putExtra("extra_type_key", 7);
        intent.putExtra("extra_username_key", jid);
        intent.putExtra("extra_chattype_key", chatType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Looks up one user by name in the background to get a jid, a nickname and a head URL when the
     * picked contact has no jid.
     */
    private class FetchSipNoTask extends MoAsyncTask<Void, Void, UiSelectContactData> {
        private Context c;
        private String uid;

        public FetchSipNoTask(MoAsyncTask.Tracker tracker, Context c, String username) {
            super(tracker);
            // Stores the application context, which is used only to read the error string.
            this.c = c.getApplicationContext();
            this.uid = username;
        }

        @Override
        protected UiSelectContactData doInBackground(Void... params) {
            UiSelectContactData data = new UiSelectContactData();
            FriendsContact femp = new FriendsContact();
            try {
                // The result is whatever the listener has written by the time getUserInfo returns,
                // because data is returned right after the call; if the listener has not run by
                // then, error and jid are both still unset.
                PMContactManager.getInstance().getUserInfo(uid, new FriendProcessListener() {
                    @Override
                    public void onFinishFriend(int i, ContactProcessResult contactProcessResult) {

                    }

                    @Override
                    public void onQueryFinish(FriendsContact friendsContact) {
                        if (friendsContact == null) {
                            data.error = c.getString(R.string.login_error_server_data);
                        } else {
                            data.display = friendsContact.getNickname();
                            data.headImageUrl = friendsContact.getImagePath();
                            data.jid = friendsContact.getUserName();
                            femp.setUsername(friendsContact.getUserName());
                            data.fc = femp;
                        }
                    }

                    @Override
                    public void onQueryByMixFinish(List<FriendsContact> list) {

                    }
                });
            } catch (Exception e) {
                // Any exception from the lookup becomes the server-data error message.
                data.error = c.getString(R.string.login_error_server_data);
            }
            return data;
        }

        @Override
        protected void onSuccess(UiSelectContactData data) {
            // Without an error, types 2 and 1 do nothing, type 4 shows the card dialog, and other
            // types open the chat and finish; an error shows a toast and closes the screen.
            if (data.error == null) {
                if (forwardType != FORWARDMESSAGETYPE && forwardType != 1) {
                    if (forwardType == 4) {
                        PersonageVcard.getInstance().showSingleSendPersonageVcard(SelectContactActivity.this,
                                (ChatMessageVcard) mForwardMessageList.get(0), data, getType("friends"));
                    } else {
                        ChatActivity.actionStart(SelectContactActivity.this, data.jid, "friends", data.display,
                                data.headImageUrl, data.fc.getUserName());
                        finish();
                    }
                }
            } else {
                Toast.makeText(SelectContactActivity.this, data.error, Toast.LENGTH_LONG).show();
                finish();
            }
        }

    }

    /**
     * Loads every friend as sorted rows plus a letter index, and loads again whenever the friends
     * content URI reports a change while the loader is started.
     */
    private static class FriendsLoader extends AsyncTaskLoader<UiData> {

        private long accountId;
        private String mSelfUmId;
        private Loader<UiData>.ForceLoadContentObserver observer;

        public FriendsLoader(Context context, long accountId, String mSelfUmId) {
            super(context);
            this.accountId = accountId;
            this.mSelfUmId = mSelfUmId;
            observer = new ForceLoadContentObserver();
        }

        @Override
        protected void onStartLoading() {
            // Registering with notifyForDescendants true lets changes under the friends URI also
            // reach ForceLoadContentObserver, which asks the loader to load again.
            getContext().getContentResolver().registerContentObserver(FriendsColumns.CONTENT_URI, true, observer);
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // Unregistering means a stopped screen does not reload on contact changes;
            // onStartLoading registers again and forces a fresh load.
            getContext().getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public UiData loadInBackground() {
            UiData data = new UiData();
            List<UiSelectContactData> list = new ArrayList<UiSelectContactData>();
            data.datas = list;
            data.indexMaps = new ArrayMap<String, Integer>();
            try {
                List<FriendsContact> fcList = PMContactManager.getInstance().getFriendsContactList();
                for (FriendsContact fc : fcList) {
                    UiSelectContactData ui = new UiSelectContactData();
                    ui.id = fc.getId();
                    ui.jid = fc.getUserName();
                    ui.fc = fc;
                    // Uses the nickname, or the remark name when the nickname is empty.
                    ui.display = TextUtil.isEmpty(fc.getNickname()) ? fc.getRemarkName() : fc.getNickname();
                    ui.headImageResId = R.drawable.ic_contact_head_search;
                    ui.headImageUrl = fc.getImagePath();
                    ui.pinyin = fc.getPinyin();
                    // The category comes from the pinyin and the sort key from the category, both
                    // through Utility.
                    ui.category = Utility.convert2Category(ui.pinyin);
                    ui.sortKey = Utility.convert2SortKey(ui.category);
                    list.add(ui);
                }
                // Sorts by UiSelectContactData's natural order before indexing, so each category's
                // first row sets its index position.
                Collections.sort(list);
                ArrayMap<String, Integer> indexMaps = new ArrayMap<String, Integer>();
                processIndex(list, indexMaps);
                data.indexMaps = indexMaps;
            } catch (Exception e) {
                // On failure, the rows added so far come back unsorted, with an empty index map.
                e.printStackTrace();
            }
            return data;
        }

        /**
         * Records the position of the first row in each category and flags that row to show its
         * header. Categories A, A, B, C, C give the map {A:0, B:2, C:3}, and rows 0, 2 and 3 get
         * showCategory.
         */
        private void processIndex(List<UiSelectContactData> datas, Map<String, Integer> map) {
            int i = 0;
            for (UiSelectContactData ui : datas) {
                String cat = ui.category;
                if (!map.containsKey(cat)) {
                    map.put(cat, i);
                    ui.showCategory = true;
                }
                i++;
            }
        }

    }

    /**
     * Searches friends by keyword in the background and builds rows and an index the same way as
     * FriendsLoader, but leaves out rows without a user name and the user's own row.
     */
    private class QueryFriendTask extends MoAsyncTask<String, Void, UiData> {
        private long accountId = 1;

        public QueryFriendTask(MoAsyncTask.Tracker tracker, Context context) {
            super(tracker);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected UiData doInBackground(String... params) {
            UiData data = new UiData();
            List<UiSelectContactData> list = new ArrayList<UiSelectContactData>();
            data.datas = list;
            data.indexMaps = new ArrayMap<String, Integer>();
            String keyword = params[0];
            try {
                List<FriendsContact> fcList = PMContactManager.getInstance().getFriendsListByKey(keyword, false);
                for (FriendsContact fc : fcList) {
                    // Leaves out entries with an empty user name and the signed-in user.
                    if (!TextUtils.isEmpty(fc.getUserName()) && !mSelfUmId.equals(fc.getUserName())) {
                        UiSelectContactData ui = new UiSelectContactData();
                        ui.id = fc.getId();
                        ui.jid = fc.getUserName();
                        ui.fc = fc;
                        ui.display = TextUtil.isEmpty(fc.getNickname()) ? fc.getRemarkName() : fc.getNickname();
                        ui.headImageResId = R.drawable.ic_contact_head_search;
                        ui.headImageUrl = fc.getImagePath();
                        ui.pinyin = (fc.getPinyin());
                        ui.category = Utility.convert2Category(ui.pinyin);
                        ui.sortKey = Utility.convert2SortKey(ui.category);

                        list.add(ui);
                    }
                }
                Collections.sort(list);
                ArrayMap<String, Integer> indexMaps = new ArrayMap<String, Integer>();
                processIndex(list, indexMaps);
                data.indexMaps = indexMaps;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        private void processIndex(List<UiSelectContactData> datas, Map<String, Integer> map) {
            int i = 0;
            for (UiSelectContactData ui : datas) {
                String cat = ui.category;
                if (!map.containsKey(cat)) {
                    map.put(cat, i);
                    ui.showCategory = true;
                }
                i++;
            }
        }

        /**
         * Results that arrive after the box was emptied are dropped, so the restored full list
         * stays on screen.
         */
        @Override
        protected void onSuccess(UiData data) {
            if (mSearchET.getText().length() == 0) {
                return;
            }
            adapter.setData(data.datas);
            indexMaps = data.indexMaps;
            if (isFinishing()) {
                return;
            }
        }
    }

    /**
     * Holds the row list together with its category-to-position index; both the loader and the
     * search task return it.
     */
    private static class UiData {
        List<UiSelectContactData> datas;
        ArrayMap<String, Integer> indexMaps;
    }

    /**
     * Connects the loader to the adapter: each delivery becomes the full list kept in mData and
     * the active index map, and it replaces the adapter data even while search results are
     * showing.
     */
    private class FriendsLoaderCallback implements LoaderManager.LoaderCallbacks<UiData> {

        @Override
        public Loader<UiData> onCreateLoader(int arg0, Bundle arg1) {
            return new FriendsLoader(SelectContactActivity.this, mAccountId, mSelfUmId);
        }

        @Override
        public void onLoadFinished(Loader<UiData> loader, UiData data) {
            mData = data;
            adapter.setData(data.datas);
            indexMaps = data.indexMaps;
        }

        @Override
        public void onLoaderReset(Loader<UiData> arg0) {
        }

    }

    /**
     * Renders rows from whatever list setData last received; getCount is 0 until the first
     * delivery.
     */
    private class SelectContactAdapter extends BaseAdapter {
        private List<UiSelectContactData> datas = null;
        private Context context;

        public SelectContactAdapter(Context c, ArrayMap<String, FriendsContact> selsectContacts) {
            this.context = c;
        }

        public void setData(List<UiSelectContactData> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns null before any data arrives.
            return datas != null ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the item id.
            return position;
        }

        /**
         * Reuses convertView and its ViewHolder when one is given; returns null if a recycled view
         * has no holder or the row is null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            View v = convertView;
            if (v == null) {
                vh = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(context);
                v = inflater.inflate(R.layout.activity_select_contact_item, parent, false);
                vh.headView = (HeadRightAngleThirtySixImageView) v.findViewById(R.id.head_view);
                vh.nickName = (TextView) v.findViewById(R.id.contact_nick);
                vh.selectBtn = (MoCheckBox) v.findViewById(R.id.contact_selected_id);
                vh.catalogView = (TextView) v.findViewById(R.id.tv_category);
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }
            if (vh == null) {
                return null;
            }
            UiSelectContactData ui = datas.get(position);
            if (ui == null) {
                return null;
            }
            // Sets the checkbox's enabled state from onItemEnabeled before choosing its image.
            UiUtilities.setEnabledSafe(vh.selectBtn, onItemEnabeled(ui));
            // Three row states, checked in order: an existing member shows the fixed image and is
            // not clickable, a current pick is checked, and anything else is unchecked; an
            // existing member takes the first state even if it is also picked.
            if (mMSelectGroupDataList != null && mMSelectGroupDataList.contains(ui)) {
                vh.selectBtn.setImageResource(R.drawable.checkbox_select_enable);
                vh.selectBtn.setClickable(false);
            } else if (mUiContact.contains(ui)) {
                vh.selectBtn.setImageResource(R.drawable.checkbox_select);
                vh.selectBtn.setChecked(true);
                PALog.d("zxc", "meiyou22");
            } else {
                PALog.d("zxc", "you22");
                vh.selectBtn.setImageResource(R.drawable.checkbox_no_select);
                vh.selectBtn.setChecked(false);
            }
            if (vh.nickName != null) {
                vh.nickName.setText(ui.display);
            }
            if (vh.catalogView != null) {
                vh.catalogView.setText(ui.category);
            }
            // Shows the category header only on the first row of each category, as flagged by
            // processIndex.
            UiUtilities.setVisibilitySafe(vh.catalogView, ui.showCategory ? View.VISIBLE : View.GONE);
            if (vh.headView != null) {
                ImageData id = new ImageData();
                id.url = ui.headImageUrl;
                // Same image request as the chips: the environment's image action URL with the
                // encoded head URL, plus the resource fallback and the cookie flag.
                id.downloadUrl = MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(id.url);
                id.resId = ui.headImageResId;
                id.needCookie = true;
                vh.headView.loadImage(id);
            }
            return v;
        }

        /**
         * Views cached per row through setTag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            HeadRightAngleThirtySixImageView headView;
            TextView nickName;
            MoCheckBox selectBtn;
            TextView catalogView;
        }
    }
}
