/*
 * Keeps a single process-wide cookie store in a volatile static field, which stays null until a
 * caller sets it.
 */
package com.garnonia.module.http;

import org.apache.http.client.CookieStore;

public class ImageCookieManager {

    private static volatile CookieStore cookieStore = null;

    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    public static void setCookieStore(CookieStore cookieStore) {
        ImageCookieManager.cookieStore = cookieStore;
    }

}
