/*
 * Base activity for QR and barcode scanning that runs a loop between the camera, a decode thread
 * and its own main-thread handler. startScan opens the camera, starts a DecodeThread, and asks
 * CameraManager to send one preview frame to that thread. The result comes back to captureHandler:
 * a failure requests the next frame, and a success stops the preview and hands the text to
 * handleDecodeResult. onResume starts scanning at once if the surface already exists and otherwise
 * waits for surfaceCreated; onPause tears everything down.
 */
package com.garnonia.mo.client.plugin.qrcode.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.plugin.qrcode.camera.CameraManager;
import com.garnonia.mo.client.plugin.qrcode.decoding.DecodeThread;
import com.garnonia.mo.client.plugin.qrcode.decoding.DecodeUtils;
import com.pingan.core.im.log.PALog;

import java.io.IOException;

/**
 * 扫码界面基类：相机预览，逐帧在解码线程识别，识别出的文字交给handleDecodeResult；
 * 右上角"相册"由子类处理（onClickRight），decodeImage识别相册图片。
 */
public abstract class CaptureActivity extends BackActivity implements SurfaceHolder.Callback {
    private static final String TAG = CaptureActivity.class.getSimpleName();

    private SurfaceView surfaceView;
    private boolean hasSurface;
    private DecodeThread decodeThread;
    private boolean scanning;

    /**
     * Created while the activity is built on the main thread, so results posted by the decode
     * thread are handled on the UI thread.
     */
    private final Handler captureHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Drops results that arrive after stopScan or after an earlier success, so a late
            // message can neither request more frames nor report a second result.
            if (!scanning) {
                return;
            }
            if (message.what == R.id.decode_succeeded) {
                // Cleared before the preview stops, so any result still queued is ignored by the
                // check above.
                scanning = false;
                CameraManager.get().stopPreview();
                handleDecodeResult(false, (String) message.obj);
            } else if (message.what == R.id.decode_failed) {
                // Frames are requested one at a time and only a failed decode asks for the next,
                // so without this request scanning would end after the first unreadable frame.
                CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        content.addView(surfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(content);
        setTitle(R.string.qr_code_title);
        setRightText(R.string.photo_album_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = surfaceView.getHolder();
        // hasSurface is still true when the surface outlived the pause (surfaceDestroyed did not
        // run); then scanning restarts at once, because no new surfaceCreated will come.
        if (hasSurface) {
            startScan(holder);
        } else {
            // Otherwise scanning starts from surfaceCreated once the surface exists.
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        // Every pause releases the camera and ends the decode thread; the next onResume opens both
        // again.
        stopScan();
        super.onPause();
    }

    /**
     * Receives R.id.decode_succeeded (obj: the text) and R.id.decode_failed from DecodeHandler.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void hideAlbumBtn() {
        setRightTextVisibility(View.GONE);
    }

    public void showAlbumBtn() {
        setRightTextVisibility(View.VISIBLE);
    }

    /**
     * 识别图片文件中的二维码/条码，没有则为null
     */
    protected String decodeImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decodeFile only reads the picture's size, so the full bitmap is not built at
        // its original size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit in 1200 pixels: a 4000x3000 picture gives
        // 2000x1500 at 2, then 1000x750 at 4, so sampleSize is 4. If the bounds pass failed, the
        // sizes are not positive and sampleSize stays 1.
        while (options.outWidth / sampleSize > 1200 || options.outHeight / sampleSize > 1200) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        DecodeUtils decodeUtils = new DecodeUtils(DecodeUtils.DECODE_MODE_ALL);
        String result = decodeUtils.decodeWithZbar(bitmap);
        // The slower all-formats pass runs only when the QR-only pass returned null or an empty
        // string.
        if (TextUtils.isEmpty(result)) {
            result = decodeUtils.decodeWithZxing(bitmap);
        }
        // Recycled right away, because only the text is returned.
        bitmap.recycle();
        return result;
    }

    /**
     * 识别结果：fromPhoto is true for an album picture; result is null when nothing was found.
     */
    protected abstract void handleDecodeResult(boolean fromPhoto, String result);

    private void startScan(SurfaceHolder holder) {
        // A camera error ends startScan with only a log line; scanning stays false, so no frames
        // are requested and captureHandler ignores any message.
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            PALog.e(TAG, "open camera failed: " + e.getMessage());
            return;
        }
        // At most one decode thread exists at a time; stopScan clears this field, so the next
        // start builds a new thread.
        if (decodeThread == null) {
            decodeThread = new DecodeThread(this);
            decodeThread.start();
        }
        // Set before the first frame request, so captureHandler does not drop the first result.
        scanning = true;
        CameraManager.get().startPreview();
        // DecodeThread.getHandler waits until the new thread has created its handler, so on a
        // first start this call can block briefly.
        CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
    }

    private void stopScan() {
        // Cleared first, so any decode message already queued is ignored.
        scanning = false;
        CameraManager.get().closeDriver();
        if (decodeThread != null) {
            // The thread is asked to quit through its own handler and the field is dropped at
            // once; a result it still posts is ignored because scanning is false.
            Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
            decodeThread = null;
        }
        // Removes results posted before the quit took effect, so nothing from this scan is handled
        // after a later resume.
        captureHandler.removeMessages(R.id.decode_succeeded);
        captureHandler.removeMessages(R.id.decode_failed);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated callback opening the camera a second time.
        if (!hasSurface) {
            hasSurface = true;
            startScan(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for surfaceCreated instead of starting scanning on a
        // surface that is gone.
        hasSurface = false;
    }
}
