/*
 * Shows a single-choice list of points of interest, with a progress state while a reverse-geocode
 * lookup runs. Callers call startReverseGeoCode, which hides content and empties the list, then
 * deliver results with setData and call stopReverseGeoCode. Tapping a row makes that entry the
 * only checked one, and getSelectLocation returns the first checked entry. Checked rows are
 * redrawn in a highlight color.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.PoiData;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;
import com.garnonia.view.custom.MoCheckBox;

import java.util.List;

@Instrumented
public class PoiInfosFragment extends BaseProgressFragment implements AdapterView.OnItemClickListener{

	private ListView listView;
	
	private MyAdapter adapter;
	
	@Override
	protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_poi, container, false);
		listView = (ListView)layout.findViewById(R.id.list);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return layout;
	}

	public void startReverseGeoCode() {
		// Hides the content while the lookup runs and clears the adapter so old results do not
		// remain visible.
		setContentShown(false, true);
		adapter.setData(null);
	}

	public void stopReverseGeoCode() {
		setContentShown(true, true);
	}
	
	public void setData(List<PoiData> data) {
		adapter.setData(data);
	}
	
	public PoiData getSelectLocation() {
		return adapter.getSelectLocation();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CrashTrail.getInstance().onItemClickEnter(view, position, PoiInfosFragment.class);
		// The adapter returns null only when it has no data, so the null check covers taps made
		// before results arrive.
		PoiData p = (PoiData)parent.getAdapter().getItem(position);
		if (p != null) {
			adapter.toggle(p);
		}
	}
	
	private class MyAdapter extends BaseAdapter {
		
		/**
		 * Null until setData is called, and treated as an empty list by getCount and getItem.
		 */
		private List<PoiData> datas;
		
		/**
		 * Returns the first checked entry, or null when there is no data or nothing is checked.
		 */
		public PoiData getSelectLocation() {
			if (datas != null) {
				for (PoiData p : datas) {
					if (p.checked) {
						return p;
					}
				}
			}
			return null;
		}
		
		/**
		 * Checks only the entry that is the same instance as data and unchecks every other one.
		 * Tapping the checked row again therefore leaves it checked. Requires datas to be
		 * non-null, which holds because onItemClick only calls this for a non-null item.
		 */
		public void toggle(PoiData data) {
			final int size = datas.size();
			for (int i = 0; i < size; i++) {
				PoiData p = datas.get(i);
				if (p != null) {
					p.checked = (p == data);
				}
			}
			
			// Reassigning the same list is only a way to trigger notifyDataSetChanged and redraw
			// the checkboxes and colors.
			setData(datas);
		}
		
		public void setData(List<PoiData> data) {
			this.datas = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and caches its child views only when no recycled view is offered. A
			// recycled view reuses its cached holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.pois_list_item, parent, false);
				holder.nameView = (TextView)convertView.findViewById(R.id.poi_name);
				holder.addressView = (TextView)convertView.findViewById(R.id.poi_address);
				holder.checkBox = (MoCheckBox) convertView.findViewById(R.id.check_box);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// getView is only asked for positions below getCount, so datas is non-null here.
			final PoiData data = datas.get(position);
			holder.nameView.setText(data.name);
			holder.addressView.setText(data.address);
			holder.checkBox.setChecked(data.checked);
			// Both branches set colors because a recycled row keeps the colors of whatever entry
			// it showed before. Checked rows use one color for both texts, while unchecked rows
			// use separate name and address colors.
			if(data.checked){
				holder.nameView.setTextColor(getResources().getColor(R.color.backgroud_common));
				holder.addressView.setTextColor(getResources().getColor(R.color.backgroud_common));
			}else{
				holder.nameView.setTextColor(getResources().getColor(R.color.text_default));
				holder.addressView.setTextColor(getResources().getColor(R.color.text_thin2));
			}
			return convertView;
		}
		
	}
	
	private static final class ViewHolder {
		TextView nameView, addressView;
		MoCheckBox checkBox;
	}
}
