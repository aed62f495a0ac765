package com.pingan.paimkit.module.chat.bean.message;

/**
 * Server command to upload the local log files; it is never shown or stored.
 */
public class LocalLogUploadMessage extends ChatMessageNotice {

    private static final long serialVersionUID = 1L;

    private String command;

    private String logLevel;

    public LocalLogUploadMessage() {
        super();
        isLogUploadMessage = true;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(String logLevel) {
        this.logLevel = logLevel;
    }
}
