package com.pingan.paimkit.module;

import android.text.TextUtils;

/**
 * String checks of the kit.
 */
public class PMStringUtil {

    /**
     * @return true when any of the strings is null or empty
     */
    public static boolean StringsHasEmpty(String... strings) {
        if (strings == null) {
            return true;
        }
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                return true;
            }
        }
        return false;
    }
}
