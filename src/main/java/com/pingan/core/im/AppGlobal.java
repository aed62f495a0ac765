/*
 * Keeps one process-wide object that stores a Context and rebuilds session cookies. Set the
 * Context before calling resetHttpCookie. That method reads the login session through
 * IMClientDBController, whose DAOs are built from this Context on first use.
 */
package com.pingan.core.im;

import android.content.Context;

import com.pingan.core.im.http.HttpCookie;

/**
 * 进程内全局对象: 保存 Application Context, 并负责重置 Http cookie.
 */
public class AppGlobal {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile AppGlobal instance;

    private Context mApplicationContext;

    private AppGlobal() {
    }

    public static AppGlobal getInstance() {
        if (instance == null) {
            synchronized (AppGlobal.class) {
                if (instance == null) {
                    instance = new AppGlobal();
                }
            }
        }
        return instance;
    }

    public void setApplicationContext(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            // Stores the application Context when there is one, otherwise the given Context; a
            // null argument leaves the stored value unchanged.
            mApplicationContext = app != null ? app : context;
        }
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * 重置 Http cookie: 用户 HOST 与登录 HOST 下只保留当前登录会话 hm_sessionid.
     */
    public void resetHttpCookie() {
        try {
            String session = com.pingan.core.im.client.db.IMClientDBController.getInstance().getIMClientConfigDao()
                    .getConcfig(com.pingan.core.im.client.IMClientConfig.LOGINSESSION);
            HttpCookie.setLoginSession(session);
            // For each of the two hosts that has a config entry, passes a new map holding only
            // hm_sessionid, or an empty map when no session is stored.
            for (String key : new String[]{"UserHost", "UserLoginHost"}) {
                String host = PAConfig.getConfig(key);
                if (host != null) {
                    java.util.HashMap<String, String> cookies = new java.util.HashMap<String, String>();
                    if (session != null) {
                        cookies.put("hm_sessionid", session);
                    }
                    HttpCookie.setCookies(cookies, host);
                }
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so cookies set before it stay as they are.
            e.printStackTrace();
        }
    }
}
