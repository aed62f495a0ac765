/*
 * Feeds a member-picking list whose rows can be slid sideways, with optional catalog headers above
 * groups of rows. The caller's screens map, keyed by member user name, remembers which screen each
 * row is slid to. getView restores that screen through getScreenIndex, and onScreenChange, called
 * back by each row's SideslipView, records the new one. The contact is stored as the slide view's
 * tag so the callback can find whose row moved.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.UiMemberContact;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;

import java.util.List;
import java.util.Map;

public class GroupMemberListAdapter extends BaseAdapter implements SideslipView.Callback {

	private Context context;

	private List<UiMemberContact> contacts;
	private SideslipListView listView;
	/**
	 * Passed in by the caller and written to by onScreenChange, so its entries outlive the
	 * recycled rows.
	 */
	private Map<String, Integer> screens;

	public GroupMemberListAdapter(Context context, SideslipListView listView, Map<String, Integer> screens) {
		this.context = context;
		this.listView = listView;
		this.screens = screens;
	}

	public void setData(List<UiMemberContact> data) {
		this.contacts = data;
		notifyDataSetChanged();
	}

	public List<UiMemberContact> getData() {
		return contacts;
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts != null ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_member_list_item, null);
			viewHolder.image = (HeadRightAngleThirtySixImageView) convertView.findViewById(R.id.main_contact_item_icon);
			viewHolder.text = (TextView) convertView.findViewById(R.id.main_contact_item_line1);
			viewHolder.catalogView = (TextView) convertView.findViewById(R.id.tv_category);
			viewHolder.sideslipView = (SideslipView) convertView.findViewById(R.id.sideslip);
			viewHolder.viewLines =  convertView.findViewById(R.id.view_line);

			// Only a newly inflated row's slide view is registered with the list and given this
			// adapter as callback; recycled rows are not registered again.
			listView.addSideslipView(viewHolder.sideslipView);
			if (viewHolder.sideslipView != null) {
				viewHolder.sideslipView.setCallback(this);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UiMemberContact contact = contacts.get(position);

		// The position and the screen are reset on every bind because a recycled row may have
		// belonged to another member.
		viewHolder.sideslipView.setListView(listView, position);
		viewHolder.sideslipView.switchToScreen(getScreenIndex(contact));
		viewHolder.sideslipView.setTag(contact);

		GroupMemberContact groupMemberContact = contact.getGroupMemberContact();
		String nick = groupMemberContact.getNickname();
		String remark = groupMemberContact.getMemberRemark();
		// A remark is appended in brackets, e.g. nick Amy with remark PM shows Amy(PM).
		viewHolder.text.setText(TextUtil.isEmpty(remark) ? nick : nick + "(" + remark + ")");

		viewHolder.catalogView.setText(contact.getCatalog());
		UiUtilities.setVisibilitySafe(viewHolder.catalogView, contact.isShowCatalog() ? View.VISIBLE : View.GONE);

		// For the first row both branches of the expression give GONE, so no divider shows there;
		// later rows show it only above a catalog header.
		if(position == 0) {
			UiUtilities.setVisibilitySafe(viewHolder.viewLines, !contact.isShowCatalog() ? View.GONE : contact.isShowCatalog() ? View.GONE : View.VISIBLE);
		} else{
			UiUtilities.setVisibilitySafe(viewHolder.viewLines, !contact.isShowCatalog() ? View.GONE : View.VISIBLE);
		}
		ImageData item = new ImageData();
		item.url = groupMemberContact.getImagePath();
		item.downloadUrl = item.url;
		item.resId = R.drawable.ic_contact_head_default;
		String text =  context.getResources().getString(R.string.chat_choose_all_reminder);
		// A member whose nickname matches the choose-all reminder text, ignoring case, gets the
		// group avatar as placeholder instead of the person's default head.
		if(text.equalsIgnoreCase(nick)) {
			item.resId = R.drawable.common_groupchat_avatar_bg_paec;
		}
		item.needCookie = true;
		viewHolder.image.loadImage(item);
		return convertView;
	}

	private Integer getScreenIndex(UiMemberContact contact) {
		// Members with an empty user name or no saved entry start on screen 0.
		Integer screenIndex = 0;
		String userName = contact.getGroupMemberContact().getUserName();
		if (!TextUtil.isEmpty(userName)) {
			Integer curScreenIndex = screens.get(userName);
			if (curScreenIndex != null) {
				screenIndex = curScreenIndex;
			}
		}

		return screenIndex;
	}

	@Override
	public void onScreenChange(View who, int screen) {
		UiMemberContact contact = (UiMemberContact) who.getTag();
		if (contact != null) {
			String userName = contact.getGroupMemberContact().getUserName();
			// Rows without a user name are not recorded, which matches the lookup rule in
			// getScreenIndex.
			if (!TextUtils.isEmpty(userName)) {
				screens.put(userName, screen);
			}
		}
	}

	private static class ViewHolder {
		TextView text;
		TextView catalogView;
		HeadRightAngleThirtySixImageView image;
		SideslipView sideslipView;
		View viewLines;
	}
}
