/*
 * Lists chat sessions as forward targets, one row per UiSession showing an avatar and a name.
 * setData installs the list, turning null into an empty list, and refreshes. getView reuses rows
 * through a ViewHolder tag and picks a fallback avatar from the session's chatType. For secret and
 * private chats it adds a trailing icon to the name, then starts the avatar load. getData hands
 * back the same list the adapter draws from.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.common.UiSession;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话转发
 *
 */
public class ChatForwardAdapter extends BaseAdapter {
	private List<UiSession> mUiChatSessionList;

	private BaseActivity mContext;

	public ChatForwardAdapter(BaseActivity context) {
		mContext = context;
	}

	/**
	 * The caller's list is kept by reference, so later edits to it appear after the next refresh.
	 */
	public void setData(List<UiSession> data) {
		if (data == null) {
			mUiChatSessionList = new ArrayList<UiSession>();
		} else {
			mUiChatSessionList = data;
		}
		notifyDataSetChanged();
	}

	public List<UiSession> getData() {
		return mUiChatSessionList;
	}

	@Override
	public int getCount() {
		return mUiChatSessionList == null ? 0 : mUiChatSessionList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mUiChatSessionList == null ? null : mUiChatSessionList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View view = convertView;
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.message_content_list_item, null);
			holder.ivPersonIcon = (RoundImageView) view.findViewById(R.id.iv_message_icon);
			holder.tvPersonName = (TextView) view.findViewById(R.id.tv_message_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, before the image is loaded, so recycled rows all start from the same
		// type.
		holder.ivPersonIcon.setType(0);
		UiSession tmp = mUiChatSessionList.get(position);
		ImageData realImageData = new ImageData();
		realImageData.url = tmp.headUrl;
		realImageData.downloadUrl = tmp.headUrl;
		realImageData.needCookie = true;
		realImageData.isGetBitmapDrawable = true;
		realImageData.isCacheImageShowed = true;

		String chatType = tmp.chatType;
		// Fallback image by chatType: room and secret share the group picture, private uses the
		// contact picture, and public has its own icon. A null or unknown type falls to the last
		// branch and gets the contact picture.
		if ("room".equals(chatType)) {
			realImageData.resId = R.drawable.photo_default_group;
		} else if ("secret".equals(chatType)) {
			realImageData.resId = R.drawable.photo_default_group;
		} else if ("private".equals(chatType)) {
			realImageData.resId = R.drawable.ic_contact_head_default;
		} else if ("public".equals(chatType)) {
			realImageData.resId = R.drawable.public_defualt_icon;
		} else {
			realImageData.resId = R.drawable.ic_contact_head_default;
		}

		// Bounds are set by hand because setCompoundDrawables draws with the drawable's current
		// bounds. The else branch clears the icon so a recycled row from a private chat does not
		// keep it.
		if ("secret".equals(chatType) || "private".equals(chatType)) {
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.chat_secret_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.tvPersonName.setCompoundDrawables(null, null, drawable, null);
			holder.tvPersonName.setCompoundDrawablePadding(8);
		} else {
			holder.tvPersonName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		holder.ivPersonIcon.loadImage(realImageData);

		// When the session name is empty, the row shows umId instead.
		holder.tvPersonName.setText(TextUtil.isEmpty(tmp.name) ? tmp.umId : tmp.name);
		return view;
	}

	public static class ViewHolder {
		RoundImageView ivPersonIcon; // 头像
		TextView tvPersonName;// 姓名
	}
}
