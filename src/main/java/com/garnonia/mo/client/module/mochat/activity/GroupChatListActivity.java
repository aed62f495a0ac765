/*
 * Shows a list of group chats in one of three modes, chosen from the launch extras: a plain list,
 * a create-and-add list, and an organise list for the selected contacts. onCreate reads the mode
 * from selectType and the selected members, then builds the matching fragment and header button.
 * rightClick later branches on the same test. initStatic writes static fields on
 * GroupChatListBaseFragment that the fragments read, so it runs on create and again on restart. A
 * static needFinish flag on OrganiseSelectGroupChatListFragment is checked and cleared in both
 * onCreate and onResume; when it is set, this screen closes.
 */
package com.garnonia.mo.client.module.mochat.activity;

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
import com.garnonia.mo.client.module.mochat.fragment.GroupChatListFragment;
import com.garnonia.mo.client.module.mochat.fragment.OrganiseSelectGroupChatListFragment;
import com.garnonia.mo.client.module.mofriend.activity.SelectContactActivity;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.garnonia.mo.client.module.mofriend.contact.utils.SelectContactUtils;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;

/**
 * 群聊列表
 */
@Instrumented
public class GroupChatListActivity extends BackActivity {
    /**
     * Values for the selectType extra; any other value, or an empty member list, gives the plain
     * list mode.
     */
    public final static String SELECT_TYPE_CREATE = "select_type_create";
    public final static String SELECT_TYPE_MY = "select_type_my";
    /**
     * Intent extra keys for the mode and the selected members; the account id and title use the
     * literal keys "accountId" and "jid".
     */
    private final static String SELECT_TYPE = "select_type";
    private final static String SELECT_MEMBER = "select_member";
    private long accountId;
    private GroupChatListBaseFragment fragment;
    private ArrayList<UiSelectContactData> mselectMembers;
    private String selectType;

    /**
     * Starts plain list mode, because no members or type are passed.
     */
    public static void actionStart(Context context, long accountId, String activityTitle) {
        Intent it = new Intent(context, GroupChatListActivity.class);
        it.putExtra("accountId", accountId);
        it.putExtra("jid", activityTitle);
        context.startActivity(it);
    }

    /**
     * 选择联系人新建群聊的调用接口
     *
     * @param context
     */
    public static void actionStart(Context context, long accountId, String activityTitle, ArrayList<UiSelectContactData> selectMembers, String selectType) {
        Intent it = new Intent(context, GroupChatListActivity.class);
        it.putExtra("accountId", accountId);
        it.putExtra("jid", activityTitle);
        // The member list travels as a Serializable extra, which onCreate casts back.
        it.putExtra(SELECT_MEMBER, selectMembers);
        it.putExtra(SELECT_TYPE, selectType);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        // The flag is cleared before finishing, so the next instance does not close at once.
        if (OrganiseSelectGroupChatListFragment.needFinish) {
            OrganiseSelectGroupChatListFragment.needFinish = false;
            finish();
        }
        Intent it = getIntent();
        try {
            // A missing account id becomes 0; a failed cast of the members extra is caught, and
            // any field not yet read stays null.
            accountId = it.getLongExtra("accountId", 0);
            mselectMembers = (ArrayList<UiSelectContactData>) it.getSerializableExtra(SELECT_MEMBER);
            selectType = it.getStringExtra(SELECT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before any fragment is built, so a new fragment sees the static settings for this
        // mode.
        initStatic();
        // After recreation the fragment manager restores the fragment in android.R.id.content, so
        // a new one is built only when none is found.
        fragment = (GroupChatListBaseFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment == null) {
            // Example: selectType "select_type_create" with an empty member list still falls into
            // plain list mode.
            if (selectType == null || mselectMembers == null || mselectMembers.size() == 0) {
                fragment = new GroupChatListFragment();
                setRightImageVisibility(View.VISIBLE);
                setRightImage(R.drawable.contacts_grouplist_right_select);
            } else if (SELECT_TYPE_CREATE.equals(selectType)) {
                fragment = new CreateAndAddGroupChatListFragment();
                ((CreateAndAddGroupChatListFragment) fragment).setMselectMembers(mselectMembers);
            } else if (SELECT_TYPE_MY.equals(selectType)) {
                fragment = new OrganiseSelectGroupChatListFragment();
                ((OrganiseSelectGroupChatListFragment) fragment).setMselectMembers(mselectMembers);
                setRightText(R.string.text_head_title);
                setRightTextVisibility(View.VISIBLE);
            }
        }
        showFragment(android.R.id.content, fragment);
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        if (OrganiseSelectGroupChatListFragment.needFinish) {
            OrganiseSelectGroupChatListFragment.needFinish = false;
            finish();
        }
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    public void onClickRight(View view) {
        super.onClickRight(view);
        rightClick();

    }

    @Override
    public void onClickRightImage(View view) {
        rightClick();
    }

    private void rightClick() {
        // Uses the same test as onCreate, so the click action matches the fragment that is shown.
        if (selectType == null || mselectMembers == null || mselectMembers.size() == 0) {
            MoTCAgent.onEvent(this, getString(R.string.my_group), getString(R.string.my_group_addgroup));
            // A static switch picks which contact picker opens to start a new group.
            if (SelectContactUtils.isNewSelectContact) {
                SelectContactCreateChatNewActivity.actionStart(this, "no_limit");
            } else {
                SelectContactActivity.actionStart(this, accountId);
            }
        } else if (SELECT_TYPE_CREATE.equals(selectType)) {
        } else if (SELECT_TYPE_MY.equals(selectType)) {
            if (fragment instanceof OrganiseSelectGroupChatListFragment) {
                ((OrganiseSelectGroupChatListFragment) fragment).creatGroup();
            }
        }
    }

    @Override
    protected void onRestart() {
        initStatic();
        super.onRestart();
    }

    /**
     * 静态变量初始化，在onCreate和onRestart中调用
     */
    private void initStatic() {
        // Create mode shows all groups, with needAllGroup and isFromLast true and maxGroupCount
        // 20. Every other mode resets these to false, false and -1, because static values outlive
        // earlier instances.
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
