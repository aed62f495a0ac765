/*
 * Shared static cache of message strings keyed by message id; clear empties only the map and
 * leaves jid and unReadCount as they were.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.support.v4.util.ArrayMap;

public class ChatMessageDataCache {
    public static ArrayMap<String, String> map = new ArrayMap<String, String>();
    public static String jid;
    public static int unReadCount = 0;


    public static void clear() {
        map.clear();
    }

    public static boolean isExist(String messageId) {
        return map.containsKey(messageId);
    }
}
