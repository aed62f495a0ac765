package com.garnonia.lib.androidtools.util;

import android.hardware.Camera;

/**
 * Camera availability check.
 */
public class CameraUtils {

    /** Opens and releases the camera: false when it cannot be opened (no device or no permission). */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
