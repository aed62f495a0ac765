/*
 * Plays short audio clips from the app's assets through one shared MediaPlayer. playSound does
 * nothing unless the stored voice setting is on and the system ringer mode is normal. Otherwise it
 * resets the player, picks the voice-call stream with speakerphone or the music stream, loads the
 * asset, prepares it, and then selectPlayMusic decides whether to start. The singleton keeps the
 * first Context it is given for its whole lifetime.
 */
package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.garnonia.mo.client.module.momycenter.util.NotificationUtils;

public class MeetingSoundUtil {	
	public static String MSGCOME =  "msgcome.mp3";
	public static String NOTIFY =  "notifaction.mp3";
	
	private static MeetingSoundUtil instance = null;
	private Context ctx;
	
	private MediaPlayer mp;
	private AudioManager am;
	/**
	 * The player is created once here and reused by every playSound call, so only one clip sounds
	 * at a time.
	 */
	private MeetingSoundUtil(Context ctx){
		this.ctx = ctx;
		mp = initMedia();
		am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	}
	/**
	 * Only the first caller's context is stored; contexts passed on later calls are ignored.
	 */
	public static MeetingSoundUtil getInstance(Context ctx){
		if(instance == null){
			instance = new MeetingSoundUtil(ctx);
		}
		return instance;
	}
	
	private boolean isSoundON(){//查询设置中 语言消息开关的状态
		// The setting defaults to true when nothing is stored.
		return  (Boolean)SpfUtil.getValue(ctx, SpfUtil.getSetVoice(), true);
	}
	
	/**
	 * 初始化 media player
	 * @return
	 */
	public MediaPlayer initMedia() {
		MediaPlayer mp = new MediaPlayer();
		return mp;
	}	
	public void playSound(String path){
		playSound(path, false, false);
	}
	/**
	 * Returns early when sound is off or the ringer is in silent or vibrate mode, so the player is
	 * never touched in those cases.
	 */
	public void playSound(String path, boolean loop, boolean speaker) {
		if(!(Boolean) SpfUtil.getValue(ctx, SpfUtil.getSetVoice(), true)){//设置判断接收消息模式
			return;
		}
		
		int mode = NotificationUtils.getSystemRingMode(ctx);//获取系统模式
		if (AudioManager.RINGER_MODE_NORMAL != mode) {
			return;// 静音、震动 都不调用媒体播放器
		}
		// reset returns the player to the idle state, which setDataSource needs before a new clip
		// can load.
		mp.reset();
		if (speaker) {
			if (am != null) {
				am.setSpeakerphoneOn(true);
			}
			mp.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		} else {
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		AssetFileDescriptor descriptor = null;
		try {
			// The path is relative to the assets folder; any load failure is printed and execution
			// still reaches selectPlayMusic.
			descriptor = ctx.getAssets().openFd(path);
			mp.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			mp.setLooping(loop);
			mp.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		selectPlayMusic(path);
	}
	
	/**
	 * Only the MSGCOME clip checks the voice setting again; every other path plays directly.
	 */
	private void selectPlayMusic(String path){
		
		if(MSGCOME.equals(path)){
			if(isSoundON()){
				play();
			}
		}else{
			play();
		}
	}
	
	private void  play(){
		if(mp != null){
			try {
				if(null != mp){
					// A stopped MediaPlayer must be prepared again before start will succeed.
					mp.stop();
				}
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			
	}
	/**
	 * 停止播放音频
	 */
	public void stop() {
		try {
			if (mp != null) {
				mp.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 释放音频资源
	 */
	public void release() {
		if (mp != null) {
			mp.release();
		}
	}

}
