/*
 * Lets the user put contacts that were already selected into an existing group chat, or into a new
 * group built from them, and then opens the chat. Clicking a group rebuilds addMembers through
 * setAdd, which keeps only the selected contacts who are not yet members. It then passes that list
 * and the group's time-limit status to AddAndCreateGroup. Callbacks from that helper either open
 * ChatActivity or show a group-full dialog, which sets the static needFinish flag and closes the
 * activity. creatGroup skips the membership filter and sends every selected contact with no group.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.util.AddAndCreateGroup;
import com.garnonia.mo.client.module.mofriend.util.GroupListener;
import com.pingan.core.im.AppGlobal;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.Map;

public class OrganiseSelectGroupChatListFragment extends SelectGroupChatListFragment {

    /****
     * 是否需要在群满的时候关闭当前页面
     ***/
    public static boolean needFinish = false;

    /**
     * Rebuilt by setAdd on each click. Holds the selected contacts minus those already in the
     * clicked group.
     */
    protected ArrayList<UiSelectContactData> addMembers;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupContact item = (GroupContact) adapter.getItem(position);
        if (item != null) {
            // The same account id, 1L, is used here and for the member query in setAdd.
            ImGroup group = ImGroup.restoreWithJid(AppGlobal.getInstance().getApplicationContext(), 1L, item.getGroupChatId());
            // Must run before the size check below, because it replaces addMembers for this group.
            setAdd(1L, item.getGroupChatId());
            // An empty list means every selected contact already belongs to the group, so only a
            // toast is shown.
            if (addMembers.size() == 0) {
                CommToastUtil.show(activity, activity.getString(R.string.select_already_in));
                return;
            }
            // Only "limit" or "no_limit" pass through, and anything else, including null, becomes
            // "no_limit". For example, "limit" stays "limit" and "foo" becomes "no_limit".
            String status = "no_limit";
            if ("limit".equals(item.getIsLimittime())) {
                status = item.getIsLimittime();
            } else if ("no_limit".equals(item.getIsLimittime())) {
                status = item.getIsLimittime();
            }
            // 添加数据到选中的群中
            addAndCreateGroup(addMembers, group, status);
        }

    }

    /**
     * A null group makes the helper create a new group rather than add to one. Each listener
     * override calls super before doing its own navigation.
     */
    protected void addAndCreateGroup(ArrayList<UiSelectContactData> selectMembers, ImGroup group, String isLimitStatus) {
        new AddAndCreateGroup(getActivity()).addAndCreateGroup(selectMembers, group, isLimitStatus, new GroupListener() {
            @Override
            public void onSucceed(CreateGroupChatResult groupChatResult, String chatType) {
                super.onSucceed(groupChatResult, chatType);
                // Opens the group chat, passing the result's value, name and icon URL with the
                // chat type the helper reports.
                ChatActivity.actionStart(getActivity(), groupChatResult.getValue(), chatType, groupChatResult.getGroupName(),
                        groupChatResult.getIconUrl(), "");
            }

            @Override
            public void groupFull(CreateGroupChatResult groupChatResult) {
                super.groupFull(groupChatResult);
                showGroupFullDialog();
            }

            @Override
            public void dealSingleContactToChat(UiSelectContactData data) {
                super.dealSingleContactToChat(data);
                // Opens a one-to-one chat of type "friends". This reads data.fc, so the contact
                // must carry a FriendsContact.
                ChatActivity.actionStart(getActivity(), data.jid, "friends", data.display, data.headImageUrl, data.fc.getUserName());
            }
        });
    }

    /**
     * 群聊太多，提示框
     **/
    private void showGroupFullDialog() {
        DialogFactory.warningDialog(getActivity(), getString(R.string.group_detail_group_full_diaolg), R.string.sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, OrganiseSelectGroupChatListFragment.class);
                // The flag is static, so it outlives this fragment, and nothing in this class sets
                // it back to false.
                needFinish = true;
                getActivity().finish();
            }
        });
    }

    /**
     * Starts from a copy of mselectMembers, so mselectMembers must be set first. For each current
     * group member it builds a probe with the username, display name and jid, and removes any
     * equal selected entry. For example, if A, B and C are selected and B is in the group, the
     * result is A and C.
     */
    private void setAdd(long accountId, String groupId) {
        addMembers = new ArrayList<UiSelectContactData>();
        addMembers.addAll(mselectMembers);
        Map<String, ImGroupMember> members = ImGroupMember.queryMemeber(getActivity(), accountId, groupId);
        if (null != members) {
            for (ImGroupMember member : members.values()) {
                UiSelectContactData uiSelectContactData = new UiSelectContactData();
                uiSelectContactData.fc = new FriendsContact();
                uiSelectContactData.fc.setUsername(member.getUmId());
                uiSelectContactData.display = member.getUmName();
                uiSelectContactData.jid = member.getJid();
                // The match depends on UiSelectContactData.equals against the probe. The probe
                // fills only the fields set above.
                int i = mselectMembers.indexOf(uiSelectContactData);
                if (i >= 0) {
                    addMembers.remove(mselectMembers.get(i));
                }
            }
        }
    }

    @Override
    protected void setTitle(int mstate) {
        // Ignores mstate, so the title is always the select-groups string.
        getActivity().setTitle(getResources().getString(R.string.select_groups));
    }

    /**
     * Sends every selected contact with a null group and "no_limit", which creates a new group
     * with no time limit.
     */
    public void creatGroup() {
        addAndCreateGroup(mselectMembers, null, "no_limit");
    }
}
