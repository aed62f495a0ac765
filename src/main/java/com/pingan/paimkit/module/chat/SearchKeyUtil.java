package com.pingan.paimkit.module.chat;

/**
 * Search keyword helpers for SQL LIKE patterns.
 */
public class SearchKeyUtil {

    /**
     * Escapes the LIKE wildcards of a keyword with '/', for a pattern used with ESCAPE '/'; the
     * value itself is bound as a parameter.
     */
    public static String sqliteEscape(String keyWord) {
        if (keyWord == null) {
            return "";
        }
        return keyWord.replace("/", "//").replace("%", "/%").replace("_", "/_");
    }
}
