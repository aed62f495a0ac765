/*
 * Callback that receives a Vivo push token or an error message.
 */
package com.pingan.zhqy.onepushvivo;

public interface GetVivoTokenListener<T> {

    void onExecuteSuccess(T data1);

    void onExecuteError(String msg);
}
