package com.garnonia.mo.client.module.mochatsession.event;

/**
 * 刷新会话列表的事件
 */

public class RefreshSessionListEvent {
}
