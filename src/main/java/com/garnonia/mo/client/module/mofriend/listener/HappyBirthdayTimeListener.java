package com.garnonia.mo.client.module.mofriend.listener;

/**
 * 生日回调
 * 
 */
public interface HappyBirthdayTimeListener {
    /**
     * 
     * @param isHappyBirthday  boolean 是否是今天生日
     */
    void onFinish(boolean isHappyBirthday);

}
