/*
 * Group chat list with two entries, one to create a group and one to pick from existing group
 * chats, built on OrganiseSelectGroupChatListFragment. It inflates its own layout and sends both
 * entries to onClick. It sets the list flags before the parent's onActivityCreated runs and
 * replaces the screen title with a fixed string.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.GroupChatListActivity;
import com.garnonia.mo.client.module.mochat.adapter.OrganiseSelectGroupAdapter;
import com.pingan.paimkit.common.userdata.PMDataManager;

/**
 * 群聊列表
 */
@Instrumented
public class CreateAndAddGroupChatListFragment extends OrganiseSelectGroupChatListFragment implements View.OnClickListener {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.create_add_group_chat_list, container, false);
		initView();
		return root;
	}

	protected void initView() {
		super.initView();
		root.findViewById(R.id.create_group_chat).setOnClickListener(this);
		root.findViewById(R.id.group_chat_container).setOnClickListener(this);
	}

	protected void initAdapter() {
		adapter = new OrganiseSelectGroupAdapter(activity, false);
	}

	/**
	 * These values are set before the super call so that the parent's setup sees them.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		needAllGroup = true;
		isFromLast = true;
		maxGroupCount = 20;
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		CrashTrail.getInstance().onClickEventEnter(view, CreateAndAddGroupChatListFragment.class);
		switch (view.getId()) {
		case R.id.create_group_chat:
			creatGroup();
			break;
		case R.id.group_chat_container:
			// Resets the flags to false and -1, then opens GroupChatListActivity with the current
			// username, the selected members and type "select_type_my".
			needAllGroup = false;
			isFromLast = false;
			maxGroupCount = -1;
			GroupChatListActivity.actionStart(this.activity, 1L, PMDataManager.getInstance().getUsername(), mselectMembers, "select_type_my");
			break;
		default:
			break;
		}
	}

	@Override
	protected void setTitle(int title) {
		// Ignores the title argument and always shows the creat_or_join string.
		getActivity().setTitle(getResources().getString(R.string.creat_or_join));
	}

	public void onStop() {
		super.onStop();
	}
}
