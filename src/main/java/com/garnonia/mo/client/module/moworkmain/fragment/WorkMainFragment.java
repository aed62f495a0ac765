/*
 * Builds the work home screen: a bar of navigation entries at the top, and below it a four-column
 * RecyclerView over a flat list of NavigationProxy items of mixed UI types. onCreateView inflates
 * the layout and wires up the bar. initData then creates the presenter, adapter and grid, and test
 * fills both the bar and the list from string and typed-array resources. initData has to run
 * before test, because test hands its list to the adapter that initData creates. Each item or
 * banner click opens WorkDetailActivity.
 */
package com.garnonia.mo.client.module.moworkmain.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseFragment;
import com.garnonia.mo.client.module.moworkmain.activity.WorkDetailActivity;
import com.garnonia.mo.client.module.moworkmain.adapter.RecyclerViewAdapter;
import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;
import com.garnonia.mo.client.module.moworkmain.bean.ComponetConstans;
import com.garnonia.mo.client.module.moworkmain.listener.OnWorkItemClickListener;
import com.garnonia.mo.client.module.moworkmain.listener.WorkBannerListener;
import com.garnonia.mo.client.module.moworkmain.listener.onCheckComponetInfoListener;
import com.garnonia.mo.client.module.moworkmain.presenter.WorkMainPresenter;
import com.garnonia.mo.client.module.moworkmain.view.WorkMainBarMgr;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;

import java.util.ArrayList;
import java.util.List;

public class WorkMainFragment extends ImBaseFragment implements OnWorkItemClickListener, WorkBannerListener,
         onCheckComponetInfoListener {

	private RecyclerView mRecyclerView;
	private RecyclerViewAdapter mAdapter;
	private WorkMainPresenter mPresenter;
	private WorkMainBarMgr mWorkMainBarMgr;
	private View mRootView;

	public WorkMainFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_work_main, container, false);
		mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.work_main_view);
		// Turns off nested scrolling for the list, so it does not take part in nested scrolling
		// with a scrolling parent.
		mRecyclerView.setNestedScrollingEnabled(false);
		LinearLayout linearLayout = (LinearLayout) mRootView.findViewById(R.id.work_main_layout);
		mWorkMainBarMgr = new WorkMainBarMgr(linearLayout);
		mWorkMainBarMgr.setOnWorkItemClickListener(this);
		initData();
		test();
		return mRootView;
	}

	private void initData() {
		mPresenter = new WorkMainPresenter(activity);
		mAdapter = new RecyclerViewAdapter(this);
		mAdapter.setOnWorkItemClickListener(this);
		// Four-column grid. UI_TYPE_COMPONET takes 1 span (4 per row), UI_TYPE_HOT_CATEGORY takes 2
		// (2 per row), and every other type fills the whole row of 4.
		GridLayoutManager manager = new GridLayoutManager(getActivity(), 4);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int spanSize;
				// The lookup asks the adapter about each position, so span sizes follow whatever
				// list was last passed to setDatas.
				switch (mAdapter.getItemViewType(position)) {
				case ComponetConstans.UI_TYPE_COMPONET:
					spanSize = 1;
					break;
				case ComponetConstans.UI_TYPE_HOT_CATEGORY:
					spanSize = 2;
					break;
				default:
					spanSize = 4;
					break;
				}
				return spanSize;
			}
		});
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setAdapter(mAdapter);

	}

	private void test() {
		// Bar entry i pairs titles[i] with the i-th drawable in work_main_res. The loop length
		// comes from the titles, and getResourceId(i, 0) yields 0 where the typed array has no
		// resource at that index.
		String[] titles = getResources().getStringArray(R.array.work_main_title);
		TypedArray typedArray = getResources().obtainTypedArray(R.array.work_main_res);
		NavigationProxy[] barDatas = new NavigationProxy[titles.length];
		for (int i = 0; i < barDatas.length; i++) {
			NavigationProxy proxy = new NavigationProxy();
			proxy.backgroundImageResId = typedArray.getResourceId(i, 0);
			proxy.navigationName = titles[i];
			barDatas[i] = proxy;
		}
		// Each TypedArray is recycled once read, as the Resources API requires; it must not be
		// read after this.
		typedArray.recycle();
		mWorkMainBarMgr.setData(barDatas);

		// The list's section order is: my-work title and component tiles, ad banner,
		// efficient-work title and office ad, hot-category title and tiles, then industry title
		// and entries. The adapter picks each row's view by uiType.
		List<NavigationProxy> datas = new ArrayList<NavigationProxy>();
		NavigationProxy caption_my = new NavigationProxy();
		caption_my.uiType = ComponetConstans.UI_TYPE_TITLE;
		caption_my.navigationName = getString(R.string.work_my);
		datas.add(caption_my);

		String[] mywork_title = getResources().getStringArray(R.array.work_my_title);
		TypedArray your_res = getResources().obtainTypedArray(R.array.work_my_res);
		for (int i = 0; i < mywork_title.length; i++) {
			NavigationProxy proxy = new NavigationProxy();
			proxy.uiType = ComponetConstans.UI_TYPE_COMPONET;
			proxy.backgroundImageResId = your_res.getResourceId(i, 0);
			proxy.navigationName = mywork_title[i];
			datas.add(proxy);
		}
		your_res.recycle();
		// The banner and office-ad items carry only a uiType; they use the default span of 4, so
		// each fills a whole row.
		NavigationProxy banner=new NavigationProxy();
		banner.uiType=ComponetConstans.UI_TYPE_AD_BANNER;
		datas.add(banner);
		NavigationProxy caption_work = new NavigationProxy();
		caption_work.uiType = ComponetConstans.UI_TYPE_TITLE;
		caption_work.navigationName = getString(R.string.work_efficient_work);
		datas.add(caption_work);

		NavigationProxy efficient_work = new NavigationProxy();
		efficient_work.uiType = ComponetConstans.UI_TYPE_AD_OFFICE;
		datas.add(efficient_work);

		NavigationProxy caption_hot = new NavigationProxy();
		caption_hot.uiType = ComponetConstans.UI_TYPE_TITLE;
		caption_hot.navigationName = getString(R.string.work_hot_category);
		datas.add(caption_hot);

		String[] hot_title = getResources().getStringArray(R.array.work_hot_title);
		String[] hot_desc = getResources().getStringArray(R.array.work_hot_desc);
		TypedArray hot_res = getResources().obtainTypedArray(R.array.work_hot_res);

		// hot_desc is indexed by title position, so it needs at least as many entries as
		// hot_title, or hot_desc[i] throws.
		for (int i = 0; i < hot_title.length; i++) {
			NavigationProxy proxy = new NavigationProxy();
			proxy.uiType = ComponetConstans.UI_TYPE_HOT_CATEGORY;
			proxy.backgroundImageResId = hot_res.getResourceId(i, 0);
			proxy.navigationName = hot_title[i];
			proxy.desc = hot_desc[i];
			datas.add(proxy);
		}

		hot_res.recycle();
		NavigationProxy caption_industry = new NavigationProxy();
		caption_industry.uiType = ComponetConstans.UI_TYPE_TITLE;
		caption_industry.navigationName = getString(R.string.work_industry_selection);
		datas.add(caption_industry);

		String[] industry_title = getResources().getStringArray(R.array.work_industry_title);
		String[] industry_label = getResources().getStringArray(R.array.work_industry_label);
		String[] industry_desc = getResources().getStringArray(R.array.work_industry_desc);
		TypedArray industry_res = getResources().obtainTypedArray(R.array.work_industry_res);

		// industry_label and industry_desc are indexed by title position too, so each needs at
		// least as many entries as industry_title.
		for (int i = 0; i < industry_title.length; i++) {
			NavigationProxy proxy = new NavigationProxy();
			proxy.uiType = ComponetConstans.UI_TYPE_INDUSTRY_SELECTION;
			proxy.backgroundImageResId = industry_res.getResourceId(i, 0);
			proxy.navigationName = industry_title[i];
			proxy.desc = industry_desc[i];
			proxy.label = industry_label[i];
			datas.add(proxy);
		}
		industry_res.recycle();
		// The whole list is handed to the adapter in one call, once every section has been built.
		mAdapter.setDatas(datas);
	}

	@Override
	public void loadBannerSuccess(ArrayList<AdvertData> datas) {

	}

	@Override
	public void loadBannerError() {
	}

	@Override
	public void onItemClick(View v, NavigationProxy data) {
		// The clicked data is not passed on, so every tile opens the same detail screen.
		WorkDetailActivity.actionStart(getActivity());
	}

	@Override
	public void onItemClick(View v, AdvertData data) {
		WorkDetailActivity.actionStart(getActivity());
	}

	@Override
	public void getComPonetSuccess(List<NavigationProxy> components) {

	}

	@Override
	public void getComPonetError() {

	}

	@Override
	public void checkSubUpdateSuccess(List<NavigationProxy> subUnit) {

	}

	/**
	 * Returns the adapter created in initData; it is null before onCreateView has run.
	 */
	public RecyclerViewAdapter getAdapter() {
		return mAdapter;
	}

}
