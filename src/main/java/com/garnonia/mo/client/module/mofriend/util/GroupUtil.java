/*
 * Fetches a group's details from the server and rewrites the local group and member records. When
 * the current user owns the group, it may also create the local group chat and insert a join
 * notice. getGroupDetailed does all of this inside one background task and reports finish or error
 * through the callback from within doInBackground. setMessage builds the notice, stores it in the
 * chat's messages, and makes it the conversation's last packet only when none is recorded.
 */
package com.garnonia.mo.client.module.mofriend.util;

import android.app.Activity;
import android.content.ContentValues;

import com.google.gson.Gson;
import com.garnonia.lib.androidtools.tool.imagefecher.AsyncTask;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.db.MoMessStick;
import com.garnonia.mo.client.module.mochat.httpmanger.GroupSettingHttpManager;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.StringUtils;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GroupUtil {

    /**
     * finish is called after a run with no exception, including when the server returned no
     * details; error is called when any step throws.
     */
    public interface GetGroupDetailedCallBack {

        void finish();

        void error();

    }

    public void getGroupDetailed(final Activity activity,
            final String jid,
            final String chatType,
            final String insertMessage,
            final String entryNum,
            final GetGroupDetailedCallBack getGroupDetailedCallBack) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    GroupSettingHttpManager groupHttpManger = new GroupSettingHttpManager();
                    GroupDetailedResult groupDetailed = groupHttpManger.getGroupDetailed(jid);
                    // A null response skips every local update but still ends in finish.
                    if (groupDetailed != null) {
                        ImGroup groupInfo = groupDetailed.getValue().getGroupInfo();
                        // Old members of this group under account 1 are deleted before the fresh
                        // list is re-inserted, so members no longer returned by the server do not
                        // remain.
                        ImGroupMember.deleteByGroupId(activity.getApplicationContext(), 1, groupInfo.getGroupChatId());
                        groupInfo.setAccountId(1);
                        // The group starts as "0" and becomes "1" only when the current user's
                        // name matches a member umId, ignoring case.
                        groupInfo.setLogicalStatus("0");
                        groupInfo.setIsHeadUpdate(1);
                        List<ImGroupMember> members = groupDetailed.getValue().getMembers();
                        PALog.i("updateHead:", "GroupUtils getGroupDetailed:" + new Gson().toJson(members));
                        List<ContentValues> contentValues = new ArrayList<>();
                        // Every member is stored with account 1 and logical status "1", and all
                        // rows are written together in a single applyBatch.
                        for (ImGroupMember member : members) {
                            if (member.getUmId().equalsIgnoreCase(PMDataManager.getInstance().getUsername())){
                                groupInfo.setLogicalStatus("1");
                            }
                            member.setAccountId(1);
                            member.setLogicalStatus("1");
                            contentValues.add(member.toValues());
                        }
                        // The group record is saved before the member batch is applied.
                        groupInfo.save(activity.getApplicationContext());
                        ImGroupMember.applyBatch(activity.getApplicationContext(), contentValues);

                        // True only when the current user is the group owner, compared ignoring
                        // case; a null owner gives false.
                        boolean isPrivateCrowd=groupInfo.getOwnerId() != null && groupInfo.getOwnerId().equalsIgnoreCase(PMDataManager.getInstance().getUsername());
                        ConversationDao conversationDao = new ConversationDao(PMDataManager.defaultDbHelper());
                        ChatConversation lastChatConversaton = conversationDao.getConversationByUsername(jid);

                        // Converts members into the contact form PMGroupManager expects, using the
                        // member jid, umName and icon URL.
                        List<GroupMemberContact> memberContacts = new ArrayList<>();
                        for (ImGroupMember member : members) {
                            GroupMemberContact memberContact = new GroupMemberContact();
                            memberContact.setGroupId(jid);
                            memberContact.setUsername(member.getJid());
                            memberContact.setMemberNick(member.getUmName());
                            memberContact.setImagePath(member.getIconUrl());
                            memberContacts.add(memberContact);
                        }

                        // Only the owner gets a local group and a notice. A non-empty
                        // insertMessage takes priority over entryNum. The entryNum hint is added
                        // only when there is no conversation or it has no last packet id, so
                        // repeated calls do not stack hints. Example: empty insertMessage,
                        // entryNum "1234", conversation without a last packet: the group is
                        // created and a hint containing 1234 is inserted.
                        if(isPrivateCrowd) {
                            if (!TextUtil.isEmpty(insertMessage)) {
                                PMGroupManager.getInstance().createGroup(jid, chatType, groupInfo.getGroupChatName(), null, memberContacts);
                                setMessage(jid, insertMessage);
                                // Notifies observers of the MoMessStick URI and posts
                                // RefreshSessionListEvent so that the session list reloads.
                                activity.getApplicationContext().getContentResolver().notifyChange(MoMessStick.CONTENT_URI, null);
                                PALog.i("testNotifyChange","GroupUtil insertMeessage not null");
                                EventBus.getDefault().post(new RefreshSessionListEvent());
                            } else if (!TextUtil.isEmpty(entryNum)) {
                                if ((lastChatConversaton == null) || TextUtil.isEmpty(lastChatConversaton.getmLastPacketId())) {
                                    PMGroupManager.getInstance().createGroup(jid, chatType, groupInfo.getGroupChatName(), null, memberContacts);
                                    setMessage(jid, activity.getString(R.string.face_to_face_owner_hint, entryNum));
                                    activity.getApplicationContext().getContentResolver().notifyChange(MoMessStick.CONTENT_URI, null);
                                    PALog.i("testNotifyChange","GroupUtil lastChatConversaton null");
                                    EventBus.getDefault().post(new RefreshSessionListEvent());
                                }
                             }
                        }
                    }

                    if (getGroupDetailedCallBack != null) {
                        getGroupDetailedCallBack.finish();
                    }

                } catch (Exception e) {
                    // Any exception ends the run with error instead of finish; local writes made
                    // before the throw are not undone here.
                    e.printStackTrace();
                    if (getGroupDetailedCallBack != null) {
                        getGroupDetailedCallBack.error();
                    }
                }
                return null;
            }
        }.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);

    }

    /**
     * The packet id is an 8-character random string followed by "-1". The notice has type
     * "JOIN_ROOM".
     */
    private void setMessage(String toJid, String content) {
        String randomString = StringUtils.randomString(8);
        String num = String.valueOf("1");
        String packetId = randomString + "-" + num;
        BaseProcessing baseProcessing = new BaseProcessing();
        ChatMessageNotice messageNotice = baseProcessing.getNoticeDroidMsg(toJid, content, packetId, "JOIN_ROOM");
        long now = System.currentTimeMillis();
        // The creation time is set one minute, 60,000 ms, before the current time.
        messageNotice.setMsgCreateCST(now - 60 * 1000);
        messageNotice.setoffLineMessage(false);
        ConversationDao conversationDao = new ConversationDao(PMDataManager.defaultDbHelper());
        // The conversation is read before the insert, so the check below reflects the state before
        // this notice existed.
        ChatConversation chatConversation = conversationDao.getConversationByUsername(toJid);

        ChatMessgeDao chatMessgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), toJid);
        chatMessgeDao.insertMessage(messageNotice, toJid);
        // The notice becomes the conversation's last packet only when the conversation is missing
        // or has no last packet id.
        if ((chatConversation == null) || TextUtil.isEmpty(chatConversation.getmLastPacketId())) {
            PMConversationManager.getInstance().updateConversation(toJid, packetId);
        }
    }

}
