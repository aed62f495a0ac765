/*
 * Pauses other apps' music by taking transient audio focus and later hands focus back. stopMusic
 * and startMusic share the singleton's AudioManager, listener and a static flag, so they are meant
 * to be called in pairs.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;
import android.media.AudioManager;

import com.pingan.core.im.AppGlobal;

/**
 *
 * 暂停/恢复后台音乐播放的工具类
 */
public class MusicUtils {
	
	private AudioManager mAm;
	private MyOnAudioFocusChangeListener mListener;
	/**
	 * Records whether music was playing at the last stopMusic; together with a non-null mAm it
	 * means focus is held.
	 */
	private static boolean vIsActive = false;
	
	private static MusicUtils musicUtils = new MusicUtils();

	public static MusicUtils getInstance() {
		return musicUtils;
	}


	@SuppressWarnings("deprecation")
	public void stopMusic() {
		// While focus is held, repeated calls return here without requesting it again.
		if (vIsActive && mAm != null) {
			return;
		}
		mAm = (AudioManager) AppGlobal.getInstance().getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);		
		vIsActive = mAm.isMusicActive();
		mListener = new MyOnAudioFocusChangeListener();
		if (vIsActive) {			
			int requestAudioFocus = mAm.requestAudioFocus(mListener,
					// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request transient focus.
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			if (requestAudioFocus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			}
		} 
	}

	@SuppressWarnings("deprecation")
	public void startMusic() {
		// Gives focus back only if stopMusic found music playing; clearing mAm lets the next
		// stopMusic request it again.
		if(vIsActive && mAm != null){
			mAm.abandonAudioFocus(mListener);
			mAm = null;
		}
	}

	/**
	 * Ignores focus changes. abandonAudioFocus needs the same listener instance that
	 * requestAudioFocus received, so it is kept in mListener.
	 */
	private class MyOnAudioFocusChangeListener implements
			AudioManager.OnAudioFocusChangeListener {
		@Override
		public void onAudioFocusChange(int focusChange) {			
		}
	}
}
