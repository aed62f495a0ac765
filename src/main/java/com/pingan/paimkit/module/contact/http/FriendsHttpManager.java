/*
 * Sends the contact-list HTTP calls of the IM client: adding, removing and regrouping friends,
 * editing remarks, denying requests, clearing recommendations and looking up users. Each public
 * request method builds a JSON body, mostly through one of the create...Param helpers, puts a JSON
 * Content-Type into a header map and posts to host plus a path constant through the instance's
 * HttpBasicMethod. addFriend and queryUserByUsername return the HttpResponse directly; the others
 * hand an HttpSimpleListener, an optional Handler and any tags to sendAsyncHttpRequest. Most
 * bodies carry the signed-in user from PMDataManager as "username", and several build the target
 * jid from a name plus PMDataManager's server name.
 */
package com.pingan.paimkit.module.contact.http;

import android.os.Handler;
import android.text.TextUtils;

import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpJSONObject;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.IMHostManager;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * 功能: 联网管理类 <br/>
 */

public class FriendsHttpManager {
    /**
     * Shared instance created lazily by getInstance; the public constructor can still create more,
     * and all of them share the static host and URL fields.
     */
    private static FriendsHttpManager sHttpManager = null;

    // 联网工具类
    private HttpBasicMethod mHttpBasicMethod;

    /**
     * Starts as the configured "UserHost" value and is replaced with IMHostManager's user host
     * when getInstance first creates the instance, so until getInstance has run once every
     * instance posts to the configured value.
     */
    private static String host = PAConfig.getConfig("UserHost");

    /**
     * Path constants are appended to host. Some are fixed strings, the rest are read from PAConfig
     * once at class load; all are public and non-final, so a reassignment from anywhere applies to
     * every later request.
     */
    public static String URL_ADD_FRIEND = "/login/newcreateroster";
    public static String URL_VERIFICATION_FRIEND = PAConfig.getConfig("VerificationNewFriend");

    public static String URL_REMOVE_ROSTER = "/login/removeroster";
    public static String URL_EDIT_ROSTER_GROUP = PAConfig.getConfig("EditRosterGroup");
    public static String URL_BATCH_ROSTER_DENY = PAConfig.getConfig("BatchRosterDeny");
    public static String URL_EDIT_ROSTER_NICK = PAConfig.getConfig("EditRosterNick");

    public static String URL_AUTO_AGREEFRIEND = PAConfig.getConfig("autoAgreeFriend");
    public static String URL_BATCHDENY_AND_CLEARCOMMEND = PAConfig.getConfig("BatchDenyAndClearCommend");
    public static String URL_DELETE_COMMEND = PAConfig.getConfig("DeleteCommend");

    public static String URL_QUERY_USER_BY_USERNAME = "/login/userQuery";
    public static String URL_QUERY_USER_BY_MIX = "/login/userMixQuery";
    public static String URL_QUERY_USER_BY_CUSTOMID = "/login/customuserquery";

    public FriendsHttpManager() {
        // Each instance gets its own HttpBasicMethod from the factory, and every request method
        // below goes through it.
        mHttpBasicMethod = HttpBasicMethod.Factory.create();
    }

    /**
     * host is refreshed only on the call that creates the instance; later calls return the same
     * object without reading IMHostManager again, so a later host change is not picked up here.
     */
    public static FriendsHttpManager getInstance() {
        if (sHttpManager == null) {
            sHttpManager = new FriendsHttpManager();
            host = IMHostManager.getInstance().getUserHost();
        }
        return sHttpManager;
    }

    /**
     * 添加好友
     *
     * @param jid
     * @param name
     * @param groupName
     * @param source
     * @param msgType
     * @param message
     * @return
     */
    public HttpResponse addFriend(final String jid, final String name, final String groupName, final String source, final String message, final String msgType) {
        // Going through createAddFriendParam means the jid is rebuilt on the current server name
        // and the message is trimmed before sending.
        HttpJSONObject httpJSONObject = createAddFriendParam(jid, name,
                groupName, source, message,msgType);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        // Synchronous variant: the HttpResponse is returned to the caller instead of being
        // delivered to a listener; 100 and 300 are passed through as in the other requests.
        return mHttpBasicMethod.sendSyncHttpRequest("POST", host
                        + URL_ADD_FRIEND, map, 100, 300,
                httpJSONObject);
    }

    /**
     * 移除好友
     *
     * @param username
     * @param httpListener
     */
    public void removeFriend(final String username,
                             final HttpSimpleListener httpListener) {
        HttpJSONObject httpJSONObject = createRemoveFriendParam(username);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        // Passes null for the Handler, where some other methods pass one supplied by the caller.
        mHttpBasicMethod.sendAsyncHttpRequest("POST", host
                        + URL_REMOVE_ROSTER, map, httpListener, 100,
                300, httpJSONObject, null);
    }

    /**
     * 修改用户分组
     *
     * @param httpListener
     * @param rosterName
     * @param groupName
     */
    public void editRosterGroup(final HttpSimpleListener httpListener, final String rosterName, final int groupName) {
        // groupName is an int here and goes into the body as a number, not a string.
        HttpJSONObject httpJSONObject = createEditRosterGroupParam(rosterName, groupName);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        mHttpBasicMethod.sendAsyncHttpRequest("POST", host + URL_EDIT_ROSTER_GROUP, map, httpListener, 100,
                300, httpJSONObject, null);
    }

    /**
     * 批量拒绝好友请求
     *
     * @param httpSimpleListener
     * @param handler
     * @param jids
     */
    public void batchRosterDeny(HttpSimpleListener httpSimpleListener, Handler handler, List<String> jids) {
        // A null list still sends a request, with an empty jids array.
        HttpJSONObject httpJSONObject = createBatchRosterDeny(jids);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        mHttpBasicMethod.sendAsyncHttpRequest("POST", host + URL_BATCH_ROSTER_DENY, map, httpSimpleListener,
                100, 300, httpJSONObject, handler);
    }

    /**
     * 编辑备注
     *
     * @param httpListener
     * @param rosterName
     * @param nickName
     */
    public void editRosterNick(final HttpSimpleListener httpListener, final String rosterName, final String nickName, Object... tags) {
        // tags are handed to the async request unchanged, after the null Handler argument.
        HttpJSONObject httpJSONObject = createEditRosterNick(rosterName, nickName);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        mHttpBasicMethod.sendAsyncHttpRequest("POST", host + URL_EDIT_ROSTER_NICK, map, httpListener, 100,
                300, httpJSONObject, null, tags);
    }

    /**
     * 一键拒绝和一键清除推荐
     *
     * @param httpListener
     * @param handler
     * @param tags
     */
    public void batchDenyAndClearCommend(HttpSimpleListener httpListener, Handler handler, Object... tags) {
        // The body has no fields of its own, so only the request path says what is wanted; unlike
        // the other requests no username is added.
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        mHttpBasicMethod.sendAsyncHttpRequest("POST", host + URL_BATCHDENY_AND_CLEARCOMMEND, map, httpListener,
                100, 300, httpJSONObject, handler, tags);
    }

    /**
     * 删除推荐
     *
     * @param rosterName
     * @param httpListener
     */
    public void deleteCommend(final String rosterName, final HttpSimpleListener httpListener, Handler mHandler, Object... tags) {
        // The body holds only viewusername (see createDeleteCommendParam); the caller's Handler
        // and tags are passed through.
        HttpJSONObject httpJSONObject = createDeleteCommendParam(rosterName);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        mHttpBasicMethod.sendAsyncHttpRequest("POST", host + URL_DELETE_COMMEND, map, httpListener, 100,
                300, httpJSONObject, mHandler, tags);
    }

    /**
     * 根据用户名查询信息
     *
     * @param userName
     * @return
     */
    public HttpResponse queryUserByUsername(String userName) {
        // Synchronous like addFriend; the body pairs the name being looked up with the signed-in
        // user.
        HttpJSONObject httpJSONObject = createQueryUserByUsernameParam(userName);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        return mHttpBasicMethod.sendSyncHttpRequest("POST", host
                        + URL_QUERY_USER_BY_USERNAME, map, 100,
                300, httpJSONObject);
    }

    /**
     * 根据用户名查询信息，可批量
     *
     * @param arrayList
     * @param httpSimpleListener
     */
    public void queryUserByMix(String arrayList, HttpSimpleListener httpSimpleListener, Object... tags) {
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        // arrayList is sent as one string under paramList, not as a JSON array; null becomes an
        // empty string.
        httpJSONObject.put("paramList", arrayList == null ? "" : arrayList);
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        mHttpBasicMethod.sendAsyncHttpRequest("POST", host + URL_QUERY_USER_BY_MIX, map, httpSimpleListener,
                100, 300, httpJSONObject, null, tags);
    }

    /**
     * 根据customId查询信息
     *
     * @param sourcesys
     * @param customid
     * @param httpSimpleListener
     */
    public void queryUserByCustomID(String sourcesys, String customid, HttpSimpleListener httpSimpleListener, Object... tags) {
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        // customid and sourcesys are put as given, with no null substitution; this request passes
        // 100 for both numeric arguments where the others pass 100 and 300.
        httpJSONObject.put("customid", customid);
        httpJSONObject.put("sourcesys", sourcesys);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Content-Type", "application/json");
        mHttpBasicMethod.sendAsyncHttpRequest("POST", host + URL_QUERY_USER_BY_CUSTOMID, map, httpSimpleListener,
                100, 100, httpJSONObject, null, tags);
    }


    /**
     * 创建添加好友参数
     *
     * @param username  好友名
     * @param name      昵称
     * @param groupName 分组
     * @param source    来源
     * @param message   请求信息
     * @return
     */
    public HttpJSONObject createAddFriendParam(final String username, final String name,
                                               final String groupName, final String source, final String message,final String msgType) {
        // Example: if JidManipulator yields "alice" from username and the server name is "srv",
        // jid becomes "alice@srv". nickname and message fall back to "" on null, message is
        // trimmed, and groupName and source are put as given.
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        httpJSONObject.put("jid", JidManipulator.Factory.create().getUsername(username) + "@" + PMDataManager.getInstance().getServerName());
        httpJSONObject.put("nickname", name == null ? "" : name);
        httpJSONObject.put("groupName", groupName);
        httpJSONObject.put("source", source);
        httpJSONObject.put("message", message == null ? "" : message.trim());
        // The msgType key is left out entirely when msgType is null or empty, rather than sent
        // blank.
        if(!TextUtils.isEmpty(msgType)){
            httpJSONObject.put("msgType", msgType);
        }
        return httpJSONObject;
    }

    /**
     * 创建审核添加好友参数
     *
     * @param username
     * @param name
     * @param groupName
     * @param source
     * @param rosterStatus
     * @return
     */
    public HttpJSONObject createVerificationFriendParam(final String username, final String name,
                                                        final String groupName, final String source, final String rosterStatus) {
        // Same jid and nickname rules as createAddFriendParam, but the keys are lower-case
        // "groupname" and "rosterstatus", and no message is sent.
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        httpJSONObject.put("jid", JidManipulator.Factory.create().getUsername(username) + "@" + PMDataManager.getInstance().getServerName());
        httpJSONObject.put("nickname", name == null ? "" : name);
        httpJSONObject.put("groupname", groupName);
        httpJSONObject.put("source", source);
        httpJSONObject.put("rosterstatus", rosterStatus);
        return httpJSONObject;
    }


    /**
     * 创建移除好友参数
     *
     * @param username
     * @return
     */
    public HttpJSONObject createRemoveFriendParam(final String username) {
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        httpJSONObject.put("jid", JidManipulator.Factory.create().getUsername(username) + "@" + PMDataManager.getInstance().getServerName());
        // rosterstatus is the fixed value "remove" for every body built here.
        httpJSONObject.put("rosterstatus", "remove");
        return httpJSONObject;
    }

    /**
     * 修改用户分组参数
     *
     * @param rosterName
     * @param groupName
     * @return
     */
    public HttpJSONObject createEditRosterGroupParam(final String rosterName, final int groupName) {
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        httpJSONObject.put("groupName", groupName);
        // Unlike the other builders, rosterName does not go through JidManipulator, so it must
        // already be the bare name: "alice" gives "alice@srv", while a full jid would end up with
        // a second "@" part.
        httpJSONObject.put("jid", rosterName + "@" + PMDataManager.getInstance().getServerName());
        return httpJSONObject;
    }

    /**
     * 批量拒绝请求
     *
     * @param jids
     * @return
     */
    public HttpJSONObject createBatchRosterDeny(List<String> jids) {
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        JSONArray array = new JSONArray();
        // Each entry is copied as given, duplicates included, and no jid rewriting is done here.
        if (jids != null) {
            for (String jid : jids) {
                array.put(jid);
            }
        }
        httpJSONObject.put("jids", array);
        return httpJSONObject;
    }

    /**
     * 编辑备注参数
     *
     * @param rosterName
     * @param nickName
     * @return
     */
    public HttpJSONObject createEditRosterNick(final String rosterName, final String nickName) {
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        // nickName is put as given; unlike the nickname in createAddFriendParam, null is not
        // replaced with an empty string.
        httpJSONObject.put("jid", JidManipulator.Factory.create().getUsername(rosterName) + "@" + PMDataManager.getInstance().getServerName());
        httpJSONObject.put("nickname", nickName);
        return httpJSONObject;
    }

    /**
     * 创建自动通过和推荐的参数
     *
     * @param field
     * @param value
     * @return
     */
    public HttpJSONObject createAutoAgreeFriend(String field, String value) {
        // field and value are sent as a generic key/value pair next to the signed-in user.
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        httpJSONObject.put("field", field);
        httpJSONObject.put("value", value);
        return httpJSONObject;
    }

    /**
     * 创建删除推荐的参数
     *
     * @param rosterName
     * @return
     */
    public HttpJSONObject createDeleteCommendParam(String rosterName) {
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        // Only viewusername is sent; the signed-in user's username is not added.
        httpJSONObject.put("viewusername", rosterName);
        return httpJSONObject;
    }

    /**
     * 创建根据用户名查询用户信息的参数
     *
     * @param username
     * @return
     */
    public HttpJSONObject createQueryUserByUsernameParam(String username) {
        // viewusername is the user being looked up, username the signed-in user making the
        // request.
        HttpJSONObject httpJSONObject = new HttpJSONObject();
        httpJSONObject.put("viewusername", username);
        httpJSONObject.put("username", PMDataManager.getInstance().getUsername());
        return httpJSONObject;
    }
}
