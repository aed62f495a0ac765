/*
 * Groups the integer event codes exchanged over the event bus, with one nested interface per UI
 * module. The leading digit of each code marks its module (1 session, 2 chat message, 3 friends, 4
 * work home, 5 settings), which keeps codes unique across modules. Fields declared in interfaces
 * are implicitly public static final constants.
 */
package com.garnonia.mo.client.module.main.eventbusmanager;

/**
 * 说明：eventbus 管理类
 */
public interface EventBusModuleManager  {
    /**
     * 会话模块
     */
    interface Session {
        /**
         * 发送此事件告知目标实体类(ChatSessionTabFragement)更新会话列表
         */
        int CHATSEESION_UPDATE = 10001;

        /**
         * Codes for a sub-area continue the parent's range, so 10002 follows 10001.
         */
        interface ChatSessionList {
            /**
             * 发送此事件告知目标实体(ChatSessionItemView)更新当前消息item
             */
            int CHATSEESION_MESSAGE_UPDATE = 10002;
        }
    }

    /**
     * 消息详情模块
     */
    interface ChatMessage {
        /**
         * 发送此事件告知目标实体(ChatListActivity)更新当前消息列表
         */
        int CHATMESSAGE_UPDATE = 20001;

        /**
         * Likewise, 20002 follows 20001 within the chat-message range.
         */
        interface ChatMessageState {
            /**
             * 发送此事件告知目标实体(ChatListActivity)更新当前消息item
             */
            int CHATMESSAGE_STATE_DELETE = 20002;
        }
    }

    /**
     * 好友列表模块
     */
    interface Friends {
        /**
         * 发送此事件告知目标实体(FriendsFragment)更新通讯录列表
         */
        int FRIENDS_UPDATE = 30001;
        /**
         * 发送此事件告知目标实体(FriendShipRequestItem)删除好友列表item
         */
        int FRIENDS_DELETE = 30002;
    }

    /**
     * 工作首页模块
     */
    interface WorkMain {
        /**
         * 发送此事件告知目标实体(WorkFragment)更新工作台列表
         */
        int WORKMAIN_UPDATE = 40001;
    }

    /**
     * 设置模块
     */
    interface MineSetting {
        /**
         * 发送此事件告知目标实体(UserCenterFragment)更新个人信息
         */
        int USERCENTER_UPDATE = 50001;

        /**
         * 发送此事件告知目标实体(UserCenterFragment)更新个人头像
         */
        int USERCENTER_UPDATE_IMAGEURL = 50002;
    }
}
