/*
 * Drives press-and-hold voice recording from touch events. A press inside the button schedules
 * recording after a short delay. A release inside finishes the recording, and a release outside
 * cancels it and deletes the file. While recording, pollTask updates the volume display every 300
 * ms. It warns when the 60-second segment limit nears, and at the limit autoNext restarts the
 * writer so a new segment begins. SpeexWriteListener uploads each written page in bursts and, on
 * finish, completes the segment's ChatMessageAudio for the callback. The touch handler, pollTask
 * and writer callbacks share messageAudio, isAuto, totalTime and the start and end times.
 */
package com.garnonia.mo.client.plugin.voice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.garnonia.lib.androidtools.util.UHandlerUtils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.RecVoiceContainer;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.util.AudioPermissionCheckUtils;
import com.pingan.paimkit.common.util.AudioUtils;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.audio.BurstRecordAudio;
import com.pingan.paimkit.plugins.voice.RecordPlayController;
import com.pingan.paimkit.plugins.voice.RecorderAudioController;
import com.pingan.paimkit.plugins.voice.VoiceUploaderManager;
import com.pingan.plugins.voice.SpeexRecorder;
import com.pingan.plugins.voice.SpeexWriter;

/**
 * 按住说话的录音时间轴控制监听
 */
public class TalkTouchListener implements View.OnTouchListener {
	/**
	 * Recordings of 1500 ms or less are rejected as too short in finshRecoreding.
	 */
	public static final int MIN_REC_TIME = 1500;
	/**
	 * Lead time before MAX_REC_TIME: from 52,000 ms elapsed, pollTask shows the continue hint.
	 */
	private static final int AUTO_NEXT_TIPS = 8000;
	private static final int POLL_INTERVAL = 300;
	/**
	 * Segment length after which pollTask calls autoNext.
	 */
	private static final int MAX_REC_TIME = 60000;
	/**
	 * Delay between press and recording start. A release within it removes recordTask, so a quick
	 * tap never starts the recorder.
	 */
	private static final int START_REC_TIME = 200;

	private TalkTouchCallBack mTalkTouchCallBack;
	private Context activity;
	private AudioManager audioManager;
	private RecordPlayController rpc;
	/**
	 * Recreated for every recording; any previous one is released first in startRecoreding.
	 */
	private RecorderAudioController recAudioManager;

	private Handler mHandler;
	private long startVoiceTime;
	private long endVoiceTime;
	/**
	 * Audio mode saved before recording. It is restored on finish, on cancel and when the recorder
	 * ends.
	 */
	private int currentMode;
	private RecVoiceContainer recVoiceContainer;
	/**
	 * Whole seconds of the last segment, from integer division (59,800 ms gives 59). onFinish
	 * skips a segment whose value is 0.
	 */
	private long totalTime;
	private boolean isAuto = false;// 判断是否自动继续下一段录音
	/**
	 * While true, releasing the finger neither finishes nor cancels.
	 */
	private boolean isNoPermission;
	private SpeexWriteListener mSpeexWriteListener;
	/**
	 * Ensures only a press that started inside the button can finish or cancel on release.
	 */
	private boolean isDownInView = false;//判断手指按下时是否在录音按钮里面

	/**
	 * Message for the current segment. It is created in startRecoreding, replaced after an
	 * auto-next, and passed to the uploader and callbacks.
	 */
	private ChatMessageAudio messageAudio;

	public TalkTouchListener(Context context, RecVoiceContainer container, TalkTouchCallBack callBack) {
		this.recVoiceContainer = container;
		this.activity = context;
		rpc = RecordPlayController.getInstance();
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		mHandler = new UHandlerUtils.StaticHandler();
		this.mTalkTouchCallBack = callBack;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		// 手指按下时
		case MotionEvent.ACTION_DOWN:

			// Presses outside the button are still consumed but start nothing.
			if (mTalkTouchCallBack.isTouchInView(event)) {
				
				isDownInView = true;
				
				// 判断录音文件创建是否正常
				if (!AudioPermissionCheckUtils.checkAudioPermission(activity)) {
					// Without audio permission, a dialog is shown and no recording is scheduled.
					DialogFactory.warningDialog(activity, R.string.chat_audio_error_uninitialized, R.string.chat_audio_sure, null);
				} else {
					mHandler.postDelayed(recordTask, START_REC_TIME);
					AudioUtils.forceStop();
				}
			}
			
			break;
		// 手指抬起时
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!isNoPermission && isDownInView) {
				// Inside on release means send, outside means discard.
				if (mTalkTouchCallBack.isTouchInView(event)) {
					finshRecoreding();
				} else {
					cancelRecoreding();
				}
			}
			
			isDownInView = false;
			
			break;
		// 覆盖了刷新语音音量了
		case MotionEvent.ACTION_MOVE:
			// Move events are only consumed while recording. Returning false otherwise leaves them
			// unconsumed.
			if (recAudioManager != null && recAudioManager.isRecording()) {
				if (mTalkTouchCallBack.isTouchInView(event)) {
					// Switches back to the recording hint unless the container's tip status is
					// already 2.
					if(2 != recVoiceContainer.getRecVoiceTipStatus()) {
						recVoiceContainer.onRecordingStatus();
					}
				} else {
					recVoiceContainer.onRecordingOutStatus();
				}
			} else {
				return false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	// 结束播放 开始录音
	Runnable recordTask = new Runnable() {

		@Override
		public void run() {
			startRecoreding();
		}
	};

	/**
	 * 开始录音
	 */
	private void startRecoreding() {
		PALog.i("AudioDebug", "startRecoreding \u5f00\u59cb\u5f55\u97f3");
		// Stops any playing audio so it does not overlap the new recording.
		if (rpc.isPlaying()) {
			rpc.stop();
		}

		if (recAudioManager != null) {
			recAudioManager.release();
			recAudioManager = null;
		}
		recAudioManager = new RecorderAudioController();
		String tmpPath = recAudioManager.getFilePath();
		// With no file path, recording is abandoned before the start time, pollTask or callbacks
		// are touched.
		if (TextUtils.isEmpty(tmpPath)) {
			PALog.e("AudioDebug", "\u5b58\u50a8\u8def\u5f84\u83b7\u53d6\u4e3a\u7a7a\uff0c\u5f55\u97f3\u5931\u8d25");
			return;
		}
		startVoiceTime = SystemClock.uptimeMillis();
		endVoiceTime = startVoiceTime;
		// Drops a pending hide of the too-short hint so it cannot hide this new recording's view.
		mHandler.removeCallbacks(runnable);
		recVoiceContainer.onHideTimeTip();
		currentMode = audioManager.getMode();
		// Call and communication modes are switched to normal for recording; currentMode keeps the
		// value to restore.
		if (currentMode == AudioManager.MODE_IN_CALL || currentMode == AudioManager.MODE_IN_COMMUNICATION) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		// A fresh writer listener per recording gets a new upload file name and starts with
		// canUpload false.
		mSpeexWriteListener = new SpeexWriteListener();
		recAudioManager.startRecoding(new SpeexRecorder.Callback() {
			@Override
			public void onEnd() {
				recAudioManager.release();
				audioManager.setMode(currentMode);
			}
		}, tmpPath, mSpeexWriteListener, new SpeexRecorder.PermissionListener() {
			@Override
			public void noPermission() {
				// Posting runs the finish on the handler's looper with isNoPermission already set,
				// so the permission branch in finshRecoreding is taken.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						isNoPermission = true;
						finshRecoreding();
					}
				});
			}
		});
		recVoiceContainer.changeViewStatus2Start();
		// Starts the polling loop that pollTask keeps rescheduling.
		mHandler.postDelayed(pollTask, POLL_INTERVAL);

		messageAudio = getSendChatMessage();
		mTalkTouchCallBack.onStartRecording(messageAudio);
	}

	/**
	 * 取消录音，删除录音文件
	 */
	private void cancelRecoreding() {
		PALog.i("AudioDebug", "cancelRecoreding");
		recVoiceContainer.hide();
		// Both pending tasks are removed so neither a delayed start nor a poll runs after a
		// cancel.
		mHandler.removeCallbacks(pollTask);
		mHandler.removeCallbacks(recordTask);
		audioManager.setMode(currentMode);
		if (recAudioManager != null) {
			recAudioManager.stopVoiceRecoding();
			recAudioManager.deleteFile();
		}
		mTalkTouchCallBack.onCancelRecording(messageAudio);
	}

	/**
	 * 完成录音 判断是否有效录音
	 */
	private void finshRecoreding() {
		PALog.i("AudioDebug", "finshRecoreding \u7ed3\u675f\u5f55\u97f3");
		mHandler.removeCallbacks(pollTask);
		mHandler.removeCallbacks(recordTask);

		audioManager.setMode(currentMode);
		recVoiceContainer.onVoiceHideHint();
		endVoiceTime = SystemClock.uptimeMillis();
		
		// Example: 3,400 ms of recording gives totalTime 3.
		totalTime = (endVoiceTime - startVoiceTime)/ 1000 ;

		// 触摸到界面外面了，或者是双录，或者触摸时间太短了，都不能正常录音
		if (recAudioManager != null && recAudioManager.isRecording()) {
			recAudioManager.stopVoiceRecoding();
			// 录音工具类只有在内部判断权限的情况下才会出现无权限
			if (isNoPermission && recAudioManager.getAudioPermisionState() <= 0) {
				if (recAudioManager.getAudioPermisionState() == -1) {
					DialogFactory.warningDialog(activity, R.string.chat_audio_error_invalid_operation, R.string.chat_audio_sure, null);
				} else {
					DialogFactory.warningDialog(activity, R.string.chat_audio_error_uninitialized, R.string.chat_audio_sure, null);
				}
				PALog.i("AudioDebug", "\u63d0\u793a\u65e0\u6743\u9650 \u53d6\u6d88\u53d1\u9001");
				mTalkTouchCallBack.onCancelRecording(messageAudio);
				recVoiceContainer.hide();
			} else if (endVoiceTime - startVoiceTime > MIN_REC_TIME) {
				// 录音成功，进入录音整理期
				recVoiceContainer.hide();
				mSpeexWriteListener.canUpload = true;
			} else {// 触摸时间太短
				PALog.i("AudioDebug", "\u63d0\u793a\u592a\u77ed\uff0c\u53d6\u6d88\u53d1\u9001 endVoiceTime:" + endVoiceTime + " startVoiceTime:" + startVoiceTime);
				recVoiceContainer.onVoiceHintTooshort();
				mTalkTouchCallBack.onCancelRecording(messageAudio);
				// The too-short hint stays for one second, then runnable hides the container.
				mHandler.postDelayed(runnable, 1000);
			}
		} else {
			mTalkTouchCallBack.onCancelRecording(null);
		}
	}

	public void setIsNoPermission(boolean isNoPermission) {
		this.isNoPermission = isNoPermission;
	}

	private Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			// 刷新音量显示，录音时间到达上限时自动开始下一段
			double amp = recAudioManager.getAmplitude();
			recVoiceContainer.updateMidDisplay(amp);

			// Rescheduled before the limit checks, so polling continues across auto-next until
			// finish or cancel removes it.
			mHandler.postDelayed(pollTask, POLL_INTERVAL);

			long nowTime = SystemClock.uptimeMillis();
			// Example: at 53,000 ms elapsed the continue hint shows; at 60,000 ms autoNext resets
			// startVoiceTime, so the next poll measures the new segment.
			if ((nowTime - startVoiceTime) >= MAX_REC_TIME) {// 60*1000
				recVoiceContainer.onHideTimeTip();
				autoNext();
			} else if ((nowTime - startVoiceTime) >= MAX_REC_TIME - AUTO_NEXT_TIPS) {// 52*1000
				recVoiceContainer.onRecordingContinue();
			}

		}
	};

	/**
	 * Ends the current segment without stopping the recorder. It marks the segment uploadable,
	 * fixes its totalTime, restarts the writer on the same path, restarts timing, and sets isAuto
	 * so onFinish begins a new message.
	 */
	private void autoNext() {
		PALog.i("AudioDebug", "autoNext");
		mSpeexWriteListener.canUpload = true;
		String tmpPath = recAudioManager.getFilePath();
		endVoiceTime = SystemClock.uptimeMillis();
		totalTime = (endVoiceTime - startVoiceTime)/ 1000 ;
		PALog.i("AudioDebug", "autoNext:" + totalTime);
		recAudioManager.restartWriter(tmpPath);
		
		endVoiceTime = SystemClock.uptimeMillis();
		startVoiceTime = endVoiceTime;
		
		isAuto = true;
	}
	
	private ChatMessageAudio getSendChatMessage(){
		ChatMessageAudio msg = new ChatMessageAudio();
		msg.setRecordType(0);
		// Offset read from shared preferences under the server time key, defaulting to 0, added to
		// the local clock for the creation and read times.
		long curtTimeds = (long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0l);
    	msg.setMsgCreateCST(System.currentTimeMillis()+curtTimeds);
    	msg.setMsgReadCST(System.currentTimeMillis()+curtTimeds);
    	return msg;
	}
	
	/**
	 * Receives pages from the writer for one recording; every page of a segment shares
	 * uploadFileName.
	 */
	class SpeexWriteListener implements SpeexWriter.WriteListener{
		boolean canUpload = false;
		String uploadFileName;
		
		public SpeexWriteListener(){
			uploadFileName = ChatUtil.generateUploadFileName();
		}

		@Override
		public void onProgress(int pageNo, int pageSize, String localPath) {
			
			PALog.i("AudioDebug","\u5206\u7247\u4ea7\u751f,pageNo = " + pageNo + ",pageSize = " + pageSize + ",filePath = " + localPath);
			BurstRecordAudio burstRecord = new BurstRecordAudio(pageNo,uploadFileName);
			// Each intermediate page is uploaded as a non-final burst with its page number.
			VoiceUploaderManager.getInstance().uploadBurstAduioFile(burstRecord, localPath, false, messageAudio);
		}

		@Override
		public void onFinish(int pageNo, int pageSize, int recordType,String localPath) {
			// Runs at most once per canUpload grant, since the flag is cleared here; segments
			// under one second (totalTime 0) are not delivered.
			if(canUpload && totalTime != 0){
				canUpload = false;
				// 到这里已经是录音工具类录音完成的提醒
				if(pageSize > 1){
					messageAudio.setmTotalTime((int) totalTime);
					messageAudio.setmLocalPath(localPath);
					BurstRecordAudio burstRecord = new BurstRecordAudio(pageNo,uploadFileName);
					// The last page is uploaded as the final burst, and a false return from the
					// upload marks the message failed.
					boolean isFailed = !VoiceUploaderManager.getInstance().uploadBurstAduioFile(burstRecord, localPath, true, messageAudio);
					if (isAuto) {
						// After an auto-next, the finished segment is reported as not cancelled. A
						// new upload name and message are then prepared for the next segment.
						mTalkTouchCallBack.onFinished(messageAudio, isFailed, false);
						uploadFileName = ChatUtil.generateUploadFileName();
						messageAudio = getSendChatMessage();
						mTalkTouchCallBack.onAutoNextRecording(messageAudio);
						isAuto = false;
					} else {
						mTalkTouchCallBack.onFinished(messageAudio, isFailed,true);
					}
				}else{
					messageAudio.setmTotalTime((int) totalTime);
					messageAudio.setmLocalPath(localPath);
					// A single-page recording is reported as failed without being uploaded.
					mTalkTouchCallBack.onFinished(messageAudio, true,true);
				}
			}
		}

		@Override
		public void autoNext() {
			// Writer-side start of a new segment. It only acts after autoNext, and it posts
			// onStartRecording to the handler with a fresh message.
			if(isAuto){
				messageAudio = getSendChatMessage();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTalkTouchCallBack.onStartRecording(messageAudio);
					}
				});
			}
		}
	}

	/**
	 * Hides the container; posted one second after the too-short hint.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			recVoiceContainer.hide();
		}
	};

	/**
	 * 按住说话的录音时间轴控制监听，触摸界面内回调
	 */
	public interface TalkTouchCallBack {
		/**
		 * 判断当前触摸事件是否在限定范围内
		 */
		boolean isTouchInView(MotionEvent event);

		/**
		 * Called when recording starts and after an auto-next, with the message the uploads attach
		 * to.
		 */
		void onStartRecording(ChatMessageAudio messageAudio);

		/**
		 * The message is null when release came without an active recorder.
		 */
		void onCancelRecording(ChatMessageAudio messageAudio);

		void onAutoNextRecording(ChatMessageAudio messageAudio);// 下一段

		/**
		 * isFailed reflects the final upload; isCanceld is false only for a segment closed by
		 * auto-next.
		 */
		void onFinished(ChatMessageAudio messageAudio, boolean isFailed, boolean isCanceld);
	}

}
