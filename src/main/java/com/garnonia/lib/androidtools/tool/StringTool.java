package com.garnonia.lib.androidtools.tool;

/**
 * String checks.
 */
public class StringTool {

    /** True for null, "" and the text "null". */
    public static boolean isNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}
