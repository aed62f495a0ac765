package com.pingan.paimkit.module.login.listener;


public interface OnKickListener {

    /**
     * @param code the kick code the server gave (409 or 603)
     */
    void onKickLogoutResult(boolean success, String code);
}
