/*
 * Describes loading an image from a local file path. The shorter constructors chain into the full
 * one with defaults of no memory cache, no storage cache, 1000x1000 and no crop. The request is
 * complete only while the file exists. The cache key combines the path with size and crop flag,
 * while the source key uses the path alone.
 */
package com.pingan.bitmapfun.entity;

import com.pingan.bitmapfun.util.Utils;

import java.io.File;

/**
 * @description 本地图片下载体
 */
public class LoadImageFile extends LoadImage {
    private static final long serialVersionUID = 7104020755219869839L;
    private String mLocalPath;
    private String mCacheKey = null;
    private String mSrcKey = null;

    /**
     * @param localPath 本地文件绝对路径
     * @param cacheMemoryAvailable 是否使用本应用内存缓存
     * @param cacheStoregeAvailable 是否使用文件缓存
     * @param width 期望的显示图片宽
     * @param height 期望的显示图片高
     */
    public LoadImageFile(ImageWorkspace imageWorkspace, String localPath,
            boolean cacheMemoryAvailable, boolean cacheStoregeAvailable, int width, int height, boolean isCut) {
        super(imageWorkspace, width, height, cacheMemoryAvailable, cacheStoregeAvailable, isCut);
        this.mLocalPath = localPath;
    }
    /**
     * @param localPath 本地文件绝对路径
     */
    public LoadImageFile(ImageWorkspace imageWorkspace, String localPath) {
        this(imageWorkspace, localPath, false);
    }
    
    public LoadImageFile(ImageWorkspace imageWorkspace, String localPath, boolean cacheMemoryAvailable) {
        this(imageWorkspace, localPath, cacheMemoryAvailable, MAX_WIDTH, MAX_HEIGHT);
    }
    /**
     * @param localPath 本地文件绝对路径
     * @param cacheMemoryAvailable  是否使用本应用内存缓存
     * @param width 期望的显示图片宽
     * @param height 期望的显示图片高
     */
    public LoadImageFile(ImageWorkspace imageWorkspace, String localPath, boolean cacheMemoryAvailable, int width, int height) {
        this(imageWorkspace, localPath, cacheMemoryAvailable, false, width, height);
    }

    /**
     * @param localPath 本地文件绝对路径
     * @param cacheMemoryAvailable  是否使用本应用内存缓存
     * @param cacheStoregeAvailable  是否使用文件缓存
     * @param width 期望的显示图片宽
     * @param height 期望的显示图片高
     */
    public LoadImageFile(ImageWorkspace imageWorkspace, String localPath, boolean cacheMemoryAvailable,
            boolean cacheStoregeAvailable, int width, int height) {
        this(imageWorkspace, localPath, cacheMemoryAvailable, cacheStoregeAvailable, width, height, false);
    }

    @Override
    public boolean isComplete() {
        // Checked at call time. A null path, a directory or a missing file all give false.
        return mLocalPath != null && (new File(mLocalPath).isFile());
    }

    @Override
    public String getCacheKey() {
        // The key is computed on the first call and then reused, so setWidth, setHeight or setCut
        // afterwards do not change it. Example: /sdcard/a.jpg at 200x100, not cut, hashes the
        // string /sdcard/a.jpg200100false.
        if(mCacheKey==null) {
            mCacheKey = Utils.hashKeyForDisk(mLocalPath + width + height + isCut);
        }
        return mCacheKey;
    }
    @Override
    public String getSrcKey() {
        // Depends only on the path, so every size of the same file shares one source key.
        if(mSrcKey==null) {
            mSrcKey = Utils.hashKeyForDisk(mLocalPath);
        }
        return mSrcKey;
    }

    /**
     * @return 获得本地文件绝对路径
     */
    public String getLocalPath() {
        return mLocalPath;
    }
    @Override
    public String toString() {
        return "LoadImageFile [mLocalPath=" + mLocalPath + ", width=" + width + ", height=" + height
                + ", cacheMemoryAvailable=" + cacheMemoryAvailable + ", cacheStoregeAvailable=" + cacheStoregeAvailable
                + "]";
    }

}
