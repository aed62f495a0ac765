package com.garnonia.mo.client.plugin.qrcode.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.pingan.core.im.log.PALog;

import java.io.IOException;

/**
 * 扫码相机：打开后置相机，竖屏预览，按需把一帧预览数据（NV21）交给解码线程。
 * Frames are delivered in the camera's landscape orientation; DecodeHandler rotates them.
 */
public final class CameraManager {
    private static final String TAG = CameraManager.class.getSimpleName();
    private static CameraManager cameraManager;

    private Camera camera;
    /** The last camera opened; it still makes Size objects for a frame decoded after closing. */
    private Camera sizeOwner;
    private boolean previewing;
    private int previewWidth;
    private int previewHeight;
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            if (handler != null) {
                previewHandler = null;
                Message.obtain(handler, previewMessage, previewWidth, previewHeight, data).sendToTarget();
            }
        }
    };

    private CameraManager() {
    }

    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            Camera.Size size = camera.getParameters().getPreviewSize();
            previewWidth = size.width;
            previewHeight = size.height;
            camera.setDisplayOrientation(90);
            sizeOwner = camera;
        }
        camera.setPreviewDisplay(holder);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to handler as message what (arg1 width, arg2 height, obj data).
     */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * A new Size on each call: the decoder swaps width and height of the one it gets.
     */
    public synchronized Camera.Size getPreviewSize() {
        if (sizeOwner == null) {
            PALog.e(TAG, "camera was never opened");
            return null;
        }
        return sizeOwner.new Size(previewWidth, previewHeight);
    }

    /**
     * 扫描框：the centred square of the frame once rotated to portrait (previewHeight wide,
     * previewWidth high), three quarters of its width.
     */
    public synchronized Rect getRealFramingRect() {
        int width = previewHeight;
        int height = previewWidth;
        int side = Math.min(width, height) * 3 / 4;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
