/*
 * Lists group chats as sliding rows under a category header, where sliding a row reveals a delete
 * action that calls saveGroupToContact with false for that group. getView binds each GroupContact
 * to a recycled ViewHolder and stores it as the tag of both the delete button and the slide view.
 * onClick reads the tag back and starts updateSaveToAddressState. That method shows a shared
 * progress dialog and sends the request to PMGroupManager. Its result is handled on the UI thread:
 * the dialog is dismissed, the GroupRemoveClick listener is told on success, and a toast shows the
 * outcome. Slide positions are read from the caller's screens map.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.listener.GroupListener;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.List;
import java.util.Map;

@Instrumented
public class GroupsFragmentAdapter extends BaseAdapter implements View.OnClickListener, SideslipView.Callback {

	private Activity context;

	private List<GroupContact> groups;
	private SideslipListView listView;
	private Map<String, Integer> screens;
	/**
	 * Created on first use and reused for every later request.
	 */
	private CommonProgressDialog pd;
	private long accountId;

	public GroupsFragmentAdapter(Activity context, SideslipListView listView, Map<String, Integer> screens,
			long accountId) {
		super();
		this.context = context;
		this.listView = listView;
		this.screens = screens;
		this.accountId = accountId;
	}

	public void setData(List<GroupContact> data) {
		this.groups = data;
		notifyDataSetChanged();
	}

	public List<GroupContact> getData() {
		return groups;
	}

	@Override
	public int getCount() {
		return groups != null ? groups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return groups != null && !groups.isEmpty() ? groups.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the group's own id, or 0 when the list is null or empty or the entry is
		// null.
		return groups != null && !groups.isEmpty() && groups.get(position) != null ? groups.get(position).getId()
				: 0;
	}

	private int getLayoutResId() {
		return R.layout.fragment_friends_list_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with the parent and false gives the row the parent's layout params without
			// attaching it, leaving the attaching to the ListView.
			convertView = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
			viewHolder.view = convertView;
			viewHolder.sideslipView = (SideslipView) convertView.findViewById(R.id.sideslip);
			// Only fresh rows are registered with the list and wired to this adapter as slide
			// callback and click listener; recycled rows keep both.
			listView.addSideslipView(viewHolder.sideslipView);
			viewHolder.sideslipView.setCallback(this);
			viewHolder.iconView = (HeadRoundAngleImageView) convertView.findViewById(R.id.main_contact_item_icon);
			viewHolder.line1View = (TextView) convertView.findViewById(R.id.main_contact_item_line1);
			viewHolder.deleteView = convertView.findViewById(R.id.slides_item_delete);
			viewHolder.deleteView.setOnClickListener(this);
			viewHolder.deleteText = (TextView) convertView.findViewById(R.id.slides_item_delete_text);
			viewHolder.catalogView = (TextView) convertView.findViewById(R.id.tv_category);
			viewHolder.encryptView = (ImageView) convertView.findViewById(R.id.group_chat_item_encrypt_icon);
			viewHolder.splitView = convertView.findViewById(R.id.view_bg_splite);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GroupContact contact = groups.get(position);
		// The delete button's tag is rebound on each call, so onClick acts on the group the row
		// shows now, not the one it first held.
		viewHolder.deleteView.setTag(contact);
		viewHolder.deleteText.setText(contact.getDeleteTextResId());
		viewHolder.sideslipView.setListView(listView, position);
		viewHolder.sideslipView.switchToScreen(getScreenIndex(contact));
		viewHolder.sideslipView.setTag(contact);
		viewHolder.line1View.setText(contact.getNickname());
		// The header text depends only on the group type: secret groups get their own title, and
		// every other type gets the group chat title.
		if ("secret".equals(contact.getGroupType())) {
		    viewHolder.catalogView.setText(context.getResources().getString(R.string.chat_secret_group_title));
        } else {
            viewHolder.catalogView.setText(context.getResources().getString(R.string.text_head_groupChat));
        }
		
		UiUtilities.setVisibilitySafe(viewHolder.catalogView, contact.isShowCategory() ? View.VISIBLE : View.GONE);
        // The first row never shows the split line; later rows show it only when their category
        // header is shown.
        if (position > 0) {
            UiUtilities.setVisibilitySafe(viewHolder.splitView, !contact.isShowCategory() ? View.GONE : View.VISIBLE);
        }
        else {
            viewHolder.splitView.setVisibility(View.GONE);
        }
        
		if (viewHolder.iconView != null) {
			ImageData item = new ImageData();
			item.url = contact.getImagePath();
			item.downloadUrl = item.url;
			item.resId = contact.getHeadImageResId();
			item.needCookie = true;
			viewHolder.iconView.loadImage(item);
		}

		return convertView;
	}

	/**
	 * Looks up the saved slide screen by group id when there is one, otherwise by the contact's
	 * id, and falls back to screen 0.
	 */
	private Integer getScreenIndex(GroupContact contact) {
	    Integer screenIndex;
		if (contact.getGroupId() != null) {
			screenIndex = screens.get(contact.getGroupId());
		} else {
			screenIndex = screens.get(contact.getId());
		}

		return screenIndex == null ? 0 : screenIndex;
	}

	@Override
	public void onScreenChange(View who, int screen) {
	}

	@Override
	public void onClick(View v) {
	    CrashTrail.getInstance().onClickEventEnter(v, GroupsFragmentAdapter.class);
		final GroupContact group = (GroupContact) v.getTag();
		if (group != null) {
			// Only the delete button is handled; clicks from other views carrying a group tag fall
			// through the switch.
			switch (v.getId()) {
				case R.id.slides_item_delete:
					// Passing false selects the removal branch, including its success toast.
					updateSaveToAddressState(group, false);
					break;
			}
		}
	}
	
	private void updateSaveToAddressState(final GroupContact group, final boolean isSave) {
	    showProgressDialog(context.getString(R.string.group_chat_setting));
        PMGroupManager.getInstance().saveGroupToContact(group.getGroupId(), isSave, new GroupListener() {
            @Override
            public void onExecuteSuccess(int taskId) {
                // Both manager callbacks switch to the UI thread before touching the dialog, the
                // listener or the toasts.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        // The listener hears only about successful changes; on an error the user
                        // sees just the failure toast.
                        if (mListener != null) {
                            mListener.onItemClick(group);
                        }
                        if (isSave) {
                            Toast.makeText(context, R.string.save_address_list_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, R.string.move_address_list_success, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onExecuteError(int taskId, ChatProcessResult processResult) {
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        Toast.makeText(context, R.string.modify_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
	}

	static class ViewHolder {
		View view;
		SideslipView sideslipView;
		HeadRoundAngleImageView iconView;
		TextView line1View;
		View deleteView;
		TextView deleteText;
		TextView catalogView;
		ImageView encryptView;
		View splitView;
	}
	
	private GroupRemoveClick mListener;
	
	/**
	 * Callback for a successful change started from a row's delete button; it is set through
	 * setListener, and a null listener means no notification.
	 */
	public interface GroupRemoveClick{
		void onItemClick(GroupContact group);
	}
	
	public void setListener(GroupRemoveClick listener)
	{
		mListener = listener;
	}
	
	private void showProgressDialog(String message) {
        if (pd == null) {
            pd = new CommonProgressDialog(context);
        }
        pd.setMessage(message);
        pd.show();
    }
    
    private void dismissProgressDialog() {
        // A callback that arrives after the activity has started finishing leaves the dialog
        // alone.
        if (!context.isFinishing()) {
            UiUtilities.dismissDialog(pd);
        }
    }
}
