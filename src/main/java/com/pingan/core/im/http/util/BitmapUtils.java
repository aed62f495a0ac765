/*
 * Decodes images from file paths, byte arrays, resources, content URIs and Base64 into Bitmaps
 * sized to a requested box, applies EXIF rotation, and writes results to files or Base64 strings.
 * Each decode path reads the bounds first, picks a sample size with calculateInSampleSize, decodes
 * again, then hands the result to changeBitmapSize. That method either fits the image inside the
 * box (getBitmapZoomSize plus changeBitmapSizeFixed) or scales it to cover the box and crops it
 * (getBitmapCutSize plus changeBitmapSizeForClip). compressBitmap, compressBitmapMI and
 * getBitmapBase64 run this work on a new thread and report through callbacks. getBitmapSizeByKey
 * and getSmallBitmapSize work out display sizes from file bounds or from a "_WxH_mo_." pattern in
 * the name.
 */
package com.pingan.core.im.http.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.view.WindowManager;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.core.im.log.PALog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 图像处理
 */
@Instrumented
public class BitmapUtils {

    /**
     * Log tag passed to PALog for every message this class writes.
     */
    private static final String TAG = "BitmapUtils";

    /**
     * Compared case-insensitively with the source extension in compressBitmap; a match saves as
     * JPEG, anything else saves as PNG.
     */
    public static final String EXTENSION_IMG_JPEG = "jpg";
    public static final String EXTENSION_IMG_PNG = "png";

    /**
     * Shared monitor held only by the path-based five-argument getBitmap, so concurrent path
     * decodes (for example several compressBitmap threads) run one at a time; the byte-array and
     * resource variants never take it.
     */
    private static final Object OBJECT_LOCKED = new Object();

    //默认的图片最小值
    public static final int MIN_WIDTH = 500;
    /**
     * Thresholds for getBitmapSizeByKey: once either side is above 500 the size is cut to two
     * thirds.
     */
    public static final int MIN_HEIGHT = 500;

    /**
     * 改变图片大小
     *
     * @return Bitmap
     *
     */
    public static Bitmap changeBitmapSize(int dstWidth, int dstHeight, Bitmap srcBitmap) {
        // Passes isCut false, so the result is fitted inside dstWidth x dstHeight with its aspect
        // ratio kept and is never cropped.
        return BitmapUtils.changeBitmapSize(dstWidth, dstHeight, false, srcBitmap);
    }

    /**
     * A null options argument makes the sampled decode reuse its own bounds-pass Options object.
     */
    public static Bitmap getBitmap(String pathName, int requestWidth, int requestHeight, boolean isCut) {
        return getBitmap(pathName, requestWidth, requestHeight, isCut, null);
    }

    /**
     * Same as the path overload with null options; data must be non-null because its length is
     * read during decoding.
     */
    public static Bitmap getBitmap(byte[] data, int requestWidth, int requestHeight, boolean isCut) {
        return getBitmap(data, requestWidth, requestHeight, isCut, null);
    }

    /**
     * 改变图片大小
     *
     * @param pathName
     *            当前resource中图片的地址
     * @param requestWidth
     *            下一步要求的图片的宽度
     * @param requestHeight
     *            下一步要求的图片的高度
     * @param isCut
     *            图片是否要进行剪切 false：不剪切，true：剪切图片
     *
     * @param options
     *         BitmapFactory.Options BitmapOptions选项
     * @return Bitmap
     *         Bitmap 返回Bitmap
     *
     */
    public static Bitmap getBitmap(String pathName, int requestWidth, int requestHeight, boolean isCut, BitmapFactory.Options options) {
        // The lock covers both the decode and the resize, so only one of these path decodes holds
        // decoded pixels at a time.
        synchronized (OBJECT_LOCKED) {
            // Yields null when the file cannot be decoded; changeBitmapSize then logs and returns
            // null, so callers must check the result.
            Bitmap srcBitmap = getBitmapBySampleSize(pathName, requestWidth, requestHeight, options);
            // Only asks the runtime to collect garbage after the full decode; nothing depends on a
            // collection actually happening.
            System.gc();
            // 对存储图片加以处理，改变图片的大小
            return changeBitmapSize(requestWidth, requestHeight, isCut, srcBitmap);
        }
    }

    /**
     * 改变图片大小
     *
     * @param data
     *            图片的二进制数组
     * @param requestWidth
     *            下一步要求的图片的宽度
     * @param requestHeight
     *            下一步要求的图片的高度
     * @param isCut
     *            图片是否要进行剪切 false：不剪切，true：剪切图片
     * @param options
     *            BitmapOptions选项
     * @return Bitmap
     *            返回Bitmap
     */
    public static Bitmap getBitmap(byte[] data, int requestWidth, int requestHeight, boolean isCut, BitmapFactory.Options options) {

        // Not synchronized, unlike the path variant; a null data array throws a
        // NullPointerException at the length read.
        Bitmap srcBitmap = getBitmapBySampleSize(data, requestWidth, requestHeight, options);

        return changeBitmapSize(requestWidth, requestHeight, isCut, srcBitmap);

    }

    /**
     * 改变图片的大小,通过BitmapOptions的sampleSize进行缩放
     *
     * @param resId
     *            图片资源的id
     * @param context
     *            上下文
     * @param requestWidth
     *            下一步要求的图片的宽度
     * @param requestHeight
     *            下一步要求的图片的高度
     * @param isCut
     *            图片是否要进行剪切 false：不剪切，true：剪切图片
     * @param options
     *            BitmapOptions选项
     * @return Bitmap
     */
    public static Bitmap getBitmap(int resId, Context context, int requestWidth, int requestHeight, boolean isCut, BitmapFactory.Options options) {

        // The resource is decoded twice (bounds, then pixels) before it is resized to the request.
        Bitmap srcBitmap = BitmapUtils.getBitmapBySampleSize(context, resId, requestWidth, requestHeight, options);

        return changeBitmapSize(requestWidth, requestHeight, isCut, srcBitmap);

    }

    /**
     * 图片按比例大小压缩方法
     *
     * @param pathName
     *            当前resource中图片的地址
     * @param requestWidth
     *            下一步要求的图片的宽度
     * @param requestHeight
     *            下一步要求的图片的高度
     * @param options
     * 				BitmapOptions选项
     * @return Bitmap
     *
     */
    public static Bitmap getBitmapBySampleSize(String pathName, int requestWidth, int requestHeight, BitmapFactory.Options options) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options optionT = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decoder returns null and only fills outWidth and
        // outHeight, so no pixel memory is allocated for this pass.
        optionT.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(pathName, optionT);
        // 计算出sampleSize
        int sampleSize = calculateInSampleSize(optionT, requestWidth, requestHeight);
        // A caller-supplied Options object is changed in place: its inSampleSize and
        // inJustDecodeBounds are overwritten below.
        if (options == null) {
            options = optionT;
        }
        // Example: a 2000x1500 file requested at 600x800 gives round(2000/600) = 3; BitmapFactory
        // rounds a sample size down to a power of two, so the image decodes at 1000x750 and
        // changeBitmapSize shrinks it further.
        options.inSampleSize = sampleSize;
        // Must be cleared, because the bounds pass left it true on optionT; if it stayed set, the
        // second decode would return null again.
        options.inJustDecodeBounds = false;
        // Returns null if the file is missing or is not an image.
        return BitmapFactoryInstrumentation.decodeFile(pathName, options);
    }

    /**
     * 图片按比例大小压缩方法
     *
     * @param data
     *            图片的二进制数组
     * @param requestWidth
     *            下一步要求的图片的宽度
     * @param requestHeight
     *            下一步要求的图片的高度
     * @param options
     * 				BitmapOptions选项
     * @return Bitmap
     */
    private static Bitmap getBitmapBySampleSize(byte[] data, int requestWidth, int requestHeight, BitmapFactory.Options options) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options optionT = new BitmapFactory.Options();
        // Bounds-only pass over the bytes; data.length throws a NullPointerException for a null
        // array.
        optionT.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, optionT);
        // 计算出sampleSize
        int sampleSize = calculateInSampleSize(optionT, requestWidth, requestHeight);
        // 第二次解析将inJustDecodeBounds设置为false，

        if (options == null) {
            options = optionT;
        }

        // Same sampling as the path variant; a caller's Options object is overwritten here as
        // well.
        options.inSampleSize = sampleSize;
        // Cleared so the second decode below produces pixels instead of only bounds.
        options.inJustDecodeBounds = false;

        // Decodes the whole array at the chosen sample size; null if the bytes are not an image.
        return BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length, options);

    }

    /**
     * 返回图片大小
     *
     * @param bitmapFile
     *            图片文件
     * @return 图片的宽与高
     *
     */
    public static int[] getBitmapSize(String bitmapFile) {
        // Index 0 holds the width and index 1 the height, as reported by a bounds-only decode that
        // allocates no pixels.
        int[] bitmapSizes = new int[2];
        BitmapFactory.Options optionT = new BitmapFactory.Options();
        optionT.inJustDecodeBounds = true;
        // The return value is ignored; only the out fields of optionT are read.
        BitmapFactoryInstrumentation.decodeFile(bitmapFile, optionT);
        bitmapSizes[0] = optionT.outWidth;
        bitmapSizes[1] = optionT.outHeight;
        return bitmapSizes;
    }

    /**
     * 计算缩放比例图片按比例大小压缩方法 （根据ImageView控件大小进行缩放）
     *
     * @param context
     *            上下文
     * @param resId
     *            图片Id
     * @param requestWidth
     *            下一步要求的图片的宽度
     * @param requestHeight
     *            下一步要求的图片的高度
     * @param options
     *            BitmapOptions选项
     * @return Bitmap
     *            返回Bitmap
     */
    private static Bitmap getBitmapBySampleSize(Context context, int resId, int requestWidth, int requestHeight, BitmapFactory.Options options) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options _options = new BitmapFactory.Options();
        // Bounds pass for the resource; the Resources object is fetched again for each of the two
        // decodes.
        _options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, _options);
        // 计算出sampleSize
        int sampleSize = calculateInSampleSize(_options, requestWidth, requestHeight);
        // 第二次解析将inJustDecodeBounds设置为false，
        if (options == null) {
            // With no caller options, the bounds-pass object is reused for the pixel decode.
            options = _options;
        }
        options.inSampleSize = sampleSize;
        // Reset so the second decodeResource call returns a Bitmap rather than null.
        options.inJustDecodeBounds = false;

        // The result may still be larger than requested; changeBitmapSize in the caller does the
        // exact sizing.
        return BitmapFactoryInstrumentation.decodeResource(context.getResources(), resId, options);

    }

    /**
     * 找到一个合适的inSampleSize
     * ********************************************************
     *
     * @param options
     *            BitmapOptions选项
     * @param reqWidth
     *            下一步要求的图片的宽度
     * @param reqHeight
     *            下一步要求的图片的高度
     * @return int
     *            返回一个合适的inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize;

        // 获取原图片的宽和高
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Only the longer side is compared with its matching requested side; a square image uses
        // the height.
        if (imageHeight >= imageWidth) {
            // Example: 1500 wide by 2000 high at 600x800 gives round(2000/800) = round(2.5) = 3.
            // An image under half the request, such as height 300 for 800, gives 0, which the
            // decoder treats as 1 (no subsampling).
            inSampleSize = Math.round((float)imageHeight / (float)reqHeight);
        } else {
            // Example: 4000x3000 requested at 600x800 gives round(4000/600) = round(6.67) = 7,
            // which the decoder lowers to 4.
            inSampleSize = Math.round((float)imageWidth / (float)reqWidth);
        }

        // 当inSampleSize为1时不进行缩放处理
        return inSampleSize;
    }

    /**
     * 修改图片的宽高 （用于要求固定宽高、固定比例时）
     *
     * @param deWidth
     *            要求的宽度
     * @param deHeight
     *            要求的高度
     * @param bitmap
     *            原图片
     * @return Bitmap
     *            返回Bitmap
     *
     */
    private static Bitmap changeBitmapSizeFixed(float deWidth, float deHeight, Bitmap bitmap) {
        float bHeight;
        float bWidth;
        // Both null and recycled input end here with null; nothing is scaled.
        if (bitmap == null || bitmap.isRecycled()) {
            PALog.e(TAG, "httpFrame 不能改变一个已经被释放的图片的大小");
            return null;
        }
        bHeight = bitmap.getHeight();
        bWidth = bitmap.getWidth();
        // 尺寸无效或原图宽高都小于目标时不缩放
        if (bHeight <= 0 || bWidth <= 0 || (bWidth < deWidth && deHeight > bHeight)) {
            // Returns the same object only when both sides are strictly under the target, e.g.
            // 400x300 for 600x800; if one side reaches its target, the bitmap is scaled, which may
            // enlarge it.
            return bitmap;
        }
        // 按目标宽高缩放
        bitmap = Bitmap.createScaledBitmap(bitmap, (int)deWidth, (int)deHeight, true);
        // The input is not recycled here, and when the size already matches, createScaledBitmap
        // can hand back the input itself, so callers compare references before recycling.
        return bitmap;
    }

    /**
     * Crops a deWidth x deHeight region at (sourceX, sourceY) when the size differs and then
     * recycles the source; the region must lie inside the bitmap or createBitmap throws
     * IllegalArgumentException.
     */
    private static Bitmap cutBitmapSizeFixed(int sourceX, int sourceY, int deWidth, int deHeight, Bitmap bitmap) {
        int bHeight;
        int bWidth;
        if (bitmap == null || bitmap.isRecycled()) {
            PALog.e(TAG, "httpFrame 不能改变一个已经被释放的图片的大小");
            return null;
        }
        bWidth = bitmap.getWidth();
        bHeight = bitmap.getHeight();
        // 尺寸不同时按指定区域截取
        if (bWidth != deWidth || deHeight != bHeight) {
            Bitmap tBitmap = Bitmap.createBitmap(bitmap, sourceX, sourceY, deWidth, deHeight);
            // After a crop the input is recycled, so any other reference to it can no longer be
            // drawn.
            bitmap.recycle();
            System.gc();
            return tBitmap;
        }
        // When the size already matches, no crop happens and the same object comes back, not
        // recycled.
        return bitmap;
    }

    /**
     * 获取当前图片改变后的高度 ****************************************************
     *
     * @param paramHeight
     *            改变前高度
     * @param paramWidth
     *            改变前宽度
     * @param changWidth
     *            要改变的宽度
     * @return 当图片的宽度改变后的高度
     *
     */
    public static float getHeightByNewWidth(float paramHeight, float paramWidth, float changWidth) {
        // Keeps the aspect ratio: height 300, width 400, new width 200 gives 200 / 400 * 300 =
        // 150; a zero width gives Infinity or NaN in float math.
        return changWidth / paramWidth * paramHeight;
    }

    /**
     * 获取当前图片改变后的宽度 *******************************************************
     *
     * @param paramHeight
     *            改变前高度
     * @param paramWidth
     *            改变前宽度
     * @param changHeight
     *            要改变的高度
     * @return 当图片的高度改变后的宽度
     *
     */
    public static float getWidthByNewHeight(float paramHeight, float paramWidth, float changHeight) {
        // Height 300, width 400, new height 150 gives a ratio of 0.5 and a width of 200.
        float contrat = changHeight / paramHeight;
        return paramWidth * contrat;
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path
     *            图片绝对路径
     *
     * @return degree旋转的角度
     */
    public static int readPictureDegree(String path) {
        // An empty path, a directory or a missing file yields 0 without opening ExifInterface.
        if (Tools.isEmpty(path) || !isFile(path)) {
            return 0;
        }
        // The suffix check is case-sensitive, so a name ending in "PNG" still goes on to the EXIF
        // read.
        if (path.endsWith("png")) {// png图片不读取exif
            return 0;
        }
        int degree = 0;

        try {

            // The constructor throws IOException for an unreadable file, which the catch below
            // turns into a result of 0.
            ExifInterface exifInterface = new ExifInterface(path);


            // A missing orientation tag defaults to NORMAL; only the three plain rotations map to
            // degrees, so mirrored orientations also fall to 0.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;

            }

        } catch (IOException e) {
            // Leaves degree at its initial 0, so callers skip rotation on a read failure.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 指定的路径是否是文件
     */
    public static boolean isFile(String filePath) {
        File file;
        try {
            // new File(null) throws NullPointerException, which the catch turns into false.
            file = new File(filePath);

            // True only for an existing regular file; directories and missing paths return false.
            if (file.isFile()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 旋转图片
     *
     * @param degree
     *            旋转角度
     * @param bitmap
     * 			             图片
     * @return Bitmap
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();

        // A 90 degree rotation of a 400x300 bitmap produces 300x400, because createBitmap sizes
        // the output to the rotated bounds.
        matrix.postRotate(degree);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The input is recycled, so callers must use only the returned bitmap; every call in this
        // class passes a degree above 0.
        bitmap.recycle();
        return resizedBitmap;
    }

    /**
     * Receives the saved file path, or null on failure; it is invoked on the worker thread, not on
     * the caller's thread.
     */
    public interface CompressBitmapCallback {
        public void compress(String filePath);
    };

    /**
     * Receives one entry per input path in the same order, with null for paths that failed, or a
     * null array when no paths were given.
     */
    public interface CompressBase64Callback {
        public void finish(String[] resultArrary);
    };

    /**
     * 根据指定的图片路径压缩图片, 结果路径通过回调返回
     *
     * @param cachePath
     *            压缩后图片的缓存目录
     * @param imagePath
     *            图片路径
     * @param maxWidth
     *            图片要求最大宽度
     * @param maxHight
     *            图片要求最大的高度
     * @param callback
     *            回调, 返回空为压缩失败
     */
    public static void compressBitmap(final String cachePath, String imagePath, final int maxWidth, final int maxHight, CompressBitmapCallback callback) {
        // Path-only form: the bitmap argument is null, so the worker decodes from the file.
        compressBitmap(cachePath, null, imagePath, maxWidth, maxHight, callback);
    }

    /**
     * 根据指定的原始图片压缩图片, 结果路径通过回调返回
     *
     * @param cachePath
     *            压缩后图片的缓存目录
     * @param bitmap
     *            原始图片
     * @param maxWidth
     *            图片要求最大宽度
     * @param maxHight
     *            图片要求最大的高度
     * @param callback
     *            回调, 返回空为压缩失败
     */
    public static void compressBitmap(final String cachePath, Bitmap bitmap, final int maxWidth, final int maxHight, CompressBitmapCallback callback) {
        // Bitmap-only form: imagePath is null, so no EXIF rotation is read from disk.
        compressBitmap(cachePath, bitmap, null, maxWidth, maxHight, callback);
    }

    /**
     * @param cachePath
     *            压缩后图片的缓存目录
     * @param bitmap
     * @param maxWidth
     *            图片要求最大宽度
     * @param maxHight
     *            图片要求最大的高度
     * @param callback
     *            回调, 返回空为压缩失败
     */
    private static void compressBitmap(final String cachePath, final Bitmap bitmap, final String imagePath, final int maxWidth,
        final int maxHight, final CompressBitmapCallback callback) {
        // Each call starts its own thread; the caller returns at once, and the callback fires
        // later on that thread.
        new Thread() {
            public void run() {
                String resultPath = "";
                // At least one source is required; otherwise the callback gets null at once.
                if (TextUtils.isEmpty(imagePath) && bitmap == null) {
                    callback.compress(null);
                    return;
                }

                Bitmap cpBitmap;
                // When a path is given it takes precedence, and any bitmap passed with it is
                // ignored.
                if (imagePath != null) {
                    // With both limits positive, the image is sample-decoded and fitted inside the
                    // box without cropping; otherwise it is decoded at full size.
                    if (maxWidth > 0 && maxHight > 0) {
                        cpBitmap = BitmapUtils.getBitmap(imagePath, maxWidth, maxHight, false);
                    } else {
                        cpBitmap = BitmapFactoryInstrumentation.decodeFile(imagePath);
                    }
                } else {
                    // A recycled caller bitmap cannot be read, so it is reported as a failure
                    // instead of being resized.
                    if (bitmap == null || bitmap.isRecycled()) {
                        callback.compress(null);
                        return;
                    }
                    cpBitmap = BitmapUtils.changeBitmapSize(maxWidth, maxHight, bitmap);
                }

                // A failed decode or resize is reported as null and nothing is written.
                if (cpBitmap == null || cpBitmap.isRecycled()) {
                    if (cpBitmap != null) {
                        cpBitmap.recycle();
                    }
                    callback.compress(null);
                    return;
                }

                // Applies the file's EXIF rotation so the saved pixels are upright;
                // rotaingImageView recycles the pre-rotation bitmap and returns a new one.
                int rotateDegree = readPictureDegree(imagePath);
                if (rotateDegree > 0) {
                    cpBitmap = rotaingImageView(rotateDegree, cpBitmap);
                }
                // 根据扩展名选择压缩格式
                String extension = FileUtil.getExtensionName(imagePath);

                // Only a "jpg" extension in any case selects JPEG, so "jpeg" and all other
                // extensions are saved as PNG.
                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
                if (EXTENSION_IMG_JPEG.equalsIgnoreCase(extension)) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                } else {
                    compressFormat = Bitmap.CompressFormat.PNG;
                }
                // 将bitmap进行存储形成文件
                resultPath = FileUtil.saveBitmap(cachePath, cpBitmap, compressFormat, extension);

                // The path from FileUtil.saveBitmap is passed on as is, before the bitmap is
                // released.
                callback.compress(resultPath);
                // 释放内存
                if (cpBitmap != bitmap) {
                    // Recycles only a bitmap this method created; when the resize handed back the
                    // caller's own bitmap (for example one already inside the box), it is left for
                    // the caller.
                    cpBitmap.recycle();
                }
            }
        }.start();
    }

    /**
     * @param cachePath
     *            压缩后图片的缓存目录
     * @param bitmap
     *            图片
     * @param maxWidth
     *            图片要求最大宽度
     * @param maxHight
     *            图片要求最大的高度
     * @param callback
     *            回调, 返回空为压缩失败
     */
    public static void compressBitmapMI(final String cachePath, final Bitmap bitmap, final int maxWidth, final int maxHight,
        final CompressBitmapCallback callback) {
        // Bitmap-only variant that always writes JPEG on its own thread.
        new Thread() {
            public void run() {
                String resultPath = "";
                if (bitmap != null) {

                    // A recycled input gets a null callback, just like a null input.
                    if (bitmap == null || bitmap.isRecycled()) {
                        callback.compress(null);
                        return;
                    }

                    // Fitted inside maxWidth x maxHight without cropping.
                    Bitmap cpBitmap = BitmapUtils.changeBitmapSize(maxWidth, maxHight, bitmap);
                    if (cpBitmap == null || cpBitmap.isRecycled()) {
                        if (cpBitmap != null) {
                            cpBitmap.recycle();
                        }
                        // On this path the method returns without calling the callback.
                        return;
                    }

                    // The output is always JPEG, whatever the source was.
                    String extension = EXTENSION_IMG_JPEG;

                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                    // 将bitmap进行存储形成文件
                    String zipFileName = FileUtil.saveBitmap(cachePath, cpBitmap, compressFormat, extension);
                    // The image is saved first so that an orientation tag can be read back from
                    // the written file; any rotation is applied to cpBitmap before the second
                    // save.
                    int rotateDegree = readPictureDegree(zipFileName);
                    if (rotateDegree > 0) {
                        cpBitmap = rotaingImageView(rotateDegree, cpBitmap);
                    }

                    // The first, intermediate file is deleted, so only the file from the second
                    // save remains.
                    if (zipFileName != null) {
                        File file = new File(zipFileName);
                        file.delete();
                    }

                    // The second save writes the possibly rotated bitmap; its path is what the
                    // callback receives.
                    resultPath = FileUtil.saveBitmap(cachePath, cpBitmap, compressFormat, extension);

                    callback.compress(resultPath);
                    // 释放内存
                    if (cpBitmap != bitmap) {
                        // Released only if it is not the caller's bitmap, for the same reason as
                        // in compressBitmap.
                        cpBitmap.recycle();
                    }
                } else {
                    callback.compress(null);
                }
            }
        }.start();
    }

    /**
     * 根据指定的图片路径压缩图片并转化为base64编码, 以jpg格式压缩
     *
     * @param imagePath
     *            图片路径
     * @param callback
     *            回调, 返回压缩后的base64[]
     */
    public static void getBitmapBase64(String imagePath, final CompressBase64Callback callback) {
        // Single-path shortcut with a 600x800 box and JPEG quality 100.
        getBitmapBase64(new String[] { imagePath }, callback, 600, 800, 100);
    }

    /**
     * 根据指定的图片路径压缩图片并转化为base64编码, 以jpg格式压缩
     *
     * @param imgaePathArrary
     *            图片路径组
     * @param callback
     *            回调, 返回压缩后的base64[], 路径组为空时返回空
     * @param maxWidth
     *            图片要求最大宽度
     * @param maxHight
     *            图片要求最大的高度
     * @param qulity
     *            压缩质量
     * @return 始终返回null, 结果通过回调返回
     */
    public static String getBitmapBase64(final String[] imgaePathArrary, final CompressBase64Callback callback, final int maxWidth,
        final int maxHight, final int qulity) {
        // One thread handles every path in turn and calls finish once, after all of them are done.
        new Thread() {
            public void run() {
                if (imgaePathArrary != null && imgaePathArrary.length > 0) {
                    // Index i of the result matches index i of the input; a path that cannot be
                    // decoded leaves a null entry.
                    String[] base64Arrary = new String[imgaePathArrary.length];
                    for (int i = 0; i < imgaePathArrary.length; i++) {
                        base64Arrary[i] = bitmapToBase64(imgaePathArrary[i], maxWidth, maxHight, qulity);
                    }
                    callback.finish(base64Arrary);
                } else {
                    // A null or empty path array gives finish(null).
                    callback.finish(null);
                    return;
                }
            }
        }.start();
        // The string result is always null; the encoded images arrive only through the callback.
        return null;
    }

    /**
     * The cachePath parameter here is the image file to encode, not a directory.
     */
    private static String bitmapToBase64(String cachePath, int maxWidth, int maxHight, int qulity) {
        String resultPath = null;
        // An empty path gives null without any decode.
        if (TextUtils.isEmpty(cachePath)) {
            return resultPath;
        }

        Bitmap cpBitmap = null;
        if (cachePath != null) {
            // Same decode choice as compressBitmap: sampled and fitted when both limits are
            // positive, a full decode otherwise.
            if (maxWidth > 0 && maxHight > 0) {
                cpBitmap = BitmapUtils.getBitmap(cachePath, maxWidth, maxHight, false);
            } else {
                cpBitmap = BitmapFactoryInstrumentation.decodeFile(cachePath);
            }
        }

        // Rotation is applied only to a successfully decoded, live bitmap.
        if (cpBitmap != null && !cpBitmap.isRecycled()) {
            int rotateDegree = readPictureDegree(cachePath);
            if (rotateDegree > 0) {
                cpBitmap = rotaingImageView(rotateDegree, cpBitmap);
            }
        }
        // A null bitmap from a failed decode becomes a null string in the JPEG encoder.
        return bitmapToBase64(cpBitmap, qulity);
    }

    /**
     * Always encodes as JPEG at the given quality (0 to 100) and does not recycle the bitmap; a
     * null bitmap returns null.
     */
    public static String bitmapToBase64(Bitmap bitmap, int qulity) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();

                // JPEG output carries no alpha, so transparent areas are not kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, qulity, baos);

                byte[] bitmapBytes = baos.toByteArray();

                // Base64.DEFAULT breaks the output into lines, which is why the next step strips
                // "\n" to give one continuous string.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

                // 去除换行符
                result = result.replaceAll("\n", "");
            }
        } catch (Exception e) {
            // On an exception before the assignment, the method returns null.
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    // Closing a ByteArrayOutputStream does not discard its bytes; this only
                    // finishes the stream.
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static Bitmap base64ToBitmap(String base64) {
        // Base64.decode throws IllegalArgumentException for malformed input.
        byte[] bitmapBytes = android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
        // Returns null if the decoded bytes are not an image.
        return BitmapFactoryInstrumentation.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
    }

    /**
     * 根据url中带的宽高计算显示大小, 带宽高的url格式如 xxxx_110x110_mo_.png
     * 解析不出宽高或宽高不小于原始宽高时, 取原始宽高的2/3;
     * 宽或高大于500时缩小为2/3
     */
    public static BitmapSize getBitmapSizeByKey(String bitmapUrl, int oriW, int oriH) {

        // Width and height start at 1, but every branch below overwrites them before use.
        BitmapSize size = new BitmapSize();

        int width = 1;
        int height = 1;

        // A name without "_mo_." sets height to oriH, so the final check always takes its first
        // branch. Example: 900x600 gives 400x600, and because height >= 600 the result becomes
        // 900*2/3 x 600*2/3 = 600x400.
        if (!TextUtils.isEmpty(bitmapUrl)) {
            if (!bitmapUrl.contains("_mo_.")) {
                width = (oriH * 2) / 3;
                height = oriH;
            } else {
                // Example: "a_110x110_mo_.png" becomes "a_110x110.png", and the text between the
                // last "_" and the last "." is "110x110".
                bitmapUrl = bitmapUrl.replace("_mo_.", ".");

                int index1 = bitmapUrl.lastIndexOf("_");
                int index2 = bitmapUrl.lastIndexOf(".");
                String imgWAndH = null;
                // If no "." follows the last "_", the size text runs to the end of the name; with
                // no "_" at all, index1 is -1 and the substring starts at 0.
                if (index2 > index1) {
                    imgWAndH = bitmapUrl.substring(index1 + 1, index2);
                } else {
                    imgWAndH = bitmapUrl.substring(index1 + 1, bitmapUrl.length());
                }

                String[] wAndHArrary = imgWAndH.split("x");
                // Without a "WxH" pair the original size is used, which the final check then cuts
                // to two thirds.
                if (wAndHArrary.length < 2) {
                    width = oriW;
                    height = oriH;
                } else {
                    // Non-numeric parts throw NumberFormatException, which this method does not
                    // catch.
                    width = Integer.valueOf(wAndHArrary[0]);
                    height = Integer.valueOf(wAndHArrary[1]);
                }
            }
        } else {
            width = oriW;
            height = oriH;
        }

        // A parsed size at or above the original on either side falls back to two thirds of the
        // original; e.g. 110x110 against 300x300 stays 110x110.
        if (width >= oriW || height >= oriH) {
            width = oriW;
            height = oriH;
            width = (width * 2) / 3;
            height = (height * 2) / 3;

        } else if (width > MIN_WIDTH || height > MIN_HEIGHT) {
            width = (width * 2) / 3;
            height = (height * 2) / 3;
        }

        size.setWidth(width);
        size.setHeight(height);

        return size;
    }

    /**
     * 从文件或者url中获取图片大小,用默认的最小值进行比较，减少内存的使用
     *
     * @param imgPath
     * @param defaultWidth
     * @param defaultHeight
     * @return
     */
    public static BitmapSize getSmallBitmapSize(String imgPath, int defaultWidth, int defaultHeight) {
        BitmapSize outSize = null;
        PALog.i(TAG, "getSmallBitmapSize 图片url:" + imgPath);
        // A non-positive default width or height makes the method return null.
        if (defaultWidth > 0 && defaultHeight > 0) {
            outSize = new BitmapSize();
            // With a null path, the defaults are used as is and no cut is requested.
            if (imgPath == null) {
                outSize.setWidth(defaultWidth);
                outSize.setHeight(defaultHeight);
                outSize.setCut(false);
            } else {
                boolean isGif = false;
                int width = defaultWidth;
                int height = defaultHeight;
                // isGif is true only on this local-file branch, and it alone enables the
                // sample-size reduction further down.
                if (new File(imgPath).exists()) {
                    isGif = true;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactoryInstrumentation.decodeFile(imgPath, options);
                    width = options.outWidth;
                    height = options.outHeight;
                    int degree = readPictureDegree(imgPath);
                    // EXIF rotation of 90 or 270 swaps the bounds, because the decoder reports
                    // them before rotation.
                    if (degree == 90 || degree == 270) {
                        width = options.outHeight;
                        height = options.outWidth;
                    }
                } else {
                    isGif = false;
                    try {

                        // Remote names with the "_WxH_mo_." pattern are parsed the same way as in
                        // getBitmapSizeByKey.
                        if (imgPath.contains("_mo_.")) {
                            imgPath = imgPath.replace("_mo_.", ".");

                            int index1 = imgPath.lastIndexOf("_");
                            int index2 = imgPath.lastIndexOf(".");
                            String imgWAndH = null;
                            if (index2 > index1) {
                                imgWAndH = imgPath.substring(index1 + 1, index2);
                            } else {
                                imgWAndH = imgPath.substring(index1 + 1, imgPath.length());
                            }

                            String[] wAndHArrary = imgWAndH.split("x");
                            if (wAndHArrary.length < 2) {
                                PALog.i(TAG, "getSmallBitmapSize 图片url宽高格式不对，图片url:" + imgPath);
                                width = defaultWidth;
                                height = defaultHeight;
                                isGif = false;
                            } else {
                                width = Integer.valueOf(wAndHArrary[0]);
                                height = Integer.valueOf(wAndHArrary[1]);
                            }
                        } else {
                            // Without the pattern, a 3:4 portrait box is assumed, e.g. a 400x400
                            // default gives 300x400.
                            width = defaultHeight * 3 / 4;
                            height = defaultHeight;
                        }

                    } catch (Exception e) {
                        // Any parse failure falls back to the defaults with no sample reduction.
                        width = defaultWidth;
                        height = defaultHeight;
                        isGif = false;
                    }
                }

                // A side ratio of 8 or more marks the image as a big picture and selects crop
                // sizing below.
                if (isOutSize(width, height)) {
                    outSize.setCut(true);
                    outSize.setIsBigPic(true);
                } else {
                    outSize.setCut(false);
                    outSize.setIsBigPic(false);
                }
                PALog.i(TAG, "getSmallBitmapSize 获取到的图片宽高:width:" + width + " height:" + height);
                int[] size;
                if (isGif) {
                    // Example: a local 4000x3000 file with 400x400 defaults gets factor 4, giving
                    // 1000x750, which the zoom step then turns into 400x300.
                    int inSampleSize = calculateInSampleSize(width, height, defaultWidth, defaultHeight);
                    width = width / inSampleSize;
                    height = height / inSampleSize;
                }

                if (outSize.isCut()) {
                    // Crop sizing just limits each default side to the image size.
                    size = getBitmapCutSize(width, height, defaultWidth, defaultHeight);
                } else {
                    size = getBitmapZoomSize(width, height, defaultWidth, defaultHeight);
                }
                outSize.setWidth(size[0]);
                outSize.setHeight(size[1]);
                // The cut flag is reset to false before returning, so callers see only the
                // isBigPic result of the ratio test.
                outSize.setCut(false);
            }
        }
        return outSize;
    }

    public static int calculateInSampleSize(int imgWidth, int imgHeight, int reqWidth, int reqHeight) {
        // 设置默认值，表示不缩放
        int zoomSize = 1;

        // If either side is already at or under its request, no reduction is applied and 1 is
        // returned.
        if (imgHeight <= reqHeight || imgWidth <= reqWidth) {
            return zoomSize;
        }

        // Doubles the factor until one side fits, then halves it once if that side fell strictly
        // below the request. For 4000x3000 at 400x400, factors 1, 2 and 4 leave both sides large,
        // 8 gives height 375 < 400, so the result is 4.
        while (true) {
            if ((imgHeight / zoomSize) <= reqHeight) {
                if ((((imgHeight / zoomSize) < reqHeight)) && (zoomSize != 1)) {
                    zoomSize = zoomSize / 2;
                }
                break;
            }
            if ((imgWidth / zoomSize) <= reqWidth) {
                if ((((imgWidth / zoomSize) < reqWidth)) && (zoomSize != 1)) {
                    zoomSize = zoomSize / 2;
                }
                break;
            }
            zoomSize *= 2;
        }

        long pixelNum = (imgWidth * imgHeight) / zoomSize;
        long maxPixelNum = (reqWidth * reqHeight) * 2;
        while (pixelNum > maxPixelNum) {
            pixelNum = pixelNum / 2;
        }

        // Always a power of two, at least 1.
        return zoomSize;
    }

    public static boolean isOutSize(int bitmapWidth, int bitmapHeight) {
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            // Integer division: 800x100 gives 8 and counts as oversize, while 790x100 gives 7 and
            // does not.
            if (bitmapHeight / bitmapWidth >= 8 || bitmapWidth / bitmapHeight >= 8) {
                return true;
            }
        }
        return false;
    }

    public static boolean isOutSize(Context context, int bitmapWidth, int bitmapHeight) {
        // Non-positive sizes are never oversize.
        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            return false;
        }
        // Tall images must be over 1.5 screen heights and at least 5 times taller than wide; wide
        // images must be over 2 screen widths and at least 5 times wider than tall. Square images
        // always return false.
        if (bitmapHeight > bitmapWidth && bitmapHeight > (getScreenHeight(context) * 1.5)) {
            if (bitmapHeight / bitmapWidth >= 5) {
                return true;
            }
        } else if (bitmapWidth > bitmapHeight && bitmapWidth > (getScreenWidth(context) * 2)) {
            if (bitmapWidth / bitmapHeight >= 5) {
                return true;
            }
        }
        return false;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Width of the default display in pixels, as reported by WindowManager.
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        return screenHeight;
    }

    /**
     * Shared resize step for every getBitmap variant; a null or recycled input logs and returns
     * null.
     */
    public static Bitmap changeBitmapSize(int deWidth, int deHeight, boolean isCut, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            PALog.e(TAG, "httpFrame 不能改变一个已经被释放的图片的大小");
            return null;
        }
        if (isCut) {
            // Example: a 1000x750 bitmap with a 600x800 request and isCut true gives a clamped
            // target of 600x750, then a centred crop.
            int[] computeSize = getBitmapCutSize(bitmap.getWidth(), bitmap.getHeight(), deWidth, deHeight);
            bitmap = changeBitmapSizeForClip(computeSize[0], computeSize[1], bitmap);
        } else {
            // Example: 1000x750 with a 600x800 request and isCut false gives 600x450, so the
            // aspect ratio is kept inside the box.
            int[] computeSize = getBitmapZoomSize(bitmap.getWidth(), bitmap.getHeight(), deWidth, deHeight);
            if (computeSize != null) {
                bitmap = changeBitmapSizeFixed(computeSize[0], computeSize[1], bitmap);
            }
        }
        return bitmap;
    }

    /**
     * 对图片进行剪切，传入的原图可能小于剪切的宽度和高度，所以先确保原图大于目的图，然后剪切
     *
     * @param deWidth
     * @param deHeight
     * @param bitmap
     * @return
     */
    public static Bitmap changeBitmapSizeForClip(float deWidth, float deHeight, Bitmap bitmap) {
        // Scales the bitmap so that it covers the target on both sides, then crops the centre;
        // neither the input nor the intermediate scaled bitmap is recycled here.
        float zoomWidth = 0;
        float zoomHeight = 0;

        // Starts from the larger target side; the two checks below enlarge the scale if the other
        // side would come out short.
        if (deHeight >= deWidth) {
            zoomHeight = deHeight;// 缩放后bitmap的height,object == target
            zoomWidth = (zoomHeight * bitmap.getWidth()) / bitmap.getHeight();// 缩放相同比例的zoomWidth;
        } else {
            zoomWidth = deWidth;
            zoomHeight = (deWidth * bitmap.getHeight()) / bitmap.getWidth();
        }

        if (zoomWidth < deWidth) {
            zoomWidth = deWidth;
            zoomHeight = (deWidth * bitmap.getHeight()) / bitmap.getWidth();
        }
        if (zoomHeight < deHeight) {
            zoomHeight = deHeight;
            zoomWidth = (deHeight * bitmap.getWidth()) / bitmap.getHeight();
        }

        // Example: a 1000x750 bitmap with a 600x750 target scales to 1000x750, and x =
        // (1000-600)/2 = 200, y = 0, so the crop takes the middle 600 columns.
        float x = (Math.abs(deWidth - zoomWidth)) / 2;
        float y = (Math.abs(deHeight - zoomHeight)) / 2;

        Bitmap resultBitmap = Bitmap.createScaledBitmap(bitmap, (int)zoomWidth, (int)zoomHeight, true);

        // The crop offsets plus the target size must fit inside the scaled bitmap, which the
        // covering scale above ensures.
        resultBitmap = Bitmap.createBitmap(resultBitmap, (int)x, (int)y, (int)deWidth, (int)deHeight, null, false);

        return resultBitmap;
    }

    /**
     * 获取截取后的大小
     *
     * @param bWidth
     * @param bHeight
     */
    public static int[] getBitmapCutSize(int bWidth, int bHeight, int deWidth, int deHeight) {
        // A zero source size returns the target unchanged.
        if (bWidth == 0 || bHeight == 0) {
            return new int[] { deWidth, deHeight };
        }
        // Each side is capped at the source size, so a later crop never asks for more pixels than
        // exist.
        deWidth = bWidth > deWidth ? deWidth : bWidth;
        deHeight = bHeight > deHeight ? deHeight : bHeight;
        PALog.i(TAG, "getBitmapCutSize 计算后的宽高:" + deWidth + ":" + deHeight);
        return new int[] { deWidth, deHeight };
    }

    /**
     * 放缩图片,根据需求适用 min（deWidth/bWidth，deHeight/bHeight）进行缩放
     *
     * @param bWidth
     *            待改变的图片宽
     * @param bHeight
     *            待改变的图片高
     * @param deWidth
     *            要转变成的图片宽
     * @param deHeight
     *            要转变成的图片高
     * @return int[] newWHArray 转变后的图片的宽,高
     */
    public static int[] getBitmapZoomSize(int bWidth, int bHeight, int deWidth, int deHeight) {
        // A zero source size returns the target unchanged.
        if (bWidth == 0 || bHeight == 0) {
            return new int[] { deWidth, deHeight };
        }
        float zoomHeight = 0;
        float zoomWidth = 0;

        // Fits by the longer side first; the two checks below cap whichever side still exceeds the
        // box.
        if (bHeight >= bWidth) {

            zoomHeight = deHeight;// 缩放后bitmap的height,object == target
            // Integer multiply and divide happen before the float conversion, so fractions are
            // dropped: 750x1000 into 600x800 gives width 750*800/1000 = 600.
            zoomWidth = (bWidth * deHeight) / bHeight;// 缩放相同比例的zoomWidth;
            PALog.i("tempBitmap height >= width", "bWidth:" + zoomWidth + "--height" + deHeight);
        } else {
            zoomWidth = deWidth;
            zoomHeight = (deWidth * bHeight) / bWidth;
        }

        // Example: 300x1000 into 600x200 first gives 60x200, which already fits, so neither cap
        // applies.
        if (zoomWidth > deWidth) {
            zoomWidth = deWidth;
            zoomHeight = (deWidth * bHeight) / bWidth;
        }

        if (zoomHeight > deHeight) {
            zoomHeight = deHeight;
            zoomWidth = (bWidth * deHeight) / bHeight;
        }

        // A very thin image can produce 0 by integer division (1x1000 into 600x800 gives 0 width);
        // the full box side is used instead, so the aspect ratio is not kept in that case.
        if (zoomWidth == 0) {
            zoomWidth = deWidth;
        }

        if (zoomHeight == 0) {
            zoomHeight = deHeight;
        }
        // The result can be larger than the source (100x100 into 600x800 gives 600x600);
        // changeBitmapSizeFixed leaves a bitmap unscaled only when both of its sides are under the
        // target.
        return new int[] { (int)zoomWidth, (int)zoomHeight };
    }

    /**
     * 从uri中获取Bitmap
     *
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        // Throws FileNotFoundException, an IOException, when the URI cannot be opened for reading.
        ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        try {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // Returns null when the content is not a decodable image; the decode is at full size
            // with no sampling.
            Bitmap image = BitmapFactoryInstrumentation.decodeFileDescriptor(fileDescriptor);
            return image;
        } finally {
            // The descriptor is closed in every case; the Bitmap is fully decoded by then, so it
            // stays usable after the close.
            parcelFileDescriptor.close();
        }

    }

}
