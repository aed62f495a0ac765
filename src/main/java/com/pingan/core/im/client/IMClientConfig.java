/*
 * Holds the IM client's socket settings and login credentials as one process-wide object, built
 * from PAConfig values and the client's config and conversation database tables. initConfig builds
 * the ConnectionConfiguration, loads the login fields through initLoginInfo, and then registers
 * this object on both daos, so onDatabaseChange reloads the fields when the t_config or
 * t_conversation tables change. Token, session and key getters read the database on every call.
 * Device id, user, random, ticket and the two notification flags are cached in fields and read
 * from the database only while the field is empty. Setters write to the database as well as the
 * field, and the object serves as its own HttpData.
 */
package com.pingan.core.im.client;

import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.client.db.IMClientDaoInterface;
import com.pingan.core.im.client.http.HttpData;
import com.pingan.core.im.db.BaseDbHelper;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.server.ConnectionConfiguration;

import java.net.URL;

/**
 * 保存IM核心所需配置信息
 */
public class IMClientConfig implements IMClientDaoInterface.OnDbEventListener, HttpData {
    private static final String TAG = IMClientConfig.class.getSimpleName();
    private static final String LOG_FILE_SUFFIX = "_IMClientConfig";

    public static final String ACCESSTOKEN = "accesstoken";
    public static final String LOGINSESSION = "loginsession";
    public static final String ENCRYPTKEY = "encryptkey";
    public static final String RANDOM = "random";
    public static final String TICKET = "ticket";

    public static final String MSG_NOTIFY_SWITCH = "revPushmessage"; // 消息免打扰开关key
    public static final String MSG_NOTIFY_SHOWCONTENT = "cutNotifyContent"; // 消息是否显示消息内容开关key

    public static final String USERNAME = "username";
    public static final String DEVICEID = "deviceid";      // 本地deviceid

    /**
     * Volatile so that a thread reading it outside getInstance's lock sees a fully assigned
     * reference.
     */
    private static volatile IMClientConfig instance;

    // 基础连接配置信息
    private ConnectionConfiguration connectionConfig;
    private String host;
    private String accesstoken;
    private String loginsession;
    private String encryptkey;
    private String deviceid;
    private String resource;

    private String username;
    private String pushid;
    /**
     * Mirrors the connect state stored by the conversation dao; setIMConnectState does not set it
     * directly.
     */
    private int imConnectState;
    private int vip; // 是否为VIP

    /**
     * Cached as the strings "1" or "0", and null until the first get or set; see the matching
     * getters for the encoding.
     */
    private String msgNotifySwitch;
    private String msgNotifyContent;
    private String random; // 随机号
    private String ticket;// ticket值

    private IMClientConfig() {
        PALog.i(TAG, "new IMClientConfig!", LOG_FILE_SUFFIX);
    }

    public static synchronized IMClientConfig getInstance() {
        if (null == instance) {
            // The instance is assigned before initConfig runs, so the getInstance calls
            // made by the dao reads in initLoginInfo return this same object instead of
            // building a second one; other threads wait on the lock until initConfig has
            // finished. If initConfig throws, the instance is cleared so that the next call
            // builds it again.
            instance = new IMClientConfig();
            try {
                instance.initConfig();
            } catch (RuntimeException e) {
                instance = null;
                throw e;
            }
        }
        return instance;
    }

    public void initConfig() {
        PALog.i(TAG, "初始化核心配置信息\t\t开始", LOG_FILE_SUFFIX);
        // Called first, with its result dropped, so the DB controller exists before the dao calls
        // below.
        IMClientDBController.getInstance();

        // 连接配置信息
        connectionConfig = new ConnectionConfiguration();

        // 设置心跳与响应时间
        int keepAlive = 10 * 1000;
        // If keepAliveInterval parses but packetReplyTimeout does not, the parsed keep-alive stays
        // and the timeout falls back to 20000 ms. If keepAliveInterval fails, the timeout is never
        // parsed and both keep their defaults.
        int replyTimeout = 20 * 1000;
        try {
            keepAlive = Integer.parseInt(PAConfig.getConfig("keepAliveInterval"));
            replyTimeout = Integer.parseInt(PAConfig.getConfig("packetReplyTimeout"));
        } catch (Exception e) {
            // 配置缺失或格式错误时使用默认值
        }

        // Unlike the timings, the port parse is not guarded, so a value Integer.parseInt rejects
        // throws out of initConfig, and getInstance then clears instance.
        int port = Integer.parseInt(PAConfig.getConfig("SERVER_PORT"));
        String serverHost = PAConfig.getConfig("SERVER_HOST");
        connectionConfig.setHost(serverHost);
        connectionConfig.setPort(port);
        connectionConfig.setServiceName(PAConfig.getConfig("SERVER_NAME"));
        connectionConfig.setKeepAliveInterval(keepAlive);
        connectionConfig.setPacketReplyTimeout(replyTimeout);
        URL url;
        // When UserHost is not a valid URL, host stays null, and only toString reads it.
        try {
            url = new URL(PAConfig.getConfig("UserHost"));
            host = url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }

        resource = PAConfig.getConfig("RESOURCE");

        // Login fields are loaded before the listeners are registered below. Only database changes
        // made after registration reach onDatabaseChange.
        initLoginInfo();
        IMClientDBController.getInstance().getIMClientConversationDao().addDbEventListener(this);
        IMClientDBController.getInstance().getIMClientConfigDao().addDbEventListener(this);

        PALog.i(TAG, "初始化核心配置信息\t\tsocket信息：", LOG_FILE_SUFFIX);
        PALog.i(TAG, connectionConfig.toString(), LOG_FILE_SUFFIX);

        PALog.i(TAG, "初始化核心配置信息\t\t其他信息：", LOG_FILE_SUFFIX);
        PALog.i(TAG, toString(), LOG_FILE_SUFFIX);

        PALog.i(TAG, "初始化核心配置信息\t\t结束", LOG_FILE_SUFFIX);
    }

    /**
     * Rereads everything the t_config table feeds, plus the user and state from the conversation
     * dao. getDeviceId and getTicket return their cached fields when these are non-empty, so a
     * changed device id or ticket in the database is not picked up here. pushid always copies the
     * device id.
     */
    public void initLoginInfo() {
        username = IMClientDBController.getInstance().getIMClientConversationDao().getCurrentUser();
        imConnectState = IMClientDBController.getInstance().getIMClientConversationDao().getConnectState();
        accesstoken = getAccesstoken();
        loginsession = getLoginSession();
        encryptkey = getEncryptkey();
        deviceid = getDeviceId();
        pushid = getDeviceId();
        ticket = getTicket();
    }

    /** 获取连接配置信息 */
    public ConnectionConfiguration getConnectionConfig() {
        return connectionConfig;
    }

    public HttpData getHttpData() {
        return this;
    }

    @Override
    public String getAccesstoken() {
        // db file Token
        return IMClientDBController.getInstance().getIMClientConfigDao().getConcfig(ACCESSTOKEN);
    }

    @Override
    public String getLoginSession() {
        PALog.i("login_session_test", "DB获取loginSession");
        return IMClientDBController.getInstance().getIMClientConfigDao().getConcfig(LOGINSESSION);
    }

    @Override
    public String getEncryptkey() {
        return IMClientDBController.getInstance().getIMClientConfigDao().getConcfig(ENCRYPTKEY);
    }

    @Override
    public String getDeviceId() {
        if (TextUtils.isEmpty(deviceid)) {
            deviceid = IMClientDBController.getInstance().getIMClientConfigDao().getConcfig(DEVICEID);
        }
        return deviceid;
    }

    @Override
    public String getResource() {
        return resource;
    }

    /** 获取当前IM登录用户ID */
    @Override
    public String getUsername() {
        if (TextUtils.isEmpty(username)) { // 如果内存中username为空，重新获取
            username = IMClientDBController.getInstance().getIMClientConversationDao().getCurrentUser();
        }
        return username;
    }

    /** 保存当前IM登录用户ID */
    public void setUsername(String username) {
        this.username = username;
        IMClientDBController.getInstance().getIMClientConversationDao().updateCurrentUser(username);
        IMClientDBController.getInstance().getIMClientConfigDao().updateConfig(USERNAME, username);
    }

    public void setDeviceId(String deviceid) {
        this.deviceid = deviceid;
        IMClientDBController.getInstance().getIMClientConfigDao().updateConfig(DEVICEID, deviceid);
    }

    @Override
    public String getPushId() {
        return pushid;
    }

    public int getIMConnectState() {
        return imConnectState;
    }

    /** 核心数据库config信息与会话连接信息发生变化 */
    @Override
    public void onDatabaseChange(BaseDbHelper dao, String typeName) {
        if (typeName.equals("t_conversation")) {
            username = IMClientDBController.getInstance().getIMClientConversationDao().getCurrentUser();
            imConnectState = IMClientDBController.getInstance().getIMClientConversationDao().getConnectState();
        } else if (typeName.equals("t_config")) {
            initLoginInfo();
        }
    }

    @Override
    public String toString() {
        // 敏感信息不输出明文
        return new StringBuilder().append("UM主机地址：").append(host).append("\r\n\t").append("登陆Token：")
            .append(TextUtils.isEmpty(accesstoken) ? accesstoken : "******")
            .append("\r\n\t").append("登陆Session：").append(TextUtils.isEmpty(loginsession) ? loginsession : "******")
            .append("\r\n\t").append("加密key：")
            .append(TextUtils.isEmpty(encryptkey) ? encryptkey : "******").append("\r\n\t").append("设备唯一标示：")
            .append(deviceid).append("\r\n\t").append("来源：")
            .append(resource).append("\r\n\t").append("用户唯一标示：").append(username).append("\r\n\t").append("推送唯一标示：")
            .append(pushid).append("\r\n\t").append("连接状态：").append(imConnectState).toString();
    }

    // 重置登录会话
    public void setLoginsession(String loginsession) {
        PALog.i("login_session_test", "DB存入loginSession");
        this.loginsession = loginsession;
        IMClientDBController.getInstance().getIMClientConfigDao().updateConfig(LOGINSESSION, loginsession);
        AppGlobal.getInstance().resetHttpCookie();
    }

    public void setAccesstoken(String accesstoken) {
        IMClientDBController.getInstance().getIMClientConfigDao().updateConfig(ACCESSTOKEN, accesstoken);
        this.accesstoken = accesstoken;
    }

    public void setEncryptkey(String encryptkey) {
        IMClientDBController.getInstance().getIMClientConfigDao().updateConfig(ENCRYPTKEY, encryptkey);
        this.encryptkey = encryptkey;
    }

    public void setTicket(String ticket) {
        IMClientDBController.getInstance().getIMClientConfigDao().updateConfig(TICKET, ticket);
        this.ticket = ticket;
    }

    /**
     * Kept in memory only; it is not persisted and resets to 0 with a new instance.
     */
    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    /**
     * These read PAConfig on every call. getServerName can therefore differ from the service name
     * copied into connectionConfig at init if the config changes.
     */
    public String getServerName() {
        return PAConfig.getConfig("SERVER_NAME");
    }

    public String getPublicSpaceName() {
        return PAConfig.getConfig("PublicSpaceName");
    }

    public String getConferenceHost() {
        return PAConfig.getConfig("ConferenceHost");
    }

    public String getMeetingHost() {
        return PAConfig.getConfig("MeetingHost");
    }

    public void setIMConnectState(int connectState) {
        // Only the database is written. The imConnectState field keeps its old value until
        // onDatabaseChange or initLoginInfo rereads it.
        IMClientDBController.getInstance().getIMClientConversationDao().updateConnectState(connectState);
    }

    @Override
    public String getRandom() {
        if (TextUtils.isEmpty(random)) {
            random = IMClientDBController.getInstance().getIMClientConfigDao().getConcfig(IMClientConfig.RANDOM);
        }

        return random;
    }

    public void setRandom(String random) {
        IMClientDBController.getInstance().getIMClientConfigDao().updateConfig(IMClientConfig.RANDOM, random);

        this.random = random;
    }

    /**
     * 设置是否开启消息免打扰
     *
     * @param revpushIsOpen
     *            true开启
     */
    public void setMsgNotifySwitch(boolean revpushIsOpen) {
        String mod = revpushIsOpen ? "1" : "0";
        // The comparison is against the in-memory cache, which is null until read or set. The
        // first call after creation therefore always writes, even when the database already holds
        // the same value.
        if (!mod.equals(msgNotifySwitch)) {
            msgNotifySwitch = mod;
            IMClientDBController.getInstance().getIMClientConfigDao().updateConfig(MSG_NOTIFY_SWITCH, msgNotifySwitch);
        }
    }

    /**
     * 设置消息免打扰是否隐藏消息内容
     */
    public void setMsgNotifyShowcontent(boolean isCutConctentOpen) {
        // The encoding is inverted: passing true stores "0". getMsgNotifyShowContent returns true
        // for "0", so setting true reads back as true.
        String para = isCutConctentOpen ? "0" : "1";
        if (!para.equals(msgNotifyContent)) {
            msgNotifyContent = para;
            IMClientDBController.getInstance().getIMClientConfigDao()
                .updateConfig(MSG_NOTIFY_SHOWCONTENT, msgNotifyContent);
        }
    }

    /**
     * 是否开启消息免打扰
     *
     * @return true开启
     */
    public boolean getMsgNotifySwitch() {
        // With nothing stored, the default is "1", so the method returns true.
        if (TextUtils.isEmpty(msgNotifySwitch)) {
            String mod = IMClientDBController.getInstance().getIMClientConfigDao().getConcfig(MSG_NOTIFY_SWITCH);
            if (TextUtils.isEmpty(mod)) {
                msgNotifySwitch = "1";
            } else {
                msgNotifySwitch = mod;
            }
        }
        return "1".equals(msgNotifySwitch);
    }

    /**
     * 消息免打扰是否隐藏消息内容
     *
     * @return true是 false否
     */
    public boolean getMsgNotifyShowContent() {
        // With nothing stored, the default is "0", so the method returns true. For example, an
        // empty database gives msgNotifyContent "0", and "0".equals("0") is true.
        if (TextUtils.isEmpty(msgNotifyContent)) {
            String para =
                IMClientDBController.getInstance().getIMClientConfigDao().getConcfig(MSG_NOTIFY_SHOWCONTENT);
            if (TextUtils.isEmpty(para)) {
                msgNotifyContent = "0";
            } else {
                msgNotifyContent = para;
            }
        }
        return "0".equals(msgNotifyContent);
    }

    public String getTicket() {
        // Same lazy fallback as getRandom. setTicket fills the field directly, so later calls skip
        // the database.
        if (TextUtils.isEmpty(ticket)) {
            ticket = IMClientDBController.getInstance().getIMClientConfigDao().getConcfig(TICKET);
        }

        return ticket;
    }

}
