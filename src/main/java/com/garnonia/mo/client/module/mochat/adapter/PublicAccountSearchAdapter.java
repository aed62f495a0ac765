/*
 * Shows public-account search results as rows with an icon and a name, and colours every literal
 * occurrence of the search keyword inside the name. setData swaps the result list and the keyword
 * together and then refreshes, so the highlight always uses the keyword of the current results.
 * getView reuses row views through a ViewHolder and builds the highlighted name with highLight.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.SearchPublicAccountBean;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.module.chat.PublicAccountUrlAdapter;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description:公众账号搜索适配器
 */
public class PublicAccountSearchAdapter extends BaseAdapter {
	
	/**
	 * context
	 */
	private Context context;
	
	/**
	 * 搜索结果集合
	 */
	private List<SearchPublicAccountBean.ResultMessage> mResultMessageList;

	/**
	 * 搜索关键字
	 */
	private String mSearchKey;

	
	/**
	 * mSearchKey is set only by setData, not by the constructor.
	 */
	public PublicAccountSearchAdapter(Context context, List<SearchPublicAccountBean.ResultMessage> resultMessageList) {
		this.context = context;
		this.mResultMessageList = resultMessageList;
	}
	
	/**
	 * Replaces the list reference without copying or clearing the old one.
	 */
	public void setData(List<SearchPublicAccountBean.ResultMessage> data, String keyword) {
		this.mResultMessageList = data;
		mSearchKey = keyword;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return null != mResultMessageList ? mResultMessageList.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return null != mResultMessageList && mResultMessageList.size() > 0 ? mResultMessageList.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is simply the row position.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		// Positions past the end of the list get no view.
		if(position >= mResultMessageList.size()) {
			return null;
		} else {
			ViewHolder holder;
			if(convertView == null) {
				v = View.inflate(context, R.layout.item_public_account_search, null);
				holder = new ViewHolder();
				holder.ivIcon = (RoundImageView) v.findViewById(R.id.tiv_public_account_search_icon);
				holder.ivIcon.setType(0);
				holder.tvName = (TextView) v.findViewById(R.id.tv_public_account_search_name);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			if(mResultMessageList.size() > 0) {
				SearchPublicAccountBean.ResultMessage resultMessage = mResultMessageList.get(position);
				//设置公众账号头像
				String albumUrl = resultMessage.getAlbumUrl();
				if(!TextUtils.isEmpty(albumUrl)) {
					// The album URL goes through PublicAccountUrlAdapter.switchFileUrl before
					// loading, with the default icon as placeholder; with no URL, only the default
					// icon is set.
					PAImage.getInstance().loadImageUrl(PublicAccountUrlAdapter.switchFileUrl(albumUrl), holder.ivIcon, R.drawable.public_account_default_icon);
				} else {
					holder.ivIcon.setImageResource(R.drawable.public_account_default_icon);
				}
				//设置公众账号名字
				String name = resultMessage.getName();
				holder.tvName.setText(highLight(name , mSearchKey));
			}
		}
		return v;
	}
	/**
	 * description：文本搜索结果高亮显示
	 */
	private SpannableStringBuilder highLight(String str, String key) {
		// Pattern.quote makes the key match literally, so characters such as "." or "+" match only
		// themselves. Each non-overlapping match is coloured, for example name "abcab" with key
		// "ab" colours [0,2) and [3,5).
		SpannableStringBuilder s = new SpannableStringBuilder(str);
		Pattern p = Pattern.compile(Pattern.quote(key));
		Matcher m = p.matcher(str);
		while (m.find()) {
			// A new span object is needed for each match, because setting the same span object
			// again on a Spannable moves it instead of adding a second range.
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#2D81FF"));
			s.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return s;
	}
	
	/**
	 * Caches the icon and name views in the row's tag for reuse.
	 */
	private static class ViewHolder {
		
		/**
		 * 公众账号图标
		 *
		 */
		private RoundImageView ivIcon;
		
		/**
		 * 公众账号名称
		 *
		 */
		private TextView tvName;
	}
}
