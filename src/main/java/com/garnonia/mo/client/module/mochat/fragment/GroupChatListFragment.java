/*
 * Concrete group list screen: it inflates its own layout, binds the views the base fragment
 * switches, and fills a GroupsFragmentAdapter through setData. Tapping a group opens its chat, the
 * search bar opens group search, and a removal reported by the adapter reloads the list
 * synchronously through loadData. Finished avatars are written into the matching adapter item and
 * saved through ImGroup.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.GroupChatSearchActivity;
import com.garnonia.mo.client.module.mochat.adapter.GroupsFragmentAdapter;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.pingan.paimkit.module.chat.bean.GroupContact;

import java.util.List;

public class GroupChatListFragment extends GroupChatListBaseFragment 
					implements GroupsFragmentAdapter.GroupRemoveClick{

	private View searchView;
	private TextView searchViewTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Created before the adapter so showContent can pass this same map to it; the base class
		// clears it on destroy.
		screens = new ArrayMap<String, Integer>();
		
		View view = inflater.inflate(R.layout.fragment_group_chat_list, container, false);
		// The list view must be a SideslipListView, because showContent casts it to that type.
		listView = (SideslipListView) view.findViewById(R.id.group_chat_list);
		loadView = (LinearLayout) view.findViewById(R.id.base_progress_container);
		base_content_ll = (LinearLayout) view.findViewById(R.id.base_content_ll);
		searchView = view.findViewById(R.id.layout_search);
		searchViewTip = (TextView) searchView.findViewById(R.id.search_tip);	
		searchViewTip.setText(R.string.text_head_search_hint);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, GroupChatListFragment.class);
				GroupChatSearchActivity.actionStart(GroupChatListFragment.this.activity);
				MoTCAgent.onEventWithParam(GroupChatListFragment.this.activity,getString(R.string.tc_contact_event_mgroupchat),getString(R.string.tc_contact_event_mgroupchat_search));
			}
		});

		listView.setOnItemClickListener(this);
		
		// Bound here so that the base class's empty-list handling and onResume can toggle it.
		blankResultLayout = ((LinearLayout) view
				.findViewById(R.id.blank_result_tips));

		getActivity().setTitle(String.format(getResources().getString(R.string.group_forward)));
		CommStatusBarUtil.setColor(activity, getResources().getColor(R.color.color_353535));
		return view;
	}
	

	@Override
	protected void showContent() {
		// setData, refreshData and the removal callback all use adapter, so they depend on this
		// having run first.
		adapter = new GroupsFragmentAdapter(activity, (SideslipListView) listView, screens, getAccountId());
		((GroupsFragmentAdapter)adapter).setListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GroupContact item = (GroupContact)adapter.getItem(position);
		if (item != null) {
			// Any group type other than secret opens as a room chat; the group id, not the chat
			// id, is passed.
			String type = "secret".equals(item.getGroupType()) ? "secret" : "room";
			ChatActivity.actionStart(getActivity(), item.getGroupId(), type, item.getNickname(), "", "", false);
		}
	}

	/**
	 * 移出群成功
	 */
	@Override
	public void onItemClick(GroupContact essageGroupContact) {
			// Reloads on the calling thread; the adapter already gets the new list through setData
			// before it is notified.
			loadData();
			adapter.notifyDataSetChanged();		

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void setData(List datas) {
		super.setData(datas);
		((GroupsFragmentAdapter)adapter).setData(datas);
	}
	
	@Override
	protected void refreshData(String groupJid, String headImage) {
		super.refreshData(groupJid, headImage);
		if (!TextUtils.isEmpty(groupJid) && !TextUtils.isEmpty(headImage)) {
			List<GroupContact> datas = ((GroupsFragmentAdapter)adapter).getData();
			if (datas!=null && datas.size()>0) {
				for (GroupContact item : datas) {
					// Matches on the group id and updates only the first match, then setData
					// pushes the list back to the adapter.
					if (item != null && groupJid.equals(item.getGroupId())) {
						item.setImagePath(headImage);
						break;
					}
				}
				setData(datas);
			}
			// Saved even when the adapter has no rows, so the new path is stored for the group
			// either way.
			ImGroup.updateSquareAvatar(activity, getAccountId(), groupJid, headImage);
		}
	}
	
	@Override
	protected void setTitle(int size) {
		super.setTitle(size);

		// Fills the group count into the title format string.
		getActivity().setTitle(String.format(getResources().getString(R.string.cs_group_num), size));
	}

}
