/*
 * Describes loading a media thumbnail identified by a source id and a thumbnail kind. It always
 * turns memory caching on and storage caching and cropping off. It keeps the application context
 * instead of the context passed in, and exposes it together with the id, the kind and the local
 * path for a loader to read.
 */
package com.pingan.bitmapfun.entity;

import android.content.Context;
import android.provider.MediaStore.Images.Thumbnails;

import com.pingan.bitmapfun.util.Utils;

/**
 * @description 缩略图图片下载体
 */
public class LoadImageThumb extends LoadImage{
    private final String THUMB_FLAG = "jdoe_thumb";
    private String mCacheKey = null;
    private String mSrcKey = null;

    private final int mSourceId;
    private final int mTyle;
    private String mLocalPath=null;
    
    private final Context mApplication;

        
        public LoadImageThumb(ImageWorkspace imageWorkspace, Context context, String localPath, int tyle,int sourceId, int resizeWidth, int resizeHeight) {
            super(imageWorkspace,  resizeWidth, resizeHeight,true,false,false);
            // The application context is kept, so the request does not hold a reference to the
            // context that was passed in.
            this.mApplication = context.getApplicationContext(); 
            this.mTyle = tyle;
            this.mSourceId = sourceId;
            this.mLocalPath = localPath;
        }

        

        public Context getApplication() {
            return mApplication;
        }



        public int getTyle() {
            return mTyle;
        }



        public int getSourceId() {
            return mSourceId;
        }



        @Override
        public boolean isComplete() {

            // Only the MediaStore MICRO_KIND and MINI_KIND values count as complete. The source id
            // and the path are not checked.
            return mTyle ==Thumbnails.MICRO_KIND || mTyle == Thumbnails.MINI_KIND;
        }

        @Override
        public String getCacheKey() {
            if(mCacheKey==null){
                // Built from id, kind and size but not the local path, so two requests with the
                // same id and kind at one size share a key.
                mCacheKey = Utils.hashKeyForDisk(THUMB_FLAG + mSourceId + mTyle + width + height);
            }
            return mCacheKey;
        }
        @Override
        public String getSrcKey() {
            if(mSrcKey==null){
                mSrcKey = Utils.hashKeyForDisk(THUMB_FLAG + mSourceId + mTyle);
            }
            return mSrcKey;
        }



        public String getLocalPath() {
            return mLocalPath;
        }





 
    }
