/*
 * Single-select row adapter whose rows can be swiped between pages. Each newly inflated row's
 * SideslipView is registered with the SideslipListView and given this adapter as its callback, so
 * page changes reach onScreenChange and the shared screens map. On every bind the row is pointed
 * at its position, switched to the page saved for that member (page 0 if none) and tagged with the
 * member. Names fall back to the jid when empty. A member whose nickname equals the
 * chat_choose_all_reminder string gets the group-chat avatar placeholder instead of the contact
 * one.
 */
package com.garnonia.mo.client.module.mochat.activity.chooseMember.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.info.MemberInfo;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;

import java.util.Map;

/**
 * @ClassName ChooseMemberOneBaseAdapter
 * @Description 选择成员适配器单选模式
 * 
 */
public class ChooseMemberOneBaseAdapter extends ChooseMemberBaseAdapter {

	/**
	 * ChooseMemberOneBaseAdapter
	 * 
	 * @param context
	 * @param listView
	 *            listview 侧滑控件
	 * @param screens
	 *            保存侧滑控件页面索引
	 */
	public ChooseMemberOneBaseAdapter(Context context,
			SideslipListView listView, Map<String, Integer> screens) {
		super(context, listView, screens);
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Registration with the list and the callback wiring happen only at inflation, so each
		// SideslipView is added once and not again on every recycle.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.choose_member_list_item, null);
			holder.image = (HeadRightAngleThirtySixImageView) convertView
					.findViewById(R.id.main_contact_item_icon);
			holder.text = (TextView) convertView.findViewById(R.id.main_contact_item_line1);
			holder.catalogView = (TextView) convertView.findViewById(R.id.tv_category);
			holder.sideslipView = (SideslipView) convertView.findViewById(R.id.sideslip);
			holder.viewLines = convertView.findViewById(R.id.view_line);
			listView.addSideslipView(holder.sideslipView);
			// The callback is wired only when the layout actually contains a sideslip view.
			if (holder.sideslipView != null) {
				holder.sideslipView.setCallback(this);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MemberInfo contactInfo = contacts.get(position);

		// 设置页面索引
		holder.sideslipView.setListView(listView, position);
		holder.sideslipView.switchToScreen(getScreenIndex(contactInfo));
		// Tags the swipe view with the member, so a later callback can tell which member it
		// belongs to.
		holder.sideslipView.setTag(contactInfo);

		// The special entry is recognised only by its nickname matching the localized
		// chat_choose_all_reminder string.
		if (! TextUtils.isEmpty(contactInfo.getNickame())
				&& contactInfo.getNickame().equals(context.getResources().getString(R.string.chat_choose_all_reminder))) {
			holder.text.setText(contactInfo.getNickame());
		} else {
			holder.text.setText(TextUtils.isEmpty(contactInfo.getNickame()) ? contactInfo
				.getJid() : contactInfo.getNickame());
		}

		holder.catalogView.setText(contactInfo.getCatalog());
		UiUtilities.setVisibilitySafe(holder.catalogView, contactInfo.isShowCatalog() ? View.VISIBLE
				: View.GONE);
		UiUtilities.setVisibilitySafe(holder.viewLines, contactInfo.isShowCatalog() ? View.VISIBLE
				: View.GONE);
		// A fresh ImageData is built on each bind. Only the placeholder resId differs between the
		// branches, and the download URL is the icon URL itself.
		final  ImageData mData = new ImageData();
		if(!TextUtils.isEmpty(contactInfo.getNickame())
				&& contactInfo.getNickame().equals(context.getResources().getString(R.string.chat_choose_all_reminder))) {
			mData.url = contactInfo.getIconUrl();
			mData.downloadUrl = mData.url;
			mData.resId = R.drawable.common_groupchat_avatar_bg_paec;
			mData.needCookie = true;
			holder.image.loadImage(mData);
		} else {
			mData.url = contactInfo.getIconUrl();
			mData.downloadUrl = mData.url;
			mData.resId = R.drawable.ic_contact_head_default;
			mData.needCookie = true;
			holder.image.loadImage(mData);
		}
		return convertView;
	}

	/**
	 * Caches one row's child views, including the swipe container and the divider under the
	 * header.
	 */
	private static class ViewHolder {
		HeadRightAngleThirtySixImageView image;
		TextView text;
		TextView catalogView;
		SideslipView sideslipView;
		View viewLines;
	}
}
