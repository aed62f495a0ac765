/*
 * Shows a group's members as grid cells, where an entry whose nickname (or user name when the
 * nickname is empty) equals one of the marker strings is drawn as an add or remove button instead
 * of a member. Callers pass the list through setData, optionally with a type that lifts the cell
 * cap, and toggle the delete badges with setFlag. getView recycles one ViewHold per cell, and
 * initAppitem decides which of the three cell kinds to draw.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;

import java.util.List;

public class ChatSetAdapter extends BaseAdapter {
	private Context context;
	private List<GroupMemberContact> mList;
	/**
	 * When true, member cells other than the owner show their delete badge; setFlag does not
	 * refresh the view, so the caller must call notifyDataSetChanged for the change to appear.
	 */
	private boolean flag;
	/**
	 * Only the value 1 changes behaviour, by removing the 15-cell cap in getCount; it stays -1
	 * until the two-argument setData sets it.
	 */
	private int type = -1;

	public static final String FLAG_FOR_ADD_BTN = "flag_for_add_btn"; // "+"标识
	public static final String FLAG_FOR_DELETE_BTN = "flag_for_delete_btn"; // "-"标识

	public ChatSetAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<GroupMemberContact> list) {
		this.mList = list;
		notifyDataSetChanged();
	}

	public void setData(List<GroupMemberContact> list, int type) {
		this.mList = list;
		this.type = type;
		notifyDataSetChanged();
	}

	public List<GroupMemberContact> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mList == null) {
			count = 0;
		} else {
			if (type == 1) {
				count = mList.size();
			} else {
				// Any type other than 1 caps the grid, e.g. 20 members give 15 cells and 9 members
				// give 9.
				count = mList.size() <= 15 ? mList.size() : 15;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupMemberContact contact = mList.get(position);
		ViewHold viewHold;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.setchat_item, null);
			viewHold = new ViewHold();
			viewHold.mAppIcon = (HeadRoundAngleImageView) convertView.findViewById(R.id.imgdetail);
			viewHold.name = (TextView) convertView.findViewById(R.id.nameTv);
			viewHold.delete = (ImageView) convertView.findViewById(R.id.delete_iv);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		initAppitem(contact, viewHold, position);
		return convertView;
	}

	static class ViewHold {
		TextView name;
		ImageView delete;
		HeadRoundAngleImageView mAppIcon;
	}

	public boolean getFlag() {
		return flag;
	}

	private void initAppitem(GroupMemberContact contact, ViewHold viewHold, int position) {

		String nick = contact.getMemberNick();
		String userName = contact.getUserName();
		// The marker check uses the same nickname-then-user-name rule as the displayed label, so a
		// marker can sit in either field.
		String checkStr = TextUtils.isEmpty(nick) ? userName : nick;

		if (FLAG_FOR_ADD_BTN.equals(checkStr)) {
			viewHold.mAppIcon.loadImageView(R.drawable.cross_add);
			// The marker tag on the icon is what tells a button cell apart from a member cell, and
			// it is cleared again when the cell is reused for a member.
			viewHold.mAppIcon.setTag(FLAG_FOR_ADD_BTN);
			viewHold.name.setText(R.string.add);
			// INVISIBLE rather than GONE keeps the label's layout space in the cell.
			viewHold.name.setVisibility(View.INVISIBLE);
			viewHold.delete.setVisibility(View.GONE);
		} else if (FLAG_FOR_DELETE_BTN.equals(checkStr)) {

			viewHold.mAppIcon.loadImageView(R.drawable.cross_delete);
			viewHold.mAppIcon.setTag(FLAG_FOR_DELETE_BTN);
			viewHold.name.setText(R.string.delete);
			viewHold.name.setVisibility(View.INVISIBLE);
			viewHold.delete.setVisibility(View.GONE);
		} else {
			String nickStr = TextUtils.isEmpty(nick) ? userName : nick;
			// A recycled add or remove cell keeps its marker tag and hidden label otherwise.
			viewHold.mAppIcon.setTag(null);
			viewHold.name.setText(nickStr);
			viewHold.name.setVisibility(View.VISIBLE);

			// 群主不能被删除
			if ("owner".equals(contact.getMemberRole())) {
				viewHold.delete.setVisibility(View.GONE);
			}
			else {
				viewHold.delete.setVisibility(flag ? View.VISIBLE : View.GONE);
			}

			// A nonempty image path is fetched with cookies and the default head as placeholder;
			// an empty one shows the default head directly.
			if (!TextUtils.isEmpty(contact.getImagePath())) {
				ImageData item = new ImageData();
				item.url = contact.getImagePath();
				item.downloadUrl = item.url;
				item.resId = R.drawable.ic_contact_head_default;
				item.needCookie = true;
				viewHold.mAppIcon.loadImage(item);
			} else {
				viewHold.mAppIcon.loadImageView(R.drawable.ic_contact_head_default);
			}
		}

	}
}
