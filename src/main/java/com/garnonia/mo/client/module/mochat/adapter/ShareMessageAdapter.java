/*
 * Lists chat sessions (UiSession) as share targets, binding each row's avatar and title from the
 * session's chatType, headUrl, name and umId. setData replaces the list and notifies the view.
 * getView reuses rows through a ViewHolder kept in the view tag, so each per-type setting (icon
 * beside the name, avatar source, default image) is set in every branch to clear what a recycled
 * row held.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.common.UiSession;

import java.util.ArrayList;
import java.util.List;

public class ShareMessageAdapter extends BaseAdapter {
	private List<UiSession> mUiChatSessionList;
	private BaseActivity mContext;

	public ShareMessageAdapter(BaseActivity context) {
		mContext = context;
	}

	public void setData(List<UiSession> sessions) {
		if (sessions == null) {
			mUiChatSessionList = new ArrayList<UiSession>();
		}
		mUiChatSessionList = sessions;
		notifyDataSetChanged();
	}

	public List<UiSession> getData() {
		return mUiChatSessionList;
	}

	@Override
	public int getCount() {
		// An unset list counts as zero rows, so the view can be attached before any data arrives.
		return mUiChatSessionList == null ? 0 : mUiChatSessionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUiChatSessionList == null ? null : mUiChatSessionList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int defaultImage = R.drawable.photo_default_group;
		ViewHolder holder;
		// Child views are inflated and looked up only for a fresh row; recycled rows take their
		// holder from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.share_message_list_item, null);
			holder.ivPersonIcon = (RoundImageView) convertView
					.findViewById(R.id.share_head_imageview);
			holder.tvPersonName = (TextView) convertView
					.findViewById(R.id.tv_message_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UiSession bean = mUiChatSessionList.get(position);
		String chatType = bean.chatType;
		
		// Secret and private chats show a marker 8 px to the right of the name; other types clear
		// it, because the row may be recycled from a marked one.
		if("secret".equals(chatType)||"private".equals(chatType)){
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.chat_secret_icon);
			// 这一步必须要做,否则不会显示.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.tvPersonName.setCompoundDrawables(null, null, drawable,
					null);
			holder.tvPersonName.setCompoundDrawablePadding(8);
		}else{
			holder.tvPersonName.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}
		// 设置头像
		String path = MoEnvironment.getInstance().getImageAction() + "?imageUrl="+ Uri.encode(bean.headUrl);
		// Default avatar by chat type: room and secret use the group image, public its own image,
		// and private or any other type the contact image.
		if ("room".equals(chatType)||"secret".equals(chatType)) {
			defaultImage = R.drawable.photo_default_group;
		} else if ("private".equals(chatType)) {
			defaultImage = R.drawable.ic_contact_head_default;
		} else if ("public".equals(chatType)) {
			defaultImage = R.drawable.public_defualt_icon;
		} else {
			defaultImage = R.drawable.ic_contact_head_default;
		}
		// 密聊和群聊的头像是本地文件
		if("secret".equals(chatType)||"room".equals(chatType)){
			// Other types load through the image action URL built above, with headUrl
			// percent-encoded as its imageUrl query value.
			PAImage.getInstance(mContext).loadImageFile(bean.headUrl,
					holder.ivPersonIcon, defaultImage);
		}else{
			PAImage.getInstance(mContext).loadImageUrl(
					path,
					holder.ivPersonIcon, defaultImage);
		}
		
		
		// 设置标题
		if (TextUtil.isEmpty(bean.name)) {
			// Falls back to umId when the session has no name.
			holder.tvPersonName.setText(bean.umId);
		} else {
			holder.tvPersonName.setText(bean.name);
		}
		return convertView;
	}

	/**
	 * Keeps the row's avatar and name views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		RoundImageView ivPersonIcon;
		TextView tvPersonName;
	}
}
