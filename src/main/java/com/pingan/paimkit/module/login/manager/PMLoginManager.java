/*
 * Drives login and logout for the IM client through a lazily created singleton that wraps a
 * LoginProcessor over the shared connection manager. loginFromThird hands the credentials to a
 * LoginProcessing request. On success its callback calls resultProcess, which records the session
 * through PAIMApi and sends an event of type 5 carrying the user's jid and sync data, and then
 * tells the stored ILoginManagerListener. loginOut sends a server logout request and, without
 * waiting for the reply, sends events 7 and 8 for the current jid. Incoming messages of type 6
 * with event type 7 go to the account-lock or kick listener.
 */
package com.pingan.paimkit.module.login.manager;

import android.text.TextUtils;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.connect.PAConnectManager;
import com.pingan.paimkit.core.BaseManager;
import com.pingan.paimkit.core.bean.MessageBean;
import com.pingan.paimkit.core.bean.message.EventMessage;
import com.pingan.paimkit.core.interfaces.IBaseProcessor;
import com.pingan.paimkit.module.datasysnc.bean.SyncBean;
import com.pingan.paimkit.module.login.bean.LoginErrorBean;
import com.pingan.paimkit.module.login.bean.LoginInfoBean;
import com.pingan.paimkit.module.login.listener.ILoginManagerListener;
import com.pingan.paimkit.module.login.listener.ILogoutManagerListener;
import com.pingan.paimkit.module.login.listener.OnAccountLockListener;
import com.pingan.paimkit.module.login.listener.OnKickListener;
import com.pingan.paimkit.module.login.listener.OnLoginListener;
import com.pingan.paimkit.module.login.processing.LoginProcessing;
import com.pingan.paimkit.module.login.processor.LoginProcessor;

import org.json.JSONObject;

/**
 * im登录管理类,包括登录和登出,
 * 还包括登录和登出消息通知的监听
 * 如果需要进行注册登录后可以调用resultProcess
 *
 */
public class PMLoginManager extends BaseManager {

    /**
     * Singleton instance, created and read only inside the synchronized getInstance.
     */
    private static PMLoginManager mLoginManager;

    private OnAccountLockListener mAccountLockListener;
    private OnKickListener mKickListener;
    /**
     * Receives the outcome of the latest loginFromThird call. Each call replaces it and
     * releaseImLoginListener clears it, so a result that arrives after release is only logged.
     */
    private ILoginManagerListener loginManagerListener;


    /**
     * Synchronized so that concurrent first calls build a single manager and a single
     * LoginProcessor; later calls return the same object.
     */
    public static synchronized PMLoginManager getInstance() {
        if (mLoginManager == null) {
            LoginProcessor processor = new LoginProcessor(
                    PAConnectManager.getInstace());
            mLoginManager = new PMLoginManager(
                    processor);
        }
        return mLoginManager;
    }

    private PMLoginManager(IBaseProcessor processor) {
        super(processor);

    }

    /**
     * 释放登录监听
     */
    public void releaseImLoginListener() {
        loginManagerListener = null;
    }

    /**
     * 登录及注册接口
     *
     * @param userName  用户名
     * @param password  登录密码
     * @param loginType 登录类型
     * @param externId  外部标识
     * @param appKey    分配给APP的唯一标识
     */
    public void loginFromThird(String userName, String password,
                                 String loginType, String externId, String appKey,
                                 ILoginManagerListener loginManagicationListener) {
        // Kept in a field rather than captured by the callbacks, so a result reports to whichever
        // listener is set when the response arrives, which may belong to a later call.
        this.loginManagerListener = loginManagicationListener;
        // A new LoginProcessing per call keeps each request's OnLoginListener separate. When
        // PMStringUtil.StringsHasEmpty reports one of userName, password, loginType or appKey
        // empty, no request is made and neither callback fires.
        LoginProcessing registProcessing = new LoginProcessing();
        registProcessing.registerFromThird(userName, password, loginType,
                externId, appKey, new OnLoginListener() {

                    @Override
                    public void onLoginSuccess(LoginInfoBean infoBean, SyncBean syncBean) {
                        PALog.i("im_login", "账号登录成功 登录信息:" + infoBean);
                        // Session state is installed before the caller's listener hears of
                        // success, so the listener can already rely on the stored token. The
                        // externId given to loginFromThird is not forwarded here.
                        resultProcess(infoBean.getUsername(),
                                infoBean.getAccesstoken(),
                                infoBean.getJsession(),
                                infoBean.getEncryptkey(), "",
                                infoBean.isPull(), infoBean.getSysts(),
                                infoBean.getTicket(),syncBean);
                        if (null != loginManagerListener) {
                            loginManagerListener.onLoginSuccess(infoBean.getUsername());
                        }
                    }

                    @Override
                    public void onLoginError(LoginErrorBean errorBean) {
                        // The null check guards only the log line; errorBean is passed to the
                        // listener unchanged, null or not.
                        if (null != errorBean) {
                            PALog.i("im_login", "IM注册登陆失败：" + "message : " + errorBean.getErrorMassage() + " --- code :" + errorBean.getErrorCode());
                        }
                        if (null != loginManagerListener) {
                            loginManagerListener.onLoginError(errorBean);
                        }
                    }
                });
    }

    /**
     * 注册登录成功后，将accessToken,jsession实例化到SDK
     * @param userName  用户名
     * @param accesstoken    访问权证（用户token）
     * @param jsession    登录session
     * @param encryptKey  通信加密密钥
     * @param pull 首次登陆或者变更设备请求服务消息
     * @param ticket 令牌，长连接使用
     */
    public void resultProcess(String userName, String accesstoken,
                              String jsession, String encryptKey, String externId,
                              boolean pull, long sysTs, String ticket, SyncBean syncBean) {

        // Public so callers that log in by other means can install a session. PAIMApi receives the
        // tokens first, and then event 5, carrying the Friend-type jid built from userName and the
        // syncBean, goes out through sendNotifiMessage.
        PAIMApi.getInstance().loginSuccess(accesstoken, jsession, encryptKey,
                userName, externId, pull, ticket, sysTs);
        String jid=JidManipulator.Factory.create().splitJointJid(userName, JidManipulator.UserType.Friend);
        EventMessage bean = new EventMessage(5, jid, syncBean);
        sendNotifiMessage(bean);
    }


    /**
     * im登出入口
     */

    public void loginOut() {
        // With no stored access token nothing happens at all: no request is sent and no events
        // fire.
        if (!TextUtils.isEmpty(IMClientConfig.getInstance().getAccesstoken())) {
            // Read up front so that events 7 and 8 carry the jid of the user being logged out.
            String jid = PMDataManager.getInstance().getJid();
            //请求登出接口: 在登出事件清除 token 和用户名之前发出
            new LoginProcessing().logoutUser(new HttpSimpleListener() {
                @Override
                public void onHttpFinish(HttpResponse mResponse) {
                    if (mResponse instanceof HttpActionResponse) {
                        Object data = ((HttpActionResponse) mResponse).getResponseData();
                        if (data instanceof JSONObject) {

                            JSONObject object = (JSONObject) data;
                            try {
                                // optInt yields 0 when code is missing, and that is logged as a
                                // failure. The result only reaches the log and never changes the
                                // local logout.
                                int code = object.optInt("code");
                                if ( 200 == code) {
                                    PALog.i("logout","logout success");
                                }else{
                                    PALog.i("logout","logout fail" + code);
                                }
                            } catch (Exception e) {
                                PALog.e("logout",e.getStackTrace().toString());
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // Both events are sent right after the request is issued, before onHttpFinish runs,
            // and type 7 always goes before type 8.
            onLogoutBefore(jid);
            onLogoutAfter(jid);
        }
    }

    /**
     * im登出入口,登出后通知监听
     */

    public void loginOut(ILogoutManagerListener logoutListener) {
        // logoutListener must be non-null. It is told of success even when loginOut did nothing or
        // the server call fails, and it receives the username read after the logout events were
        // sent.
        loginOut();
        logoutListener.onLogoutSuccess(PMDataManager.getInstance().getUsername());
    }

    public void setKickListener(OnKickListener listener) {
        this.mKickListener = listener;
    }

    public void clearKickListener() {
        mKickListener = null;
    }

    /**
     * code comes from the event's kick code, and the first argument passed is always true.
     */
    private void logoutByKick(String code) {
        if (mKickListener != null) {
            mKickListener.onKickLogoutResult(true, code);
        }
    }

    public void setAccountLockListener(OnAccountLockListener accountLockListener) {
        this.mAccountLockListener = accountLockListener;
    }

    private void logoutByAccountLock() {
        if (mAccountLockListener != null) {
            mAccountLockListener.onLockLogoutResult();
        }
    }

    private void onLogoutBefore(String logoutJid) {
        EventMessage event = new EventMessage(7, logoutJid, null);
        sendNotifiMessage(event);
    }

    private void onLogoutAfter(String logoutJid) {
        EventMessage event = new EventMessage(8, logoutJid, null);
        sendNotifiMessage(event);
    }

    @Override
    protected void notifiMessage(MessageBean message) {
        // Only messages of type 6 whose event type is 7 are handled. The cast assumes every type 6
        // message is an EventMessage.
        if (6 == message.getType()) {
            EventMessage eMessage = (EventMessage) message;
            if (7 == eMessage.getEventType()) {
                /** 账号被锁定或被踢下线 */
                if (eMessage.getData() != null) {
                    // Data matching LOCK in any letter case goes to the account-lock listener, and
                    // any other non-null data counts as a kick. The data must be a String, or the
                    // cast throws ClassCastException.
                    if ("LOCK".equalsIgnoreCase((String) eMessage.getData())) {
                        logoutByAccountLock();
                    } else {
                        logoutByKick(eMessage.getKickCode());
                    }
                }
            }
        }
    }
}
