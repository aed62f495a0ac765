/*
 * Base for chat messages whose payload moves over the network, holding a remote URL, a local file
 * path, a transfer status from MsgNetTransState and two length counters. The status checks combine
 * mNetTransStatus with isReceiveMessage. Sent messages are judged as uploads and received ones as
 * downloads, so each pair of methods answers false for the other direction.
 */
package com.pingan.paimkit.module.chat.bean.message;

/**
 * 构造函数见 {@link BaseChatMessage}
 *
 */
public abstract class ChatMessageNetData extends BaseChatMessage{
    private static final long serialVersionUID = 1L;
    protected String mUrlPath;
    protected String mLocalPath;
    protected int mNetTransStatus;


    public ChatMessageNetData(int messageType) {
        super(messageType);
    }

    public String getmUrlPath() {
        return mUrlPath;
    }

    public void setmUrlPath(String mUrlPath) {
        this.mUrlPath = mUrlPath;
    }

    public String getmLocalPath() {
        return mLocalPath;
    }

    public void setmLocalPath(String mLocalPath) {
        this.mLocalPath = mLocalPath;
    }

    public int getNetTransStatus() {
        return mNetTransStatus;
    }

    public void setNetTransStatus(int mNetTransStatus) {
        this.mNetTransStatus = mNetTransStatus;
    }

    /**
     * Values for mNetTransStatus; only DOING, FAILED and NO are tested in this class, and any
     * other value counts as finished.
     */
    public interface MsgNetTransState {
        /**失败**/
        int STATUS_FAILED = -1;
        /**未开始**/
        int STATUS_NO = 0;
        /**成功**/
        int STATUS_SUCCESSFUL = 1;
        /**正在上传/下载**/
        int STATUS_DOING = 2;
        /**未播放**/
        int STATUS_NO_PLAY = 3;
        /**已播放**/
        int STATUS_HAS_PLAY = 4;
        int STATUS_PALYING = 5;
        int STATUS_IMGSRC_SUCCESSFUL = 6;//图片原图
        int STATUS_IMGSRC_FAILD = 7;//原图获取失败
    }

    /**
     * Plain counters that are set and read only through the accessors below; nothing here derives
     * one from the other.
     */
    private long sumLength;
    private long excuteLength;

    public long getExcuteLength() {
        return excuteLength;
    }

    public long getSumLength() {
        return sumLength;
    }

    public void setExcuteLength(long excuteLength) {
        this.excuteLength = excuteLength;
    }

    public void setSumLength(long sumLength) {
        this.sumLength = sumLength;
    }

    /**
     * A sent message counts as uploaded for any status other than DOING, FAILED or NO, so
     * STATUS_HAS_PLAY (4) or STATUS_IMGSRC_SUCCESSFUL (6) gives true; a received message gives
     * false whatever its status.
     */
    public boolean isUploadSuccess() {
        // 判断自己发送消息是否正在上传/已经上传成功
        boolean sendMsg = !isReceiveMessage()
                && mNetTransStatus != MsgNetTransState.STATUS_DOING
                && mNetTransStatus != MsgNetTransState.STATUS_FAILED
                && mNetTransStatus != MsgNetTransState.STATUS_NO;
        return sendMsg;
    }

    /**
     * Mirror of isUploadSuccess for received messages: status 1 on a received message gives true,
     * while status 2 gives false.
     */
    public boolean isDownloadSuccess() {
        // 判断接收消息是否正在下载/已经下载成功
        boolean sendMsg = isReceiveMessage()
                && mNetTransStatus != MsgNetTransState.STATUS_DOING
                && mNetTransStatus != MsgNetTransState.STATUS_FAILED
                && mNetTransStatus != MsgNetTransState.STATUS_NO;

        return sendMsg;
    }

    /**
     * 接收消息正在下载
     */
    public boolean isDownloading() {
        // A sent message returns false here even while its status is DOING; isUploading covers
        // that case.
        return (isReceiveMessage()) ? mNetTransStatus == MsgNetTransState.STATUS_DOING : false;
    }

    /**
     * 自己发送的消息是否正在上传
     */
    public boolean isUploading() {
        return (!isReceiveMessage()) ? mNetTransStatus == MsgNetTransState.STATUS_DOING : false;
    }
}
