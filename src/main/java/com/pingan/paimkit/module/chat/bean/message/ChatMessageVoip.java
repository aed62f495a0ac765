/*
 * Represents a call-signalling chat message whose payload is an ExtenssionData object. encode
 * delegates to its toJson. decode parses it back with parseJson and copies its callType.
 */
package com.pingan.paimkit.module.chat.bean.message;

import android.text.TextUtils;

import com.pingan.paimkit.module.voip.bean.ExtenssionData;

public class ChatMessageVoip extends BaseChatMessage {

    public static final int CODE_SEND_EXTENSSSION = 1;
    public static final int CODE_REGESITER_SUCESS = 2;
    public static final int CODE_REGESITER_FAILED = 3;
    public static final int CODE_BUSY = 4;
    /**
     * Stays -1, outside the CODE_ values 1 to 4, when no code was passed to the constructor.
     */
    private int cmdCode = -1;
    private int callType;
    private ExtenssionData extenssionData;

    public ChatMessageVoip() {
        super(MsgContentType.CONTENT_TYPE_VOIP);
    }

    public ChatMessageVoip(int code) {
        super(MsgContentType.CONTENT_TYPE_VOIP);
        this.cmdCode = code;
    }

    public ChatMessageVoip(int code, ExtenssionData extenssionData) {
        super(MsgContentType.CONTENT_TYPE_VOIP);
        this.extenssionData = extenssionData;
        this.cmdCode = code;
    }

    @Override
    public String encode() {
        // The no-argument and code-only constructors leave extenssionData null, so it must be set,
        // for example by decode, before encode runs.
        return extenssionData.toJson();
    }

    @Override
    public void decode(String encodeMsg) {
        // Empty input changes nothing. A null parse result sets extenssionData to null but keeps
        // the old callType.
        if (!TextUtils.isEmpty(encodeMsg)) {
            extenssionData = ExtenssionData.parseJson(encodeMsg);
            if (extenssionData != null) {
                callType = extenssionData.callType;
            }

        }
    }

    /**
     * 发送指令类型
     */
    public int getCmdCode() {
        return cmdCode;
    }

    public void setCmdCode(int cmdCode) {
        this.cmdCode = cmdCode;
    }

    /**
     * 呼叫方式
     */
    public int getCallType() {
        return callType;
    }


    public ExtenssionData getExtenssionData() {
        return extenssionData;
    }

    @Override
    public int getIsDisplay() {
        return -1;
    }

    @Override
    public String getShowContent() {
        return "[通话]";
    }
}
