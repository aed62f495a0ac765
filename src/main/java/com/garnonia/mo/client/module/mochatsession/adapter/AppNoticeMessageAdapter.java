/*
 * Lists app notices with their title, app name, formatted creation time and an unread dot, and
 * narrows that list by app id through an Android Filter. setData installs one list as both the
 * original and the displayed data. The filter builds a new list from the original in
 * performFiltering and swaps it into the displayed list in publishResults. getCount, getItem and
 * getView read the displayed list, while getData returns the original. An empty constraint or
 * "noticetype_all" restores the full list.
 */
package com.garnonia.mo.client.module.mochatsession.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.util.DateFormatManager;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppNoticeMessageAdapter extends BaseAdapter implements Filterable {

	private SearchFilter mSearchFilter;
	private Context context;
	/**
	 * Full unfiltered list; filtering reads from it and replaces it only when it is null.
	 */
	private List<ChatAppNotice> mOriginalData;
	/**
	 * List currently shown; after setData it is the same reference as the original, and after a
	 * non-empty filter it is a new list.
	 */
	private List<ChatAppNotice> mCurrentData;

	/**
	 * Guards the lazy fill and the reads of the original list, because performFiltering runs on a
	 * worker thread.
	 */
	private final Object _lock = new Object();

	public AppNoticeMessageAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<ChatAppNotice> datas) {
		mOriginalData = datas;
		mCurrentData = mOriginalData;
		notifyDataSetChanged();
	}

	public List<ChatAppNotice> getData() {
		return mOriginalData;
	}

	@Override
	public int getCount() {
		return mCurrentData == null ? 0 : mCurrentData.size();
	}

	@Override
	public Object getItem(int position) {
		return mCurrentData == null ? null : mCurrentData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions in the displayed list, so they change whenever the filter result
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// Rows are inflated once and then recycled, with their TextViews cached in a ViewHolder
		// kept as the view tag.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.app_notice_list_item, null);
			vh.title = (TextView) convertView.findViewById(R.id.notice_title);
			vh.content = (TextView) convertView.findViewById(R.id.notice_content);
			vh.time = (TextView) convertView.findViewById(R.id.notice_time);
			vh.redDot = (TextView) convertView.findViewById(R.id.red_dot);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// 设置值
		ChatAppNotice notice = mCurrentData.get(position);
		vh.title.setText(notice.getTitle());
		vh.content.setText(notice.getAppName());

		String time = DateFormatManager.Factory.create(DateFormatManager.Model.ChatMessage)
				.format(notice.getMsgCreateCST());
		vh.time.setText(time);

		// A read status of 0 marks the notice unread and shows the dot; any other value hides it,
		// which must be set explicitly because recycled rows keep the previous state.
		if (notice.getReadStatus() == 0) {
			vh.redDot.setVisibility(View.VISIBLE);
		} else {
			vh.redDot.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView title;
		TextView content;
		TextView time;
		TextView redDot;
	}

	@Override
	public Filter getFilter() {
		if (mSearchFilter == null)
			mSearchFilter = new SearchFilter();
		return mSearchFilter;
	}

	class SearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// When setData was never called, the original is seeded from a copy of the displayed
			// list so later filters have a base.
			if (mOriginalData == null) {
				synchronized (_lock) {
					mOriginalData = new ArrayList<ChatAppNotice>(mCurrentData);
				}
			}

			if (TextUtils.isEmpty(prefix) || "noticetype_all".equalsIgnoreCase(prefix.toString())) {
				synchronized (_lock) {
					results.values = mOriginalData;
					results.count = mOriginalData.size();
				}
			} else {
				// The match is equality on the app id, not a prefix test: a constraint " App7 " is
				// trimmed and lower-cased to "app7" and keeps notices whose app id is "APP7" or
				// "app7", but not "app70".
				String prefixString = prefix.toString().trim().toLowerCase(Locale.US);
				final List<ChatAppNotice> newValues = new ArrayList<ChatAppNotice>();
				final List<ChatAppNotice> values = mOriginalData;
				for (ChatAppNotice notice : values) {

					if (notice.getAppId().toLowerCase(Locale.US).equalsIgnoreCase(prefixString)) {
						newValues.add(notice);
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mCurrentData = (ArrayList<ChatAppNotice>) results.values;
			// With no results the adapter is invalidated rather than changed; the empty list is
			// still installed first, so getCount returns 0.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
