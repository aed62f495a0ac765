/*
 * Loads an image from local storage when it can, and downloads it through the superclass only when
 * it must. The cache lookup tries the entry registered under mCacheXmlUrl first, then the
 * full-size file found by getFileName(). Every decode is bounded by the size set in
 * setMaxMeasureSize, or by 960 by 960 when no positive size is set. Downloaded bytes or a
 * temporary file are decoded the same way. When a save path exists, a copy is written and
 * registered under mCacheXmlUrl so later lookups find it. Results come back as HttpBitmapResponse
 * with status 200, 2 for an undecodable image, or -1 when nothing can be fetched.
 */
package com.pingan.core.im.http.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.download.HttpDownloadRequest;
import com.pingan.core.im.http.listener.TokenCallback;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.http.util.DownloadFileSaveUtil;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;

/**
 * 获取HttpBitmapRequest请求
 *
 */
@Instrumented
public class HttpBitmapRequest extends HttpDownloadRequest {

    private final String TAG = "HttpBitmapRequest";
    /**
     * 裁剪至大缩略图   120*120
     */
    public static final String STYLE_NAME_CLIP_IMAGE_SMALL_120 = "smallj120";
    /**
     * 裁剪至大缩略图   80*80
     */
    public static final String STYLE_NAME_CLIP_IMAGE_SMALL_80 = "smallj80";
    /**
     * 裁剪至大缩略图   160*160
     */
    public static final String STYLE_NAME_CLIP_IMAGE_SMALL_160 = "smallj160";
    /**
     * 裁剪至大缩略图   200*200
     */
    public static final String STYLE_NAME_CLIP_IMAGE_SMALL_200 = "smallj200";
    /**
     * 裁剪至大缩略图   270*270
     */
    public static final String STYLE_NAME_CLIP_IMAGE_SMALL_270 = "smallj270";
    /**
     * 大缩略图
     */
    public static final String STYLE_NAME_IMAGE_SMALL = "small";
    /**
     * 大缩略图   160*160
     */
    public static final String STYLE_NAME_IMAGE_SMALL_160 = "small160";
    /**
     * 大缩略图   360*360
     */
    public static final String STYLE_NAME_IMAGE_SMALL_360 = "small360";
    /**
     * 大缩略图  480*480
     */
    public static final String STYLE_NAME_IMAGE_SMALL_480 = "small480";
    /**
     * 大缩略图    810*810
     */
    public static final String STYLE_NAME_IMAGE_SMALL_810 = "small810";
    /**
     * 大缩略图   600*600
     */
    public static final String STYLE_NAME_IMAGE_SMALL_600 = "small600";
    /**
     * 大视频缩略图
     */
    public static final String STYLE_NAME_VIDEO_IMAGE_SMALL = "vset_small";

    /**
     * Starts true and is changed only by changeIsCache.
     */
    private boolean isNeedCache = true;

    /**
     * Both bounds start at -1, and a decode uses them only when both are positive.
     */
    private int mMaxMeasureHeight = -1;
    private int mMaxMeasureWidth = -1;

    /**
     * Passed unchanged to every BitmapUtils.getBitmap call; null until setOptions is called.
     */
    private BitmapFactory.Options mOptions = null;

    public HttpBitmapRequest(Context context, String url, String requestMethod) {
        super(context, url, null, null);
        setRequestMethod(requestMethod);
    }

    public HttpBitmapRequest(Context context, String url, String requestMethod, TokenCallback callback) {
        super(context, url, requestMethod, callback);
    }

    /**
     * 构造图片下载请求
     *
     * @param context   跟网络相关的
     * @param url       请求的url
     * @param cacheName 缓存到内存卡中的完整的文件名
     *                  后缀名不要忘了加
     * @param styleName 请求类型 可以填写系统带的类型类似于("small，big")
     *                  也可以具体的参数（类似于“_400_400”）
     * @param callback  请求回调
     */
    public HttpBitmapRequest(Context context, String url, String cacheName, String styleName, TokenCallback callback) {
        super(context, url, styleName, cacheName, callback);
    }

    /**
     * 设置选择项
     *
     * @param opts
     */
    public void setOptions(BitmapFactory.Options opts) {
        mOptions = opts;
    }

    /**
     * A usable decoded bitmap from the cache ends the request here with status 200. Otherwise an
     * empty file name gives -1, and anything else goes on to the superclass download.
     */
    @Override
    public HttpResponse onPreExecute() throws Exception {
        String filePath = DownloadFileSaveUtil.getUsableCachePath(mContext, mCacheXmlUrl);
        boolean isFromBigBitmap = false;
        if (TextUtils.isEmpty(filePath)) {
            filePath = DownloadFileSaveUtil.getUsableCachePath(mContext, getFileName());
            PALog.i(TAG, "httpFrame  " + getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + " 拿不到缩略图  尝试获取大图  filePath:" + filePath, PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
            isFromBigBitmap = true;
        }
        try {
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(filePath)) {
                // Example: setMaxMeasureSize(200, 0) leaves the height at 0, so the 960 by 960
                // default is used.
                if (mMaxMeasureHeight > 0 && mMaxMeasureWidth > 0) {
                    bitmap = BitmapUtils.getBitmap(filePath, mMaxMeasureWidth, mMaxMeasureHeight, false, mOptions);
                } else {
                    bitmap = BitmapUtils.getBitmap(filePath, DEFAULT_MEASURE_WIDTH, DEFAULT_MEASURE_HEIGHT, false, mOptions);
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    //如果是从大图获取的则另存一份
                    if (isFromBigBitmap && !Tools.isEmpty(getSavePath())) {
                        // An image found only as the full-size file is saved again, typed by that
                        // file's extension, which registers it under mCacheXmlUrl. A successful
                        // save's path then replaces the original path.
                        String savedPath = saveImageFile(FileUtil.getExtensionName(filePath), bitmap, 10086L, 10086L);
                        if (!Tools.isEmpty(savedPath)) {
                            filePath = savedPath;
                        }
                    }
                    PALog.i(TAG, "httpFrame  " + getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + " 已经从内存卡中获取到相应的图片  mFilePath:" + filePath, PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
                    return new HttpBitmapResponse(200, this, bitmap, filePath);
                }
            }
        } catch (Exception e) {
            // Decode errors are logged and swallowed, so the request can still fall through to a
            // download.
            e.printStackTrace();
            PALog.w(TAG, "httpFrame  " + getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + " 图片转换失败   路径不是可用的一张图片  mFilePath:" + filePath, PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
        }
        // With no file name there is nothing to download, so the cache miss becomes a -1 response.
        if (TextUtils.isEmpty(getFileName())) {
            PALog.e(TAG, "httpFrame  " + getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName() + " 没有在sdcard中找到相应的图片  mFilePath:" + filePath, PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
            return new HttpBitmapResponse(-1, this);
        }
        return super.onPreExecute();
    }

    /**
     * 默认最大输出高度
     */
    public static final int DEFAULT_MEASURE_HEIGHT = 960;
    /**
     * 默认最大输出宽度
     */
    public static final int DEFAULT_MEASURE_WIDTH = 960;


    /**
     * Decodes downloaded bytes within the same bounds, saves no copy, and leaves the response path
     * null. data must not be null, because data.length is read first.
     */
    @Override
    public HttpResponse executeContent(byte[] data, String imageName, long contentLength) {
        BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
        Bitmap bitmap = null;
        if (mMaxMeasureHeight > 0 && mMaxMeasureWidth > 0) {
            bitmap = BitmapUtils.getBitmap(data, mMaxMeasureWidth, mMaxMeasureHeight, false, mOptions);
        } else {
            bitmap = BitmapUtils.getBitmap(data, DEFAULT_MEASURE_WIDTH, DEFAULT_MEASURE_HEIGHT, false, mOptions);
        }
        return excuteBitmap(bitmap, null, imageName);
    }

    /**
     * Decodes a download held in a temporary file, optionally saves a copy, then deletes that
     * file, so only a saved copy's path can reach the response.
     */
    @Override
    protected HttpResponse executeContent(String filePath, String imageName, long contentLength) {
        String savePath = null;
        Bitmap bitmap = null;
        Bitmap bitmapOld = null;
        // With an explicit size and a save path, the file is decoded twice: once at the requested
        // size for the caller, and once at 960 by 960 for the saved copy.
        if (mMaxMeasureHeight > 0 && mMaxMeasureWidth > 0) {
            //如果指定了输出的尺寸
            bitmap = BitmapUtils.getBitmap(filePath, mMaxMeasureWidth, mMaxMeasureHeight, false, mOptions);
            //如果指定了要存储的路径
            if (!Tools.isEmpty(getSavePath())) {
                bitmapOld = BitmapUtils.getBitmap(filePath, DEFAULT_MEASURE_WIDTH, DEFAULT_MEASURE_HEIGHT, false, mOptions);
            }
        } else {
            bitmap = BitmapUtils.getBitmap(filePath, DEFAULT_MEASURE_WIDTH, DEFAULT_MEASURE_HEIGHT, false, mOptions);
            //如果指定了要存储的路径
            if (!Tools.isEmpty(getSavePath())) {
                // Without an explicit size, the one 960 by 960 bitmap serves both the response and
                // the saved copy.
                bitmapOld = bitmap;
            }
        }
        //如果指定了要存储的路径
        if (bitmapOld != null) {
            // savePath stays null when no save path is set or saving yields nothing.
            savePath = saveImageFile(imageName, bitmapOld, contentLength, mContentLength);
        }
        if (filePath != null) {
            FileUtil.deleteFile(filePath);
        }
        return excuteBitmap(bitmap, savePath, imageName);
    }

    /**
     * @param bitmap      图像对象
     * @param savePath    图片保存路径
     * @param contentType 图片类型
     * @return
     */
    private HttpResponse excuteBitmap(Bitmap bitmap, String savePath, String contentType) {
        // A null or recycled bitmap becomes state code 2 with neither bitmap nor path; any other
        // bitmap becomes 200.
        if (bitmap == null || bitmap.isRecycled()) {
            return new HttpBitmapResponse(2, this, null, null);
        } else {
            return new HttpBitmapResponse(200, this, bitmap, savePath);
        }
    }

    /**
     * 获取图片的缓存路径
     *
     * @return
     */
    public String getBitmapCacheUrl() {
        // Appends both bounds to the cache key: key "k" with 120 by 120 gives "k120120", and the
        // unset -1 values give "k-1-1".
        return mCacheXmlUrl + mMaxMeasureWidth + mMaxMeasureHeight;
    }

    /**
     * 动态保存文件至存储路径
     *
     * @param contentType
     * @param bitmapOld
     * @param contentLength 本次请求的文件大小
     * @param totalLength   文件总大小
     * @return
     */
    private String saveImageFile(String contentType, Bitmap bitmapOld, long contentLength, long totalLength) {
        String savePath = null;
        //保存图片
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        // Only "jpg", in any letter case, selects JPEG; "jpeg", null or any other type saves as
        // PNG.
        if ("jpg".equalsIgnoreCase(contentType)) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        if (!Tools.isEmpty(getSavePath())) {
            savePath = FileUtil.saveBitmap(getSavePath(), bitmapOld, compressFormat, contentType);
            if (!Tools.isEmpty(savePath)) {
                // Registering the saved path under mCacheXmlUrl lets the first lookup in
                // onPreExecute find this image next time.
                DownloadFileSaveUtil.saveFile(mContext, mCacheXmlUrl, new DownloadFileSaveUtil.DownloadFileSave(savePath));
            }
        }
        // Null when no save path is configured or FileUtil.saveBitmap returned an empty path.
        return savePath;
    }

    /**
     * 自动进行尺寸适配  输出成指定规格图片本地支持
     *
     * @param x
     * @param y
     */
    public void setMaxMeasureSize(int x, int y) {
        // Takes effect only when both values are positive, as checked before each decode.
        mMaxMeasureWidth = x;
        mMaxMeasureHeight = y;
    }


    @Override
    public HttpResponse createErrorResponse(int errorCode, HttpRequest request) {
        // Error responses carry neither a bitmap nor a path.
        return new HttpBitmapResponse(errorCode, request);
    }

    /**
     * 更换图片的缓存状态
     *
     * @param isNeedCache true 该图片需要缓存
     *                    false 该图片则不需要缓存
     */
    public void changeIsCache(boolean isNeedCache) {
        this.isNeedCache = isNeedCache;
    }

    @Override
    public boolean isComplete() {
        // Cannot run without a file name; an empty one logs an error and gives false.
        if (Tools.isEmpty(getFileName())) {
            PALog.e(TAG, "httpFrame 图片下载时  下载地址  不能为null");
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Two bitmap requests differ whenever file name plus style name differ; for example "a"
        // with a null style becomes "anull". A match, or any object that is not a bitmap request,
        // is then decided by the superclass equals.
        if (o instanceof HttpBitmapRequest) {
            HttpBitmapRequest httpFramework = (HttpBitmapRequest) o;

            String oldPath = getFileName() + "" + getStyleName();
            String newPath = httpFramework.getFileName() + "" + httpFramework.getStyleName();

            if (Tools.equals(oldPath, newPath) == false) {
                return false;
            }
        }
        return super.equals(o);
    }


}
