/*
 * Shrinks a photo file. thirdCompress picks target dimensions and a target file size in KB from
 * the image's aspect ratio and long side. It then decodes at a reduced sample size, applies the
 * EXIF rotation and re-encodes as JPEG at falling quality until the bytes fit, writing to the
 * given path. Each step hands its result to the next: compress(path, w, h) feeds rotatingImage,
 * which feeds saveImage. When the file is already small enough, or the save fails, the original
 * File is returned unchanged.
 */
package com.garnonia.mo.client.module.mochat.view.photocut;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@Instrumented
public class ClipImageTool {

    /**
     * 第三方压缩
     * 更加智能的图片压缩算法，自定义压缩和保存路径
     * @param origin 原图
     * @param desFileUrl  保存目标位置（包括目标文件名）
     * @return
     */
    public static File thirdCompress(File origin, String desFileUrl) {
        String filePath = origin.getAbsolutePath();

        int angle = getImageSpinAngle(filePath);//获取图片旋转角度,为做好准备,拍照压缩时要用
        int imageWidth = getImageSize(filePath)[0];//获得图片宽
        int imageHeight = getImageSize(filePath)[1];//获取图片高

        //奇数像素值补成偶数
        if(imageWidth % 2 == 1){
            imageWidth += 1;
        }

        if(imageHeight % 2 == 1){
            imageHeight += 1;
        }

        //记录用于压缩的图片宽高
        int specificationWidth;
        int specificationHeight;

        //获得宽高中较小与较大值
        int width = 0;
        int height = 0;
        // From here width and height are the short and long sides whatever the orientation, so
        // every branch below treats landscape and portrait images alike.
        if (imageWidth > imageHeight) {
            width = imageHeight;
            height = imageWidth;
        } else {
            width = imageWidth;
            height = imageHeight;
        }

        // scale is short over long and so lies in (0, 1]; the branches split it at 0.5625 (9:16)
        // and 0.5 (1:2).
        double scale = ((double) width / height);

        double size = 0;
        if (scale <= 1 && scale > 0.5625) {//判断宽高比范围1<-->0.5625
            // Below 1664 px on the long side the dimensions are kept, and a file under 150 KB is
            // returned as is. Otherwise the budget scales by area against 1664x1664 at 150 KB: a
            // 1200x1600 image gets 1,920,000 / 2,768,896 x 150 ≈ 104 KB, with a floor of 60 KB.
            if (height < 1664) {
                if (origin.length() / 1024 < 150) {
                    return origin;
                }
                size = (width * height) / Math.pow(1664, 2) * 150;
                size = size < 60 ? 60 : size;
                specificationWidth = imageWidth;
                specificationHeight = imageHeight;
            } else if (height >= 1664 && height < 4990) {//1664*2d
                // Both sides are halved: a 3000x4000 photo becomes 1500x2000 with a budget of
                // 3,000,000 / 2495² x 300 ≈ 144 KB.
                specificationWidth = width / 2;
                specificationHeight = height / 2;
                size = (specificationWidth * specificationHeight) / Math.pow(2495, 2) * 300;
                size = size < 60 ? 60 : size;
            } else if (height >= 4990 && height < 10240) {//4990*2d
                specificationWidth = width / 4;
                specificationHeight = height / 4;
                size = (specificationWidth * specificationHeight) / Math.pow(2560, 2) * 300;
                size = size < 100 ? 100 : size;
            } else {
                // From 10240 px up, the divisor is the long side over 1280 (at least 8 here), so
                // the long side ends between 1280 and 1440 px.
                int scale1 = height / 1280 == 0 ? 1 : height / 1280;
                specificationWidth = width / scale1;
                specificationHeight = height / scale1;
                size = (specificationWidth * specificationHeight) / Math.pow(2560, 2) * 300;
                size = size < 100 ? 100 : size;
            }
        } else if (scale <= 0.5625 && scale > 0.5) {//1:3<-->9:16<-->0.5625  0.5<-->1:2
            if (height < 1280 && origin.length() / 1024 < 200) {
                return origin;
            }
            // Divides by the long side over 1280 in whole steps, which is 1 below 2560. The area
            // budget is measured against 1440x2560 at 400 KB.
            int scale2 = height / 1280 == 0 ? 1 : height / 1280;
            specificationWidth = width / scale2;
            specificationHeight = height / scale2;
            size = (specificationWidth * specificationHeight) / (1440.0 * 2560) * 400;
            size = size < 100 ? 100 : size;
        } else {
            // height / (1280 / scale) equals width / 1280, so the divisor is the short side over
            // 1280 rounded up, leaving the short side at or below 1280. The budget reduces to
            // roughly (short/1280)² x 500 KB, so a 1000x3000 image keeps its size with about 305
            // KB.
            int scale2 = (int) Math.ceil(height /(1280.0 / scale));
            specificationWidth = width / scale2;
            specificationHeight = height / scale2;
            size = (specificationWidth * specificationHeight) / (1280.0 * (1280.0 / scale)) * 500;
            size = size < 100 ? 100 : size;
        }

        // The target size is truncated to whole KB here. If the new file can't be saved, origin is
        // returned.
        File desFile = compress(filePath, desFileUrl, specificationWidth, specificationHeight, angle, (long) size);
        return   desFile == null ? origin : desFile;

    }

    /**
     * 获取图片宽高
     * @param filePath
     * @return int[0]:width  int[1]:height
     */
    public static int[] getImageSize(String filePath) {
        int[] imageSize = new int[2];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactoryInstrumentation.decodeFile(filePath, options);
        imageSize[0] = options.outWidth;
        imageSize[1] = options.outHeight;
        return imageSize;
    }

    /**
     * 依比例压缩图片至特定大小
     * @param pathName 需要压缩的文件路径
     * @param targetWidth 期望得到的图片宽度
     * @param targetHeight 期望得到的图片高度
     * @return
     */
    private static Bitmap compress(String pathName, int targetWidth, int targetHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactoryInstrumentation.decodeFile(pathName, options);
        //选择压缩比率（取2的次方）
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The power-of-two sample from this loop survives only when both ratios below are 1;
        // otherwise the larger rounded-up ratio replaces it. Example: for 3000x4000 with target
        // 1500x2000 the loop stays at 1, both ratios are ceil(2) = 2, and the decode is 1500x2000.
        if (height > targetHeight || width > targetWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > targetHeight
                    && (halfWidth / inSampleSize) > targetWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        int heightRatio = (int) Math.ceil(options.outHeight / (float) targetHeight);
        int widthRatio = (int) Math.ceil(options.outWidth / (float) targetWidth);
        if (heightRatio > 1 || widthRatio > 1) {
            if (heightRatio > widthRatio) {
                options.inSampleSize = heightRatio;
            } else {
                options.inSampleSize = widthRatio;
            }
        }
        options.inJustDecodeBounds = false;
        return BitmapFactoryInstrumentation.decodeFile(pathName, options);
    }

    /**
     * 在特定目录生成特定大小的图片
     * @param path 文件路径 (原文件)
     * @param desFileUrl 文件路径 (将要生成的文件)
     * @param targetWidth 压缩目标宽度
     * @param targetHeight 压缩目标高度
     * @param angle 照片被旋转的角度
     * @param targetSize 压缩目标文件大小 单位:k
     */
    private static File compress(String path, String desFileUrl, int targetWidth, int targetHeight, int angle, long targetSize) {

        // Decodes, rotates and saves in one chain; a null from saveImage is what makes
        // thirdCompress return the original.
        return saveImage(desFileUrl, rotatingImage(angle, compress(path, targetWidth, targetHeight)), targetSize);

    }

    /**
     * 旋转图片
     * @param angle
     * @param bitmap
     * @return Bitmap
     */
    private static Bitmap rotatingImage(int angle, Bitmap bitmap) {
        //rotate the Bitmap
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);

        // With angle 0 the matrix is the identity; for 90 or 270 the result's width and height
        // swap. filter true smooths the resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * 保存特定大小的图片
     * @param desFileUrl desFilePath
     * @param bitmap     Bitmap
     * @param targetSize 压缩目标文件大小 单位:k
     * @return File
     */
    private static File saveImage(String desFileUrl, Bitmap bitmap, long targetSize) {
        // desFileUrl must contain '/', otherwise substring throws. A null return means the folder
        // could not be created or the file could not be written.
        String fileSavePath = desFileUrl.substring(0, desFileUrl.lastIndexOf('/')) + "";
        File folder = new File(fileSavePath);
        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                return null;
            }
        }
        // From here fileSavePath names the target file, not its folder.
        fileSavePath = desFileUrl;


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 100 and, while the JPEG is over targetSize KB, re-encodes 6 points
        // lower: 100, 94, ... 10, 4. The KB figure uses integer division, so 150.9 KB counts as
        // 150. Quality 4 is the floor, and the loop stops there even if the size is still above
        // target.
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        /** 质量压缩法 */
        while (baos.toByteArray().length / 1024 > targetSize) {
            //判断压缩目标大小
            if (options > 6) {//判断当前压缩质量
                baos.reset();
                options = options - 6;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            } else {
                break;
            }
        }

        // The bitmap is recycled once encoded, so it cannot be used after saveImage; only the byte
        // buffer is written.
        bitmap.recycle();//回收bitmap

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileSavePath);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return new File(fileSavePath);
    }

    /**
     * 获得照片的拍摄角度
     * @param path 路径
     * @return angle (角度)
     */
    private static int getImageSpinAngle(String path) {
        int angle = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(path);// 根据图片的filepath获取到一个ExifInterface的对象
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // Only the three plain rotations map to an angle. Mirrored orientations and a missing
            // tag leave 0, as does an unreadable file through the catch.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
                default:
                    break;
            }
            return angle;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }


}
