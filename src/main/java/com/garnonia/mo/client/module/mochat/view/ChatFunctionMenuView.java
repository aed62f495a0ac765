/*
 * Shows the chat function menu as swipeable pages with a page indicator. build asks the callback
 * for the full menu list, splits it into pages of at most 8 items for FunctionMenuPagerAdapter,
 * and keeps the indicator in step with the selected page. setCallback must be called before build,
 * and buildForReply only works after build has created the adapter.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.adapter.FunctionMenuPagerAdapter;
import com.garnonia.mo.client.module.mochat.view.messageitems.ChatFunctionMenuItem;
import com.pingan.paimkit.common.util.ListTool;

import java.util.List;

/**
 * 聊天界面(点击加号出现的)功能菜单选择视图
 */
public class ChatFunctionMenuView extends LinearLayout{

	private ViewPager menuPager;
	
	private PageControlView menuControlView;
	
	private Callback callback;
	
	private FunctionMenuPagerAdapter pagerAdapter;
	
	public ChatFunctionMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		View.inflate(getContext(), R.layout.chat_function_menu_pager, this);
		
		menuPager = (ViewPager) findViewById(R.id.function_menu_pager);
		menuControlView = (PageControlView) findViewById(R.id.function_menu_page_control);
	}
	
	public void setCallback(Callback callback){
		this.callback = callback;
	}
	
	/**
	 * 构造功能菜单页面
	 */
	public void build(){
		// Without a callback nothing is built and the pager stays without an adapter.
		if(callback != null){
			final List<List<ChatFunctionMenuItem>> menuCollections 
				= ListTool.instance.split(callback.createFuntionMenus(), 8); // 根据创建的原始菜单，重新分拣成每页8项的“按页归类”的集合
			// The callback is passed on so the adapter can report menu item clicks through
			// onFunctionMenuItemClick.
			pagerAdapter = new FunctionMenuPagerAdapter(getContext(), menuCollections, callback);
			menuPager.setAdapter(pagerAdapter);

			menuPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				@Override
				public void onPageSelected(int arg0) {
					CrashTrail.getInstance().onPageSelectedEnter(arg0, ChatFunctionMenuView.class);
					// The page count comes from the split list captured when build ran, so the
					// menu must be rebuilt if the item list changes.
					menuControlView.bindScrollViewGroup(menuCollections.size(), arg0);
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});

			menuControlView.bindScrollViewGroup(menuCollections.size(), 0);
		}
	}
	
	public void buildForReply(boolean isReply){
		if(pagerAdapter != null){
			pagerAdapter.setIsReplyMode(isReply);;
			// Makes the pager redraw its pages under the new reply mode.
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 聊天面板(功能选择)回调接口
	 */
	public interface Callback{
		
		public List<ChatFunctionMenuItem> createFuntionMenus(); // 创建功能菜单项
		
		public void onFunctionMenuItemClick(int menuItemId); // “功能菜单项”点击回调
	}
}
