/*
 * Contract exposing one chat session's identity, parameters, message list and underlying
 * BaseChatSession, plus a Handler and a Callback for reporting back. Accessors let callers read
 * and replace the chat input text.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Handler;

import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.listener.Callback;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;

import java.util.List;

public interface ChatSessionDecorator {
    ChatPara getChatParam();

    String getChatId();

    String getChatType();

    void setCallback(Callback callback);

    /**
     * Reports whether the implementer is in its "more" mode.
     */
    boolean isMoreMode();

    Handler getDecoratorHandler();

    List<BaseChatMessage> getChatMessageList();

    BaseChatSession getBaseChatSession();


    /**
     * EditText常用方法
     */
    String getChatEditText();
    void setChatEditText(String chatEditText);
}
