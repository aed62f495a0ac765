/*
 * Callback that receives a URL with its total bytes and bytes read so far.
 */
package com.garnonia.module.http;

/**
 * Class Desc:Glide下载进度监听器接口
 */
public interface PAImageProgressListener {
    void imageLoadProgress(String url, long totalBytes, long bytesRead);
}
