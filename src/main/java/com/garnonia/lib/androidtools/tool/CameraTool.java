/*
 * Wraps the legacy camera API. The constructor records the camera ids, and reset picks the back
 * camera first, falling back to the front one. startPreview opens that camera and attaches a
 * SurfaceHolder callback: when the surface is created it sets orientation, auto flash and the
 * smallest picture size, then starts preview; when the surface is destroyed it releases the
 * camera. takePhoto hands a mirrored and rotated Bitmap to the listener, built either in the
 * postview callback or in the JPEG callback, which coordinate through isPostviewCallbackUse. next
 * only changes the chosen id; a different camera is opened only after release and a new
 * startPreview, because startPreview opens a camera only when none is held.
 */
package com.garnonia.lib.androidtools.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.SparseArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 照相机工具封装类
 */
@SuppressLint({"UseSparseArrays", "DefaultLocale"})
public class CameraTool {
    /**
     * 开启闪光灯
     */
    public static final int FLASH_MODE_ON = 0;
    /**
     * 关闭闪光灯
     */
    public static final int FLASH_MODE_OFF = 1;
    /**
     * 自动闪光灯
     */
    public static final int FLASH_MODE_AUTO = 2;

    /**
     * 相机对象  {@link #startPreview(SurfaceView)}
     * {@link #setDisplayOrientation()}
     * {@link #focus()} {@link #takePhoto()} {@link #setFlashMode(int)}
     * {@link #isValid()} {@link #release()}
     */
    private android.hardware.Camera camera;
    /**
     * 相机监听接口对象 {@link #setListener(CameraToolListener)}
     * {@link #takePhoto()}
     */
    private CameraToolListener listener;
    /**
     * 预览窗口  {@link #startPreview(SurfaceView)}
     * {@link #setSv(SurfaceView)}
     * {@link #getSv()}
     * {@link #nextSv(Context)}
     */
    private SurfaceView sv;
    /**
     * Acticity对象 {@link #setDisplayOrientation()}
     * {@link #getPreviewRotation()} {@link #CameraTool(Activity)}
     */
    private Activity activity;
    /**
     * 预览回调 {@link #startPreview(SurfaceView)}
     */
    private SurfaceHolder.Callback callback;
    
    /**
     * 拍照的postview回调是否已处理图片 {@link #takePhoto()}
     */
    private boolean isPostviewCallbackUse = false;

    /**
     * 旋转角度
     */
    private int rotate;
    /**
     * 摄像头类型的集合  {@link #CameraTool(Activity)} {@link #next()}
     */
    private List<Integer> cameraIds = new ArrayList<Integer>();
    /**
     * 摄像头类型的索引 {@link #next()} {@link #reset()}
     */
    private int cameraIdIndex = -1;
    /**
     * 当前使用的摄像头类型 {@link #reset()}
     * {@link #next()} {@link #startPreview(SurfaceView)}
     * {@link #setDisplayOrientation()} {@link #takePhoto()}
     * {@link #isCameraFrontType()} {@link #setFlashMode(int)}
     * {@link #isValid()}
     */
    private int cameraIndex = -1;
    /**
     * 前置摄像头型号 {@link #isHaveFrontCamera()} {@link #isHaveFrontBackCamera()}
     * {@link #reset()} {@link #CameraTool(Activity)}
     * {@link #isCameraFrontType()}
     */
    private int cameraFrontId = -1;
    /**
     * 后置摄像头型号   {@link #isHaveBackCamera()} {@link #isHaveFrontBackCamera()}
     * {@link #reset()} {@link #CameraTool(Activity)}
     * {@link #setFlashMode(int)} {@link #takePhoto()}  
     */
    private int cameraBackId = -1;

    /**
     * 相机回调监听
     */
    public interface CameraToolListener {
        /**
         * 相机开始预览时的回调
         */
        void onStartPreiview();

        /**
         * 保存拍照的位图
         *
         * @param bitmap
         */
        void onPictureTaken(Bitmap bitmap);
    }

    /**
     * 初始化参数
     *
     * @param activity
     */
    public CameraTool(Activity activity) {
        this.activity = activity;
        // 临时变量
        android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        // 相机数量
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        // Each index is checked once. Every front or back camera is added to cameraIds in index
        // order, but when two cameras face the same way the later index overwrites cameraFrontId
        // or cameraBackId. Example: camera 0 back and camera 1 front give cameraIds [0, 1],
        // cameraBackId 0 and cameraFrontId 1.
        for (int i = 0; i < numberOfCameras; i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            // 前置摄像头类型
            if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // 保存前置摄像头类型
                cameraFrontId = i;
                cameraIds.add(i);
            } else if (cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK) {
                // 保存后置摄像头类型
                cameraBackId = i;
                cameraIds.add(i);
            }
        }
        // Picks the starting camera and its position in cameraIds. With no cameras both ids stay
        // -1, cameraIndex is -1 and cameraIdIndex is -1.
        reset();
    }

    /**
     * 重置摄像头型号
     */
    public void reset() {
        // 优先使用后置摄像头，没有就使用前置摄像头
        cameraIndex = isHaveBackCamera() ? cameraBackId : cameraFrontId;
        // 相机索引
        cameraIdIndex = cameraIds.indexOf(cameraIndex);
    }

    /**
     * 判断前置摄像头是否可用
     *
     * @return true或false
     */
    public boolean isHaveFrontCamera() {
        return cameraFrontId != -1;
    }

    /**
     * 判断后置摄像头是否可用
     *
     * @return true或false
     */
    public boolean isHaveBackCamera() {
        return cameraBackId != -1;
    }

    /**
     * 判断前后摄像头是否可用
     *
     * @return true或false
     */
    public boolean isHaveFrontBackCamera() {
        return cameraBackId != -1 && cameraFrontId != -1;
    }

    /**
     * 判断摄像头列表是否为空
     *
     * @return true或false
     */
    public boolean isHaveCamera() {
        return !cameraIds.isEmpty();
    }

    /**
     * 判断当前是否开启了前置摄像头
     * true:开启前置摄像头
     *
     * @return true或false
     */
    public boolean isCameraFrontType() {
        // Compares ids only. When no camera was found, cameraIndex and cameraFrontId are both -1,
        // so this returns true.
        return cameraIndex == cameraFrontId;
    }

    /**
     * 开始照相机预览功能
     *
     * @param sv
     */
    public void startPreview(SurfaceView sv) {
        // 实例化相机
        try {
            // Opens only when no camera is held, so after next() the old camera must be released
            // first or it stays in use. If opening fails, the error is printed, camera stays null
            // and surfaceCreated skips all setup.
            if (camera == null) {
                camera = android.hardware.Camera.open(cameraIndex);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        this.sv = sv;
        // Without a view, the camera may be opened but no surface listener is registered, so
        // preview never starts.
        if (this.sv != null) {
            // 获取控件的句柄
            final SurfaceHolder sh = sv.getHolder();
            // 设置控件监听器
            callback = new SurfaceHolder.Callback() {
                // The preview display must be set before camera.startPreview. Orientation, flash
                // and picture size are applied first so that the preview starts with them.
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    Printer.instance.println("surface create");
                    if (camera != null && sh.getSurface() != null) {
                        try {
                            // 设置相机显示所在的控件
                            camera.setPreviewDisplay(holder);
                            // 调整相机旋转角度
                            setDisplayOrientation();
                            // 闪光灯设为自动
                            setFlashMode(CameraTool.FLASH_MODE_AUTO);
                            // 设置图像大小
                            setPictureSize();
                            // 设置预览监听器
                            camera.setOneShotPreviewCallback(new android.hardware.Camera.PreviewCallback() {
                                // The one-shot callback runs on the first preview frame only.
                                // onStartPreiview therefore fires once per surfaceCreated, when
                                // frames are actually arriving.
                                @Override
                                public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
                                    if (listener != null) {
                                        listener.onStartPreiview();
                                    }
                                }
                            });
                            // 开始预览
                            camera.startPreview();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    Printer.instance.println("surface changed");
                }

                // Releases the camera and unregisters this callback. Showing the preview again
                // needs a new startPreview call, which opens the camera again.
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    Printer.instance.println("surface destroy");
                    release();
                    holder.removeCallback(callback);
                }
            };
            // 监听surface
            sh.addCallback(callback);
            // 配置surface类型
            sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * 设置相机图片大小
     */
    private void setPictureSize() {
        // 获取参数
        android.hardware.Camera.Parameters parameters = camera.getParameters();
        // 拍照出来的图片大小
        List<Size> supportedPictureSizes = parameters.getSupportedPictureSizes();
        if (supportedPictureSizes != null && supportedPictureSizes.size() > 0) {
            // 键是拍照图片高度，图片高度和宽度成比例,按照比例取最小的高度
            int[] heights = new int[supportedPictureSizes.size()];
            // Keyed by height. For duplicate heights, the width put last wins. Example: 640x480,
            // 320x240, 352x240 sort to heights [240, 240, 480]; key 240 holds 352, so the picture
            // size becomes 352x240.
            SparseArray<Integer> sa = new SparseArray<Integer>(supportedPictureSizes.size());
            for (int i = 0; i < supportedPictureSizes.size(); i++) {
                Size size = supportedPictureSizes.get(i);
                int height = size.height;
                int width = size.width;
                heights[i] = height;
                sa.put(height, width);
            }
            // After sorting, heights[0] is the smallest height, and it is used with the width
            // stored for it.
            Arrays.sort(heights);
            Printer.instance.println("picture width:" + sa.get(heights[0]));
            Printer.instance.println("picture height" + heights[0]);
            parameters.setPictureSize(sa.get(heights[0]), heights[0]);
        }
        camera.setParameters(parameters);
    }

    /**
     * 调整相机旋转角度
     */
    public void setDisplayOrientation() {
        // Does nothing until a camera is open. The computed angle is also kept in rotate.
        if (camera != null) {
            // 相机信息
            android.hardware.Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraIndex, camInfo);
            int angle = 0;
            // Converts the Surface rotation constant to degrees. An unknown value keeps 0.
            int displayRotation = DeviceTool.getInstance().getDisplayRotation(activity);
            switch (displayRotation) {
                case Surface.ROTATION_0:
                    angle = 0;
                    break;

                case Surface.ROTATION_90:
                    angle = 90;
                    break;

                case Surface.ROTATION_180:
                    angle = 180;
                    break;

                case Surface.ROTATION_270:
                    angle = 270;
                    break;

                default:
                    break;
            }
            // Front cameras are mirrored, so the sum is negated. Example: front orientation 270
            // with ROTATION_90 gives (90+270)%360 = 0, then (360-0)%360 = 0. A back camera with
            // orientation 90 at ROTATION_0 gives (90-0+360)%360 = 90.
            if (camInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT) {
                rotate = (angle + camInfo.orientation) % 360;
                rotate = (360 - rotate) % 360;
            } else {
                rotate = (camInfo.orientation - angle + 360) % 360;
            }
            camera.setDisplayOrientation(rotate);
        }
    }

    /**
     * 拍照，结果通过监听器回调
     *
     */
    @SuppressLint("DefaultLocale")
    public void takePhoto() {
        // Does nothing when no camera is open.
        if (camera != null) {
            // The four-argument form passes null for the shutter and raw callbacks, then a
            // postview callback, then a JPEG callback. The postview callback runs first, so it
            // decides whether the JPEG one has work left.
            camera.takePicture(null, null, new android.hardware.Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                    // Postview data is used only when it is present, the device model does not
                    // contain "htc" and the preview format is not YUY2. Otherwise the flag stays
                    // false and the JPEG callback builds the image.
                    if (data != null && !Build.MODEL.toLowerCase().contains("htc")
                            && camera.getParameters().getPreviewFormat() != ImageFormat.YUY2) {
                        // 标记图片已由postview回调处理
                        isPostviewCallbackUse = true;
                        // 原始位图
                        Bitmap src = null;
                        // 获取相机参数
                        android.hardware.Camera.Parameters parameters = camera.getParameters();
                        switch (parameters.getPreviewFormat()) {
                            case ImageFormat.YUY2:
                            case ImageFormat.NV21: {
                                // Decodes with the preview size, not the picture size, so the
                                // result has preview dimensions. argb holds one int per input
                                // byte, which is more than the w*h pixels createBitmap reads.
                                int w = parameters.getPreviewSize().width;
                                int h = parameters.getPreviewSize().height;
                                int[] argb = new int[data.length];
                                ViewTool.getInstance().decodeYUV420SP(argb, data, w, h);
                                src = Bitmap.createBitmap(argb, w, h, Bitmap.Config.RGB_565);
                            }
                                break;

                            case ImageFormat.JPEG:
                            case ImageFormat.RGB_565: {
                                src = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                            }
                                break;

                            default:
                                break;
                        }
                        // 图像处理方式
                        Matrix matrix = new Matrix();
                        // 翻转 -1 表示水平翻转  1  表示正常
                        matrix.postScale(cameraIndex == cameraBackId ? 1 : -1, 1);
                        // Mirrors horizontally for any camera other than the back one, then
                        // rotates by the fixed table in getPreviewRotation.
                        matrix.postRotate(getPreviewRotation());
                        // Filtering is on. A 90-degree rotation swaps width and height in dst.
                        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                        if (listener != null) {
                            listener.onPictureTaken(dst);
                        }
                    }
                }
            }, new android.hardware.Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                    // Decodes the JPEG only when postview did not deliver a picture. The flag is
                    // cleared afterwards, so every photo starts with false.
                    if (!isPostviewCallbackUse) {
                        // 原始位图像素集合
                        Bitmap src = BitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                        // 图像处理方式
                        Matrix matrix = new Matrix();
                        matrix.postScale(cameraIndex == cameraBackId ? 1 : -1, 1);
                        matrix.postRotate(getPreviewRotation());
                        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
                        if (listener != null) {
                            listener.onPictureTaken(dst);
                        }
                    }
                    // 重置postview处理标记
                    isPostviewCallbackUse = false;
                }
            });
        }
    }

    /**
     * 获取预览的角度
     *
     * @return 角度
     */
    public float getPreviewRotation() {
        // The returned degree depends only on display rotation: ROTATION_0 gives 90, ROTATION_90
        // and ROTATION_180 give 0, ROTATION_270 gives 180, and any other value gives 0. The
        // camera's own orientation is not added in.
        float degree = 0;
        // 相机信息
        android.hardware.Camera.CameraInfo camInfo = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraIndex, camInfo);
        // 设备显示方向
        int deviceOrientation = DeviceTool.getInstance().getDisplayRotation(activity);
        switch (deviceOrientation) {
            case Surface.ROTATION_0:
                degree = 90;
                break;

            case Surface.ROTATION_90:
                degree = 0;
                break;

            case Surface.ROTATION_180:
                degree = 0;
                break;

            case Surface.ROTATION_270:
                degree = 180;
                break;

            default:
                break;
        }
        return degree;
    }

    /**
     * 下一个相机
     */
    public void next() {
        // Steps to the next id and wraps around. Example: cameraIds [0, 1] at index 1 becomes 2 %
        // 2 = 0, so cameraIndex is 0. It needs at least one camera, because the modulo by an empty
        // list's size 0 throws ArithmeticException.
        cameraIdIndex++;
        cameraIdIndex %= cameraIds.size();
        cameraIndex = cameraIds.get(cameraIdIndex);
    }

    /**
     * 下一个SurfaceView
     *
     * @param context 上下文
     * @return SurfaceView对象
     */
    public SurfaceView nextSv(Context context) {
        // Returns null if no view was stored. The old view must have a ViewGroup parent, or the
        // cast or indexOfChild fails.
        SurfaceView surfaceView = null;
        if (sv != null) {
            // The new view copies the old one's current pixel width and height and takes its place
            // at the same child index. this.sv is not changed; passing the returned view to
            // startPreview stores it.
            surfaceView = new SurfaceView(context);
            surfaceView.setLayoutParams(new LayoutParams(sv.getWidth(), sv.getHeight()));
            ViewGroup vg = (ViewGroup) sv.getParent();
            int index = vg.indexOfChild(sv);
            vg.removeView(sv);
            vg.addView(surfaceView, index);
        }
        return surfaceView;
    }

    /**
     * 设置闪光灯类型
     *
     * @param mode 类型
     */
    public void setFlashMode(int mode) {
        // Only the back camera's flash is set, so calls on the front camera do nothing. Any mode
        // other than the three constants falls back to off.
        if (camera != null && cameraIndex == cameraBackId) {
            String flashMode = Parameters.FLASH_MODE_OFF;
            switch (mode) {
                case CameraTool.FLASH_MODE_AUTO:
                    // 自动
                    flashMode = Parameters.FLASH_MODE_AUTO;
                    break;

                case CameraTool.FLASH_MODE_ON:
                    // 开
                    flashMode = Parameters.FLASH_MODE_ON;
                    break;

                case CameraTool.FLASH_MODE_OFF:
                    // 关
                    flashMode = Parameters.FLASH_MODE_OFF;
                    break;

                default:
                    break;
            }
            Camera.Parameters param = camera.getParameters();
            List<String> supportedFlashModes = param.getSupportedFlashModes();
            // Applied only when the device lists the mode as supported; otherwise the parameters
            // are left untouched.
            if (supportedFlashModes != null && supportedFlashModes.contains(flashMode)) {
                param.setFlashMode(flashMode);
                camera.setParameters(param);
            }
        }
    }

    /**
     * 聚焦
     */
    public void focus() {
        // Needs an open camera, since camera is dereferenced directly. With a null callback, the
        // focus result is not reported.
        camera.autoFocus(null);
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setListener(CameraToolListener listener) {
        this.listener = listener;
    }

    /**
     * 相机是否可用
     *
     * @return true或false
     */
    public boolean isValid() {
        // Probes by opening the camera and releasing it at once. The result is true only when no
        // camera was held and opening succeeded. If a camera is already open, it returns false
        // without probing.
        boolean isValid = false;
        try {
            if (camera == null) {
                camera = android.hardware.Camera.open(cameraIndex);
                release();
                isValid = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isValid;
    }

    /**
     * 释放照相机
     */
    public void release() {
        // If release throws, the exception is printed and camera keeps its old reference.
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置SurfaceView
     *
     * @param sv
     */
    public void setSv(SurfaceView sv) {
        // Only stores the view. No surface callback is registered, unlike startPreview.
        this.sv = sv;
    }

    /**
     * 获取SurfaceView
     *
     * @return SurfaceView对象
     */
    public SurfaceView getSv() {
        return sv;
    }
}
