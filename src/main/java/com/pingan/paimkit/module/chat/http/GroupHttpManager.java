/*
 * Sends the group-management HTTP requests: create, invite, join, kick, quit, rename, nickname,
 * portrait, notification and contact switches, member and settings queries, version lookup, owner
 * transfer and activity upload. Each method resolves a path from PAConfig by key and appends it to
 * the static host. It then builds a JSON body that always carries the logged-in username from
 * PMDataManager and posts it through HttpBasicMethod. Async methods report through an
 * HttpSimpleListener, while batchKickMembers, queryGroupInfo and setGroupOwner return the
 * HttpResponse directly. upLoadGroupHeadImage alone takes another path, an upload request sent via
 * HttpConnector.
 */
package com.pingan.paimkit.module.chat.http;

import android.content.Context;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpJSONObject;
import com.pingan.core.im.http.HttpConnector;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpListener;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.upload.HttpUploadRequest;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.PATokenManager;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.ChatUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 群相关的http请求管理类
 */

public class GroupHttpManager {

	//创建群http接口
	public static final String KEY_CREATEGROUP = "group_createGroup";
	/**
	 * Log tag, used only when the avatar upload is skipped.
	 */
	private String TAG = GroupHttpManager.class.getSimpleName();
	public static final String KEY_INVITEJOINGROUP = "group_inviteJoinGroup";
	/**
	 * Private, unlike most keys, so only batchKickMembers resolves it from outside code's view.
	 */
	private static final String GROUP_BATCH_KICK_MEMBERS = "group_batch_kick_members";
	public static final String KEY_MEMBERJOINGROUP = "group_memberJoinGroup";
	public static final String KEY_KICKMEMBER = "group_kickMember";
	public static final String KEY_MEMBERQUITGROUP = "group_memberQuitGroup";
	public static final String KEY_UPDATEGROUPNAME = "group_updateGroupName";
	public static final String KEY_UPDATENICKNAME = "group_updateNickName";
	public static final String KEY_SETPORTRAIT = "group_setPortrait";
	public static final String KEY_GROUP_MSGREMINDSWITCH = "group_msgRemindSwitch";
	public static final String KEY_GROUP_SAVETOCONTACT = "group_saveToContact";
	public static final String KEY_GROUP_UPLOADACTIVEDATA = "group_uploadoperation";

	//获取群组信息
	public static final String KEY_GROUPINFO = "group_groupInfo";

	public static final String KEY_GROUP_GETMEMBERINFOBYGROUPID = "group_getMemberInfoByGroupid";  //查询群组成员基本信息
	public static final String KEY_GROUP_GETGROUPVERSION = "group_getGroupVersion";  //获取群组版本
	public static final String KEY_GROUP_GETGROUPSETTINGINFO = "group_getGroupSettingInfo"; //获取群组设置信息
	public static final String KEY_GROUP_SYNGROUPANDMEMBERINFO = "group_synGroupAndMemberInfo"; //获取群组和群成员信息
	public static final String KEY_GROUP_ADRBOOKGROUPLIST = "group_getAdrBookGroupList"; //获取群组列表和群成员信息列表
	public static final String KEY_GROUPLIST = "group_groupList"; //批量获取群组列表和群成员信息
	public static final String KEY_SYNCGROUPMEMBER = "group_syncGroupMember"; //同步群成员信息
	public static final String KEY_SYNCGROUPBASEINFO = "group_syncGroupBaseinfo"; //同步群基础信息
	public static final String KEY_MEMBERLIST = "group_memberList"; //群成员
	public static final String KEY_INCREMENTMEMBERS = "group_incrementMembers"; //增量群成员
	/**
	 * Static and shared by every instance. It starts as the PAConfig "UserHost" value when the
	 * class loads and is overwritten by each constructor. Any instance's methods therefore read
	 * the host stored by the most recently built instance.
	 */
	public static String host = PAConfig.getConfig("UserHost");

	/**
	 * Private key resolved only by setGroupOwner.
	 */
	private static final String KEY_GROUP_SET_OWNER = "group_set_owner";

	public GroupHttpManager() {
		// All request methods are instance methods, so a constructor has always run before a
		// request. Requests therefore use the IMHostManager host rather than the PAConfig default.
		host = IMHostManager.getInstance().getUserHost();
	}

	/**
	 * 创建群
	 *
	 * @param httpSimpleListener
	 * @param groupName          群名称
	 * @param groupType          群类型
	 * @param members            邀请成员
	 * @param protraitUrl        头像
	 **/

	public void queryCreateGroup(HttpSimpleListener httpSimpleListener, String groupName, String groupType, List<String> members, String protraitUrl) {
		new ChatUtil();
		// groupType is mapped through CommonUtils.getGroupServerType, and the member list is
		// encoded with ChatUtil.listToJson before sending.
		String reqURL = host + PAConfig.getConfig(KEY_CREATEGROUP);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //USR-管理员
		reqParam.put("groupname", groupName);            //群名称
		reqParam.put("grouptype", CommonUtils.getGroupServerType(groupType));            //群类型
		reqParam.put("invite_usernames", ChatUtil.listToJson(members));       //群成员
		reqParam.put("portraiturl", protraitUrl);           //群头像
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// Async: the outcome reaches httpSimpleListener and nothing is returned.
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener,
				100, 300, reqParam, null);
	}

	/**
	 * 群成员批量踢人
	 **/
	public HttpResponse batchKickMembers(String groupId, List<String> usernames) {
		String reqURL = host + PAConfig.getConfig(GROUP_BATCH_KICK_MEMBERS);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("groupid", groupId);            //群id号
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //USR-管理员
		// The username list goes through CommonUtils.listToString here, a different helper from
		// the ChatUtil.listToJson used by create and invite.
		reqParam.put("usernameList", CommonUtils.listToString(usernames));
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// Synchronous: the HttpResponse is the return value, and groupId is forwarded as an extra
		// trailing argument after the body.
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", reqURL, headers, 100, 300, reqParam, groupId);
	}

	//邀请人加入群
	public void queryInviteJoinGroup(HttpSimpleListener httpSimpleListener, String groupId, List<String> invite_usernames) {
		new ChatUtil();
		String reqURL = host + PAConfig.getConfig(KEY_INVITEJOINGROUP);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //USR-授权用户ID
		reqParam.put("groupid", groupId);            //群id号
		reqParam.put("invite_usernames", ChatUtil.listToJson(invite_usernames)); //被邀请成员
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null);
	}

	//用户加入群
	public void queryMemberJoinGroup(HttpSimpleListener httpSimpleListener, String groupId) {
		String reqURL = host + PAConfig.getConfig(KEY_MEMBERJOINGROUP);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //USR-授权用户ID
		reqParam.put("groupid", groupId);            //群id号
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null);
	}

	//管理员剔除成员
	public void queryKickMember(HttpSimpleListener httpSimpleListener, String groupId, String kick) {
		String reqURL = host + PAConfig.getConfig(KEY_KICKMEMBER);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //USR-授权用户ID
		reqParam.put("groupid", groupId);            //群id号
		// kick is a single string; batchKickMembers is the call that takes a list.
		reqParam.put("kick", kick);
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null);

	}

	//群成员主动退出
	public void queryMemberQuitGroup(HttpSimpleListener httpSimpleListener, String groupId) {
		String reqURL = host + PAConfig.getConfig(KEY_MEMBERQUITGROUP);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //USR-授权用户ID
		reqParam.put("groupid", groupId);            //群id号
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null);

	}

	//更新群名称
	public void updateGroupName(HttpSimpleListener httpSimpleListener, String groupId, String groupName) {
		String reqURL = host + PAConfig.getConfig(KEY_UPDATEGROUPNAME);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //USR-授权用户ID
		reqParam.put("groupid", groupId);            //群id号
		reqParam.put("groupname", groupName); //群名称
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// Unlike create, invite, join, kick and quit, this call forwards groupId and groupName as
		// extra trailing arguments after the null. Most later async calls follow the same pattern
		// with their own values.
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, groupId, groupName);

	}

	public void uploadActiveData(HttpSimpleListener httpSimpleListener, String moduleAttach, String sdk, long operationTime) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_UPLOADACTIVEDATA);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername());        //USR-授权用户ID
		reqParam.put("moduleAttach", moduleAttach);
		// moduleName and platform are fixed here, so only moduleAttach, sdk, operationTime, the
		// username and the OS version vary between uploads.
		reqParam.put("moduleName", "open_group");
		reqParam.put("version", DeviceUtil.getOSVersion());    //设备操作系统版本
		reqParam.put("sdk", sdk);
		reqParam.put("operationTime", operationTime);
		reqParam.put("platform", 0);
		//发送异步请求
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, moduleAttach);
	}

	//查看群信息
	public HttpResponse queryGroupInfo(String groupid) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUPINFO);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		reqParam.put("loginsession", null);                                  //会话ID
		reqParam.put("groupid", groupid);                                    //群ID
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// Synchronous group lookup: the caller gets the HttpResponse directly. groupid is also
		// forwarded after the body.
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", reqURL, headers, 100, 300, reqParam, groupid);
	}

	//修改个人成员的昵称
	public void updataMemberNickName(HttpSimpleListener httpSimpleListener, String groupId, String nickName) {
		String reqURL = host + PAConfig.getConfig(KEY_UPDATENICKNAME);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		reqParam.put("groupid", groupId);                                    //群ID
		reqParam.put("nickname", nickName);                                  //群昵称
		// The SOURCESYS config value travels with the nickname; setGroupOwner sends it too.
		reqParam.put("sourcesys", PAConfig.getConfig("SOURCESYS"));
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// groupId and nickName are forwarded after the body as well as inside it.
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, groupId, nickName);

	}

	//修改群头像
	public void updataGroupHeadImage(HttpSimpleListener httpSimpleListener, String groupId, String portraitUrl) {
		String reqURL = host + PAConfig.getConfig(KEY_SETPORTRAIT);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		reqParam.put("groupid", groupId);                                    //群ID
		reqParam.put("portraiturl", portraitUrl);                               //群头像
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, groupId, portraitUrl);

	}

	//上传群头像
	public void upLoadGroupHeadImage(Context context, String localPath, HttpListener uploadListener) {
		// If no token manager exists, the method logs and returns without touching uploadListener,
		// so the caller receives no callback at all in that case.
		if (PATokenManager.getInstance() == null) {
			PALog.i(TAG, "PATokenManager未初始化");
			return;
		}
		/**
		 * 上传群头像，用固定appid
		 */
		HttpUploadRequest uploadRequest = new HttpUploadRequest(
				context,
				null,
				localPath,
				"1",
				"1",
				PATokenManager.getInstance());
		// No Handler is set, so results reach the caller only through uploadListener.
		uploadRequest.setHandler(null);
		uploadRequest.setHttpListener(uploadListener);
		HttpConnector.sendHttpRequest(uploadRequest);
	}

	/**
	 * 群消息开关设置
	 *
	 * @param httpSimpleListener
	 * @param type               类型
	 * @param groupId            群ID
	 * @param state              状态
	 */
	public void queryMsgRemindSwitch(HttpSimpleListener httpSimpleListener, String groupId,
									 String type, String state) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_MSGREMINDSWITCH);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		// The group id goes out under "refid" instead of "groupid" as in the other group calls.
		// type and state are forwarded unchanged as strings.
		reqParam.put("refid", groupId);                //关联外键，对应群ID
		reqParam.put("type", type);                    //类型
		reqParam.put("state", state);                  //状态
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		// groupId, type and state are all repeated as trailing arguments, in that order.
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, groupId, type, state);

	}

	/**
	 * 群 保存到通讯录
	 *
	 * @param httpSimpleListener
	 * @param groupId            群ID
	 * @param state              状态
	 */
	public void updateGroupToContact(HttpSimpleListener httpSimpleListener, String groupId,
									 String state) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_SAVETOCONTACT);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		reqParam.put("groupid", groupId);               //群ID
		// state is sent as given, without any check on its value.
		reqParam.put("state", state);                  //状态
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, groupId, state);

	}

	/**
	 * 查询群成员基本信息
	 *
	 * @param httpSimpleListener
	 * @param groupId            群ID
	 * @param usernameList       成员username列表
	 */
	public void queryMemberInfo(HttpSimpleListener httpSimpleListener, String groupId, List<String> usernameList) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_GETMEMBERINFOBYGROUPID);
		HttpJSONObject reqParam = new HttpJSONObject();
		new ChatUtil();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		reqParam.put("groupid", groupId);                                    //群ID
		// The member list is sent as JSON via listToJson, while the raw list is also forwarded as
		// a trailing argument.
		reqParam.put("usernameList", ChatUtil.listToJson(usernameList));
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, groupId, usernameList);

	}

	/**
	 * 获取群组列表和群成员信息完全列表
	 */
	public void queryGroupList(HttpSimpleListener httpSimpleListener) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_ADRBOOKGROUPLIST);
		HttpJSONObject reqParam = new HttpJSONObject();
		// The body carries only the username, with no group id or version, unlike
		// queryGroupAndMemberInfo.
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null);

	}

	//查询获取群组和群成员信息
	public void queryGroupAndMemberInfo(HttpSimpleListener httpSimpleListener, String gversion, String pageno, String groupId) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_SYNGROUPANDMEMBERINFO);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		reqParam.put("groupid", groupId);                                    //群ID
		// gversion and pageno are strings passed through as given, with no range check. They are
		// forwarded after the body in the order gversion, pageno, groupId.
		reqParam.put("gversion", gversion);                                  //当前群版本号
		reqParam.put("pageno", pageno);                                        //页数
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, gversion, pageno, groupId);

	}

	//群设置信息
	public void queryGroupSettingInfo(HttpSimpleListener httpSimpleListener, List<String> groupIdList) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_GETGROUPSETTINGINFO);
		HttpJSONObject reqParam = new HttpJSONObject();
		new ChatUtil();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		// The group ids are encoded with listToJson, and the raw list is forwarded as the trailing
		// argument.
		reqParam.put("groupIdList", ChatUtil.listToJson(groupIdList));       //群ID列表
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100, 300, reqParam, null, groupIdList);

	}

	/**
	 * 获取群组版本
	 */
	public void queryGroupVersion(HttpSimpleListener httpSimpleListener, String groupId) {
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_GETGROUPVERSION);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("username", PMDataManager.getInstance().getUsername()); //授权用户ID
		// Only the username and groupid are sent, and groupId is repeated after the body.
		reqParam.put("groupid", groupId);            //群id号
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		HttpBasicMethod.Factory.create().sendAsyncHttpRequest("POST", reqURL, headers, httpSimpleListener, 100,
				300, reqParam, null, groupId);

	}

	public HttpResponse setGroupOwner(String groupId, String newOwnerId) {
		// Synchronous owner transfer: the current user's username goes with the new owner id, and
		// the HttpResponse is returned to the caller. groupId is also forwarded after the body.
		String reqURL = host + PAConfig.getConfig(KEY_GROUP_SET_OWNER);
		HttpJSONObject reqParam = new HttpJSONObject();
		reqParam.put("groupid", groupId);                                    //群ID
		reqParam.put("newownerid", newOwnerId);                                  //新群主ID
		reqParam.put("username", PMDataManager.getInstance().getUsername());                //USR账号
		reqParam.put("sourcesys", PAConfig.getConfig("SOURCESYS"));
		HashMap<String, Object> headers = new HashMap<>();
		headers.put("Content-Type", "application/json");
		return HttpBasicMethod.Factory.create().sendSyncHttpRequest("POST", reqURL, headers, 100, 300, reqParam, groupId);
	}
}
