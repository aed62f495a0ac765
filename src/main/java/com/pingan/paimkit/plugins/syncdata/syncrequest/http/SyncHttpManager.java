/*
 * Builds and sends the POST requests that pull sync data from the IM servers: versions, base user
 * info, roster, group members and lists, message hints, group changes, public-account data and
 * conversations. The constructor resolves every endpoint once and caches the current username.
 * Each method then fills a JSONObject body, sets a JSON Content-Type header, takes a fresh
 * HttpBasicMethod from its factory and sends. Any exception while building or sending is printed
 * and swallowed, so a blocking caller gets a null response instead of an exception. URLs and
 * username are fixed at construction, so a new instance is needed to see host or login changes.
 */
package com.pingan.paimkit.plugins.syncdata.syncrequest.http;

import android.os.Handler;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.http.HttpCookie;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Instances hold only the endpoint strings and username set by the constructor, and every call
 * builds its own body, header and HttpBasicMethod.
 */
public class SyncHttpManager {

    private String mVersionsUrl;// 版本信息接口
    private String mSyncBaseUserUrl;//同步基础用户信息接口
    /**
     * Built from the SyncBaseSysrelativeUrl config key like the other user-host endpoints.
     */
    private String mThirdBindUrl;
    private String mFriendsUrl;
    private String mGroupMemberUrl;
    private String mGroupListUrl;
    private String mSyncMsgHintUrl;
    private String mAttentionPublicUrl;
    private String mSynGroupAllChangeInfoUrl;
    private String mKeywordUrl;
    /**
     * Captured once in the constructor and sent as "username" by most of the request bodies below.
     */
    private String mUserName;

    // 公众号
    private String mPublicAccountInfoUrl;
    private String mPublicAccountDefaultAttention;
    private String mSynConversationListUrl;
    /**
     * URLs and username are read only here, so callers that want current values create a new
     * instance per request, as the sync requests do.
     */
    public SyncHttpManager() {
        initSyncUrl();
        mUserName = PMDataManager.getInstance().getUsername();
    }

    /**
     * Each URL is a plain string join with no separator added, so the host or the configured path
     * must supply the slash. The three public-account endpoints use the public host and all the
     * others use the user host.
     */
    private void initSyncUrl() {
        String hostUrl = IMHostManager.getInstance().getUserHost();
        String pubHostUrl = IMHostManager.getInstance().getPubHost();

        mVersionsUrl = hostUrl + PAConfig.getConfig("GetVersionsURL");
        mSyncBaseUserUrl = hostUrl + PAConfig.getConfig("SyncBaseUserUrl");
        mThirdBindUrl = hostUrl + PAConfig.getConfig("SyncBaseSysrelativeUrl");
        mFriendsUrl = hostUrl + PAConfig.getConfig("SyncOfRosterUrl");
        mKeywordUrl = hostUrl + PAConfig.getConfig("SyncKeywordUrl");
        mGroupMemberUrl = hostUrl + PAConfig.getConfig("SyncGroupMemberUrl");
        mGroupListUrl = hostUrl + PAConfig.getConfig("SyncGroupBaseinfoUrl");

        mSyncMsgHintUrl = hostUrl + PAConfig.getConfig("syncMsgHintUrl");
        // Public-account info, default attention and attention endpoints are built on the public
        // host.
        mPublicAccountInfoUrl = pubHostUrl + PAConfig.getConfig("UpdatePublicInfoUrl");
        mPublicAccountDefaultAttention = pubHostUrl + PAConfig.getConfig("updatePublicAccountDefault");

        mAttentionPublicUrl = pubHostUrl + PAConfig.getConfig("UpdatePublicAttentionUrl");
        mSynGroupAllChangeInfoUrl = hostUrl + PAConfig.getConfig("SynGroupAllChangeInfo");
        mSynConversationListUrl = hostUrl + PAConfig.getConfig("SynConversationList");
    }

    /**
     * Asynchronous form: the result goes to the listener through callbackExecutor, and an
     * exception while building is only printed, so this method itself never calls the listener.
     */
    public void getVersions(HttpSimpleListener listener, Handler callbackExecutor, Object... tag) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", mUserName);
            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");


            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            // Passes the same 200, 300 pair as the other user-host calls; the public-account calls
            // pass 200, 100 instead.
            httpMethod.sendAsyncHttpRequest("POST", mVersionsUrl, header, listener, 200, 300, json, callbackExecutor, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocking form of getVersions with the same body; returns null if building or sending throws.
     */
    public HttpResponse getVersions(Object... tag) {
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("username", mUserName);
            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response=httpMethod.sendSyncHttpRequest("POST", mVersionsUrl, header, 200, 300, json, tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Same body as getVersions, holding only the username, and tag is forwarded unchanged to the
     * request.
     */
    public HttpResponse syncBaseUser(Object... tag) {
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("username", mUserName);
            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response=httpMethod.sendSyncHttpRequest("POST", mSyncBaseUserUrl, header, 200, 300, json, tag);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The body carries username, k3, pc and pageno and pagesize as JSON numbers.
     * IMFriendsSyncRequest passes a timestamp as pc and its local version as k3, and keeps both
     * fixed while pageno advances.
     */
    public HttpResponse syncOfRoster(String pc, String k3, int pageno, int pagesize) {

        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("username", mUserName);
            json.put("k3", k3);
            json.put("pc", pc);
            json.put("pageno", pageno);
            json.put("pagesize", pagesize);
            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");


            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response = httpMethod.sendSyncHttpRequest("POST", mFriendsUrl, header, 200, 300, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * 同步群成员
     */
    public HttpResponse syncGroupMember(int pageNo, int pageSize, String k4) {


        // Page fields use the lowercase keys "pageno" and "pagesize" and go as numbers.
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("username", mUserName);
            json.put("k4", k4);
            json.put("pageno", pageNo);
            json.put("pagesize", pageSize);

            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response = httpMethod.sendSyncHttpRequest("POST", mGroupMemberUrl, header, 200, 300, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Unlike the roster and member calls, this endpoint takes camelCase "pageNo" and "pageSize",
     * so keys must not be copied between methods.
     */
    public HttpResponse syncGroupList(String k5, int pageNo, int pageSize) {
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("username", mUserName);
            json.put("k5", k5);
            json.put("pageNo", pageNo);
            json.put("pageSize", pageSize);

            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");


            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response= httpMethod.sendSyncHttpRequest("POST", mGroupListUrl, header, 200, 300, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Uses the same attention endpoint as syncPublicAccountAttention but sends only username, k7
     * and pagesize, with pagesize as a string.
     */
    public HttpResponse syncPublicAttention(int pageSize, String k7) {
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("username", mUserName);
            json.put("k7", k7);
            json.put("pagesize", String.valueOf(pageSize));

            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response=httpMethod.sendSyncHttpRequest("POST", mAttentionPublicUrl, header,
                    200, 100, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;


    }

    /**
     * The body carries no username, and both page fields go as strings; for example, pageNo 2
     * becomes "2".
     */
    public HttpResponse syncMsgHint(String v, int pageNo, int pageSize) {

        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("pageno", String.valueOf(pageNo));
            json.put("pagesize", String.valueOf(pageSize));

            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response = httpMethod.sendSyncHttpRequest("POST", mSyncMsgHintUrl, header,200, 300,json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;


    }

    /**
     * The version is sent under key "k10", and isEnd is joined with an empty string, so the server
     * receives the text "true" or "false".
     */
    public HttpResponse synGroupAllChangeInfo(String version, int pageNo, boolean isEnd) {

        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("k10", version);
            json.put("pageno", String.valueOf(pageNo));
            json.put("isEnd", isEnd + "");

            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response = httpMethod.sendSyncHttpRequest("POST", mSynGroupAllChangeInfoUrl, header,200, 300,json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;


    }

    /**
     * Adds the login session id and the app version name to the usual username, so this request
     * depends on a logged-in session.
     */
    public HttpResponse syncPublicAccountAttention(int pageSize, String v) {
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("hm_sessionid", HttpCookie.getLoginSession());
            json.put("username", mUserName);
            json.put("v", v);

            // locally stored k7 version of the current user
            long k7 = (long) SharedPreferencesUtil.getValue(PMDataManager.getInstance().getContext(), "name_public_account_sync_k7", "key_public_account_sync_k7" + PMDataManager.getInstance().getUsername(), 0L);
            // Sent as a decimal string, so a user with nothing stored yet sends "0" from the 0L
            // default. The preference key is built from the username read at call time, not from
            // mUserName.
            json.put("k7", String.valueOf(k7));

            json.put("appVersion", DeviceUtil.getVersionName(PMDataManager.getInstance().getContext()));
            json.put("pagesize", String.valueOf(pageSize));


            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response=httpMethod.sendSyncHttpRequest("POST", mAttentionPublicUrl, header,
                    200, 100, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

    /**
     * Both k6 and pageSize are turned into strings; for example, k6 1234 is sent as "1234".
     */
    public HttpResponse syncPublicAccountInfoVersion(int pageSize, String v, long k6) {
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("hm_sessionid", HttpCookie.getLoginSession());
            json.put("username", mUserName);
            json.put("v", v);
            json.put("k6", Long.toString(k6));
            json.put("pagesize", Integer.toString(pageSize));
            json.put("appVersion", DeviceUtil.getVersionName(PMDataManager.getInstance().getContext()));

            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response= httpMethod.sendSyncHttpRequest("POST", mPublicAccountInfoUrl, header,
                    200, 100, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

    /**
     * Here "v" is the fixed integer 2 and "version" goes as a JSON number, while the other
     * public-account calls send their versions as strings.
     */
    public HttpResponse syncPublicAccountDefaultAttention(int pageSize, long version) {
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("hm_sessionid", HttpCookie.getLoginSession());
            json.put("username", mUserName);
            json.put("v", 2);
            json.put("version", version);
            json.put("appVersion", DeviceUtil.getVersionName(PMDataManager.getInstance().getContext()));
            json.put("pagesize", String.valueOf(pageSize));

            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response= httpMethod.sendSyncHttpRequest("POST", mPublicAccountDefaultAttention, header,
                    200, 100, json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;

    }

    /**
     * 同步会话列表接口
     */
    public HttpResponse synConversationList(int pageSize, long version) {

        // No username is sent; the session id, version and camelCase "pageSize" all go as strings.
        // IMConversationSyncRequest calls this with its page size of 30.
        JSONObject json = new JSONObject();
        HttpResponse response= null;
        try {
            json.put("hm_sessionid", HttpCookie.getLoginSession());
            json.put("version", String.valueOf(version));
            json.put("pageSize", String.valueOf(pageSize));

            HashMap<String, Object> header = new HashMap<>();
            header.put("Content-Type", "application/json");

            final HttpBasicMethod httpMethod = HttpBasicMethod.Factory.create();
            response= httpMethod.sendSyncHttpRequest("POST", mSynConversationListUrl, header,200, 300,json);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;


    }
}
