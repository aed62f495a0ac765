// Stand-in for the Oppo push SDK (com.coloros.mcssdk.mode.SptDataMessage): a pushed message.
package com.coloros.mcssdk.mode;

public class SptDataMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
