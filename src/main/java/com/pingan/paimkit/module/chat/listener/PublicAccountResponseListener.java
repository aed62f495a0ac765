package com.pingan.paimkit.module.chat.listener;

import com.pingan.paimkit.module.chat.bean.PublicAccountContact;

import java.util.List;

/**
 * Result of a public account query or search.
 */
public interface PublicAccountResponseListener {

    void onExecuteSuccess(int actionType, List<PublicAccountContact> accounts);

    void onExecuteError(int actionType, int errorCode);
}
