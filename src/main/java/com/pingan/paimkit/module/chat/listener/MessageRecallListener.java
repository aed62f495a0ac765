/*
 * Reports the outcome of a message recall as a success flag and a status code.
 */
package com.pingan.paimkit.module.chat.listener;


public interface MessageRecallListener {

    void onMessageRecallListener(boolean isSuccess, int statusCode);
}
