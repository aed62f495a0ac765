/*
 * Static Android bitmap helpers that decode images from streams, byte arrays, files, assets, raw
 * resources and views, then crop, round, rotate, scale, save or recompress them. Most decoders
 * share one pattern: open a source, decode through the instrumented factory wrapper, close the
 * source in a finally block via closeStream, and return null when anything fails, after printing
 * the stack trace. The size-aware loaders decode twice, first with inJustDecodeBounds to read the
 * dimensions, then again with a computed inSampleSize, reopening the source between passes.
 * getBitmapOptions supplies the shared RGB_565, purgeable decode settings used by most loaders.
 */
package com.garnonia.lib.androidtools.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;

@Instrumented
public class BitmapTool {
    /**
     * Buffers the whole stream into memory in 1 KB reads, closes both streams, then decodes with
     * screen-based subsampling; on a read error bytes stays null and the result is null.
     */
    public static Bitmap getBitmap(Context context, InputStream inputStream) {
        Bitmap bitmap = null;
        int length;
        byte[] buff = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] bytes = null;
        try {
            while ((length = inputStream.read(buff)) != -1) {
                outputStream.write(buff, 0, length);
            }
            bytes = outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(outputStream);
            closeStream(inputStream);
        }
        // Null options selects the branch that picks a sample size from the default display size.
        bitmap = getBitmap(context, null, bytes);
        return bitmap;
    }

    /**
     * With caller options the bytes are decoded as-is; with null options the image is first
     * measured, then subsampled so it roughly fits the display.
     */
    public static Bitmap getBitmap(Context context, Options options, byte[] bytes) {
        Bitmap bitmap = null;
        if (bytes != null) {
            if (options != null) {
                bitmap = BitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length, options);
            } else {
                Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                options = new Options();
                options.inJustDecodeBounds = true;
                bitmap = BitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length,
                        options);
                // Example: a 4000x3000 image on a 1080x1920 display gives sizeX = ceil(4000/1080)
                // = 4 and sizeY = ceil(3000/1920) = 2, so inSampleSize becomes 4.
                int sizeY = (int)Math.ceil(options.outHeight / (float)height);
                int sizeX = (int)Math.ceil(options.outWidth / (float)width);
                // Subsampling applies only when both dimensions exceed the display; if only one
                // does, the image decodes at full size.
                if (sizeY > 1 && sizeX > 1) {
                    options.inSampleSize = sizeY > sizeX ? sizeY : sizeX;
                }
                options.inJustDecodeBounds = false;
                bitmap = BitmapFactoryInstrumentation.decodeByteArray(bytes, 0, bytes.length,
                        options);
            }
        }
        return bitmap;
    }

    /**
     * Dispatches on the runtime type: a File decodes from its absolute path, a String without a
     * path separator is treated as an asset name, a String with one as a file path, and a View
     * returns its drawing cache; any other type reaches decodeFile with a null path.
     */
    public static final Bitmap getBitmap(Object realObj, AssetManager assetMgr) {
        String perch = null;
        Bitmap bitmap = null;
        if (realObj instanceof File) {
            perch = ((File)realObj).getAbsolutePath();
        } else if (realObj instanceof String) {
            perch = (String)realObj;
            if (!perch.contains(File.separator)) {
                Options options = getBitmapOptions();
                InputStream inputStream = null;
                try {
                    inputStream = assetMgr.open(perch);
                    bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream, null, options);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeStream(inputStream);
                }
                return bitmap;
            }
        } else if (realObj instanceof View) {
            View view = (View)realObj;
            // The cache must be built before getDrawingCache can return the view's rendered
            // pixels.
            view.buildDrawingCache();
            Bitmap temp = view.getDrawingCache();
            return temp;
        }
        return BitmapFactoryInstrumentation.decodeFile(perch, null);
    }

    public static final Bitmap getBitmap(String path, AssetManager assetMgr) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = assetMgr.open(path);
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream, null,
                    getBitmapOptions());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return bitmap;
    }

    /**
     * Uses the ceiling of each dimension ratio, applied only when both exceed the requested size,
     * unlike the file variant below, which uses getInSampleSize.
     */
    public static final Bitmap getBitmapConsideringSize(String path, AssetManager assetMgr,
            int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = assetMgr.open(path);
            Options temp = new Options();
            temp.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeStream(inputStream, null, temp);
            int sizeX = (int)Math.ceil(temp.outWidth / (float)reqWidth);
            int sizeY = (int)Math.ceil(temp.outHeight / (float)reqHeight);
            Options options = getBitmapOptions();
            if (sizeX > 1 && sizeY > 1) {
                options.inSampleSize = sizeX > sizeY ? sizeX : sizeY;
            }
            // The bounds-only pass has consumed the asset stream, so it is closed and reopened for
            // the real decode.
            closeStream(inputStream);
            inputStream = assetMgr.open(path);
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return bitmap;
    }

    public static final Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream, null,
                    getBitmapOptions());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return bitmap;
    }

    /**
     * Example: a 4000x3000 file requested at 1000x1000 gets inSampleSize 4 from getInSampleSize,
     * then decodes with the RGB_565 options.
     */
    public static final Bitmap getBitmapConsideringSize(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(new File(path));
            Options options = new Options();
            options.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeStream(inputStream, null, options);
            int inSampleSize = getInSampleSize(options, reqWidth, reqHeight);
            Options bitmapOptions = getBitmapOptions();
            bitmapOptions.inSampleSize = inSampleSize;
            // The first stream has been read by the bounds pass; a fresh FileInputStream is needed
            // for the pixel decode.
            inputStream.close();

            inputStream = new FileInputStream(new File(path));
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream, null, bitmapOptions);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return bitmap;
    }

    /**
     * Reads outWidth and outHeight, so the options must come from a bounds-only decode; returns 1
     * when the image already fits both requested dimensions.
     */
    public static int getInSampleSize(Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Unlike the ceiling-based variants, subsampling starts when either dimension is larger
        // than requested.
        if (height > reqHeight || width > reqWidth) {
            // Example: 3000x2000 requested at 1000x1000 gives ratios 3.0 and 2.0, rounded to 3 and
            // 2, so 3 is returned; 1200 against 1000 rounds to 1, meaning no reduction.
            float heightRatio = height * 1.0f / reqHeight;
            float widthRatio = width * 1.0f / reqWidth;
            // Take the larger of the two rounded ratios as inSampleSize.
            inSampleSize = Math.round(heightRatio) > Math.round(widthRatio) ? Math
                    .round(heightRatio) : Math.round(widthRatio);
        }
        return inSampleSize;
    }

    public static final Bitmap getBitmap(Context mContext, int drawable) {
        Options options = getBitmapOptions();
        return getBitmap(mContext.getResources(), drawable, options);
    }

    /**
     * The caller's options object is modified in place, switched to RGB_565 and purgeable before
     * the decode.
     */
    public static final Bitmap getBitmap(Context ctx, int resId, Options options) {
        getBitmapOptions(options);
        return getBitmap(ctx.getResources(), resId, options);
    }

    /**
     * With inJustDecodeBounds set, the decode fills only outWidth, outHeight and outMimeType; any
     * returned bitmap is recycled, and the options carry the dimensions back to the caller.
     */
    public static final Options getBitmapOptions(Context ctx, int resId) {
        Options options = getBitmapOptions();
        options.inJustDecodeBounds = true; // 只解析尺寸大小
        Bitmap bitmap = getBitmap(ctx.getResources(), resId, options);
        if (bitmap != null) {
            recycleBitmap(bitmap);
        }
        return options;
    }

    /**
     * Only a missing resource is caught, and it yields null; the TypedValue is filled by
     * openRawResource but not read here.
     */
    public static final Bitmap getBitmap(Resources res, int resourceId, Options options) {
        Bitmap bitmap = null;
        TypedValue typedValue = new TypedValue();
        InputStream inputStream = null;
        try {
            inputStream = res.openRawResource(resourceId, typedValue);
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream, null, options);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return bitmap;
    }

    /**
     * Opens the raw resource only to learn its density, then closes it at once.
     */
    public static final Bitmap decodeResource(Resources res, int resourceId) {
        TypedValue value = new TypedValue();
        closeStream(res.openRawResource(resourceId, value));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Matching the target density to the resource's own density leaves the decoded bitmap at
        // the file's pixel size, with no scaling to the screen density.
        opts.inTargetDensity = value.density;

        return BitmapFactoryInstrumentation.decodeResource(res, resourceId, opts);
    }

    /**
     * Reuses the first options argument if given, otherwise creates one; further arguments are
     * ignored, and the returned object is the caller's own when one was passed.
     */
    public static final Options getBitmapOptions(Options... options) {
        Options optionTemp = null;
        if (options != null && options.length != 0) {
            optionTemp = options[0];
        } else {
            optionTemp = new Options();
        }
        optionTemp.inPurgeable = true;
        optionTemp.inInputShareable = true;
        optionTemp.inPreferredConfig = Config.RGB_565;
        return optionTemp;
    }

    /**
     * Accepts any object and quietly ignores types other than the four handled; close failures are
     * printed, never rethrown.
     */
    public static final void closeStream(Object obj) {
        if (obj != null) {
            if (obj instanceof InputStream) {
                InputStream temp = (InputStream)obj;
                try {
                    temp.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (obj instanceof OutputStream) {
                OutputStream temp = (OutputStream)obj;
                try {
                    temp.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (obj instanceof HttpURLConnection) {
                HttpURLConnection temp = (HttpURLConnection)obj;
                temp.disconnect();
            } else if (obj instanceof BufferedReader) {
                try {
                    BufferedReader temp = (BufferedReader)obj;
                    temp.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * bitmap的回收,调用方需保证这些bitmap已不再被任何页面使用,否则该页面的图片会被清除
     */
    public static final synchronized void recycleBitmap(Bitmap... bitmaps) {
        // Null array entries are skipped; the method is synchronized on the class, so concurrent
        // recycle calls run one at a time.
        if (bitmaps != null && bitmaps.length > 0) {
            for (Bitmap bitmap : bitmaps) {
                if (bitmap != null) {
                    bitmap.recycle();
                    System.runFinalization();
                }
            }
        }
    }

    /**
     * 只获取通知栏的高度
     */
    public final static int getStatusBarHeight(Context context) {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            // Reads the status bar dimension id reflectively from the platform's internal resource
            // class; if that class or field is not found, the catch leaves the height at 0.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The static field value is the resource id, turned into an int through its string
            // form before being resolved to pixels.
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * Draws a rounded rectangle as a mask, then draws the source with SRC_IN so only pixels inside
     * the mask remain; ARGB_8888 keeps the cut-off corners transparent.
     */
    public static final Bitmap toRoundCorner(Bitmap bitmap, int pixel) {
        Bitmap roundCornerBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Config.ARGB_8888);// 定义一张空白位图
        Canvas canvas = new Canvas(roundCornerBmp);
        Paint paint = new Paint();// 画笔
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());// 定义的矩形大小(等同于要绘制bitmap的大小)
        RectF rectF = new RectF(rect);
        float roundPx = pixel;
        paint.setAntiAlias(true);// 防锯齿
        canvas.drawARGB(0, 0, 0, 0);// 绘制一层透明
        paint.setColor(0xff424242);// 设定颜色
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画上一层圆角矩形,作为后面的蒙层
        // 设置相交取出原bitmap中覆盖蒙层圆角矩形的部分
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);// 绘制原bitmap
        return roundCornerBmp;
    }

    /**
     * @param pixel 圆角大小
     * @param roundBottom true时,底部保持直角,只有顶部的圆角
     */
    public static final Bitmap toRoundCorner(Bitmap bitmap, int pixel, boolean roundBottom) {
        if (!roundBottom) {
            return toRoundCorner(bitmap, pixel);
        }
        // pixel must be greater than zero and no larger than the height, since the bottom strip
        // createBitmap call rejects a zero or out-of-range strip.
        Bitmap roundCornerBmp = null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 截取原图底部一条,用于覆盖底部的圆角
        Bitmap bitmapTemp = Bitmap.createBitmap(bitmap, 0, height - pixel, width, pixel);

        roundCornerBmp = Bitmap.createBitmap(width, bitmap.getHeight(), Config.ARGB_8888);// 定义一张空白位图
        Canvas canvas = new Canvas(roundCornerBmp);
        Paint paint = new Paint();// 画笔
        Rect rect = new Rect(0, 0, width, height);// 定义的矩形大小(等同于要绘制bitmap的大小)
        RectF rectF = new RectF(rect);
        float roundPx = pixel;
        paint.setAntiAlias(true);// 防锯齿
        canvas.drawARGB(0, 0, 0, 0);// 绘制一层透明
        paint.setColor(0xff424242);// 设定颜色
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画上一层圆角矩形,作为后面的蒙层
        // 设置相交取出原bitmap中覆盖蒙层圆角矩形的部分
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);// 绘制原bitmap
        // Pasting the untouched bottom strip of height pixel over the result replaces the rounded
        // bottom corners with square ones.
        canvas.drawBitmap(bitmapTemp, 0, height - pixel, null);
        return roundCornerBmp;
    }

    /**
     * 图片的缩放方法
     * 
     * @param bgimage 源图片资源
     * @param newWidth 缩放后宽度
     * @param newHeight 缩放后高度
     */
    public static Bitmap zoomBitmap(Bitmap bgimage, int newWidth, int newHeight) {
        // extractThumbnail scales and center-crops, so the result is exactly newWidth by newHeight
        // even when the aspect ratio differs.
        Bitmap bitmap = ThumbnailUtils.extractThumbnail(bgimage, newWidth, newHeight);
        return bitmap;
    }

    /**
     * rotate the bitmap
     * 
     * @param alpha rotation in degrees
     */
    public static Bitmap rotate(Bitmap origin, int alpha) {
        // A null bitmap or a zero angle is returned unchanged without any allocation.
        if (origin == null || alpha == 0) {
            return origin;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Rotating about the center keeps the image centered; createBitmap then sizes the output
        // to the rotated bounds.
        matrix.setRotate(alpha, width / 2f, height / 2f);
        try {
            Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
            if (origin != newBM) {
                return newBM;
            } else {
                return origin;
            }
        } catch (OutOfMemoryError e) {
            return origin;
        }
    }

    /**
     * Unlike the other asset loaders, this one leaves purgeable off and keeps the default
     * ARGB_8888 config, applying the caller's sample size directly.
     */
    public static final Bitmap getBitmap(String path, AssetManager assetMgr, int sampleSize) {
        Bitmap bitmap = null;
        Options options = new Options();
        options.inPurgeable = false;
        options.inInputShareable = false;
        options.inSampleSize = sampleSize;
        InputStream inputStream = null;
        try {
            inputStream = assetMgr.open(path);
            bitmap = BitmapFactoryInstrumentation.decodeStream(inputStream, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return bitmap;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotate) {
        Bitmap rotateMap = null;
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            // Integer division here drops half a pixel from the pivot on odd sizes; filtering is
            // enabled, and a zero angle still allocates a new bitmap.
            matrix.setRotate(rotate, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            rotateMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
        return rotateMap;
    }

    /**
     * bitmap以PNG格式写入指定路径
     */
    public static void copyBitmap(Bitmap bitmap, String dir) {
        // A null bitmap writes nothing; otherwise any existing file at that path is overwritten.
        if (bitmap != null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(new File(dir));
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(CompressFormat.PNG, 100, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeStream(outputStream);
            }
        }
    }

    /**
     * 质量压缩方法
     * 
     * @param maxKb 质量最大值
     * @param qualitySub 质量减少幅度
     */
    public static Bitmap compressBitmap(Bitmap image, int maxKb, int qualitySub) {
        // Qualities tried run 100, 100, 100 - qualitySub and so on; the first loop pass repeats
        // quality 100 because options is decremented only after compressing.
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(CompressFormat.JPEG, 100, baos);
        // Integer KB division means an output up to 1023 bytes over maxKb KB still passes; example
        // with qualitySub 10: qualities 100, 90 ... 0 are tried, and the loop ends when options
        // falls below zero.
        while (baos.toByteArray().length / 1024 > maxKb && options >= 0) { // 循环判断压缩后图片是否大于maxKb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            image.compress(CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= qualitySub;// 每次减少qualitySub
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        // The result is re-decoded from the JPEG bytes, so any transparency in the source is lost.
        Bitmap bitmap = BitmapFactoryInstrumentation.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }
}
