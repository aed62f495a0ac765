/*
 * Drives voice message recording as a process-wide singleton. startRecord creates a recorder that
 * writes Speex data to a file, and a main-thread poll reports elapsed time every 100 ms and splits
 * the recording into a new segment at 60 seconds. endRecord and cancelRecord stop the poll,
 * restore the saved audio mode and then either hand the file on for upload or delete it.
 * SpeexWriteListener uploads each burst piece as it is written and reports the result to the chat
 * listener on finish. Music pauses on start and resumes on every finish, error or cancel.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garnonia.mo.client.module.mochat.util.MusicUtils;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.ChatSendAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.audio.BurstRecordAudio;
import com.pingan.paimkit.plugins.voice.RecordPlayController;
import com.pingan.paimkit.plugins.voice.RecorderAudioController;
import com.pingan.paimkit.plugins.voice.VoiceUploaderManager;
import com.pingan.plugins.voice.SpeexRecorder;
import com.pingan.plugins.voice.SpeexWriter;

/**
 * Description: 	该类作为语音录制的功能管理类
 *
 */
public class TalkFunctionManager {
	private static final int MAX_REC_TIME = 60000;// 最大录音时间
	private static final int MIN_REC_TIME = 1500;// 1.5秒为录音最短时间

	/**
	 * Reset at each start and at each automatic split, so durations measure the current segment
	 * only.
	 */
	private long startVoiceTime;
	private long endVoiceTime;
	private static TalkFunctionManager INSTANCE;
	RecorderAudioController recAudioManager;
	SpeexWriteListener mSpeexWriteListener;
	/**
	 * Whole seconds of the segment, set by endRecord and autoNext and read by
	 * SpeexWriteListener.onFinish; a value of 0 makes onFinish skip reporting.
	 */
	private long totalTime;
	private static final long POLL_INTERVAL = 100;
	AudioManager audioManager;
	boolean isRecording;
	int currentMode;
	private boolean isAuto = false;
	
	public boolean isRecording() {
		return isRecording;
	}

	// 定时刷新录音时长，到达最大时长后自动分段
	private Runnable pollTask = new Runnable() {
		public void run() {
			// Rescheduling first keeps the 100 ms tick going even after autoNext runs; only
			// removeCallbacks in cancelRecord or endRecord stops it.
			mHandler.postDelayed(pollTask, POLL_INTERVAL);
			long duration = SystemClock.uptimeMillis() - startVoiceTime;// 录音时长
			updateTalkingTime(duration);
			if (duration >= MAX_REC_TIME) {
				autoNext();
			}
		}
	};
	/**
	 * Bound to the main looper, so the poll and the permission-failure handling run on the UI
	 * thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());
	private TalkFunctionManager(){
		// audioManager is assigned only when an application context exists at the first
		// getInstance call.
		if(AppGlobal.getInstance().getApplicationContext()!=null){
			audioManager = (AudioManager) AppGlobal.getInstance()
					.getApplicationContext()
			        .getSystemService(AppGlobal.getInstance().getApplicationContext().AUDIO_SERVICE);
		}
	}
	
	public static synchronized TalkFunctionManager getInstance(){
		if(INSTANCE==null){
			INSTANCE = new TalkFunctionManager();
		}
		return INSTANCE;
	}

	public boolean startRecord() {
		startVoiceTime=SystemClock.uptimeMillis();
		endVoiceTime = startVoiceTime;
		// Any playing voice message is stopped and a previous recorder released before a fresh one
		// is created, so this manager holds a single recorder.
		if (RecordPlayController.getInstance().isPlaying()) {
			RecordPlayController.getInstance().stop();
		}
		if (recAudioManager != null) {
			recAudioManager.release();
		}
		recAudioManager = new RecorderAudioController();
		isRecording=true;
		String uploadFilePath = recAudioManager.getFilePath();
		// An empty file path skips all recording setup: no mode change, no writer listener and no
		// poll.
		if (!TextUtils.isEmpty(uploadFilePath)) {
			// The mode is saved so every stop path can restore it; call and communication modes
			// are switched to normal while recording.
			currentMode = audioManager.getMode();
			if (currentMode == AudioManager.MODE_IN_CALL
					|| currentMode == AudioManager.MODE_IN_COMMUNICATION) {
				audioManager.setMode(AudioManager.MODE_NORMAL);
			}
			mSpeexWriteListener = new SpeexWriteListener();
			recAudioManager.startRecoding(new SpeexRecorder.Callback() {
				@Override
				public void onEnd() {
					recAudioManager.release();
					audioManager.setMode(currentMode);
				}
			}, uploadFilePath,
					mSpeexWriteListener,new SpeexRecorder.PermissionListener() {
						@Override
						public void noPermission() {
							// Stopping is posted to mHandler so it runs on the main thread
							// alongside the poll; passing false bypasses the too-short branch.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									endRecord(false);
									onFinishWithError(TalkListener.NO_PERMISSION);
								}
							});
						}
					});
			mHandler.postDelayed(pollTask, POLL_INTERVAL);
			onStart();
		}

		return false;
	}

	public boolean cancelRecord() {
		mHandler.removeCallbacks(pollTask);
		if (isRecording) {
			audioManager.setMode(currentMode);
			if (recAudioManager != null) {
				recAudioManager.stopVoiceRecoding();
				recAudioManager.deleteFile();
			}
			isRecording=false;
			onCancelRecording();
			return true;
		}
		return false;
	}
	
	public boolean endRecord(boolean showShortDialog){
		mHandler.removeCallbacks(pollTask);
		if (isRecording) {
			audioManager.setMode(currentMode);
			endVoiceTime = SystemClock.uptimeMillis();
			// Integer division: 1999 ms gives totalTime 1, and 800 ms gives 0.
			totalTime = (endVoiceTime - startVoiceTime) / 1000;
			// Example: released at 1400 ms with showShortDialog true, the file is deleted and
			// TIME_SHORT is reported; released at 1600 ms, the recording is kept.
			if (endVoiceTime - startVoiceTime <= MIN_REC_TIME && showShortDialog) {
				mHandler.removeCallbacks(pollTask);
				if (recAudioManager != null) {
					recAudioManager.stopVoiceRecoding();
					recAudioManager.deleteFile();
				}
				onFinishWithError(TalkListener.TIME_SHORT);
			} else {
				if (null != recAudioManager && recAudioManager.isRecording()) {
					// canUpload lets the writer's finish callback report this file; while it is
					// false, onFinish ignores the finish.
					mSpeexWriteListener.canUpload = true;
					recAudioManager.stopVoiceRecoding();
					isRecording=false;
				}
			}
			isRecording=false;
		}
		return false;
	}

	/**
	 * Splits a long recording without stopping. The finished segment is marked uploadable and its
	 * length captured in totalTime, the writer restarts on the recorder's file path, and the clock
	 * resets so the next segment counts from zero. isAuto tells onFinish that this piece is not
	 * the last.
	 */
	private void autoNext(){
		PALog.i("AudioDebug","autoNext");
		if(mSpeexWriteListener!=null){
			mSpeexWriteListener.canUpload=true;
		}
		String temp = recAudioManager.getFilePath();
		endVoiceTime = SystemClock.uptimeMillis();
		totalTime = (endVoiceTime - startVoiceTime) / 1000;
		PALog.i("AudioDebug","autoNext:"+totalTime);
		recAudioManager.restartWriter(temp);
		endVoiceTime = startVoiceTime = SystemClock.uptimeMillis();
		isAuto=true;
	}
	
	TalkListener chatTalkListener;
	TalkListener voicePanelListener;

	public interface TalkListener {
		public static final int WRITE_ERROR = 1;
		public static final int UPLOAD_ERROR = 2;
		public static final int NO_PERMISSION = 3;
		public static final int TIME_SHORT = 4;

		void onRecordStart();

		void updateTalkingTime(long time);

		void onRecordFinish(ChatSendAudio chatSendAudio);

		void onRecordCancel();

		public void onRecordError(int error);
	}
	
	public void addChatTalkListener(TalkListener listener) {
		this.chatTalkListener = listener;
	}
	
	public void addVoicePanelListener(TalkListener listener) {
		this.voicePanelListener = listener;
	}
	
	public void removeChatTalkListener(){
		chatTalkListener=null;
	}
	
	public void removeVoicePanelListener(){
		voicePanelListener=null;
	}
	
	/**
	 * One instance per startRecord. uploadFileName ties all burst pieces of one message together,
	 * and messageAudio carries the length and local path reported on finish.
	 */
	class SpeexWriteListener implements SpeexWriter.WriteListener {

		boolean canUpload = false;
		String uploadFileName = ChatUtil.generateUploadFileName();
        ChatMessageAudio messageAudio =getMessageAudio();

		@Override
		public void onProgress(int index, int progress, String localPath) {
			PALog.i("AudioDebug","分片产生");
			// Each piece is uploaded as a non-final burst under the shared upload file name.
			BurstRecordAudio audio = new BurstRecordAudio(index,
					uploadFileName);
			VoiceUploaderManager.getInstance().uploadBurstAduioFile(
					audio, localPath, false, messageAudio);
		}

		@Override
		public void onFinish(int index,int total, int realTotal, final String localPath) {
			if(canUpload){
				if (totalTime == 0) {
					return;
				}
				// Cleared before reporting, so a second finish for the same segment is ignored
				// until endRecord or autoNext sets it again.
				canUpload = false;
				
				// With several pieces, the last one is uploaded as final and ifSend is the inverse
				// of the upload result. isLastPart is false for an automatic split, after which a
				// new file name and message start the next segment. A single piece is reported
				// with ifSend true and no upload here.
				if(total>1){
					messageAudio.setmTotalTime((int) totalTime);
					messageAudio.setmLocalPath(localPath);
					BurstRecordAudio audio = new BurstRecordAudio(index,
							uploadFileName);
					boolean ifSend = VoiceUploaderManager.getInstance()
							.uploadBurstAduioFile(audio, localPath, true,
									messageAudio);
					onFinishRecording(messageAudio, !ifSend,isAuto?false:true);
					if(isAuto){
						uploadFileName = ChatUtil.generateUploadFileName();
						messageAudio =getMessageAudio();
						isAuto=false;
					}
				}else{
                    messageAudio.setmTotalTime((int) totalTime);
                    messageAudio.setmLocalPath(localPath);
                    onFinishRecording(messageAudio, true,true);
				}
			}
		}
		@Override
		public void autoNext() {
			if (isAuto) {
				messageAudio = getMessageAudio();
			}
		}
		private ChatMessageAudio getMessageAudio(){
			ChatMessageAudio _messageAudio = new ChatMessageAudio();
			_messageAudio.setRecordType(1);
			return _messageAudio;
		}
	}
	
	private void onStart() {
		MusicUtils.getInstance().stopMusic();
	}
	
	/**
	 * Only the chat listener receives the finished message, wrapped in a ChatSendAudio; music
	 * resumes whether or not a listener is set.
	 */
	public void onFinishRecording(ChatMessageAudio messageAudio,
			boolean ifSend, boolean isLastPart) {
		if (chatTalkListener != null) {
			ChatSendAudio chatSendAudio = new ChatSendAudio();
			chatSendAudio.setFinish(isLastPart);
			chatSendAudio.setIfSend(ifSend);
			chatSendAudio.setAudioMessage(messageAudio);
			chatTalkListener.onRecordFinish(chatSendAudio);
		}
		MusicUtils.getInstance().startMusic();
	}
	
	/**
	 * Both listeners receive errors, unlike finish events and time ticks, which each go to one
	 * listener.
	 */
	public void onFinishWithError(int type) {
		if (chatTalkListener != null) {
			chatTalkListener.onRecordError(type);
		}
		if (voicePanelListener != null) {
			voicePanelListener.onRecordError(type);
		}
		MusicUtils.getInstance().startMusic();
	}
	
	public void onCancelRecording() {
		MusicUtils.getInstance().startMusic();
	}
	
	public void updateTalkingTime(long time) {
		if (voicePanelListener != null) {
			voicePanelListener.updateTalkingTime(time);
		}
	}
}
