/*
 * Mutable settings for each image: size and unit, cropping, cache flags, placeholders, a status
 * listener, and the IM flags that OkHttpStreamFetcher reads.
 */
package com.garnonia.module.paimageload;

import android.graphics.Bitmap;

import com.garnonia.module.listener.ImageLoadStatusListener;

public class ImageConfig {
    public static final int PX = 0;//默认图片大小像素单位：PX
    public static final int DIP = 1;//默认图片大小像素单位：DIP
    /**
     * Marker that OkHttpStreamFetcher removes from an IM source-image URL before it looks up that
     * image's size.
     */
    public static final String IMSRC = "#imsrc";

    public int sizeUnit = PX;//图片大小像素单位：= PX，默认单位为PX
    /**
     * OkHttpStreamFetcher may overwrite mWidht and mHeight with the bitmap size for source images
     * and passes both to the token manager.
     */
    public int mWidht;//图片宽
    public int mHeight;//图片高

    public boolean isCut = true;//图片是否裁剪
    public boolean isCacheMemory = true;//是否缓存Memory
    public boolean isCacheDisk = true;//是否缓存Disk

    public boolean isStopLoadAnim = true;//加载图片时，是否需要停止加载动画（Gif播放）
    public int mDefaultResId = 0;//默认图片
    public Bitmap mDefaultBitmap;//使用给定的Bitmap加载默认图标

    public ImageLoadStatusListener loadStatusListener;

    public boolean isIMPic = false;//只针对IM图片
    public boolean isIMSrcPic = false;//是否原图

    /**
     * The output leaves out isStopLoadAnim, loadStatusListener and isIMSrcPic.
     */
    @Override
    public String toString() {
        return "ImageConfig{" +
                "sizeUnit=" + sizeUnit +
                ", mWidht=" + mWidht +
                ", mHeight=" + mHeight +
                ", isCut=" + isCut +
                ", isCacheMemory=" + isCacheMemory +
                ", isCacheDisk=" + isCacheDisk +
                ", mDefaultResId=" + mDefaultResId +
                ", mDefaultBitmap=" + mDefaultBitmap +
                ", isIMPic=" + isIMPic +
                '}';
    }
}
