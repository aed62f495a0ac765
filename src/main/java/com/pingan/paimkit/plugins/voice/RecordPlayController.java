/*
 * Plays one Speex voice file at a time, each on its own thread, through a single shared instance.
 * play builds a RecordPlayThread, attaches the finish callback to its decoder and starts it. The
 * thread decodes the file, then releases the audio track and fires and clears the callback. stop
 * and forceStop interrupt the current thread and drop the reference, and isPlaying reads that
 * thread's playing flag.
 */
package com.pingan.paimkit.plugins.voice;

import com.pingan.core.im.log.PALog;
import com.pingan.plugins.voice.SpeexDecoder;
import com.pingan.plugins.voice.SpeexDecoderFinish;

import java.io.File;

/**
 * 录音播放器
 * 这里播放的是语音
 */
public class RecordPlayController {
	
	private static final String TAG = "Im";

	private volatile static RecordPlayController sInstance;
	private RecordPlayThread thread;

	private static class RecordPlayThread extends Thread {
		private SpeexDecoder speexdec;
		private String filename;
		private boolean playing;

		public RecordPlayThread(String file, boolean isPhoneMode) {
			// 听筒模式用 3，否则用 0
			int palyMode = isPhoneMode?3:0;
			PALog.i("audioTrace", "streamType==" + palyMode);
			speexdec = new SpeexDecoder(palyMode);
			filename = file;
		}

		public void run() {
			try {
				playing = true;
				speexdec.decode(new File(filename));
				PALog.i("audioTrace", "filename==" + filename);
			} catch (Exception e) {
				PALog.i("audioTrace",PALog.getExceptionAllinformation(e));
			} finally {
				PALog.i("audioTrace","RecordPlayThread on finish");
				playing = false;
				speexdec.releaseTrack();
				speexdec.getSpeexDecoderFinish().onSpeexDecoderFinish();
				speexdec.setSpeexDecoderFinish(null);
			}
		}
	}

	public boolean isPlaying() {
		return thread != null && thread.playing;
	}

	public void play(String path, boolean isPhoneMode, SpeexDecoderFinish audioFinishCallBack) {
		thread = new RecordPlayThread(path, isPhoneMode);
		// The callback has to be set before start, because the finally block in run calls it once
		// decoding ends.
		thread.speexdec.setSpeexDecoderFinish(audioFinishCallBack);
		thread.start();
	}

	public void stop() {
		// stop does nothing unless decoding is under way, while forceStop also clears a thread
		// that has not begun or has already finished.
		if (thread != null && thread.playing) {
			thread.interrupt();
			thread = null;
		}
	}

	public void forceStop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	/**
	 * 切换播放模式
	 */
	public void switchPlayMode(int isPhoneMode) {
		if (thread != null) {
			thread.speexdec.switchPlayMode(isPhoneMode );
		}
	}

	/**
	 * Double-checked lock on the volatile field, so only one instance is created across threads.
	 */
	public static RecordPlayController getInstance() {
		if (sInstance == null) {
			synchronized (RecordPlayController.class) {
				if (sInstance == null) {
					sInstance = new RecordPlayController();
				}
			}
		}
		return sInstance;
	}

}
