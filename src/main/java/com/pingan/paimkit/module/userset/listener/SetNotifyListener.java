/*
 * Reports a notification setting change: a code on success, or a code and message on failure.
 */
package com.pingan.paimkit.module.userset.listener;


public interface SetNotifyListener {

    void onSuccess(int code);

    void onFail(int code, String message);
}
