/*
 * Backs a list of chat messages from a search, one row per BaseChatMessage. The constructor keeps
 * the given list, or an empty one for null, and stores the fragment reference. getView inflates a
 * row or reuses one through its ViewHolder tag, then sets the row background by whether its
 * position is even or odd.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.view.custom.RoundAngleImageView;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话
 *
 */
public class ChatMsgSearchAdapter extends BaseAdapter {
	private Context ctx;
	private List<BaseChatMessage> msgs;
	private BaseFragment fragment;

	public ChatMsgSearchAdapter(Context ctx, List<BaseChatMessage> msgs,
			BaseFragment fragment) {
		this.ctx = ctx;
		// Null becomes an empty list, so getCount and getItem can read msgs without null checks.
		this.msgs = msgs!=null?msgs:new ArrayList<BaseChatMessage>();
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A new row gets its holder built here. A recycled row reads the holder back from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.chat_search_content_item, null);
			holder = new ViewHolder();
			holder.ivPersonIcon = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_message_icon);
			holder.tvPersonName = (TextView) convertView
					.findViewById(R.id.tv_message_name);
			holder.tvLastMsg = (TextView) convertView
					.findViewById(R.id.tv_message_lastmsg);
			holder.tvLastTime = (TextView) convertView
					.findViewById(R.id.tv_message_lasttime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions (0, 2, 4…) get the color named odd_bg and odd positions get even_bg,
		// which gives alternating stripes. Both branches always set a color, so a recycled row
		// never keeps the stripe from its old position.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(ctx.getResources().getColor(
					R.color.message_list_item_odd_bg));
		} else {
			convertView.setBackgroundColor(ctx.getResources().getColor(
					R.color.message_list_item_even_bg));
		}

		return convertView;
	}

	public static class ViewHolder {
		RoundAngleImageView ivPersonIcon; // 头像
		TextView tvPersonName;// 姓名
		TextView tvLastMsg; // 最后一条消息
		TextView tvLastTime; // 最后一条消息时间
	}
}
