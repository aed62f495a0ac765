package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.Utils;
import com.garnonia.mo.client.R;

@Instrumented
public class ChatBottomVoiceInputView extends LinearLayout implements View.OnClickListener {

	private ImageButton characterModeButton;
	protected TextView voiceTalkView;
	private ImageButton expressionBtn;
	private ImageButton moreButton;
	private Callback callback;

	public ChatBottomVoiceInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.chat_content_bottom_voice_input, this);
		characterModeButton = (ImageButton) findViewById(R.id.chat_character_mode_btn);
		characterModeButton.setOnClickListener(this);
		LayoutParams params = (LayoutParams) characterModeButton.getLayoutParams();
		int margin = Utils.calcOfProportionWidth(getContext(), 1080, 28);
		params.setMargins(margin, 0, margin, 0);

        int margin2 = Utils.calcOfProportionWidth(getContext(), 1080, 20);
		moreButton = (ImageButton) findViewById(R.id.chat_voice_more_btn);
		moreButton.setOnClickListener(this);
		
		voiceTalkView = (TextView) findViewById(R.id.chat_voice_talk_btn);
		
		expressionBtn = (ImageButton) findViewById(R.id.chat_text_expression_btn);
		expressionBtn.setOnClickListener(this);
		params = (LayoutParams) expressionBtn.getLayoutParams();
		params.setMargins(margin2, 0, margin2, 0);
	}
	
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ChatBottomVoiceInputView.class);
		switch (v.getId()) {
		case R.id.chat_text_expression_btn:
			if(callback != null) {
				callback.onExpressionBtnClick();
			}
			break;
		case R.id.chat_character_mode_btn:
			if(callback != null)
				callback.onChange2TextMode();
			
			break;
		case R.id.chat_voice_more_btn:
			if (callback != null) {
				callback.onVoiceMoreClick();
			}
			break;
		default:
			break;
		}
	}
	
	public interface Callback{
		
		void onChange2TextMode();
		
		void onExpressionBtnClick();
		
		OnTouchListener getTalkTouchListener();
		
		void onVoiceMoreClick();
		
	}
	
	public void onUpVoiceTalkButton() {
		voiceTalkView.setBackgroundResource(R.drawable.chat_bottom_mid_voice_btn_bg_off);
		voiceTalkView.setText(R.string.rec_text_bottom_hold_to_talk);
	}
	
	public void onDownVoiceTalkButton() {
		voiceTalkView.setBackgroundResource(R.drawable.chat_bottom_mid_voice_btn_bg_on);
		voiceTalkView.setText(R.string.rec_text_bottom_release_to_finish);
	}

    public void setVoiceTalkViewBackground(int resId){
        voiceTalkView.setBackgroundResource(resId);
    }
	
	private int[] location = new int[2];
	
	private boolean isTouchInView(View view, int x, int y, int[] location, int offset){
		
		if(x >= location[0]								&&
				x <= location[0] + view.getWidth()		&&
				y >= location[1] - offset				&&
				y <= location[1] + view.getHeight() - offset)
			return true;
		
		return false;
	}
	/**
	 * 由于录音按钮所在的View和其父容器的事件接受是两个不同的层次，当程序走到父容器接受时，必须手动判断一下点击
	 * 是否在{@linkplain ChatBottomVoiceInputView#voiceTalkView}
	 */
	public boolean isTouchInView(int sx, int sy, int offset){
		voiceTalkView.getLocationInWindow(location);
		return isTouchInView(voiceTalkView, sx, sy, location, offset);
	}
	
	public int[] getVoiceTalkLocation(){
		return location;
	}
	
	public ImageButton getExpressionBtn() {
		return expressionBtn;
	}
	
	public ImageButton getMoreButton(){
		return moreButton;
	}
}
