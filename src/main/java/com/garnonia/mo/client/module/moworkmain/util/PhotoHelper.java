/*
 * Launches the system gallery picker, camera and crop Intents from either an Activity or a support
 * Fragment, so the result goes back to that one's onActivityResult with the given requestCode.
 * Each single-host overload forwards to a three-argument method that prefers activity and falls
 * back to fragment. When both are null, nothing is started. The capture method returns the file
 * path the camera is asked to write, which the caller keeps to find the image when the result
 * arrives.
 */
package com.garnonia.mo.client.module.moworkmain.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.garnonia.lib.androidtools.util.CameraUtils;
import com.garnonia.lib.commutils.CommFileUtil;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;

import java.io.File;

/**
 * 图片辅助工具类
 * 
 */
public class PhotoHelper {
    /**
     * 从相册当中选择一张图片
     * 
     * @param activity
     */
    public static void startPickImage(Activity activity, int requestCode) {
        startPickImage(activity, null, requestCode);
    }

    /**
     * 从相册当中选择一张图片
     * 
     * @param fragment
     */
    public static void startPickImage(Fragment fragment, int requestCode) {
        startPickImage(null, fragment, requestCode);
    }

    /**
     * 从相册当中选择一张图片
     * 
     * @param activity
     * @param fragment
     */
    public static void startPickImage(Activity activity, Fragment fragment, int requestCode) {
        // If no gallery app handles ACTION_PICK on the images content URI, the exception is only
        // logged and no result callback follows.
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开相机捕获画面
     * 
     * @param activity
     * @param userId
     *            UID
     * @return 返回捕获的图片的本地文件路径，如果打开失败返回空
     */
    public static String startCaptureImage(Activity activity, long userId, int requestCode) {
        return startCaptureImage(activity, null, userId, requestCode);
    }

    /**
     * 打开相机捕获画面
     * 
     * @param fragment
     * @param userId
     *            UID
     * @return 返回捕获的图片的本地文件路径，如果打开失败返回空
     */
    public static String startCaptureImage(Fragment fragment, long userId, int requestCode) {
        return startCaptureImage(null, fragment, userId, requestCode);
    }

    /**
     * 打开相机捕获画面
     * 
     * @param activity
     * @param fragment
     * @param userId
     *            UID
     * @return 返回捕获的图片的本地文件路径，如果打开失败返回空
     */
    public static String startCaptureImage(Activity activity, Fragment fragment, long userId, int requestCode) {
        // path stays null unless the Intent was started, because it is assigned after
        // startActivityForResult. An unusable camera shows a permission toast and also returns
        // null. When activity is null, fragment must be non-null and attached, since its
        // getActivity() supplies the Context.
        String path = null;
        try {
            if (!CameraUtils.isCameraCanUse()) {
                Activity hostActivity = activity != null ? activity : fragment.getActivity();
                CommToastUtil.show(hostActivity, hostActivity.getString(R.string.permission_check_camera));
            } else {
                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The image file is derived from userId by CommFileUtil, and EXTRA_OUTPUT tells
                // the camera app to write the full image there.
                File imageFile = CommFileUtil.getUserImageFile(activity == null ? fragment.getActivity() : activity, userId);
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
                if (activity != null) {
                    activity.startActivityForResult(openCameraIntent, requestCode);
                } else if (fragment != null) {
                    fragment.startActivityForResult(openCameraIntent, requestCode);
                }
                path = imageFile.getAbsolutePath();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 对图片进行剪切处理
     * 
     * @param activity
     * @param dataUri
     *            图片文件的路径
     * @param outputUri
     *            输出图片文件的路径
     * @param aspectX
     *            X比例
     * @param aspectY
     *            Y比例
     * @param outputX
     *            输出图片的宽
     * @param outputY
     *            输出图片的高
     */
    public static void startPhotoCrop(Activity activity, Uri dataUri, Uri outputUri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        startPhotoCrop(activity, null, dataUri, outputUri, aspectX, aspectY, outputX, outputY, requestCode);
    }

    /**
     * 对图片进行剪切处理
     * 
     * @param fragment
     * @param dataUri
     *            图片文件的路径
     * @param outputUri
     *            输出图片文件的路径
     * @param aspectX
     *            X比例
     * @param aspectY
     *            Y比例
     * @param outputX
     *            输出图片的宽
     * @param outputY
     *            输出图片的高
     */
    public static void startPhotoCrop(Fragment fragment, Uri dataUri, Uri outputUri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        startPhotoCrop(null, fragment, dataUri, outputUri, aspectX, aspectY, outputX, outputY, requestCode);
    }

    /**
     * 对图片进行剪切处理
     * 
     * @param activity
     * @param fragment
     * @param dataUri
     *            图片文件的路径
     * @param outputUri
     *            输出图片文件的路径
     * @param aspectX
     *            X比例
     * @param aspectY
     *            Y比例
     * @param outputX
     *            输出图片的宽
     * @param outputY
     *            输出图片的高
     */
    public static void startPhotoCrop(Activity activity, Fragment fragment, Uri dataUri, Uri outputUri, int aspectX, int aspectY, int outputX, int outputY, int requestCode) {
        try {
            // Whether any app handles this crop action depends on the installed apps; if none
            // does, the exception is only logged.
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(dataUri, "image/*");
            // return-data false together with EXTRA_OUTPUT asks the crop activity to write the
            // result to outputUri instead of returning a bitmap in the result Intent.
            intent.putExtra("return-data", false);
            intent.putExtra("crop", "true");
            // Aspect ratio and output size are sent only when both values of a pair are positive;
            // 0 leaves that constraint to the crop app. For example aspect 1:1 with output 0x0
            // gives a square crop at whatever size the app chooses.
            if (aspectX > 0 && aspectY > 0) {
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
            }
            if (outputX > 0 && outputY > 0) {
                intent.putExtra("outputX", outputX);
                intent.putExtra("outputY", outputY);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            if (activity != null) {
                activity.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
