/*
 * Multi-select row adapter: rows are inflated from activity_select_member_item, reused through a
 * holder kept in the view tag, and filled from the MemberInfo at each position. The checkbox
 * mirrors the member's checked flag and the name falls back to the jid when the nickname is empty.
 * The catalog header shows only when the member's showCatalog flag is set, and the avatar is
 * fetched through the app's image action URL. This adapter registers no swipe callbacks and takes
 * no preselected list.
 */
package com.garnonia.mo.client.module.mochat.activity.chooseMember.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.mochat.activity.chooseMember.info.MemberInfo;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.MoCheckBox;

import java.util.Map;

/**
 * @ClassName ChooseMemberMultipleBaseAdapter
 * @Description 选择成员适配器多选模式
 * 
 */
public class ChooseMemberMultipleBaseAdapter extends ChooseMemberBaseAdapter {

	/**
	 * ChooseMemberMultipleBaseAdapter
	 * 
	 * @param context
	 * @param listView
	 *            listview 侧滑控件
	 * @param screens
	 *            保存侧滑控件页面索引
	 */
	public ChooseMemberMultipleBaseAdapter(Context context,
			SideslipListView listView, Map<String, Integer> screens) {
		super(context, listView, screens);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated. Passing the parent with
		// attach false lets the row take the parent's layout params without being added to it.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_select_member_item, parent, false);
			holder.headView = (ImageView) convertView.findViewById(R.id.head_view);
			holder.nickName = (TextView) convertView.findViewById(R.id.contact_nick);
			holder.selectBtn = (MoCheckBox) convertView
					.findViewById(R.id.contact_selected_id);
			holder.catalogView = (TextView) convertView.findViewById(R.id.tv_category);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// contacts is non-null here, because getCount returns 0 for a null list, so the list view
		// never asks for a row.
		MemberInfo member = contacts.get(position);
		// Both states are set explicitly because a recycled row still carries the previous
		// member's checkbox state.
		if (member.isChecked()) {
			holder.selectBtn.setChecked(true);
		} else {
			holder.selectBtn.setChecked(false);
		}
		holder.selectBtn.setVisibility(View.VISIBLE);
		// A null or empty nickname shows the jid instead, so no row is left blank.
		holder.nickName.setText(TextUtils.isEmpty(member.getNickame()) ? member
				.getJid() : member.getNickame());
		holder.catalogView.setText(member.getCatalog());
		// The header letter is hidden with GONE rather than INVISIBLE, so rows without a header
		// take no space for it.
		UiUtilities.setVisibilitySafe(holder.catalogView, member.isShowCatalog() ? View.VISIBLE
				: View.GONE);
		// The icon is passed, encoded, as a query parameter to the image action, for example
		// "<imageAction>?imageUrl=<iconUrl>".
		PAImage.getInstance(context).loadImageUrl(
						String.format("%s?imageUrl=%s", MoEnvironment
								.getInstance().getImageAction(), Uri.encode(member.getIconUrl())), holder.headView,
						R.drawable.ic_contact_head_default);
		return convertView;
	}

	/**
	 * Caches the four child views of one row so rebinding skips the findViewById calls.
	 */
	private static class ViewHolder {
		ImageView headView;
		TextView nickName;
		MoCheckBox selectBtn;
		TextView catalogView;
	}
}
