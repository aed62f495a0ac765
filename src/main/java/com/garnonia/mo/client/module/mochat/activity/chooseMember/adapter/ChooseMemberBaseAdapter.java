/*
 * Holds the shared state for the member-choosing list adapters: the member list shown as rows, a
 * list of members already chosen when the screen opened, and a map from member key to swipe page
 * index. setData swaps in a new list and asks the list view to redraw, and getCount and getItem
 * treat a null list as empty. Subclasses build rows in getView and call getScreenIndex to restore
 * each row's swipe page. onScreenChange, the swipe callback, records the page a row was moved to
 * in the caller-supplied screens map, so those records outlive row recycling.
 */
package com.garnonia.mo.client.module.mochat.activity.chooseMember.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garnonia.mo.client.module.mochat.activity.chooseMember.info.MemberInfo;
import com.garnonia.mo.client.module.mochat.bean.UiImGroupMember;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;

import java.util.List;
import java.util.Map;

/**
 * @ClassName ChooseMemberBaseAdapter
 * @Description 选择成员适配器，适合多种模式的选择成员，包括单选，多选模式
 * 
 */
public class ChooseMemberBaseAdapter extends BaseAdapter implements SideslipView.Callback {
	/** context */
	protected Context context;
	/** 原始进入此选择页面时已经选择的list */
	protected List<MemberInfo> selectContacts;
	/** 群成员 */
	protected List<MemberInfo> contacts;
	/** listview 侧滑控件 */
	protected SideslipListView listView;
	/** 保存侧滑控件页面索引 */
	protected Map<String, Integer> screens;

	/**
	 * chooseMemberBaseAdapter
	 * 
	 * @param context
	 * @param listView
	 *            listview 侧滑控件
	 * @param screens
	 *            保存侧滑控件页面索引
	 */
	public ChooseMemberBaseAdapter(Context context, SideslipListView listView,
			Map<String, Integer> screens) {
		super();
		this.context = context;
		this.listView = listView;
		this.screens = screens;
	}

	/**
	 * chooseMemberBaseAdapter
	 * 
	 * @param context
	 * @param listView
	 *            listview 侧滑控件
	 * @param screens
	 *            保存侧滑控件页面索引
	 * @param selectContacts
	 *            第一次进来已经选择的列表
	 */
	public ChooseMemberBaseAdapter(Context context, SideslipListView listView,
			Map<String, Integer> screens, List<MemberInfo> selectContacts) {
		// Same as the first constructor, but also keeps the caller's preselected list by
		// reference.
		super();
		this.context = context;
		this.listView = listView;
		this.screens = screens;
		this.selectContacts = selectContacts;
	}

	/**
	 * setData
	 * 
	 * @param list
	 */
	public void setData(List<MemberInfo> list) {
		// Stores the list reference as given; a null list shows an empty list, because getCount
		// then returns 0.
		this.contacts = list;
		this.notifyDataSetChanged();
	}

	/**
	 * getData
	 * 
	 * @return List<MemberInfo>
	 */
	public List<MemberInfo> getData() {
		return contacts;
	}

	@Override
	public int getCount() {
		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return contacts != null ? contacts.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list is reordered or replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class builds no row; each selection mode overrides this.
		return null;
	}

	/**
	 * 根据map设置滑动到指定页面
	 * 
	 * @param contactInfo
	 * @return
	 */
	protected Integer getScreenIndex(MemberInfo contactInfo) {
		// Looks the member up by jid; a member with no saved entry gets 0, the first page, so a
		// row never swiped opens on its default page.
		Integer index = screens.get(contactInfo.getJid());
		if (index == null) {
			index = 0;
		}
		return index;
	}

	@Override
	public void onScreenChange(View view, int status) {
		// 保存滑动页面的记录
		UiImGroupMember umg = (UiImGroupMember) view.getTag();
		// Views with no tag are ignored. The record is keyed by the member's umId, or by its jid
		// when umId is null, with status as the page index.
		if (umg != null) {
			if (umg.getImGroupMember().getUmId() == null) {
				screens.put(umg.getImGroupMember().getJid(), status);
			} else {
				screens.put(umg.getImGroupMember().getUmId(), status);
			}
		}
	}
}
