/*
 * Drives a voice recording overlay inside a host view, inflating it from a ViewStub on first use.
 * It switches between the recording, cancel, continue and too-short looks by toggling child
 * visibility, tip text and background. The current look is stored as a REC_VOICE_TIP_STATUES
 * constant in the tip view's tag. Each of the three onRecording methods skips its work when the
 * tag already holds its look. updateMidDisplay maps an amplitude to one of seven level images.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

public class RecVoiceContainer {
	public static final int REC_VOICE_TIP_STATUES_OUT = 0;
	public static final int REC_VOICE_TIP_STATUES_RECORDING = 1;
	public static final int REC_VOICE_TIP_STATUES_CONTINUE_TIPS = 2;

	private static final int MAX_REC_TIME = 1000 * 60;

	protected View recVoiceContainer;
	private View voiceRecordContainer ;
	protected TextView recVoiceTipView;
	protected ViewGroup recVoiceHintTooshort;
	private ImageView recVoiceMidAmpView;
	private View view;
	private LinearLayout view_record;
	private LinearLayout view_dustbin;

	public RecVoiceContainer(View view) {
		this.view = view;
	}

	/**
	 * The host view must contain the stub. If it is not found, every field stays null, and methods
	 * that call recVoiceTipView, voiceRecordContainer or recVoiceMidAmpView directly throw a
	 * NullPointerException.
	 */
	private void inflateVoiceContainerIfNeed() {
		if (recVoiceContainer == null) {
			ViewStub stub = (ViewStub) view.findViewById(R.id.chat_rec_voice_container_stub);
			if (stub != null) {
				stub.inflate();
				recVoiceContainer = view.findViewById(R.id.chat_rec_voice_container);
				voiceRecordContainer = view.findViewById(R.id.ll_voice_record_container) ;
				recVoiceHintTooshort = (ViewGroup) view.findViewById(R.id.rec_voice_hint_tooshort);
				recVoiceTipView = (TextView) view.findViewById(R.id.rec_voice_tip);
				recVoiceMidAmpView = (ImageView) view.findViewById(R.id.rec_voice_mid_amp);
				view_record = (LinearLayout) view.findViewById(R.id.view_record);
				view_dustbin = (LinearLayout) view.findViewById(R.id.view_dustbin);
			}
		}
	}

	/**
	 * Does not write the tip tag, so the stored status keeps whatever value an earlier onRecording
	 * call left.
	 */
	public void changeViewStatus2Start() {
		inflateVoiceContainerIfNeed();
		UiUtilities.setVisibilitySafe(recVoiceContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(view_record, View.VISIBLE);
		UiUtilities.setVisibilitySafe(recVoiceHintTooshort, View.GONE);
		UiUtilities.setVisibilitySafe(view_dustbin, View.GONE);
		recVoiceTipView.setText(R.string.rec_fling_up_cancel_send);
		recVoiceTipView.setTextColor(Color.WHITE);
		recVoiceTipView.setBackgroundResource(0);
		voiceRecordContainer.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.record_voice_start_shape));
	}

	/**
	 * 
	 * @Title: onVoiceHideHint
	 * @Description: 隐藏语音提示
	 * @return void 返回类型
	 */
	public void onVoiceHideHint() {
		inflateVoiceContainerIfNeed();
		UiUtilities.setVisibilitySafe(recVoiceContainer, View.GONE);
	}

	/**
	 * 时间太短
	 */
	public void onVoiceHintTooshort() {
		// Also leaves the tip tag unchanged.
		inflateVoiceContainerIfNeed();
		UiUtilities.setVisibilitySafe(recVoiceContainer, View.VISIBLE);
		UiUtilities.setVisibilitySafe(view_record, View.GONE);
		UiUtilities.setVisibilitySafe(view_dustbin, View.GONE);
		UiUtilities.setVisibilitySafe(recVoiceHintTooshort, View.VISIBLE);
		recVoiceTipView.setText(R.string.rec_time_too_short);
		recVoiceTipView.setTextColor(Color.WHITE);
		recVoiceTipView.setBackgroundResource(0);
	}

	/**
	 * 外框样式
	 */
	public void onRecordingOutStatus() {
		// Before the first inflation getRecVoiceTipStatus returns -1, so the first call always
		// proceeds and inflates. Later repeated calls apply the look only once.
		if (REC_VOICE_TIP_STATUES_OUT != getRecVoiceTipStatus()) {
			inflateVoiceContainerIfNeed();
			UiUtilities.setVisibilitySafe(view_record, View.GONE);
			UiUtilities.setVisibilitySafe(recVoiceHintTooshort, View.GONE);
			UiUtilities.setVisibilitySafe(view_dustbin, View.VISIBLE);
			recVoiceTipView.setText(R.string.rec_fling_loosen_cancel_send);
			recVoiceTipView.setTextColor(Color.WHITE);
			// Records the new look for later status checks.
			recVoiceTipView.setTag(REC_VOICE_TIP_STATUES_OUT);
			voiceRecordContainer.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.record_voice_cancel_shape));
		}
	}

	/**
	 * 发送样式
	 */
	public void onRecordingStatus() {
		if (REC_VOICE_TIP_STATUES_RECORDING != getRecVoiceTipStatus()) {
			inflateVoiceContainerIfNeed();
			UiUtilities.setVisibilitySafe(view_record, View.VISIBLE);
			UiUtilities.setVisibilitySafe(view_dustbin, View.GONE);
			UiUtilities.setVisibilitySafe(recVoiceHintTooshort, View.GONE);
			recVoiceTipView.setText(R.string.rec_fling_up_cancel_send);
			recVoiceTipView.setTag(REC_VOICE_TIP_STATUES_RECORDING);
			recVoiceTipView.setTextColor(Color.WHITE);
			recVoiceTipView.setBackgroundResource(0);
			voiceRecordContainer.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.record_voice_start_shape));
		}
	}

	/**
	 * 继续录制
	 */
	public void onRecordingContinue() {
		if (REC_VOICE_TIP_STATUES_CONTINUE_TIPS != getRecVoiceTipStatus()) {
			inflateVoiceContainerIfNeed();
			UiUtilities.setVisibilitySafe(view_record, View.VISIBLE);
			UiUtilities.setVisibilitySafe(view_dustbin, View.GONE);
			UiUtilities.setVisibilitySafe(recVoiceHintTooshort, View.GONE);
			recVoiceTipView.setText(R.string.rec_continue_recording);
			recVoiceTipView.setTextColor(Color.WHITE);
			recVoiceTipView.setTag(REC_VOICE_TIP_STATUES_CONTINUE_TIPS);
			recVoiceTipView.setBackgroundResource(0);
			voiceRecordContainer.setBackgroundDrawable(view.getContext().getResources().getDrawable(R.drawable.record_voice_start_shape));
		}
	}

	/**
	 * 返回语音录制状态
	 */
	public int getRecVoiceTipStatus() {
		// The tag is read only while the tip view itself is visible. Hiding recVoiceContainer does
		// not change the tip view's own visibility, so the status survives hide and
		// onVoiceHideHint. The tag must hold an Integer.
		if (recVoiceTipView != null && recVoiceTipView.getVisibility() == View.VISIBLE && recVoiceTipView.getTag() != null) {
			return (Integer) recVoiceTipView.getTag();
		}

		// -1 matches no status constant, so any onRecording method then applies its look.
		return -1;
	}

	/**
	 * 隐藏时间提示
	 */
	public void onHideTimeTip() {
		// Only ensures the overlay is inflated; no visibility changes.
		inflateVoiceContainerIfNeed();
	}

	public void updateMidDisplay(double amplitude) {
		inflateVoiceContainerIfNeed();
		int amp;
		// The amplitude is truncated toward zero and made non-negative, and each pair of values
		// shares an image: -4.7 becomes 4 and selects amp3, while 12 and above select amp7. NaN
		// casts to 0 and selects amp1. Values beyond int range saturate and fall to the default.
		switch (Math.abs((int) amplitude)) {
		case 0:
		case 1:
			amp = R.drawable.chat_content_mid_amp1;
			break;
		case 2:
		case 3:
			amp = R.drawable.chat_content_mid_amp2;
			break;
		case 4:
		case 5:
			amp = R.drawable.chat_content_mid_amp3;
			break;
		case 6:
		case 7:
			amp = R.drawable.chat_content_mid_amp4;
			break;
		case 8:
		case 9:
			amp = R.drawable.chat_content_mid_amp5;
			break;
		case 10:
		case 11:
			amp = R.drawable.chat_content_mid_amp6;
			break;
		default:
			amp = R.drawable.chat_content_mid_amp7;
			break;
		}
		recVoiceMidAmpView.setImageResource(amp);
	}

	/**
	 * Same effect as onVoiceHideHint.
	 */
	public void hide() {
		inflateVoiceContainerIfNeed();
		UiUtilities.setVisibilitySafe(recVoiceContainer, View.GONE);
	}

}
