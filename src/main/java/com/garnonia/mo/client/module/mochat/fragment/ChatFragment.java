/*
 * Chat screen built on NewAbstractChatFragment. For limited chats it blocks screen capture of the
 * window. On the dismission message, it turns the input bar's controls into buttons that only show
 * a warning dialog. It closes the chat session when destroyed.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;

/**
 * <ul>
 * <li>聊天界面</li>
 * </ul>
 */
public class ChatFragment extends NewAbstractChatFragment {

	public static final int HANDLER_MSG_DISMISSION_HANDLE = 10087;// 禁言模式

	public static Fragment newInstance(String jid, String chatType,
			String title, long searchMsgCst) {
		Fragment mfragemnt = new ChatFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString("extra_username", jid);
		mBundle.putString("extra_type", chatType);
		mBundle.putLong("extra_searchchat_messageindex", searchMsgCst);
		mBundle.putString("extra_title", title);
		mfragemnt.setArguments(mBundle);
		return mfragemnt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE is set on the host activity's window, so it covers the whole activity rather
		// than just this fragment.
		if (isLimitChat()) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SECURE);
		}
	}

	@Override
	protected void initViewsData() {
		super.initViewsData();
		mChatMsgAdapter.setModeCode(0);
	}

	@Override
	public void handleMessage(Message msg) {
		// The base class handles the message first; only HANDLER_MSG_DISMISSION_HANDLE is acted on
		// here.
		super.handleMessage(msg);
		switch (msg.what) {
		case HANDLER_MSG_DISMISSION_HANDLE:
			// 禁言处理
			mChatBottomView.getInputEditText().setFocusable(false);
			mChatBottomView.getInputEditText().setOnClickListener(
					clickShowDialog);

			mChatBottomView.getTextInputContainer().getExpressionBtn()
					.setFocusable(false);
			mChatBottomView.getTextInputContainer().getExpressionBtn()
					.setOnClickListener(clickShowDialog);

			mChatBottomView.getTextInputContainer().getvoiceModeButton()
					.setFocusable(false);
			mChatBottomView.getTextInputContainer().getvoiceModeButton()
					.setOnClickListener(clickShowDialog);

			mChatBottomView.getTextInputContainer().getMoreButton()
					.setFocusable(false);
			mChatBottomView.getTextInputContainer().getMoreButton()
					.setOnClickListener(clickShowDialog);
			break;
		default:
			break;
		}
	}

	View.OnClickListener clickShowDialog = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The click is recorded with CrashTrail before the warning dialog is shown.
			CrashTrail.getInstance().onClickEventEnter(v, ChatFragment.class);
			DialogFactory.warningDialog(mContext,
					R.string.dismission_chat_forbidden,
					R.string.chat_list_know, null);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The session is closed only if one was set, and after the base class's own teardown.
		if (null != mBaseChatSession) {
			mBaseChatSession.colseSession();
		}
	}

}
