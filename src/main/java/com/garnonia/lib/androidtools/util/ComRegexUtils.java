/*
 * Checks whether trimmed text matches Android's WEB_URL pattern; null never matches.
 */
package com.garnonia.lib.androidtools.util;

import android.util.Patterns;

/**
 * Regular-expression checks.
 */
public class ComRegexUtils {

    public static boolean isURL(String text) {
        return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
    }
}
