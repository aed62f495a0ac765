/*
 * Shows a message of unrecognised type as plain text, with the same press and long-press wiring as
 * the text holder but no double-click action. onReplyBind prints the message's own content when it
 * is a ChatMessageUnknow with non-empty content, and otherwise prints the chat_message_item_unknow
 * string. Both menu builders offer only delete.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.ReplyMessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.mo.client.module.mochat.view.linkify.LinkifyTextView;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageUnknow;

import java.util.ArrayList;
import java.util.List;

public class ReplyUnknowMessageViewHoler extends ReplyMessageViewHolder {
	private LinkifyTextView mTVMsgContent;

	public ReplyUnknowMessageViewHoler(Context context, View itemView,
			ChatSessionDecorator sessionDecorator) {
		super(context, itemView, sessionDecorator);
		mTVMsgContent = (LinkifyTextView) itemView
				.findViewById(R.id.tv_msg_content);
		mTVMsgContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                TextSizeUtil.getTextSize(context));
		mTVMsgContent.setOnTouchListener(new LinkifyTextView.onTouchListener() {

			@Override
			public void onActionDown(MotionEvent event) {
				pressEvent  = event; 
				message_container.setPressed(true);
			}

			@Override
			public void onActionUp() {
				message_container.setPressed(false);
			}

			// A double click does nothing here, so unknown messages cannot be opened in a
			// magnified view.
			@Override
			public void onDoubleClick() {}

		});
		mTVMsgContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(final View v) {
				showLongClickMenu(pressEvent);
				return false;
			}
		});
	}

	@Override
	public int getReplyContentView() {
		return R.layout.gaizao_chat_message_item_textview;
	}

	@Override
	public void onReplyBind(BaseChatMessage item) {
		if (item != null) {
			// The text is cleared first so that, on a rebound view, the fallback check below sees
			// only this message's content and not the previous bind's text.
			mTVMsgContent.setMinWidth(30);
			mTVMsgContent.setText("");
			if (item instanceof ChatMessageUnknow) {
				final ChatMessageUnknow unknow = (ChatMessageUnknow) item;
				if (!TextUtil.isEmpty(unknow.getMsgContent())) {
					mTVMsgContent.setText(unknow.getMsgContent());;
				} 
			}
			// Covers both a non-ChatMessageUnknow item and one with empty content: either way the
			// placeholder string is shown. A null item leaves the view untouched.
			if (TextUtil.isEmpty(mTVMsgContent.getText().toString())) {
				mTVMsgContent.setText(mContext.getResources().getString(
						R.string.chat_message_item_unknow));
			}
		}
	}

	@Override
	protected List<LongClickMenu> createNormalClickMenu() {
		List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
		menus.add(new LongClickMenuDelete());
		return menus;
	}

	@Override
	protected List<LongClickMenu> createChatHistoryMenu() {
		List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
		menus.add(new LongClickMenuDelete());
		return menus;
	}

}
