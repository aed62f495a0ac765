/*
 * Shows one voice message in the chat list and drives its playback. onBind either hands the
 * record-state display to refreshAudioState or sizes the bubble by duration and picks the sent or
 * received icon. A click goes through onMessageClick into playAudio, which passes the local file
 * to the shared RecordPlayController; when decoding finishes, the icon is reset and the next
 * unplayed received voice message is chained. The static currentPlayingMsg and nextPlayingMsg are
 * shared by every holder, so clicking one row can stop playback started from another and queue
 * itself instead. While the loudspeaker is used, a proximity listener routes output to the
 * earpiece and replays the current message when something comes near.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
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
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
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

public class AudioMessageViewHolder extends MessageViewHolder  implements SensorEventListener{
    /**
     * Set in onBind: true for received messages and for sent messages whose state is not 0. In
     * createNormalClickMenu it gates the play, replay, forward and recall items outside limited
     * chats.
     */
    private boolean isShowMenu = false;

    private final String TAG = AudioMessageViewHolder.class.getSimpleName();
    /** 语音播放时间 */
    private TextView mVoiceDuration;
    /**语音回放的动态图标*/
    private ImageView  imageView;
    /**语音气泡容器*/
    private RelativeLayout voiceContainer;
    /**
     * Used by onSensorChanged, which compares the current audio mode with MODE_NORMAL to decide
     * whether to switch routes.
     */
    private AudioManager audioManager;
    /**
     * Only assigned in turnONSensor, so turnOffSensor does nothing until playback has once run in
     * loudspeaker mode.
     */
    private SensorManager sensorManager;
    /**
     * Its maximum range is the near/far threshold in onSensorChanged. turnOffSensor clears it, so
     * an event that arrives after that fails on null and ends in the catch block.
     */
    private Sensor proximiny;
    private float f_proximiny;
    /**
     * Frame animation of the speaker icon. playAudio starts it and the finish runnable stops it;
     * onBind restarts it when a row being rebound is still playing.
     */
    private AnimationDrawable animationDrawable;
    /**
     * Static, so it is shared by all holders. playAudio compares its packet id with a clicked
     * message to tell a second click on the playing message from a click on another one.
     */
    static BaseChatMessage currentPlayingMsg;
    /**
     * True only when the clicked message had upload state 3, the unplayed state that shows the red
     * dot. findNextPlay searches for a follow-up message only while this is set.
     */
    private boolean isAutoPlay;
    /**
     * Message to play when the current one finishes. It is filled either by findNextPlay or by a
     * click on another row during playback, and cleared by a second click on the playing row.
     */
    static BaseChatMessage nextPlayingMsg;
    /**
     * Taken from the fragment in the finish callback, so it stays null when the decorator is not a
     * NewAbstractChatFragment.
     */
    private Handler handler;
    /**
     * Inverse of the stored general-mode flag for the current user; true means loudspeaker
     * playback with the proximity sensor on.
     */
    private Boolean isSpeakerPhoneState;
    /**
     * Speaker state captured at click time. playAudio compares it with isSpeakerPhoneState and
     * switches the route only when the two differ.
     */
    private Boolean isCurrentSpeakerPhone;
    /**
     * Set when the proximity sensor stops playback. The finish callback then only clears it and
     * restarts music, skipping the UI reset and auto-advance, because a replay is already under
     * way.
     */
    private boolean interrupt;
    /**
     * Pulsing alpha animation shown while recording is in progress (record state 2).
     */
    private AlphaAnimation animation;
    public AudioMessageViewHolder(Context context, View view,ChatSessionDecorator chatSessionDecorator) {
        super(context, view,chatSessionDecorator);
        initView(view);
    }

    /**
     * Looks up the child views of the inflated item layout and prepares the recording animation
     * once per holder.
     */
    private void initView(View view) {
        mVoiceDuration = (TextView) view.findViewById(R.id.voice_duration);
        imageView = (ImageView) view.findViewById(R.id.voice_image);
        voiceContainer = (RelativeLayout) view.findViewById(R.id.voice_container);
        audioManager =(AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        initAnimation();
    }

    private void initAnimation() {
        // Opacity goes from 0.5 to 1 over 1000 ms, then back in reverse, forever, so the bubble
        // pulses once a second until clearAnimation is called in state 1 or in onBind.
        animation = new AlphaAnimation(0.5f, 1.0f);
        animation.setDuration(1000);//设置动画持续时间
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
    }


    /**
     * 语音是否可以显示消息背景图片
     */
    @Override
    public boolean isShowBackground() {
        // The voice bubble draws its own background on voiceContainer, so the shared message
        // background is disabled.
        return false;
    }

    /**
     * 语音获取消息背景图片资源引用
     */
    @Override
    protected int getBackgroundResource() {
        // Picks the right-hand bubble for sent messages and the left-hand bubble for received
        // ones.
        return mCurUiMessage.isSendMessage()?R.drawable.bg_chat_item_audio_right:R.drawable.bg_chat_item_audio_left;
    }
    /**
     * 打开距离感应器
     */
    private void turnONSensor(){
         // Registers this holder as the listener on the default proximity sensor. playAudio calls
         // it each time a message starts in loudspeaker mode.
         sensorManager = (SensorManager) mContext
                .getSystemService(Context.SENSOR_SERVICE);
        proximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorManager.registerListener(this, proximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }
    /**
     * 关闭距离感应器
     */
    private void turnOffSensor(){
        // Guard for holders that never turned the sensor on.
        if(sensorManager != null){
            sensorManager.unregisterListener(this);
            proximiny  = null;
        }
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // When the stored general-mode flag is true, playback already uses the earpiece without
        // the sensor, so events are ignored.
        boolean oldModeState=(boolean) SpfUtil.getValue(mContext, SpfUtil.getGeneralModeKey(PMDataManager.getInstance().getUsername()),false);
        if (oldModeState)return;
        try {
           f_proximiny   =  event.values[0];
            // A reading at or beyond the maximum range counts as far. For example, with a range of
            // 5, a reading of 5 is far and a reading of 0 is near. When far and not in normal
            // mode, output returns to the music stream and the loudspeaker.
            if (f_proximiny >= proximiny.getMaximumRange()) {
                if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                    RecordPlayController.getInstance().switchPlayMode(AudioManager.STREAM_MUSIC);
                    CommonUtils.setSpeakerphone( mContext,true);
                    PALog.i("ChatMessageItemVoiceView","onSensorChanged MODE_NORMAL");
                }
            } else {
                // When near and still in normal mode, the current playback is stopped and marked
                // interrupted, the route is set to the earpiece, and currentPlayingMsg is played
                // again in call mode.
                if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
                    PALog.i("ChatMessageItemVoiceView","onSensorChanged MODE_IN_CALL");
                    RecordPlayController recorder = RecordPlayController.getInstance();
                    if(recorder.isPlaying()){
                        interrupt=true;
                        recorder.stop();
                    }
                    CommonUtils.setSpeakerphone(mContext,false);
                    playAudio(currentPlayingMsg,true);
                }
            }
        } catch (Exception e) {
            PALog.e(TAG, Log.getStackTraceString(e));
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    /**
     * Bubble width in dp from the duration in seconds. 1 s gives 52, 60 s or more gives 172, and
     * anything else gives 52 + 2 per second. For example, 10 s gives 72 and 59 s gives 170; 0 s
     * also gives 52.
     */
    private int getWidthByTotalTime(int totalTime){
        int maxWidth=172;
        int minBgWidth = 52;
        int result;
        if(1 == totalTime){
            result = minBgWidth;
        }else if(totalTime >= 60){
            result = maxWidth;
        }else{
            result = minBgWidth + totalTime*2; // 每s加2dp的宽度
        }
        return result;
    }

    @Override
    protected int getContentView() {
        return R.layout.gaizao_chat_message_item_audioview;
    }

    @Override
    public void onBind(BaseChatMessage curUiMessage) {
        if (null!=curUiMessage){
            ChatMessageAudio messageVideo  = (ChatMessageAudio)curUiMessage;
            if(messageVideo.getmRecordState()!=0){
                refreshAudioState(messageVideo);
                return;
            }
            //清除上次的录制的动画效果
            voiceContainer.clearAnimation();
            messageVideo.encode();
            int mTotalTime = messageVideo.getmTotalTime();
            int isUpload = messageVideo.getIsUpload();
            isShowMenu =  !messageVideo.isSendMessage() || messageVideo.getMsgState() != 0;
            // Two sets of params: the RelativeLayout ones place the icon inside the bubble, and
            // the FrameLayout ones set the bubble width from the duration.
            RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, getWidthByTotalTime(mTotalTime)), FrameLayout.LayoutParams.WRAP_CONTENT);
            if (curUiMessage.isSendMessage()) {
                // Rows rebound during playback, for example after notifyDataSetChanged, keep an
                // animating icon. A running animationDrawable is restarted; otherwise the drawable
                // just inflated from the background is started.
                if (messageVideo.getIsPlay()) {
                    imageView.setBackgroundResource(R.drawable.voice_content_right_animator);
                    if (animationDrawable!=null&&animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        animationDrawable.start();
                    } else {
                        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
                        drawable.start();
                    }
                } else {
                    imageView.setBackgroundResource(R.drawable.chat_content_right_voice3_bg);
                }
                voiceContainer.setBackgroundResource(R.drawable.bg_chat_item_audio_right);
                LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                LayoutParams.rightMargin = DensityUtil.dip2px(mContext, 5);
                // Sent messages never show the unplayed dot.
                UiUtilities.setVisibilitySafe(mNoPlayRedPoint,View.GONE);
                PALog.i(TAG, "11-发送消息状态：" + messageVideo.getMsgPacketId() + " 处理完毕");
            } else {
                if (messageVideo.getIsPlay()) {
                    imageView.setBackgroundResource(R.drawable.voice_content_left_animator);
                    if (animationDrawable!=null&&animationDrawable.isRunning()) {
                        animationDrawable.stop();
                        animationDrawable.start();
                    } else {
                        AnimationDrawable drawable = (AnimationDrawable) imageView.getBackground();
                        drawable.start();
                    }
                } else {
                    imageView.setBackgroundResource(R.drawable.chat_content_left_voice3_bg);
                }

                voiceContainer.setBackgroundResource(R.drawable.bg_chat_item_audio_left);
                LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                LayoutParams.leftMargin = DensityUtil.dip2px(mContext, 5);
                // Upload state 3 marks an unplayed received voice message; playAudio changes it to
                // 4, so the dot disappears after the first play.
                if (isUpload==3) {
                    UiUtilities.setVisibilitySafe(mNoPlayRedPoint, View.VISIBLE);
                } else {
                    UiUtilities.setVisibilitySafe(mNoPlayRedPoint, View.GONE);

                }
            }
            UiUtilities.setVisibilitySafe(mVoiceDuration, View.VISIBLE);
            // Duration is shown as whole seconds followed by a double-quote mark.
            mVoiceDuration.setText(mTotalTime + "\"");
            LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            voiceContainer.setLayoutParams(layoutParams);
            imageView.setLayoutParams(LayoutParams);
        }
    }

    /**
     * 通过录制状态刷新view
     * @param messageVideo
     */
    private void refreshAudioState(final ChatMessageAudio messageVideo){
        // State 2 (recording): a fixed 52 x 40 dp pulsing bubble with the icon, duration and dot
        // hidden. State 1 (just finished): stops the pulse, restores full opacity, shows the
        // right-aligned icon and duration, and grows the width to match the duration.
        if(2==messageVideo.getmRecordState()){
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 52),DensityUtil.dip2px(mContext, 40));
            voiceContainer.setBackgroundResource(R.drawable.bg_chat_item_audio_right);
            voiceContainer.setLayoutParams(layoutParams);
            voiceContainer.startAnimation(animation);
            UiUtilities.setVisibilitySafe(imageView,View.GONE);
            UiUtilities.setVisibilitySafe(mVoiceDuration,View.GONE);
            UiUtilities.setVisibilitySafe(mNoPlayRedPoint,View.GONE);
        }else if(1==messageVideo.getmRecordState()){
            voiceContainer.clearAnimation();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 52),FrameLayout.LayoutParams.WRAP_CONTENT);
            voiceContainer.setLayoutParams(layoutParams);
            voiceContainer.setBackgroundResource(R.drawable.bg_chat_item_audio_right);
            voiceContainer.setAlpha(1f);
            RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            LayoutParams.rightMargin = DensityUtil.dip2px(mContext, 5);
            imageView.setLayoutParams(LayoutParams);
            UiUtilities.setVisibilitySafe(mNoPlayRedPoint,View.GONE);
            UiUtilities.setVisibilitySafe(imageView,View.VISIBLE);
            UiUtilities.setVisibilitySafe(mVoiceDuration,View.VISIBLE);
            mVoiceDuration.setText(messageVideo.getmTotalTime() + "\"");
            imageView.setBackgroundResource(R.drawable.chat_content_right_voice3_bg);
            // Animates from 1 to 100 with the default ValueAnimator duration. Each step
            // interpolates the bubble width in pixels between 52 dp and the duration width. For a
            // 10 s message, a value of 50 gives about 62 dp.
            ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // 持有一个IntEvaluator对象，方便下面估值的时候使用
                private IntEvaluator mEvaluator = new IntEvaluator();

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // 获得当前动画的进度值，整型，1-100之间
                    int currentValue = (Integer) animator.getAnimatedValue();
                    // 计算当前进度占整个动画过程的比例，浮点型，0-1之间
                    float fraction = currentValue / 100f;
                    // 按比例将气泡宽度从最小宽度过渡到时长对应的宽度
                    voiceContainer.getLayoutParams().width = mEvaluator.evaluate(fraction, DensityUtil.dip2px(mContext, 52), DensityUtil.dip2px(mContext, getWidthByTotalTime(messageVideo.getmTotalTime())));
                    voiceContainer.requestLayout();
                }
            });
            valueAnimator.start();
            // Resetting to 0 makes the next bind take the normal layout path in onBind, so the
            // grow animation runs only once.
            messageVideo.setmRecordState(0);
        }
    }

    @Override
    protected void onMessageClick(final BaseChatMessage curMessage) {
        // Stores the speaker state and sets the global switch before playAudio. A second click on
        // the playing message clears the switch, which would otherwise block this click.
        PALog.i("ChatMessageItemAudioView", "onMessageClick:" + curMessage.getMsgPacketId());
        isAutoPlay =  3 == curMessage.getIsUpload();
        isCurrentSpeakerPhone = CommonUtils.isSpeakerPhoneMode(mContext);
        AudioUtils.AUDIO_SWITCH=true;

        playAudio(curMessage,false);
    }

    private void playAudio(final BaseChatMessage curMessage,boolean isInCallMode) {
        // The global switch also stops the chained playAudio call in the finish callback once the
        // user has stopped playback by clicking the same message.
        if(AudioUtils.AUDIO_SWITCH && null!=curMessage){
            PALog.i("audioTrace","playAudio start:"+curMessage);
            final RecordPlayController instance = RecordPlayController.getInstance();
            if(instance==null){
                PALog.e(TAG,"playAudio error RecordPlayController is null!");
                return;
            }
            if(null==curMessage){
                return;
            }
            // Opening an unplayed (3) or state-5 received message marks it as 4 and saves it
            // through the session, which hides the red dot.
            if((((curMessage.getIsUpload()==3)||(curMessage.getIsUpload()==5)) && !curMessage.isSendMessage())){
                curMessage.setIsUpload(4);
                if (null != chatSessionDecorator.getBaseChatSession())
                    chatSessionDecorator.getBaseChatSession().updateMessageForVoice(curMessage.getMsgFrom(), curMessage);
            }
            PALog.i(TAG, "33-点击消息状态：" + curMessage.getMsgPacketId() + "进入点击");
            // When something is already playing, a click on the same message clears the queue and
            // the switch, so playback simply stops. A click on another message queues it in
            // nextPlayingMsg, which the finish callback of the stopped playback reads. Either way
            // this call only stops and refreshes.
            if(instance.isPlaying()) {
                if (null != currentPlayingMsg && currentPlayingMsg.getMsgPacketId().equalsIgnoreCase(curMessage.getMsgPacketId())) {
                    nextPlayingMsg = null;
                    AudioUtils.AUDIO_SWITCH=false;
                } else {
                    nextPlayingMsg = curMessage;
                }
                instance.stop();
                notifyDataSetChanged();
                return;
            }
            isSpeakerPhoneState=!(boolean)SpfUtil.getValue(mContext,SpfUtil.getGeneralModeKey(PMDataManager.getInstance().getUsername()),false);
            // Call mode always forces the earpiece. Otherwise the route changes only when the
            // stored preference differs from the state captured at click time.
            if (isInCallMode){
                CommonUtils.setSpeakerphone(mContext,false);
            }else if(isCurrentSpeakerPhone != isSpeakerPhoneState){
                CommonUtils.setSpeakerphone(mContext, isSpeakerPhoneState);
            }

            // The proximity sensor is needed only for loudspeaker playback, where bringing the
            // phone to the ear should switch routes.
            if (isSpeakerPhoneState) {
                turnONSensor();
            } else {
                turnOffSensor();
            }
            final ChatMessageAudio chatMessageAudio = (ChatMessageAudio)curMessage;
            final BaseChatMessage finalMessage = curMessage;
            final String local_file_path = ((ChatMessageAudio) finalMessage).getmLocalPath();
            final int proto = finalMessage.getMsgProto();
            if (curMessage.isSendMessage()) {//发送
                imageView.setBackgroundResource(R.drawable.voice_content_right_animator);
            } else {//接收
                // A received message with no local file cannot be played: the user gets a toast,
                // the sensor is released, and the animation and state stay untouched.
                if (TextUtils.isEmpty(local_file_path)) {
                    Toast.makeText(mContext, R.string.chat_file_not_exist, Toast.LENGTH_LONG).show();
                    turnOffSensor();
                    return;
                }else{
                    imageView.setBackgroundResource(R.drawable.voice_content_left_animator);
                }
            }
            // The background set just above is an animation-list, which is why the cast to
            // AnimationDrawable holds here.
            animationDrawable = (AnimationDrawable) (imageView.getBackground());
            animationDrawable.start();
            // Marking the message as playing and saving it lets rebinds in onBind keep showing the
            // animated icon.
            chatMessageAudio.setIsPlay(true);
            if (null != chatSessionDecorator.getBaseChatSession())
                chatSessionDecorator.getBaseChatSession().updateMessageForVoice(ModuleChatUtils.getRealUsernameByChattype(chatMessageAudio.getMsgFrom(), mChatType), chatMessageAudio);
            // Call mode passes false so the controller plays through the earpiece; otherwise the
            // speaker preference is passed.
            boolean setModel = !isInCallMode?(boolean)isSpeakerPhoneState:false;
            // Background music is paused for the clip and resumed in the finish callback.
            MusicUtils.getInstance().stopMusic();
            currentPlayingMsg = chatMessageAudio;
            // Computed before playback starts so that the finish callback already knows what to
            // chain. It replaces any message queued by an earlier click.
            nextPlayingMsg = findNextPlay(currentPlayingMsg);
            instance.play(local_file_path, setModel, new SpeexDecoderFinish() {
                @Override
                public void onSpeexDecoderFinish() {
                    if (AudioMessageViewHolder.this.mContext == null
                            ) return;
                    // Interrupted by the proximity sensor: the replay it started owns the UI, so
                    // only the flag and the music are restored here.
                    if (interrupt) {
                        interrupt = false;
                        MusicUtils.getInstance().startMusic();
                    } else {
                        turnOffSensor();
                        // The handler is refreshed from the fragment on each finish; without one,
                        // the icon reset and auto-advance below do not happen.
                        if(chatSessionDecorator instanceof NewAbstractChatFragment){
                            handler=((NewAbstractChatFragment)chatSessionDecorator).getHandler();
                        }
                        if (null != handler) {
                            handler.post(new Runnable() {
                                public void run() {
                                    // Protocol 0 restores the right-hand static icon; any other
                                    // value restores the left-hand one.
                                    if (proto == 0) {
                                        animationDrawable.stop();
                                        imageView.setBackgroundResource(R.drawable.chat_content_right_voice3_bg);
                                    } else {
                                        animationDrawable.stop();
                                        imageView.setBackgroundResource(R.drawable.chat_content_left_voice3_bg);
                                    }
                                    chatMessageAudio.setIsPlay(false);
                                    if (null != chatSessionDecorator.getBaseChatSession())
                                        chatSessionDecorator.getBaseChatSession().updateMessageForVoiceState(chatMessageAudio.getMsgFrom(), chatMessageAudio);
                                    // Unregisters the sensor once more shortly after the UI reset,
                                    // in addition to the call at the start of the callback, unless
                                    // another message has started playing meanwhile.
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (currentPlayingMsg == chatMessageAudio) {
                                                turnOffSensor();
                                            }
                                        }
                                    }, 100);

                                    // 每条消息播放结束后自动判断当前消息列表是否还有未播放的语音，然后自动播放
                                    if (chatSessionDecorator.getChatMessageList() != null) {
                                        PALog.i("audioTrace","onSpeexDecoderFinish");
                                        // A click during playback may already have queued a
                                        // message; otherwise the list is searched again from the
                                        // message that just ended.
                                        if(nextPlayingMsg==null) {
                                            nextPlayingMsg = findNextPlay(currentPlayingMsg);
                                        }
                                        // A null next message ends the chain, because playAudio
                                        // returns at once on null.
                                        playAudio(nextPlayingMsg,false);
                                        notifyDataSetChanged();
                                    }
                                    MusicUtils.getInstance().startMusic();
                                }
                            });
                        }
                    }
                }
            });
            updateMsgReadCst(curMessage);
            MoTCAgent.onEvent(mContext, ChatTDUtils.getType(mContext, mChatType), mContext.getString(R.string.labeild_playaudio));
        }
    }

    /**
     * Returns null when there is no current message, the current message was sent, or auto-play is
     * off, unless a message is already queued. Otherwise it scans the list after the current
     * position for the first received voice message still in upload state 3. For example, with
     * [current, text, received audio in state 4, received audio in state 3] it returns the last
     * one. A message not found in the list also gives null.
     */
    private BaseChatMessage  findNextPlay(BaseChatMessage curUiMessage) {
        if(curUiMessage ==null || curUiMessage.isSendMessage() || !isAutoPlay){
            PALog.i("audioTrace","findNextPlay isAutoPlay:"+isAutoPlay);
            if(null == nextPlayingMsg) {
                return null;
            }
        }
        int curIndex = chatSessionDecorator.getChatMessageList().indexOf(curUiMessage);
        if(curIndex>=0) {
            List<BaseChatMessage> list = chatSessionDecorator.getChatMessageList();
            int listSize = list.size();
            for (int index = curIndex + 1; index < listSize; index++) {
                BaseChatMessage message = list.get(index);
                boolean isAudioReceiveMsg = message instanceof ChatMessageAudio
                        && !message.isSendMessage();
                if (isAudioReceiveMsg) {
                    int receiveState = message.getIsUpload();
                    if (receiveState == 3) {
                        return message;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The adapter may be absent, so the refresh is skipped in that case.
     */
    private void notifyDataSetChanged(){
        if(null !=adapter){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        List<LongClickMenu> menuList = new ArrayList<>();
        if(isLimitChat()){
            //仅对音视频添加“播放”菜单
            menuList.add(new LongClickMenuChangePlay());
            if (isNotSearchContentMode()&&isNotPublicChat()&&isNotFailedMsg()){
                menuList.add(new LongClickReplay());
            }
            //撤回子菜单类
            if(enableRecall()){
                menuList.add(new LongClickMenuRecall());
            }
            //删除子菜单类
            menuList.add(new LongClickMenuDelete());
        }else{
            if(isShowMenu) {
                //仅对音视频添加“播放”菜单
                menuList.add(new LongClickMenuChangePlay());
                if (isNotSearchContentMode() && isNotPublicChat() && isNotFailedMsg()) {
                    menuList.add(new LongClickReplay());
                }
                if (isNotFailedMsg()){
                    menuList.add(new LongClickMenuForward());
                }
                //撤回子菜单类
                if(enableRecall()){
                    menuList.add(new LongClickMenuRecall());
                }
            }
            //删除子菜单类
            menuList.add(new LongClickMenuDelete());
            //当前不是搜索模式且不是公众号聊天，则添加“更多”菜单
            if(isNotSearchContentMode()&&isNotPublicChat()){
                menuList.add(new LongClickMenuMore());
            }
        }
        return menuList;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        List<LongClickMenu> menuList = new ArrayList<>();
        menuList.add(new LongClickMenuChangePlay());
        menuList.add(new LongClickMenuForward());
        //更多子菜单类
        menuList.add(new LongClickMenuMore());
        return menuList;
    }

    /**
     * Sets the read time only once, while it is still negative. The value is the locally stored
     * server offset (0 if not stored) plus the device clock; for example, an offset of -1500 ms
     * and a clock of T give T - 1500. It is then saved for the real chat id.
     */
    private void updateMsgReadCst(final  BaseChatMessage curMessage){
        if (curMessage.getMsgReadCST()<0) {
            long mSyncServerTKey = (long)SharedPreferencesUtil.getValue(AppGlobal.getInstance().getApplicationContext(), "user_info_",
                                                                        SharedPreferencesUtil.getSyncServerTKey(), 0L);
            long currentTimeMillis = System.currentTimeMillis();
            long required = mSyncServerTKey + currentTimeMillis;
            curMessage.setMsgReadCST(required);
            PMChatBaseManager.getInstace().updateMessageReadCst(ModuleChatUtils.getRealUsernameByChattype(chatSessionDecorator.getChatId(),mChatType),curMessage);
        }
    }
}
