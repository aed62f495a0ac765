package com.garnonia.mo.client.module.main;

import android.os.PowerManager;

/**
 * The wake lock held while an IM heartbeat is sent.
 */
public class ImWakeLock {

    private static PowerManager.WakeLock heartWakeLock;

    /**
     * Releases the heartbeat wake lock if it is held; the low-power mode calls this.
     */
    public static synchronized void releaseHeartWakeLock() {
        if (heartWakeLock != null) {
            if (heartWakeLock.isHeld()) {
                heartWakeLock.release();
            }
            heartWakeLock = null;
        }
    }
}
