/*
 * Hosts one child fragment that shows enterprise search-and-select results. It passes the child
 * the title, search text, preselected enterprises, selection mode and group list that arrive in
 * the argument bundle. newInstance packs those values and onCreate unpacks them into fields.
 * onActivityCreated then calls loadDefaultData, which builds the child once and places it in
 * contact_total_container under a tag equal to the title. getSelectList later finds the child by
 * that same tag to read its selected contacts, so the title string is the key that links placing
 * the child and querying it.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.commutils.CommStatusBarUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.mofriend.bean.HeadLevelBean;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;
import com.pingan.paimkit.module.contact.bean.FriendsContact;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseSelectTotalFragment extends BaseProgressFragment{

	protected ViewGroup totalContainer;
	private ArrayList<HeadLevelBean> beanList = new ArrayList<HeadLevelBean>();
	private String titleName;
	private String type;
	private boolean cardMode;
	private String searchContent;
	private ArrayList<EnterpriseInfo> selectList = new ArrayList<EnterpriseInfo>();
	protected ArrayList<String> mMSelectGroupDataListForChild = new ArrayList<String>();
	protected TextView errorView;
	protected LinearLayout contact_total_error_layout;
	public static EnterpriseSelectTotalFragment newInstance() {
		EnterpriseSelectTotalFragment f = new EnterpriseSelectTotalFragment();
		return f;
	}
	
	/**
	 * The argument keys written here must match the keys read in onCreate; the enterprise list is
	 * stored as a Serializable and the group list as a string list.
	 */
	public static EnterpriseSelectTotalFragment newInstance(String title,String searchContent,ArrayList<EnterpriseInfo> list,String type,ArrayList<String> groupList){
		EnterpriseSelectTotalFragment f = new EnterpriseSelectTotalFragment();
		Bundle args = new Bundle();
		args.putString("arg_title_name", title);
		args.putString("arg_select_model", type);
		args.putSerializable("arg_select_list", list);
		args.putString("arg_sratch_content", searchContent);
		args.putStringArrayList("arg_group_list", groupList);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the no-argument newInstance there is no bundle, so both lists keep their empty
		// defaults and the strings stay null, which makes the child's tag null.
		if(getArguments() != null){
			titleName = getArguments().getString("arg_title_name");
			type = getArguments().getString("arg_select_model");
			searchContent = getArguments().getString("arg_sratch_content");
			selectList = (ArrayList<EnterpriseInfo>) getArguments().getSerializable("arg_select_list");
			mMSelectGroupDataListForChild = getArguments().getStringArrayList("arg_group_list");
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is true, so the returned view is the container passed in, and the ids below
		// are looked up inside it.
		final View root = inflater.inflate(R.layout.fragment_contact_total, container, true);
		totalContainer = (ViewGroup) root.findViewById(R.id.contact_total_container);
		errorView = (TextView) root.findViewById(R.id.contact_total_error_panel);
		contact_total_error_layout = (LinearLayout) root.findViewById(R.id.contact_total_error_layout);
		CommStatusBarUtil.setColor(getActivity(), getResources().getColor(R.color.color_353535));
		return root;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadDefaultData();
	}

	/**
	 * Makes loadDefaultData add the child only once per fragment instance, even if
	 * onActivityCreated runs again.
	 */
	private boolean dataLoaded;

	protected void loadDefaultData() {
		setContentShown(true);
		if (!dataLoaded) {
			addContactCard(titleName,searchContent,selectList,type);
			dataLoaded = true;
		}
	}

	public void clear() {
		getFragmentManager().beginTransaction().commitAllowingStateLoss();
	}
	
	
	private void addContactCard( String title,String searchContent,ArrayList<EnterpriseInfo> list,String type) {
		// Returns without adding anything when the view or activity is gone; the caller still sets
		// dataLoaded afterwards, so no later attempt is made.
		if (getView() == null || getActivity() == null) {
			return;
		}
		Fragment fragment = createContactFragment(searchContent,list,type,mMSelectGroupDataListForChild);
		addContactCard(fragment, title, title);
	}

	public List<FriendsContact> getSelectList() {
		getFragmentManager().beginTransaction();
		// Finds the child by titleName, the tag addFragment used, and returns an empty list
		// instead of null when no fragment has that tag. A fragment of another type under that tag
		// makes the cast fail.
		EnterpriseSearchSelectChildFragment f = (EnterpriseSearchSelectChildFragment) getFragmentManager()
                .findFragmentByTag(titleName);
		if (f == null) {
			return new ArrayList<FriendsContact>();
		}
		return f.getSelectList();
	}
	
	public boolean getLevelIsRoot(){
		// Reports root when the fragment is detached or the path holds at most one entry; beanList
		// starts empty, so this stays true until entries are added.
		if ((getView() == null || getActivity() == null || beanList == null || beanList.size() <= 1)) {
			return true;
		}else{
		
			return false;
		}
	}

	/**
	 * Keeps a breadcrumb path, matching entries with equals. With [A, B, C] and B, the loop
	 * removes index 2 and leaves [A, B]; with a new D the result is [A, B, C, D]. The list passed
	 * in is changed in place and returned.
	 */
	private List<HeadLevelBean> addBeanToList(List<HeadLevelBean> beanList, HeadLevelBean levelBean) {
		int indexPost = beanList.indexOf(levelBean);
		if (indexPost != -1) {
			for (int i = beanList.size() - 1; i >= beanList.indexOf(levelBean) + 1; i--) {
				beanList.remove(i);
			}
		} else {
			beanList.add(levelBean);
		}
		return beanList;
	}
	
	protected EnterpriseSearchSelectChildFragment createContactFragment(String searchContent,ArrayList<EnterpriseInfo> selectList,String type ,ArrayList<String> mMSelectGroupDataList) {
		return EnterpriseSearchSelectChildFragment.newInstance(searchContent, selectList, type, mMSelectGroupDataList);
	}
	
	
	protected void addContactCard(Fragment f, String row, String title) {
		boolean success = addFragment(R.id.contact_total_container, f,
				row);
		// The title is set only when no fragment had this tag before, because addFragment returns
		// false when it replaces one.
		if (success) {
			getActivity().setTitle(title);
		}
	}
	
	protected boolean addFragment(int container, Fragment f, String row) {
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// An older fragment with the same tag is removed first, and replace then clears everything
		// else in the container.
		Fragment old = getFragmentManager().findFragmentByTag(row);
		if (old != null) {
			transaction.remove(old);
			
		}
		transaction.replace(container, f, row);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Committing with state loss allowed avoids an exception after onSaveInstanceState, but
		// the change can be lost if state is restored.
		transaction.commitAllowingStateLoss();
		return old == null;
	}

	private void setTarget(Fragment f) {
		f.getActivity();

	}

	private void setResult(Fragment f) {
		f.getActivity();
	}

	/**
	 * Does nothing when no fragment has the tag; when animate is set, the removal plays
	 * slide-in-left and slide-out-to-right animations.
	 */
	private void removeFragment(String row, boolean animate) {
		Fragment f = getFragmentManager().findFragmentByTag(row);
		if (f == null) {
			return;
		}
		FragmentTransaction transition = getFragmentManager()
				.beginTransaction();
		if (animate) {
			transition.setCustomAnimations(android.R.anim.slide_in_left,
					R.anim.slide_out_to_right);
		}
		transition.remove(f);
		transition.commitAllowingStateLoss();
	}

	public void onDestroy() {
		super.onDestroy();
		// Cancels the timer, if one exists, so it does not fire after the fragment is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
}
