/*
 * Shows a progress dialog, loads the stored members of a source group, and opens a secret chat
 * when the task's result carries code 200; otherwise it shows a failure toast. Inside
 * doInBackground, a create result with code 200 leads to saving a new limited-time group and its
 * members locally and registering the same group with PMGroupManager. getRequestData turns a
 * member list into a CreateGroupChatBean whose members field is a JSON array string.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.AddGroupBean;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatBean;
import com.garnonia.mo.client.module.mochat.bean.GroupWithMemberResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据群成员创建秘聊群
 */
public class QueryAndCreatGroupTask extends MoAsyncTask<Void, Void, GroupWithMemberResult> {

    private Context context;
    private CommonProgressDialog pd;
    /**
     * Fixed at 1 and used for both the member query and the saved group.
     */
    private long accountId = 1L;
    private String groupId;
    private String mGroupName;

    public QueryAndCreatGroupTask(Context context, String groupId, String groupName) {
        super(null);
        this.groupId = groupId;
        this.context = context;
        mGroupName = groupName;
    }

    @Override
    protected GroupWithMemberResult doInBackground(Void... arg0) {
        List<ImGroupMember> imGroupMembers = ImGroupMember.queryMemebers(context, accountId,
                groupId);
        GroupWithMemberResult groupWithMemberResult = null;
        // The branch requires at least one member and a create result held in
        // groupWithMemberResult.
        if (imGroupMembers.size() > 0 && groupWithMemberResult != null) {
            try {
                if (groupWithMemberResult.getResultCode() == 200) {
                    // This local shadows the groupId field: from here on the id is the new group's
                    // id taken from the result, not the source group's.
                    String groupId = groupWithMemberResult.getGroupChatId();
                    ImGroup imGroup = new ImGroup();
                    imGroup.setAccountId(accountId);
                    imGroup.setSaveToAddr("0");
                    imGroup.setGroupChatId(groupId);
                    imGroup.setGroupChatName(mGroupName);
                    imGroup.setIsLimittime("limit");
                    imGroup.setOwnerId(PMDataManager.getInstance().getUsername());
                    imGroup.setOwnerName(PMDataManager.getInstance().getNickname());
                    imGroup.save(context);
                    for (ImGroupMember mm : imGroupMembers) {
                        mm.setGroupChatId(groupId);
                        // Each member is re-pointed to the new group and given id -1 before
                        // saving, so the saved member no longer carries the source member's id
                        // value.
                        mm.set_id(-1L);
                        mm.save(context);
                    }

                    List<GroupMemberContact> contacts = new ArrayList<GroupMemberContact>();
                    for (ImGroupMember m : imGroupMembers) {
                        GroupMemberContact contact = new GroupMemberContact();
                        contact.setGroupId(groupId);
                        contact.setUsername(m.getJid());
                        contact.setMemberNick(m.getUmName());
                        contact.setImagePath(m.getIconUrl());
                        contacts.add(contact);
                    }
                    // The group is registered with the same id, "limit" flag and name that were
                    // saved locally above, along with contacts built from each member's jid, name
                    // and icon.
                    PMGroupManager.getInstance().createGroup(groupId, "limit", mGroupName, null,
                            contacts);
                }
            } catch (Exception e) {
                PALog.e("QueryAndCreatGroupTask", e.toString());
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        pd = new CommonProgressDialog(context);
        pd.setMessage(R.string.loading_create_secrctgroup_tip);
        pd.show();
    }

    @Override
    protected void onSuccess(GroupWithMemberResult result) {
        UiUtilities.dismissDialog(pd);
        // Only a non-null result with code 200 opens ChatActivity, passing "secret" as the chat
        // type and the result's group chat id; every other case, including null, shows the
        // create-failed toast.
        if (result != null && 200 == result.getResultCode()) {
            ChatActivity.actionStart(context, result.getGroupChatId(), "secret", mGroupName, "", "");
        } else {
            Toast.makeText(context, R.string.create_group_failed, Toast.LENGTH_LONG).show();
        }
    }

    private CreateGroupChatBean getRequestData(List<ImGroupMember> members) {
        CreateGroupChatBean bean = new CreateGroupChatBean();
        bean.setGroupChatName(mGroupName);
        bean.setIsLimittime("limit");
        bean.setSaveToAddr("0");
        List<AddGroupBean> addGroupBeans = new ArrayList<AddGroupBean>();
        for (ImGroupMember m : members) {
            AddGroupBean addGroupBean = new AddGroupBean();
            addGroupBean.setUmId(m.getUmId());
            addGroupBean.setUmName(m.getUmName());
            addGroupBean.setSaveToAddr("0");
            addGroupBeans.add(addGroupBean);
        }
        // Only umId, umName and saveToAddr "0" are serialized for each member, so two members give
        // a JSON array string with two elements.
        String json = new Gson().toJson(addGroupBeans);
        bean.setMembers(json);
        return bean;

    }

}
