/*
 * Shows a chat message that carries a forwarded link as a card with a title, a description and a
 * thumbnail, and handles taps and long-press menus for it. The constructor looks up the card's
 * views once and builds a shared 45dp image config. onBind then fills those views for each message
 * and picks the bubble side. onMessageClick opens the link in a web page and logs the click, while
 * the two menu builders decide which long-press actions appear and in what order.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.garnonia.mo.client.module.mochat.util.DealUrlToForwardMessageTask;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;

import java.util.ArrayList;
import java.util.List;

public class ForwardSlinkMessageViewHolder extends MessageViewHolder {
   
	private TextView titleView;
    private ImageView albumView;
    private TextView descView;
	private LinearLayout contentView ;
	/**
	 * Reused across every bind: a 45dp square request that carries the link-share drawable id as
	 * its default image.
	 */
	private ImageConfig imageConfig;

	public ForwardSlinkMessageViewHolder(Context context, View itemView, ChatSessionDecorator chatSessionDecorator) {
		super(context, itemView,chatSessionDecorator);
		initView(itemView);
	}

	/**
	 * Must run in the constructor before any onBind, which dereferences these views. It also fixes
	 * the card width at three fifths of the screen using integer math, for example 1080 / 5 * 3 =
	 * 648 px.
	 */
	private void initView(View view){
		titleView = (TextView) view.findViewById(R.id.forwardslink_title);
    	descView = (TextView) view.findViewById(R.id.forwardslink_desc);
    	albumView = (ImageView) view.findViewById(R.id.forwardslink_album);
    	contentView = (LinearLayout) view.findViewById(R.id.forwardslink_contentview);
    	imageConfig = new ImageConfig();
        imageConfig.mWidht = CommScreenUtil.dp2px(45);
        imageConfig.mHeight = CommScreenUtil.dp2px(45);   
        imageConfig.mDefaultResId = R.drawable.friendcircle_share_link;
        ((FrameLayout.LayoutParams)contentView.getLayoutParams()).width = CommScreenUtil.getScreenW()/5*3;
	}
	@Override
	protected boolean isShowBackground() {
		return false;
	}

	@Override
	protected int getContentView() {
		return R.layout.gaizao_chat_message_item_forwardslinkview;
	}

	@Override
	public void onBind(BaseChatMessage baseMessage) {
			// A null message returns without touching the views, so they keep whatever the
			// previous bind left in them.
			if(baseMessage == null){
				return ;
				}
			ChatMessageForwardSlink forwardSlink = (ChatMessageForwardSlink)baseMessage;
			if(forwardSlink!=null){
				 // The conversion task is built only for URL-text messages shown inside a
				 // NewAbstractChatFragment, and it runs before the title and description are read
				 // below.
				 if(forwardSlink.isUrlText()
            		 &&chatSessionDecorator instanceof NewAbstractChatFragment){
            	 DealUrlToForwardMessageTask task = new DealUrlToForwardMessageTask(baseMessage,mContext,(NewAbstractChatFragment)chatSessionDecorator);
            	 task.run();
             }
				 // When both title and description are present, both are shown. Otherwise the
				 // title view is hidden and the description view shows whichever is non-empty,
				 // preferring the description. For example, title "News" with an empty description
				 // shows "News" in the description view.
				 if(!TextUtils.isEmpty(forwardSlink.getTitle())&&!TextUtils.isEmpty(forwardSlink.getDesc())){ 
					 UiUtilities.setVisibilitySafe(titleView, View.VISIBLE);
					 titleView.setText(forwardSlink.getTitle());
					 descView.setText(forwardSlink.getDesc());
				 }else{
					 UiUtilities.setVisibilitySafe(titleView, View.GONE);
					 descView.setText(TextUtils.isEmpty(forwardSlink.getDesc())?forwardSlink.getTitle():forwardSlink.getDesc());
				 }
				// links shared from the app itself show the app icon instead of a loaded album
				if((forwardSlink.getTitle() != null&&forwardSlink.getTitle().equals(mContext.getString(R.string.share_title)))
						||(forwardSlink.getUrl() != null&&forwardSlink.getUrl().contains("happy/mo.html")&&mContext.getString(R.string.share_title_2).equals(forwardSlink.getTitle()))
						 ){
					albumView.setImageResource(R.drawable.ic_launcher_pingan);
				}else{
				 	// Every other link loads its album URL at 45dp, using the shared config.
				 	PAImage.getInstance(mContext).loadImageUrl(forwardSlink.getAlbum(),imageConfig, albumView);
				}
			}
	  
	    // Received messages get the left bubble and sent ones the right-hand link bubble.
	    if(forwardSlink!=null&&forwardSlink.isReceiveMessage()){
	    	contentView.setBackgroundResource(R.drawable.chat_content_left_content_bg);
	    }else{
	    	contentView.setBackgroundResource(R.drawable.chat_content_right_forwardslinkcontent_bg);
	    }
	}


	@Override
	protected void onMessageClick(BaseChatMessage baseMessage) {
		ChatMessageForwardSlink forwardSlink = (ChatMessageForwardSlink)baseMessage;
		if(forwardSlink!=null){
			boolean isCanForward = true;
            // Private and secret chats open the page with forwarding turned off.
            if(mChatType.equals("private") || mChatType.equals("secret")) {
               isCanForward = false;
            }
            // The page opens only while this flag is set; otherwise a tap only logs the event
            // below.
            if(WebViewTools.isNewWebView){
            	  WebViewActivity.actionStart(mContext, forwardSlink.getUrl(), forwardSlink.getTitle(), false,isCanForward);
            }
           
			// The click is logged under a label derived from the chat type.
			MoTCAgent.onEvent(mContext,ChatTDUtils.getType(mContext,mChatType), mContext.getString(R.string.labeild_clicklink));
		}
	}	
	
	@Override
	protected List<LongClickMenu> createNormalClickMenu() {
		List<LongClickMenu> menu = new ArrayList<LongClickMenu>();
		 // Limited chats offer only recall, when it is allowed, and delete. Other chats add
		 // forward for messages that did not fail, then recall, delete, and More outside search
		 // mode in non-public chats. The order of the adds is the order of the menu.
		 if(isLimitChat()){
			 if (enableRecall()) {
				 menu.add(new LongClickMenuRecall());
			 }
			 menu.add(new LongClickMenuDelete());
		 }else{
			 if (isNotFailedMsg()) {
		            menu.add(new LongClickMenuForward());
		     }
		     if(enableRecall()) {
		            menu.add(new LongClickMenuRecall());
		     }
		     menu.add(new LongClickMenuDelete());
		     if(isNotSearchContentMode() && isNotPublicChat()) {
		            menu.add(new LongClickMenuMore());
		     }
		 }
        return menu;
	}

	@Override
	protected List<LongClickMenu> createChatHistoryMenu() {
		// History view always offers forward then More, whatever the message state.
		List<LongClickMenu> menu = new ArrayList<LongClickMenu>();
        menu.add(new LongClickMenuForward());
        menu.add(new LongClickMenuMore());
        return menu;
	}

}
