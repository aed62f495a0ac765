/*
 * Feeds the QR scanner a made-up camera frame holding a code and checks where the decoded text
 * leads. showQr first calls surfaceCreated on every callback of Robolectric's fake surface holder,
 * which must open the camera through CameraManager. It then reads the preview size, paints the
 * code into a white NV21 frame, and delivers the frame through the shadow camera's preview
 * callback. The test then sleeps, idles the main looper and checks for a started activity until
 * one appears or five seconds pass. The text "person.pingan.com@bob" must open PersonInfoActivity.
 */
package com.garnonia.mo.client.plugin.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garnonia.mo.client.module.mochatsession.activity.CodeScanActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.plugin.qrcode.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** QR codes: a camera preview frame holding a code is decoded and routed (a shown code: PublicAccountJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class CodeScanTest {

    /**
     * Shows the scanner's camera (once its surface is made) an NV21 preview frame, landscape as the
     * camera gives it, with a QR code of the text in its centre.
     */
    public static void showQr(CodeScanActivity scan, String text) throws Exception {
        // surfaceView is a private field of the scanner, so it is read by reflection.
        SurfaceView surface = ReflectionHelpers.getField(scan, "surfaceView");
        // The fake holder never reports a surface itself, so each registered callback is called by
        // hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // surfaceCreated must have opened the camera, leaving it in the manager's camera field.
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertNotNull(camera);
        Camera.Size size = CameraManager.get().getPreviewSize();
        // A 150x150 module matrix, quiet zone included.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 150, 150);
        // NV21 is a full-size Y plane followed by interleaved chroma at half resolution, so the
        // frame is width*height*3/2 bytes; for a 640x480 preview that is 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at 255, so the Y plane is white; only Y bytes are painted below.
        Arrays.fill(frame, (byte) 255);
        // Centres the code: for a width of 640, left is (640 - 150) / 2 = 245. The preview must be
        // at least 150 pixels each way.
        int left = (size.width - qr.getWidth()) / 2;
        int top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                if (qr.get(x, y)) {
                    // Row-major Y-plane offset; dark modules become luminance 0.
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void personCodeInAFrameOpensThePerson() throws Exception {
        CodeScanActivity scan = Robolectric.buildActivity(CodeScanActivity.class).setup().get();
        showQr(scan, "person.pingan.com@bob");

        Intent next = null;
        long end = System.currentTimeMillis() + 5000;
        while (next == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(scan).getNextStartedActivity();
        }
        assertEquals(PersonInfoActivity.class.getName(), next.getComponent().getClassName());
    }
}
