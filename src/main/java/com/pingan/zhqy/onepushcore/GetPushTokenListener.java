/*
 * Generic callback through which OnePushHelper returns a device push token.
 */
package com.pingan.zhqy.onepushcore;

public interface GetPushTokenListener<T> {

    void onExecuteSuccess(T data1);

}
