/*
 * Plays a short notification sound from one lazily created SoundPool. The pool is built once from
 * the application context, so the instance does not depend on whichever screen asked for it first.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.garnonia.mo.client.R;

/**
 * 提示音: short sounds played through the notification stream.
 */
public class SoundUtil {

    /** new message */
    public static final int MSGCOME = 1;

    private static SoundUtil instance;
    private final SoundPool mSoundPool;
    private final int mMsgComeId;
    private final Context mContext;

    private SoundUtil(Context context) {
        mContext = context.getApplicationContext();
        // At most one sound plays at a time, on the notification stream.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_NOTIFICATION, 0);
        // Loaded once here, and the returned id is reused for every play.
        mMsgComeId = mSoundPool.load(mContext, R.raw.notify_sound, 1);
    }

    public static synchronized SoundUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SoundUtil(context);
        }
        return instance;
    }

    /**
     * Plays the sound unless the ringer is silent or vibrate.
     */
    public void playSound(int sound) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate ringer modes mute the sound; if no audio service comes back, it still
        // plays.
        if (audioManager != null && audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        if (sound == MSGCOME) {
            // Full volume on both sides, played once with no loop at normal rate; any other sound
            // value plays nothing.
            mSoundPool.play(mMsgComeId, 1f, 1f, 0, 0, 1f);
        }
    }
}
