/*
 * Exposes a rendered Bitmap of a contact view for callers.
 */
package com.garnonia.mo.client.module.mofriend.presenter;

import android.graphics.Bitmap;

public interface ContactDrawingCache {
    /**
     * 获得渲染图片
     * @return 渲染图片
     */
    public Bitmap getDrawingCache();
}
