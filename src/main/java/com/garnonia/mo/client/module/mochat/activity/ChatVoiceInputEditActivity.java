/*
 * Hosts a full-screen editor where chat text passed in the "content" extra can be changed by
 * typing, by inserting emoji keys from an expression panel, or by inserting speech-recognition
 * text from a voice panel. The insertIndex field is shared by the emoji, delete and recognition
 * callbacks, which read and advance it to keep edits at the cursor. The bottom buttons switch
 * between the keyboard, the expression panel and the voice panel. When a panel opens, the keyboard
 * is hidden first and the panel change is posted afterwards. Every exit path goes through
 * setEditResult, which returns the text and a result type to the caller.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.view.ChatExpressionView;
import com.garnonia.mo.client.module.mochat.view.ChatVoiceToTxtView;
import com.garnonia.mo.client.module.mochat.view.Expression;

/**
 * 聊天界面语音输入,文字编辑,表情选择页面
 */
@Instrumented
public class ChatVoiceInputEditActivity extends BackActivity implements View.OnClickListener,
		View.OnFocusChangeListener, ChatExpressionView.Callback, ChatVoiceToTxtView.ChatVoiceInputCallback {

	/**
	 * 点击发送键返回,相当于发送
	 */
	public static final int CHAT_VOICEINPUT_SEND = 0;
	/**
	 * 点击完成键返回,用户需要编辑完语音识别的文字后,在发送
	 */
	public static final int CHAT_VOICEINPUT_EDIT_FINISH = 1;

	private ChatVoiceToTxtView voiceInputContainer;
	private EditText voiceEditText;
	private ChatExpressionView expressionContainer;
	private ImageButton expressionBtn;
	private ImageButton voiceBtn;
	private TextView tv_send;

	/** 表情或者文字要插入到文字后面时的下表标记 */
	private int insertIndex;
	/**
	 * Delay in milliseconds before a panel is shown, used only when hideInputMethod reports that
	 * it actually hid the keyboard, so the panel appears after the keyboard is gone.
	 */
	public static final int HIDE_SOFTINPUT_DELAY = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityInfo.startTraceActivity(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_voice_input_edit);
		// Views must be looked up before listeners are attached and before initData writes the
		// text and selection into them.
		initView();
		initListener();
		initData();
		ActivityInfo.endTraceActivity(getClass().getName());
	}

	private void initView() {
		expressionContainer = (ChatExpressionView) findViewById(R.id.chat_expression_container);
		voiceInputContainer = (ChatVoiceToTxtView) findViewById(R.id.chat_voice_input);
		voiceEditText = (EditText) findViewById(R.id.chat_voice_input_et);
		expressionBtn = (ImageButton) findViewById(R.id.chat_voice_input_expression_btn);
		voiceBtn = (ImageButton) findViewById(R.id.chat_voice_input_voice_btn);
		tv_send = (TextView) findViewById(R.id.chat_voice_ipnput_send);
	}

	private void initListener() {
		voiceEditText.setOnFocusChangeListener(this);
		voiceEditText.setOnClickListener(this);
		expressionBtn.setOnClickListener(this);
		voiceBtn.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		voiceInputContainer.setCallback(this);
		expressionContainer.setCallback(this);

	}

	private void initData() {
		setTitle(R.string.chat_voice_input_edit_title);
		setLeftVisibility(View.GONE);
		setRightText(R.string.complete);
		setRightTextVisibility(View.VISIBLE);
		
		//设置插入位置并还原缓存内容
		insertIndex = getIntent().getIntExtra("content_index", 0);
		// A missing or zero index is treated as the end of the text, so content "abc" with index 0
		// starts with the cursor at 3.
		if (insertIndex <= 0) {
			insertIndex = getIntent().getCharSequenceExtra("content").length();
		}
		voiceEditText.setText(getIntent().getCharSequenceExtra("content").toString());
		voiceEditText.setSelection(insertIndex);
		
		
		voiceInputContainer.setEditMode();
		expressionContainer.preLoadData(false);
	}

	@Override
	public void onClickRight(View v) {
		setEditResult(CHAT_VOICEINPUT_EDIT_FINISH);
	}

	/*
	 * 插入表情
	 * 
	 * @see com.garnonia.mo.client.module.mochat.view.ChatExpressionView.Callback#
	 * onEmojiClick(java.lang.String)
	 */
	@Override
	public void onEmojiClick(String emojiKey) {
		// A negative or out-of-range index falls back to appending at the end. Otherwise the live
		// cursor is re-read, the key is inserted there, and the index moves past it, so cursor 1
		// with a 4-character key leaves insertIndex at 5.
		if (insertIndex < 0 || voiceEditText.getText().length() < insertIndex) {
			voiceEditText.getText().append(emojiKey);
			voiceEditText.setSelection(voiceEditText.getText().length());
		} else {
			insertIndex = voiceEditText.getSelectionStart();
			voiceEditText.getText().insert(insertIndex, emojiKey);
			insertIndex = insertIndex + emojiKey.length();
		}
	}

	@Override
	public void onGifClick(String gifKey) {
	}

	/*
	 * 文字删除
	 * 
	 * @see
	 * com.garnonia.mo.client.module.mochat.view.ChatExpressionView.Callback#onEmojiDelete
	 * ()
	 */
	@Override
	public void onEmojiDelete() {
		String text = "";
		String value = voiceEditText.getText().toString();
		// The index is clamped to the current length, and text is the part before the cursor. A
		// negative index means the whole text is used, and an empty prefix makes this a no-op.
		if (insertIndex > value.length()) {
			insertIndex = value.length();
		}
		if (insertIndex >= 0) {
			text = value.substring(0, insertIndex);
		} else {
			text = value;
		}

		if (!TextUtils.isEmpty(text)) {
			// 当文字串尾为']'打头时，删除整个标记
			boolean isDeleteLabel = false;
			int defaultIndex = 0;
			// A prefix ending in ']' may end in a whole emoji label. For "hi[ab]" the label "[ab]"
			// starts at 2, and if Expression knows it, the whole label is removed, leaving "hi"
			// with the cursor at 2. Otherwise only the last character goes, leaving "hi[ab" with
			// the cursor at 5.
			if ("]".equals(text.substring(text.length() - 1, text.length()))) {
				if (text.length() > 2) {
					int labelIndex = text.lastIndexOf('[');
					if (labelIndex >= 0) {
						String lable = text.substring(labelIndex, text.length());
						if (Expression.getEmojiResId(lable) != -1) {
							isDeleteLabel = true;
							defaultIndex = labelIndex;
						}
					}
				}
			}

			String extend = "";
			if (isDeleteLabel) {
				extend = text.substring(0, defaultIndex);
			} else {
				defaultIndex = text.length() - 1;
				extend = text.substring(0, text.length() - 1);
			}

			if (insertIndex >= 0) {
				// The text is rebuilt from plain strings as prefix plus the untouched suffix after
				// the cursor, then the cursor is placed where the deletion started.
				voiceEditText.setText(extend + value.substring(insertIndex, value.length()));
				insertIndex = defaultIndex;
				voiceEditText.setSelection(insertIndex);
			} else {
				voiceEditText.setText(extend);
				voiceEditText.setSelection(voiceEditText.length());
			}
		}
	}

	/*
	 * 点击发送键,返回输入的文字。
	 * 
	 * @see
	 * com.garnonia.mo.client.module.mochat.view.ChatVoiceToTxtView.ChatVoiceInputCallback
	 * #onVoiceInputSend(java.lang.CharSequence)
	 */
	@Override
	public void onVoiceInputSend(CharSequence chars) {
		// The recognized characters passed in are ignored; whatever is currently in the edit box
		// is sent.
		setEditResult(CHAT_VOICEINPUT_SEND);
	}

	@Override
	public void onVoiceInputHide() {
	}

	@Override
	public void onChangeToEdit() {
	}

	@Override
	public void onRecordResult(SpannableStringBuilder style, boolean finish) {
		// 插入部分语音识别后的文字段
		insertIndex = voiceEditText.getSelectionStart();
		// Rewriting the text as a plain string drops the styling of earlier partial results.
		// Because setText moves the selection, the cursor read just before is restored.
		voiceEditText.setText(voiceEditText.getText().toString());
		voiceEditText.setSelection(insertIndex);
		if (insertIndex < 0 || voiceEditText.getText().length() < insertIndex) {
			voiceEditText.getText().append(style);
			voiceEditText.setSelection(voiceEditText.getText().length());
		} else {
			// Inserting at cursor 2 a segment of length 3 leaves both the cursor and insertIndex
			// at 5, so the next partial result continues after it.
			voiceEditText.getText().insert(insertIndex, style);
			voiceEditText.setSelection(insertIndex + style.length());
			insertIndex = insertIndex + style.length();
		}
	}

	@Override
	public void onFinishRecord() {
		//重置文字并恢复光标位置
		voiceEditText.setText(voiceEditText.getText().toString());
		voiceEditText.setSelection(insertIndex);
	}

	@Override
	public void onClick(View v) {
        // Records the click for crash tracing before it is dispatched by view id.
        CrashTrail.getInstance().onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.chat_voice_input_et:
			hideFunctionMode();
			break;
		case R.id.chat_voice_ipnput_send:
			setEditResult(CHAT_VOICEINPUT_SEND);
			break;
		case R.id.chat_voice_input_expression_btn:
			changeExpression();
			break;
		case R.id.chat_voice_input_voice_btn:
			changeVoiceInput();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focusing the edit box means typing, so both panels are closed and all bottom buttons are
		// shown again.
		if (hasFocus) {
			hideFunctionMode();
		}
	}

	/**
	 * 切换表情view和语音识别view
	 */
	private void changeExpression() {
		UiUtilities.setVisibilitySafe(voiceBtn, View.VISIBLE);
		UiUtilities.setVisibilitySafe(tv_send, View.VISIBLE);
		// The expression button toggles: if either panel is open it returns to keyboard editing,
		// and only when none is open does it show the expression panel.
		if (expressionContainer.getVisibility() == View.VISIBLE) {
			change2TextMode();
		} else if (voiceInputContainer.getVisibility() == View.VISIBLE) {
			change2TextMode();
		} else {
			change2Expression();
		}
	}

	/**
	 * 转换到语音识别view
	 */
	private void changeVoiceInput() {
		boolean hasHide = UiUtilities.hideInputMethod(this, voiceEditText.getWindowToken());
		// Showing the voice panel hides the voice and send buttons and gives the expression button
		// the text icon, so pressing it next leads to text mode through changeExpression.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UiUtilities.setVisibilitySafe(expressionContainer, View.GONE);
				UiUtilities.setVisibilitySafe(voiceInputContainer, View.VISIBLE);
				UiUtilities.setVisibilitySafe(voiceBtn, View.GONE);
				UiUtilities.setVisibilitySafe(tv_send, View.GONE);
				expressionBtn.setImageResource(R.drawable.chat_bottom_function_text_btn_bg);
			}
		}, hasHide ? HIDE_SOFTINPUT_DELAY : 0);
	}

	/**
	 * 文字编辑
	 */
	public void change2TextMode() {
		// The keyboard is requested before the panels are hidden and the edit box is focused, and
		// the button icon is reset to the expression image.
		CommonUtils.showSoftKeyBoardView(this, voiceEditText);
		UiUtilities.setVisibilitySafe(voiceInputContainer, View.GONE);
		UiUtilities.setVisibilitySafe(expressionContainer, View.GONE);
		UiUtilities.requestFocus(voiceEditText);
		expressionBtn.setImageResource(R.drawable.chat_bottom_function_expression_btn_bg);
	}

	/**
	 * 编辑表情
	 */
	public void change2Expression() {
		boolean hasHide = UiUtilities.hideInputMethod(this, voiceEditText.getWindowToken());
		// Same delayed switch as changeVoiceInput, but the voice and send buttons keep the
		// visibility set by changeExpression.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				UiUtilities.setVisibilitySafe(expressionContainer, View.VISIBLE);
				UiUtilities.setVisibilitySafe(voiceInputContainer, View.GONE);
				expressionBtn.setImageResource(R.drawable.chat_bottom_function_text_btn_bg);
			}
		}, hasHide ? HIDE_SOFTINPUT_DELAY : 0);
	}

	/**
	 * Resets the bottom area to its typing state: no panel open, every button visible, expression
	 * icon shown.
	 */
	private void hideFunctionMode() {
		UiUtilities.setVisibilitySafe(expressionContainer, View.GONE);
		UiUtilities.setVisibilitySafe(voiceInputContainer, View.GONE);
		UiUtilities.setVisibilitySafe(expressionBtn, View.VISIBLE);
		UiUtilities.setVisibilitySafe(voiceBtn, View.VISIBLE);
		UiUtilities.setVisibilitySafe(tv_send, View.VISIBLE);
		expressionBtn.setImageResource(R.drawable.chat_bottom_function_expression_btn_bg);
	}

	@Override
	public void finish() {
		ActivityInfo.finishActivity(getClass().getName());
		// The keyboard is hidden before the activity closes, and the exit animation is set right
		// after super.finish so it applies to this transition.
		CommonUtils.hideSoftKeyboard(this);
		super.finish();
		overridePendingTransition(0, R.anim.activity_theme_top_out);
	}

	/**
	 * 注意,此处set结果为定值
	 * 
	 * @param result
	 *            ChatVoiceInputEditActivity.CHAT_VOICEINPUT_SEND/CHAT_VOICEINPUT_EDIT_FINISH
	 */
	private void setEditResult(int result) {
		// RESULT_OK is always used; the caller tells sending from finishing an edit by
		// "result_type" and reads the edited text from "content".
		Intent intent = new Intent();
		intent.putExtra("result_type", result);
		intent.putExtra("content", voiceEditText.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
