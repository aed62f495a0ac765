/*
 * Connects the group-chat features to the server and to the local database. Most write operations
 * follow the same path: check the arguments, send a request through GroupHttpManager, parse the
 * JSON reply, and on a reply code of 200 write the change through GroupDao, GroupMemeberDao or
 * ChatDao before reporting to a listener. The plain getters read straight from the DAOs and make
 * no network call. Listeners receive an integer tag for the operation and a result code; the code
 * pairs 250 with bad arguments, 251 with parse failures, 252 with local storage failures, 253 with
 * server errors and 101 with network errors. Group sync is version driven: matchVersionByServer
 * stores the server's gversion and, when it differs from the local version, starts a paged
 * download that writes that version back after each stored page.
 */
package com.pingan.paimkit.module.chat.processing;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpListener;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.upload.HttpUploadResponse;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.ChatSetting;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.dao.ChatDao;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupMemeberDao;
import com.pingan.paimkit.module.chat.http.GroupHttpManager;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.listener.GroupMemberListener;
import com.pingan.paimkit.module.chat.listener.GroupResponseListener;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupProcessing extends BaseProcessing{
    /**
     * Tag for most PALog calls in this class; some calls pass literal tags such as "groupchat",
     * "groupsync" or "uploadActionData" instead, so log filters need all of them.
     */
    private String TAG = GroupProcessing.class.getSimpleName();
    /**
     * The three DAOs are built once per instance over PMDataManager.defaultDbHelper() and are
     * shared by every method here. getGroupInfo, getGroupMemberListByKey, updateGroupOwnerLocal
     * and batchKickMembers still build their own GroupMemeberDao.
     */
    GroupDao groupDao=new GroupDao(PMDataManager.defaultDbHelper());
    GroupMemeberDao groupMemeberDao=new GroupMemeberDao(PMDataManager.defaultDbHelper());
    ChatDao chatDao=new ChatDao(PMDataManager.defaultDbHelper());
    /**
     * Every server request goes through this one manager. Most calls take an HttpSimpleListener
     * and report through onHttpFinish. queryGroupInfo, setGroupOwner and batchKickMembers instead
     * return the HttpResponse directly, so those three are only called inside
     * AsyncTask.doInBackground.
     */
    private GroupHttpManager mHttpManager = new GroupHttpManager();

    /**
     * 搜索群聊天记录
     * @param groupUsername 群ID(不是jid)
     * @param keyword 关键字
     */
    public List<BaseChatMessage> searchGroupMsg(String groupUsername,String keyword) {
        // A ChatMessgeDao is constructed for one conversation id, so a fresh one is built on each
        // search for groupUsername rather than kept as a field.
        ChatMessgeDao messgeDao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), groupUsername);
        return messgeDao.searchMsg(keyword);
    }

    /**根据群ID获取群信息
     * @return GroupContact
     */
    public GroupContact getGroupInfo(String groupId){
        // Returns null when the group has no local row; the recount below runs only for a found
        // group.
        GroupContact contact = groupDao.getGroup(groupId);
        
        // A stored count of 0 is taken as unknown. The members are then counted from the member
        // table, and the result is both set on the returned contact and written back. For example,
        // a group row holding 0 with 12 member rows returns current_number 12 and stores 12. A
        // real count never triggers this.
        if (contact != null && contact.getCurrentNumber() == 0) {
            // 群人数为0时从群成员表统计并回写群表
            GroupMemeberDao groupMemeberDao = new GroupMemeberDao(PMDataManager
		    .getInstance().getDefaultDbHelper());
	    int currentGroupNumber = groupMemeberDao.queryGroupMemberCount(groupId);
	    contact.setCurrentNumber(currentGroupNumber);
	    
	    // The group id goes inside the values under user_name. updateGroup takes only a
	    // ContentValues, and getGroupListAndMemberList fills the same user_name column with the
	    // server's groupId before its own updateGroup call.
	    ContentValues values = new ContentValues();
	    values.put("current_number", currentGroupNumber);
	    values.put("user_name", groupId);
	    
	    // The write-back result is ignored; the caller still gets the recounted contact even if
	    // the update fails.
	    updateGroup(values);
        }
        
	return contact;
    }

    /****
     * 获取所有群
     * */
    public List<GroupContact> getAllGroupList(){

        return  groupDao.getGroupsList();
    }

    public List<GroupContact> getGroupListByIds(List<String> groupIds) {
        return groupDao.getGroupListByIds(groupIds);
    }

    /**更新Group数据库
     * @param values
     * @return
     */
    public boolean updateGroup(ContentValues values) {
        // Thin pass-through used by getGroupInfo for its count write-back and open to callers that
        // build their own ContentValues with user_name set.
        return groupDao.updateGroup(values);
    }

    /**更新群成员数据库
     * @param values
     * @return
     */
    public boolean updateGroupMember(ContentValues values) {
        // The second argument names user_name as the key column. True means the DAO reported at
        // least one changed row, and 0 rows gives false.
        return groupMemeberDao.update(values, "user_name")>0;
    }

    /**
     * 更新群成员信息
     * @param contact
     * @return
     */
    public boolean updateGroupMember(FriendsContact contact){
        // A null contact returns false without touching the database.
        if(contact==null){
            return false;
        }
        // Copies the friend's profile into member-table column names: member_nick, image_pathm and
        // sex, keyed by user_name. The overload above then applies them by that key.
        ContentValues contentValues=new ContentValues();
        contentValues.put("user_name", contact.getUserName());
        contentValues.put("member_nick", contact.getNickname());
        contentValues.put("image_pathm", contact.getImagePath());
        contentValues.put("sex", contact.getSex());
        return updateGroupMember(contentValues);
    }

    /**
     * 删除本地群
     * @param groupId
     */
    public boolean deleteLocalGroup(String groupId){
        // Removes only the local group row through GroupDao; no server request is sent.
        return groupDao.deleteGroup(groupId);
    }


    /**
     * 判断群是否显示群昵称
     * @param groupId
     */
    public boolean isShowGroupNickname(String groupId){
        // Reads the per-group display flag kept in the chat-settings table, which
        // setGroupNicknameisShow writes.
        return chatSettingDao.isShowMemberNickName(groupId);
    }

    /**
     * 设置群昵称是否显示
     * @param userId
     */
    public boolean setGroupNicknameisShow(String userId,boolean isShow){

        // 更新群昵称显示状态
       return chatSettingDao.updateShowMemberNickName(userId, isShow);

    }
    /**
     * 设置群聊昵称显示状态(异步)
     * @param groupId
     * @param isShowMemberNickName
     * @param groupManagerListener
     */
    public void setGroupNickNameIsShow(final String groupId, final boolean isShowMemberNickName,
                                       final GroupListener groupManagerListener) {
        // The setting write runs in doInBackground on ThreadPools.UI_THREAD_EXECUTOR.
        // onPostExecute, which AsyncTask runs on the main thread, then reports with tag 10. A
        // false from chatSettingDao becomes error 252.
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                return setGroupNicknameisShow(groupId, isShowMemberNickName);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The setting is stored whether or not a listener is given; a null listener only
                // suppresses the report.
                if(groupManagerListener != null){
                    if(result){
                        groupManagerListener.onExecuteSuccess(10);
                    }else{
                        ChatProcessResult result2 = new ChatProcessResult(252, "数据存储错误");
                        groupManagerListener.onExecuteError(10, result2);
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    /**
     * 获取是否更新消息通知ID
     * @param groupId
     * @return
     */
    public boolean isNotifyMessage(String groupId){
        // Returns the flag that paserQueryMsgRemindSwitchResponse writes with
        // updateNewMessageNotify once the server confirms a switch change.
        return groupDao.isNewMessageNotify(groupId);
    }

    /**
     * 搜索群列表相关信息
     * @param keyword
     * @return
     */
    public List<GroupContact> getGroupsListByKeyword(String keyword){
        // Keyword search over the local group table only; no request is sent.
        return groupDao.getGroupsListByKeyword(keyword);
    }

    public List<GroupContact> getGroupsListByKeywordAddress(String keyword){
        // A separate GroupDao query from getGroupsListByKeyword; both take the same keyword and
        // return local rows only.
        return groupDao.getGroupsListByKeywordAddress(keyword);
    }

    /**
     * Changes a group's message-reminder switch on the server first, and updates the local flag
     * only after the reply confirms it. An empty groupId reports 250 with tag 9 and sends nothing.
     * The outcome of the request reaches the caller only through the listener.
     */
    public boolean setNotifyMessage(final String groupId, final boolean isNotify, final String aptOpenState,
            final GroupListener groupManagerListener){
        if(TextUtils.isEmpty(groupId)){
            if(groupManagerListener != null){
                ChatProcessResult result2 = new ChatProcessResult(250, "参数错误");
                groupManagerListener.onExecuteError(9, result2);
            }
            return false;
        }

        // The server receives the switch as a string: true becomes "1" and false "0". aptOpenState
        // is passed through unchanged.
        String isNotifyStr = "0";
        if(isNotify){
            isNotifyStr = "1";
        }
        mHttpManager.queryMsgRemindSwitch(new HttpSimpleListener(){

            @Override
            public void onHttpFinish(HttpResponse response) {
                // The reply is parsed, and the local flag written, whether or not a listener was
                // supplied.
                paserQueryMsgRemindSwitchResponse(groupId,response, isNotify, groupManagerListener);
            }
        },groupId,aptOpenState,isNotifyStr);
        return false;
    }

    /**
     * 解析消息免打扰设置的结果
     * @param groupId 群ID
     * @param response 网络返回的结果
     * @param isNotify 是否开启消息通知
     * @param groupManagerListener 结果接口
     */
    private void paserQueryMsgRemindSwitchResponse(String groupId, HttpResponse response, boolean isNotify,
            GroupListener groupManagerListener) {
        // Both checks must pass: the reply must be an HttpActionResponse and the HTTP status must
        // be 200. Any other reply is reported as 101. Inside, a missing JSON code field defaults
        // to 0 and falls to the 253 branch.
        if (response instanceof HttpActionResponse && 200==response.getStateCode()) {
            String str=null;
            try {
                // The cast and the JSON parse both sit inside the try. A payload that is not a
                // string, or text that is not a JSON object, therefore ends in the catch as 251.
                // If the cast itself fails, str is still null when logged.
                str = (String) ((HttpActionResponse) response).getResponseData();
                JSONObject json=new JSONObject(str);
                // Only a body code of 200 writes the new isNotify value locally. Any other code
                // leaves the stored flag unchanged.
                if(200==json.optInt("code",0)){
                    // 更新通知状态
                    groupDao.updateNewMessageNotify(groupId,isNotify);

                    if(groupManagerListener != null){
                        groupManagerListener.onExecuteSuccess(9);
                    }
                }else {
                    if(groupManagerListener != null){
                        ChatProcessResult result2 = new ChatProcessResult(253, "服务器错误");
                        groupManagerListener.onExecuteError(9, result2);
                    }
                }
            } catch (Exception e) {
                // Logs the raw reply text so that unparseable server output can be inspected.
                PALog.i(TAG, "数据解析失败!,返回数据:" + str);
                if(groupManagerListener != null){
                    ChatProcessResult result2 = new ChatProcessResult(251, "请求处理错误");
                    groupManagerListener.onExecuteError(9, result2);
                }
                e.printStackTrace();
            }
        }else {
            if(groupManagerListener != null){
                ChatProcessResult result2 = new ChatProcessResult(101, "网络错误");
                groupManagerListener.onExecuteError(9, result2);
            }
        }
    }
    

    /**
     * 全文搜索
     * @param paln 文本内容
     * @param keyword 关键字
     */
    public List<BaseChatMessage> getMsgByContent(String paln, String keyword, String userName) {
        return null;
    }

    /**
     * 创建群
     * @param groupnick
     *            群昵称
     * @param type
     *            群类型
     * @param members
     *            群成员     不需要添加自己为群成员
     * @param groupManagerListener
     *
     */
    public void createGroup(String groupnick,String type,List<GroupMemberContact> members,final String portraitUrl, final GroupResponseListener groupManagerListener){
        // The logged-in user is fetched before validation. It supplies the default group name and
        // the owner's member row.
        final FriendsContact user=PMDataManager.getInstance().getUserInformation();

        // An empty type or a null member list reports 250; a missing current user reports 300. An
        // empty member list passes these checks.
        if (TextUtils.isEmpty(type)||members==null) {
            if(groupManagerListener!= null)
            groupManagerListener.onExecuteError(0, 250);
            return;
        }

        if (user == null) {
            if(groupManagerListener!=null)
                groupManagerListener.onExecuteError(0,300);
            return;
        }

        // Builds a default name from the user's nickname plus at most the first two members'
        // nicknames, joined by commas. A user "me" with members m1, m2 and m3 gives "me,m1,m2";
        // with a single member m1 it gives "me,m1".
        String nickNmae = user.getNickname();
        for (int i = 0, count = members.size(); i < count && i < 2; i++) {
            nickNmae += "," + members.get(i).getMemberNick();
        }

        // A non-empty groupnick replaces the generated name completely, though the loop above has
        // already run.
        if (!TextUtils.isEmpty(groupnick)) {
            nickNmae = groupnick;
        }

        // The server receives only the members' usernames. The full member objects stay here for
        // the local write after success.
        List<String> userNames = new ArrayList<String>();
        for ( GroupMemberContact member : members) {
            userNames.add(member.getUserName());
        }
        // groupname is the copy the callback reads. nickNmae is reassigned above, so Java does not
        // let the anonymous listener capture it. The same text is still sent as the request's name
        // argument.
        String groupname=nickNmae;
        mHttpManager.queryCreateGroup(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                // A reply that is not an HttpActionResponse falls through with no listener call at
                // all.
                if (response instanceof HttpActionResponse) {
                    if(200==response.getStateCode()){
                        try {
                            String str = (String) ((HttpActionResponse) response).getResponseData();
                            JSONObject json=new JSONObject(str);
                            // A missing code defaults to 253. Any code other than 200, including
                            // that default, is forwarded unchanged as the error int.
                            int code=json.optInt("code", 253);
                            if(200==code){
                                // body holds a second JSON document as a string, so it is parsed
                                // again. A missing maxUsers becomes 0.
                                String body=json.optString("body");
                                JSONObject jsonBody=new JSONObject(body);
                                String groupId=jsonBody.optString("groupId");
                                int maxUsers=jsonBody.optInt("maxUsers");
                                String groupType=jsonBody.optString("groupType");

                                // The local group row takes its name from groupname. Its type
                                // comes from the caller's type through CommonUtils.getGroupType,
                                // not from the server's groupType. namestatus and addressBook both
                                // start false.
                                GroupContact group=new GroupContact();
                                group.setGroupId(groupId);
                                group.setNickname(groupname);
                                group.setGroupType(CommonUtils.getGroupType(type));
                                group.setImagePath(portraitUrl);
                                group.setMaxNumber(maxUsers);
                                group.setNamestatus(false);
                                group.setAddressBook(false);

                                // The creator is added as the sole "owner" member, built from
                                // PMDataManager's username and profile.
                                GroupMemberContact groupMemberContact=new GroupMemberContact();
                                groupMemberContact.setGroupId(groupId);
                                groupMemberContact.setUsername(PMDataManager.getInstance().getUsername());
                                String name=user.getNickname();
                                groupMemberContact.setMemberNick(name);
                                groupMemberContact.setMemberRole("owner");
                                groupMemberContact.setImagePath(PMDataManager.getInstance().getUserInformation().getImagePath());
                                groupMemberContact.setSex(user.getSex());

                                // The caller's member objects are modified in place: each gets the
                                // new groupId and the role "member". The owner is then appended to
                                // the caller's own list, which grows by one after a successful
                                // create.
                                for (GroupMemberContact groupMember : members) {
                                    groupMember.setGroupId(groupId);
                                    groupMember.setMemberRole("member");
                                }
                                members.add(groupMemberContact);

                                //开始插入群聊通知消息
                                ChatMessgeDao dao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), groupId);
                                // Both notices are addressed to the full group JID
                                // groupId@conferenceHost, come from the user's own jid, and are
                                // marked PROTO_RECEIVE, state 1 and the notice content type.
                                String msgTo = groupId + "@" + PMDataManager.getInstance().getConferenceHost();
                                ChatMessageNotice msg = new ChatMessageNotice();
                                msg.setMsgPacketId(ChatUtil.getChatPacketId());
                                msg.setMsgTo(msgTo);
                                msg.setMsgFrom(PMDataManager.getInstance().getJid());
                                msg.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
                                // The first notice's content is the current time formatted MM-dd
                                // HH:mm, shown as a time marker above the creation notice.
                                msg.setMsgContent(Tools.getDateToString("MM-dd HH:mm"));
                                msg.setMsgState(1);
                                msg.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
                                msg.setMsgCreateCST(System.currentTimeMillis());
                                dao.insertMessage(msg);
                                // The second notice's packet id is kept in msgLocalId because the
                                // conversation below uses it as its last packet. It is inserted
                                // after the time marker so that it is the newer of the two.
                                String msgLocalId = ChatUtil.getChatPacketId();
                                ChatMessageNotice msgNotice = new ChatMessageNotice();
                                msgNotice.setMsgPacketId(msgLocalId);
                                msgNotice.setMsgTo(msgTo);
                                msgNotice.setMsgFrom(PMDataManager.getInstance().getJid());
                                msgNotice.setMsgProto(BaseChatMessage.MsgProto.PROTO_RECEIVE);
                                msgNotice.setMsgContent("您创建了 " + groupname + " 群");
                                msgNotice.setMsgState(1);
                                msgNotice.setmContentType(BaseChatMessage.MsgContentType.CONTENT_TYPE_NOTICE);
                                msgNotice.setMsgCreateCST(System.currentTimeMillis());
                                dao.insertMessage(msgNotice);

                                //开始设置会话
                                ChatConversation conversation=new ChatConversation();
                                // The conversation is keyed by the full group JID, starts with
                                // zero unread, and shows the creation notice and its time as the
                                // latest message.
                                conversation.setmConversationType(CommonUtils.getGroupType(type));
                                conversation.setmUsername(groupId + "@" + PMDataManager.getInstance().getConferenceHost());
                                conversation.setmUnreadCount(0);
                                conversation.setmLastPacketId(msgLocalId);
                                conversation.setmCmessage(msgNotice);
                                conversation.setmLastMsgTime(msgNotice.getMsgCreateCST());
                                PMConversationManager.getInstance().insertOrUpdateConversation(conversation, msgTo, false);//更新会话

                                // A ChatSetting holding only the group id is stored with the
                                // group, so the per-group settings read by isShowGroupNickname
                                // have a row to start from.
                                ChatSetting chatSetting = new ChatSetting();
                                chatSetting.setUsername(groupId);
                                //保存数据库
                                boolean flag=chatDao.createGroup(groupId, group, members,chatSetting);
                                PALog.i("groupchat","createGroup:"+flag);
                                // Success returns the locally built GroupContact, and only when
                                // chatDao.createGroup reports true. The notices and the
                                // conversation are written before that call, whatever it returns.
                                if(groupManagerListener!= null){
                                    if(flag){
                                        groupManagerListener.onExecuteSuccess(0,group);
                                    }else{
                                        groupManagerListener.onExecuteError(0,252);
                                    }
                                }
                            }else {
                                if(groupManagerListener!=null)
                                    groupManagerListener.onExecuteError(0,code);
                            }

                        }catch (Exception e){
                            // Any exception in the success path, including a malformed body, is
                            // reported as 251.
                            e.printStackTrace();
                            if(groupManagerListener!=null)
                                groupManagerListener.onExecuteError(0,251);
                        }

                    }else {
                        // Here a non-200 HTTP status reports 251, while most other operations in
                        // this class report 101 for the same case.
                        if(groupManagerListener!=null)
                            groupManagerListener.onExecuteError(0,251);
                    }
                }
            }
        }, nickNmae, type, userNames,portraitUrl);
    }

    /**
     * 创建群
     * @param groupId
     * @param type
     * @param groupname
     * @param members
     * @return
     */
    public boolean createGroup(String groupId, String type, String groupname,
                               String portraitUrl, List<GroupMemberContact> members) {
        // Builds local rows for a group id the caller already holds; no server request is made.
        // Compared with the async overload, there are no notice messages, no maxNumber, and the
        // conversation type is fixed to "room" instead of being derived from type.
        FriendsContact user=PMDataManager.getInstance().getUserInformation();

        GroupContact group=new GroupContact();
        group.setGroupId(groupId);
        group.setNickname(groupname);
        group.setGroupType(CommonUtils.getGroupType(type));
        group.setImagePath(portraitUrl);
        group.setNamestatus(false);
        group.setAddressBook(false);

        // Same owner entry as in the async create: the current user with role "owner" and
        // PMDataManager's nickname, image and sex.
        GroupMemberContact groupMemberContact=new GroupMemberContact();
        groupMemberContact.setGroupId(groupId);
        groupMemberContact.setUsername(PMDataManager.getInstance().getUsername());
        String name=user.getNickname();
        groupMemberContact.setMemberNick(name);
        groupMemberContact.setMemberRole("owner");
        groupMemberContact.setImagePath(PMDataManager.getInstance().getUserInformation().getImagePath());
        groupMemberContact.setSex(user.getSex());

        // As in the async overload, the caller's members are modified in place and the owner is
        // appended to the caller's list.
        for (GroupMemberContact groupMember : members) {
            groupMember.setGroupId(groupId);
            groupMember.setMemberRole("member");
        }
        members.add(groupMemberContact);

        //开始设置会话
        String msgTo = groupId + "@" + PMDataManager.getInstance().getConferenceHost();
        // The conversation is created with zero unread but no last message or packet id, unlike
        // the async create.
        ChatConversation conversation=new ChatConversation();
        conversation.setmConversationType("room");
        conversation.setmUsername(groupId + "@" + PMDataManager.getInstance().getConferenceHost());
        conversation.setmUnreadCount(0);
        PMConversationManager.getInstance().insertOrUpdateConversation(conversation, msgTo, false);//更新会话

        ChatSetting chatSetting = new ChatSetting();
        chatSetting.setUsername(groupId);
        // Returns whether ChatDao stored the group, its members and the chat setting.
        return chatDao.createGroup(groupId, group, members,chatSetting);
    }

    /**
     * 邀请加入群
     * @param groupid
     * @param contactList
     *            添加的成员
     * @param groupManagerListener
     *
     */
    public void inviteJoinGroup(String groupid,
                                List<GroupMemberContact> contactList, final GroupListener groupManagerListener) {
        // An empty group id or a null list reports 250 with tag 2; an empty list is still sent.
        if (TextUtils.isEmpty(groupid) || contactList == null) {
            if(groupManagerListener!= null){
                groupManagerListener.onExecuteError(2,new ChatProcessResult(250, "参数错误"));
            }
            return;
        }

        // Final copies let the anonymous listener read the id and the member list after this
        // method returns.
        final String gid=groupid;
        final List<GroupMemberContact> members=contactList;
        List<String> userNames = new ArrayList<String>();
        for ( GroupMemberContact member : members) {
            userNames.add(member.getUserName());
        }

        mHttpManager.queryInviteJoinGroup(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                // A reply that is not an HttpActionResponse produces no listener call.
                if (response instanceof HttpActionResponse) {
                    if(200==response.getStateCode()){
                        try {
                            String str = (String) ((HttpActionResponse) response).getResponseData();
                            JSONObject json=new JSONObject(str);
                            int code=json.optInt("code", 0);
                            if(200==code){
                                // Local rows come from the caller's contacts, not from the server
                                // reply. Each gets member_role "20" and local "1", the same local
                                // value getGroupListAndMemberList writes for members whose status
                                // shows them in the group.
                                List<ContentValues> list = new ArrayList<ContentValues>();
                                for (GroupMemberContact groupMember : members) {
                                    ContentValues values=new ContentValues();
                                    values.put("user_name", groupMember.getUserName());
                                    values.put("member_nick", groupMember.getMemberNick());
                                    values.put("image_pathm", groupMember.getImagePath());
                                    values.put("group_id", gid);
                                    values.put("member_role","20");
                                    values.put("local", "1");
                                    list.add(values);
                                }

                                // chatDao.addMember decides between success and 252.
                                boolean flag=chatDao.addMember(gid, list);

                                if(groupManagerListener != null){
                                    if(flag){
                                        groupManagerListener.onExecuteSuccess(2);
                                    }else{
                                        ChatProcessResult result2 = new ChatProcessResult(252, "数据存储错误");
                                        groupManagerListener.onExecuteError(2,result2);
                                    }
                                }
                            }else {
                                // The server's own code and message are forwarded unchanged, so
                                // the listener may receive codes outside the 250-253 range.
                                if(groupManagerListener!=null){
                                    ChatProcessResult result2 = new ChatProcessResult(code, json.optString("message"));
                                    groupManagerListener.onExecuteError(2,result2);
                                }

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            if(groupManagerListener!=null){
                                ChatProcessResult result2 = new ChatProcessResult(251, "请求处理错误");
                                groupManagerListener.onExecuteError(2, result2);
                            }

                        }

                    } else {
                        if(groupManagerListener!=null){
                            ChatProcessResult result2 = new ChatProcessResult(101,"网络错误");
                            groupManagerListener.onExecuteError(2, result2);
                        }
                    }
                }
            }
        }, groupid,userNames);
    }

    /**
     * 主动加群
     * @param groupId       群ID
     * @param groupManagerListener  结果接口
     */
    public void memberJoinGroup(String groupId,final GroupListener groupManagerListener){
        // An empty group id reports 250 with tag 3 and sends nothing.
        if(TextUtils.isEmpty(groupId)){
            if(groupManagerListener != null){
                ChatProcessResult result2 = new ChatProcessResult(250, "参数错误");
                groupManagerListener.onExecuteError(3,result2);
            }
            return;
        }

        // A join request only asks the server. Nothing is written locally on success, so member
        // rows for this group change only through a later sync.
        mHttpManager.queryMemberJoinGroup(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                if (response instanceof HttpActionResponse) {
                    if(200==response.getStateCode()){
                        try {
                            String str = (String) ((HttpActionResponse) response).getResponseData();
                            JSONObject json=new JSONObject(str);
                            int code=json.optInt("code", 0);
                            // Any code other than 200 forwards the server's code and message, as
                            // in inviteJoinGroup.
                            if(null!=json&&200==code){
                                if(groupManagerListener != null){
                                    groupManagerListener.onExecuteSuccess(3);
                                }
                            }else {
                                if(groupManagerListener!=null){
                                    ChatProcessResult result2 = new ChatProcessResult(code, json.optString("message"));
                                    groupManagerListener.onExecuteError(3, result2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(groupManagerListener!=null){
                                ChatProcessResult result2 = new ChatProcessResult(251, "请求处理错误");
                                groupManagerListener.onExecuteError(3, result2);
                            }
                        }
                    }else {
                        if(groupManagerListener!=null){
                            ChatProcessResult result2 = new ChatProcessResult(101, "网络错误");
                            groupManagerListener.onExecuteError(3, result2);
                        }
                    }
                }
            }
        },groupId);
    }

    /**
     * 删除群成员
     * @param groupid
     * @param deleteId
     * @param groupManagerListener
     *
     */
    public void kickMember(String groupid, String deleteId,
            final GroupListener groupManagerListener) {

        // Both the group id and the member id must be non-empty; otherwise 250 is reported with
        // tag 4.
        if ((TextUtils.isEmpty(groupid) || TextUtils.isEmpty(deleteId))) {
            if(groupManagerListener!= null)
                groupManagerListener.onExecuteError(4, new ChatProcessResult(250, "参数错误"));
            return;
        }

        final String deleteUsername = deleteId;
        final String groupId1 = groupid;

        mHttpManager.queryKickMember(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                if (response instanceof HttpActionResponse) {
                    if(200==response.getStateCode()){
                        try {
                            String str = (String) ((HttpActionResponse) response).getResponseData();
                            JSONObject json=new JSONObject(str);
                            // Server codes 200 and 601 both count as success and remove the member
                            // locally. Every other code reports 253.
                            if(200==json.optInt("code", 0) || 601==json.optInt("code", 0)){
                                // The local removal result decides success or 252, even when the
                                // server has already accepted the request.
                                boolean flag=chatDao.kickMember(groupId1, deleteUsername);

                                if(groupManagerListener != null){
                                    if(flag){
                                        groupManagerListener.onExecuteSuccess(4);
                                    }else{
                                        groupManagerListener.onExecuteError(4,new ChatProcessResult(252, "数据存储错误"));
                                    }
                                }
                            }else {
                                if(groupManagerListener!=null){
                                    groupManagerListener.onExecuteError(4, new ChatProcessResult(253, "服务器错误"));
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            if(groupManagerListener!=null){
                                groupManagerListener.onExecuteError(4, new ChatProcessResult(251, "请求处理错误"));
                            }
                        }

                    } else {
                        if(groupManagerListener!=null){
                            groupManagerListener.onExecuteError(4, new ChatProcessResult(101, "网络错误"));
                        }
                    }
                }
            }
        }, groupid,deleteId);

    }

    /**
     * 退出群
     * @param groupid
     * @param groupManagerListener
     */
    public void memberQuitGroup(String groupid,final GroupListener groupManagerListener){
        // An empty group id reports 250 with tag 5 and sends nothing.
        if(TextUtils.isEmpty(groupid)){
            if(groupManagerListener!= null)
                groupManagerListener.onExecuteError(5, new ChatProcessResult(250, "参数错误"));
            return ;
        }
        final String gid=groupid;

        mHttpManager.queryMemberQuitGroup(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                if (response instanceof HttpActionResponse) {
                    if(200==response.getStateCode()){
                        try {
                            String str = (String) ((HttpActionResponse) response).getResponseData();
                            JSONObject json=new JSONObject(str);
                            if(200==json.optInt("code",0)){
                                // On a 200 code the local quit is applied through ChatDao. Its
                                // boolean picks success or 252.
                                boolean flag=chatDao.memberQuitGroup(gid);
                                if(groupManagerListener!=null){
                                    if(flag){
                                        groupManagerListener.onExecuteSuccess(5);
                                    }else {
                                        groupManagerListener.onExecuteError(5,new ChatProcessResult(252, "数据存储错误"));
                                    }
                                }
                            }else {
                                if(groupManagerListener!=null){
                                    groupManagerListener.onExecuteError(5, new ChatProcessResult(253, "服务器错误"));
                                }

                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            if(groupManagerListener!=null){
                                groupManagerListener.onExecuteError(5, new ChatProcessResult(251, "请求处理错误"));
                            }

                        }
                    }else {
                        if(groupManagerListener!=null){
                            groupManagerListener.onExecuteError(5, new ChatProcessResult(101, "网络错误"));
                        }
                    }
                }
            }
        }, groupid);
    }

    /**
     * 同步群信息，自动更新
     * @param groupid 群id
     * @param  groupListener 群回调，可为空
     */
    public void SynGroupInfo(final String groupid, final GroupListener groupListener) {

        // The group id is checked on the calling thread. The request and the local write then run
        // on ThreadPools.THREAD_POOL_EXECUTOR, and the listener is called from inside
        // doInBackground, so it runs on that worker thread, not the main thread.
        if (TextUtils.isEmpty(groupid)) {
            if(groupListener != null){
                groupListener.onExecuteError(0, new ChatProcessResult(250, "参数错误"));
            }
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // queryGroupInfo blocks until the reply arrives, which is why it sits inside
                // doInBackground.
                HttpResponse response = mHttpManager.queryGroupInfo(groupid);

                // ChatUtil turns the reply into ContentValues for the group table. A null result,
                // meaning the reply could not be used, is reported as 252.
                ContentValues contentValues = new ChatUtil().getGroupInfoContentValues(response);
                if (contentValues != null) {
                    groupDao.updateGroup(contentValues);
                    if(groupListener != null){
                        groupListener.onExecuteSuccess(0);
                    }
                } else {
                    if(groupListener != null){
                        ChatProcessResult result = new ChatProcessResult(252, "数据存储错误");
                        groupListener.onExecuteError(0, result);
                    }
                }
                return null;
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }


    /**
     *查询指定群信息
     */
    public void queryGroupInfo(final String groupid, final GroupResponseListener groupManagerListener) {
        // An empty id reports error int 250 with tag 0 through GroupResponseListener, which takes
        // plain ints instead of a ChatProcessResult.
        if (TextUtils.isEmpty(groupid)) {
            if(groupManagerListener!= null)
                groupManagerListener.onExecuteError(0, 250);
            return;
        }
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                // Fetches and converts the group but writes nothing locally. A null conversion
                // result reports 252, and the listener is called on the worker thread.
                HttpResponse response = mHttpManager.queryGroupInfo(groupid);
                GroupContact group = new ChatUtil().changeGroupContactInfo(response);
                List<GroupContact> groupContacts = new ArrayList<GroupContact>();
                groupContacts.add(group);
                if(groupManagerListener != null){
                    if(group != null){
                        groupManagerListener.onExecuteSuccess(0, group);
                    }else {
                        groupManagerListener.onExecuteError(0, 252);//解析错误
                    }
                }
                return null;
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }

    /**更改群昵称
     * @param groupid
     *            群id
     * @param newGroupName
     *            群昵称
     */
    public void updateGroupNickName(final String groupid, final String newGroupName,final GroupListener groupManagerListener) {
        // Both the group id and the new name must be non-empty; otherwise 250 is reported with tag
        // 6.
        if((TextUtils.isEmpty(groupid)||TextUtils.isEmpty(newGroupName))){
            if(groupManagerListener != null){
                ChatProcessResult result2 = new ChatProcessResult(250, "参数错误");
                groupManagerListener.onExecuteError(6, result2);
            }
            return;
        }
        mHttpManager.updateGroupName(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                // Only a 200 HttpActionResponse is parsed; every other reply reports 101.
                if (response instanceof HttpActionResponse && response.getStateCode() == 200) {
                    String str = (String) ((HttpActionResponse) response).getResponseData();
                    try {
                        JSONObject json=new JSONObject(str);
                        // A body code of 200 stores the new name through chatDao.updateGroupName.
                        // Any other code reports 253 and leaves the local name unchanged. Only
                        // JSONException is caught in this method.
                        if(null!=json&&200==json.optInt("code",0)){
                            //插入数据库
                            boolean flag = chatDao.updateGroupName(groupid,newGroupName);
                            if(groupManagerListener != null){
                                if(flag){
                                    groupManagerListener.onExecuteSuccess(6);
                                }else{
                                    PALog.i(TAG, "群名称插入数据库失败!");
                                    ChatProcessResult result2 = new ChatProcessResult(252, "数据存储错误");
                                    groupManagerListener.onExecuteError(6, result2);
                                }
                            }
                        } else{
                            if(groupManagerListener != null){
                                ChatProcessResult result2 = new ChatProcessResult(253, "服务器错误");
                                groupManagerListener.onExecuteError(6, result2);
                            }
                        }
                    } catch (JSONException e) {
                        if(groupManagerListener != null){
                            ChatProcessResult result2 = new ChatProcessResult(251, "请求处理错误");
                            groupManagerListener.onExecuteError(6, result2);
                        }
                        e.printStackTrace();
                    }

                } else {
                    if(groupManagerListener != null){
                        ChatProcessResult result2 = new ChatProcessResult(101, "网络错误");
                        groupManagerListener.onExecuteError(6, result2);
                    }
                }
            }
        }, groupid,newGroupName);
    }

    /**
     * 提交用户数据数据
     * @param groupid
     * @param groupManagerListener
     */
    public void uploadActionData(String groupid, String version, long sendTime,
            final GroupListener groupManagerListener) {
        // The arguments are logged before validation, so calls with an empty group id also appear
        // in the log.
        PALog.i("uploadActionData", "groupid:"+groupid+" version:"+version+" time:"+sendTime);
        if(TextUtils.isEmpty(groupid)){
            if(groupManagerListener!= null)
                groupManagerListener.onExecuteError(17, new ChatProcessResult(250, "参数错误"));
            return;
        }
        // Only a server report; a reply code of 200 gives success with tag 17 and nothing is
        // written locally.
        mHttpManager.uploadActiveData(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                if (response instanceof HttpActionResponse && response.getStateCode() == 200) {
                    String str = (String) ((HttpActionResponse) response).getResponseData();
                    try {
                        JSONObject json=new JSONObject(str);
                        if(null!=json&&200==json.optInt("code",0)){
                            if(groupManagerListener != null){
                                groupManagerListener.onExecuteSuccess(17);
                            }
                        } else{
                            if(groupManagerListener != null){
                                ChatProcessResult result2 = new ChatProcessResult(253, "服务器错误");
                                groupManagerListener.onExecuteError(17, result2);
                            }
                        }
                    } catch (JSONException e) {
                        if(groupManagerListener != null){
                            ChatProcessResult result2 = new ChatProcessResult(251, "请求处理错误");
                            groupManagerListener.onExecuteError(17, result2);
                        }
                        e.printStackTrace();
                    }

                } else {
                    if(groupManagerListener != null){
                        ChatProcessResult result2 = new ChatProcessResult(101, "网络错误");
                        groupManagerListener.onExecuteError(17, result2);
                    }
                }
            }
        }, groupid, version, sendTime);
    }

    /**更改成员昵称
     * @param groupid 群id
     * @param memberNickenmae 用户昵称
     */
    public void updataMemberNickName(final String groupid, final String memberNickenmae,final GroupListener groupManagerListener) {

        // Both the group id and the new nickname must be non-empty; otherwise 250 is reported with
        // tag 7.
        if(TextUtils.isEmpty(groupid)||TextUtils.isEmpty(memberNickenmae)){
            if(groupManagerListener != null){
                ChatProcessResult result2 = new ChatProcessResult(250, "参数错误");
                groupManagerListener.onExecuteError(7, result2);
            }
            return;
        }

        mHttpManager.updataMemberNickName(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                if (response instanceof HttpActionResponse && 200==response.getStateCode()) {
                    String str = (String) ((HttpActionResponse) response).getResponseData();
                    try {
                        JSONObject json=new JSONObject(str);
                        // On a 200 code only the current user's row in this group changes:
                        // member_nick is set for the pair of group id and PMDataManager's
                        // username.
                        if(null!=json&&200==json.optInt("code",0)){
                            //插入数据库
                            boolean result = groupMemeberDao.updateGroupMemberColumn("member_nick", memberNickenmae,
                                    groupid, PMDataManager.getInstance().getUsername());

                            if(groupManagerListener != null){
                                if(result){
                                    groupManagerListener.onExecuteSuccess(7);
                                }else{
                                    PALog.i(TAG, "群昵称插入数据库失败!");
                                    ChatProcessResult result2 = new ChatProcessResult(252, "数据存储错误");
                                    groupManagerListener.onExecuteError(7, result2);
                                }
                            }
                        } else{
                            if(groupManagerListener!=null){
                                ChatProcessResult result2 = new ChatProcessResult(253, "服务器错误");
                                groupManagerListener.onExecuteError(7, result2);
                            }
                        }
                    } catch (Exception e) {
                        if(groupManagerListener!=null){
                            ChatProcessResult result2 = new ChatProcessResult(251, "请求处理错误");
                            groupManagerListener.onExecuteError(7, result2);
                        }
                        e.printStackTrace();
                    }
                } else {
                    if(groupManagerListener != null){
                        ChatProcessResult result2 = new ChatProcessResult(101, "网络错误");
                        groupManagerListener.onExecuteError(7, result2);
                    }
                }
            }
        },groupid,memberNickenmae);
    }

    /**
     * 更新群头像
     * @param groupid
     *            群id
     * @param imagePath
     *            本地图片路径，先上传七牛再更新到服务器
     */
    public void updataGroupHeadImage(final Context context,final String groupid,final String imagePath,
                                     final GroupResponseListener groupResponseListener){

        // A null context, or an empty group id or image path, reports 250 with tag 8 and starts no
        // upload.
        if(context==null||TextUtils.isEmpty(groupid)||TextUtils.isEmpty(imagePath)) {
            if(groupResponseListener != null){
                groupResponseListener.onExecuteError(8,250);
            }
        }else {

            // Updating the avatar takes three steps: upload the local file, send the resulting
            // download URL to the group server in paserUploadGroupImgToQINIUResponse, then store
            // the path locally in paserUploadLoadGroupImgResponse. A failure at any step reports
            // with tag 8.
            mHttpManager.upLoadGroupHeadImage(context, imagePath, new HttpListener() {
                @Override
                public void onHttpFinish(HttpResponse response) {
                    paserUploadGroupImgToQINIUResponse(groupid, response , groupResponseListener);
                }

                @Override
                public void onHttpBegin(HttpRequest request) {

                }
            });
        }

    }

    /**
     * A 200 status with an HttpUploadResponse moves on to the second request using the upload's
     * download URL. A 200 status with any other response type ends without a listener call. A
     * non-200 status reports 253.
     */
    private void paserUploadGroupImgToQINIUResponse(final String groupid, HttpResponse response,
                                                    final GroupResponseListener groupResponseListener) {
        if(200==response.getStateCode()){
            if(response instanceof HttpUploadResponse) {
                String downloadUrl = ((HttpUploadResponse) response).getDownloadUrl();
                mHttpManager.updataGroupHeadImage(
                        new HttpSimpleListener() {
                            @Override
                            public void onHttpFinish(HttpResponse response) {
                                paserUploadLoadGroupImgResponse(groupid, response , groupResponseListener);
                            }
                        },groupid,downloadUrl);
            }
        }else {
            PALog.i(TAG, "群图像上传七牛服务器失败!返回码:" + response.getStateCode() );
            if (groupResponseListener != null) {
                groupResponseListener.onExecuteError(8,
                        253);
            }
        }
    }

    /**
     * 解析群头像的地址需要上传到自己服务器上
     * @param groupReponseListener 接口
     * @param response      网络返回的结果
     * @param groupid       群ID
     */
    private void paserUploadLoadGroupImgResponse(String groupid, HttpResponse response,
                                                 GroupResponseListener groupReponseListener) {
        // A non-200 status from the group server reports 253; the local image path is left
        // unchanged.
        if(200==response.getStateCode()){
            String data = (String) ((HttpActionResponse) response).getResponseData();
            JSONObject json=null;
            try {
                json = new JSONObject(data);
                // The code is read as a string and compared with "200". optString also turns a
                // numeric 200 into "200", so both JSON forms match.
                String code = json.optString("code");
                if ("200".equals(code)) {

                    //从请求中获取的图片的url
                    String imagePath =(String)((Object[])response.getHttpRequest().getData())[1];
                    //更新数据库
                    GroupContact contact = new GroupContact();
                    // The image path is taken from element 1 of the data array stored on the
                    // originating request, not from the reply body. The contact handed to the
                    // listener carries only that path.
                    contact.setImagePath(imagePath);

                    // The local group row gets the same path. Its result decides success or 252.
                    boolean flag=chatDao.updateGroupHeadImg(groupid,imagePath);
                    if(groupReponseListener!=null){
                        if(flag){
                            groupReponseListener.onExecuteSuccess(8,contact);
                        }else {
                            groupReponseListener.onExecuteError(8, 252);
                        }
                    }
                } else {
                    if(groupReponseListener!=null){
                        groupReponseListener.onExecuteError(8,253);
                    }

                }
            } catch (JSONException e) {
                // If the reply text was not valid JSON, json is still null here and is logged as
                // null.
                PALog.i(TAG, "服务器返回群图像数据解析失败! " + json);
                if(groupReponseListener!=null)
                    groupReponseListener.onExecuteError(8,251);
                e.printStackTrace();
            }
        } else {
            PALog.i(TAG, "群图像上传服务器失败!返回码:" + response.getStateCode() );
            if(groupReponseListener!=null)
                groupReponseListener.onExecuteError(8,253);
        }
    }
    /**
     * 获取所有群成员
     * @return List<GroupMemberContact>
     */
    public List<GroupMemberContact> getAllMembersFilterLeave(String groupId){
        // Delegates to GroupMemeberDao; the overload below adds an ordering flag.
        return groupMemeberDao.getAllMembersFilterLeave(groupId);
    }

    /**
     * 获取所有群成员
     * @return List<GroupMemberContact>
     */
    public List<GroupMemberContact> getAllMembersFilterLeave(String groupId, boolean isordered){
	// Same query as the single-argument form, with isordered passed through to the DAO.
	return groupMemeberDao.getAllMembersFilterLeave(groupId,isordered);
    }

    /**根据条件查询群成员信息
     * @param orderkey 控制返回值是排序还是不排序
     * @param groupKey 控制是第一个字母或nickname或username
     * @param group_id  群ID
     * @return
     */
    public  List<GroupMemberContact> getGroupMemberListByKey(String group_id,String groupKey, boolean orderkey){

        // A new DAO over the default helper is used here instead of the shared field; the
        // arguments pass through in order.
        GroupMemeberDao groupMemeberDao=new GroupMemeberDao(PMDataManager.defaultDbHelper());

        return  groupMemeberDao.getGroupMemberListByKey(group_id,groupKey, orderkey);
    }

    /**获取所有群成员
     * @param groupId
     * @return
     */
    public List<GroupMemberContact> getAllMembers(String groupId) {
        // Unfiltered member list for the group, read from the local table only.
        return groupMemeberDao.getAllMembers(groupId);
    }

    /**
     * 获取群发送私信时使用的群成员
     * @param groupId
     * @return
     */
    public List<GroupMemberContact> getPrivateMembers(String groupId) {
        // Delegates to a separate member-table query used for private messages inside a group; no
        // network call.
        return groupMemeberDao.getPrivateMembers(groupId);
    }

    public String getGroupOwner(String groupId) {
        // Reads the owner from the local member table, where createGroup and updateGroupOwnerLocal
        // write the owner role.
        return  groupMemeberDao.getGroupOwner(groupId);
    }

    /**
     * 保存群聊到通讯录——设置接口
     * @param groupid 群ID
     * @param groupState 群保存到通讯录状态
     * @param groupManagerListener
     */
    public void saveGroupToContact(final String groupid,final String groupState,
            final GroupListener groupManagerListener) {
        // Both the group id and the state must be non-empty; otherwise 250 is reported with tag
        // 10.
        if(TextUtils.isEmpty(groupid)||TextUtils.isEmpty(groupState)){
            if(groupManagerListener != null){
                ChatProcessResult result2 = new ChatProcessResult(250, "参数错误");
                groupManagerListener.onExecuteError(10, result2);
            }
            return;
        }

        mHttpManager.updateGroupToContact(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                if (response instanceof HttpActionResponse && 200 == response.getStateCode()) {
                    String str=null;
                    try {
                        str = (String) ((HttpActionResponse) response).getResponseData();
                        JSONObject json = new JSONObject(str);
                        // On a 200 code, groupState is written as given into the address_book
                        // column. getGroupListAndMemberList fills the same column from the
                        // server's adrBookSwitch during sync.
                        if (200 == json.optInt("code", 0)) {
                            //更新数据库状态
                            boolean update = groupDao
                                .updateGroupByColumnName(groupid, "address_book", groupState);
                            if (groupManagerListener != null) {

                                if(update) {
                                    groupManagerListener
                                        .onExecuteSuccess(10);
                                }else{
                                    ChatProcessResult result = new ChatProcessResult(252, "数据存储错误");
                                    groupManagerListener.onExecuteError(10, result);
                                }
                            }
                        } else {
                            if (groupManagerListener != null) {
                                ChatProcessResult result2 = new ChatProcessResult(253, "服务器错误");
                                groupManagerListener.onExecuteError(10, result2);
                            }
                        }
                    } catch (Exception e) {
                        PALog.i(TAG, "数据解析失败!,返回数据:" + str);
                        if (groupManagerListener != null) {
                            ChatProcessResult result2 = new ChatProcessResult(251, "请求处理错误");
                            groupManagerListener.onExecuteError(10, result2);
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (groupManagerListener != null) {
                        ChatProcessResult result2 = new ChatProcessResult(101, "网络错误");
                        groupManagerListener.onExecuteError(10, result2);
                    }
                }
            }
        }, groupid, groupState);
    }


    /**
     * 获取群成员昵称
     * @param groupId
     * @param memberid
     * @return
     */
    public String getMemberNickName(String groupId, String memberid) {
        // Local lookup only; no request is sent.
        return groupMemeberDao.getGroupMemberNickname(groupId, memberid);
    }

    /**查询群成员
     * @param groupId
     * @return
     */
    public int queryGroupMemberCount(String groupId){
        JidManipulator jidManipulator = JidManipulator.Factory.create();
        // The group id passes through JidManipulator.getUsername before counting, as
        // batchKickMembers does before its request.
        int count = groupMemeberDao.queryGroupMemberCount(jidManipulator
                .getUsername(groupId));
        return count;
    }


    /** 分页查询群成员
     * @param string 群ID
     * @param pageSize 每页数量
     * @param page 第几页
     * @param filter 群成员是否需要排序
     * @return
     */
    public List<GroupMemberContact> getGroupMemberListByPage(String string, int page, int pageSize, boolean filter){

        // Arguments pass through in the order group id, page, pageSize, filter; paging rules
        // belong to the DAO.
        return groupMemeberDao.getGroupMemberListByPage(string, page, pageSize, filter);
    }
    /**查询单个群成员昵称
     * @param groupId
     * @return
     */
    public String getOneMemberNickName(String groupId,String name){

        // Single-member nickname lookup from the local member table.
        return groupMemeberDao.getOneMemeberNickName(groupId,name);
    }

    /**获取群成员信息
     * @param groupid
     * @param userid
     * @return
     */
    public GroupMemberContact getGroupMemberContact(String groupid,
                                                    String userid) {

        // Both ids go through getUsername before the lookup. isGroupOwner and setGroupOwner use
        // this method for their member checks, so they accept the same forms of id.
        JidManipulator jidManipulator = JidManipulator.Factory.create();
        String nGroupId = jidManipulator.getUsername(groupid);
        String nUserId = jidManipulator.getUsername(userid);
        // The third argument true is passed unchanged to GroupMemeberDao.getGroupMember.
        return groupMemeberDao.getGroupMember(nGroupId, nUserId, true);
    }

    /**
     * 获取群成员信息
     * @param groupId
     * @param userNames
     * @param groupMemberListener
     */
    public void getGroupMemberInfo(final String groupId, List<String> userNames, final GroupMemberListener groupMemberListener) {

        // An empty group id or a null name list reports error int 250 with tag 11 through
        // GroupMemberListener.
        if(TextUtils.isEmpty(groupId)||userNames==null){
            if(groupMemberListener != null){
                groupMemberListener.onExecuteError(11, 250);
            }
            return;
        }

        mHttpManager.queryMemberInfo(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                if (response instanceof HttpActionResponse && 200 == response.getStateCode()) {
                    String str=null;
                    try {
                        str = (String) ((HttpActionResponse) response).getResponseData();
                        JSONObject json = new JSONObject(str);
                        if (200 == json.optInt("code", 0)) {
                            // body holds a JSON array as a string, parsed separately. Each element
                            // describes one member.
                            JSONArray jsonArray = new JSONArray(json.optString("body"));
                            List<GroupMemberContact> contacts = new ArrayList<GroupMemberContact>();
                            for(int i = 0; i < jsonArray.length(); i++){
                                GroupMemberContact contact = new GroupMemberContact();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Each member row takes its group id from the element's own
                                // groupId, not from the method's argument.
                                String groupId = jsonObject.optString("groupId");
                                String jid = jsonObject.optString("jid");
                                String nickName = jsonObject.optString("nickName");
                                String status = jsonObject.optString("status");
                                String memberPortrait = jsonObject.optString("memberPortrait");
                                String userNick=jsonObject.optString("userNick");
                                String sex=jsonObject.optString("sex");

                                contact.setGroupId(groupId);
                                contact.setUsername(jid.split("@")[0]);
                                contact.setMemberStauts(status);
                                contact.setImagePath(memberPortrait);
                                contact.setMemberNick(nickName);
                                // The server's affiliation value is mapped to a local role by
                                // CommonUtils.getGroupMemberRole.
                                contact.setMemberRole(CommonUtils.getGroupMemberRole(jsonObject.optString("affiliation")));

                                // When the group nickname is empty, the member's own userNick is
                                // used instead.
                                if (TextUtils.isEmpty(nickName)) {
                                    contact.setMemberNick(userNick);
                                }

                                contact.setSex(sex);

                                contacts.add(contact);
                            }
                            // All parsed members are stored in one insertGroupMemberList call. On
                            // success the same list goes to the listener.
                            boolean result = groupMemeberDao.insertGroupMemberList(contacts);
                            if (groupMemberListener != null) {
                                if(result) {
                                    groupMemberListener
                                        .onExecuteSuccess(11, contacts);
                                }else {
                                    groupMemberListener
                                            .onExecuteError(11,
                                                    252);
                                }
                            }
                        } else {
                            if (groupMemberListener != null) {
                                groupMemberListener.onExecuteError(11, 253);
                            }
                        }
                    } catch (Exception e) {
                        PALog.i(TAG, "数据解析失败!,返回数据:" + str);
                        if (groupMemberListener != null) {
                            groupMemberListener.onExecuteError(11, 251);
                        }
                        e.printStackTrace();
                    }
                } else {
                    // This method reports a network or non-action reply as 253, not 101.
                    if (groupMemberListener != null) {
                        groupMemberListener.onExecuteError(11, 253);
                    }
                }
            }
        }, groupId, userNames);
    }

    //获取群和群成员列表
    public void getGroupListAndMemberList(final String groupid, final GroupListener groupAndMemberListener) {
        // Public entry point: a sync always starts at page 1; later pages are requested by the
        // private overload.
        getGroupListAndMemberList(groupid, groupAndMemberListener, 1);
    }

    /**
     * Downloads one page of group info and members, stores it, then starts the next page if the
     * server says there is one. Each page runs in its own AsyncTask on THREAD_POOL_EXECUTOR.
     */
    private void getGroupListAndMemberList(final String groupid, final GroupListener groupAndMemberListener,
                                           final int page) {
        // The id check repeats on every page, but only the first call can fail it, because later
        // pages pass the same id.
        if(TextUtils.isEmpty(groupid)){
           if(groupAndMemberListener!=null){
               groupAndMemberListener.onExecuteError(13,new ChatProcessResult(250, "参数错误"));
           }
            return;
        }
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                // The stored version is read inside the background task for each page and sent
                // with the page number, as a string, and the group id.
                String groupVersion=groupDao.getGroupVersion(groupid);
                PALog.e("groupsync","发送同步群和群成员请求groupId: "+groupid+",groupVersion:"+groupVersion);
                mHttpManager.queryGroupAndMemberInfo(new HttpSimpleListener() {
                    @Override
                    public void onHttpFinish(HttpResponse response) {
                        if(response instanceof HttpActionResponse && 200==response.getStateCode()){
                            String str=null;
                            try {
                                str = (String) ((HttpActionResponse) response).getResponseData();
                                JSONObject json = new JSONObject(str);
                                PALog.i("groupsync","群成员同步成功"+json);
                                if((null!=json)&&(200==json.optInt("code",0))){
                                    // body is itself a JSON string and is parsed again; memberList
                                    // inside it is a further string holding an array.
                                    JSONObject body = new JSONObject(json.optString("body"));
                                    String groupInfo=body.optString("groupInfo");
                                    List<GroupMemberContact> contacts=new ArrayList<GroupMemberContact>();
                                    JSONArray memArray=new JSONArray(body.optString("memberList"));
                                    // A missing isEnd reads as false, so that page counts as not
                                    // the last and the next page is requested.
                                    boolean isEnd=body.optBoolean("isEnd");

                                    // The group row is rewritten only when the page carries
                                    // groupInfo. msgRemSwitch defaults to "1", adrBookSwitch to an
                                    // empty string, and password is always written as "0".
                                    if(!TextUtils.isEmpty(groupInfo)){
                                        String adrBookSwitch = body.optString("adrBookSwitch");
                                        String msgSwitch = body.optString("msgRemSwitch","1");
                                        JSONObject groupInfoJsonObject = new JSONObject(groupInfo);
                                        ContentValues values=new ContentValues();
                                        values.put("user_name",groupInfoJsonObject.optString("groupId"));
                                        values.put("group_type", groupInfoJsonObject.optString("groupType"));
                                        values.put("max_number", groupInfoJsonObject.optInt("maxUsers"));
                                        values.put("nick_name", groupInfoJsonObject.optString("name"));
                                        values.put("name_status", groupInfoJsonObject.optString("nameStatus"));
                                        values.put("image_path", groupInfoJsonObject.optString("portraitUrl"));
                                        values.put("password", "0");
                                        values.put("address_book", adrBookSwitch);
                                        values.put("msg_switch", msgSwitch);
                                        values.put("current_number",memArray.length());
                                        groupDao.updateGroup(values);
                                    }

                                    for(int j=0;j<memArray.length();j++){
                                        GroupMemberContact contact=new GroupMemberContact();
                                        JSONObject obj=memArray.optJSONObject(j);
                                        // The role comes from affiliation through the same
                                        // CommonUtils mapping as getGroupMemberInfo.
                                        contact.setMemberRole(CommonUtils.getGroupMemberRole(obj.optString("affiliation")));
                                        contact.setUsername(JidManipulator.Factory.create().getUsername(obj.optString("jid")));
                                        contact.setGroupId(groupid);
                                        contact.setMemberNick(obj.optString("nickName"));
                                        // Status "1" stores local -1; every other value, including
                                        // a missing status, stores 1. "0" gives 1 and "1" gives
                                        // -1.
                                        String  status=obj.optString("status");//0在群，1不在群
                                        String localValue = "1".equals(status)?"-1":"1";
                                        contact.setLoacl(Integer.parseInt(localValue));
                                        if(TextUtils.isEmpty(contact.getMemberNick())){
                                            contact.setMemberNick(obj.optString("userNick"));
                                        }
                                        contact.setImagePath(obj.optString("memberPortrait"));

                                        // 当同步群成员时判断当前同步的是否是当前用户，是的话需要更新群表local字段
                                        if (CommonUtils.checkIsLoginUser(contact.getUserName())) {
                                            groupDao.updateGroupLocal(groupid, contact.getLoacl());
                                        }

                                        contact.setSex(obj.optString("sex"));
                                        contacts.add(contact);
                                    }
                                    // A non-empty gversion is written into the group's version
                                    // column whether or not the member insert succeeded.
                                    // matchVersionByServer compares this column with the server's
                                    // value.
                                    String gversion = body.optString("gversion");
                                    boolean result=groupMemeberDao.insertGroupMemberList(contacts);
                                    if(!TextUtils.isEmpty(gversion)){
                                        groupDao.updateGroupByColumnName(groupid,"version",gversion);
                                    }

                                    if(result && isEnd){
                                        // 会话列表的群名与免打扰读群表，无回调时也刷新
                                        PMConversationManager.getInstance().onUpdate();
                                    }
                                    // A successful page that is not the last calls no listener
                                    // method. Only the last page gives success with tag 13, and
                                    // notifyWhenGroupChanged runs only when a listener is present.
                                    if(groupAndMemberListener!=null){
                                        if(result && isEnd){
                                            groupDao.notifyWhenGroupChanged();//同步到最后一页时通知更新页面
                                            groupAndMemberListener.onExecuteSuccess(13);
                                        }else if(!result){
                                            groupAndMemberListener.onExecuteError(13,new ChatProcessResult(252, "数据存储错误"));
                                        }
                                    }

                                    // A stored page that is not the last starts a new task for the
                                    // next page. The chain stops when isEnd is true or when an
                                    // insert fails.
                                    if(result && !isEnd){
                                        //发送消息请求下一页
                                        getGroupListAndMemberList(groupid,groupAndMemberListener,page+1);
                                    }
                                }else {
                                    // Any code other than 200 stops the chain with 253.
                                    if(groupAndMemberListener!=null){
                                        groupAndMemberListener.onExecuteError(13,new ChatProcessResult(253, "服务器错误"));
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure on any page stops the chain and reports 251
                                // after logging the raw reply.
                                PALog.i(TAG,"数据解析失败!,返回数据:"+str);
                                if(groupAndMemberListener!=null){
                                    groupAndMemberListener.onExecuteError(13,new ChatProcessResult(251, "请求处理错误"));
                                }
                                e.printStackTrace();
                            }

                        }else {
                            // A non-200 or non-action reply on any page stops the chain with 101.
                            if(groupAndMemberListener!=null){
                                groupAndMemberListener.onExecuteError(13, new ChatProcessResult(101, "网络错误"));
                            }
                        }
                    }
                },groupVersion,page+"",groupid);

                return null;
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }

    /**
     * 判断有无需要插入群
     * @param groupId
     * @param userName
     * @return
     */
    public boolean isExistMember(String groupId, String userName) {
        // Returns false only when the group's stored local value is -1, which the sync writes when
        // the logged-in user's status is "1". Any other value, including that of an unknown group,
        // returns true.
        int count=groupDao.getGroupLocal(groupId);

        //local == -1代表退群
        if(count==-1){
            return false;
        }
        return true;
    }

    /**
     * 获取群头像
     * @param groupId
     * @return
     */
    public String getGroupHeadImg(String groupId) {
        return groupDao.getGroupHeadImg(groupId);
    }

    public String getGroupName(String groupId) {
        return groupDao.getGroupName(groupId);
    }

    /**
     * 版本号匹配 true:本地与服务器不一致，执行同步群个群成员方法
     * @param groupId
     * @return
     */
    public boolean matchVersion(String groupId){
        //同步前版本
        String version = groupDao.getGroupVersion(groupId);
        // Compares the server version with the stored local version. Equal values that are both 0
        // give true, and a server value larger than the local one gives true. For example, local
        // "3" and server "5" give true, while both at "5" give false.
        String versionNew = groupDao.getGroupGVersion(groupId);
        boolean result = false;
        if(Long.parseLong(versionNew) == Long.parseLong(version) && Long.parseLong(versionNew) == 0 ){
            result =  true;
        }else if(Long.parseLong(versionNew) > Long.parseLong(version) ){
            result =  true;
        }

        return result;
    }


    /**
     * 根据服务器版本号与本地版本号进行比较,true代表请求群和群成员
     * @param : @return
     * @return boolean
     */
    public boolean matchVersionByServer(
        final String id, final GroupListener groupListener) {

        // An empty id reports 250 with tag 13 and returns false. Otherwise true is returned as
        // soon as the request is sent, before any reply.
        if (TextUtils.isEmpty(id)) {
            if (groupListener != null) {
                groupListener.onExecuteError(13, new ChatProcessResult(250, "参数错误"));
            }
            return false;
        }

        mHttpManager.queryGroupVersion(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                // A reply that is not an HttpActionResponse, or one with a non-200 status, ends
                // without a listener call.
                if (response instanceof HttpActionResponse) {
                    if (response.getStateCode() == 200) {
                        try {
                            String str = (String) ((HttpActionResponse) response)
                                .getResponseData();
                            JSONObject json = new JSONObject(str);
                            if (200 == json.optInt("code", 0)) {
                                JSONObject body = new JSONObject(
                                    json.optString("body"));
                                // An empty gversion, or one equal to the local version ignoring
                                // case, does nothing and makes no callback. A different value is
                                // stored with updataGroupGversion and starts a full sync from page
                                // 1. That sync writes the version column page by page until the
                                // two match.
                                String gversion = body.optString("gversion");
                                String version = groupDao
                                    .getGroupVersion(id);
                                PALog.i("groupsync","请求版本结束： gversion" + gversion + ",localVersion:" + version);
                                if(!TextUtils.isEmpty(gversion)){
                                    if(!gversion.equalsIgnoreCase(version)){
                                        //更新gversion,发送请求群和群成员
                                        groupDao
                                            .updataGroupGversion(id, gversion);
                                        getGroupListAndMemberList(id, groupListener);
                                    }
                                }
                            } else {
                                if (groupListener != null) {
                                    groupListener.onExecuteError(13, new ChatProcessResult(253, "服务器错误"));
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures here are reported as 250, unlike the 251 used
                            // elsewhere for the same case.
                            PALog.e("groupsync", "请求出错");
                            if (groupListener != null) {
                                groupListener.onExecuteError(13, new ChatProcessResult(250, "参数错误"));
                            }
                        }

                    }
                }
            }
        }, id);
        return true;
    }
    /**
     * 清除群聊信息
     * @param groupId 群id
     * @param groupListener
     */
    public void clearGroupChatRecord(final String groupId, final GroupListener groupListener){
        // An empty group id reports 250 with tag 17 and clears nothing.
        if(TextUtils.isEmpty(groupId)){
            if(groupListener!=null){
                groupListener.onExecuteError(17
                    ,new ChatProcessResult(250, "参数错误"));
            }
            return;
        }

        new AsyncTask<Void, Void, Boolean>(){

            @Override
            protected Boolean doInBackground(Void... params) {
                // Both steps always run: a clear time stamped now is recorded on the conversation,
                // then every message of the "room" conversation is deleted. The result is true
                // only if both report success.
                boolean clearTime = PMConversationManager.getInstance().setClearTime(
                    groupId, System.currentTimeMillis());

                boolean clearMsg = PMChatBaseManager.getInstace().deleteAllChatMessage(

                    groupId, "room");

                return clearTime && clearMsg;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // onPostExecute runs on the main thread, so this listener call, unlike the ones in
                // SynGroupInfo, is made there.
                if(groupListener != null){
                    if(result){
                        groupListener.onExecuteSuccess(17);
                    }else{

                        groupListener.onExecuteError(17,
                            new ChatProcessResult(252, "数据存储错误"));
                    }
                }
            }
        }.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    /**
     * 群是否存在
     * @param groupId 群id
     */
    public boolean isGroupExist(String groupId){

        // Local existence check only; it does not ask the server.
        return  groupDao.isExistGroup(groupId);

    }
    /**
     * 设置群主
     * @param groupId
     * @param userId
     * @param groupListener
     * @return
     */
    public void setGroupOwner(final String groupId, final String userId,
        final GroupListener groupListener) {

        // Validation, the permission check, the blocking server request and the local update all
        // run in doInBackground. Every listener call here therefore happens on the executor's
        // worker thread, with tag 19.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if ((TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId))) {
                    if (groupListener != null) {
                        groupListener.onExecuteError(
                            19, new ChatProcessResult(
                                250, "error,groupId and groupMemberId can not be null"));
                    }

                } else {
                    JidManipulator jidManipulator = JidManipulator
                        .Factory.create();
                    // newOwnerGroupMemberUsername holds the group id after getUsername;
                    // newOwnerUsername holds the target member's id after the same call.
                    String newOwnerGroupMemberUsername = jidManipulator
                        .getUsername(groupId);
                    String newOwnerUsername = jidManipulator
                        .getUsername(userId);
                    // Only the current owner may hand over ownership. The logged-in user's member
                    // row in this group must have the role "owner"; otherwise 250 is reported with
                    // a permission message.
                    boolean flag = isGroupOwner(newOwnerGroupMemberUsername,
                        PMDataManager.getInstance().getUsername());
                    if (!flag) {
                        if (groupListener != null) {
                            groupListener
                                .onExecuteError(
                                    19,
                                    new ChatProcessResult(
                                        250,
                                        "error,no permission! you are not the group owner or not int the group!"));
                        }
                    } else {
                        // 群里没有这个成员或者群成员离开了群聊的时候不能够设置群主
                        if (getGroupMemberContact(
                            newOwnerGroupMemberUsername, newOwnerUsername) != null) {
                            jidManipulator = JidManipulator.Factory
                                .create();
                            String newOwnerGroupMemberUsernameToServer = jidManipulator
                                .getUsername(newOwnerUsername);

                            // setGroupOwner blocks until the reply arrives. The server receives
                            // the group id and the target username, both passed through
                            // getUsername.
                            HttpResponse httpResponse = mHttpManager
                                .setGroupOwner(newOwnerGroupMemberUsername,
                                    newOwnerGroupMemberUsernameToServer);
                            if (httpResponse instanceof HttpActionResponse && 200 == httpResponse.getStateCode()) {
                                String str = (String) ((HttpActionResponse) httpResponse)
                                    .getResponseData();
                                JSONObject json = null;
                                // If the reply is not valid JSON, json stays null and the code
                                // falls into the 253 branch below.
                                try {
                                    json = new JSONObject(str);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // On a 200 code the owner is moved in the local member table by
                                // updateGroupOwnerLocal. Its result decides success or 252.
                                if ((null != json)
                                    && (200 == json
                                    .optInt("code", 0))) {
                                    /** 更新本地数据库 */
                                    boolean flag1 = updateGroupOwnerLocal(
                                        newOwnerGroupMemberUsername,
                                        newOwnerUsername);
                                    if (groupListener != null) {
                                        if (flag1) {
                                            groupListener
                                                .onExecuteSuccess(19);
                                        } else {
                                            groupListener
                                                .onExecuteError(
                                                    19,
                                                    new ChatProcessResult(
                                                        252,
                                                        "数据存储错误"));
                                        }
                                    }
                                } else {
                                    if (groupListener != null) {
                                        groupListener
                                            .onExecuteError(
                                                19,
                                                new ChatProcessResult(
                                                    253,
                                                    "服务器错误"));
                                    }
                                }
                            } else {
                                if (groupListener != null) {
                                    groupListener
                                        .onExecuteError(
                                            19,
                                            new ChatProcessResult(
                                                253,
                                                "服务器错误"));
                                }
                            }

                        } else {
                            // The target has no member row, so the request is never sent, and the
                            // error carries 19 as its code instead of 250.
                            if (groupListener != null) {
                                // 19用于表示群中不存在该成员
                                groupListener
                                    .onExecuteError(
                                        19,
                                        new ChatProcessResult(
                                            19,
                                            "error,the member is not in the group"));
                            }
                        }
                    }
                }
                return null;
            }
        }
            .executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }


    /**
     * 群主判断
     * @param groupid 群id
     * @param username 用户名称
     * @return
     */
    public boolean isGroupOwner(String groupid, String username) {
        // True only when a member row exists and its role equals "owner" ignoring case, the value
        // createGroup writes. A missing row gives false.
        boolean flag=false;
        GroupMemberContact contact = getGroupMemberContact(groupid, username);
        if(contact!=null){
            String role=contact.getMemberRole();
            if("owner".equalsIgnoreCase(role)){
                flag=true;
            }
        }
        return flag;
    }

    /**
     * 更新群主信息
     * @param groupId
     * @param memberId
     * @return
     */
    public boolean updateGroupOwnerLocal(String groupId,String memberId){
        // A new DAO is built per call. The owner change itself is handled by
        // GroupMemeberDao.updateGroupOwnerLocal.
        GroupMemeberDao groupMemberDB = new GroupMemeberDao(PMDataManager.defaultDbHelper());

        return groupMemberDB.updateGroupOwnerLocal(groupId, memberId);
    }

    /**
     * 批量移除群成员
     * @param groupId
     * @param userNameList
     * @param groupListener
     * @return
     */
    public void batchKickMembers(final String groupId, final List<String> userNameList,
        final GroupListener groupListener) {

        // An empty group id, or a null or empty name list, reports 250 with tag 20 before any task
        // starts.
        if (TextUtils.isEmpty(groupId) || userNameList == null || userNameList.size() == 0) {
            if (groupListener != null) {
                groupListener.onExecuteError(20, new ChatProcessResult(
                    250, "参数错误"));
            }
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //转换群ID：去掉域名
                String groupNewId = JidManipulator.Factory.create().getUsername(groupId);
                // The request blocks inside doInBackground. The server receives the stripped group
                // id and the names exactly as given.
                HttpResponse httpResponse = mHttpManager.batchKickMembers(groupNewId, userNameList);
                if (httpResponse instanceof HttpActionResponse && 200 == httpResponse.getStateCode()) {
                    String str = (String) ((HttpActionResponse) (httpResponse))
                        .getResponseData();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(str);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A reply code of 200 leads to the partial-success handling below. Any other
                    // code reports 253 with the server's message, or with the fixed server-error
                    // text when the body was not JSON.
                    if (null != json && 200 == json.optInt("code", 0)) {
                        List<String> successMenbers = new ArrayList<>();
                        try {
                            // successMembers lists the names the server actually removed. Each
                            // entry is read as a string and kept in order.
                            JSONArray jsonArrayObject = json.optJSONObject("body").optJSONArray("successMembers");
                            if (jsonArrayObject != null  && jsonArrayObject.length() > 0) {
                                for (int i = 0; i < jsonArrayObject.length(); ++i) {
                                    successMenbers.add(jsonArrayObject.getString(i));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        boolean removeResult = false;
                        // Local removal runs only when the server's successMembers holds at least
                        // one entry, and then it covers only the names listed there. With no
                        // entries the listener gets 252.
                        if (successMenbers.size() > 0) {
                            GroupMemeberDao groupMemeberDao = new GroupMemeberDao(PMDataManager
                                .defaultDbHelper());

                            // Only the server-confirmed names are removed locally. kickMemberList
                            // receives the groupId as the caller passed it.
                            removeResult = groupMemeberDao.kickMemberList(groupId, successMenbers);
                        }
                        if (groupListener != null) {
                            if (removeResult) {
                                groupListener.onExecuteSuccess(20);
                            } else {
                                groupListener.onExecuteError(20,
                                        new ChatProcessResult(252, "数据存储错误"));
                            }
                        }
                    } else {
                        if (groupListener != null) {
                            // When json is null the text falls back to the fixed server-error
                            // message; otherwise the server's message field is used, which may be
                            // empty.
                            String errorMsg = json != null ? json.optString("message") :
                                    "服务器错误";

                            groupListener.onExecuteError(20,
                                    new ChatProcessResult(253,
                                            errorMsg));
                        }
                    }
                } else {

                    if (groupListener != null) {
                        groupListener.onExecuteError(20,
                                new ChatProcessResult(253, "服务器错误"));
                    }
                }

                return null;
            }
        }.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }
}
