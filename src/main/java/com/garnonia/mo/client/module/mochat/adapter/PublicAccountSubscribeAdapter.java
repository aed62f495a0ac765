/*
 * Shows subscribed public-account sessions in a list whose rows slide sideways to reveal a delete
 * action. The caller's screens map holds each session's slide screen, keyed by jid or, when jid is
 * null, by systemName. onScreenChange writes that map, and getView reads it back so reused rows
 * reopen on the right screen. Each bind stores the current UiSession in the delete, top and slide
 * views' tags, which is how the shared onClick and onScreenChange find their session. Deleting
 * removes the subscription and its public chat messages, fills in a conversation-delete request
 * and posts RefreshSessionListEvent.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.garnonia.mo.client.module.mochatsession.util.SubscriptionUiSessionUtil;
import com.garnonia.mo.client.module.mofriend.bean.DelConversationRequest;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.mofriend.view.SideslipView;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 公众账号适配器
 */
@Instrumented
public class PublicAccountSubscribeAdapter extends BaseAdapter
		implements View.OnClickListener, SideslipView.Callback {
	
	/**
	 * Null until setData is called; getCount then reports 0.
	 */
	private List<UiSession> uiSessions;
	
	/**
	 * Owned by the caller and changed in place, so slide positions outlive this adapter's rows.
	 * Values are slide screen indexes, and a missing key means screen 0.
	 */
	private Map<String, Integer> screens;
	
	private Context context;
	
	/**
	 * Every newly inflated slide view is registered with this list and is told its position on
	 * each bind.
	 */
	private SideslipListView listView;
	
	public PublicAccountSubscribeAdapter(Context context, SideslipListView listView, Map<String, Integer> screens) {
		this.context = context;
		this.listView = listView;
		this.screens = screens;
	}
	
	public void setData(List<UiSession> data) {
		uiSessions = data;
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the same list reference that setData stored.
	 */
	public List<UiSession> getData() {
		return uiSessions;
	}
	
	@Override
	public int getCount() {
		return uiSessions != null ? uiSessions.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return uiSessions != null && !uiSessions.isEmpty() ? uiSessions.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// Uses the session's own id field rather than the position; gives 0 for a null or empty
		// list.
		return uiSessions != null && !uiSessions.isEmpty()? uiSessions.get(position).id : 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		Holder holder;
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row.
			view = LayoutInflater.from(context).inflate(R.layout.fragment_sessions_list_item, parent, false);
			holder = new Holder();
			holder.view = view;
			holder.sideslipView = (SideslipView) view.findViewById(R.id.sideslip);
			// Registration and the callback happen once per inflated row, so onScreenChange
			// reports slides for whichever session is tagged at that moment.
			listView.addSideslipView(holder.sideslipView);
			holder.sideslipView.setCallback(this);
			holder.iconView = (RoundImageView) view.findViewById(R.id.main_session_item_icon);
			holder.iconView.setType(0);
			holder.encryptIconView = (ImageView) view.findViewById(R.id.main_session_item_encrypt_icon);
			holder.sendFailView = (ImageView) view.findViewById(R.id.chat_send_msg_fail);
			holder.line1View = (TextView) view.findViewById(R.id.main_session_item_line1);
			holder.line2View = (TextView) view.findViewById(R.id.main_session_item_line2);
			holder.timeView = (TextView) view.findViewById(R.id.main_session_item_time);
			holder.unreadCountView = (TextView) view.findViewById(R.id.main_session_item_unread);
			holder.topView = view.findViewById(R.id.slides_item_settop);
			holder.topTextView = (TextView) view.findViewById(R.id.slides_item_top_tip);
			holder.deleteView = view.findViewById(R.id.slides_item_delete);
			holder.disturb = (ImageView) view.findViewById(R.id.main_msg_disturb);
			holder.notifyFlag = view.findViewById(R.id.ic_notify_flag_ball);
			holder.new_red_dot = (ImageView) view.findViewById(R.id.new_red_dot);
			//进行适配移动
			if (TextSizeUtil.isSuper(context)) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.notifyFlag.getLayoutParams();
				layoutParams.setMargins(DensityUtil.dip2px(context, 82), DensityUtil.dip2px(context, 8), 0, 0);
				holder.notifyFlag.setLayoutParams(layoutParams);
			}
			// The listener is attached once; each bind only changes the tag, which tells onClick
			// which session to delete.
			holder.deleteView.setOnClickListener(this);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (Holder) view.getTag();
		}
		final UiSession uiSession = uiSessions.get(position);
		// Tags are refreshed on every bind so recycled views point at the session now shown, not
		// an earlier one.
		holder.deleteView.setTag(uiSession);
		holder.topView.setTag(uiSession);
		// The top view is always hidden here, although its text is still set below.
		UiUtilities.setVisibilitySafe(holder.topView, View.GONE);
		holder.topTextView.setText(uiSession.topTextResId);
		holder.sideslipView.setListView(listView, position);
		// Restores this session's slide screen from the screens map, which is 0 when nothing has
		// been stored.
		holder.sideslipView.switchToScreen(getScreenIndex(uiSession));
		holder.sideslipView.setTag(uiSession);
		holder.sideslipView.setSlide(true);
		UiUtilities.setVisibilitySafe(holder.timeView, View.VISIBLE);
		holder.timeView.setText(uiSession.uiTime);
		holder.unreadCountView.setText(uiSession.unreadCount);
		holder.deleteView.setVisibility(View.VISIBLE);
		holder.disturb.setVisibility(uiSession.isDisturb ? View.VISIBLE : View.GONE);
		// Both url and downloadUrl are the session's head URL, and resId is the fallback image.
		ImageData imageData = new ImageData();
		imageData.url = uiSession.headUrl;
		imageData.needCookie = true;
		imageData.isGetBitmapDrawable = true;
		imageData.isCacheImageShowed = true;
		imageData.resId = R.drawable.public_defualt_icon;
		imageData.downloadUrl = uiSession.headUrl;
		holder.iconView.loadImage(imageData);
		holder.line1View.setText(uiSession.name);
		holder.line1View.setTextColor(
				context.getResources().getColor(R.color.black));
		holder.line1View.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		holder.line2View.setTextColor(
				context.getResources().getColor(R.color.text_thin4));
		if (!TextUtils.isEmpty(uiSession.mDraftContent)) {
			holder.line2View.setText(Html.fromHtml(uiSession.content.toString()));
			UiUtilities.setVisibilitySafe(holder.sendFailView, View.GONE);
		} else {
			holder.line2View.setText(SubscriptionUiSessionUtil.getInstance().updateShowContent(context, uiSession, uiSession.lastMsg));
			UiUtilities.setVisibilitySafe(holder.sendFailView,
					uiSession.sendState == -1
							? View.VISIBLE : View.GONE);
		}
		holder.view.setBackgroundColor(uiSession.backgroundResId);
		UiUtilities.setVisibilitySafe(holder.encryptIconView,
				uiSession.encrypted ? View.VISIBLE : View.GONE);
		UiUtilities.setVisibilitySafe(holder.notifyFlag, uiSession.showUnread ? View.VISIBLE
				: View.GONE);
		// The unread count text is always hidden; unread state shows only through notifyFlag,
		// driven by showUnread.
		UiUtilities.setVisibilitySafe(holder.unreadCountView, View.GONE);
		holder.sideslipView.scrollBack();
		// At the super text size, the top view is resized to 96dp by 76dp when its text is the
		// cancel-top string.
		if (TextSizeUtil.isSuper(context)) {
			Resources resources = context.getResources();
			if (resources.getString(R.string.im_session_sides_item_top_cancel).equals(
					holder.topTextView.getText())) {
				ViewGroup.LayoutParams layoutParams = holder.topView.getLayoutParams();
				layoutParams.width = DensityUtil.dip2px(context, 96);
				layoutParams.height = DensityUtil.dip2px(context, 76);
				holder.topView.setLayoutParams(layoutParams);
			}
		}
		return view;
	}
	
	/**
	 * Looks up by jid when it is non-null, otherwise by systemName. A missing entry gives 0, so
	 * with screens {"a": 1}, jid "a" gives 1 and jid "b" gives 0.
	 */
	private Integer getScreenIndex(UiSession uiSession) {
		Integer result;
		if (uiSession.jid != null) {
			result = screens.get(uiSession.jid);
			if (result == null) {
				result = 0;
			}
		} else {
			result = screens.get(uiSession.systemName);
			if (result == null) {
				result = 0;
			}
		}
		return result;
	}
	
	@Override
	public void onScreenChange(View view, int newScreenIndex) {
		// Reads the session tagged on the slide view during getView and stores the new screen
		// under jid, or under systemName when jid is null. A session with both null is not
		// recorded.
		UiSession uiSession = (UiSession) view.getTag();
		if (uiSession != null) {
			if (uiSession.jid != null) {
				screens.put(uiSession.jid, newScreenIndex);
			} else if (uiSession.systemName != null) {
				screens.put(uiSession.systemName, newScreenIndex);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		CrashTrail.getInstance().onClickEventEnter(view, PublicAccountSubscribeAdapter.class);
		// Only the delete view has this listener here, and its tag holds the session from the most
		// recent bind.
		UiSession uiSession = (UiSession) view.getTag();
		if (uiSession != null) {
			// Logged before the switch for every click that has a tagged session.
			MoTCAgent.onEvent(context, context.getString(R.string.eventid_chat_msg), context.getString(R.string.labelid_chat_msg_left_slip));
			switch (view.getId()) {
				// Delete runs in this order: reset the saved screen by jid, remove the
				// subscription record, delete chat messages of type "public", then hand
				// RefreshSessionListEvent to EventBus.post. uiSessions itself is not changed here.
				case R.id.slides_item_delete:
					//移除滑动时扭转的屏幕位置
					screens.put(uiSession.jid, 0);
					//删除数据库取消关注的记录
					SubscriptionUiSessionUtil.getInstance().removePublicAccount(uiSession.jid);
					//删除消息聊天记录
					PMChatBaseManager.getInstace().deleteAllChatMessage(uiSession.jid, "public");
					delConversationHttp(uiSession);
					// 更新会话列表
					EventBus.getDefault().post(new RefreshSessionListEvent());
					notifyDataSetChanged();
					break;
			}
		}
	}
	
	/**
	 * description：删除消息服务器数据，已经阻塞
	 */
	private void delConversationHttp (UiSession uiSession) {
		// The target user name is the full jid built from jid and chatType, and the type is
		// CommonUtils.getLimit(chatType) written as a decimal string.
		DelConversationRequest delConversationRequest = new DelConversationRequest();
		String cmtSeq = CommonUtils.getFullJid(uiSession.jid, uiSession.chatType);
		delConversationRequest.setTousername(cmtSeq);
		int limit = CommonUtils.getLimit(uiSession.chatType);
		delConversationRequest.setType(limit + "");
	}
	
	/**
	 * Caches every child view of a session row, stored in the row's tag.
	 */
	private static class Holder {
		
		View view;
		
		View notifyFlag;
		
		RoundImageView iconView;
		
		ImageView encryptIconView;
		
		ImageView sendFailView;
		
		TextView line1View;
		
		TextView line2View;
		
		TextView timeView;
		
		TextView unreadCountView;
		
		View topView;
		
		View deleteView;
		
		ImageView disturb;
		
		SideslipView sideslipView;
		
		TextView topTextView;
		
		ImageView new_red_dot;
	}
}
