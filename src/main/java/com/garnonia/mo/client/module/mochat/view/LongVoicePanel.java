/*
 * Shows a bottom panel for recording long voice messages, with a start button, a recording (stop)
 * button, a cancel button, a ring progress bar and a seconds label. Pressing start switches the
 * panel to its recording look, registers the panel as the TalkListener of the TalkFunctionManager
 * singleton and starts recording; pressing the recording button ends the recording and restores
 * the idle look. While the panel is registered, the manager's time updates drive the ring and the
 * label, and a separate mask view is shown. A screen wake lock is held from attach to detach, and
 * detaching cancels any recording. setMaskView is expected to be called before the first recording
 * starts.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.pingan.paimkit.module.chat.bean.ChatSendAudio;

public class LongVoicePanel extends LinearLayout implements TalkFunctionManager.TalkListener {

	/**
	 * Overlay supplied through setMaskView; startRecording shows it, and stopRecording or setting
	 * the panel GONE hides it.
	 */
	View maskView;

	ImageView startBtn;
	View recordingBtn;
	View cancelBtn;
	TextView recordLabel;
	TextView secondsText;
	RingProgressBar progressBar;
	TextView tips;
	LongVoicePanelCallback mLongVoicePanelCallback;
	private PowerManager.WakeLock wakeLock;
	
	public interface LongVoicePanelCallback {
		/**
		 * OnLongVoicePanelHide fires after the cancel button sets the panel GONE;
		 * OnLongVoicePanelShow fires only if a callback is already set when initView runs.
		 */
		abstract void OnLongVoicePanelHide();
		abstract void OnLongVoicePanelShow();
	}
	
	public LongVoicePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public LongVoicePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public void setMaskView(View v) {
		maskView = v;
		// Setting a click listener makes the mask clickable, so it swallows taps that would
		// otherwise reach the views under it; the handler only logs the click.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v ){
				CrashTrail.getInstance().onClickEventEnter(v, LongVoicePanel.class);
			}
		});
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility( visibility );
		if ( maskView != null ){
			// Only GONE hides the mask; INVISIBLE leaves it as it is.
			if (visibility == View.GONE && maskView.getVisibility() == View.VISIBLE) {
				setMaskViewVisibility( visibility );
			}
		}
	}
	
	@Override
	public void onRecordStart() {
	}

	@Override
	public void onRecordCancel() {
	}

	@Override
	public void onRecordFinish(ChatSendAudio voiceObject) {
	}

	@Override
	public void onRecordError( int error) {
		// error 4: the recording was too short
		if ( error == 4 ){
			Toast toast = new Toast(getContext());
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
			View toastView = inflater.inflate(R.layout.toast_tip, null);
			TextView message = (TextView) toastView.findViewById(R.id.message);
			message.setText(getContext().getString(R.string.rec_time_too_short));
			toast.setGravity( Gravity.CENTER, 0, 0 );
			toast.setView(toastView);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	int lastTimeShow = 0;
	
	
	
	@Override
	public void updateTalkingTime(long time) {
		// secondsText is visible only between startRecording and stopRecording, so updates outside
		// a recording are ignored. Example: a time of 30000 ms gives 30 seconds and progress 50,
		// and 60000 ms gives progress 100.
		if (secondsText.getVisibility() == View.VISIBLE) {
			int timeInSeconds = (int) (time / 1000);
			int progress = (int) (time / 600);
			progressBar.setProgress(progress);

			// lastTimeShow caches the second on screen, so the label is rebuilt once per second
			// rather than on every update.
			if (timeInSeconds != lastTimeShow) {
				lastTimeShow = timeInSeconds;
				if (lastTimeShow < 10)
					secondsText.setText( getContext().getString( R.string.rec_voice) + " 00:0" + lastTimeShow);
				else
					secondsText.setText( getContext().getString( R.string.rec_voice) + " 00:" + lastTimeShow);
			}

		}
	}

	public void initView() {
		inflate(getContext(), R.layout.long_voice_bottom_panel, this);
		cancelBtn = findViewById(R.id.cancel);
		startBtn = (ImageView) findViewById(R.id.start_record);
		recordingBtn = findViewById(R.id.recording);
		recordLabel = (TextView) findViewById(R.id.record_text);
		secondsText = (TextView) findViewById(R.id.seconds);
		progressBar = (RingProgressBar) findViewById(R.id.roundProgressBar);
		tips = (TextView) findViewById(R.id.tips);

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, LongVoicePanel.class);
				startRecording();
			}

		});

		recordingBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, LongVoicePanel.class);
				stopRecording();
			}
		});

		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, LongVoicePanel.class);
				setVisibility(View.GONE);
				if (mLongVoicePanelCallback!= null){
				    mLongVoicePanelCallback.OnLongVoicePanelHide();
				}
			}
		});
		if (mLongVoicePanelCallback!=null){
		    mLongVoicePanelCallback.OnLongVoicePanelShow();
		}
	}

	public void startRecording() {

		startBtn.setVisibility(View.INVISIBLE);
		recordingBtn.setVisibility(View.VISIBLE);
		cancelBtn.setVisibility(View.INVISIBLE);
		progressBar.setProgress(0);
		secondsText.setText( getContext().getString( R.string.rec_voice) + "00:00");
		progressBar.setVisibility(View.VISIBLE);
		secondsText.setVisibility(View.VISIBLE);
		tips.setVisibility(View.INVISIBLE);
		recordLabel.setText( getContext().getString( R.string.rec_click_to_stop));


		// Registering before startRecord lets callbacks from the start of the recording reach this
		// panel.
		TalkFunctionManager.getInstance().addVoicePanelListener(this);
		TalkFunctionManager.getInstance().startRecord();
		setMaskViewVisibility(View.VISIBLE);
	}

	public void stopRecording() {

		TalkFunctionManager.getInstance().endRecord( true );
		startBtn.setVisibility(View.VISIBLE);
		recordingBtn.setVisibility(View.INVISIBLE);
		cancelBtn.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		secondsText.setVisibility(View.INVISIBLE);
		recordLabel.setText( getContext().getString( R.string.voice_click_to_talk));
		tips.setVisibility(View.VISIBLE);
		
		TalkFunctionManager.getInstance().removeVoicePanelListener();
		setMaskViewVisibility(View.INVISIBLE);
	}
	
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		PowerManager pManager = (PowerManager) getContext().getSystemService( Context.POWER_SERVICE);
		if ( pManager != null ){
			// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright while the panel is attached;
			// ON_AFTER_RELEASE restarts the user-activity timer on release, so the screen does not
			// turn off at once.
			wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MO_IM_WAKE" );
			wakeLock.acquire();
		}
	}
	
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		clear();
	}
	
	/**
	 * Runs on detach and can also be called from outside. The recording is cancelled first; then,
	 * if the recording look is still shown, stopRecording restores the idle look and hides the
	 * mask. The wake lock is nulled after release, so a second call does not release it again.
	 */
	public void clear(){
		TalkFunctionManager.getInstance().removeVoicePanelListener(  );
		TalkFunctionManager.getInstance().cancelRecord();
		if ( recordingBtn.getVisibility() == View.VISIBLE ){
			stopRecording();
		}
		
		if ( wakeLock != null ){
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	public void setLongVoicePanelCallback(LongVoicePanelCallback lvpl){
		mLongVoicePanelCallback = lvpl;
	}
	
	private void setMaskViewVisibility(int visibility){
		// When the parent is a RelativeLayout, the mask fills it with a bottom margin equal to
		// this panel's height, so with a 300 px panel the bottom 300 px stay uncovered; other
		// parents keep the mask's layout params.
		if (visibility == View.VISIBLE && maskView.getParent() instanceof RelativeLayout ) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.setMargins(0, 0, 0, getHeight());
			maskView.setLayoutParams(layoutParams);
		}
		UiUtilities.setVisibilitySafe(maskView, visibility);
	}
}
