package com.pingan.paimkit.common.util;

import com.pingan.paimkit.plugins.voice.RecordPlayController;

/**
 * Voice message playback switch shared by the chat's audio views.
 */
public class AudioUtils {

    /**
     * While false, a tapped voice message is not played and automatic playing of the next unread
     * one stops.
     */
    public static boolean AUDIO_SWITCH = true;

    /**
     * Stops the voice message being played (recording starts, the chat closes).
     */
    public static void forceStop() {
        AUDIO_SWITCH = false;
        RecordPlayController.getInstance().forceStop();
    }
}
