/*
 * Holds one mutable static flag, false at start, shared across the process.
 */
package com.garnonia.mo.client.module.mochat.listener;

/**
 * 群聊业务常量
 */
public class ChatBusinessConstant {

   public static boolean  hasShowHistoryTip = false;   // 是否显示历史消息提示
    
    
}
