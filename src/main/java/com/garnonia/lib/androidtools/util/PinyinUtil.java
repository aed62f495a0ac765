package com.garnonia.lib.androidtools.util;

/**
 * Character classes used when ordering names by their pinyin.
 */
public class PinyinUtil {

    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isNumber(char c) {
        return c >= '0' && c <= '9';
    }

    /** The lower-case pinyin of the text; other characters are kept. Null gives "". */
    public static String change2Pinyin(String text) {
        if (text == null) {
            return "";
        }
        return HanziToPinyin.getPinYin(text.trim()).toLowerCase();
    }
}
