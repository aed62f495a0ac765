/*
 * Holds every IM setting in a string-to-string map that getConfig reads by key. PATHS lists
 * endpoint names, and load rebuilds the map from them plus fixed socket, host, domain and logging
 * entries. load runs once when the class initialises and again on each init call. init only
 * records the environment, and the map contents do not depend on it, so getConfigTAG is the only
 * reader whose result changes with it.
 */
package com.pingan.core.im;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * IM 配置: 长连接服务器, HTTP 后台的 HOST 与接口路径, 日志与其他参数.
 * <p>
 * 所有地址都指向本机 (127.0.0.1): IM 长连接 127.0.0.1:5222, HTTP 后台 http://127.0.0.1:8090.
 * 每个接口路径为 "/" + 配置名, 例如 login_for_account 为 "/login_for_account".
 */
public class PAConfig {

    /**
     * Base for all five HTTP host entries and the value getDomain returns directly.
     */
    public static final String LOCAL_HTTP_HOST = "http://127.0.0.1:8090";

    /**
     * Endpoint names only; load turns each one into a path value. Iteration order of the HashSet
     * does not matter, because each value is derived from its own key alone.
     */
    private static final Set<String> PATHS = new HashSet<String>();

    static {
        PATHS.add("BatchDenyAndClearCommend");
        PATHS.add("BatchRosterDeny");
        PATHS.add("BatchSubscribe");
        PATHS.add("DeleteCommend");
        PATHS.add("EditRosterGroup");
        PATHS.add("EditRosterNick");
        PATHS.add("FetchOfflineMessage");
        PATHS.add("FetchOnlineMessage");
        PATHS.add("GetVersionsURL");
        PATHS.add("LogoutUrl");
        PATHS.add("OfflineMsgReceipt");
        PATHS.add("OnlineMsgReceipt");
        PATHS.add("PersistRsaLoginUsertokensession_URL");
        PATHS.add("PublicAlbum");
        PATHS.add("PublicAssociate");
        PATHS.add("PublicEnableList");
        PATHS.add("PublicHistoryMsg");
        PATHS.add("PublicList");
        PATHS.add("SynConversationList");
        PATHS.add("SynGroupAllChangeInfo");
        PATHS.add("RegisterFromThirdUrl");
        PATHS.add("SyncBaseSysrelativeUrl");
        PATHS.add("SyncBaseUserUrl");
        PATHS.add("SyncGroupBaseinfoUrl");
        PATHS.add("SyncGroupMemberUrl");
        PATHS.add("SyncKeywordUrl");
        PATHS.add("SyncOfRosterUrl");
        PATHS.add("UpdatePublicAttentionUrl");
        PATHS.add("UpdatePublicInfoUrl");
        PATHS.add("Update_Third_Info_Url");
        PATHS.add("VerificationNewFriend");
        PATHS.add("app_upgrade");
        PATHS.add("autoAgreeFriend");
        PATHS.add("enterprise_address_changeMobilephone");
        PATHS.add("enterprise_address_disband");
        PATHS.add("enterprise_address_info");
        PATHS.add("enterprise_address_list");
        PATHS.add("enterprise_address_query");
        PATHS.add("enterprise_address_quit");
        PATHS.add("group_batch_kick_members");
        PATHS.add("group_createGroup");
        PATHS.add("group_getAdrBookGroupList");
        PATHS.add("group_getGroupSettingInfo");
        PATHS.add("group_getGroupVersion");
        PATHS.add("group_getMemberInfoByGroupid");
        PATHS.add("group_groupInfo");
        PATHS.add("group_groupList");
        PATHS.add("group_incrementMembers");
        PATHS.add("group_inviteJoinGroup");
        PATHS.add("group_kickMember");
        PATHS.add("group_memberJoinGroup");
        PATHS.add("group_memberList");
        PATHS.add("group_memberQuitGroup");
        PATHS.add("group_msgRemindSwitch");
        PATHS.add("group_saveToContact");
        PATHS.add("group_setPortrait");
        PATHS.add("group_set_owner");
        PATHS.add("group_synGroupAndMemberInfo");
        PATHS.add("group_syncGroupBaseinfo");
        PATHS.add("group_syncGroupMember");
        PATHS.add("group_updateGroupName");
        PATHS.add("group_updateNickName");
        PATHS.add("group_uploadoperation");
        PATHS.add("login_for_account");
        PATHS.add("login_for_forget_password");
        PATHS.add("login_for_get_otp_code");
        PATHS.add("login_for_otp");
        PATHS.add("login_for_otp_login");
        PATHS.add("login_for_otp_register");
        PATHS.add("login_for_password_state");
        PATHS.add("login_for_set_password");
        PATHS.add("login_for_validate_code");
        PATHS.add("message_archive");
        PATHS.add("message_limit_config");
        PATHS.add("msg_recall_url");
        PATHS.add("my_organize_colleague");
        PATHS.add("my_organize_list");
        PATHS.add("publicSearch");
        PATHS.add("query_all_privilege");
        PATHS.add("set_up");
        PATHS.add("single_chat_msg_notify");
        PATHS.add("syncMsgHintUrl");
        PATHS.add("updatePublicAccountDefault");
        PATHS.add("workbench_getlist");
        PATHS.add("workbench_updateself_list");
    }

    /**
     * Written only by load, so values change only when the class initialises or init runs.
     */
    private static final Map<String, String> sConfig = new HashMap<String, String>();

    /**
     * Defaults to PRD until init receives a non-null environment; load does not touch it, so it
     * survives reloads.
     */
    private static ConfigEnum sConfigEnum = ConfigEnum.PRD;

    static {
        // Must stay below the PATHS block and the sConfig declaration. Static initialisers run in
        // source order, and load reads both.
        load();
    }

    private static void load() {
        // Clearing and then refilling means every call leaves the same fixed set of entries,
        // however often init runs.
        sConfig.clear();
        // Each name maps to itself with a leading slash, e.g. group_kickMember becomes
        // /group_kickMember. PublicHistoryMsg is overwritten just below with a full URL, so that
        // put must stay after this loop.
        for (String key : PATHS) {
            sConfig.put(key, "/" + key);
        }
        // 公众号历史消息: 调用方在其后接上公众号 id, 作为网页地址打开
        sConfig.put("PublicHistoryMsg", LOCAL_HTTP_HOST + "/PublicHistoryMsg?publicAccountId=");
        // 长连接
        sConfig.put("SERVER_HOST", "127.0.0.1");
        // Ports, timings and counts are stored as strings, so callers parse them. getConfig
        // returns null for any key not put in this method.
        sConfig.put("SERVER_PORT", "5222");
        sConfig.put("SERVER_NAME", "im.example");
        sConfig.put("RESOURCE", "android");
        sConfig.put("keepAliveInterval", "60000");
        sConfig.put("packetReplyTimeout", "20000");
        sConfig.put("ReconnectingIn", "5000");
        sConfig.put("OfflineCount", "50");
        // HTTP HOST
        for (String host : new String[]{"UserHost", "UserLoginHost", "PublicHost", "MultiDeviceHost",
                "MultiDeviceHost_VIP"}) {
            // All five host keys share one base, and isHttpsRequest reads the scheme of
            // UserLoginHost.
            sConfig.put(host, LOCAL_HTTP_HOST);
        }
        // JID 域
        sConfig.put("ConferenceHost", "conference.im.example");
        sConfig.put("MeetingHost", "meeting.im.example");
        sConfig.put("VideoMeetingHost", "videomeeting.im.example");
        sConfig.put("PublicSpaceName", "publicservice.im.example");
        // 其他
        sConfig.put("SOURCESYS", "1");
        sConfig.put("WECHAT_APP_ID", "");
        sConfig.put("TD_APP_ID", "");
        sConfig.put("TD_CHANNEL_ID", "");
        sConfig.put("PUBLICKEY_TXT", "");
        sConfig.put("LOG_DEBUG", "false");
        sConfig.put("LOG_LEVEL", "V");
        sConfig.put("LOG_TAG", "PAIM");
        sConfig.put("LOG_SAVE_LEVEL", "E");
        sConfig.put("LOG_SAVE_MODE", "0");
        sConfig.put("IS_SECURITY_LOG", "true");
        sConfig.put("IS_LOG_POSITION", "false");
    }

    /**
     * 选择环境; 每个环境的地址都是本机.
     */
    public static synchronized void init(Context context, ConfigEnum configEnum) {
        // A null environment keeps the previous one instead of resetting it to PRD.
        if (configEnum != null) {
            sConfigEnum = configEnum;
        }
        // Reloads whatever the environment argument is; the result is the same fixed entries.
        load();
    }

    public static String getConfig(String key) {
        // A null key returns null without touching the map; an unknown key also yields null from
        // the map.
        return key == null ? null : sConfig.get(key);
    }

    /**
     * 当前环境标签: "stg", "stg2", "prd" 或 "uat".
     */
    public static String getConfigTAG() {
        // E.g. after init(context, ConfigEnum.STG3) this returns "stg2".
        return sConfigEnum.getTag();
    }

    public static boolean isHttpsRequest() {
        String host = getConfig("UserLoginHost");
        return host != null && host.startsWith("https");
    }

    /**
     * MDM 服务器域名.
     */
    public static String getDomain() {
        // Returns the constant, not a config entry, so reloads and environment changes never alter
        // it.
        return LOCAL_HTTP_HOST;
    }
}
