/*
 * Describes one image load request, while the subclasses decide where the image comes from. Each
 * subclass supplies a completeness check, a cache key and a source key. The base class holds the
 * target size, the cache and crop flags, the workspace, and a listener with an optional Handler. A
 * loader passes the request to the static helpers updateDownloadProgress and finishDownload, which
 * deliver progress and completion to that listener. They choose the calling thread by whether a
 * handler was set and whether the caller is on the main looper, so setLoadListener must be called
 * before loading starts.
 */
package com.pingan.bitmapfun.entity;

import android.os.Handler;
import android.os.Looper;

import com.pingan.bitmapfun.listener.LoadImageProgressListener;
import com.pingan.bitmapfun.listener.LoadImageSimpleListener;

import java.io.Serializable;

/**
 * 图片下载体基类
 * 
 */
public abstract class LoadImage implements Serializable {
    private static final long serialVersionUID = -1553083837863333470L;

    private static final String TAG = LoadImage.class.getSimpleName();
    public static final int MAX_WIDTH = 1000;
    public static final int MAX_HEIGHT = 1000;

    private ImageWorkspace mImageWorksapce;

    /**
     * Requested output size. It starts at MAX_WIDTH x MAX_HEIGHT, but every constructor overwrites
     * both, and subclass cache keys read these fields directly.
     */
    protected int width = MAX_WIDTH;
    protected int height = MAX_HEIGHT;
    protected boolean cacheMemoryAvailable = false;
    protected boolean cacheStoregeAvailable = false;
    /**
     * isCut chooses the cropping resize in LoadImageUrl.getDownloadUrl, and it is part of the file
     * and URL cache keys.
     */
    protected boolean isCut = false;
    private int loadingImageResId;
    private LoadImageSimpleListener mListener;
    /** 异步显示用*/
    private Handler mHandler;

    public LoadImage(ImageWorkspace imageWorkspace, int width, int height, boolean cacheMemoryAvailable,
            boolean cacheStoregeAvailable, boolean isCut) {
        super();
        this.mImageWorksapce = imageWorkspace;
        this.width = width;
        this.height = height;
        this.cacheMemoryAvailable = cacheMemoryAvailable;
        this.cacheStoregeAvailable = cacheStoregeAvailable;
        this.isCut = isCut;
    }

    /**
     * @return 所加载图片的工作空间
     */
    public ImageWorkspace getImageWorksapce() {
        return mImageWorksapce;
    }

    /**
     * 设置监听
     */
    public void setLoadListener(final LoadImageSimpleListener listener, Handler hander) {
        this.mListener = listener;
        this.mHandler = hander;
    }
    public LoadImageSimpleListener getListener() {
        return mListener;
    }

    public boolean isCut() {
        return isCut;
    }

    public void setCut(boolean isCut) {
        this.isCut = isCut;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @return 获得加载过程中显示的图片id
     */
    public int getLoadingImageResId() {
        return loadingImageResId;
    }

    public boolean isCacheMemoryAvailable() {
        return cacheMemoryAvailable;
    }

    public void setCacheMemoryAvailable(boolean cacheMemoryAvailable) {
        this.cacheMemoryAvailable = cacheMemoryAvailable;
    }

    public boolean isCacheStoregeAvailable() {
        return cacheStoregeAvailable;
    }

    public void setCacheStoregeAvailable(boolean cacheStoregeAvailable) {
        this.cacheStoregeAvailable = cacheStoregeAvailable;
    }

    /**
     * @return 判断此图片下载体是否足够了创建本地图片的参数
     */
    public abstract boolean isComplete();

    /**
     * @return 获得图片缓存key
     */
    public abstract String getCacheKey();

    /**
     * @return 获得图片来源源key, 为了防止来源key图片资源重复加载
     */
    public abstract String getSrcKey();


    public Handler getHandler() {
        return mHandler;
    }


    /**
     * 更新图片下载进度
     * @param loadImage 需要修改进度的图片加载句柄
     * @param percent 当前下载进百分比
     * @param downloadLength 已下载长度
     * @param sumLength 总长度
     */
    public static void updateDownloadProgress(final LoadImage loadImage, final float percent, final long downloadLength,
            final long sumLength) {
        // Progress reaches only a listener that is also a LoadImageProgressListener. A null
        // listener fails the instanceof test, so nothing happens.
        if (loadImage.getListener() instanceof LoadImageProgressListener) {
            Handler handler = loadImage.getHandler();
            final LoadImageProgressListener httpLinstener = (LoadImageProgressListener) loadImage.getListener();
            // With a handler the callback is always posted, even when the caller is already on the
            // main thread, so it runs after the current message.
            if(handler!=null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        httpLinstener.onLoadImageProgress(loadImage, percent, downloadLength,  sumLength);
                    }
                });
                
            } else {
                try {
                    // Without a handler, a call from the main thread runs the listener on a new
                    // thread. A call from a worker thread runs it inline on that thread.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                httpLinstener.onLoadImageProgress(loadImage, percent, downloadLength,  sumLength);
                            }
                        }).start();
                    } else {
                        httpLinstener.onLoadImageProgress(loadImage, percent, downloadLength,  sumLength);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException("程序崩溃");
                }
                
            }
        }
    }
    /**
     * 通知图片加载完成
     * @param response 加载结果
     */
    public static void finishDownload( final LoadImageResponse response) {
        // The response must carry its LoadImage, because the listener and handler are read from
        // it.
        final LoadImage loadImage = response.getLoadImage();
        if (loadImage.getListener() instanceof LoadImageSimpleListener) {
            Handler handler = loadImage.getHandler();
            final LoadImageSimpleListener httpLinstener = loadImage.getListener();
            if(handler!=null) {
                // Unlike progress, completion requested on the main thread with a handler set is
                // delivered synchronously, before this method returns. Calls from other threads
                // are posted.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    httpLinstener.onLoadImageFinish(response);
                    
                } 
                else {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            httpLinstener.onLoadImageFinish(response);
                        }
                    });
                }

                
                
            } else {
                try {
                    // The no-handler rule is the same as for progress: main-thread callers get a
                    // new thread, and worker-thread callers run the listener inline.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                httpLinstener.onLoadImageFinish(response);
                            }
                        }).start();
                    } else {
                        httpLinstener.onLoadImageFinish(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException("程序崩溃");
                }
                
            }
        }
    }

    
}
