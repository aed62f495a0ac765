/*
 * Helpers for indexing contact names: a lower-cased pinyin spelling, a single-letter category, and
 * a sort key that moves the "#" category to the end.
 */
package com.garnonia.mo.client.commons.utils;

import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.HanziToPinyin;

import java.util.List;

public class Utility {
    public static String convert2Spell(String name) {
        if (!TextUtils.isEmpty(name)) {
            StringBuilder sb = new StringBuilder();
            List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
            if (tokens != null && tokens.size() > 0) {
                for (HanziToPinyin.Token tk : tokens) {
                    // 2: pinyin token, 1: latin token
                    if (2 == tk.type) {
                        sb.append(tk.target);
                    } else if (1 == tk.type)
                       sb.append(tk.source);
                    else
                        sb.append(tk.source);
                }
            }
            // When there are no tokens, a non-empty name becomes the empty string here.
            name = sb.toString().toLowerCase();
        }
        return name;
    }

    public static String convert2Category(String name) {
        // Empty names and names starting with anything other than an ASCII letter fall into "#".
        // "apple" gives "A".
        String key = "#";
        if (TextUtils.isEmpty(name))
           return key;
        char ch = name.charAt(0);
        if (ch >= 'a' && ch <= 'z' || ch >= 'A' && ch <= 'Z')
            key = String.valueOf(ch).toUpperCase();
        return key;
    }

    public static String convert2SortKey(String key) {
        String sortKey = key;
        // "|" (code 124) sorts after every ASCII letter, so the "#" group orders last.
        if ("#".equals(sortKey))
            sortKey = "|";
        return sortKey;
    }
}
