package com.pingan.zhqy.onepushxiaomi;

/**
 * Receives the Xiaomi push registration id.
 */
public interface GetXiaoMiTokenListener<T> {
    void onExecuteSuccess(T data);
}
