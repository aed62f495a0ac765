package com.pingan.bitmapfun.listener;

import com.pingan.bitmapfun.entity.LoadImage;

/**
 * Also told of the download progress of an image load.
 */
public interface LoadImageProgressListener extends LoadImageSimpleListener {
    void onLoadImageProgress(LoadImage loadImage, float percent, long downloadLength, long sumLength);
}
