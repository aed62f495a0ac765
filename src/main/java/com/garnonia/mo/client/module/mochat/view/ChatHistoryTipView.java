/*
 * Switches a chat history tip between a text mode, where the tip text is visible, and an icon
 * mode, where it is hidden. Text mode hides itself after 5 seconds through a posted Runnable. A
 * click in text mode opens ChatHistoryActivity and switches to icon mode; a click in icon mode
 * shows the text again. Each click logs an analytics event under the type derived from chatType.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.ChatHistoryActivity;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;

/**
 * 聊天历史消息提示控件
 * 
 */
public class ChatHistoryTipView extends RelativeLayout {

	private static final int ICON_MODE = 1;// 历史笑脸模式
	private static final int TEXT_MODE = 0;// 温馨提示模式
	private static final int hideDelay = 5000;// 5秒后恢复隐藏

	private TextView tv_tip;
	private int mode;
	private String chatType;

	public ChatHistoryTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.chat_history_msg_stub, this);
		tv_tip = (TextView) findViewById(R.id.tv_chat_history_tip);
		change2Text();
	}

	public void change2Text() {
		mode = TEXT_MODE;
		tv_tip.setVisibility(View.VISIBLE);
		// Clears any pending hide before posting a new one, so repeated switches restart the
		// 5-second timer rather than stacking timers.
		removeCallbacks(hideTextTask);
		postDelayed(hideTextTask, hideDelay);
	}

	public void change2Icon() {
		mode = ICON_MODE;
		tv_tip.setVisibility(View.GONE);
	}

	public void onClick(String chatId, String chatName, String chatKind) {
		if (mode == TEXT_MODE) {
			ChatHistoryActivity.actionStart(getContext(), chatId, chatKind, chatName);
			change2Icon();
			// Cancels the pending hide, which is not needed once icon mode is already showing.
			removeCallbacks(hideTextTask);
			uploadTd(R.string.labelid_open);
		} else {
			change2Text();
			uploadTd(R.string.labelid_close);
		}
	}

	private Runnable hideTextTask = new Runnable() {
		@Override
		public void run() {
			change2Icon();
		}
	};

	public void setConverType(String converType) {
		chatType = converType;
	}

	/**
	 * The event type comes from chatType, so setConverType should be called before the first
	 * click.
	 */
	private void uploadTd(int labelName){
	    MoTCAgent.onEvent(getContext(), ChatTDUtils.getType(getContext(), chatType), getContext().getString(labelName));
	}
}
