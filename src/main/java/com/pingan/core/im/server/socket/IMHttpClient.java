/*
 * HTTP side of the IM client: a synchronous re-login with the stored access token, synchronous and
 * asynchronous packet sending, unread-message fetching and message receipts. Asynchronous results
 * all arrive in onHttpFinish, which branches on the data attached to the request: a PAPacket for a
 * send, or the strings "UnreadMessages" and "receiptMessage". Successful sends and fetches run
 * processMsg, which parses each XML message and then either asks for the next page or sends a
 * receipt. Results go to the single OnHttpMessageListener; if none is set, the events are dropped.
 * onPing does a synchronous unread fetch for the ping listener.
 */
package com.pingan.core.im.server.socket;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.PAConfig;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.http.HttpBasicMethod;
import com.pingan.core.im.client.http.HttpJSONObject;
import com.pingan.core.im.client.http.IMHttpManager;
import com.pingan.core.im.client.http.desede.PM3DesCoder;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.http.util.ApplicationUtil;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.packets.model.XmlItem;
import com.pingan.core.im.parser.PAPacketParserUtils;
import com.pingan.core.im.utils.JSONTool;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

@Instrumented
public class IMHttpClient implements HttpSimpleListener, PingListener {
    private static final String TAG = IMHttpClient.class.getSimpleName();

    private IMHttpManager mIMHttpManager;
    private OnHttpMessageListener onHttpMessageListener;

    public IMHttpClient() {
        mIMHttpManager = new IMHttpManager(IMClientConfig.getInstance().getHttpData());
    }

    /**
     * Result of loginWithAccesstoken. code always holds one of the CODE_ constants. The token,
     * key, session and ticket fields are filled only for CODE_SUCCESS, and vip is never set here.
     */
    public static class AccessTokenResponse {

        public static final int CODE_SUCCESS = 200;
        public static final int CODE_UNAVAILABLE = 203;
        public static final int CODE_REQUEST_FAIL = 204;
        public static final int CODE_TIMEOUT = 408;
        public static final int CODE_ACCESS_TOKEN_FAIL = 603;
        public int code;
        public String message;
        public String accesstoken;
        public String encryptkey;
        public String Loginsession;
        public String ticket;
        public int vip;
        public String data;
    }

    /********************************************************************************
     * 登录
	 * 同步
	 ********************************************************************************/
    public AccessTokenResponse loginWithAccesstoken() {
        // The URL is the login host joined directly to the persist-login path, both read from
        // config.
        String url = PAConfig.getConfig("UserLoginHost") + PAConfig.getConfig("PersistRsaLoginUsertokensession_URL");
        HttpJSONObject data = new HttpJSONObject();
        data.put("un", IMClientConfig.getInstance().getUsername());// 手机号
        data.put("at", IMClientConfig.getInstance().getAccesstoken());// 上次登录的accessToken
        data.put("ky", IMClientConfig.getInstance().getEncryptkey());// 客户端密钥
        data.put("dc", IMClientConfig.getInstance().getDeviceId());
        data.put("rs", IMClientConfig.getInstance().getResource());
        data.put("ps", IMClientConfig.getInstance().getDeviceId());
        data.put("vt", "");
        String appVersionName = ApplicationUtil.getAppVersionName();
        if(!TextUtils.isEmpty(appVersionName)){
            data.put("appVersion", appVersionName);
        }
        HashMap<String, Object> header = new HashMap<String, Object>();
        header.put("Content-Type", "application/json");
        // The stored access token goes both in the body ("at") and in this header.
        header.put("accessToken", IMClientConfig.getInstance().getAccesstoken());

        HttpActionResponse responseData = (HttpActionResponse) HttpBasicMethod.Factory.create().sendSyncHttpRequest(
                "POST", url, header, 100,
                100, data);
        AccessTokenResponse result = new AccessTokenResponse();
        // Only HTTP status 200 is parsed; every other status goes to the else branch.
        if (200 == responseData.getStateCode()) {
            try {
                JSONObject tempData = responseData.getResponseJSONObject();
                // the response carries tokens and keys, so it is not written to the log
                PALog.w(TAG, "持续成功");
                PALog.w("new_im_state", "持续成功", "im_state_trace");

                String code = (String) JSONTool.getValuseFromJSONObject(tempData, "code");
                String message = (String) JSONTool.getValuseFromJSONObject(tempData, "message");

                // The server code is a string; a non-numeric value makes parseInt throw, and the
                // catch below turns that into CODE_REQUEST_FAIL.
                if (!Tools.isEmpty(code)) {
                    int responseCode = Integer.parseInt(code);
                    // Any server code other than 200 becomes CODE_UNAVAILABLE. For example, a body
                    // code of "603" yields 203, not CODE_ACCESS_TOKEN_FAIL.
                    switch (responseCode) {
                        case 200:// 登录成功
                            String accesstoken = (String) JSONTool.getValuseFromJSONObject(tempData, "body",
                                    "accesstoken");
                            String encryptkey = (String) JSONTool.getValuseFromJSONObject(tempData,
                                    "body", "encryptkey");
                            String loginsession = (String) JSONTool.getValuseFromJSONObject(tempData, "body", "loginsession");
                            String ticket = (String) JSONTool.getValuseFromJSONObject(tempData, "body", "ticket");

                            result.code = AccessTokenResponse.CODE_SUCCESS;
                            // A literal "null" text from the server (any case) becomes an empty
                            // string.
                            result.accesstoken = "null".equalsIgnoreCase(accesstoken) ? "" : accesstoken;
                            result.Loginsession = "null".equalsIgnoreCase(loginsession) ? "" : loginsession;
                            result.encryptkey = "null".equalsIgnoreCase(encryptkey) ? "" : encryptkey;
                            result.ticket = "null".equalsIgnoreCase(ticket) ? "" : ticket;
                            result.message = message;
                            // The whole response JSON is kept as text for the caller.
                            result.data = tempData.toString();
                            break;
                        default:
                            result.code = AccessTokenResponse.CODE_UNAVAILABLE;
                            PALog.w(TAG, "持续登陆进行中    登陆失败    code:" + responseCode + " , message :" + message, PALog.FILE_NAME_SOCKET_AND_DEFAULT);
                            break;
                    }

                } else {
                    PALog.e(TAG, "持续登陆进行中  登陆失败  code为空", PALog.FILE_NAME_SOCKET_AND_DEFAULT);
                    result.code = AccessTokenResponse.CODE_REQUEST_FAIL;
                }

            } catch (Exception e) {
                e.printStackTrace();
                PALog.e(TAG, "持续登陆进行中    登陆失败    错误：" + e.toString(), PALog.FILE_NAME_SOCKET_AND_DEFAULT);
                result.code = AccessTokenResponse.CODE_REQUEST_FAIL;
            }
        } else {
            PALog.w(TAG, "持续登陆进行中    登陆失败    网络超时, result : " + responseData.toString(), PALog.FILE_NAME_SOCKET_AND_DEFAULT);
            result.code = AccessTokenResponse.CODE_REQUEST_FAIL;
            // The second assignment is the one callers see, so every non-200 HTTP status reports
            // CODE_TIMEOUT (408).
            result.code = AccessTokenResponse.CODE_TIMEOUT;
        }
        return result;
    }

    /********************************************************************************
     * 发送消息
     ********************************************************************************/

    public boolean sendMessage(PAPacket iq) {
        // Blocking call. It returns true only when the HTTP status is 200 and the body's "code" is
        // "200"; a body that does not parse as JSON gives false.
        HttpActionResponse httpResponse = (HttpActionResponse) mIMHttpManager.sendMessage(iq);
        boolean result = false;
        if (200 == httpResponse.getStateCode()) {
            String responseData = (String) httpResponse.getResponseData();
            try {
                JSONObject job = new JSONObject(responseData);
                String code = (String) JSONTool.getValuseFromJSONObject(job, "code");
                if ("200".equals(code)) {
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * The reply comes back through onHttpFinish because this object is passed as the listener.
     */
    public void sendMessageAsyn(PAPacket iq) {
        mIMHttpManager.sendMessageExt(iq, this);
    }

    /********************************************************************************
     * 消息回调监听
     ********************************************************************************/
    public interface OnHttpMessageListener {
        /**
         * States passed to the listener. 1111 matches the server code for an unavailable login
         * session.
         */
        int STATE_SUCCESS = 200;
        int STATE_FAIL = 201;
        int STATE_FAIL_LOGINSESSION_UNAVAILABLE = 1111;

        public void onHttpSendMessage(int state, PAPacket xmlItem); // 发送消息

        public void onHttpReceiveMessage(int state, PAPacket xmlItem); // 拉取消息
    }

    @Override
    public void onHttpFinish(HttpResponse action) {
        HttpActionResponse httpResponse = (HttpActionResponse) action;
        PALog.i(TAG, "url:" + httpResponse.getHttpRequest().getUrl());
        String s = null;
        try {
            // Byte responses are 3DES-ECB decrypted before parsing; strings are used as they are.
            // Any failure leaves s empty, which then fails JSON parsing below.
            if (httpResponse.getResponseData() instanceof byte[]) {
                byte[] data = (byte[]) httpResponse.getResponseData();
                s = PM3DesCoder.decryptThreeDESECB(data, "3DES_KEY_PLACEHOLDER");
            } else {
                s = (String) httpResponse.getResponseData();
            }
            PALog.i(TAG, "pram:" + httpResponse.getHttpRequest().getParamData());

        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }
        PALog.i(TAG, "onHttpFinish data : " + s);
        // The request's attached data tells which call this response belongs to.
        Object obj = httpResponse.getHttpRequest().getData();
        if (obj instanceof PAPacket) {
            PAPacket iq = (PAPacket) obj;
            if (200 == action.getStateCode()) {
                try {
                    String data = s;
                    JSONObject job = new JSONObject(data);
                    String code = (String) JSONTool.getValuseFromJSONObject(job, "code");
                    // On success, a state packet is reported first, and then any unread messages
                    // carried in the same body are processed.
                    if ("200".equals(code)) {
                        String strCreateSystime = (String) JSONTool.getValuseFromJSONObject(job, "systime");
                        long systime = 0l;
                        try {
                            systime = Long.parseLong(strCreateSystime);
                            PALog.d(TAG, "onHttpFinish data time: " + systime);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // The listener receives the newly built state packet, not the packet that
                        // was sent.
                        iq = changeResponseSuccess(iq, systime);
                        onHttpSendMessage(iq, OnHttpMessageListener.STATE_SUCCESS);

                        processMsg(job);
                        return;
                    } else if ("1111".equals(code)) {
                        // Session failure is reported without an error child or an error type.
                        onHttpSendMessage(iq, OnHttpMessageListener.STATE_FAIL_LOGINSESSION_UNAVAILABLE);
                        return;
                    } else if (!TextUtils.isEmpty(code)) {
                        // Any other non-empty code becomes the error item. For example, "603" adds
                        // an error with code 603.
                        iq.addChild(PAPacket.PAPacketError.genErrorXmlItem(Integer.valueOf(code)));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparseable body is marked with error 1011; a non-200 HTTP status is
                    // marked with 1010.
                    iq.addChild(PAPacket.PAPacketError.genErrorXmlItem(1011));
                }
            } else {
                iq.addChild(PAPacket.PAPacketError.genErrorXmlItem(1010));
            }
            // Every failure path except 1111 and a successful send falls through to here.
            iq.addAttribute("type", "error");
            onHttpSendMessage(iq, OnHttpMessageListener.STATE_FAIL);
        } else if (obj instanceof String && "UnreadMessages".equals(obj)) {
            if (200 == action.getStateCode()) {
                try {
                    String data = s;
                    JSONObject job = new JSONObject(data);
                    String code = (String) JSONTool.getValuseFromJSONObject(job, "code");
                    if ("200".equals(code)) {
                        processMsg(job);
                    } else if ("1111".equals(code)) {
                        onHttpReceiveMessage(null, OnHttpMessageListener.STATE_FAIL_LOGINSESSION_UNAVAILABLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                onHttpReceiveMessage(null, OnHttpMessageListener.STATE_FAIL);
            }
        } else if (obj instanceof String && "receiptMessage".equals(obj)) {
            if (200 == action.getStateCode()) {
                try {
                    String data = s;
                    JSONObject job = new JSONObject(data);
                    String code = (String) JSONTool.getValuseFromJSONObject(job, "code");
                    if ("200".equals(code)) {
                        PALog.e(TAG, "ok msg receipt  http");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                PALog.e(TAG, "error  http");
            }
        }
    }

    /**
     * Reads body.hasNext, body.unreadMsgs.msgList and body.unreadMsgs.receiptmsgRandom. Each list
     * entry is one XML message; an entry that fails to parse is skipped, and the rest are still
     * reported.
     */
    private void processMsg(JSONObject job) {
        Boolean hasNext = (Boolean) JSONTool.getValuseFromJSONObject(job, "body", "hasNext");
        JSONArray msgList = (JSONArray) JSONTool.getValuseFromJSONObject(job, "body", "unreadMsgs", "msgList");
        String random = (String) JSONTool.getValuseFromJSONObject(job, "body", "unreadMsgs", "receiptmsgRandom");
        if (msgList != null && msgList.length() > 0) {
            for (int i = 0; i < msgList.length(); i++) {
                String msgXml = msgList.optString(i);
                //回调外部,处理数据
                try {
                    PAPacket tempIQ = PAPacketParserUtils.parserXmlToPAPacket(msgXml);
                    onHttpReceiveMessage(tempIQ, OnHttpMessageListener.STATE_SUCCESS);
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Follow-ups happen only when messages were present and the random is non-empty. If
            // hasNext is true, the next page is fetched with the random; otherwise the random is
            // sent back as a receipt. Either response returns to onHttpFinish, because this object
            // is the listener.
            if (!TextUtils.isEmpty(random)) {
                if (hasNext) {
                    mIMHttpManager.getUnreadMessagesUrl(random, this);
                } else {
                    mIMHttpManager.receiptMsgRandomUrl(random, this);
                }
            }
        }
    }

    private void onHttpSendMessage(PAPacket iq, int state) {
        if (null != onHttpMessageListener) {
            onHttpMessageListener.onHttpSendMessage(state, iq);
        }
    }

    private void onHttpReceiveMessage(PAPacket iq, int state) {
        if (null != onHttpMessageListener) {
            onHttpMessageListener.onHttpReceiveMessage(state, iq);
        }
    }

    public void setOnHttpMessageListener(OnHttpMessageListener l) {
        this.onHttpMessageListener = l;
    }

    /**
     * Builds a state packet with the sent packet's element name, id and type. Its "to" is the
     * original sender and its "from" is the service name.
     */
    private PAPacket changeResponseSuccess(final PAPacket iq, long systime) {
        PAPacket msg = new PAPacket(iq.getElementName());
        msg.setPacketID(iq.getPacketID());
        msg.addAttribute("type", iq.getAttribute("type"));
        msg.addAttribute("to", iq.getAttribute("from"));
        msg.addAttribute("from", IMClientConfig.getInstance().getConnectionConfig().getServiceName());

        // The body, in namespace paic:msg:state, carries state 0, the original recipient as touser
        // and the packet id as msgID.
        XmlItem body = new XmlItem("body");
        body.setNamespace("paic:msg:state");
        XmlItem state = new XmlItem("state", "0");
        body.addChild(state);

        XmlItem touser = new XmlItem("touser", iq.getAttribute("to"));
        body.addChild(touser);

        XmlItem msgid = new XmlItem("msgID", iq.getPacketID());
        body.addChild(msgid);

        msg.addChild(body);
        // A systime of 0, either missing or unparseable in onHttpFinish, falls back to the local
        // clock in milliseconds.
        if (systime != 0) {
            msg.setProperty("createCST", systime + "");
        } else {
            msg.setProperty("createCST", String.valueOf(System.currentTimeMillis()));
        }
        return msg;
    }


    /********************************************************************************
     * 重连监听
     ********************************************************************************/

    @Override
    public boolean onPing() {
        // Blocking fetch. A code-200 body is processed like any other unread reply, and a non-200
        // status also reports STATE_FAIL to the listener.
        HttpActionResponse httpResponse = (HttpActionResponse) mIMHttpManager.getUnreadMessagesUrl("1");
        if (200 == httpResponse.getStateCode()) {
            String responseData = (String) httpResponse.getResponseData();
            try {
                JSONObject job = new JSONObject(responseData);
                String code = (String) JSONTool.getValuseFromJSONObject(job, "code");
                if ("200".equals(code)) {
                    processMsg(job);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            onHttpReceiveMessage(null, OnHttpMessageListener.STATE_FAIL);
        }
        // The result depends only on the HTTP status, not on the body's code.
        return 200 == httpResponse.getStateCode();
    }
}
