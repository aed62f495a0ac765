/*
 * Answers whether a component needs validation, returning false for every context and input, and
 * maps a null or empty component string to empty text.
 */
package com.garnonia.mo.client.module.mologin.util;

import android.content.Context;
import android.text.TextUtils;

public class ValidateListUtil {

    public static boolean isNeedValidate(Context context, String componet_sub) {
        return false;
    }

    private static String ComponetSubToValidateId(String componet_sub) {
        if (TextUtils.isEmpty(componet_sub)) {
            componet_sub = "";
        }
        return componet_sub;
    }

}
