/*
 * Hosts one of three group-list fragments, picked from the intent extras: a plain list for
 * choosing where to forward messages, a create-and-add list, or an organise list. Callers start it
 * through the static helpers. onCreate reads the extras, writes the shared static list settings on
 * GroupChatListBaseFragment through initStatic, and attaches the chosen fragment. forwardToGroup
 * receives a chosen group row, drops rows that cannot be forwarded to, and opens ForwardManager's
 * forward dialog with the stored messages. A static needFinish flag on
 * OrganiseSelectGroupChatListFragment is checked on create and on resume, and closes the screen
 * when set.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.CreateAndAddGroupChatListFragment;
import com.garnonia.mo.client.module.mochat.fragment.GroupChatListBaseFragment;
import com.garnonia.mo.client.module.mochat.fragment.GroupChatSelectFragment;
import com.garnonia.mo.client.module.mochat.fragment.OrganiseSelectGroupChatListFragment;
import com.garnonia.mo.client.module.mochat.util.ForwardManager;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.activity.SelectContactActivity;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatActivity;
import com.garnonia.mo.client.module.mofriend.contact.utils.SelectContactUtils;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.processing.GroupProcessing;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 选择转发的目标群聊列表界面
 */
@Instrumented
public class SelectGroupChatListActivity extends BackActivity {
    /**
     * Extra key for the forwarded message list. actionStartForResult writes it and onCreate reads
     * it.
     */
    public static class Params {
        public static final String FORWARDMESSAGE = "forwardmessage";
    }

    /**
     * Values for the SELECT_TYPE extra. Together with a non-empty member list, they decide which
     * fragment onCreate builds and what rightClick does.
     */
    public static final String SELECT_TYPE_CREATE = "select_type_create";
    public static final String SELECT_TYPE_MY = "select_type_my";
    private static final String SELECT_MEMBER = "select_member";
    private static final String SELECT_TYPE = "select_type";

    /**
     * Passes no members and no select type, so onCreate falls into the plain selection branch.
     */
    public static void actionStart(Context context, long accountId, String jid) {
        Intent intent = new Intent(context, SelectGroupChatListActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("jid", jid);
        context.startActivity(intent);
    }

    /**
     * Members are only used when the list is non-empty. A null or empty list falls back to the
     * plain selection list, whatever selectType is.
     */
    public static void actionStart(Context context, long accountId, String jid,
            ArrayList<UiSelectContactData> members, String selectType) {
        Intent intent = new Intent(context, SelectGroupChatListActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("jid", jid);
        intent.putExtra(SELECT_MEMBER, members);
        intent.putExtra(SELECT_TYPE, selectType);
        context.startActivity(intent);
    }

    /**
     * Starts for a result with request code 8. The message list is cast to Serializable, so the
     * list instance passed in must be serializable. chatType is read back in forwardToGroup as
     * msgType, and name as the dialog name.
     */
    public static void actionStartForResult(Activity context, List<BaseChatMessage> messages,
            int chatType, String chatJid, String name) {
        Intent intent = new Intent(context, SelectGroupChatListActivity.class);
        intent.putExtra(Params.FORWARDMESSAGE, (Serializable) messages);
        intent.putExtra("extra_type_key", chatType);
        intent.putExtra("extra_type", chatJid);
        intent.putExtra("extra_title", name);
        context.startActivityForResult(intent, 8);
    }

    private List<BaseChatMessage> mForwardMessages;
    private GroupChatListBaseFragment fragment;
    private long accountId;
    private ArrayList<UiSelectContactData> mselectMembers;
    private String selectType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // finish only schedules the close, so onCreate carries on and still builds the fragment.
        if (OrganiseSelectGroupChatListFragment.needFinish) {
            OrganiseSelectGroupChatListFragment.needFinish = false;
            finish();
        }
        Intent intent = getIntent();
        // Reading happens inside the try, so a failed cast or deserialization leaves the fields at
        // null or 0. With those defaults the plain selection branch is chosen.
        try {
            mForwardMessages = (List<BaseChatMessage>) getIntent().getSerializableExtra(
                    Params.FORWARDMESSAGE);
            accountId = intent.getLongExtra("accountId", 0);
            mselectMembers = (ArrayList<UiSelectContactData>) intent
                    .getSerializableExtra(SELECT_MEMBER);
            selectType = intent.getStringExtra(SELECT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applied once selectType is read, so create mode gets its settings on first creation too.
        initStatic();

        // Reuses a fragment the FragmentManager already placed in the content container, such as
        // after recreation. A new one is only built when none is found.
        fragment = (GroupChatListBaseFragment) getSupportFragmentManager().findFragmentById(
                android.R.id.content);
        if (fragment == null) {
            // Plain selection mode hides the left and right images and shows only the cancel
            // control.
            if (null == selectType || mselectMembers == null || mselectMembers.size() == 0) {
                fragment = new GroupChatSelectFragment();
                setleftImageVisibility(View.GONE);
                setLeftVisibility(View.GONE);
                setCancleVisibility(View.VISIBLE);
                setRightImageVisibility(View.GONE);
            } else if (SELECT_TYPE_CREATE.equals(selectType)) {
                fragment = new CreateAndAddGroupChatListFragment();
                ((CreateAndAddGroupChatListFragment) fragment).setMselectMembers(mselectMembers);
            } else if (SELECT_TYPE_MY.equals(selectType)) {
                fragment = new OrganiseSelectGroupChatListFragment();
                ((OrganiseSelectGroupChatListFragment) fragment).setMselectMembers(mselectMembers);
                // Organise mode shows right text. Its click goes through onClickRight to
                // rightClick, which calls the fragment's creatGroup.
                setRightText(R.string.text_head_title);
                setRightTextVisibility(View.VISIBLE);
            }
        }

        showFragment(android.R.id.content, fragment);
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }


    /**
     * Header rows whose sectionTitle is "flagLimitGroup" or "flagGroup" return at once. A row with
     * groupStatus false gets a warning dialog instead of a forward. msgType falls back to 0 when
     * the activity was started without "extra_type_key", as the two actionStart helpers do.
     */
    public void forwardToGroup(
            SelectForwardGroupActivity.UiImcloudGroupData selectForwardGroupsData) {
        // Section header rows are not forward targets
        if (("flagLimitGroup".equals(selectForwardGroupsData.sectionTitle))
                || ("flagGroup".equals(selectForwardGroupsData.sectionTitle))) {
            return;
        }
        if (!selectForwardGroupsData.groupStatus) {
            DialogFactory.warningDialog(this, getString(R.string.forward_dismiss), R.string.sure,
                    null);
            return;
        }
        checkGroupExist(selectForwardGroupsData.groupChatId);
        int msgType = getIntent().getIntExtra("extra_type_key", 0);
        String name = getIntent().getStringExtra("extra_title");
        ForwardManager.getInstance().showForwardDialog(this,
                convertConversation(selectForwardGroupsData), msgType, mForwardMessages, name, "");
    }

    /**
     * Copies only the head image URL, chat type, display name and group id. Every other UiSession
     * field keeps its default.
     */
    private UiSession convertConversation(
            SelectForwardGroupActivity.UiImcloudGroupData selectForwardGroupsData) {
        UiSession uiSession = new UiSession();
        uiSession.headUrl = selectForwardGroupsData.headImageUrl;
        uiSession.chatType = selectForwardGroupsData.mchatType;
        uiSession.name = selectForwardGroupsData.display;
        uiSession.jid = selectForwardGroupsData.groupChatId;
        return uiSession;
    }

    @Override
    public void onClickClose(View view) {
        super.onClickClose(view);
        finish();
    }

    /**
     * Asks GroupProcessing to fetch the group and its member list only when the local database has
     * no record for this id.
     */
    private void checkGroupExist(String groupId) {
        GroupDao groupDao = new GroupDao(PMDataManager.defaultDbHelper());
        if (null == groupDao.getGroup(groupId)) {
            GroupProcessing processing = new GroupProcessing();
            PALog.e("notify", "没有群信息,发送请求拉取...........groupId:" + groupId);
            processing.getGroupListAndMemberList(groupId, null);
        }
    }


    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(this.getClass().getName(), this.getClass().getName());
        super.onResume();
        // Repeats the onCreate check, so a flag that became set while this screen was not in front
        // also closes it.
        if (OrganiseSelectGroupChatListFragment.needFinish) {
            OrganiseSelectGroupChatListFragment.needFinish = false;
            finish();
        }
        ActivityInfo.endResumeTrace(this.getClass().getName());
    }

    @Override
    public void onClickRight(View v) {
        super.onClickRight(v);

        // Right text and right image both end in rightClick. Only this path calls super first.
        rightClick();
    }

    @Override
    public void onClickRightImage(View v) {
        rightClick();
    }

    private void rightClick() {
        // Same test as the plain branch in onCreate: the right control opens contact selection for
        // a new chat, and isNewSelectContact picks which activity. In organise mode it asks the
        // fragment to create a group. Create mode does nothing here.
        if (null == selectType || mselectMembers == null || mselectMembers.size() == 0) {

            MoTCAgent.onEvent(this, getString(R.string.my_group),
                    getString(R.string.my_group_addgroup));
            if (SelectContactUtils.isNewSelectContact) {
                SelectContactCreateChatActivity.actionStart(this, "no_limit");
            } else {
                SelectContactActivity.actionStart(this, accountId);
            }
        } else if (SELECT_TYPE_MY.equals(selectType)
                && (fragment instanceof OrganiseSelectGroupChatListFragment)) {
            ((OrganiseSelectGroupChatListFragment) fragment).creatGroup();
        }
    }

    @Override
    protected void onRestart() {
        // The settings live in static fields, so they are written again before the screen returns.
        // This restores this screen's mode if anything else changed them in the meantime.
        initStatic();
        super.onRestart();
    }

    /**
     * Create mode sets needAllGroup true, isFromLast true and maxGroupCount 20. Every other mode,
     * including a null selectType, sets false, false and -1.
     */
    private void initStatic() {
        if (SELECT_TYPE_CREATE.equals(selectType)) {
            GroupChatListBaseFragment.needAllGroup = true;
            GroupChatListBaseFragment.isFromLast = true;
            GroupChatListBaseFragment.maxGroupCount = 20;
        } else {
            GroupChatListBaseFragment.needAllGroup = false;
            GroupChatListBaseFragment.isFromLast = false;
            GroupChatListBaseFragment.maxGroupCount = -1;
        }
    }
}
