/*
 * Holds the outcome of sending one voice message: the message, whether sending succeeded and
 * whether it finished. Both flags start false and are not tied to each other, so callers set each
 * one.
 */
package com.pingan.paimkit.module.chat.bean;

import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;

/**
 * 功能描述:声音消息的发送
 */
public class ChatSendAudio {
    private ChatMessageAudio audioMessage;
    private boolean ifSend;
    private boolean isFinish;

    /**
     *
     * @return 语音消息的bean
     */
    public ChatMessageAudio getAudioMessage() {
        return audioMessage;
    }

    public void setAudioMessage(ChatMessageAudio audioMessage) {
        this.audioMessage = audioMessage;
    }

    /**
     *
     * @return 发送是否成功
     */
    public boolean isIfSend() {
        return ifSend;
    }

    public void setIfSend(boolean ifSend) {
        this.ifSend = ifSend;
    }

    /**
     *
     * @return 发送是否完成
     */
    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }
}
