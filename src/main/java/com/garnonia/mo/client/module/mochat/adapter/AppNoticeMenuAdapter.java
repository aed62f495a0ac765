/*
 * Backs a menu list given as a string array. The row at the stored selected index shows its check
 * icon and blue text, and every other row is gray with the icon gone. setData replaces the array
 * and refreshes the list. setSelect only stores the index, so the caller must trigger a redraw for
 * the highlight to move.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;

public class AppNoticeMenuAdapter extends BaseAdapter {

	private Context mContext;
	private String[] data;
	/**
	 * Defaults to 0, so the first entry is drawn as selected until setSelect is called.
	 */
	private int currentSelectIndex;

	public AppNoticeMenuAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(String[] data) {
		this.data = data;
		this.notifyDataSetChanged();
	}

	public void setSelect(int index) {
		currentSelectIndex = index;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.length;
	}

	@Override
	public Object getItem(int arg0) {
		return data == null ? null : data[arg0];
	}

	@Override
	public long getItemId(int arg0) {
		// A position past the end maps to data.length instead of failing. For example, with 3
		// entries, position 5 gives id 3. A null or empty array gives 0.
		if (data != null && data.length > 0) {
			if (arg0 >= data.length) {
				return data.length;
			}
			return arg0;
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		View view = convertView;
		// Out-of-range positions produce no row view; empty entries are drawn as blank rows.
		if (position >= data.length) {
			return null;
		}
		if (convertView == null) {
			view = View.inflate(mContext, R.layout.pup_app_notice_menu, null);
			viewHolder = new ViewHolder();
			viewHolder.tvMenu = (TextView) view.findViewById(R.id.tv_notice_menu);
			viewHolder.ivSelect = (ImageView) view.findViewById(R.id.iv_app_notice_select);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A recycled view whose tag is not a ViewHolder yields no row.
		if (viewHolder == null) {
			return null;
		}

		String menuName = data[position];
		viewHolder.tvMenu.setText(menuName);
		if (currentSelectIndex == position) {
			UiUtilities.setVisibilitySafe(viewHolder.ivSelect, View.VISIBLE);
			viewHolder.tvMenu.setTextColor(mContext.getResources().getColor(R.color.color_015FFF));
		} else {
			UiUtilities.setVisibilitySafe(viewHolder.ivSelect, View.GONE);
			viewHolder.tvMenu.setTextColor(mContext.getResources().getColor(R.color.color_333333));
		}
		return view;
	}

	public static class ViewHolder {
		TextView tvMenu;
		ImageView ivSelect;
	}

}
