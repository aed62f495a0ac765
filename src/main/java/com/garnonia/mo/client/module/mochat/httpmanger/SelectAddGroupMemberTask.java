/*
 * Adds selected contacts to an existing group chat and reports the outcome through a listener.
 * doInBackground turns each selected contact into an AddGroupBean and posts them all as one JSON
 * array. On a 200 reply it updates the local member store in one of two ways, chosen by isAllJid:
 * it saves the selected contacts directly, or it reloads the group's full member list from the
 * server. onPreExecute and onSuccess forward to the CallBackListen set through setCallBackListen,
 * so the listener must be set before the task runs or onPreStart is missed.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;

import com.google.gson.Gson;
import com.garnonia.mo.client.commons.httpvolley.BaseResult;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.AddGroupBean;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectAddGroupMemberTask extends MoAsyncTask<ImGroup, Void, CreateGroupChatResult> {
    private long accountId;
    private Context context;
    /**
     * When true, members are written locally from the selected contact data; when false, the
     * member list is fetched again from the server after the add.
     */
    private boolean isAllJid;
    private CallBackListen callBackListen;
    private ArrayList<UiSelectContactData> selectContactDatas;
    private String chatType;

    /**
     * Leaves isAllJid at its default false, so a task built with this constructor always refreshes
     * members from the server after a successful add.
     */
    public SelectAddGroupMemberTask(final Context context, ArrayList<UiSelectContactData> selectContactDatas, long accountId, String chatType) {
        super(null);
        this.context = context;
        this.accountId = accountId;
        this.selectContactDatas = selectContactDatas;
        this.chatType = chatType;
    }

    public SelectAddGroupMemberTask(final Context context, ArrayList<UiSelectContactData> selectContactDatas, long accountId, boolean isAllJid, String chatType) {
        super(null);
        this.context = context;
        this.accountId = accountId;
        this.selectContactDatas = selectContactDatas;
        this.isAllJid = isAllJid;
        this.chatType = chatType;
    }

    @Override
    protected void onPreExecute() {
        if (this.callBackListen != null) {
            this.callBackListen.onPreStart();
        }
    }

    /**
     * Uses only the first ImGroup in params, and an empty array throws before any request is made.
     * Any exception in the inner block is logged and the partly filled result is returned.
     * isSuccess is set to true only after the server call and the local update have both finished
     * without throwing.
     */
    protected CreateGroupChatResult doInBackground(ImGroup... params) {
        try {
            ImGroup imGroup = params[0];
            CreateGroupChatResult createGroupChatResult = new CreateGroupChatResult();
            try {
                List<AddGroupBean> addGroupMembers = new ArrayList();
                Iterator contactIterator = this.selectContactDatas.iterator();
                while (contactIterator.hasNext()) {
                    UiSelectContactData contactData = (UiSelectContactData) contactIterator.next();
                    AddGroupBean addGroupBean = new AddGroupBean();
                    addGroupBean.setUmId(contactData.fc.getUserName());
                    addGroupBean.setUmName(contactData.display);
                    addGroupBean.setGroupChatId(imGroup.getGroupChatId());
                    // chatType "limit" sends saveToAddr "1"; any other value, null included, sends
                    // "0".
                    if ("limit".equals(this.chatType)) {
                        addGroupBean.setSaveToAddr("1");
                    } else {
                        addGroupBean.setSaveToAddr("0");
                    }
                    addGroupMembers.add(addGroupBean);
                }
                // All contacts go in a single request body; with two selected contacts the body is
                // a JSON array of two AddGroupBean objects carrying the same group chat id.
                BaseResult baseResult = new AddGroupPeopleHttpManager().AddContactGroupPerson(new Gson().toJson(addGroupMembers));
                // The server code is copied into the result even when it is not 200, so an OnError
                // listener can still read it.
                createGroupChatResult.setResultCode(baseResult.getResultCode());
                if (baseResult.getResultCode() == 200) {
                    if (this.isAllJid) {
                        // The count comes from the local store before the new members are saved
                        // below. A group with 8 stored members therefore gets its head-update flag
                        // set on the object and in storage, while one with 9 does not.
                        if (ImGroupMember.queryMemeberCount(this.context, this.accountId, imGroup.getGroupChatId()) < 9) {
                            imGroup.setIsHeadUpdate(1);
                            PALog.i("updateHead:", "add member in group:" + imGroup.getGroupChatId());
                            ImGroup.updateIsHeadUpdate(this.context, this.accountId, imGroup.getGroupChatId(), 1);
                        }
                        Iterator memberContactIterator = this.selectContactDatas.iterator();
                        while (memberContactIterator.hasNext()) {
                            UiSelectContactData contactData2 = (UiSelectContactData) memberContactIterator.next();
                            ImGroupMember groupMember = new ImGroupMember();
                            groupMember.setGroupChatId(imGroup.getGroupChatId());
                            groupMember.setUmName(contactData2.fc.getNickname());
                            groupMember.setAccountId(this.accountId);
                            groupMember.setStatus(contactData2.fc.getType() + "");
                            groupMember.setIconUrl(contactData2.fc.getImagePath());
                            groupMember.setJid(contactData2.fc.getUserName());
                            groupMember.setUmId(contactData2.fc.getUserName());
                            // A member row is saved only when no row exists yet for this account,
                            // group and jid, so re-adding an existing member does not create a
                            // second row.
                            if (ImGroupMember.restoreWithJid(this.context, this.accountId, imGroup.getGroupChatId(), contactData2.fc.getUserName()) == null) {
                                groupMember.save(this.context);
                            }
                            PALog.d("groupmembers", "--------------"+ groupMember);
                        }
                    } else {
                        // If the detail request fails or returns no value, local members stay
                        // unchanged, yet the task still reports success below because the add
                        // itself returned 200.
                        GroupDetailedResult groupDetailedResult = new GroupSettingHttpManager().getGroupDetailed(imGroup.getGroupChatId());
                        if (groupDetailedResult.getResultCode() == 200 && groupDetailedResult.getValue() != null) {
                            List<ImGroupMember> members = groupDetailedResult.getValue().getMembers();
                            PALog.i("updateHead:", "selectAddGroupMemberTask members:" + new Gson().toJson(members));
                            for (ImGroupMember imGroupMember : members) {
                                imGroupMember.setAccountId(this.accountId);
                                // Each returned member is given this account id before
                                // saveOrUpdate stores it under the group chat id.
                                imGroupMember.saveOrUpdate(this.context, imGroup.getGroupChatId(), imGroupMember);
                            }
                            // Runs only after every returned member has been stored.
                            ImGroup.notifyChange(this.context, imGroup.getGroupChatId());
                        }
                    }
                    // Reached only on a 200 reply. The icon, name and group id copied here come
                    // from the passed-in ImGroup, not from the server reply.
                    createGroupChatResult.setIsSuccess(true);
                    createGroupChatResult.setIconUrl(imGroup.getGroupIcon());
                    createGroupChatResult.setGroupName(imGroup.getGroupChatName());
                    createGroupChatResult.setValue(imGroup.getGroupChatId());
                }
            } catch (Exception e) {
                PALog.i("SelectAddGroupMemberTask", "add member failed in group:" + imGroup.getGroupChatId() + ", " + e);
            }
            return createGroupChatResult;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Does nothing when the context or the result is null. Otherwise a successful result goes to
     * onSucceed and any other result to OnError, each only if a listener is set.
     */
    protected void onSuccess(CreateGroupChatResult createGroupChatResult) {
        if (this.context != null && createGroupChatResult != null) {
            if (createGroupChatResult.isSuccess()) {
                if (this.callBackListen != null) {
                    this.callBackListen.onSucceed(createGroupChatResult);
                }
            } else if (this.callBackListen != null) {
                this.callBackListen.OnError(createGroupChatResult);
            }
        }
    }

    public void setCallBackListen(CallBackListen callBackListen) {
        this.callBackListen = callBackListen;
    }

    /**
     * Gets onPreStart before the work, then at most one of onSucceed or OnError with the result.
     */
    public interface CallBackListen {
        void OnError(CreateGroupChatResult createGroupChatResult);

        void onPreStart();

        void onSucceed(CreateGroupChatResult createGroupChatResult);
    }
}
