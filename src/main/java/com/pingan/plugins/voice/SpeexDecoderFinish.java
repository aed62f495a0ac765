package com.pingan.plugins.voice;

/**
 * Told when a voice message has been played to its end.
 */
public interface SpeexDecoderFinish {
    void onSpeexDecoderFinish();
}
