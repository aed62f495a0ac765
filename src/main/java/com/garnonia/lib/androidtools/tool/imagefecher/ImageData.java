/*
 * Describes one image load request: where the image comes from, its size, caching, threading,
 * fade-in and crop options. getCacheUri builds the cache key from url, size and crop. check
 * compares only the url. equals and hashCode compare a wider set of fields.
 */
package com.garnonia.lib.androidtools.tool.imagefecher;

import java.io.Serializable;

public class ImageData implements Serializable {
    private static final long serialVersionUID = -4578463084564243671L;

    /**
     * 加载类型:网络
     */
    public static final int TYPE_NET = 0;
    /**
     * 加载类型:资源
     */
    public static final int TYPE_LOCAL = 1;
    /**
     * 默认资源ID，为-1，不设置动画
     */
    public static final int NO_LOADING_RES_ID = -1;
    /**
     * 裁剪风格-不裁剪
     */
    public static final int CUT_TYPE_NONE = 0;
    /**
     * 裁剪风格-圆形
     */
    public static final int CUT_TYPE_ROUND = 1;
    /**
     * 裁剪风格-圆角
     */
    public static final int CUT_TYPE_ROUND_CORNER = 2;

    /**
     * Uri
     */
    public String url;
    /**
     * 下载uri
     */
    public String downloadUrl;
    /**
     * 类型,默认为网络类型
     */
    public int type ;
    /**
     * 硬盘缓存,默认缓存
     */
    public boolean cacheDiskEnabled = true;
    /**
     * 内存缓存,默认缓存
     */
    public boolean cacheMemoryEnabled = true;
    /**
     * 是否在非ui线程加载,默认在非ui线程加载
     */
    public boolean downloadInOtherThread = true;
    /**
     * 宽
     */
    public int width;
    /**
     * 高
     */
    public int height;
    /**
     * 资源id
     */
    public int resId = NO_LOADING_RES_ID;
    /**
     * 渐入动画标记,默认加载完进行渐入动画
     */
    public boolean fadeInBitmap=true;
    /**
     * 标记动画是否播放结束,默认true
     */
    public boolean endEnabled=true;
    /**
     * 是否返回BitmapDrawable
     */
    public boolean isGetBitmapDrawable = false;
    /**
     * 是否url对应的内存图片已被提前加载显示
     */
    public boolean isCacheImageShowed = false;
    /**
     * 图片样式，默认不裁
     */
    public int cutType;
    /**
     * 是否需要cookie
     */
    public boolean needCookie;
    /**
     * 网络类型判断
     */
    public boolean isNetType() {
        return type == TYPE_NET;
    }
    /**
     * 获取缓存key
     */
    public String getCacheUri() {
        if (cutType == CUT_TYPE_NONE) {
            // With no crop, the key omits cutType: url "a.png", width 100 and height 50 give
            // "a.png?100&50". A round crop (cutType 1) gives "a.png?100&50&1", so the same image
            // cached cropped and uncropped uses two entries.
            return url + "?" + width + "&" + height;
        } else {
            return url + "?" + width + "&" + height + "&" + cutType;
        }
    }

    /**
     * 具备相同的链接返回true
     */
    public boolean check(ImageData data) {
        // A null argument yields false. Two requests whose url is null count as the same link.
        boolean res = false;
        if (null != data) {
            if (null == url) {
                res = null == data.url;
            } else {
                res = url.equals(data.url);
            }
        }

        return res;
    }
    @Override
    public String toString(){
        // An example result is "a.png?100&50,true", the cache key followed by the thread flag.
        return getCacheUri() + "," + downloadInOtherThread;
    }
    @Override
    public int hashCode() {
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false. This method
        // hashes exactly the fields that equals compares. cutType, downloadUrl, needCookie and the
        // fade and thread flags take no part.
        final int prime = 31;
        int result = 1;
        result = prime * result + (cacheDiskEnabled ? 1231 : 1237);
        result = prime * result + (cacheMemoryEnabled ? 1231 : 1237);
        result = prime * result + height;
        result = prime * result + resId;
        result = prime * result + type;
        result = prime * result + ((url == null) ? 0 : url.hashCode());
        result = prime * result + width;
        return result;
    }
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ImageData other = (ImageData) obj;
        if (cacheDiskEnabled != other.cacheDiskEnabled)
            return false;
        if (cacheMemoryEnabled != other.cacheMemoryEnabled)
            return false;
        if (height != other.height)
            return false;
        if (resId != other.resId)
            return false;
        if (type != other.type)
            return false;
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (!url.equals(other.url))
            return false;
        if (width != other.width)
            return false;
        return true;
    }
}
