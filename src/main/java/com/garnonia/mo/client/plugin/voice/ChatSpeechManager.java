/*
 * Wraps one shared cloud speech recognizer for Mandarin dictation. initSpeech creates the
 * recognizer and applies its parameters, startRecording and continueRecording start listening, and
 * finishRecord stops it. Recognizer callbacks go through a single inner listener. It turns volume
 * levels into a scale factor and JSON results into text whose last three characters are grayed,
 * then forwards both to the one SpeechListener set by the caller. initSpeech must run before any
 * recording call, because the recognizer is only created there.
 */
package com.garnonia.mo.client.plugin.voice;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.pingan.core.im.AppGlobal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音听写管理（云端识别）
 */
public class ChatSpeechManager {

	/**
	 * Shared instance, created on first use by getInstance under the class lock.
	 */
	private static ChatSpeechManager speechManager;	
	private SpeechRecognizer mIat;
	private SpeechListener mSpeechListener;
	
	/**
	 * Uptime in ms when startRecording ran. continueRecording leaves it unchanged, so finishRecord
	 * measures from the first start.
	 */
	private long startVoiceTime;
	private long endVoiceTime;
	/**
	 * Recordings lasting 1000 ms or less count as too short in finishRecord.
	 */
	public static final int MIN_REC_TIME = 1000; 
	
	public static synchronized ChatSpeechManager getInstance(){
		if (speechManager == null){
			speechManager = new ChatSpeechManager();
		}
		return speechManager;
	}
	
	/**
	 * 添加语音回调接口
	 * @param speechListener
	 */
	public ChatSpeechManager setSpeechListener(SpeechListener speechListener){
		this.mSpeechListener = speechListener;
		// Returns the shared instance so calls can be chained, e.g.
		// getInstance().setSpeechListener(l).initSpeech().
		return speechManager;
	}
	
	/**
	 * 需发送取消，结束语音等准备后调用，释放监听对象内存
	 */
	public void removeSpeechListener(){
		if (mSpeechListener != null){
			mSpeechListener = null;
		}
	}
	
	/**
	 * 初始化语音识别控件
	 */
	public ChatSpeechManager initSpeech(){
		// 初始化识别对象
		mIat = SpeechRecognizer.createRecognizer(AppGlobal.getInstance().getApplicationContext(), new InitListener() {
			@Override
			public void onInit(int errorCode) {
				// The init result code goes straight to the listener, so a listener must be set
				// before initSpeech is called.
				mSpeechListener.onInit(errorCode);
			}
		});
		// Parameters are applied right after the recognizer is created, before any listening
		// starts.
		setSpeechParams();
		return speechManager;
	}
	
	/**
	 * 设置语音识别参数
	 */
	private void setSpeechParams() {
		// 清空参数
		mIat.setParameter("params", null);
		// 设置语言	
		mIat.setParameter("language", "zh_cn");
		// 设置语言区域
		mIat.setParameter("accent", "mandarin");
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos", "5000");
		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos", "1800");
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt", "1");
		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("asr_audio_path", "/sdcard/iflytek/wavaudio.pcm");
		// 设置返回结果格式
		mIat.setParameter("result_type", "json");
		// 设置听写引擎
		mIat.setParameter("engine_type", "cloud");
	}

	/**
	 * 开始录音
	 */
	public void startRecording(){
		
		startVoiceTime = SystemClock.uptimeMillis();
		endVoiceTime = startVoiceTime;
		mIat.startListening(mRecognizerListener );
	}
	
	/**
	 * 继续录音
	 */
	public void continueRecording(){
		
		mIat.startListening(mRecognizerListener );
	}
	
	public boolean isListenering(){
		return mIat.isListening();
	}
	
	/**
	 * 结束录音
	 */
	public void finishRecord(){
		endVoiceTime = SystemClock.uptimeMillis();
		// Example: starting at uptime 10,000 and finishing at 10,900 gives 900 ms, so onShortError
		// fires. Listening is still stopped below in either case.
		if (endVoiceTime - startVoiceTime <= MIN_REC_TIME){
			mSpeechListener.onShortError();
		}
		if (mIat.isListening()){
			mIat.stopListening();
		}
	}
	
	private RecognizerListener mRecognizerListener = new RecognizerListener(){
		float startScale = 1.0f;
		long lastTime;
		
		@Override
		public void onVolumeChanged(int volume) {
			final long currentTime = SystemClock.uptimeMillis();
			final float endScale = getScale(volume);
			// Passes the time since the previous volume callback (or since onBeginOfSpeech)
			// together with the new and old scales, so the listener can animate from one to the
			// other.
			if (mSpeechListener != null) mSpeechListener.onVolumeChanged(currentTime - lastTime, endScale, startScale);
			lastTime = currentTime;
			// The new scale becomes the starting scale for the next callback.
			startScale = endScale;
		}
		
		@Override
		public void onResult(RecognizerResult result, boolean isLast) {
			// Empty results are dropped without notifying the listener.
			if (TextUtil.isEmpty(result.getResultString()))return;
			StringBuffer sb = new StringBuffer();
			try {
				JSONObject resultJson = new JSONObject(result.getResultString());
				JSONArray items = resultJson.getJSONArray("ws");
				// Joins the first candidate word ("cw" index 0, field "w") of each segment in
				// "ws". If parsing fails partway, the words read so far are still delivered.
				for (int i = 0 ; i < items.length(); i++){
				    JSONObject tempItem = items.getJSONObject(i);
				    JSONArray tempArray = tempItem.getJSONArray("cw");
				    tempItem = tempArray.getJSONObject(0);
				    String word = tempItem.getString("w");
				    sb.append(word);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			SpannableStringBuilder style=new SpannableStringBuilder(sb);
			// Grays the last three characters, or all of them when there are three or fewer. For
			// example, "hello" (length 5) is gray from index 2 to 5, i.e. "llo".
			if (sb.length() <= 3){
				style.setSpan(new ForegroundColorSpan(Color.GRAY), 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				style.setSpan(new ForegroundColorSpan(Color.GRAY), sb.length() - 3, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if (mSpeechListener != null) mSpeechListener.onResult(style, isLast);
			
		}
		
		@Override
		public void onError(SpeechError error) {
			if (mSpeechListener != null) mSpeechListener.onError(error);
		}
		
		@Override
		public void onEndOfSpeech() {
			if (mSpeechListener != null) mSpeechListener.onEndOfSpeech();
		}
		
		@Override
		public void onBeginOfSpeech() {
			// Resets the interval baseline so the first volume interval counts from the start of
			// speech.
			lastTime = SystemClock.uptimeMillis();
			if (mSpeechListener != null) mSpeechListener.onBeginOfSpeech();
		}
		
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	/**
	 * Maps volume to a scale from 1.0 to 1.2. Volume is capped at 30, divided by 30 and multiplied
	 * by 0.2, so 15 gives 1.1 and 45 gives 1.2.
	 */
	private float getScale(int volume){
		final float MAX_VOLUME = 30;
		float endScale = 1.0f;
		final float volumnParh = Math.min((int)MAX_VOLUME, volume)  * 1.0f / MAX_VOLUME;
		endScale += volumnParh * 0.2f;
		return endScale;
	}
	
	/**
	 * Callbacks for the owner of a dictation session. Only one listener is held at a time.
	 */
	public interface SpeechListener{
		void onEndOfSpeech();
		void onBeginOfSpeech();
		void onError(SpeechError error);
		void onResult(SpannableStringBuilder text, boolean isLast);
		/**
		 * 语音音量变化回调
		 * @param timeBetween 两次回调的间隔
		 * @param currentScale 本次音量对应的放大数
		 * @param lastScale 上次音量对应的放大数
		 */
		void onVolumeChanged(long timeBetween, float currentScale, float lastScale);
		void onInit(int errorCode);
		/**
		 * Called by finishRecord when the recording lasted at most MIN_REC_TIME.
		 */
		void onShortError();
	}
}
