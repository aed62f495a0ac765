/*
 * Result callback for following or unfollowing a public account. The FLAG constants are 1 for
 * follow and 0 for unfollow; success takes an int flag and failure takes nothing.
 */
package com.garnonia.mo.client.module.mochat.listener;

/**
 * 公众账号，关注、取消关注回调接口
 */

public interface PublicAccountAttentionListener {
    /**
     *标示关注/取消关注的标志性符号
     */
    public final static int FLAG_FOR_PUBLIC_ACCOUNT_ATTENTION = 1; //关注
    public final static int FLAG_FOR_PUBLIC_ACCOUNT_CANCEL_ATTENTION = 0; //取消关注

    /**
     * 操作成功
     */
    void aboutAttentionSuccess(int flag);

    /**
     * 操作失败
     */
    void aboutAttentionError();
}
