package com.garnonia.lib.androidtools.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Bitmap decoding, rotation, compression and the text watermark drawn behind contact lists.
 */
public class BitmapUtils {

    /** Side of the square watermark tile, in dp. */
    private static final int WATERMARK_TILE_DP = 180;

    /** Degrees the picture is rotated by, read from its EXIF orientation. */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** The bitmap turned by the given degrees; the same bitmap for 0 or null. */
    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        if (bitmap == null || angle % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    public static Bitmap getBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /** The file's picture decoded at most about reqWidth x reqHeight, as JPEG bytes at quality 90. */
    public static byte[] compressBitmap(File file, int reqWidth, int reqHeight) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        bitmap = rotaingImageView(readPictureDegree(file.getAbsolutePath()), bitmap);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Picks the JPEG quality for a file of the given size from a comma-separated list such as
     * "0.9,0.7,0.5": the first entry up to 1 MB, the next for each further MB, the last beyond.
     */
    public static float selectQuality(long size, String qualityArray) {
        if (qualityArray == null || qualityArray.trim().length() == 0) {
            return 1f;
        }
        String[] qualities = qualityArray.split(",");
        int index = (int) Math.min(size / (1024 * 1024), qualities.length - 1);
        try {
            return Float.parseFloat(qualities[index].trim());
        } catch (NumberFormatException e) {
            return 1f;
        }
    }

    /** A tile with the text drawn slanted, in the given colour ("#AARRGGBB"), for a repeated background. */
    public static Bitmap drawTextToBitmap(Context context, String text, int textSizeSp, String color, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor(color));
        paint.setFakeBoldText(bold);
        return drawWatermark(context, text, textSizeSp, paint, null);
    }

    /** The same tile drawn over the given drawable resource. */
    public static Bitmap drawTextToBitmap(Context context, String text, int textSizeSp, int backgroundRes) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#0c000000"));
        Drawable background = context.getResources().getDrawable(backgroundRes);
        return drawWatermark(context, text, textSizeSp, paint, background);
    }

    private static Bitmap drawWatermark(Context context, String text, int textSizeSp, Paint paint, Drawable background) {
        int side = DensityUtil.dip2px(context, WATERMARK_TILE_DP);
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, side, side);
            background.draw(canvas);
        }
        paint.setTextSize(DensityUtil.sp2px(context, textSizeSp));
        if (text != null) {
            canvas.save();
            canvas.rotate(-30, side / 2f, side / 2f);
            float width = paint.measureText(text);
            canvas.drawText(text, (side - width) / 2f, side / 2f, paint);
            canvas.restore();
        }
        return bitmap;
    }

    /** Drops the view's bitmap background and recycles its bitmap. */
    public static void recylceBackgroupView(View view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getBackground();
        view.setBackgroundDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
