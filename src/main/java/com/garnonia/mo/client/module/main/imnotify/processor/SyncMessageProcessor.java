/*
 * Applies do-not-disturb changes synced from the user's other devices. processNotity converts the
 * sync notice into its disturb-switch subtype, hasDB looks up the local record for the target
 * chat, and sync applies the DISTURB_SWITCH command to that record. For a group target, hasDB
 * instead refreshes the whole group from the server on a new thread and returns null. The group's
 * disturb state therefore comes from the fetched member data rather than from the notice.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.garnonia.lib.androidtools.util.SuperToSubtype;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.httpmanger.GroupSettingHttpManager;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSyncDisturbSwitchNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSyncNotice;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 多端同步信息，好友关系，群组信息，消息免打扰等
 */
public class SyncMessageProcessor extends MessageNotificationProcessor {

    @Override
    public boolean accept(BaseChatMessage message) {
        // Accepts sync notices except log-upload ones.
        return super.accept(message) && message instanceof ChatMessageSyncNotice && !message.isLogUploadMessage;
    }

    @Override
    protected void processNotity(final String chatJid, BaseChatMessage message) {
        ChatMessageSyncNotice syncNotice = (ChatMessageSyncNotice) message;
        // This instance only supplies the target class; the converted copy on the next line
        // replaces it.
        ChatMessageSyncDisturbSwitchNotice syncDisturbSwitchNotice = new ChatMessageSyncDisturbSwitchNotice();
        syncDisturbSwitchNotice = new SuperToSubtype().getSubtype(syncNotice, syncDisturbSwitchNotice.getClass());
        Object object = hasDB(syncDisturbSwitchNotice);
        // A null result, which occurs for groups, meetings and contacts missing from the database,
        // skips the sync entirely.
        if (object != null) {
            sync(object, syncDisturbSwitchNotice);
        }
    }

    private void sync(Object object, ChatMessageSyncDisturbSwitchNotice chatMessageNotice){
        // Only DISTURB_SWITCH is acted on. The command must be non-null, since a String switch on
        // null throws NullPointerException.
        switch (chatMessageNotice.getmCommand()){
            case "DISTURB_SWITCH":
                disturbSwitch(object, chatMessageNotice);
                break;
                default:
                    break;

        }
    }

    /**
     * 同步的消息，先查询数据库，看是否存在，只有在存在的情况下才能更新
     * @param syncDisturbSwitchNotice 多端同步消息bean
     * @return 传回查询到的值，该（returnObject）值在之后的同步操作中使用
     */
    private Object hasDB(ChatMessageSyncDisturbSwitchNotice syncDisturbSwitchNotice){

        // The chat is identified by the username part of the notice's recipient JID.
        String userName = JidManipulator.Factory.create().getUsername(syncDisturbSwitchNotice.getTo());
        //群组：异步拉取群信息，不返回结果
        if (syncDisturbSwitchNotice.isGroupChat(syncDisturbSwitchNotice.getTo())) {
            getGroupInfo(userName);
            //单聊
        } else if (syncDisturbSwitchNotice.isSingleChat(syncDisturbSwitchNotice.getTo())) {
            FriendsContact friendsContact = PMContactManager.getInstance().getUserInfoFromDB(userName);
            if (friendsContact != null) {
                return friendsContact;
            }
            //智能会议
        } else if (syncDisturbSwitchNotice.isMeetingChat(syncDisturbSwitchNotice.getTo())) {
        }
        return null;
    }

    /**
     * 多端消息免打扰同步
     */
    public void disturbSwitch(Object object, ChatMessageSyncDisturbSwitchNotice syncDisturbSwitchNotice) {
        //群组
        if (syncDisturbSwitchNotice.isGroupChat(syncDisturbSwitchNotice.getTo())) {
            // Only an ImGroup record is updated here. hasDB never returns one, so the group branch
            // is reached only through a direct call to this public method.
            if (object instanceof ImGroup) {
                ImGroup group = (ImGroup) object;
                group.setGroupNdisturb(syncDisturbSwitchNotice.getStatus());
                group.save(AppGlobal.getInstance().getApplicationContext());
            }
            //单聊
        } else if (syncDisturbSwitchNotice.isSingleChat(syncDisturbSwitchNotice.getTo())) {
            if (object instanceof FriendsContact) {
                FriendsContact contact = (FriendsContact) object;
                // 免打扰状态以更改接口为准 (insertOrUpdateFriendContact 保留库中的免打扰状态)
                new FriendsDao(PMDataManager.defaultDbHelper()).updateFriendDisturbState(contact.getUserName(),
                        "1".equals(syncDisturbSwitchNotice.getStatus()) ? "0" : "1");
                // Refreshes the session list after the database write so it shows the new state.
                notifyChange();
            }
        }
    }

    /**
     * Runs on a new thread, and every exception is printed and swallowed, so a failed request or a
     * null result leaves this method with no visible effect. The steps run in a fixed order:
     * delete the group's old member rows, save the group, update its notify switch, insert the new
     * rows, then refresh.
     */
    private void getGroupInfo(String roomName) {
        //去服务器拉取
        new Thread() {
            public void run() {
                try {
                    GroupSettingHttpManager groupSettingHttpManager = new GroupSettingHttpManager();

                    GroupDetailedResult groupDetailedResult = groupSettingHttpManager.getGroupDetailed(roomName);

                    if (groupDetailedResult == null) {
                        return;
                    }

                    final ImGroup imGroup = groupDetailedResult.getValue().getGroupInfo();
                    // Old member rows for this group are removed first, so the batch below
                    // replaces the member list rather than adding to it.
                    ImGroupMember.deleteByGroupId(AppGlobal.getInstance().getApplicationContext(), 1, imGroup.getGroupChatId());

                    List<ImGroupMember> members = groupDetailedResult.getValue().getMembers();
                    PALog.i("updateHead:", "getGroupInfo:members:" + new Gson().toJson(members));
                    ContentValues values = null;
                    List<ContentValues> listValue = new ArrayList<ContentValues>();

                    for (ImGroupMember imGroupMember : members) {
                        imGroupMember.setAccountId(1);
                        imGroupMember.setLogicalStatus("1");
                        values = imGroupMember.toValues();
                        listValue.add(values);
                        // The signed-in user's member row supplies the group's do-not-disturb
                        // state, which must be set before the group is saved.
                        if (imGroupMember.getJid().equals(PMDataManager.getInstance().getUsername()))
                            imGroup.setGroupNdisturb(imGroupMember.getGroupNdisturb());
                    }
                    imGroup.setAccountId(1);
                    imGroup.setLogicalStatus("1");
                    imGroup.save(AppGlobal.getInstance().getApplicationContext());
                    // 会话列表与群设置读的是 groups_table 的 msg_switch
                    new GroupDao(PMDataManager.defaultDbHelper()).updateNewMessageNotify(roomName,
                            !ImGroup.GROUP_NDISTURB.equals(imGroup.getGroupNdisturb()));
                    // Members are written in one batch after the group row and its notify switch
                    // are stored.
                    ImGroupMember.applyBatch(AppGlobal.getInstance().getApplicationContext(), listValue);
                    // 刷新UI
                    PALog.i("testNotifyChange", "SyncMessageProcessor getGroupInfo");
                    notifyChange();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ;
        }.start();
    }
}
