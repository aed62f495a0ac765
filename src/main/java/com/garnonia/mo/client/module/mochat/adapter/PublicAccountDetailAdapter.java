/*
 * Lists public accounts, and each row shows an icon, a name, a description and a follow-status
 * button. The follow state comes from the row's operate value. When operate is empty, it comes
 * from the locally stored contact's enable flag instead, which is read through a dao created on
 * first use. Tapping the status area either shows a toast for default-linked accounts that cannot
 * be cancelled, or runs publicAccountProcess. That method follows at once, or unfollows after a
 * confirm dialog. Each presenter callback is posted through the handler. On success it updates the
 * icon, writes the enable flag, dismisses the loading dialog and posts RefreshPublicAccountEvent.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.bean.PublicAccountBean;
import com.garnonia.mo.client.module.mochat.listener.PublicAccountAttentionListener;
import com.garnonia.mo.client.module.mochat.presenter.PublicAccountPresenter;
import com.garnonia.mo.client.module.mochat.util.PublicAccountBeanSwitchUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.PublicAccountContact;
import com.pingan.paimkit.module.chat.dao.chatdao.PublicAccountDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description:公众账号详情适配器
 */
public class PublicAccountDetailAdapter extends BaseAdapter {
	
	/**
	 * Passed into every PublicAccountDao this adapter creates, and used to post the presenter's
	 * success and error callbacks.
	 */
	private Handler handler;
	
	/**
	 * Activity used for inflating rows, reading strings, showing toasts and building dialogs.
	 */
	private Activity context;
	
	private List<PublicAccountBean.PublicAccountList> data = new ArrayList<>();
	
	/**
	 * Created the first time a bound row has an empty operate value, then reused for later
	 * lookups; the write helpers below build their own dao instead.
	 */
	private PublicAccountDao dao;
	
	/**
	 * Stores the caller's list reference as is, so later changes to that list show up here after
	 * the next notifyDataSetChanged.
	 */
	public PublicAccountDetailAdapter(Handler handler, Activity context, List<PublicAccountBean.PublicAccountList> data) {
		this.handler = handler;
		this.context = context;
		this.data = data;
	}
	
	public void setData(List<PublicAccountBean.PublicAccountList> data) {
		// clear() empties the list currently held, which is the caller's earlier list, before the
		// field is pointed at the new one.
		this.data.clear();
		this.data = data;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return null != data ? data.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return null != data && data.size() > 0 ? data.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Returns the position when it is in range, the list size when the position is past the
		// end (size 3, position 5 gives 3), and 0 for a null or empty list.
		return null != data && data.size() > 0 ? (position < data.size() ? position : data.size()) : 0;
	}
	
	@TargetApi(21)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v;
		// Positions past the end and null entries get no view at all.
		if(position >= data.size() || null == data.get(position)){
			return null;
		} else {
			final ViewHolder holder;
			if (convertView == null) {
				v = View.inflate(context, R.layout.item_public_account_detail, null);
				holder = new ViewHolder();
				holder.ivIcon = (RoundImageView) v.findViewById(R.id.iv_public_list_icon);
				holder.ivIcon.setType(0);
				holder.tvName = (TextView) v.findViewById(R.id.tv_public_account_name);
				holder.tvDesc = (TextView) v.findViewById(R.id.tv_public_account_desc);
				holder.ivStatus = (ImageView) v.findViewById(R.id.iv_public_account_attention_status);
				holder.rlStatusContainer = (RelativeLayout) v.findViewById(R.id.rl_public_account_status_container);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}
			// A recycled view without a ViewHolder tag gives a null holder, and then no view is
			// returned.
			if (null == holder) {
				return null;
			}
			final PublicAccountBean.PublicAccountList publicAccountBean = data.get(position);
			//设置公众账号头像
			String albumUrl = publicAccountBean.getAlbumUrl();
			// With no album URL, image loading on this recycled view is stopped before the default
			// icon is set, and only then is the default shown; otherwise the URL is loaded with
			// the default icon as placeholder.
			if(TextUtils.isEmpty(albumUrl)) {
				PAImage.stopLoadImage(holder.ivIcon);
				holder.ivIcon.setImageResource(R.drawable.public_account_default_icon);
			} else {
				PAImage.getInstance(context).loadImageUrl(albumUrl, holder.ivIcon, R.drawable.public_account_default_icon);
			}
			//设置公众账号名字
			holder.tvName.setText(publicAccountBean.getName());
			//设置公众账号描述
			holder.tvDesc.setText(publicAccountBean.getDescription());
			//是否关注过
			String operate = publicAccountBean.getOperate();
			// 0 means not followed and any other value means followed. It is final so the click
			// listener below can capture the value seen at bind time.
			final int statusFlag;
			// An empty operate falls back to the stored contact's enable value, and an account
			// with no stored contact counts as 0. Any non-zero enable shows the followed icon.
			if(TextUtil.isEmpty(operate)) {
				if(null == dao) {
					dao = new PublicAccountDao(PMDataManager.defaultDbHelper(), context, handler);
				}
				PublicAccountContact publicAccountContact = dao.getPublicAccount(publicAccountBean.getUsername());
				if(publicAccountContact != null) {
					statusFlag = publicAccountContact.getEnable();
				} else {
					statusFlag = 0;
				}
				holder.ivStatus.setImageResource(0 == statusFlag ? R.drawable.public_account_attention : R.drawable.public_account_attentionned);
			} else {
				// Case-insensitive: "d" or "D" gives 0 (not followed), while any other non-empty
				// operate, such as "a", gives 1.
				if("d".equalsIgnoreCase(operate)) {
					statusFlag = 0;
					holder.ivStatus.setImageResource(R.drawable.public_account_attention);
				} else {
					statusFlag = 1;
					holder.ivStatus.setImageResource(R.drawable.public_account_attentionned);
				}
			}
			final int defaultLink = publicAccountBean.getDefaultLink();
			holder.rlStatusContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CrashTrail.getInstance().onClickEventEnter(view, PublicAccountDetailAdapter.class);
					// Blocks only the unfollow of a followed default-link account whose
					// isCanCancelAttention is not 1; following such an account, or unfollowing any
					// other, goes on to publicAccountProcess.
					if(1 == defaultLink && 1 != publicAccountBean.isCanCancelAttention() && 1 == statusFlag) {
						//默认关注的账号不允取消关注
						Toast.makeText(context, context.getString(R.string.public_account_default_attention), Toast.LENGTH_SHORT).show();
					} else {
						//关注或取消关注
						publicAccountProcess(holder.ivStatus, statusFlag, publicAccountBean);
					}
				}
			});
		}
		return v;
	}
	
	/**
	 * statusFlag 0 sends a follow request (operation 1) right away with a loading dialog; any
	 * other value first shows a confirm dialog and then sends an unfollow request (operation 0).
	 */
	private void publicAccountProcess(final ImageView imageView, int statusFlag, final PublicAccountBean.PublicAccountList publicAccountBean) {
		final Dialog pDialog;
		if(statusFlag == 0) {
			//关注
			String event = context.getString(R.string.event_contact_list);
			String label = context.getString(R.string.label_public_account_recommend_attention);
			// The analytics event is logged before the request is made, so it counts attempts, not
			// successes.
			MoTCAgent.onEventWithParam(context, event, label);
			
			pDialog = DialogFactory.getLoadingDialog(context, R.string.public_account_subscribing);
			DialogFactory.showDialog(pDialog);
			// Each listener callback is posted through the handler, so the toast, icon, database
			// and dialog work run where that handler dispatches.
			PublicAccountPresenter.getInstance().aboutAttentionPublicAccount(context, 1, publicAccountBean.getUsername(), new PublicAccountAttentionListener() {
				@Override
				public void aboutAttentionSuccess(int reultCode) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, context.getString(R.string.public_account_attention_success), Toast.LENGTH_SHORT).show();
							imageView.setImageResource(R.drawable.public_account_attentionned);
							// The database write happens only on success; on error the icon and
							// the stored enable flag stay as they were.
							addPublicAccountToDB(publicAccountBean);
							DialogFactory.dismissLoadingDialog(pDialog);
							EventBus.getDefault().post(new RefreshPublicAccountEvent());
						}
					});
				}
				
				@Override
				public void aboutAttentionError() {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, context.getString(R.string.public_account_attention_fail), Toast.LENGTH_SHORT).show();
							DialogFactory.dismissLoadingDialog(pDialog);
						}
					});
				}
			});
		} else {
			//取消关注
			String content = context.getString(R.string.dailog_public_contact, publicAccountBean.getName());
			String event = context.getString(R.string.event_contact_list);
			String label = context.getString(R.string.label_public_account_recommend_cancel_attention);
			MoTCAgent.onEventWithParam(context, event, label);
			DialogFactory.chooseDialog(context, content, context.getString(R.string.sure), context.getString(R.string.cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CrashTrail.getInstance().onClickEventEnter(v, PublicAccountDetailAdapter.class);
					// The loading dialog exists only after the user presses the confirm button;
					// pressing cancel sends no request.
					final Dialog pDialog;
					pDialog = DialogFactory.getLoadingDialog(context, R.string.public_account_cancel_subscribing);
					DialogFactory.showDialog(pDialog);
					PublicAccountPresenter.getInstance().aboutAttentionPublicAccount(context, 0, publicAccountBean.getUsername(), new PublicAccountAttentionListener() {
						@Override
						public void aboutAttentionSuccess(int resultCode) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, context.getString(R.string.public_account_cancel_attention_success), Toast.LENGTH_SHORT).show();
									imageView.setImageResource(R.drawable.public_account_attention);
									// Looks the account up by username in the current list before
									// marking it unfollowed in the database.
									moveAttentionList(publicAccountBean.getUsername());
									DialogFactory.dismissLoadingDialog(pDialog);
									EventBus.getDefault().post(new RefreshPublicAccountEvent());
								}
							});
						}
						
						@Override
						public void aboutAttentionError() {
							handler.post(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, context.getString(R.string.public_account_cancel_attention_fail), Toast.LENGTH_SHORT).show();
									DialogFactory.dismissLoadingDialog(pDialog);
								}
							});
						}
					});
				}
			}, null, true);
		}
	}
	
	/**
	 * description：把公众账号插入到数据库（修改enable为1）
	 */
	private void addPublicAccountToDB(PublicAccountBean.PublicAccountList publicAccountList) {
		// Converts the list bean to a contact and forces enable to 1 before updating, so a later
		// getView with empty operate reads it as followed.
		PublicAccountDao dao = new PublicAccountDao(PMDataManager.defaultDbHelper(), context, handler);
		PublicAccountContact pa = PublicAccountBeanSwitchUtil.publicAccountBeanSwitchPublicAccountContact(publicAccountList);
		pa.setEnable(1);
		dao.updatePublicAccount(pa);
	}
	
	/**
	 * description：把公众账号修改为已取消（修改enable为0）
	 */
	private void moveAttentionList(String username) {
		PublicAccountDao dao;
		// Starts from an empty bean and takes the last list entry whose username matches, so a
		// later duplicate wins. If nothing matches, the empty bean is converted and written.
		PublicAccountBean.PublicAccountList publicAccountList = new PublicAccountBean.PublicAccountList();
		PublicAccountContact publicAccountContact;
		// An empty or null list skips the database write entirely.
		if(null != data && data.size() > 0) {
			for(int i = 0; i < data.size(); i++) {
				PublicAccountBean.PublicAccountList temp = data.get(i);
				if(null != temp && temp.getUsername().equals(username)) {
					publicAccountList = temp;
				}
			}
			dao = new PublicAccountDao(PMDataManager.defaultDbHelper(), context, handler);
			publicAccountContact = PublicAccountBeanSwitchUtil.publicAccountBeanSwitchPublicAccountContact(publicAccountList);
			if(null != publicAccountContact) {
				publicAccountContact.setEnable(0);
				dao.updatePublicAccount(publicAccountContact);
			}
		}
	}
	
	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		
		/**
		 * 公众账号图标
		 *
		 */
		private RoundImageView ivIcon;
		
		/**
		 * 公众账号名称
		 *
		 */
		private TextView tvName;
		
		/**
		 * 公众账号描述
		 */
		private TextView tvDesc;
		
		/**
		 * 公众账号关注状态
		 *
		 */
		private ImageView ivStatus;
		
		/**
		 * 公众账号状态容器
		 */
		private RelativeLayout rlStatusContainer;
	}
	
	/**
	 * Marker event with no fields, posted to the default EventBus after each successful follow or
	 * unfollow.
	 */
	public static class RefreshPublicAccountEvent {
	}
}
