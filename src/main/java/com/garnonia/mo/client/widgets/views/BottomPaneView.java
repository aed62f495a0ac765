/*
 * A bottom tab bar that holds one inflated view per Tab, each shown at equal weight inside this
 * LinearLayout. addTab builds the tab's view through its ViewData, tags the view with the tab's
 * tag, and registers this class for clicks and touches on it. A click, or setSelectedTab, calls
 * show, which in one FragmentTransaction either reselects the current tab or selects the matching
 * tab and unselects all the others. Each Tab creates its fragment on first selection and only
 * shows or hides it after that. Touches on the tab tagged with SessionFragment's simple name are
 * timed to detect a double tap.
 */
package com.garnonia.mo.client.widgets.views;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochatsession.fragment.SessionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 底栏组件 这是一个用来处理底栏用户界面效果的组件。 由于估计底栏将由一些图标及文字组成，因此有几个关键的成员变量用来保存底栏及
 * 文字的显示特征。它继承 {@link LinearLayout}，这是因为底栏将有若干等宽的“格子”
 * 组成，因此通过加权的方式来处理LinearLayout来实现类似效果。 它包含着若干个子 {@link BottomPaneView.Tab}，
 * 每个子标签为底栏中的一个单元，若干个子标签将等宽分布在本底栏上。
 * 
 */
@Instrumented
public class BottomPaneView extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener {

	/**
	 * The order matches the order of the child views, and setSelectedTab and findIndexByTab index
	 * into this list.
	 */
	private List<Tab<?>> tabs = new ArrayList<Tab<?>>();	
	private static final String TAG = BottomPaneView.class.getSimpleName();
	/**
	 * This is the activity passed to the latest addTab call; show takes its fragment manager from
	 * here, so show is reached only after a tab has been added.
	 */
	private FragmentActivity activity;
	private Tab<?> selectedTab;
	private int selectedTabIndex;
	private OnDoubleClickListener mDoubleClickListener; // 双击监听器
	/**
	 * Holds the elapsedRealtime in milliseconds of the last ACTION_DOWN on the session tab; 0
	 * means no tap has been recorded yet.
	 */
	private long firstTime = 0; // 第一次点击的时间
	private OnSingleClickListener mSingleClickListener; // 单击监听器
	private Context context;

	/**
	 * 标签监听事件， 这个接口用来处理用户点击标签后所触发的事件。这些事件在标签被重复选中、取消选中、默认选中时所触发。
	 */
	public interface TabListener {
		/**
		 * 当标签被选中时触发
		 * 
		 * @param tab
		 *            选中的标签
		 * @param transaction
		 *            当前Fragment事务
		 */
		public void onTabSelected(Tab<?> tab, FragmentTransaction transaction);

		/**
		 * 当标签取消选中时触发
		 * 
		 * @param tab
		 *            取消选中的标签
		 * @param transaction
		 *            当前Fragment事务
		 */
		public void onTabUnselected(Tab<?> tab, FragmentTransaction transaction);

		/**
		 * 当标签重复被选中时触发
		 * 
		 * @param tab
		 *            重复被选中的标签
		 * @param transaction
		 *            当前Fragment事务
		 */
		public void onTabReselected(Tab<?> tab, FragmentTransaction transaction);

	}

	/**
	 * 标签，此类实现了 {@link BottomPaneView.TabListener}
	 * 
	 */
	public static class Tab<T extends BaseFragment> implements TabListener {
		public String mTag; // 此标签的唯一标识符
		private Class<T> mClass; // 显示用的Fragment类
		private Bundle mArgs; // 传递给Fragment的参数
		/**
		 * Null until the first onTabSelected call; after that the same instance is shown or
		 * hidden, not created again.
		 */
		public BaseFragment mFragment; // 显示用的Fragment
		private FragmentActivity mActivity; // 依附的Activity
		/**
		 * The id of the container view that the fragment is added to.
		 */
		private int contentId; // View的container
		private ViewData viewData;
		/**
		 * This listener is optional, and each callback reaches it after this tab has updated its
		 * own fragment and look.
		 */
		private TabListener listener;

		/**
		 * 构造函数
		 * 
		 * ---------------------------------------------- 适用于底栏的单个单元由文字组合而成
		 * module使用，
		 * 
		 * ----------------------------------------------
		 * 
		 * @param activity
		 *            标签所依附的Activity
		 * @param containerId
		 *            放置此标签对应Fragment的Container ViewId
		 * @param tag
		 *            此标签的唯一标识符
		 * @param clz
		 *            此标签对应Fragment的类名
		 * @param args
		 *            需要传递给此标签对应Fragment的参数
		 * @param tabBarItem
		 *            底栏“格子”显示所需要的布局、图标、文字及颜色资源
		 * @param listener
		 *            标签监听器
		 */
		public Tab(FragmentActivity activity, int containerId, String tag,
				Class<T> clz, Bundle args, TabBarItem tabBarItem,
				TabListener listener) {
			// tabBarItem must be non-null, because ViewData keeps it only when it is non-null and
			// createView reads it.
			initData(activity, containerId, tag, clz, args, new ViewData(
					tabBarItem), listener);
		}

		/**
		 * 
		 * 构造函数
		 * 
		 * --------------------------- 底栏单个"格子"需要定制化设置
		 * 
		 * ---------------------------
		 * 
		 * @param activity
		 *            标签所依附的Activity
		 * @param containerId
		 *            放置此标签对应Fragment的Container ViewId
		 * @param clz
		 *            此标签对应Fragment的类名
		 * @param viewData
		 *            承载与Tab"格子"相关所有资源的辅助类
		 */
		public Tab(FragmentActivity activity, int containerId, Class<T> clz,
				ViewData viewData) {
			// The tag defaults to the fragment class's simple name, which is the form onTouch
			// compares against SessionFragment.
			initData(activity, containerId, clz.getSimpleName(), clz, null,
					viewData, null);
		}

		/**
		 * 
		 * 构造函数
		 * 
		 * ---------------------------- 无需传递参数给Tab对应的Fragment
		 * ----------------------------
		 * 
		 * @param activity
		 *            标签所依附的Activity
		 * @param containerId
		 *            放置此标签对应Fragment的Container ViewId
		 * @param tag
		 *            此标签的唯一标识符
		 * @param clz
		 *            此标签对应Fragment的类名
		 * @param viewData
		 */
		public Tab(FragmentActivity activity, int containerId, String tag,
				Class<T> clz, ViewData viewData) {
			// Delegates to the full constructor, passing no fragment arguments and no listener.
			this(activity, containerId, tag, clz, null, viewData, null);
		}

		/**
		 * 构造函数
		 * 
		 * ------------------------------
		 * 
		 * @param activity
		 *            标签所依附的Activity
		 * @param containerId
		 *            放置此标签对应Fragment的Container ViewId
		 * @param tag
		 *            此标签的唯一标识符
		 * @param clz
		 *            此标签对应Fragment的类名
		 * @param args
		 *            需要传递给此标签对应Fragment的参数
		 * @param viewData
		 *            承载与Tab"格子"相关所有资源的辅助类
		 */
		public Tab(FragmentActivity activity, int containerId, String tag,
				Class<T> clz, Bundle args, ViewData viewData,
				TabListener listener) {
			initData(activity, containerId, tag, clz, args, viewData, listener);

		}

		private void initData(FragmentActivity activity, int containerId,
				String tag, Class<T> clz, Bundle args, ViewData viewData,
				TabListener listener) {
			mActivity = activity;
			contentId = containerId;
			mTag = tag;
			mClass = clz;
			mArgs = args;
			this.viewData = viewData;
			this.listener = listener;
		}

		public View createView(ViewGroup root) {
			return viewData.createView(root);
		}

		@Override
		public void onTabSelected(Tab<?> tab, FragmentTransaction ft) {
			if (mFragment == null) {
				// The fragment is created from the class name with mArgs and added under mTag, so
				// the fragment manager can find it by that tag.
				mFragment = (BaseFragment) Fragment.instantiate(mActivity,
						mClass.getName(), mArgs);
				ft.add(contentId, mFragment, mTag);
			} else {
				ft.show(mFragment);
			}
			viewData.setSelectedRes(tab);
			if (listener != null) {
				listener.onTabSelected(tab, ft);
			}
		}

		@Override
		public void onTabUnselected(Tab<?> tab, FragmentTransaction ft) {
			// A tab that has never been selected has no fragment to hide, but it still gets its
			// unselected look.
			if (mFragment != null) {
				ft.hide(mFragment);
			}
			viewData.setUnselectedRes();
			if (listener != null) {
				listener.onTabUnselected(tab, ft);
			}
		}

		@Override
		public void onTabReselected(Tab<?> tab, FragmentTransaction ft) {
			// The fragment is already showing, so only the look is refreshed and the listener is
			// told.
			viewData.setSelectedRes(tab);
			if (listener != null) {
				listener.onTabReselected(tab, ft);
			}
		}

		public String getTag() {
			return mTag;
		}

		public BaseFragment getCurrentFragment() {
			return mFragment;
		}
	}

	public static class ViewData {

		// Tab的属性
		private TabBarItem mTabBarItem;

		// 需要在应用层设置（接受系统事件--消息事件）
		private TextView messageTipView;

		// 实际新建出来的view的相关实例控件
		private View rootView;
		private ImageView imageView;
		private TextView textView;

		/**
		 * Needs at least six values, which are passed to TabBarItem in order; with fewer, it
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public ViewData(int... args) {
			mTabBarItem = new TabBarItem(args[0], args[1], args[2], args[3],
					args[4], args[5]);
		}

		public ViewData(TabBarItem tabBarItem) {
			if (tabBarItem != null) {
				mTabBarItem = tabBarItem;
			}
		}

		public View createView(ViewGroup root) {
			// The view is inflated with attachToRoot false because addTab adds it itself; the
			// layout must contain the ids image and text, since setUnselectedRes uses both views
			// right away.
			rootView = LayoutInflater.from(root.getContext()).inflate(
					mTabBarItem.layoutResId, root, false);

			imageView = (ImageView) rootView.findViewById(R.id.image);
			textView = (TextView) rootView.findViewById(R.id.text);
			textView.setText(mTabBarItem.textResId);
			messageTipView = (TextView) rootView.findViewById(R.id.message_tip);

			// Every new tab view starts with the unselected look, until show selects one.
			setUnselectedRes();
			return this.rootView;
		}

		/**
		 * Needs createView to have run first, because it uses imageView, textView and rootView.
		 */
		public void setUnselectedRes() {
			imageView.setImageResource(mTabBarItem.imageResId);
			textView.setTextColor(textView.getResources().getColor(
					mTabBarItem.textColorResId));
			rootView.setEnabled(true);
		}

		public void setSelectedRes(Tab<?> tab) {
			imageView.setImageResource(mTabBarItem.imageActivatedResId);
			textView.setTextColor(textView.getResources().getColor(
					mTabBarItem.textColorActivatedResId));
			rootView.setEnabled(true);
		}
	}

	public BottomPaneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setClipChildren(false);
	}
	
	/**
	 * 以字符串的方式设置默认选中的tab
	 * @param tag
	 */
	public void setSelectedTab(String tag) {
		// Converts the tag to a position with MainActivity.tabTagChangeToTabIndex; an out-of-range
		// position falls back to the first tab, so index 5 with four tabs selects tab 0.
		int index = MainActivity.tabTagChangeToTabIndex(tag);
		if(tabs == null || tabs.isEmpty()) {
			return;
		}
		if(index >= tabs.size() || index < 0){
			index = 0;
		}
		show(tabs.get(index).getTag());
	}

	/**
	 * 设置默认选中Tab选项 默认第一个
	 */
	public void setSelectedTab(int index) {
		// Nothing happens before any tab has been added, since show would need tabs and the
		// activity.
		if (tabs == null || tabs.isEmpty()) {
			return;
		}
		if (index >= tabs.size() || index < 0) {
			index = 0;
		}
		show(tabs.get(index).getTag());
	}
	
	/**
	 * Tab does not override equals, so this is an identity search that returns -1 when the tab is
	 * absent; a null tab throws NullPointerException.
	 */
	public int findIndexByTab(Tab tab) {
		if(tabs == null || tabs.isEmpty()){
			return -1;
		}
		for(int index = 0 ; index < tabs.size(); index ++) {
			if(tab.equals(tabs.get(index))) return index;
		}
		return -1;
	}
	
	public void clearTabs() {
		this.removeAllViews();
		if(tabs != null) {
			tabs.clear();
		}
		// Clearing this makes the next show a fresh selection, not a reselection of a tab that has
		// been removed.
		selectedTab = null;
	}

	public View addTab(FragmentActivity activity, Tab<?> tab) {
		this.activity = activity;
		View tabView = tab.createView(this);
		tabView.setOnClickListener(this);
		tabView.setOnTouchListener(this);
		// The view's tag is how onClick and onTouch map a view back to its tab.
		tabView.setTag(tab.getTag());
		this.addView(tabView);
		tabs.add(tab);
		return tabView;
	}

	// //////////////////View at click/////////////////////////////////
	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v,BottomPaneView.class);
		// Views without a String tag are ignored; views added through addTab carry the tab's tag.
		final String tag = (String) v.getTag();
		if (tag != null) {
			show(tag);
			if (mSingleClickListener != null) {
				// This runs after the tab switch has been committed, and its return value is
				// ignored.
				mSingleClickListener.onSingleClick(v);
			}
		}
	}

	/**
	 * For example, with tabs A, B and C and A selected, show("B") unselects A, selects B and
	 * unselects C, while show("A") calls only A's onTabReselected; a tag that matches no tab
	 * unselects every tab and leaves selectedTab unchanged.
	 */
	private void show(String tag) {
		FragmentTransaction ft = activity.getSupportFragmentManager()
				.beginTransaction();
		if (selectedTab != null && tag.equals(selectedTab.getTag())) {
			selectedTab.onTabReselected(selectedTab, ft);
		} else {
			int index = 0;
			for (Tab<?> tab : tabs) {
				if (tab.getTag().equals(tag)) {
					selectedTab = tab;
					selectedTabIndex = index;
					tab.onTabSelected(tab, ft);
				} else {
					tab.onTabUnselected(tab, ft);
				}
				index++;
			}
		}
		// commitAllowingStateLoss lets the switch go through even after the activity has saved its
		// state, but the switch may then be missing after a state restore.
		ft.commitAllowingStateLoss();
	}

	public int getSelectedTabIndex() {
		return selectedTabIndex;
	}

	public Tab<?> getSelectedTab() {
		return selectedTab;
	}

	// //////////////////View at click/////////////////////////////////

	// //////////////////View at Touch/////////////////////////////////
	/**
	 * 双击监听事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final String tag = (String) v.getTag();
		if (tag == null) {
			return false;
		}
		// Only the tab tagged with SessionFragment's simple name takes part in double-tap
		// detection; other tabs pass the touch on as usual.
		if (!SessionFragment.class.getSimpleName().equals(tag)) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 连续点击规定时间之内
			if (firstTime > 0
					&& (SystemClock.elapsedRealtime() - firstTime) < 300) {
				if (mDoubleClickListener != null) {
					firstTime = SystemClock.elapsedRealtime();
					// If the listener returns true, the down event is consumed, so the view's
					// normal click handling does not see it.
					return mDoubleClickListener.onDoubleClick(v);
				}
			}
			// 设置第一次点击的时间为当前系统时间
			firstTime = SystemClock.elapsedRealtime();
		}
		// Returning false lets the view go on to its normal click handling.
		return false;
	}

	/**
	 * 双击监听器接口
	 */
	public interface OnDoubleClickListener {
		boolean onDoubleClick(View view);
	}

	public void setOnDoubleClickListener(OnDoubleClickListener l) {
		mDoubleClickListener = l;
	}

	/**
	 * 单击监听接口
	 */
	public interface OnSingleClickListener {
		
		boolean onSingleClick(View v);
	}

	public void setSingleClickListener(OnSingleClickListener l) {
		mSingleClickListener = l;
	}
	
	// //////////////////End of View at Touch/////////////////////////////////
}
