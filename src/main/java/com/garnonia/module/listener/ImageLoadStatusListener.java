/*
 * Callback that reports whether an image load succeeded or failed with an exception.
 */
package com.garnonia.module.listener;

public interface ImageLoadStatusListener {
    void imageLoadSuccess();

    void imageLoadFaild(Exception e);
}
