/*
 * Base screen for choosing chat members from a searchable, letter-indexed list. onCreate calls
 * initRootView, initView and initData in that order. Subclasses assign the adapter in initAdapter,
 * fill uiContactList in initData and then call onLoadDataFinish. Typing in the search header
 * filters uiContactList into searchUiContactList, and an empty box restores the full list. Both
 * paths go through showData, which toggles the empty panel and gives the "all members" entry the
 * group avatar. If no avatar URL came with the intent, one is built from the members' icons and
 * the current user's image and arrives through mHandler to update that entry.
 */
package com.garnonia.mo.client.module.mochat.activity.chooseMember;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.adapter.ChooseMemberBaseAdapter;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.info.MemberInfo;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.widgets.views.MySideBar;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：选择好友界面
 */
@Instrumented
public class ChooseMemberBaseActivity extends BackActivity
        implements TextWatcher, AdapterView.OnItemClickListener,
        MySideBar.OnTouchingLetterChangedListener {
    /**
     * Intent extra keys read in initView: chat type, chat id, preselected members and the group
     * avatar URL.
     */
    public static final String INTENT_KEY_CHATTYPE = "chatType";
    public static final String INTENT_KEY_USERNAME = "userName";
    public static final String INTENT_KEY_MEMEBER_LIST = "memberList";
    public static final String INTENT_KEY_GROUP_AVATAR_URL = "group_avatar_url";
    /**
     * Result extra keys through which subclasses return the chosen name and id.
     */
    public static final String RETURN_REMEMBER_NAME = "Return_remember";
    public static final String RETURN_REMEMBER_UMID = "Return_remember_umid";
    /**
     * 处理：选人界面中, 群头像网络图片Uri的回调
     */
    public static final int HANDLE_ON_GROUP_AVATAR_REFRESH = 0x3fe;
    /**
     * Read from the intent after the adapter is created, so it is set by the time subclasses run
     * initData, but not inside initAdapter.
     */
    protected String chatType;
    /**
     * Holds the username part of the INTENT_KEY_USERNAME extra, after JidManipulator strips it at
     * the end of initView.
     */
    protected String chatId;
    protected HorizontalScrollView hScrollView;
    /** 多选LinearLayout */
    protected LinearLayout mTopLinearLayout;
    /** 错误面板 */
    protected LinearLayout error_panel;
    /** 搜索框 */
    protected EditText mSearchET;
    /** 选人界面：群头像网络图片Uri */
    protected String groupAvatarUrl;
    /** 列表 */
    protected SideslipListView memberListView;
    /** 搜索框 */
    protected View searchView;
    /** 用户A-Z筛选下标 */
    protected ArrayMap<String, Integer> screens;
    /**
     * Letter to row index within the data list, not counting the search header; subclasses fill it
     * while loading and onTouchingLetterChanged adds the header count.
     */
    protected ArrayMap<String, Integer> indexMaps = new ArrayMap<>();
    /** A-Z悬浮提示容器 */
    protected View sideBarView;
    /** A-Z悬浮 */
    protected TextView sideBarText;
    protected MySideBar sideBar;
    /** 多选控件之间的距离 */
    protected int margin;
    /** 用户选择的用户信息 */
    protected ArrayList<MemberInfo> selectedContactList = new ArrayList<>();
    /** 用户数据 */
    protected List<MemberInfo> uiContactList = new ArrayList<>();
    /** 搜索到的数据 */
    protected List<MemberInfo> searchUiContactList = new ArrayList<>();
    /**
     * Left null here; subclasses must assign it in initAdapter, because showData, handleMessage
     * and onLoadDataFinish all call it.
     */
    protected ChooseMemberBaseAdapter adapter;
    private ImageView icon_delete;
    /**
     * Passes the URI to mHandler as a HANDLE_ON_GROUP_AVATAR_REFRESH message instead of updating
     * views here; the group id and view arguments are not used.
     */
    private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {
        @Override
        public void onFinished(String groupId, String imgUri, View voiceView) {
            //选人界面：已收到群头像网络图片Uri
            mHandler.obtainMessage(HANDLE_ON_GROUP_AVATAR_REFRESH, imgUri).sendToTarget();

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /************************************init*************************************/
        //init root view
        initRootView();
        //init view
        initView();
        //init data
        initData();
    }

    /**
     * init root view
     */
    protected void initRootView() {
        setContentView(R.layout.activity_choose_member_base);
    }

    /**
     * init data
     */
    protected void initData() {

    }

    /**
     * init view
     */
    protected void initView() {
        /*************************memberListView*************************/
        memberListView = (SideslipListView) findViewById(R.id.memberListView);
        // Inflated without a parent and added as the list's header, which shifts every data row
        // down by one list position.
        searchView = getLayoutInflater().inflate(R.layout.activity_choose_member_base_search_paec, null, false);
        initSearchView();
        sideBarView = findViewById(R.id.main_side_bar_container);
        sideBarText = (TextView) findViewById(R.id.main_side_bar_text);
        sideBar = (MySideBar) findViewById(R.id.main_contact_side_bar);
        sideBar.setOnTouchingLetterChangedListener(this);
        memberListView.addHeaderView(searchView);
        memberListView.setOnItemClickListener(this);
        // Read before initAdapter and before any loading, so showData can assign it to the "all"
        // entry; when empty, onLoadDataFinish requests one.
        groupAvatarUrl = getIntent().getStringExtra(INTENT_KEY_GROUP_AVATAR_URL);
        screens = new ArrayMap<>();
        /*************************adapter*************************/
        initAdapter();
        memberListView.setAdapter(adapter);
        /*************************getIntent*************************/
        chatId = getIntent().getStringExtra(INTENT_KEY_USERNAME);
        chatType = getIntent().getStringExtra(INTENT_KEY_CHATTYPE);
        // Replaces the empty list created with the field; it becomes null when the intent has no
        // member list.
        selectedContactList = (ArrayList<MemberInfo>) getIntent().getSerializableExtra(INTENT_KEY_MEMEBER_LIST);
        chatId = JidManipulator.Factory.create().getUsername(chatId);

    }

    /**
     * 选人界面：更新群头像
     */
    private void handleGroupAvatarUrl() {

        // Collects the icon URL of every non-null member, then the current user's image path, and
        // starts one CreateSquareAvatarTask for chatId. Nothing is requested when uiContactList is
        // null.
        List<String> imgUris = new ArrayList<>();
        if (uiContactList != null) {
            //获取群成员的头像Uri
            for (MemberInfo memberInfo : uiContactList) {
                if (memberInfo != null) {
                    imgUris.add(memberInfo.getIconUrl());
                }
            }
            FriendsContact mFriendsContact = PMDataManager.getInstance().getUserInformation();
            if (mFriendsContact != null) {
                imgUris.add(mFriendsContact.getImagePath());
            }
            //请求创建网络群头像图片Uri
            CreateSquareAvatarTask createSquareAvatarTask
                    = new CreateSquareAvatarTask(ChooseMemberBaseActivity.this, chatId, imgUris, onFinishListener);
            createSquareAvatarTask.executeOneGroup();
        }

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            /************************************选人界面：群头像网络图片Uri的回调*************************************/
            case HANDLE_ON_GROUP_AVATAR_REFRESH:
                // An empty URI is ignored, so the previous groupAvatarUrl and entry icon stay as
                // they were.
                String imgUri = (String) msg.obj;
                if (!TextUtils.isEmpty(imgUri)) {
                    groupAvatarUrl = imgUri;
                    List<MemberInfo> list = adapter.getData();
                    // Only the first entry whose nickname equals the chat_choose_all_reminder text
                    // gets the avatar; that text is how the "all members" entry is recognised.
                    for (MemberInfo memberInfo : list) {
                        if (!TextUtils.isEmpty(memberInfo.getNickame())
                                && memberInfo.getNickame().equals(getResources().getString(R.string.chat_choose_all_reminder))) {
                            memberInfo.setIconUrl(groupAvatarUrl);
                            break;
                        }
                    }
                    // Hands the same list back to the adapter so the changed icon is shown.
                    adapter.setData(list);
                }
                break;
            default:
                break;
        }
    }

    /**
     * init adapter
     */
    protected void initAdapter() {

    }

    /**
     * 侧边字母索引变化后的回调
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        // "?" scrolls to the top, clears the bubble text and hides the bubble.
        if ("?".equals(s)) {
            memberListView.setSelection(0);
            sideBarText.setText(null);
            UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
        } else {
            Integer selection = indexMaps.get(s);
            if (selection != null) {
                // Adds the header count; for example, letter "C" stored at index 5 selects list
                // position 6 with the single search header.
                memberListView.setSelection(selection + memberListView.getHeaderViewsCount());
            }
            sideBarText.setText(s);
            UiUtilities.setVisibilitySafe(sideBarView, View.VISIBLE);
        }
    }

    /**
     * 侧边字母索引触摸结束
     */
    @Override
    public void onTouchingLetterEnd() {
        // Hides the letter bubble when the finger leaves the side bar.
        UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
    }

    /**
     * 创建搜索
     */
    private void initSearchView() {
        // A 15dp spacing converted to pixels for the current screen density.
        margin = DensityUtil.dip2px(this, 15);
        hScrollView = (HorizontalScrollView) searchView
                .findViewById(R.id.hs_contact_scrollView);
        mTopLinearLayout = (LinearLayout) searchView
                .findViewById(R.id.ll_selected_contacts);
        mSearchET = (EditText) searchView.findViewById(R.id.person_search_select_et);
        icon_delete = (ImageView) searchView.findViewById(R.id.icon_delete);
        error_panel = (LinearLayout) searchView.findViewById(R.id.error_panel);
        mSearchET.addTextChangedListener(this);
        icon_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ChooseMemberBaseActivity.class);
                // Clears only non-empty text; clearing fires afterTextChanged, which hides this
                // icon and shows the full list.
                if (!TextUtil.isEmpty(mSearchET.getText().toString())
                        && mSearchET.getText().length() > 0) {
                    mSearchET.getText().clear();
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Only records the click; subclasses map the position to a member.
        CrashTrail.getInstance().onItemClickEnter(view, position, ChooseMemberBaseActivity.class);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Input is trimmed, so spaces alone count as empty and show the whole list.
        if (s.toString().trim().length() > 0) {
            icon_delete.setVisibility(View.VISIBLE);
            showSearch(s.toString().trim());
        } else {
            icon_delete.setVisibility(View.GONE);
            showAll();
        }
    }

    protected void showSearch(String input) {
        // Cleared first so results from the previous query do not build up.
        searchUiContactList.clear();
        findSearch(input);
        showData(searchUiContactList);
    }

    protected void findSearch(String input) {
        for (MemberInfo contact : uiContactList) {
            // Nickname matching is case-sensitive, while pinyin and jid are lowercased on both
            // sides; for example "zh" matches pinyin "ZhangSan". Null fields are skipped.
            if ((contact.getNickame() != null && contact.getNickame()
                    .contains(input))
                    ||
                    (contact.getPinyin() != null && contact.getPinyin()
                            .toLowerCase().contains(input.toLowerCase()))
                    ||
                    (contact.getJid() != null && contact.getJid().toLowerCase()
                            .contains(input.toLowerCase()))) {
                searchUiContactList.add(contact);
            }
        }
    }

    /**
     * 加载联系人对应列表
     */
    protected void onLoadDataFinish() {
        // Called by subclasses once uiContactList is filled: shows the full list, sets the adapter
        // on the list again, and requests a group avatar only if none was passed in.
        showAll();
        memberListView.setAdapter(adapter);
        /**---------请求群组头像地址（群成员）---------------*/
        if (TextUtils.isEmpty(groupAvatarUrl)) {
            handleGroupAvatarUrl();
        }

    }

    protected void showAll() {
        showData(uiContactList);
    }

    protected void showData(List<MemberInfo> data) {
        // An empty list shows the error panel, and a non-empty one hides it, so the panel tracks
        // every search and reset.
        if (data.size() > 0) {
            UiUtilities.setVisibilitySafe(error_panel, View.GONE);
        } else {
            showNoSearch();
        }
        for (MemberInfo memberInfo : data) {
            // Sets the avatar again on every display, so the "all" entry keeps it whether it comes
            // from the full list or a filtered one.
            if (!TextUtils.isEmpty(memberInfo.getNickame())
                    && memberInfo.getNickame().equals(getResources().getString(R.string.chat_choose_all_reminder))) {
                memberInfo.setIconUrl(groupAvatarUrl);
                break;
            }
        }
        adapter.setData(data);
    }

    protected void showNoSearch() {
        UiUtilities.setVisibilitySafe(error_panel, View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also sets screens to null, so anything still holding it sees an empty map after destroy.
        screens.clear();
        screens = null;
    }

}
