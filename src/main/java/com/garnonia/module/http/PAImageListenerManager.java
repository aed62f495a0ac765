/*
 * Keeps two static concurrent maps keyed by URL: one holds weak references to progress listeners,
 * the other the last progress value recorded for each URL. Because listeners are held weakly, a
 * listener no longer referenced elsewhere is found as null, while its map entry stays until it is
 * removed. Each URL holds at most one listener, and adding another replaces it.
 */
package com.garnonia.module.http;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Glide下载监听器管理类
 */
public class PAImageListenerManager {

    private static volatile ConcurrentHashMap<String, WeakReference<PAImageProgressListener>> glideProgressListeners = new ConcurrentHashMap<>();
    private static volatile ConcurrentHashMap<String, Integer> progressMap = new ConcurrentHashMap<>();

    private PAImageListenerManager() {
    }


    /**
     * 添加Glide下载进度监听者
     */
    public static void addGlideProgressListener(String url, PAImageProgressListener paGlideProgressListener) {
        if (paGlideProgressListener != null) {
            // A null URL throws here, because ConcurrentHashMap rejects null keys.
            glideProgressListeners.put(url, new WeakReference<>(paGlideProgressListener));
            PALog.d(PAImageListenerManager.class.getSimpleName(), "Glide download listener add");
        }
    }

    /**
     * 移除Glide下载进度监听者
     */
    public static void removeGlideProgressListener(String url) {
        if (!TextUtils.isEmpty(url)) {
            glideProgressListeners.remove(url);
        }
    }

    public static void removeGlideProgress(String url) {
        if (!TextUtils.isEmpty(url)) {
            progressMap.remove(url);
        }
    }

    /**
     * 得到Glide下载进度监听者
     */
    public static PAImageProgressListener findGlideProgressListener(String url) {
        PAImageProgressListener paGlideProgressListener = null;
        // A null URL throws inside get; a missing entry and a listener that has been collected
        // both return null.
        WeakReference<PAImageProgressListener> paGlideProgressListenerWeakReference = glideProgressListeners.get(url);
        if (paGlideProgressListenerWeakReference != null) {
            paGlideProgressListener = paGlideProgressListenerWeakReference.get();
        }
        return paGlideProgressListener;
    }

    public static void addProgressByUrl(String url, int progress) {
        if (!TextUtils.isEmpty(url)) {
            progressMap.put(url, progress);
        }
    }

    public static int getProgressByUrl(String url) {
        // The result is -1 when no progress is recorded or the URL is empty.
        int progress = -1;
        if (!TextUtils.isEmpty(url)) {
            Integer value = progressMap.get(url);
            if (value != null) {
                progress = value;
            }
        }
        return progress;
    }
}
