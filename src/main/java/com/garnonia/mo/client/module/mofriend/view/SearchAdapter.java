/*
 * Drop-down adapter over one user's saved search history. getFilter hands out a single lazily
 * created SearchFilter; performFiltering loads all of userName's entries for an empty constraint,
 * or matching ones through SearchHistory.like, and publishResults installs that list as the
 * adapter's data. When rows were found a clear-history row is appended and a change is signalled;
 * with none the data set is invalidated. Before the first filter run the list is null and the
 * adapter reports no rows.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.db.SearchHistory;

import java.util.List;

public class SearchAdapter extends BaseAdapter implements Filterable{
	
	private Context context;
	
	private String userName;
	
	private List<SearchHistory> objects;
	
	private LayoutInflater inflater;
	
	private SearchFilter filter;
	
	public SearchAdapter(Context context,String userName) {
		this.context = context;
		this.userName = userName;
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.objects == null ? 0 : this.objects.size();
	}

	@Override
	public SearchHistory getItem(int position) {
		return this.objects == null ? null : this.objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return this.objects == null ? 0 : this.objects.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if(convertView == null){
			textView = (TextView)inflater.inflate(R.layout.search_item_line, parent, false);
		}else{
			textView = (TextView)convertView;
		}
		
		// Positions cover the queried rows plus the appended row, which is always the last item.
		SearchHistory search = getItem(position);
		textView.setText(search.getContent());
		
		// id -1 marks the appended "clear history" entry
		Drawable drawable = null;
		if(search.getId() != -1){
			drawable = textView.getResources().getDrawable(R.drawable.ic_search_history);
			textView.setTextColor(textView.getResources().getColor(R.color.text_thin2));
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}else{
			textView.setTextColor(textView.getResources().getColor(R.color.text_orange));
			textView.setGravity(Gravity.CENTER);
		}
		
		// Runs on both branches so a recycled view that showed the history icon loses it when
		// reused for the clear-history row; colour and gravity are likewise reset each time.
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		
		return textView;
	}

	@Override
	public Filter getFilter() {
		if(this.filter == null){
			this.filter = new SearchFilter();
		}
		return this.filter;
	}
	
	private class SearchFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			
			List<SearchHistory> data;
			if(TextUtils.isEmpty(constraint)){
				data = SearchHistory.queryAll(context, userName);
			}else{
				data = SearchHistory.like(context, userName, constraint);
			}
			
			results.values = data;
			// Count is read from the list, so both queries must return a non-null list.
			results.count = data.size();
			
			return results;
		}
		
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The queried list itself receives the extra row; with 3 matches objects holds 4
			// entries and getCount returns 4.
			SearchAdapter.this.objects = (List<SearchHistory>)results.values;
			
			if (results.count > 0) {
				
				SearchHistory model = new SearchHistory();
				model.setUserName(SearchAdapter.this.userName);
				model.setContent(SearchAdapter.this.context.getString(R.string.contact_clear_history));
				model.setLastModification(System.currentTimeMillis());
				
				SearchAdapter.this.objects.add(model);
				
				notifyDataSetChanged();
			} else {
				// With no matches no clear row is added and the empty list stays as the data.
				notifyDataSetInvalidated();
			}
		}
	}
}
