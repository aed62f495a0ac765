/*
 * A speech-to-text panel at the bottom of the chat. Holding the record button starts recognition
 * through the shared ChatSpeechManager, and this view, registered as that manager's listener,
 * receives volume, result and error callbacks. Results are appended to the input box in voice
 * mode, or handed to the callback once setEditMode has been called. While the finger stays down, a
 * final result or an error restarts recording. After release, hideProgress stops the ring
 * animation, resets the tip and calls onFinishRecord. Set the callback before any click, result or
 * finish reaches it, because those paths call it directly; release clears both the listener and
 * the callback.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.iflytek.cloud.SpeechError;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CustomToast;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.plugin.voice.ChatSpeechManager;
import com.pingan.core.im.log.PALog;

/**
 * <p>
 * 隐藏在聊天底部的语音识别视图，自带语音识别动画
 * </p>
 * 
 */
@Instrumented
public class ChatVoiceToTxtView extends LinearLayout implements View.OnClickListener, ChatSpeechManager.SpeechListener {

    /**
     * Milliseconds between ring progress ticks, so one full lap of 100 steps takes at least 100 ×
     * 20 = 2000 ms.
     */
    private static final int PROGRESS_DELAY = 20;

    /**
     * Only setEditMode sets this, and nothing here clears it. When true, results go to
     * callback.onRecordResult instead of the text box, and hideProgress leaves the box text
     * untouched.
     */
    private boolean isEditMode = false;

    private EditText tv_voice_content;//输入框

    private RingProgressBar progressBar;

    private ImageView iv_anima;

    private ImageView iv_record;//录音按钮

    private FrameLayout iv_hide_container;//隐藏键盘的按钮

    private FrameLayout tv_clear_container;//清空输入的按钮

    private FrameLayout tv_send_container;//发送消息的按钮

    private TextView mTvTip;//按住说话
    
    /**
     * Standalone view shown as the toast body when onShortError reports a recording that was too
     * short.
     */
    private View tipView;//短录音
    
    private ObjectAnimator valumeAnimator;
    private PropertyValuesHolder pvhX;
    private PropertyValuesHolder pvhY;

    /**
     * Ring value, advanced by updateProgress and wrapped back to 1 by showRunnable once it passes
     * 100.
     */
    private int progress = 0;

    private ChatVoiceInputCallback callback;

    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL on the record button. onResult and
     * onError read it to decide between continuing and stopping.
     */
    private boolean isTouch = false;

    /**
     * Registration with the shared speech manager happens here at construction; onResume registers
     * this view again later.
     */
    public ChatVoiceToTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initListener();
        initSpeech();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.chat_bottom_voice_to_txt, this);
        tv_voice_content = (EditText) findViewById(R.id.chat_voice_input_et);
        progressBar = (RingProgressBar) findViewById(R.id.chat_voice_ipnput_roundProgressBar);
        iv_record = (ImageView) findViewById(R.id.chat_voice_ipnput_start);
        iv_hide_container = (FrameLayout) findViewById(R.id.chat_voice_ipnput_hide);
        iv_anima = (ImageView) findViewById(R.id.chat_voice_input_anima);
        tv_clear_container = (FrameLayout) findViewById(R.id.chat_voice_ipnput_clear);
        tv_send_container = (FrameLayout) findViewById(R.id.chat_voice_ipnput_send);
        mTvTip = (TextView) findViewById(R.id.chat_voice_input_tip);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the view can be handed to the toast on its own.
        tipView = inflater.inflate(R.layout.toast_tip, null);
        //禁止系统键盘弹出，但还是拥有edittext的光标样式
        UiUtilities.disableShowSoftInput(tv_voice_content);
        // Lets long recognized text scroll inside the box even though the soft keyboard is kept
        // from opening.
        tv_voice_content.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    private void initListener() {
        tv_voice_content.addTextChangedListener(watcher);
        tv_voice_content.setOnFocusChangeListener(focusChangeListener);
        tv_voice_content.setOnClickListener(this);
        iv_record.setOnTouchListener(touchListener);
        iv_hide_container.setOnClickListener(this);
        tv_clear_container.setOnClickListener(this);
        tv_send_container.setOnClickListener(this);
    }

    private void initSpeech() {
        ChatSpeechManager.getInstance().setSpeechListener(this).initSpeech();
    }

    /**
     * 设置语音录制函数以及切换到输入编辑视图的函数
     */
    public void setCallback(ChatVoiceInputCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Records the click for crash tracing before dispatching on the view id.
        CrashTrail.getInstance().onClickEventEnter(v, ChatVoiceToTxtView.class);
        switch (v.getId()) {
            case R.id.chat_voice_input_et://点击切换到编辑模式
                moveToEditMode();
                break;

            case R.id.chat_voice_ipnput_send://发送消息
                // The live Editable is passed and then cleared, so a callback that keeps the
                // reference instead of copying the text would see it empty.
                callback.onVoiceInputSend(tv_voice_content.getText());
                tv_voice_content.getText().clear();
                break;

            case R.id.chat_voice_ipnput_hide:
                callback.onVoiceInputHide();
                break;

            case R.id.chat_voice_ipnput_clear:
                // Clearing fires the text watcher, which hides clear and send and shows the hide
                // button again.
                tv_voice_content.getText().clear();
                break;
        }
    }

    /**
     * 切换到编辑模式，识别结果交给回调处理
     */
    public void setEditMode() {
        // Hides the text box and the hide button and shows send; the text watcher can still change
        // the send button on the next text change.
        isEditMode = true;
        UiUtilities.setVisibilitySafe(tv_voice_content, View.GONE);
        UiUtilities.setVisibilitySafe(iv_hide_container, View.GONE);
        UiUtilities.setVisibilitySafe(tv_send_container, View.VISIBLE);
    }

    /**
     * 手势触摸，按下即录音
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the whole gesture, so UP and CANCEL arrive here too. CANCEL
            // ends recording like UP, so a gesture taken over by a parent still stops capture.
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouch = true;
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                finishRecord();
                break;
            }
            return true;
        }
    };
    
    /**
     * 输入框获得焦点监听事件
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus acts like a tap on the box: it leaves voice mode only when there is
            // text.
            if (hasFocus) {
                moveToEditMode();
            }
        }
        
    };
    
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Empty text shows only the hide button; any text shows clear and send instead. For
            // example, the first word appended by onResult makes clear and send visible.
            if (TextUtil.isEmpty(s.toString())) {
                //显示隐藏按钮，隐藏编辑按钮组
                UiUtilities.setVisibilitySafe(iv_hide_container, View.VISIBLE);
                UiUtilities.setVisibilitySafe(tv_clear_container, View.GONE);
                UiUtilities.setVisibilitySafe(tv_send_container, View.GONE);
            } else {
                //隐藏隐藏按钮，显示编辑按钮组
                UiUtilities.setVisibilitySafe(iv_hide_container, View.GONE);
                UiUtilities.setVisibilitySafe(tv_clear_container, View.VISIBLE);
                UiUtilities.setVisibilitySafe(tv_send_container, View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    /**
     * updateProgress and showRunnable post each other: each tick adds one, redraws the ring and
     * schedules the next tick PROGRESS_DELAY ms later. hideProgress() removes a pending
     * updateProgress or showRunnable.
     */
    private Runnable updateProgress = new Runnable() {
        public void run() {
            progress++;
            post(showRunnable);
        }
    };

    private Runnable showRunnable = new Runnable() {
        public void run() {
            // Wraps so the ring keeps looping: after 100 the next value drawn is 1, never 101.
            if (progress > 100) {
                progress = 1;
            }
            progressBar.setProgress(progress);
            postDelayed(updateProgress, PROGRESS_DELAY);
        }
    };

    /**
     * 按下开始录音，切换动画布局
     */
    private void startRecord() {
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift while
        // recording.
        UiUtilities.setVisibilitySafe(mTvTip, View.INVISIBLE);
        iv_record.setImageResource(R.drawable.voice_input_start_press);
        tv_voice_content.setHint(R.string.chat_voice_input_initing);
        ChatSpeechManager.getInstance().startRecording();
    }

    /**
     * 一直按住
     */
    private void continueRecord(){
        ChatSpeechManager.getInstance().continueRecording();
    }
    
    /**
     * 结束录音,恢复布局
     */
    private void finishRecord() {
        // Stops any running volume animation so the pulsing image settles once the finger lifts.
        if (valumeAnimator != null && valumeAnimator.isRunning()) {
            valumeAnimator.cancel();
        }
        // The spinning ring and the analyzing tip start only while the manager still reports
        // listening. The loop then runs until hideProgress removes both runnables.
        if (ChatSpeechManager.getInstance().isListenering()) {
            UiUtilities.setVisibilitySafe(progressBar, View.VISIBLE);
            UiUtilities.setVisibilitySafe(mTvTip, View.VISIBLE);
            mTvTip.setText(R.string.chat_voice_input_analyze);
            post(showRunnable);
        }
        
        iv_record.setImageResource(R.drawable.voice_input_start);
        ChatSpeechManager.getInstance().finishRecord();
    }

    @Override
    public void onInit(int code) {

    }

    @Override
    public void onVolumeChanged(long interval, float to, float from) {
        // Each volume update restarts the scale animation from the previous level to the new one
        // over the given interval.
        updateScaleAnimer(interval, to, from);
    }

    @Override
    public void onBeginOfSpeech() {
        tv_voice_content.setHint(R.string.chat_voice_input_begin);
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onError(SpeechError error) {
        //返回码为10118时不提示
        if (error.getErrorCode() != 10118) {
            // The cast requires the view to sit in an Activity context.
            CustomToast.INSTANCE.showSafeToast((Activity) getContext(), error.getErrorDescription(),
                    Toast.LENGTH_SHORT);
        }
        // While the finger is still down, an error restarts recording instead of ending the
        // session, so capture continues until release.
        if(isTouch){
            // 对话失败，再次录制直到用户松开手指
            PALog.e("错误回调 持续录音", "code"+error.getErrorCode()+"\n内容"+error.getErrorDescription());
            continueRecord();
        }else{
            PALog.e("错误回调 结束录音", "code"+error.getErrorCode()+"\n内容"+error.getErrorDescription());
            hideProgress();
        }
    }
    
    @Override
    public void onShortError() {
        CustomToast.INSTANCE.showSafeToast((Activity) getContext(), tipView, Toast.LENGTH_SHORT);
        // 录音过短长度提示，重置录音状态
        hideProgress();
    }

    @Override
    public void onResult(SpannableStringBuilder result, boolean isLast) {
        // In voice mode each result is appended and the cursor moved to the end. For example,
        // "hello" plus " world" gives "hello world" with the selection at 11.
        if (!isEditMode) {//当前处于语音转文字模式的话
            SpannableStringBuilder builder = new SpannableStringBuilder(tv_voice_content.getText().toString());
            builder.append(result);
            tv_voice_content.setText(builder);
            tv_voice_content.setSelection(builder.length());
        }else{
            callback.onRecordResult(result, isLast);
        }
        
        // Only the final result of a session decides what comes next: record again if still held,
        // otherwise stop the ring.
        if(isLast){
            if(isTouch){//手指按着回调过来
                PALog.e("录音结束  未松开 继续录音", result.toString());
                continueRecord();
            }else{
                PALog.e("录音结束  已松开", result.toString());
                hideProgress();
            }
        }
    }

    /**
     * 点击编辑
     */
    private void moveToEditMode() {
        // Empty text does nothing, so tapping an empty box stays in voice mode.
        if (tv_voice_content.getText().length() != 0) {
            callback.onChangeToEdit();
            hideProgress();
        }
    }

    public EditText getInputEdit() {
        return tv_voice_content;
    }

    public void setInputText(CharSequence text) {
        // toString drops any spans the given text carries.
        tv_voice_content.setText(text.toString());
    }

    /**
     * 声量动画
     */
    private void updateScaleAnimer(long interval, float to, float from) {
        if (valumeAnimator != null && valumeAnimator.isRunning()) {
            valumeAnimator.cancel();
        }
        // For example, from 1.0 to 1.4 with interval 100 grows the image by 40% on both axes over
        // 100 ms.
        pvhX = PropertyValuesHolder.ofFloat("scaleX", from, to);
        pvhY = PropertyValuesHolder.ofFloat("scaleY", from, to);
        valumeAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_anima, pvhX, pvhY);

        valumeAnimator.setDuration(interval).start();
    }

    /**
     * 重置识别接口的回调
     */
    public void onResume() {
        // Registers this view with the shared manager again, so recognition callbacks come back
        // here after resuming.
        ChatSpeechManager.getInstance().setSpeechListener(this);

    }
    
    /**
     * 停止动画，取消回调
     */
    private void hideProgress() {
        if(!isEditMode){
            // Setting the box to its own plain string strips spans added by appended results; it
            // also fires the text watcher.
            tv_voice_content.setText(tv_voice_content.getText().toString());
        }
        // Removing both runnables stops the loop whichever of the pair is pending.
        removeCallbacks(updateProgress);
        removeCallbacks(showRunnable);
        UiUtilities.setVisibilitySafe(progressBar, View.GONE);
        UiUtilities.setVisibilitySafe(mTvTip, View.VISIBLE);
        mTvTip.setText(R.string.chat_voice_input_press_tip);
        tv_voice_content.setHint("");
        
        // Every session end passes through here: errors after release, short recordings, the last
        // result after release, and switching to edit mode.
        callback.onFinishRecord();
    }

    /**
     * 释放引用
     */
    public void release() {
        // After this the callback is null, so later clicks, results or finishes no longer have a
        // target.
        ChatSpeechManager.getInstance().removeSpeechListener();
        callback = null;
    }

    /**
     * onChangeToEdit fires when the box is tapped or focused with text, onRecordResult carries
     * results in edit mode, onVoiceInputSend carries the box content, onVoiceInputHide comes from
     * the hide button, and onFinishRecord comes from every hideProgress.
     */
    public interface ChatVoiceInputCallback {

        void onChangeToEdit();

        void onRecordResult(SpannableStringBuilder result, boolean isLast);

        void onVoiceInputSend(CharSequence inputText);

        void onVoiceInputHide();

        void onFinishRecord();

    }

}
