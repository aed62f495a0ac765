package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.androidtools.util.Utils;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;
import com.pingan.core.im.log.PALog;

@Instrumented
public class ChatBottomTextInputView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener{
    
    public static final String IMAGE_TAG = "[msg:type]";
    private String originalText;
	private int keyboardHeight;
	private ImageButton voiceModeButton;//语音
	private EditText contentEditView;//输入框
	private ImageButton expressionBtn;//表情
	private ImageButton moreButton; //更多
	private TextView sendMsgButton;//发送
	private Callback callback;
	public boolean isHideMoreButton = false;
	

	public ChatBottomTextInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.chat_content_bottom_text_input, this);
		voiceModeButton = (ImageButton) findViewById(R.id.chat_voice_mode_btn);
		voiceModeButton.setOnClickListener(this);
		LayoutParams params = (LayoutParams) voiceModeButton.getLayoutParams();
		int margin = Utils.calcOfProportionWidth(getContext(), 1080, 28);
        int marginBottom = DensityUtil.dip2px(getContext(), 10);
		params.setMargins(margin, 0, margin, marginBottom);

        int margin2 = Utils.calcOfProportionWidth(getContext(), 1080, 20);
		moreButton = (ImageButton) findViewById(R.id.chat_text_more_btn);
		moreButton.setOnClickListener(this);
        params = (LayoutParams) moreButton.getLayoutParams();
        params.setMargins(0, 0, DensityUtil.dip2px(getContext(), 6), marginBottom);

		contentEditView = (EditText) findViewById(R.id.chat_content_et);
		contentEditView.addTextChangedListener(this);
		contentEditView.setOnFocusChangeListener(this);

		sendMsgButton = (TextView) findViewById(R.id.chat_send_msg_btn);
		sendMsgButton.setOnClickListener(this);
		params = (LayoutParams) sendMsgButton.getLayoutParams();
        params.setMargins(0, 0, DensityUtil.dip2px(getContext(), 6), DensityUtil.dip2px(getContext(), 5));

		expressionBtn = (ImageButton) findViewById(R.id.chat_text_expression_btn);
		expressionBtn.setOnClickListener(this);
		params = (LayoutParams) expressionBtn.getLayoutParams();
		params.setMargins(margin2, 0, margin2, marginBottom);

		ImageButton publicMenuBtn = (ImageButton)findViewById(R.id.chat_public_menu_show_btn);
		params = (LayoutParams) publicMenuBtn.getLayoutParams();
		params.setMargins(margin2, 0, margin2, marginBottom);
		
	}

	public void setExpressionBtnSrc(int resId) {
		expressionBtn.setImageResource(resId);
	}
	
	public int getEditTextStart(){
		return contentEditView != null ? contentEditView.getSelectionStart() : -1;
	}

	@Override
	public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ChatBottomTextInputView.class);
		switch (v.getId()) {
		case R.id.chat_voice_mode_btn:
			if(callback != null)
			    callback.onChange2VoiceMode();
			break;
		case R.id.chat_text_expression_btn:
			if(callback != null)
				callback.onExpressionBtnClick();
			break;
		case R.id.chat_send_msg_btn:
			if (callback != null) {
				callback.onSendMessage(contentEditView.getText(), 0);
			}
			break;
			
		case R.id.chat_text_more_btn:
			if(callback != null){
				callback.onTextMoreClick();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        originalText = s.toString();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//接收到文本为@，进入圈人员界面
		PALog.i("text", "onTextChanged :"+s);
		if(start>1&&count==0) {
			// 功能优化 输入文本删除一个@X单位后，需要把@X一起删除 START
			//获取删除的字符 
			String replaceStr = originalText.subSequence(start,start+1).toString();
			if(count==0&&" ".equals(replaceStr.toString())) {
				if(before==1) {
					String resultStr = originalText.substring(0, start);
					int indexAt = resultStr.lastIndexOf('@');
					if(indexAt>=0) {
						String member = resultStr.substring(indexAt+1,resultStr.length());
						if(callback.onDeleteMemeber(member)) {
							String resultStr1 = originalText.substring(start+1, originalText.length());
							String result = resultStr.substring(0,indexAt)+resultStr1;
							contentEditView.setText(result);
							Selection.setSelection(contentEditView.getText(), indexAt);
						}
					}
				}
			}
			//功能优化 输入文本删除一个@X单位后，需要把@X一起删除 END
		}
		
		if(!TextUtils.isEmpty(s)&&((before==0&&count==1))){
			String paiedStr = s.toString();
			String suffixStr = "";
			try {
				suffixStr = paiedStr.substring(start, start+1);
			} catch (Exception e) {
				//ignore
			}
			if(before<count&&("@".equals(suffixStr) || "＠".equals(suffixStr))){//字符长度变长
				PALog.i("text", "end with @");
				callback.onReminder();
			}
		}
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		String sendMessageText = contentEditView.getText().toString().trim();
		PALog.i("text", "afterTextChanged:"+sendMessageText.length());
		if(sendMessageText==null||sendMessageText.length()==0){
			UiUtilities.setVisibilitySafe(sendMsgButton, View.GONE);
			if(isHideMoreButton){
                UiUtilities.setVisibilitySafe(moreButton, View.GONE);
            }else{
			    UiUtilities.setVisibilitySafe(moreButton, View.VISIBLE);
            }
			sendMsgButton.setEnabled(false);
		}else {
            UiUtilities.setVisibilitySafe(moreButton, View.GONE);
			UiUtilities.setVisibilitySafe(sendMsgButton, View.VISIBLE);
			sendMsgButton.setEnabled(true);
		}

        //剪贴板内容以IMAGE_TAG开头，并且文本框中含有IMAGE_TAG时发送图片
        String res = ClipboardResHolder.getRes();
        if(!TextUtils.isEmpty(res)){
            if(res.startsWith(IMAGE_TAG)){
                //文本框中有内容，并且不是初始状态，无内容则不发送图片
                if(!TextUtil.isEmpty(sendMessageText)&&sendMessageText.contains(IMAGE_TAG)) {
                    //发送图片
                    if (callback != null) {
                        callback.onSendMessage(res.replace(IMAGE_TAG, "").trim(), 1);
                    }
                    //恢复原来的输入，或者清空输入
                    String originalVal = originalText;
                    if(TextUtil.isEmpty(originalVal) || originalVal.contains(IMAGE_TAG)){
                        //清空输入
                        clearSendText();
                    }else{
                        //恢复文本原来的输入
                        contentEditView.setText(originalVal);
                        contentEditView.setSelection(originalVal.length());
                    }
                }
            }

            int maxLength = sendMessageText.length();
            if(maxLength >= 6000){
                //缓存不为空，并且超过6000个字符时，提示文字过长
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.overlarge_text_tip), Toast.LENGTH_SHORT).show();
            }
        }
	}

	public interface Callback{
        
	    /**
	     * EditText焦点发生改变
	     */
        void onTextInputFocusChange(View v, boolean hasFocus);
        /**删除一个@成员，进入该方法判断是不是那个@成员才需要删除**/
        boolean onDeleteMemeber(String showname);
	    
		void onChange2VoiceMode();
		
		void onSendMessage(CharSequence str, int imageType);
		
		void onExpressionBtnClick();
		
		void onChange2VoiceTextMode();
		
		void onTextMoreClick();

		void onReminder();


	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (callback != null)
			callback.onTextInputFocusChange(v, hasFocus);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}
	
	public void clearSendText(){
		contentEditView.getText().clear();
	}
	
	public String getInputContentText() {
		return contentEditView.getText().toString();
	}
	
	public void setInputContentText(String content) {
		contentEditView.setText(content);
		contentEditView.setSelection(contentEditView.length());
	}
	
	public EditText getInputEditText() {
		return contentEditView;
	}
	
	public void appendContentText(String member) {
		if(!TextUtils.isEmpty(member)) {
			EditText et = getInputEditText();
			et.getText().append(member);
			et.setSelection(et.getText().length());
		}
	}
	
	public void showSoftKeyBoardView(){
		EditText et = getInputEditText();
		if(et != null){
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, 0);
		}
	}
	
	public void setMoreButtonVisible(boolean visible) {
	    if(visible){
			UiUtilities.setVisibilitySafe(moreButton, View.VISIBLE);
		}else{
			UiUtilities.setVisibilitySafe(moreButton, View.GONE);
		}
	}

	public void setVoiceModeButtonVisible(boolean visible) {
		if (visible) {
			UiUtilities.setVisibilitySafe(voiceModeButton, View.VISIBLE);
		} else {
			UiUtilities.setVisibilitySafe(voiceModeButton, View.GONE);
		}
	}
	
	public ImageButton getvoiceModeButton(){
		return voiceModeButton;
	}
	
	public ImageButton getExpressionBtn(){
		return expressionBtn;
	}
	
	public ImageButton getMoreButton(){
		return moreButton;
	}

	public boolean isHideMoreButton() {
		return isHideMoreButton;
	}

	public void setHideMoreButton(boolean isHideMoreButton) {
		this.isHideMoreButton = isHideMoreButton;
	}


}
