// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent.common.handler.ConnectHandler): HMS connection result.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
