// Stand-in for the Oppo push SDK (com.coloros.mcssdk.mode.AppMessage): a pushed message.
package com.coloros.mcssdk.mode;

public class AppMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
