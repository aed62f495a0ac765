/*
 * Shows a public-account link card with a title, an optional description and an album image, as a
 * centered message without a bubble background. onBind fills the three views from the
 * PublicAccountLink of a ChatMessageSLink. onMessageClick opens that link's URL in
 * WebViewActivity, but only when the new WebView is enabled. Long press offers forward, delete
 * and, outside search mode and public chats, More. Chat-history mode gets no menu list.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.CenterMessageViewHolder;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSLink;
import com.pingan.paimkit.module.chat.bean.message.model.PublicAccountLink;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业公众号消息展示viewholder
 */
public class SlinkMessageViewHolder extends CenterMessageViewHolder {
	
	/** 标题 */
	private TextView titleView;
	
	/** 描述 */
	private TextView descView;
	
	/** 图片 */
	private ImageView albumView;

    public SlinkMessageViewHolder(Context context, View itemView,
                                  ChatSessionDecorator sessionDecorator) {
        super(context, itemView,sessionDecorator);
        initView(itemView);
    }
    
    private void initView(View itemView) {
        this.titleView = (TextView) itemView.findViewById(R.id.slink_title);
        this.descView = (TextView) itemView.findViewById(R.id.slink_desc);
        this.albumView = (ImageView) itemView.findViewById(R.id.slink_album);
    }
    
    @Override
    protected boolean isShowBackground() {
    	return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.chat_message_item_slinkview;
    }
    
    @Override
    public void onBind(BaseChatMessage msg) {
    	if (msg == null) return;
    	// The message is cast without a type check, so only ChatMessageSLink items may be bound
    	// here. A null link leaves the views showing whatever they held before.
    	final ChatMessageSLink sLinkMsg = (ChatMessageSLink)msg;
    	PublicAccountLink publicAccountLink = sLinkMsg.getPublicAccountLink();
    	if(publicAccountLink!=null){
    		// The title is set as given; after the description, the album URL is loaded into
    		// albumView through PAImage, with default_center as the placeholder drawable.
    		titleView.setText(publicAccountLink.getTitle());
			// An empty description hides descView so the card collapses. The else branch makes it
			// visible again, so a rebound view shows a later message's description.
			if (TextUtils.isEmpty(publicAccountLink.getDesc())){
				UiUtilities.setVisibilitySafe(descView, View.GONE);
			} else{
				UiUtilities.setVisibilitySafe(descView, View.VISIBLE);
				descView.setText(publicAccountLink.getDesc());
			}
    		/**
    		 * 加载图片
    		 */
    		PAImage.getInstance(mContext).loadImageUrl(
    				publicAccountLink.getAlbum(),
    				albumView, R.drawable.default_center);
    	}
    }

    @Override
    protected void onMessageClick(BaseChatMessage msg) {
    	/**
    	 * 只有新版WebView才可以打开页面
    	 */
    	PublicAccountLink publicAccountLink = ((ChatMessageSLink)msg).getPublicAccountLink();
    	// A click does nothing unless the link exists, its URL is non-empty and
    	// WebViewTools.isNewWebView is set. The link title is passed as the page title, along with
    	// two fixed true flags.
    	if(publicAccountLink != null
    			&& !TextUtils.isEmpty(publicAccountLink.getUrl())
    			&& WebViewTools.isNewWebView){
    		WebViewActivity.actionStart(mContext,
    				publicAccountLink.getUrl(), publicAccountLink.getTitle(),
    				true, true);
    	}
    }

    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
        menus.add(new LongClickMenuForward());
    	menus.add(new LongClickMenuDelete());
    	if (isNotSearchContentMode() && isNotPublicChat()) {
    		menus.add(new LongClickMenuMore());
    	}
        return menus;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        // Chat-history mode gets null rather than an empty list.
        return null;
    }
}
