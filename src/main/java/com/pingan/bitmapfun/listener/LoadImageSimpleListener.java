package com.pingan.bitmapfun.listener;

import com.pingan.bitmapfun.entity.LoadImageResponse;

/**
 * Told when an image load has finished, successfully or not.
 */
public interface LoadImageSimpleListener {
    void onLoadImageFinish(LoadImageResponse response);
}
