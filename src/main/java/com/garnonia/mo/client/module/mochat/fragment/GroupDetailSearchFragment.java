/*
 * Shows group search results that the hosting screen drives. searchStart makes the view visible
 * with a searching tip, then either searchEnd fills the list or searchError shows the parsed error
 * text. Results live in the outer datas field, which the inner adapter sets and reads and
 * onItemClick indexes by position. Tapping a result asks PMGroupManager for that group, then opens
 * GroupDetailInfoActivity with the group as JSON or shows an alert. A QueryContactGroupDetailTask
 * is also started for the same group id.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.tool.imagefecher.SpannableStringUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.commons.https.mohttp.MessagingExceptionParser;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.activity.GroupDetailInfoActivity;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.httpmanger.QueryContactGroupDetailTask;
import com.garnonia.mo.client.module.mochat.listener.QueryGroupDetailListener;
import com.garnonia.mo.client.module.mofriend.bean.UiSearchGroup;
import com.garnonia.mo.client.module.mofriend.bean.UiSearchGroupData;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.listener.GroupResponseListener;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.List;

/**
 * 
 * 显示搜索结果
 *
 */
@Instrumented
public class GroupDetailSearchFragment extends BaseProgressFragment implements
		AdapterView.OnItemClickListener {
	private ArrayMap<String, String> imageUrls;
	private ListView listView;
	private TextView errorView;

	private ContactSearchGroupAdapter adapter;
	private String newQuery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// An opaque white, clickable root takes the touches itself, so they do not reach views
		// beneath this overlay.
		view.setBackgroundColor(0xFFFFFFFF);
		view.setClickable(true);
		return view;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_group_detail_info, container,
				false);
		listView = (ListView) view.findViewById(R.id.list_panel);

		listView.setOnItemClickListener(this);

		errorView = (TextView) view.findViewById(R.id.error_panel);
		// Whenever the adapter has no rows, the list shows errorView instead.
		listView.setEmptyView(errorView);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The view stays hidden from activity creation until searchStart makes it visible.
		UiUtilities.setVisibilitySafe(getView(), View.GONE);
	}

	public void searchStart() {
		UiUtilities.setVisibilitySafe(getView(), View.VISIBLE);
		setContentShown(false);
		setProgressTip(R.string.contact_searching);
	}

	public void searchError(MessagingException e) {
		// 设置当前搜索结果的控件显示
		setContentShown(true, true);
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listView, View.GONE);
		// Dropping the adapter clears the rows. The next searchEnd then creates and attaches a
		// fresh adapter.
		listView.setAdapter(null);
		adapter = null;
		errorView.setText(new MessagingExceptionParser(e)
				.getErrorMessage(activity));
	}

	public void searchEnd(String newQuery, UiSearchGroup contacts) {
		// The query is kept so getView can build each row's name span from it.
		this.newQuery = newQuery;
		setContentShown(true, true);
		UiUtilities.setVisibilitySafe(errorView, View.GONE);
		UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
		// After the first success the adapter is reused, and later searches only swap its data.
		if (adapter == null) {
			adapter = new ContactSearchGroupAdapter();
			listView.setAdapter(adapter);
		}
		// contacts must not be null, since its list is read directly.
		adapter.setDate(contacts.uiSearchGroupData);
		// With an empty result list, the empty view now shows this tip instead of an old error
		// message.
		errorView.setText(R.string.im_add_friend_empty_tip);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CrashTrail.getInstance().onItemClickEnter(view, position, GroupDetailSearchFragment.class);
		// Position indexes datas directly, which is the list last given to setDate.
		UiSearchGroupData uiUiSearchGroupData = datas.get(position);
		final String groupId = uiUiSearchGroupData.getGroupChatId();

		// A successful call with a null group is treated as a dissolved group. Otherwise the group
		// is passed on as JSON. The replies come on a pool thread, so they are handled on the main
		// thread, and only while this fragment is still added.
		PMGroupManager.getInstance().getGroupInfo(groupId,new GroupResponseListener() {

			@Override
			public void onExecuteSuccess(int code, final GroupContact result) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The reply is posted to the handler and checked here, so a fragment
						// already removed from its activity opens nothing.
						if (!isAdded()) {
							return;
						}
						// A success with no group is shown as a dissolved group rather than
						// opening details.
						if(result==null){
							showAlertDialog(getString(R.string.qrcode_scan_group_dissolve_result));
						}else{
							GroupDetailInfoActivity.actionStart(getActivity(),
									1L, groupId, new Gson().toJson(result));
						}
					}
				});
			}

			@Override
			public void onExecuteSuccess(int code, List<GroupContact> result) {

			}

			@Override
			public void onExecuteError(int code, int errorCode) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// No isAdded check is made here. showAlertDialog itself returns when the
						// fragment is no longer added.
						showAlertDialog("获取群消息失败");
					}
				});
			}
		});

		// Each tap gets a new tracker and task, run in parallel with the getGroupInfo request
		// above.
		MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
		new QueryContactGroupDetailTask(
				tracker,
				getActivity(),
				new QueryGroupDetailListener() {

					@Override
					public void onError(String errorMessage) {
						// Task failures also raise an alert, so a tap can show a dialog from
						// either request.
						showAlertDialog(errorMessage);
					}

					@Override
					public void onSuccess(GroupDetailedResult result) {
						// The result is dropped when the result, its value or its member list is
						// missing.
						if (result == null || result.getValue() == null
								|| result.getValue().getMembers() == null) {
							return;
						}
						if (result.getValue().getMembers().size() == 0) {
						    
						}
					}
				}, false).executeParallel(uiUiSearchGroupData.getGroupChatId());

	}

	private void showAlertDialog(String message) {
		// A reply that arrives after the user left the screen shows nothing.
		if (!isAdded()) {
			return;
		}
		// A plain message dialog whose only button dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.action_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shared by the adapter and onItemClick. It stays null until the first searchEnd supplies
	 * data.
	 */
	private List<UiSearchGroupData> datas;

	private class ContactSearchGroupAdapter extends BaseAdapter {
		/**
		 * Replaces the list by reference and redraws every visible row.
		 */
		public void setDate(List<UiSearchGroupData> contacts) {
			datas = contacts;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, so the empty view shows.
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return datas != null ? datas.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// A new row is inflated only when there is no recycled view. Its views are cached in a
			// Holder tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.search_group_detail_list_item, parent, false);
				holder = new Holder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.add_group_item_name);
				holder.imageView = (RoundImageView) convertView
						.findViewById(R.id.add_group_item_image);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			UiSearchGroupData contact = datas.get(position);
			// The row name is a span built from the stored query and the group's name.
			SpannableStringBuilder span = new SpannableStringUtil()
					.getSpannableString(newQuery, contact.getGroupChatName());
			holder.nameView.setText(span);

			// The group icon goes through the image action endpoint as its imageUrl query
			// parameter, encoded.
			PAImage.getInstance(GroupDetailSearchFragment.this).loadImageUrl(
					MoEnvironment.getInstance().getImageAction()+"?imageUrl="+Uri.encode(contact.getGroupIcon()), holder.imageView,
					R.drawable.ic_group_head_default);
			return convertView;
		}

	}

	/**
	 * Caches a row's name and image views so recycled rows skip findViewById.
	 */
	static class Holder {
		TextView nameView;
		RoundImageView imageView;
	}

}
