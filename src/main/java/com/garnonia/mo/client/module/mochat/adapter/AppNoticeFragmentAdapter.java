/*
 * Serves a fixed list of notice tab fragments to a ViewPager, with a parallel list of tab titles
 * matched by index. setTitle replaces one title in place and then asks the pager to refresh.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garnonia.mo.client.module.mochatsession.fragment.AppNoticeTabFragment;

import java.util.List;

public class AppNoticeFragmentAdapter extends FragmentStatePagerAdapter {
	public List<AppNoticeTabFragment> list;

	private List<String> titles;

	public AppNoticeFragmentAdapter(FragmentManager fm, List<AppNoticeTabFragment> list, List<String> titles) {
		super(fm);
		this.list = list;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Fragment getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	/**
	 * Removing and then re-inserting at the same index keeps the list size and the other positions
	 * unchanged. A null list or an index outside 0..size-1 leaves the titles untouched, but
	 * notifyDataSetChanged still runs.
	 */
	public void setTitle(int indext,String title){

		if(titles!=null && indext >= 0 && titles.size() > indext){
			titles.remove(indext);
			titles.add(indext, title);
		}

		notifyDataSetChanged();
	}

}
