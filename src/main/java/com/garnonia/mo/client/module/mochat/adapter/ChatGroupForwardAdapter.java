/*
 * Shows a sectioned list of groups to forward into, where header rows and group rows share one
 * layout. setData installs the list, turning null into an empty list, and refreshes. getView
 * compares each entry's sectionTitle with the two flag constants. On a match it shows a fixed
 * header string. Otherwise it shows the group's avatar and display name. Entries that should act
 * as headers must carry one of these markers, placed by whoever builds the list.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.module.mochat.activity.SelectForwardGroupActivity;
import com.garnonia.mo.client.module.mofriend.view.SideView;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundAngleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组进行转发
 *
 */
public class ChatGroupForwardAdapter extends BaseAdapter {
	private List<SelectForwardGroupActivity.UiImcloudGroupData> mUiChatSessionList;

	private BaseActivity mContext;

	/**
	 * Marker values stored in an entry's sectionTitle to make that entry render as a section
	 * header rather than a group.
	 */
	public static final String FLAGGROUP = "flagGroup";
	public static final String FLAGLIMITGROUP = "flagLimitGroup";

	public ChatGroupForwardAdapter(BaseActivity context) {
		mContext = context;
	}

	public void setData(List<SelectForwardGroupActivity.UiImcloudGroupData> data) {
		if (data == null) {
			mUiChatSessionList = new ArrayList<SelectForwardGroupActivity.UiImcloudGroupData>();
		} else {
			mUiChatSessionList = data;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the same list the rows are drawn from, including header entries.
	 */
	public List<SelectForwardGroupActivity.UiImcloudGroupData> getData() {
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
		// The first branch builds the holder once per new row. Reused rows read it back from the
		// tag, so every field must be filled here.
		if (convertView == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.group_forwardmessage_list_item, null);
			holder.ivPersonIcon = (RoundAngleImageView) view.findViewById(R.id.iv_groupmessage_icon);
			holder.tvPersonName = (TextView) view.findViewById(R.id.tv_groupmessage_name);
			holder.group_container = (TextView) view.findViewById(R.id.group_container);
			holder.org_container = (com.garnonia.mo.client.module.mofriend.view.SideView) view
					.findViewById(R.id.org_container);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SelectForwardGroupActivity.UiImcloudGroupData tmp = mUiChatSessionList.get(position);
		// Header rows hide the SideView, show the header text and pick the text by marker; group
		// rows show the SideView, hide the header text and set the icon and name.
		if (FLAGLIMITGROUP.equals(tmp.sectionTitle)) {
			holder.org_container.setVisibility(View.GONE);
			holder.group_container.setVisibility(View.VISIBLE);
			holder.group_container.setText(R.string.group_limit_forward);
		} else if (FLAGGROUP.equals(tmp.sectionTitle)) {
			holder.org_container.setVisibility(View.GONE);
			holder.group_container.setVisibility(View.VISIBLE);
			holder.group_container.setText(R.string.group_forward);
		} else {
			holder.org_container.setVisibility(View.VISIBLE);
			holder.group_container.setVisibility(View.GONE);

			// A group whose isLimitGroup equals "limit" gets the secret-group fallback picture,
			// and every other group gets the plain group picture. A null value also falls to the
			// plain picture.
			int defaultResId = "limit".equals(tmp.isLimitGroup) ? R.drawable.photo_default_secret_group_chat
					: R.drawable.photo_default_group;
			// Loads headImageUrl into the icon, passing along the fallback resource chosen above.
			PAImage.getInstance(mContext).loadImageFile(tmp.headImageUrl, holder.ivPersonIcon, defaultResId);

			holder.tvPersonName.setText(tmp.display);
		}

		return view;
	}

	public static class ViewHolder {
		RoundAngleImageView ivPersonIcon; // 头像
		TextView tvPersonName;// 姓名
		TextView group_container;
		SideView org_container;
	}
}
