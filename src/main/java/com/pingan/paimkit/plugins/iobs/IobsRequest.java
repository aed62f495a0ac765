package com.pingan.paimkit.plugins.iobs;

import com.pingan.paimkit.module.chat.bean.message.audio.BurstRecordAudio;

/**
 * One object-storage transfer: the file (local path for an upload, key for a download), its type
 * (PATokenManager.Token.UPLOAD_FILE_TYPE_*) and the message it belongs to; for voice sent in
 * parts, the part or the data of the merge.
 */
public class IobsRequest {

    private int recordType = -1;
    private String fileType;
    private String msgId;
    private String filePath;
    private BurstRecordAudio burstAudio;
    private int totalTime;
    private String md5;
    private String length;

    public int getRecordType() {
        return recordType;
    }

    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public BurstRecordAudio getBurstAudio() {
        return burstAudio;
    }

    public void setBurstAudio(BurstRecordAudio burstAudio) {
        this.burstAudio = burstAudio;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
