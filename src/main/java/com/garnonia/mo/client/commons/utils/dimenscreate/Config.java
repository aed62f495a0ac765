package com.garnonia.mo.client.commons.utils.dimenscreate;

/**
 * 配置文件
 */
public final class Config {

    // 默认屏幕值，此值作为基准屏幕
    public static final int DEFAULT_VALUE = 360;

    /**
     * 支持机型dp值
     */
    public static final int[] SUPPORT_DEVICES = {
            240, 270, 320, DEFAULT_VALUE, 400
    };
}
