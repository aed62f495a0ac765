/*
 * Binds a reply chat row that holds a voice clip and runs its playback. onReplyBind sizes the
 * bubble by clip length, picks a still or animated icon and shows a red point for unplayed
 * received clips. A click goes to playAudio, which either stops the clip that is playing or starts
 * the clicked one through the shared RecordPlayController, marks it played, and chains to the next
 * unplayed received clip when decoding finishes. The static currentPlayingMsg and nextPlayingMsg
 * are shared by every instance, so any row can see which clip plays. In speaker mode the holder
 * listens to the proximity sensor and moves playback to the earpiece when the sensor is covered.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.holder.base.ReplyMessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.MusicUtils;
import com.garnonia.mo.client.module.mochat.util.SpfUtil;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuChangePlay;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickReplay;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.AudioUtils;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.plugins.voice.RecordPlayController;
import com.pingan.plugins.voice.SpeexDecoderFinish;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SensorEventListener so turnONSensor can register the holder itself and turnOffSensor
 * can unregister it.
 */
public class ReplyAudioMessageViewHolder extends ReplyMessageViewHolder implements SensorEventListener{

	private TextView mVoiceDuration;
	private ImageView imageView;
	private RelativeLayout voiceContainer;
	private AudioManager audioManager;
	private Sensor proximiny;//距离传感器
	private SensorManager sensorManager;//传嫌器管理者
	private float f_proximiny;//距离
	/**
	 * Captured in onMessageClick before playback; playAudio changes the speaker only when the mode
	 * it wants differs from this.
	 */
	private Boolean isCurrentSpeakerPhone;//当前播放音频时扬声器状态
	private Boolean isSpeakerPhoneState;//录音模式 是否开启扬声器
	private AnimationDrawable animationDrawable;
	private Handler handler;
	/**
	 * Set when the sensor stops a clip to replay it on the earpiece; the decoder-finish callback
	 * then resets it, restarts music and skips the end-of-clip handling and chaining.
	 */
	private boolean interrupt;//是否中断
	/**
	 * Computed in onReplyBind; false only for a sent message whose state is 0, and in normal chats
	 * it hides every menu entry except delete and more.
	 */
	private boolean isShowMenu = false;
	private final String TAG = ReplyAudioMessageViewHolder.class.getSimpleName();
	
	public ReplyAudioMessageViewHolder(Context context, View view, ChatSessionDecorator chatSessionDecorator) {
		super(context, view, chatSessionDecorator);
		initView(view);
	}

	/**
	 * Static, so it is shared by all instances of this holder; set just before each play, replayed
	 * by the sensor path and compared in the delayed sensor shutdown.
	 */
	static BaseChatMessage currentPlayingMsg;//也就是这一条看声音波动的那条
	/**
	 * Filled from findNextPlay before playback, or with the clicked message when a click stops a
	 * different clip; the finish callback plays it.
	 */
	static BaseChatMessage nextPlayingMsg;

	private void initView(View view) {
		mVoiceDuration = (TextView) view.findViewById(R.id.voice_duration);
		imageView = (ImageView) view.findViewById(R.id.voice_image);
		voiceContainer = (RelativeLayout) view.findViewById(R.id.voice_container);
		audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	
	@Override
	public boolean isShowBackground() {
		return true;
	}
	
	 //开启传感器
	 private void turnONSensor() {
		 // Each call fetches the sensor manager again and registers this listener at normal delay.
		 sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		 proximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		 sensorManager.registerListener(this, proximiny, SensorManager.SENSOR_DELAY_NORMAL);
	 }
	 //关闭传感器
	 private void turnOffSensor() {
		 // The manager exists only after turnONSensor has run; proximiny is nulled, so an event
		 // that still arrives throws in onSensorChanged and is caught there.
		 if(sensorManager != null) {
			 sensorManager.unregisterListener(this);
			 proximiny = null;
		 }
	 }
	 
	@Override
	public void onSensorChanged(SensorEvent event) {
		 // Reads the per-user mode setting, default false; playAudio uses its inverse as the
		 // speaker state, so sensor handling runs only when playback would use the speaker.
		 boolean isSpeakerPhone = (Boolean) SpfUtil.getValue(mContext, SpfUtil.getGeneralModeKey(PMDataManager.getInstance().getUsername()), false);
         if(!isSpeakerPhone) {//防止某项手机在关闭扬声器时 距离传感器失效时调用了传感器中断播放音频中止播放情况
        	 try {
        		 f_proximiny = event.values[0];
 	        	// A reading at or above the sensor's maximum range counts as uncovered: if the
 	        	// audio mode is not normal, the stream goes back to music with the speaker on.
 	        	if(f_proximiny >= proximiny.getMaximumRange()) {//没有遮挡
 	        		if(audioManager.getMode() != AudioManager.MODE_NORMAL){
 	        			RecordPlayController.getInstance().switchPlayMode(AudioManager.STREAM_MUSIC);
	    				CommonUtils.setSpeakerphone(mContext,true);
	    				PALog.i("ChatMessageItemVoiceView", "onSensorChanged MODE_NORMAL");
	    			}
 	        	}else {//遮挡
 	        		// Covered while still in normal mode: stop the current clip with interrupt
 	        		// set, so its finish callback neither chains nor resets it, then replay
 	        		// currentPlayingMsg with isReceiver true to force the earpiece.
 	        		if(audioManager.getMode() == AudioManager.MODE_NORMAL) {
 	        			PALog.i("ChatMessageItemVoiceView", "onSensorChanged MODE_IN_CALL");
	        			RecordPlayController controller = RecordPlayController.getInstance();
	        			if (controller.isPlaying()) {
	        				interrupt = true;
	        				controller.stop();
	        			}
	        			CommonUtils.setSpeakerphone(mContext, false);
	        			playAudio(currentPlayingMsg, true);
	        		}
 	        	}
 			} catch (Exception e) {
 				// Any failure here, such as the null sensor after turnOffSensor, is only logged.
 				PALog.e(TAG,Log.getStackTraceString(e));
 			}
         }
	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}

	/**
	 * Returns the bubble width in dp, later converted by dip2px: 1 second gives 95, 30 gives 125,
	 * 60 or more is capped at 172, and 0 gives 95.
	 */
	private int getWidthByTotalTime(int totalTime){
		if (1 == totalTime) {
			return 95;
		} else if (totalTime >= 60) {
			return 95 + 77;
		} else {
			return 95 + totalTime * 1;
		}
	}
	
	@Override
	public int getReplyContentView() {
		return R.layout.gaizao_chat_message_item_audioview;
	}

	@Override
	public void onReplyBind(BaseChatMessage uiMessage) {
		// A null message is ignored; any other message is cast to ChatMessageAudio and encoded
		// before its time and upload state are read.
		if(uiMessage != null){
			ChatMessageAudio audioMsg = (ChatMessageAudio) uiMessage;
			audioMsg.encode();
			int totalTime = audioMsg.getmTotalTime();
			int state = audioMsg.getIsUpload();
			isShowMenu = !( audioMsg.isSendMessage() && audioMsg.getMsgState() ==0);
			RelativeLayout.LayoutParams mTalkLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (uiMessage.isSendMessage()) {
				// A clip still marked as playing gets the animated drawable again on rebind; a
				// running animation kept from the last playAudio is restarted, otherwise the new
				// background is started.
				if(audioMsg.getIsPlay()){
			    	imageView.setBackgroundResource(R.drawable.voice_content_right_animator);
			    	if(animationDrawable != null && animationDrawable.isRunning()){
						animationDrawable.stop();
						animationDrawable.start();
					}else{
						((AnimationDrawable) imageView.getBackground()).start();
					} 
				}else{
	    			imageView.setBackgroundResource(R.drawable.chat_content_right_voice3_bg);
				}
				voiceContainer.setBackgroundResource(0);
				mTalkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//靠着父布局 右边
				mTalkLayoutParams.rightMargin = DensityUtil.dip2px(mContext, 5);
				UiUtilities.setVisibilitySafe(mNoPlayRedPoint, View.GONE);
				PALog.i(TAG, "11-发送消息状态："+ audioMsg.getMsgPacketId() +" 处理完毕");
			} else {
				if(audioMsg.getIsPlay()){
					imageView.setBackgroundResource(R.drawable.voice_content_left_animator);
					if(animationDrawable != null && animationDrawable.isRunning()){
						animationDrawable.stop();
						animationDrawable.start();
					}else{
						((AnimationDrawable) imageView.getBackground()).start();
					} 
				}else{
	    			imageView.setBackgroundResource(R.drawable.chat_content_left_voice3_bg);
				}
				voiceContainer.setBackgroundResource(0);

				LinearLayout.LayoutParams unLayoutParams = (LinearLayout.LayoutParams) mNoPlayRedPoint.getLayoutParams();  
				unLayoutParams.gravity = Gravity.BOTTOM;
				unLayoutParams.bottomMargin = DensityUtil.dip2px(mContext,9);
				mNoPlayRedPoint.setLayoutParams(unLayoutParams);
				
				mTalkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);//靠着父布局  左边
				mTalkLayoutParams.leftMargin = DensityUtil.dip2px(mContext,5);
				// Upload states 3 and 5 are the unplayed states: the red point shows, findNextPlay
				// picks them and playAudio moves them to 4.
				if (state == 3 || state == 5) {
					UiUtilities.setVisibilitySafe(mNoPlayRedPoint, View.VISIBLE);
				} else {
					UiUtilities.setVisibilitySafe(mNoPlayRedPoint, View.GONE);
				}
			}
			UiUtilities.setVisibilitySafe(mVoiceDuration, View.VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mVoiceDuration.getLayoutParams();  
			params.gravity = Gravity.BOTTOM;
			params.bottomMargin = DensityUtil.dip2px(mContext,4);
			mVoiceDuration.setLayoutParams(params);
			// Shows the whole seconds followed by a double quote, e.g. 12 becomes 12".
			mVoiceDuration.setText(totalTime+"\"");

			mTalkLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imageView.setLayoutParams(mTalkLayoutParams);

			// The width comes from getWidthByTotalTime; the top margin of 20 is in raw pixels, not
			// dp.
			FrameLayout.LayoutParams voiceParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, getWidthByTotalTime(totalTime)), FrameLayout.LayoutParams.WRAP_CONTENT);
			voiceParams.topMargin = 20;
	 		voiceContainer.setLayoutParams(voiceParams);
		}
	}

	/**
	 * 设置消息内容区域布局宽高
	 * 
	 * @param message
	 * @param maxWidth
	 */
	@Override
	protected void updateReplyContentLayout(BaseChatMessage message, int maxWidth) {
		// For sent messages the container width set in onReplyBind is replaced by maxWidth.
		super.updateReplyContentLayout(message, maxWidth);

		if (message.isSendMessage()) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) voiceContainer.getLayoutParams();
			params.width = maxWidth;
			voiceContainer.setLayoutParams(params);
		}
	}
	
	/** 刷新消息列表 */
    private void notifyDataSetChanged() {
        if (adapter != null)
        	adapter.notifyDataSetChanged();
    }
	
	@Override
	protected void onMessageClick(BaseChatMessage uiMessage) {
		// Records the speaker mode before playback and sets AUDIO_SWITCH again, so a click still
		// plays after a same-clip stop cleared the switch.
		PALog.i("ChatMessageItemAudioView", "onMessageClick");
			isCurrentSpeakerPhone = CommonUtils.isSpeakerPhoneMode(mContext);//判断当前播放模式
			AudioUtils.AUDIO_SWITCH = true;
			playAudio(uiMessage,false);
	}
	
	/**
	 * isReceiver is true only from the sensor path and forces the earpiece both for the device
	 * setting and for the controller.
	 */
	private void playAudio(BaseChatMessage uiMessage, boolean isReceiver) {
		// When the global switch is off the call does nothing; this is how a stop on a same-clip
		// click blocks further chaining.
		if(AudioUtils.AUDIO_SWITCH) {
			if(uiMessage == null){
				return;
			} 
			PALog.i("audioTrace", "playAudio start:" +uiMessage);
			final RecordPlayController controller = RecordPlayController.getInstance();
			if (controller == null) {
				PALog.e(TAG, "playAudio error RecordPlayController is null!");
				return;
			}
			if (uiMessage != null) {
				PALog.i(TAG, "33-点击消息状态："+uiMessage.getMsgPacketId()+"进入点击");
				// A click during playback only stops: clicking the playing clip clears the next
				// clip and the switch, clicking another clip queues it in nextPlayingMsg.
				if (controller.isPlaying()) {
					if (currentPlayingMsg != null && uiMessage != null && currentPlayingMsg.getMsgPacketId().equalsIgnoreCase(uiMessage.getMsgPacketId())) {
						nextPlayingMsg = null;
						AudioUtils.AUDIO_SWITCH = false;
					} else {
						nextPlayingMsg = uiMessage;
					}
					controller.stop();
					notifyDataSetChanged();
					return;
				}
				// The speaker is on when the stored mode setting is false, which is also its
				// default.
				isSpeakerPhoneState = !(Boolean) SpfUtil.getValue(mContext,
						SpfUtil.getGeneralModeKey(PMDataManager.getInstance().getUsername()), false);
				if(isReceiver) {
					CommonUtils.setSpeakerphone(mContext, false);
				} else {
					if (isCurrentSpeakerPhone != isSpeakerPhoneState) {
						CommonUtils.setSpeakerphone(mContext, isSpeakerPhoneState);
					}
				}
				// The proximity sensor only matters in speaker mode, so otherwise it is released.
				if(isSpeakerPhoneState) {
					turnONSensor();
				} else{
					turnOffSensor();
				}
				final ChatMessageAudio msg = (ChatMessageAudio) uiMessage;
				String path = msg.getmLocalPath();
				final int proto = msg.getMsgProto();
				if (!msg.isSendMessage()) {
					// A received clip with no local file shows a toast and aborts after releasing
					// the sensor; sent clips skip this check.
					if (TextUtils.isEmpty(path)){
						Toast.makeText(mContext, R.string.chat_file_not_exist,Toast.LENGTH_LONG).show();
						turnOffSensor();
						return;
					}
					imageView.setBackgroundResource(R.drawable.voice_content_left_animator);
					// An unplayed clip becomes state 4 and is saved, which hides its red point and
					// keeps findNextPlay from picking it again.
					if (((3 == msg.getIsUpload()) || (5 == msg.getIsUpload())) && !msg.isSendMessage()) {
						msg.setIsUpload(4);
						if (chatSessionDecorator.getBaseChatSession() != null) {
							// 数据库更新
							chatSessionDecorator.getBaseChatSession().updateMessageForVoice(msg.getMsgFrom(), msg);
						}
					}
					// The posted check reads the state after the change above, so a clip just
					// marked 4 gets its point hidden.
					chatSessionDecorator.getDecoratorHandler().post(new Runnable() {
						@Override
						public void run() {
							if (3 == msg.getIsUpload() || 5 == msg.getIsUpload()) {
								UiUtilities.setVisibilitySafe(mNoPlayRedPoint, View.VISIBLE);
							} else {
								UiUtilities.setVisibilitySafe(mNoPlayRedPoint, View.INVISIBLE);
							}
						}
					});
				}else{
					imageView.setBackgroundResource(R.drawable.voice_content_right_animator);
				}
				// Kept in the field so the finish callback and a later rebind can stop this
				// animation.
				animationDrawable = (AnimationDrawable) imageView.getBackground();
				animationDrawable.start();
				msg.setIsPlay(true);//是否显示声音波动布局 配合mNoPlayRedPoint红点使用
				if (chatSessionDecorator.getBaseChatSession() != null) {
					chatSessionDecorator.getBaseChatSession().updateMessageForVoice(msg.getMsgFrom(), msg);
				}
				boolean speakerphone = isReceiver ? false : isSpeakerPhoneState;
				// Background music is stopped for the clip and restarted in each branch of the
				// finish callback.
				MusicUtils.getInstance().stopMusic();
				currentPlayingMsg = msg;
				// The next clip is found now, while currentPlayingMsg still points at the clip
				// being started.
				nextPlayingMsg = findNextPlay(currentPlayingMsg);
				controller.play(path, speakerphone,new SpeexDecoderFinish() {
					@Override
					public void onSpeexDecoderFinish() {
						if (mContext != null) {
							if (interrupt) {
								interrupt = false;
								MusicUtils.getInstance().startMusic();
							} else {
								// Without a handler from NewAbstractChatFragment, the icon reset,
								// state save and chaining below do not happen.
								turnOffSensor();//在未关之前就迫不及待的开音响导致传感器无法关闭
								if (chatSessionDecorator instanceof NewAbstractChatFragment) {
									handler = ((NewAbstractChatFragment) chatSessionDecorator).getHandler();
								}
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											// Protocol 0 gets the right-side still icon, any other
											// value the left-side one.
											if (proto == 0) {
												animationDrawable.stop();
												imageView.setBackgroundResource(R.drawable.chat_content_right_voice3_bg);
											}else{
												animationDrawable.stop();
												imageView.setBackgroundResource(R.drawable.chat_content_left_voice3_bg);
											}
											msg.setIsPlay(false);
											if(chatSessionDecorator.getBaseChatSession() != null){
												chatSessionDecorator.getBaseChatSession().updateMessageForVoiceState(msg.getMsgFrom(), msg);
											}
											// A second sensor shutdown 100 ms later, after the
											// speaker switching done when playback ends on its
											// own, unless another clip has started meanwhile.
											handler.postDelayed(new Runnable(){
												@Override
												public void run() {
													// Compares references, so the sensor is left alone
													// when another clip has become current in the 100
													// ms.
													if (currentPlayingMsg == msg) {
														turnOffSensor();//防止播放组件自己结束后因为感应关闭音响后无法关闭传感器
													}
												}
											}, 100);
											if (chatSessionDecorator.getChatMessageList() != null) {
												PALog.i("audioTrace", "onSpeexDecoderFinish");
												// If no next clip was queued it is searched again; a
												// null result reaches playAudio's null check, which
												// ends the chain.
												if(nextPlayingMsg == null) {
													nextPlayingMsg = findNextPlay(currentPlayingMsg);
												}
												playAudio(nextPlayingMsg,false);
												notifyDataSetChanged();
											}
											MusicUtils.getInstance().startMusic();
										}
									});
								}
							}
						}
					}
				});
				// The read time is set once, on the first play.
				updateMsgReadCst(uiMessage);
				MoTCAgent.onEvent(mContext, ChatTDUtils.getType(mContext, mChatType), mContext.getString(R.string.labeild_playaudio));
			}
		}
	}
	
	/** 查找下一条未读可播放的语音消息 */
	private BaseChatMessage findNextPlay(BaseChatMessage targetMsg) {
		BaseChatMessage nextPlay = null;
		if (targetMsg != null && !targetMsg.isSendMessage()) {
			// Returns the first unplayed received audio message after the target in list order. A
			// sent target, or one not in the list, gives null.
			int index = chatSessionDecorator.getChatMessageList().indexOf(targetMsg);
			if (index >= 0) {
				List<BaseChatMessage> mOrderItems = chatSessionDecorator.getChatMessageList();
				int size = mOrderItems.size();
				// Scans forward from the position after the target, so earlier unplayed clips are
				// never chosen.
				for (int i = index + 1; i < size; i++) {
					BaseChatMessage item = mOrderItems.get(i);
					boolean condition = item instanceof ChatMessageAudio && !item.isSendMessage()
							&& (3 == ((ChatMessageAudio) item).getIsUpload() || 5 == ((ChatMessageAudio) item).getIsUpload());
					if (condition) {
						nextPlay = item;
						break;
					}
				}
			}
		}
		return nextPlay;
	}
	
	

	/** 组建长按消息后出来的内容 */
	@Override
	protected List<LongClickMenu> createNormalClickMenu() {
		List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
		// Limited chats ignore isShowMenu: change play mode and delete are always there, reply
		// needs non-search, non-public, non-failed, and recall needs enableRecall.
		if (isLimitChat()) {// 限制聊天菜单
			menus.add(new LongClickMenuChangePlay());
			if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
				menus.add(new LongClickReplay());
			}
			if (enableRecall()) {
				menus.add(new LongClickMenuRecall());
			}
			menus.add(new LongClickMenuDelete());
		} else {// 普通聊天菜单
			// Normal chats show delete always and more outside search mode and public chats; the
			// other entries need isShowMenu, with forward also needing a non-failed message.
			if (isShowMenu) {
				menus.add(new LongClickMenuChangePlay());
				if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
					menus.add(new LongClickReplay());
				}
				if (isNotFailedMsg()) {
					menus.add(new LongClickMenuForward());
				}
				if (enableRecall()) {
					menus.add(new LongClickMenuRecall());
				}
			}
			menus.add(new LongClickMenuDelete());
			if (isNotSearchContentMode() && isNotPublicChat()) {
				menus.add(new LongClickMenuMore());
			}
		}
		return menus;
	}

	/** 组建聊天记录下长安消息后出来的内容 */
	@Override
	protected List<LongClickMenu> createChatHistoryMenu() {
		// The history menu is fixed to three entries whatever the message state.
		List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
		menus.add(new LongClickMenuChangePlay());
		menus.add(new LongClickMenuForward());
		menus.add(new LongClickMenuMore());
		return menus;
	}

	
	private void updateMsgReadCst(BaseChatMessage baseChatMessage) {
		// A negative read time means never read; the stored value under the sync key (0 if absent)
		// is added to the local clock, e.g. 1500 makes it now plus 1500 ms, and the result is
		// saved through the chat manager.
		if (baseChatMessage.getMsgReadCST() < 0) { // 如果已读时间小于0，设置当前时间，算作阅读
			final long syncTime = (long) SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0L);
			final long nowTime = syncTime + System.currentTimeMillis();
			baseChatMessage.setMsgReadCST(nowTime);
			PMChatBaseManager.getInstace().updateMessageReadCst(chatSessionDecorator.getChatId(), baseChatMessage);
		}
	}
}
