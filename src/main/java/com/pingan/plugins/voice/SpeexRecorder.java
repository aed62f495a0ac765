/*
 * run opens an AudioRecord, then loops while isRecording: it reads a frame, updates the permission
 * state and amplitude, encodes and writes the frame, and swaps files when a new path is pending.
 * Other threads steer it only through volatile fields, so setRecording(false) ends the loop after
 * the current read. However run ends, its finally block clears isRecording, closes the writer and
 * Speex, then calls the callback, so setCallback must come before start.
 */
package com.pingan.plugins.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

/**
 * Records the microphone at 8000 Hz mono on its own thread, encodes each 20 ms frame with
 * {@link Speex} and writes it through a {@link SpeexWriter}, until {@link #setRecording(boolean)}
 * is given false. {@link #restartWriter(String)} closes the current file and goes on in a new one.
 */
public class SpeexRecorder extends Thread {

    private static final String TAG = "SpeexRecorder";

    /** Told when recording has ended and the file is complete. */
    public interface Callback {
        void onEnd();
    }

    /** Told when the microphone cannot be used. */
    public interface PermissionListener {
        void noPermission();
    }

    /** Permission states: the microphone works, could not be opened, or refused to be read. */
    public static final int PERMISSION_GRANTED = 1;
    public static final int PERMISSION_UNINITIALIZED = 0;
    public static final int PERMISSION_INVALID_OPERATION = -1;

    private final SpeexWriter.WriteListener writeListener;
    private final PermissionListener permissionListener;
    private volatile String filePath;
    /**
     * Set by restartWriter from any thread and cleared by the loop when it switches files; null
     * means no switch is pending.
     */
    private volatile String nextFilePath;
    private volatile boolean isRecording;
    private volatile double amplitude;
    /**
     * Stays PERMISSION_UNINITIALIZED until a frame is read or the recorder fails, so an early read
     * cannot tell "not yet" from "failed to open".
     */
    private volatile int audioPermisionState = PERMISSION_UNINITIALIZED;
    private AudioRecord recordInstance;
    private Callback callback;

    public SpeexRecorder(String filePath, SpeexWriter.WriteListener writeListener, PermissionListener permissionListener) {
        this.filePath = filePath;
        this.writeListener = writeListener;
        this.permissionListener = permissionListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Must be true before start(), or run creates the writer, skips the loop and ends at once.
     */
    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    /** The loudness of the last frame, 0 to 1. */
    public double getAmplitude() {
        return amplitude;
    }

    public int getAudioPermisionState() {
        return audioPermisionState;
    }

    public AudioRecord getRecordInstance() {
        return recordInstance;
    }

    /**
     * Setting null from outside makes run leave its loop at its next pass.
     */
    public void setRecordInstance(AudioRecord recordInstance) {
        this.recordInstance = recordInstance;
    }

    /** Finishes the current file at the next frame and continues in the given one. */
    public void restartWriter(String filePath) {
        nextFilePath = filePath;
    }

    @Override
    public void run() {
        Speex speex = new Speex();
        speex.init();
        int frameSize = SpeexWriter.FRAME_SIZE;
        // At least ten 16-bit frames, or the platform minimum if that is larger. A 20 ms frame at
        // 8000 Hz is 160 samples, so the floor is 160 * 2 * 10 = 3200 bytes.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SpeexWriter.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frameSize * 2 * 10);
        SpeexWriter writer = null;
        try {
            recordInstance = new AudioRecord(MediaRecorder.AudioSource.MIC, SpeexWriter.SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A recorder that failed to open ends the run before any file exists. The writer stays
            // null, so finally only frees Speex and calls the callback.
            if (recordInstance.getState() != AudioRecord.STATE_INITIALIZED) {
                audioPermisionState = PERMISSION_UNINITIALIZED;
                noPermission();
                return;
            }
            recordInstance.startRecording();
            writer = new SpeexWriter(filePath, writeListener);
            short[] frame = new short[frameSize];
            byte[] encoded = new byte[frameSize * 2];
            while (isRecording) {
                // A local copy, so a null set by another thread between the check and the read
                // cannot cause a NullPointerException.
                AudioRecord record = recordInstance;
                if (record == null) {
                    break;
                }
                int read = record.read(frame, 0, frameSize);
                // Both error codes end recording as refused, while 0 and other non-positive
                // results just retry the read.
                if (read == AudioRecord.ERROR_INVALID_OPERATION || read == AudioRecord.ERROR_BAD_VALUE) {
                    audioPermisionState = PERMISSION_INVALID_OPERATION;
                    noPermission();
                    break;
                }
                if (read <= 0) {
                    continue;
                }
                // Set on each good frame, so the state turns granted only once real data arrives.
                audioPermisionState = PERMISSION_GRANTED;
                amplitude = rms(frame, read);
                // Encodes only the samples actually read, which can be fewer than a full frame.
                int length = speex.encode(frame, 0, encoded, read);
                if (length > 0) {
                    writer.writePacket(encoded, length);
                }
                // Checked after the frame is written, so that frame still goes into the old file.
                String next = nextFilePath;
                if (next != null) {
                    nextFilePath = null;
                    // The old file is closed before the new writer opens, and autoNext then tells
                    // the listener that a new file began.
                    writer.close(0);
                    filePath = next;
                    writer = new SpeexWriter(filePath, writeListener);
                    if (writeListener != null) {
                        writeListener.autoNext();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "record failed", e);
        } catch (IllegalStateException e) {
            audioPermisionState = PERMISSION_INVALID_OPERATION;
            noPermission();
        } finally {
            // Cleared on every exit, so isRecording() reports false once the thread is done.
            isRecording = false;
            if (writer != null) {
                try {
                    writer.close(0);
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
            speex.close();
            // Runs on this thread, after the writer has been closed.
            if (callback != null) {
                callback.onEnd();
            }
        }
    }

    private void noPermission() {
        isRecording = false;
        if (permissionListener != null) {
            permissionListener.noPermission();
        }
    }

    /**
     * Root mean square of the samples scaled to -1..1: samples 16384 and -16384 give 0.5. run
     * calls it only with read > 0, so the division never is by zero.
     */
    private static double rms(short[] frame, int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            double sample = frame[i] / 32768.0;
            sum += sample * sample;
        }
        return Math.sqrt(sum / length);
    }
}
