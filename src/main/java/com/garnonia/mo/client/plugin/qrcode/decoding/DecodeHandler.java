/*
 * Decodes camera preview frames on a Looper thread. Each decode message is rotated a quarter turn
 * and read with ZBar, then with ZXing if needed. The result goes back to the CaptureActivity's
 * handler as a success carrying the text or as a bare failure, and a quit message ends the loop.
 */
package com.garnonia.mo.client.plugin.qrcode.decoding;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.plugin.qrcode.activity.CaptureActivity;
import com.garnonia.mo.client.plugin.qrcode.camera.CameraManager;
import com.pingan.core.im.log.PALog;

final class DecodeHandler extends Handler {

    private static final String TAG = DecodeHandler.class.getSimpleName();
    private final CaptureActivity activity;
    private DecodeUtils mDecodeUtils;

    DecodeHandler(CaptureActivity activity) {
        this.activity = activity;
        mDecodeUtils = new DecodeUtils(10003);
    }

    @Override
    public void handleMessage(Message message) {
        // Frame bytes arrive in obj, with width and height in arg1 and arg2, although
        // decodeScanImg sizes the rotation from the camera preview size instead.
        switch (message.what) {
            case R.id.decode:
                decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                // Ends the loop of the thread this handler runs on, so frames sent afterwards are
                // never processed.
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        String result = decodeScanImg(data, width,height);
        // Null or empty text from both decoders is reported as a failure.
        if (!TextUtils.isEmpty(result)) {
            Message.obtain(activity.getHandler(), R.id.decode_succeeded,
                    result).sendToTarget();
        } else {
            Message.obtain(activity.getHandler(), R.id.decode_failed).sendToTarget();
        }
    }

    private String decodeScanImg(byte[] data, int width, int height){
        // 将预览数据旋转90度
        CameraManager cameraManager = CameraManager.get();
        Camera.Size cameraResolution = cameraManager.getPreviewSize();
        byte[] rotatedData = new byte[data.length];
        // Moves source pixel (x, y) to row x, column height-1-y, which turns the image clockwise.
        // For example, in a 4x3 preview, x=1, y=0 goes to index 1*3+3-0-1=5, which is row 1,
        // column 2.
        for (int y = 0; y < cameraResolution.height; y++) {
            for (int x = 0; x < cameraResolution.width; x++) {
                rotatedData[x * cameraResolution.height + cameraResolution.height
                        - y - 1] = data[x + y * cameraResolution.width];
            }
        }
        // The rotated image is height wide and width tall, so the size object's dimensions are
        // swapped before decoding.
        int tmp = cameraResolution.width;
        cameraResolution.width = cameraResolution.height;
        cameraResolution.height = tmp;

        Rect rect = cameraManager.getRealFramingRect();
        String result = mDecodeUtils.decodeWithZbar(rotatedData, cameraResolution.width,
                cameraResolution.height, rect);
        PALog.i("qrdebug", "result is:"+null+" ,decode by zbar");
        // ZXing is tried when ZBar finds nothing or returns just two digits.
        if(TextUtils.isEmpty(result) || (result.length() == 2 && TextUtil.isNumeric(result))){
            result = mDecodeUtils.decodeWithZxing(rotatedData, cameraResolution.width,
                    cameraResolution.height, rect);
            PALog.i("qrdebug", "result is:"+result+" ,decode by zxing");
        }

        return result;
    }
}
