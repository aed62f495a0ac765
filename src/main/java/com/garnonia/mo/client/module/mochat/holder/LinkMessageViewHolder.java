/*
 * Shows a link message holding several articles as one chat card: the first link fills a header
 * with its title and cover image, and each further link fills a reused sub-item row. Tapping the
 * header or a row opens that link's URL in the in-app web view. A long press opens a popup menu
 * built from createNormalClickMenu or createChatHistoryMenu, depending on clickMenuCode. The
 * hasLongClickConsume flag is shared between the long-press path and onClick. It is set when the
 * menu opens and cleared when the menu closes or cannot be shown, so the tap that ends a long
 * press does not open the link. Menu items carry the pressed row's Link, so Forward sends that
 * single article.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.holder.base.CenterMessageViewHolder;
import com.garnonia.mo.client.module.mochat.view.ChatMessageItemLinkSubview;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLink.Link;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文消息
 */
@Instrumented
public class LinkMessageViewHolder extends CenterMessageViewHolder implements
		View.OnClickListener, View.OnLongClickListener {
	/** 标题 */
	private TextView titleView;
	/** 图片 */
	private ImageView albumView;
	/** 父类容器 */
	private ViewGroup headContainer;
	/** 子类容器 */
	private ViewGroup subItemContainer;
	private LayoutInflater inflater;
	/**
	 * True from a long press until the popup is dismissed or fails to appear; while it is true,
	 * onClick does nothing.
	 */
	protected boolean hasLongClickConsume = false;

	public LinkMessageViewHolder(Context context, View view,
			ChatSessionDecorator chatSessionDecorator) {
		super(context, view, chatSessionDecorator);
		initView(view);
	}

	/**
	 * Only the header gets its click listeners here; sub-item rows get the same listeners when
	 * onBind inflates them.
	 */
	private void initView(View view) {
		inflater = LayoutInflater.from(mContext);
		titleView = (TextView) view.findViewById(R.id.link_title);
		albumView = (ImageView) view.findViewById(R.id.link_album);
		headContainer = (ViewGroup) view.findViewById(R.id.link_head_container);
		headContainer.setOnClickListener(this);
		headContainer.setOnLongClickListener(this);
		subItemContainer = (ViewGroup) view
				.findViewById(R.id.link_item_container);
	}

	@Override
	public boolean isShowBackground() {
		return false;
	}

	@Override
	public void onClick(View v) {
		CrashTrail.getInstance().onClickEventEnter(v, LinkMessageViewHolder.class);
		// onLongClick returns false, so the view can still deliver a click when the long press
		// ends; this flag stops that click from opening the link.
		if (!hasLongClickConsume) {
			Link link = (Link) v.getTag();
			if (link != null) {
				// A link in state 2 is moved to state 1 before opening; onBind draws state-1
				// sub-item rows in gray, so the change shows on the next bind.
				if (link.getmLinkState() == 2) {
					link.setmLinkState(1);
				}
				showLink(link);
			}
		}
	}

	private void showLink(Link link) {
		// Nothing opens when the URL is empty or WebViewTools.isNewWebView is false.
		if (!TextUtils.isEmpty(link.getUrl()) && WebViewTools.isNewWebView) {
			WebViewActivity.actionStart(mContext, link.getUrl(),
					link.getTitle(), true, true);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.gaizao_chat_message_link_item;
	}

	@Override
	public void onBind(BaseChatMessage baseChatMessage) {
		if (baseChatMessage == null) {
			return;
		}
		ChatMessageLink link = (ChatMessageLink) baseChatMessage;
		if (link == null) {
			return;
		}
		List<Link> ls = link.getmLinkList();
		if (ls == null) {
			return;
		}
		// Link 0 goes to the header and link i (i ≥ 1) goes to sub-item child i - 1, so a message
		// with n links uses n - 1 rows.
		int len = ls.size();
		for (int i = 0; i < len; i++) {
			Link l = ls.get(i);
			if (i == 0) {
				headContainer.setTag(l);
				titleView.setText(l.getTitle());
				PAImage.getInstance(mContext).loadImageUrl(l.getAlbum(),
						albumView, R.drawable.default_center);
			} else {
				ChatMessageItemLinkSubview subItemView = (ChatMessageItemLinkSubview) subItemContainer
						.getChildAt(i - 1);
				// A row is inflated and given listeners only when the container has no child at
				// that index yet; rows from an earlier bind are reused and made visible again.
				if (subItemView == null) {
					subItemView = (ChatMessageItemLinkSubview) inflater
							.inflate(R.layout.gaizao_chat_message_link_sub_item,
									subItemContainer, false);
					subItemView.setOnClickListener(this);
					subItemView.setOnLongClickListener(this);
					subItemContainer.addView(subItemView);
				}
					UiUtilities.setVisibilitySafe(subItemView, View.VISIBLE);
				subItemView.setTag(l);
				subItemView.setTitle(l.getTitle());
				if (l.getmLinkState() == 1) {
					subItemView.setTextColor(Color.GRAY);
				} else {
					subItemView.setTextColor(mContext.getResources().getColor(
							R.color.black_text));
				}
				PAImage.getInstance(mContext).loadImageUrl(l.getAlbum(),
						subItemView.getImageView(), R.drawable.default_center);
			}
		}

		// Hides every row beyond the n - 1 in use: 3 links use children 0 and 1, so in a container
		// of 4 children, children 2 and 3 become GONE.
		int childCount = subItemContainer.getChildCount();
		for (int i = len - 1; i < childCount; i++) {
			View child = subItemContainer.getChildAt(i);
				UiUtilities.setVisibilitySafe(child, View.GONE);
		}
	}

	@Override
	protected List<LongClickMenu> createNormalClickMenu() {
		// Forward is offered only for messages that did not fail, Delete always, and More only
		// outside search mode and outside public chats.
		List<LongClickMenu> longClickMenu = new ArrayList<LongClickMenu>();
		if (isNotFailedMsg()) {
			longClickMenu.add(new LongClickMenuForward());
		}
		longClickMenu.add(new LongClickMenuDelete());
		if (isNotSearchContentMode() && isNotPublicChat()) {
			longClickMenu.add(new LongClickMenuMore());
		}
		return longClickMenu;
	}
	
	@Override
	protected List<LongClickMenu> createChatHistoryMenu() {
		List<LongClickMenu> longClickMenu = new ArrayList<LongClickMenu>();
		
		longClickMenu.add(new LongClickMenuForward());
		longClickMenu.add(new LongClickMenuMore());

		return longClickMenu;
	}
	
	@Override
	public boolean onLongClick(View v) {
		hasLongClickConsume = true;
		showLongClickMenu(v);
		// Returning false leaves the event unconsumed; the flag set above is what keeps the
		// following click from acting.
		return false;
	}
	
	private void showLongClickMenu(View view) {
		final BaseChatMessage message = mCurUiMessage;
		List<LongClickMenu> menu = new ArrayList<LongClickMenu>();
		// clickMenuCode 0 selects the normal menu and 1 the chat-history menu; any other value
		// leaves the list empty, so the method returns below without a popup.
		if (clickMenuCode == 0) {
			menu = createNormalClickMenu();
		} else if (clickMenuCode == 1) {
			menu = createChatHistoryMenu();
		}
		int uploadState = message.getIsUpload();
		// A message with upload state 2 gets no menu; the flag is reset here because no dismiss
		// listener will run.
		if (uploadState == 2) {
			hasLongClickConsume = false;
			return;
		}
		if (menu == null || menu.size() <= 0) {
			hasLongClickConsume = false;
			return;
		}
		View popupWindowContent = View.inflate(mContext,
				R.layout.gaizao_chat_long_click_menu_container, null);
		PopupWindow longClickMenu = new PopupWindow(popupWindowContent);
		longClickMenu.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		longClickMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		longClickMenu.setOutsideTouchable(true);
		longClickMenu.setBackgroundDrawable(mContext.getResources()
				.getDrawable(R.drawable.transparent));

		// Clearing the flag on dismiss re-enables taps after the menu closes, whether by an item
		// click or an outside touch.
		longClickMenu
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						hasLongClickConsume = false;
					}
				});

		LinearLayout ll_menu = (LinearLayout) (longClickMenu.getContentView());
		for (int i = 0, len = menu.size(); i < len; i++) {
			LongClickMenu m = menu.get(i);
			TextView textViewItem = (TextView) LayoutInflater.from(mContext)
					.inflate(R.layout.gaizao_chat_long_click_menu, null);
			textViewItem.setText(m.getMenuTitle());
			textViewItem.setOnClickListener(mFuntionClickListener);
			// Each item carries its menu action, the popup so that funtionClickMenu can dismiss
			// it, and the pressed view's tag, which onBind sets to that row's Link.
			textViewItem.setTag(new Object[] { m, longClickMenu, view.getTag() });
			// Only the last item loses its compound drawables and also gets right padding; the
			// other items keep their drawables and get left padding only.
			if (i == menu.size() - 1) {
				textViewItem.setCompoundDrawables(null, null, null, null);
				textViewItem.setPadding(
						DensityUtil.dip2px(mContext, 10), 0,
						DensityUtil.dip2px(mContext, 10), 0);
			} else {
				textViewItem.setPadding(DensityUtil.dip2px(mContext, 10), 0, 0,
						0);
			}
			ll_menu.addView(textViewItem);
		}
		int headHeight = mContext.getResources().getDimensionPixelSize(
				R.dimen.pahead_view_height);
		// Measuring with 0 specs (UNSPECIFIED) gives the menu's natural size, which is needed to
		// place it before it is shown.
		ll_menu.measure(0, 0);
		int menuHeight = ll_menu.getMeasuredHeight();
		int menuWidth = ll_menu.getMeasuredWidth();
		int[] screenLocation = new int[2];
		view.getLocationOnScreen(screenLocation);
		// x centres the menu over the pressed view, and y puts the menu's bottom edge at the
		// view's top.
		int x = screenLocation[0] + (view.getWidth() - menuWidth) / 2;
		int y = screenLocation[1] - menuHeight;
		// The menu is shown below the view when the space above, less the header height, cannot
		// fit it. For example, with the view top at 250 px, a 150 px header and a 120 px menu, 250
		// - 150 - 120 = -20, so y becomes 250 plus the view height.
		if (screenLocation[1] - headHeight - menuHeight <= 0) { // 上方显示空间不够时
			ll_menu.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.chat_long_press_up_bg));
			y = screenLocation[1] + view.getHeight();
		} else {
			ll_menu.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.chat_long_press_down_bg));
		}
		try {
			longClickMenu.showAtLocation(view, Gravity.TOP
					| Gravity.START, x, y);
		} catch (Exception e) {
			// If showing fails, no dismiss will follow, so the flag is cleared here to keep taps
			// working.
			hasLongClickConsume = false;
			e.printStackTrace();
		}
	}
	
	/*** 功能点击事件 ***/
	private View.OnClickListener mFuntionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CrashTrail.getInstance().onClickEventEnter(v, LinkMessageViewHolder.class);
			// Only views with the id tv_menu act; a click on a view with any other id is ignored.
			switch (v.getId()) {
			case R.id.tv_menu:
				funtionClickMenu(v);
				break;
			default:
				break;
			}
		}
	};
	private void funtionClickMenu(View view) {
		Object[] objects = (Object[]) view.getTag();
		LongClickMenu menu = (LongClickMenu) objects[0];
		//点击菜单后清除菜单
		PopupWindow longClickMenu = (PopupWindow) objects[1];
		if (null != mContext && longClickMenu.isShowing())
			longClickMenu.dismiss();
		
		// Forward sends only the pressed article, copied into a ChatMessageForwardSlink whose
		// description falls back to the title when the link has none; every other action gets the
		// whole message in mCurUiMessage.
		Link link = (Link) objects[2];
		//转发时将link转换为ChatMessageForwardSlink
		ChatMessageForwardSlink client2 = new ChatMessageForwardSlink();
		client2.setTitle(link.getTitle());
		client2.setAlbum( link.getAlbum());
		client2.setUrl( link.getUrl());
		if(TextUtils.isEmpty(link.getDesc())) {
			client2.setDesc( link.getTitle());
		} else {
			client2.setDesc( link.getDesc());
		}
		
		if(menu instanceof LongClickMenuForward){
			// Actions run only when the session decorator is a NewAbstractChatFragment; otherwise
			// the click only dismisses the menu.
			if(chatSessionDecorator instanceof NewAbstractChatFragment){
				menu.click(client2,(NewAbstractChatFragment)chatSessionDecorator);
			}
		}else{
			if(chatSessionDecorator instanceof NewAbstractChatFragment){
				menu.click(mCurUiMessage,(NewAbstractChatFragment)chatSessionDecorator);
			} 
		}

	}

}
