package com.pingan.paimkit.module.userset.listener;

import com.pingan.paimkit.module.userset.bean.InfoUpdateResultBean;

/**
 * Told of each step of a user info change: first the local change, then the server result.
 */
public interface SetUserListener {

    /**
     * The user info fields that can be set.
     */
    enum UserSetType {
        NICK_NAME, REAL_NAME, MOBILE_PHONE, SEX, ALBUMURL, SIGNATURE, REGION, ALL
    }

    void onSetUserResult(UserSetType type, InfoUpdateResultBean resultBean);
}
