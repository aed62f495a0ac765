/*
 * Decides where a scanned group leads: it checks the local store for the group and for the current
 * user's membership in it, then either opens the chat directly or asks GroupChatPresenter to fetch
 * the group's info. A progress dialog covers the lookup and is dismissed when the result arrives.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.bean.ScanResultBean;
import com.garnonia.mo.client.module.mochat.presenter.GroupChatPresenter;
import com.pingan.paimkit.common.userdata.PMDataManager;

public class ScanAddGroupMemberTask extends MoAsyncTask<Void, Void, ScanResultBean> {
    private Context context;
    private CommonProgressDialog progressDialog;
    private GroupChatPresenter.GroupChatInfoListener listener;
    private long accountId;
    private String groupId;

    public ScanAddGroupMemberTask(Context context, long accountId, String groupId, GroupChatPresenter.GroupChatInfoListener listener) {
        super(null);
        this.context = context;
        this.accountId = accountId;
        this.groupId = groupId;
        this.listener = listener;

    }

    @Override
    protected void onPreExecute() {
        progressDialog = new CommonProgressDialog(context);
        progressDialog.setMessage(R.string.contact_searching);
        progressDialog.show();
    }

    @Override
    protected ScanResultBean doInBackground(Void... params) {
        ScanResultBean bean = new ScanResultBean();
        try {
            ImGroup group = ImGroup.restoreWithJid(context, accountId, groupId);
            // Joined requires both the group row and a member row for the current username; a
            // group stored locally without the user in it counts as not joined.
            boolean joined = group != null && ImGroupMember.restoreWithJid(context, accountId, groupId, PMDataManager.getInstance().getUsername()) != null;
            boolean isLimitedGroup = false;
            String groupName = null;
            String squareAvatarUrl = null;
            if (joined) {
                // A group is limited only when its limit-time value equals "limit"; the null check
                // comes first, so a missing value yields false rather than throwing.
                if (group.getIsLimittime() != null && group.getIsLimittime().equals("limit")) {
                    isLimitedGroup = true;
                }
                groupName = group.getGroupChatName();
                squareAvatarUrl = group.getSquareAvatarUrl();
            }

            bean.setGroupExist(joined);
            bean.setLimitedGroup(isLimitedGroup);
            bean.setGroupName(groupName);
            bean.setGroupIconUrl(squareAvatarUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    @Override
    protected void onSuccess(ScanResultBean bean) {
        // progressDialog was created in onPreExecute, which runs before this callback.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if(bean.isGroupExist()){
            // Limited groups open as "secret" chats and all others as "room"; the icon passed
            // along is the group's square avatar URL.
            String groupType = bean.isLimitedGroup() ? "secret" : "room";
            ChatActivity.actionStart(context,groupId,groupType,bean.getGroupName(),bean.getGroupIconUrl(),"");
        }else{
            // When the user has not joined, the lookup falls back to fetching group info by id,
            // and the results go to the listener passed into the constructor.
            GroupChatPresenter.getInstance().getGroupInfoByGroupId(groupId,listener);
        }
    }
}
