/*
 * Callback that receives an Oppo push token or an error message.
 */
package com.pingan.zhqy.onepushoppo;

public interface GetOppoTokenListener<T> {

    void onExecuteSuccess(T data1);

    void onExecuteError(String msg);
}
