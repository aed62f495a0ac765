/*
 * Describes loading an image over the network from a URL string. The shorter constructors default
 * to both caches on, and the shortest also uses the 1000x1000 size. getDownloadUrl turns the
 * stored URL into the address that is actually fetched: URLs with a protocol may get resize query
 * parameters, and other strings are resolved through a TokenCallback. The two static getCacheKey
 * overloads build unhashed key strings from their arguments and read no instance state.
 */
package com.pingan.bitmapfun.entity;

import com.pingan.bitmapfun.util.Utils;
import com.pingan.core.im.http.HttpHelper;
import com.pingan.core.im.http.listener.TokenCallback;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;

import java.net.URLDecoder;

/**
 * @description 网络图片下载体
 */
public class LoadImageUrl extends LoadImage {
    private static final long serialVersionUID = -419151094685156662L;

    private String mUrl = null;
    private String mCacheKey = null;
    private String mSrcKey = null;

    /**
     * @param url 图片url
     * @param cacheMemoryAvailable  是否使用本应用内存缓存
     * @param cacheStoregeAvailable  是否使用文件缓存
     * @param width 期望的显示图片宽 
     * @param height 期望的显示图片高
     */
    public LoadImageUrl(ImageWorkspace imageWorkspace, String url, boolean cacheMemoryAvailable,
            boolean cacheStoregeAvailable, int width, int height, boolean isCut) {
        super(imageWorkspace, width, height, cacheMemoryAvailable, cacheStoregeAvailable, isCut);
        this.mUrl = url;
    }
    /**
     * 使用本应用内存缓存及文件缓存
     * @param url 图片url
     * @param width 期望的显示图片宽
     * @param height 期望的显示图片高
     */
    public LoadImageUrl(ImageWorkspace imageWorkspace, String url, int width, int height) {
        this(imageWorkspace, url, true, true, width, height, false);
    }
    public LoadImageUrl(ImageWorkspace imageWorkspace, String url, int width, int height, boolean isCut) {
        this(imageWorkspace, url, true, true, width, height, isCut);
    }

    /**
     * @param url 图片url
     * @param cacheMemoryAvailable  是否使用本应用内存缓存
     * @param cacheStoregeAvailable  是否使用文件缓存
     */
    public LoadImageUrl(ImageWorkspace imageWorkspace,String url, boolean cacheMemoryAvailable, boolean cacheStoregeAvailable) {
        this(imageWorkspace, url, cacheMemoryAvailable, cacheStoregeAvailable, MAX_WIDTH, MAX_HEIGHT, false);
    }
    
    @Override
    public boolean isComplete() {
        return !Tools.isEmpty(mUrl);
    }

    @Override
    public String getCacheKey() {
        if(mCacheKey==null){
            // Computed once on the first call. For example, a.jpg at 200x100 with crop hashes
            // a.jpg200100true.
            mCacheKey = Utils.hashKeyForDisk(mUrl + width + height + isCut);
        }
        return mCacheKey;
    }
    @Override
    public String getSrcKey() {
        if(mSrcKey==null){
            mSrcKey = Utils.hashKeyForDisk(mUrl);
        }
        return mSrcKey;
    }

    /**
     * @param key
     * @param suffix
     * @return 获得图片缓存key
     */
    public static String getCacheKey(String key,String suffix){
        // A null suffix returns the key unchanged.
        if(suffix != null){
            key = key + suffix ;
        }
        return key;
    }
    
    /**
     * @param url
     * @param width
     * @param height
     * @return 获得图片缓存key
     */
    public static String getCacheKey(String url,int width,int height, boolean isCut){
        // Size is appended only when both sides are positive and neither equals its MAX constant.
        // So 200x150 with crop gives url200150true, while 1000x150 or 0x150 return the URL as is.
        if(width>0 && height>0){
            if(width!=MAX_WIDTH && height!=MAX_HEIGHT) {
                url = url + width + height +isCut;
            }
        }
        return url; 
    }
    

    public String getUrl() {
        return mUrl;
    }

    /**
     * 获取完整的下载地址
     */
    public String getDownloadUrl(TokenCallback tokenCallback){
        String imageUrl  = getUrl();
        int width = getWidth();
        int height = getHeight();
        // hasProtocol decides the branch. URLs it accepts never consult tokenCallback, so the
        // callback is needed only for other strings.
        if(HttpHelper.hasProtocol(imageUrl)) {
            if(width>0 && height>0 && isQiNiuImageUrl(imageUrl)) {
                // Any existing query is dropped first, so the result carries only the resize
                // query. For example, a recognized a.jpg?x=1 at 200x100 without crop becomes
                // a.jpg?imageView2/2/w/200/h/100.
                if(imageUrl.contains("?")) {
                    imageUrl = imageUrl.substring(0, imageUrl.indexOf("?"));
                }
                //七牛压缩
                if(isCut) {//第一种，按照最小边缩放然后挖取中间
                    imageUrl = imageUrl + "?imageView2/1/w/" + width + "/h/" + height;
                } else {//第二种，按照最小边规定
                    imageUrl = imageUrl + "?imageView2/2/w/" + width + "/h/" + height;
                }
            }
        } else {
            // Crop is passed as 1 and no crop as 2, the same numbers as the imageView2 modes
            // above. A null reply makes the whole method return null.
            String url = tokenCallback.getDownloadUrl(imageUrl, width, height, isCut?1:2);
            PALog.i("LoadImageUrl downloadUrl", url);
            if(url!=null) {
                // The returned URL is percent-decoded with the platform default charset.
                imageUrl = URLDecoder.decode(url);
                PALog.i("LoadImageUrl", imageUrl);
            } else {
                return null;
            }
        }
        return imageUrl;
    }

    public static boolean isQiNiuImageUrl(String imageUrl){
       
        // A plain substring test on the whole URL, so a match anywhere in the path or query also
        // counts.
        return imageUrl!=null &&( imageUrl.contains("qiniudn") || imageUrl.contains("fs-txt.example"));
    }

    @Override
    public String toString() {
        return "LoadImageUrl [mUrl=" + mUrl + ", width=" + width + ", height="
                + height + ", cacheMemoryAvailable=" + cacheMemoryAvailable
                + ", cacheStoregeAvailable=" + cacheStoregeAvailable + "]";
    }


}
