/*
 * Shows the user's group chats in a swipeable list and hands the tapped group to the hosting
 * SelectGroupChatListActivity so a message can be forwarded to it. onCreateView wires the views,
 * and showContent builds a GroupsFragmentAdapter over the shared screens map. The fragment is also
 * the adapter's remove listener, so a remove reloads the list. A row tap turns its GroupContact
 * into a UiImcloudGroupData and calls forwardToGroup. refreshData patches one group's avatar, both
 * in the adapter's list and in the stored index.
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
import com.garnonia.mo.client.module.mochat.activity.GroupChatSearchActivity;
import com.garnonia.mo.client.module.mochat.activity.SelectForwardGroupActivity;
import com.garnonia.mo.client.module.mochat.activity.SelectGroupChatListActivity;
import com.garnonia.mo.client.module.mochat.adapter.GroupsFragmentAdapter;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupDao;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.chat.processing.GroupProcessing;

import java.util.List;

/**
 * 群列表的展示界面
 */
public class GroupChatSelectFragment extends GroupChatListBaseFragment implements GroupsFragmentAdapter.GroupRemoveClick {

    private TextView searchViewTip;
    private View searchView; // 搜索框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A new map is made on every view creation, and showContent passes this same map to the
		// adapter, so both work on one instance.
		screens = new ArrayMap<>();
		View layout = inflater.inflate(R.layout.fragment_group_chat_list, container, false);
		listView = (SideslipListView) layout.findViewById(R.id.group_chat_list);
		loadView =(LinearLayout)layout.findViewById(R.id.base_progress_container);
		base_content_ll =(LinearLayout)layout.findViewById(R.id.base_content_ll);
		searchView = layout.findViewById(R.id.layout_search);
		// The search box starts hidden. Its click listener below only fires if something makes the
		// box visible again.
		searchView.setVisibility(View.GONE);
		searchViewTip = (TextView)searchView.findViewById(R.id.search_tip);
		searchViewTip.setText(R.string.text_head_search_hint);
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // A tap is recorded by the crash trail first, then opens the search screen, then
                // logs an analytics event with the group-chat category and search label.
                CrashTrail.getInstance().onClickEventEnter(v, GroupChatSelectFragment.class);
				GroupChatSearchActivity.actionStart(activity);
                MoTCAgent.onEventWithParam(activity,
                        getString(R.string.tc_contact_event_mgroupchat),
                        getString(R.string.tc_contact_event_mgroupchat_search));
			}
		});

		// Passing this means the fragment must be an AdapterView.OnItemClickListener. Row taps
		// arrive in the onItemClick(AdapterView, View, int, long) below.
		listView.setOnItemClickListener(this);
		blankResultLayout = (LinearLayout) layout.findViewById(R.id.blank_result_tips);
		getActivity().setTitle(String.format(getResources().getString(R.string.group_select_onchat)));
		CommStatusBarUtil.setColor(activity, getResources().getColor(R.color.color_353535));
		return layout;
	}

	@Override
	protected void showContent() {
		// The adapter is rebuilt on every call. Registering this fragment as listener routes
		// remove clicks to onItemClick(GroupContact).
		adapter = new GroupsFragmentAdapter(activity, (SideslipListView)listView, screens, getAccountId()); 
		((GroupsFragmentAdapter)adapter).setListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null item, for example from an empty slot, makes the tap do nothing.
		GroupContact contact = (GroupContact) adapter.getItem(position);
		if (contact != null) {

			String chatType = "";
			// Group type "secret" (stored as "5") marks a private group. Any other value, including
			// null, is treated as a normal room. The constant comes first so a null type cannot throw.
			if("secret".equals(contact.getGroupType())){
				// 私密群
				chatType = "secret";
			}else{
				// 普通群
				chatType = "room";
			}

			// Builds the forward payload from the contact. Every group gets the default head
			// drawable and the delete label alongside its URL, ids, name and flags.
			SelectForwardGroupActivity.UiImcloudGroupData uiground = new SelectForwardGroupActivity.UiImcloudGroupData();
			uiground.headImageResId = R.drawable.ic_group_head_default;
			uiground.ownId = contact.getOwnerId();
			uiground.headImageUrl = contact.getImagePath();
			uiground.id = contact.getId();
			uiground.groupChatId = contact.getGroupId();
			uiground.display = contact.getNickname();
			uiground.deleteTextResId = R.string.action_delete;
			uiground.encrypted = contact.isEncrypted();
			uiground.isLimitGroup = contact.getIsLimittime();
			uiground.mchatType = chatType;
			// groupStatus records whether the logged-in user is still a member. The group's JID is
			// reduced to its username part before the lookup.
			uiground.groupStatus = PMGroupManager.getInstance().isExistMember(
					JidManipulator.Factory.create().getUsername(uiground.groupChatId),
					PMDataManager.getInstance().getUsername());

			((SelectGroupChatListActivity)getActivity()).forwardToGroup(uiground);

		}
	}

	/**
	 * Looks the group up in the local database. Only when no row exists does it log and ask
	 * GroupProcessing to fetch the group and its member list, with no callback.
	 */
	private void checkGroupExist(String group_id) {
		
		GroupDao groupDao = new GroupDao(PMDataManager.defaultDbHelper());
		GroupContact contact = groupDao.getGroup(group_id);
		if (contact == null) {
			GroupProcessing groupProcessing = new GroupProcessing();
			PALog.e("notify", "没有群信息,发送请求拉取...........groupId:"
					+ group_id);
			groupProcessing.getGroupListAndMemberList(group_id, null);
		}
	}

	@Override
	protected void setData(List list) {
		// The base class sees the list first, then the adapter gets the same list, so both hold
		// one reference.
		super.setData(list);
		((GroupsFragmentAdapter)adapter).setData(list);
	}

	@Override
	protected void refreshData(String roomId, String imagePath) {
		super.refreshData(roomId, imagePath);
		// The base refresh has already run. Only the local avatar patch is skipped when either
		// value is empty.
		if (TextUtils.isEmpty(roomId) || TextUtils.isEmpty(imagePath)) {
			return ;
		}
		// 更新当前显示adapter 数据源
		List<GroupContact> list = ((GroupsFragmentAdapter)adapter).getData();
		if (list != null && list.size() > 0) {
			// Only the first row whose group id matches is changed. For roomId "g1" and rows [g0,
			// g1, g1], only the second row gets the new path.
			for (GroupContact model : list) {
				if (model != null && roomId.equals(model.getGroupId())) {
					model.setImagePath(imagePath);
					break;
				}
			}
			// Re-pushing the same list goes through setData, so the base class and the adapter
			// both see the changed row.
			setData(list);
		}
		// 更新index表中的头像地址
		ImGroup.updateSquareAvatar(activity, getAccountId(), roomId, imagePath);
	}

    @Override
    public void onItemClick(GroupContact groupContact) {
		// The removed contact is ignored. The whole list is reloaded and the adapter is told to
		// redraw.
		loadData();
		adapter.notifyDataSetChanged();
		return ;
    }
}
