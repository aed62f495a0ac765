/*
 * Model that Glide loads from, giving a URL for a given size and the config for that load.
 */
package com.garnonia.module.paimageload;

/**
 * 统一图片加载Model接口类；
 */
public interface IPAImageSizeModel {
    /**
     * 获取指定宽高的图片加载地址
     */
    public String requestImageSizeUrl(int width, int height);

    public ImageConfig getImageConfig();
}
