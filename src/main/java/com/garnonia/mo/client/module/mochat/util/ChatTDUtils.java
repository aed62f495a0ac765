/*
 * Turns a chat type code into its label text, which is read from string resources through the
 * given Context.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;

import com.garnonia.mo.client.R;

public class ChatTDUtils {

    public static String getType(Context context, String type) {
        String chatType = "";
        // Switching on a null type throws NullPointerException. Any code other than the four
        // listed goes to default, so the result is an empty string.
        switch (type) {
            case "friends":
                chatType = context.getString(R.string.labelid_chatlist_single_chat);
                break;
            case "room":
                chatType = context.getString(R.string.labelid_chatlist_group_chat);
                break;
            case "secret":
                chatType = context.getString(R.string.labelid_chatlist_private_group_chat);
                break;
            case "private":
                chatType = context.getString(R.string.labelid_chatlist_private_single_chat);
                break;
            default:
        }
        return chatType;
    }

}
