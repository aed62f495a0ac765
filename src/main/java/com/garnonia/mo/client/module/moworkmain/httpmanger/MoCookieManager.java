/*
 * Keeps one shared Apache CookieStore for the app and spreads its cookies to the other HTTP stacks
 * and to an outside cookie manager. setCookieStore hands the store to ImageCookieManager and
 * OkCookieManager, then scans every cookie. It keeps the PASESSION and PAMO_SESSION values and
 * copies each name/value pair into mCookieMap. Registered observers hear of each PASESSION change.
 * syncCookie later writes the same cookies into a given CookieManager for one URL. Both of these
 * methods lock on the singleton, so a store swap and a sync never interleave.
 */
package com.garnonia.mo.client.module.moworkmain.httpmanger;

import android.support.v4.util.ArrayMap;

import com.garnonia.mo.client.commons.Debug;
import com.garnonia.module.http.ImageCookieManager;
import com.pingan.core.im.log.PALog;
import com.pingan.mo.volley.okHttp.OkCookieManager;
import com.tencent.smtt.sdk.CookieManager;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;

public class MoCookieManager {
    private static final String TAG = MoCookieManager.class.getSimpleName();
    private static final String SSO_TOKEN_KEY = "PASESSION";
    public static final String PAMO_TOKEN_KEY = "PAMO_SESSION";

    private static final MoCookieManager me = new MoCookieManager();

    /**
     * Observers are the keys of a concurrent map whose values are unused placeholders, so adding
     * the same observer twice keeps one entry. Iteration while others add or remove does not throw
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<Observer, Object> observersMap =
            new ConcurrentHashMap<Observer, Object>();
    /**
     * A live view of the map's keys, so later addObserver and removeObserver calls show up here
     * without copying.
     */
    private Set<Observer> observers = observersMap.keySet();

    public static MoCookieManager getInstance() {
        return me;
    }

    private MoCookieManager() {
    }

    /**
     * Returns null until setCookieStore has been given a store; UpdateHttpManager uses that null
     * to skip its request.
     */
    public CookieStore getCookieStore() {
        return cookieStore;
    }

    private CookieStore cookieStore;

    public interface Observer {
        public void onSsoTokenChange(String token);
    }

    public void addObserver(Observer ob) {
        observersMap.put(ob, this);
    }

    public void removeObserver(Observer ob) {
        observersMap.remove(ob);
    }

    public void setCookieStore(CookieStore cookieStore) {
        // Same lock as syncCookie, so a sync never sees a half-processed store or stale tokens.
        synchronized (me) {
            this.cookieStore = cookieStore;
            ImageCookieManager.setCookieStore(cookieStore);
            OkCookieManager.setCookieStore(cookieStore);
            if (cookieStore != null && cookieStore.getCookies() != null) {
                // Iterates a copy of the cookie list, so the loop does not walk the store's own
                // list directly.
                for (org.apache.http.cookie.Cookie cookie : new ArrayList<org.apache.http.cookie.Cookie>(
                        cookieStore.getCookies())) {
                    if (Debug.isDebugCookie()) {
                        PALog.d(TAG, "cookie:" + cookie);
                    }
                    // Names match without regard to case, so a cookie named "pasession" also
                    // counts as the SSO token.
                    if (SSO_TOKEN_KEY.equalsIgnoreCase(cookie.getName())) {
                        String token = cookie.getValue();
                        // Observers hear only real changes: PASESSION=abc arriving twice notifies
                        // once, then abc to xyz notifies again. A first null value also notifies,
                        // because ssoToken starts as null.
                        if (ssoToken == null || !ssoToken.equals(token)) {
                            ssoToken = token;
                            PALog.i(TAG, "testuser: ssoToken 有更新");
                            notifySsoTokenChange(token);
                        }
                    } else if (PAMO_TOKEN_KEY.equalsIgnoreCase(cookie.getName())) {
                        // Unlike the SSO token, this is overwritten on every pass with no change
                        // check and no notification.
                        pamoToken = cookie.getValue();
                        PALog.i(TAG, "testuser: paMOSession有更新");
                    }
                    // Every cookie lands here, the two token cookies too; a later cookie with the
                    // same name replaces the earlier value.
                    mCookieMap.put(cookie.getName(), cookie.getValue());
                }
            }
        }
    }

    private ArrayMap<String, String> mCookieMap = new ArrayMap<String, String>();

    /**
     * Callbacks run on the caller's thread while setCookieStore still holds the lock on the
     * singleton.
     */
    private void notifySsoTokenChange(String ssoToken) {
        for (Observer obs : observers) {
            obs.onSsoTokenChange(ssoToken);
        }
    }

    /**
     * Each cookie goes to setCookie as "name=value" under the same url; with no store or no cookie
     * list nothing is written.
     */
    public void syncCookie(CookieManager cookieManager, String url) {
        synchronized (me) {
            if (cookieStore != null && cookieStore.getCookies() != null) {
                for (org.apache.http.cookie.Cookie cookie : new ArrayList<org.apache.http.cookie.Cookie>(
                        cookieStore.getCookies())) {
                    String cookieValue = cookie.getName() + "=" + cookie.getValue();
                    if (Debug.isDebugCookie()) {
                        PALog.d(TAG, "cookie:" + cookie);
                    }
                    PALog.d(TAG, "testuser : cookie:" + cookie.getName());
                    cookieManager.setCookie(url, cookieValue);
                    mCookieMap.put(cookie.getName(), cookie.getValue());
                }
            }
        }
    }


    private String ssoToken;
    private String pamoToken;

    public String getSsoToken() {
        // String concatenation turns a missing token into the text "PASESSION=null" rather than
        // returning null.
        return SSO_TOKEN_KEY + "=" + ssoToken;
    }

    /**
     * 返回值不带 PASESSION= 前缀
     */
    public String getPASession() {
        return ssoToken;
    }

    /**
     * 返回值不带 PAMO_SESSION= 前缀
     */
    public String getPamoSesseion() {
        return pamoToken;
    }

}
