/*
 * Shows a merged forward of several chat messages as a card with a title and a preview of up to
 * four lines, one per forwarded message, where non-text messages appear as a type label. The card
 * background and side margins follow the message direction. Tapping opens ChatRecordsActivity with
 * the whole merged message and the chat type under the extra keys declared here, then logs an
 * analytics event chosen by chat type. The long-press menus depend on chat type: private and
 * secret chats never get Forward or More.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.ChatRecordsActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMerge;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐条转发记录消息展示
 */
public class MergeForwardMessageViewHolder
		extends MessageViewHolder {
	/**
	 * Intent extra keys under which onMessageClick passes the merged message and the chat type.
	 */
	public static final String EXTRA_RECORDS_MESSAGE = "extra_records";
	public static final String EXTRA_CHAT_TYPE = "extra_chat_type";
	public static final String EXTRA_TITLE = "extra_title";

	private LinearLayout mergeContainer;
	private TextView mergeTitle;
	private TextView mergeContent;

	public MergeForwardMessageViewHolder(Context context, View view,
			ChatSessionDecorator chatSessionDecorator) {
		super(context, view, chatSessionDecorator);
		initView(view);
	}

	private void initView(View view) {
		mergeContainer = (LinearLayout) view
				.findViewById(R.id.ll_merge_container);
		mergeTitle = (TextView) view.findViewById(R.id.tv_merge_title);
		mergeContent = (TextView) view.findViewById(R.id.tv_merge_content);
	}

	@Override
	protected boolean isShowBackground() {
		return false;
	}

	@Override
	protected int getContentView() {
		return R.layout.gaizao_chat_message_item_mergeforwardview;
	}

	@Override
	public void onBind(BaseChatMessage baseChatMessage) {
		if (baseChatMessage != null
				&& baseChatMessage instanceof ChatMessageMerge) {
			ChatMessageMerge mergeMessage = (ChatMessageMerge) baseChatMessage;
			mergeTitle.setText(mergeMessage.getTitle());
			inflateToContentView(mergeMessage.getMessageUnitList());
			// The background is chosen by isReceiveMessage, while the margins below are chosen by
			// isSendMessage.
			if (mergeMessage != null && mergeMessage.isReceiveMessage()) {
				mergeContainer
						.setBackgroundResource(R.drawable.chat_content_left_content_nopad_bg);
			} else {
				mergeContainer
						.setBackgroundResource(R.drawable.chat_content_right_content_nopad_bg);
			}

			// Sent cards are pushed in by 50 dp on the left and received cards by 50 dp on the
			// right, converted to pixels by DensityUtil; the layout params object is changed in
			// place.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) message_parent
					.getLayoutParams();
			if (baseChatMessage.isSendMessage()) {
				lp.leftMargin = DensityUtil.dip2px(mContext, 50);
				lp.rightMargin = DensityUtil.dip2px(mContext, 0);
			} else {
				lp.leftMargin = DensityUtil.dip2px(mContext, 0);
				lp.rightMargin = DensityUtil.dip2px(mContext, 50);
			}
		}

	}

	/**
	 * Builds the preview text: each unit becomes one line from the merge_forward_content_item
	 * format, with the sender name and content. Lines are joined by newlines and the text stops
	 * after the fourth unit, so 6 units give 4 lines with no trailing newline and 2 units give 2
	 * lines. A null or empty list leaves the text from the previous bind on the view.
	 */
	private void inflateToContentView(List<MergeMessageUnit> units) {
		if (units != null && units.size() > 0) {
			StringBuilder sb = new StringBuilder();
			final int size = units.size();
			String mContent;
			int j = 0;
			for (MergeMessageUnit unit : units) {
				++j;
				// The content type is stored as a string and parsed here, so a non-numeric value
				// throws NumberFormatException.
				mContent = convertToAbbreviation(
						Integer.parseInt(unit.getmContentType()),
						unit.getmContent());
				sb.append(String.format(mContext.getResources().getString(
						R.string.merge_forward_content_item),
						unit.getmName(), mContent));
				// 最多显示4条
				if (j == 4) {
					break;
				} else if (j < size) {
					sb.append("\n");
				}
			}
			 mergeContent.setText(sb.toString());
		}
	}

	/**
	 * Image, audio, video, location, vcard, TIETU and forward-link types are replaced by a short
	 * localized label; any other type, text included, keeps its own content.
	 */
	private String convertToAbbreviation(int contentType, String content) {
		switch (contentType) {
		case MsgContentType.CONTENT_TYPE_IMAGE:
			content = mContext.getResources().getString(
					R.string.message_notification_image);
			break;
		case MsgContentType.CONTENT_TYPE_AUDIO:
			content = mContext.getResources().getString(
					R.string.message_notification_voice);
			break;
		case MsgContentType.CONTENT_TYPE_VIDEO:
			content = mContext.getResources().getString(
					R.string.message_notification_video);
			break;
		case MsgContentType.CONTENT_TYPE_LOCATION:
			content = mContext.getResources().getString(
					R.string.message_notification_location);
			break;
		case MsgContentType.CONTENT_TYPE_VCARD:
			content = mContext.getResources().getString(
					R.string.message_notification_vcard);
			break;
		case MsgContentType.CONTENT_TYPE_TIETU:
			content = mContext.getResources().getString(
					R.string.merge_forward_tietu);
			break;
		case MsgContentType.CONTENT_TYPE_FORWARDSLINK:
			content = mContext.getResources().getString(
					R.string.message_notification_link);
			break;
		default:
			break;
		}
		return content;
	}

	@Override
	protected void onMessageClick(BaseChatMessage baseChatMessage) {
		// Reads mCurUiMessage rather than the argument, so the bound message is what gets opened;
		// it must be a ChatMessageMerge or the cast throws.
		ChatMessageMerge mergeMessage = (ChatMessageMerge) mCurUiMessage;
		Intent intent = new Intent(mContext, ChatRecordsActivity.class);
		intent.putExtra(EXTRA_CHAT_TYPE, chatSessionDecorator.getChatType());
		intent.putExtra(EXTRA_RECORDS_MESSAGE, mergeMessage);
		mContext.startActivity(intent);

		// The analytics event id depends on the chat type (friends, room, private, secret), and
		// all four use the same click-record label; any other chat type logs nothing.
		if ("friends".equals(mChatType)) {
			MoTCAgent.onEvent(mContext, mContext
					.getString(R.string.eventid_singlechat), mContext
					.getString(R.string.labeild_clickrecord));
		} else if ("room".equals(mChatType)) {
			MoTCAgent.onEvent(mContext, mContext
					.getString(R.string.eventid_groupchat), mContext
					.getString(R.string.labeild_clickrecord));
		} else if ("private".equals(mChatType)) {
			MoTCAgent.onEvent(
					mContext,
					mContext.getString(R.string.eventid_privatesinglechat),
					mContext.getString(R.string.labeild_clickrecord));
		} else if ("secret".equals(mChatType)) {
			MoTCAgent
					.onEvent(
							mContext,
							mContext.getString(R.string.eventid_privategroupchat),
							mContext.getString(R.string.labeild_clickrecord));
		}
	}

	@Override
	protected List<LongClickMenu> createNormalClickMenu() {
		// Private and secret chats get Recall when allowed, plus Delete. Other chats also get
		// Forward unless the message failed, and More outside search mode and public chats.
		List<LongClickMenu> longClickMenu = new ArrayList<LongClickMenu>();
		// 私聊不支持转发和多选
		if ("private".equals(mChatType) || "secret".equals(mChatType)) {
			if (enableRecall()) {
				longClickMenu.add(new LongClickMenuRecall());
			}
			longClickMenu.add(new LongClickMenuDelete());
		} else {
			if (isNotFailedMsg()) {
				longClickMenu.add(new LongClickMenuForward());
			}
			if (enableRecall()) {
				longClickMenu.add(new LongClickMenuRecall());
			}
			longClickMenu.add(new LongClickMenuDelete());
			if (isNotSearchContentMode() && isNotPublicChat()) {
				longClickMenu.add(new LongClickMenuMore());
			}
		}
		return longClickMenu;
	}
	
	@Override
	protected List<LongClickMenu> createChatHistoryMenu() {
		// The chat-history view offers Forward and More.
		List<LongClickMenu> longClickMenu = new ArrayList<LongClickMenu>();
		longClickMenu.add(new LongClickMenuForward());
		longClickMenu.add(new LongClickMenuMore());
		return longClickMenu;
	}
}
