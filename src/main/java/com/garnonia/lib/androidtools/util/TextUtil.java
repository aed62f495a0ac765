package com.garnonia.lib.androidtools.util;

/**
 * String checks.
 */
public class TextUtil {

    /** True for null, "" and strings of blanks only. */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    /** True when the string is one or more decimal digits. */
    public static boolean isNumeric(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
