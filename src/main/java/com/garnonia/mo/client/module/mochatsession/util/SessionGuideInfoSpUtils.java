/*
 * Names preference keys for two session guide flags, but the setters keep nothing and both queries
 * return false.
 */
package com.garnonia.mo.client.module.mochatsession.util;

public class SessionGuideInfoSpUtils {
    private static final String NAME_GUIDE = "name_pingan_guide";
    private static final String PARAM_FIRST_SESSION_GUIDE = "param_session_calendar_guide";
    private static final String PARAM_SEC_SESSION_GUIDE = "param_limit_chat_guide";

    public static void setShowFirstSessionGuide(boolean isShown) {
    }

    public static boolean isShowFirstSessionGuide() {
        // Returns false even after setShowFirstSessionGuide(true).
        return false;
    }

    public static void setShowSecSessionGuide(boolean isShown) {
    }

    public static boolean isShowSecSessionGuide() {
        return false;
    }
}
