/*
 * Describes loading an image from an Android resource id. Both constructors turn off storage
 * caching and cropping, and the shorter one uses the 1000x1000 default size. Both keys start with
 * the fixed RESOURCE_FLAG text, followed by the id.
 */
package com.pingan.bitmapfun.entity;

import com.pingan.bitmapfun.util.Utils;

/**
 * @description 本地资源图片下载体
 */
public class LoadImageResource extends LoadImage {
    private static final long serialVersionUID = 1L;
    
    private int mResource;
    private final String RESOURCE_FLAG = "jdoe_resource";
    private String mCacheKey = null;
    private String mSrcKey = null;

    /**
     * @param resourceId 资源ID
     * @param resizeWidth 期望的显示图片宽
     * @param resizeHeight 期望的显示图片高
     * @param cacheMemoryAvailable 是否使用本应用内存缓存
     */
    public LoadImageResource(ImageWorkspace imageWorkspace, int resourceId, int resizeWidth, int resizeHeight, boolean cacheMemoryAvailable) {
        super(imageWorkspace, resizeWidth, resizeHeight,cacheMemoryAvailable,false,false);
        this.mResource = resourceId;
    }
    /**
     * @param resourceId 资源ID
     * @param cacheMemoryAvailable 是否使用本应用内存缓存
     */
    public LoadImageResource(ImageWorkspace imageWorkspace, int resourceId,boolean cacheMemoryAvailable) {
        super(imageWorkspace,MAX_WIDTH, MAX_HEIGHT,cacheMemoryAvailable,false,false);
        this.mResource = resourceId;
    }

    @Override
    public boolean isComplete() {
        // Ids of zero or below are treated as unset, so such a request is incomplete.
        return mResource>0;
    }

    @Override
    public String getCacheKey() {
        if(mCacheKey==null) {
            // Computed once on the first call, and the crop flag is not part of it. For id 7 at
            // 200x100 the hashed text is RESOURCE_FLAG followed by 7200100.
            mCacheKey = Utils.hashKeyForDisk(RESOURCE_FLAG + mResource + width + height);
        }
        return mCacheKey;
    }

    @Override
    public String getSrcKey() {
        if(mSrcKey==null) {
            mSrcKey = Utils.hashKeyForDisk(RESOURCE_FLAG + mResource );
        }
        return mSrcKey;
    }

    public int getResource() {
        return mResource;
    }




}
