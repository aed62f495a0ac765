/*
 * Holds two groups of int constants for IM connection and login progress: StateType numbers the
 * stages (long connection, socket creation, access_token validation, login, offline sync, send
 * result, parse error) and StateCode numbers outcomes and failure causes. The two groups reuse the
 * same small integers, so a value only has meaning together with the group it came from.
 * getMessage turns a StateType value into a Chinese status text for seven of the stages and falls
 * back to the failure text for every other value.
 */
package com.pingan.core.im.client.app.constant;

/**
 * 长连接创建STATECODE状态
 * 
 * 主要是管理IM相关的状态返回
 */
public final class PAIMStateConstant {
    /**
     * Every value in this class is distinct, and together they cover 1 through 21 with no gaps.
     */
    public static final class StateType {
        public static final int TYPE_FOR_START_CREATE_LONG_CONNECTION = 1;// 开始长连接创建
        public static final int TYPE_FOR_CREATE_LONG_CONNECTION_SUCCESSFUL = 2;// 长连接创建成功
        public static final int TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE = 3;// 长连接创建失败

        public static final int TYPE_FOR_START_CONTINUE_LOGIN = 11;// 开始持续登录
        public static final int TYPE_FOR_CONTINUE_LOGIN_SUCCESS = 12;// 持续登录成功
        public static final int TYPE_FOR_CONTINUE_LOGIN_FAILURE = 13;// 持续登录失败
        public static final int TYPE_FOR_NORMAL_LOGIN_SYNC_BEGIN = 14;// 普通登录同步开始
        public static final int TYPE_FOR_NORMAL_LOGIN_SYNC_END = 15;// 普通登录同步结束
        public static final int TYPE_FOR_CONTINUE_LOGIN_SYNC_BEGIN = 16;// 持续登录同步开始
        public static final int TYPE_FOR_CONTINUE_LOGIN_SYNC_END = 17;// 持续登录同步结束
        public static final int TYPE_FOR_SYNC_DATA = 18;// 拉取离线消息

        public static final int TYPE_FOR_SEND_MESSAGE_FAILURE = 19;// 发送消息失败
        public static final int TYPE_FOR_SEND_MESSAGE_SUCCESS = 20;// 发送消息成功

        public static final int TYPE_FOR_PARSE_DATA_ERROR = 21;// 解析数据错误

        /**
         * These socket and token stages fill 4 to 10, between the long-connection stages at 1 to 3
         * and the login and sync stages from 11 onward.
         */
        public final static int IM_TYPE_FOR_START_CREATE_SOCKET = 4;// 开始创建socket
        public final static int IM_TYPE_FOR_CREATE_SOCKET_SUCCESS = 5;// 创建socket成功
        public final static int IM_TYPE_FOR_CREATE_SOCKET_FAILURE = 6;// 创建socket失败

        public final static int IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_BEGIN = 7;// 开始验证access_token
        public final static int IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_SUCCESS = 8;// 验证access_token成功
        public final static int IM_TYPE_FOR_VALIDATE_ACCESS_TOKEN_FAILURE = 9;// 验证access_token失败

        public final static int IM_TYPE_FOR_FAILURE_BY_SERVER = 10;// 服务器原因失败
    }

    /**
     * Values here run 1 to 16 and overlap StateType numerically; for example 2 is both a
     * successful long connection here and TYPE_FOR_CREATE_LONG_CONNECTION_SUCCESSFUL there.
     */
    public static final class StateCode {
        public final static int CODE_FOR_IM_STATE_DEFAULT = 1;// 默认请求状态
        public final static int CODE_FOR_IM_STATE_SUCCESS = 2;// 创建长连接成功
        public final static int CODE_FOR_IM_STATE_FAILURE = 3;// 创建长连接失败
        public final static int CODE_FOR_IM_STATE_NULL_0R_603 = 4;// 服务器端无特征数据或不合法:603
        public final static int CODE_FOR_IM_STATE_NULL_0R_203 = 5;// User-Authorization或access_token非法：203

        public final static int CODE_FOR_FAILURE_BY_NO_NETWORK = 6;// 无网络
        public final static int CODE_FOR_NO_ACCESS_TOKEN = 7;// 无access_token
        public final static int CODE_FOR_BY_TIMEOUT = 8;// 超时

        public final static int CODE_FOR_CREATE_SOCKET_BY_SERVER_ERROR = 9;// 长连接创建失败，服务器异常
        public final static int CODE_FOR_CREATE_SOCKET_BY_OTHER_REASON = 10;// 其他原因

        public final static int CODE_FOR_START_CREATE_SOCKET = 11;// 开始创建socket
        public final static int CODE_FOR_CREATE_SOCKET_SUCCESS = 12;// 发起长连接成功
        public final static int CODE_FOR_VALIDATE_ACCESS_TOKEN_BEGIN = 13;// 验证access_token开始
        public final static int CODE_FOR_VALIDATE_ACCESS_TOKEN_SUCCESS = 14;// 验证access_token成功
        public final static int CODE_FOR_VALIDATE_ACCESS_TOKEN_FAILURE = 15;// 验证access_token失败

        public final static int CODE_SOCKET_CONNECTION_EXCEPTION = 16;// socket对象链接异常

    }

    /**
     * The switch is keyed on StateType constants, so passing a StateCode value gives the text of
     * whichever StateType has the same number.
     */
    public static String getMessage(int code) {
        // This text is the result for any code without a case. For example, 14 (normal login sync
        // begin) or 19 (send failure) both return the long-connection failure text.
        String state = "长连接创建失败";
        switch (code) {
        case StateType.TYPE_FOR_START_CREATE_LONG_CONNECTION:
            state = "正在请求建立长连接";
            break;
        case StateType.TYPE_FOR_CREATE_LONG_CONNECTION_SUCCESSFUL:
            state = "长连接创建成功";
            break;
        case StateType.TYPE_FOR_CREATE_LONG_CONNECTION_FAILURE:
            state = "长连接创建失败";
            break;
        case StateType.TYPE_FOR_START_CONTINUE_LOGIN:
            state = "开始持续登录";
            break;
        case StateType.TYPE_FOR_CONTINUE_LOGIN_SUCCESS:
            state = "持续登录成功";
            break;
        case StateType.TYPE_FOR_CONTINUE_LOGIN_FAILURE:
            state = "持续登录失败";
            break;
        // Only the offline sync stage is matched among the sync stages; 18 gives the
        // pulling-offline-messages text, while 14 to 17 fall back to the default.
        case StateType.TYPE_FOR_SYNC_DATA:
            state = "正在拉取离线消息";
            break;
        }
        return state;
    }
}
