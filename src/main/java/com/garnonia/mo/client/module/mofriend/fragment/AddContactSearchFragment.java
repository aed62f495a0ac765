/*
 * Shows the results of a contact search as a list and lets the user add, delete or apply to a
 * contact from each row. The host calls searchStart first and then searchEnd or searchError, which
 * swap between a progress view, the list and the empty/error panel. Each row shows at most one
 * action control, chosen from the contact's identity and removeState and from two shared sets,
 * uids (shown as friends) and delUids (being deleted). Tapping the row body looks up the friend
 * relationship behind a loading dialog, then opens the profile or offers a retry.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.activity.ApplyForChatActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.bean.AddImcloudFriendRequest;
import com.garnonia.mo.client.module.mofriend.bean.UiContact;
import com.garnonia.mo.client.module.mofriend.bean.UiData;
import com.garnonia.mo.client.module.mofriend.httpmanger.AddMoFriendTask;
import com.garnonia.mo.client.module.mofriend.listener.FriendRelationListener;
import com.garnonia.mo.client.module.mofriend.util.FriendRelationshipUtil;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.moworkmain.fragment.BaseProgressFragment;

import java.util.HashSet;
import java.util.List;

/**
 * 添加好友搜索Fragment.
 * 
 */
public class AddContactSearchFragment extends BaseProgressFragment {
	/**
	 * Per-row states returned by getContactStatusd; each one picks which of progress, add or
	 * delete is visible in getView.
	 */
	public static final int FLAG_NOTHING = 0;
	public static final int FLAG_ADDING = 1;
	public static final int FLAG_FRIEND = 2;//是朋友, 显示"删除"
	public static final int FLAG_DELETING = 3;

	private ListView listView;
	private LinearLayout errorView;
	/**
	 * Maps a contact's umId to its avatar URL; when the map is null, getImageUrl yields null for
	 * every row.
	 */
	private ArrayMap<String, String> imageUrls;
	private ContactSearchAdapter adapter;
	
	/**
	 * umIds shown as friends. getView fills it for friend items, a successful add with vip true
	 * fills it, and onDelFriend removes from it. getContactStatusd checks it before any other
	 * state.
	 */
	private HashSet<String> uids = new HashSet<String>();
	/**
	 * umIds whose deletion was requested. It keeps such rows in FLAG_DELETING until onDestroy
	 * clears it.
	 */
	private HashSet<String> delUids = new HashSet<String>();
	private ImageView mIvSearchEmpty;
	private long accountId;
	/**
	 * Created on first use by initLoadingView and reused afterwards; onFailed relies on it already
	 * existing.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * A clickable root consumes touches, so taps on blank areas do not fall through to views
	 * underneath this fragment.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		root.setBackgroundColor(Color.WHITE);
		root.setClickable(true);
		return root;
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_add_contact_search,
				container, false);
		listView = (ListView) root.findViewById(R.id.list_panel);
		errorView = (LinearLayout) root.findViewById(R.id.error_panel);
		mIvSearchEmpty = (ImageView) root.findViewById(R.id.imageView6);
		// With an empty view set, the ListView swaps itself for errorView whenever the adapter is
		// null or has no rows.
		if (listView != null && errorView != null) {
			listView.setEmptyView(errorView);
		}
		accountId = 1L;
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The fragment stays hidden until searchStart makes it visible.
		UiUtilities.setVisibilitySafe(getView(), View.GONE);
	}

	public void searchStart() {
		UiUtilities.setVisibilitySafe(getView(), View.VISIBLE);
		setContentShown(false);
		setProgressTip(R.string.contact_searching);
	}

	public void searchError(MessagingException exception) {
		// Dropping the adapter here forces the next searchEnd to build and attach a fresh one.
		setContentShown(true, true);
		UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
		UiUtilities.setVisibilitySafe(listView, View.GONE);
		mIvSearchEmpty.setBackgroundResource(R.drawable.search_empty_view);
		listView.setAdapter(null);
		adapter = null;
	}

	/**
	 * result must be non-null. Its cs list replaces the current rows, and an existing adapter is
	 * reused rather than recreated.
	 */
	public void searchEnd(String key, UiData result) {
		setContentShown(true, true);
		UiUtilities.setVisibilitySafe(errorView, View.GONE);
		UiUtilities.setVisibilitySafe(listView, View.VISIBLE);
		if (adapter == null) {
			adapter = new ContactSearchAdapter();
			listView.setAdapter(adapter);
		}
		adapter.setDate(result.cs);
	}
	
	@Instrumented
	private class ContactSearchAdapter extends BaseAdapter implements OnClickListener {
		private List<UiContact> datas;
		
		/**
		 * Keeps the caller's list reference as is and asks the ListView to rebind every visible
		 * row.
		 */
		public void setDate(List<UiContact> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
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
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.add_contact_search_list_item, parent,false);
				holder = new Holder();
				
				holder.nameView = (TextView) convertView.findViewById(R.id.add_friend_item_name);
				holder.orgNameView = (TextView)convertView.findViewById(R.id.add_friend_item_org_name);
				holder.addFriendBtn = (TextView) convertView.findViewById(R.id.add_friend_icon);
				holder.delFriendBtn = (TextView) convertView.findViewById(R.id.del_friend_icon);
				holder.addVipBtn = (TextView) convertView.findViewById(R.id.add_vip_icon);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.add_friend_progress);
				holder.imageView = (HeadRoundAngleImageView) convertView.findViewById(R.id.add_friend_item_image);
				holder.nameAndApartmeng = (LinearLayout) convertView.findViewById(R.id.name_and_apartment);

				if(holder.imageView != null) {
					holder.imageView.setOnClickListener(this);
				}
				if(holder.nameAndApartmeng != null) {
					holder.nameAndApartmeng.setOnClickListener(this);
				}
				if (holder.addFriendBtn != null) {
					holder.addFriendBtn.setOnClickListener(addContactListener);
				}
				if (holder.delFriendBtn != null) {
					holder.delFriendBtn.setOnClickListener(delContactListener);
				}
				if (holder.addVipBtn != null) {
					holder.addVipBtn.setOnClickListener(addVipListener);
				}
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final UiContact item = datas.get(position);
			
			holder.nameView.setText(item.name);
			holder.orgNameView.setText(item.subName);
			holder.imageView.setTag(item);
			holder.nameAndApartmeng.setTag(item);
			holder.addFriendBtn.setTag(item);
			holder.delFriendBtn.setTag(item);
			holder.addVipBtn.setTag(item);
			
			int status = getContactStatusd(item.umId);
			
			// identity VIP / PROTECTED are normalized to COMMON depending on removeState
			boolean isFriend = (item.identity == UiContact.VIP || item.identity == UiContact.PROTECTED) && item.removeState == 0;
			boolean isVIP = (item.identity == UiContact.VIP || item.identity == UiContact.PROTECTED) && item.removeState == 1;
			// The identity rewrite persists on the item. Example: VIP with removeState 0 becomes
			// COMMON, and its umId goes into uids, so the delete button shows. On later binds it
			// takes the getContactStatusd path and stays a friend through uids. VIP with
			// removeState 1 shows the add button on this bind, but later binds read status
			// normally.
			if(isFriend) {
				item.identity = UiContact.COMMON;
				uids.add(item.umId);
				status = FLAG_FRIEND;
			}else{
				if(isVIP){
					item.identity = UiContact.COMMON;
					status = FLAG_NOTHING;
				}
			}
			
			// Only items whose identity is still VIP or PROTECTED reach these two branches, which
			// means removeState was neither 0 nor 1; they outrank every status flag.
			if(item.identity == UiContact.PROTECTED){
    			UiUtilities.setVisibilitySafe(holder.progress, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.delFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addVipBtn, View.GONE);
    		}else if(item.identity == UiContact.VIP){
    			UiUtilities.setVisibilitySafe(holder.progress, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.delFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addVipBtn, View.VISIBLE);
    		}else if (status == FLAG_ADDING) {
    			UiUtilities.setVisibilitySafe(holder.progress, View.VISIBLE);
    			UiUtilities.setVisibilitySafe(holder.addFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.delFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addVipBtn, View.GONE);
    		} else if (status == FLAG_FRIEND) {
    			UiUtilities.setVisibilitySafe(holder.progress, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.delFriendBtn, View.VISIBLE);
    			UiUtilities.setVisibilitySafe(holder.addVipBtn, View.GONE);
    		} else if(status == FLAG_DELETING) {
    			UiUtilities.setVisibilitySafe(holder.progress, View.VISIBLE);
    			UiUtilities.setVisibilitySafe(holder.addFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.delFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addVipBtn, View.GONE);
    		}else {
    			UiUtilities.setVisibilitySafe(holder.progress, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addFriendBtn, View.VISIBLE);
    			UiUtilities.setVisibilitySafe(holder.delFriendBtn, View.GONE);
    			UiUtilities.setVisibilitySafe(holder.addVipBtn, View.GONE);
    		}
			// Uri.encode percent-encodes the avatar URL, so it travels as the single imageUrl
			// query parameter of the image action. needCookie asks the loader to send session
			// cookies.
			ImageData image = new ImageData();
			image.url = getImageUrl(item.umId);
			image.downloadUrl = MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(image.url);
			image.needCookie = true;
			image.resId = R.drawable.ic_contact_head_search;
			holder.imageView.loadImage(image);
			return convertView;
		}
		
		/**
		 * Takes a umId. Precedence is friend, then deleting, then an add in progress reported by
		 * AddMoFriendTask, otherwise nothing.
		 */
		private int getContactStatusd(String uiContact) {
			if(uids != null && uids.contains(uiContact)) {
				return FLAG_FRIEND;
			}
			if(delUids.contains(uiContact)) {
				return FLAG_DELETING;
			}
			boolean isAdding = AddMoFriendTask.isAddingContact(uiContact);
			return isAdding ? FLAG_ADDING : FLAG_NOTHING;
		}

		private String getImageUrl(String email) {
			return imageUrls != null ? imageUrls.get(email) : null;
		}

		@Override
		public void onClick(View v) {
			// Each click is reported to CrashTrail before it is handled.
			CrashTrail.getInstance().onClickEventEnter(v, AddContactSearchFragment.class);
			switch (v.getId()) {
			// The row body goes through the relationship check in onClickContent, while the avatar
			// opens the profile directly with no check.
			case R.id.name_and_apartment:
				final UiContact item = (UiContact) v.getTag();
				if(item != null) {
					onClickContent(item);
				}
				break;
			case R.id.add_friend_item_image:
				final UiContact uicontact = (UiContact) v.getTag();
				if(uicontact != null){
					PersonInfoActivity.actionStart(activity, uicontact.jid,true);
				}
				break;
			}
		}
	}
	
	/**
	 * Shows the loading dialog, then asks FriendRelationshipUtil for the status asynchronously.
	 * Every handled status except ERROR_CODE opens PersonInfoActivity. FR_VIP_FRIEND and FR_FRIEND
	 * also log the start-chat event.
	 */
	public void onClickContent(final UiContact contact){
		initLoadingView();
		FriendRelationshipUtil.getInstance(activity).getFRStatus(contact.umId,contact.jid,new FriendRelationListener() {
			@Override
			public void onFinish(int status) {
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				// Only FR_VIP, FR_VIP_FRIEND, FR_FRIEND, FR_NOT_FRIEND and ERROR_CODE are handled; any
				// other status just dismisses the loading dialog and does nothing else.
				switch (status) {
				case FriendRelationshipUtil.FR_VIP:
					PersonInfoActivity.actionStart(activity, contact.jid,true);
					break;
				case FriendRelationshipUtil.FR_VIP_FRIEND:
					PersonInfoActivity.actionStart(activity, contact.jid,true);
					MoTCAgent.onEvent(activity, getString(R.string.eventid_msg_search_network_door), getString(R.string.eventid_msg_search_network_door_start_chat));
					break;
				case FriendRelationshipUtil.FR_FRIEND:
					PersonInfoActivity.actionStart(activity, contact.jid,true);
					MoTCAgent.onEvent(activity, getString(R.string.eventid_msg_search_network_door), getString(R.string.eventid_msg_search_network_door_start_chat));
					break;
				case FriendRelationshipUtil.FR_NOT_FRIEND:
					PersonInfoActivity.actionStart(activity, contact.jid,true);
					break;
				// ERROR_CODE opens a retry dialog whose button calls onClickContent again, which
				// shows the loading dialog anew.
				case FriendRelationshipUtil.ERROR_CODE:
					onFailed(contact);
					break;
				}
			}
			
		}); 
		
	}
	
	/**
	 * Dismissing a dialog that is already showing before show() means repeated taps still leave a
	 * single visible loading dialog.
	 */
	public void initLoadingView() {
		if(loadingDialog == null){
			loadingDialog = new ProgressDialog(activity);
			loadingDialog.setMessage(activity.getResources().getString(R.string.load_is_finish));
		}else if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
		loadingDialog.show();
		
	}
    
    /**
     * Requires initLoadingView to have run, because it dismisses loadingDialog unconditionally.
     */
    public void onFailed(final UiContact contact){
    	loadingDialog.dismiss();
    	DialogFactory.chooseDialog(activity, activity.getResources().getString(R.string.system_busy_retry), activity.getResources().getString(R.string.contact_reload), new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CrashTrail.getInstance().onClickEventEnter(v, AddContactSearchFragment.class);
				onClickContent(contact);
			}
		});
    }
	
	/**
	 * Caches a row's child views, so getView looks them up only when the row is inflated.
	 */
	static class Holder {
		TextView nameView;
		HeadRoundAngleImageView imageView;
		TextView addFriendBtn;
		TextView delFriendBtn;
		TextView addVipBtn;
		ProgressBar progress;
		TextView orgNameView;
		LinearLayout nameAndApartmeng;
	}
	
	/**
	 * After starting the add, rows are rebound at once, so this row's controls are re-derived from
	 * getContactStatusd. adapter is non-null here because the button exists only in adapter rows.
	 */
	private OnClickListener addContactListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, AddContactSearchFragment.class);
            final UiContact contact = (UiContact) v.getTag();
            if(contact != null) { 
            	onAddFriend(contact);
            	adapter.notifyDataSetChanged();
            }
        }
    };

	/**
	 * Rebinding right after onDelFriend turns a friend row's delete button into the progress bar.
	 * For example, a former VIP friend, now COMMON, is no longer in uids but is in delUids, so it
	 * gets FLAG_DELETING.
	 */
	private OnClickListener delContactListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, AddContactSearchFragment.class);
            final UiContact contact = (UiContact) v.getTag();
            if(contact != null){
            	onDelFriend(contact);
            	adapter.notifyDataSetChanged();
            }
        }
    };
    
	
	/**
	 * Opens the apply screen for rows whose identity stayed VIP.
	 */
	private OnClickListener addVipListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, AddContactSearchFragment.class);
            final UiContact contact = (UiContact) v.getTag();
            if(contact!=null){
            	onApplyFriend(contact);
            }
        }
    };


    
    /**
     * Moving the umId from uids to delUids is what makes getContactStatusd report FLAG_DELETING
     * for this contact.
     */
    public void onDelFriend(UiContact contact) {
    	uids.remove(contact.umId);
    	delUids.add(contact.umId);
    	Context context = activity.getApplicationContext();
    }
    
    /**
     * Sends the contact's umId and name with an empty group id. The task runs on the
     * BackgroundHandler executor.
     */
    public void onAddFriend(final UiContact contact) {
        final Context context = activity.getApplicationContext();

        AddImcloudFriendRequest request = new AddImcloudFriendRequest();
        request.setFriendUm(contact.umId);
        request.setSurName(contact.name);
        request.setContactsGroupId("");

        new AddMoFriendTask(null,context, 1L, request, new AddMoFriendTask.AddMoFriendTaskCallback() {
			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onSuccess(boolean vip) {
				// vip true marks the contact as a friend, so the next bind shows the delete
				// button. vip false shows the failure toast instead.
				if(vip){
					uids.add(contact.umId);
				}
				// uids is updated even after the fragment is detached. The toast and refresh
				// happen only while an activity is attached.
				if(getActivity() != null) {
					if(vip==false){
						Toast.makeText(context, R.string.im_friend_add_failed, Toast.LENGTH_SHORT).show();
					}
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onSuccess(boolean isSuccess, boolean addMoFriend) {
				
			}
		}).execute(BackgroundHandler.getExecutor());
    }
    
    
    private void onApplyFriend(UiContact contact){
    	// Passes the contact's umId and subName to ApplyForChatActivity along with the fixed id
    	// 1L.
    	ApplyForChatActivity.actionStart(getActivity(), 1L,contact.umId,contact.subName);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only delUids is cleared here; uids keeps its entries.
		if(delUids != null) {
			delUids.clear();
		}
	}
}
