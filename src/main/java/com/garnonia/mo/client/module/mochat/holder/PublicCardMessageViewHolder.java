/*
 * Shows a shared public-account card in a chat bubble and opens the account's detail page when
 * tapped. onBind sets the nickname, trims the avatar URL and loads it with needCookie set, then
 * picks a left or right bubble by direction. onMessageClick reduces the card's jid to its username
 * before starting the detail activity. Its long-press menu rules are the same as the personal card
 * holder's.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountDetailActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;

import java.util.ArrayList;
import java.util.List;

public class PublicCardMessageViewHolder extends MessageViewHolder {
    private LinearLayout containview;
    private HeadRightAngleThirtySixImageView headView;
    private TextView nickNameView;

    public PublicCardMessageViewHolder(Context context, View root, ChatSessionDecorator chatSessionDecorator) {
        super(context, root, chatSessionDecorator);
        initView(root);
    }

    private void initView(View root) {
        nickNameView = (TextView) root.findViewById(R.id.item_public_nickname);
        headView = (HeadRightAngleThirtySixImageView) root.findViewById(R.id.item_public_userhead);
        containview = (LinearLayout) root.findViewById(R.id.item_public_containview);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)containview.getLayoutParams();
        // Fixed at three fifths of the screen width with the integer division first; e.g. 1080px
        // gives 1080/5*3 = 648px, and 1082px also gives 648.
        layoutParams.width = CommScreenUtil.getScreenW()/5*3;
    }

    @Override
    protected boolean isShowBackground() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.chat_message_item_vcard;
    }

    @Override
    public void onBind(BaseChatMessage msg) {
        if (msg == null) {
            return;
        }
        ChatMessageVcard vcardMessage = (ChatMessageVcard) msg;
        if (!TextUtil.isEmpty(vcardMessage.getmNickName())) {
            nickNameView.setText(vcardMessage.getmNickName());
        } else {
            // An empty nickname clears the text explicitly, so a recycled row does not keep the
            // previous card's name.
            nickNameView.setText("");
        }
        String albumUrl = vcardMessage.getmAlbum();
        if (!TextUtil.isEmpty(albumUrl)) {
            // Keeps only the part before the first "imageView" and drops what follows; e.g.
            // "a.png?imageView/1" becomes "a.png?". A URL without that marker is used whole, and
            // the split runs only when TextUtil.isEmpty reports non-empty.
            albumUrl = albumUrl.split("imageView")[0];
        }
        ImageData img = new ImageData();
        img.url = albumUrl;
        // Display and download URLs are the same trimmed address, with public_account_default_icon
        // as resId. The load is skipped when the head view is not found in the layout.
        img.downloadUrl = img.url;
        img.resId = R.drawable.public_account_default_icon;
        img.needCookie = true;
        if (headView != null) {
            headView.loadImage(img);
        }
        // Received cards use the left bubble and sent cards the right, set in both branches for
        // recycled rows.
        if (msg.isReceiveMessage()) {
            containview.setBackgroundResource(R.drawable.chat_content_left_content_nopad_bg);
        } else {
            containview.setBackgroundResource(R.drawable.chat_content_right_content_nopad_bg);
        }
    }

    @Override
    protected void onMessageClick(BaseChatMessage msg) {
        if (msg == null) {
            return;
        }

        ChatMessageVcard vcardMessage = (ChatMessageVcard) msg;
        // JidManipulator reduces the card's jid to its username part. That username, not the full
        // jid, identifies the account for the detail page, along with the nickname.
        String jid = JidManipulator.Factory.create().getUsername(vcardMessage.getmJid());
        PublicAccountDetailActivity.actionStart(mContext, jid, vcardMessage.getmNickName());
    }

    @Override
    protected List<LongClickMenu> createNormalClickMenu() {

        List<LongClickMenu> longClickMenus = new ArrayList<>();

        // Private and secret chats get recall when enableRecall allows, plus delete. Others get
        // forward for non-failed messages, recall, delete, and more outside search-content mode
        // and public chats.
        if ("private".equals(mChatType) || "secret".equals(mChatType)) {
            if (enableRecall()) {
                longClickMenus.add(new LongClickMenuRecall());
            }
            longClickMenus.add(new LongClickMenuDelete());
        } else {
            if (isNotFailedMsg()) {
                longClickMenus.add(new LongClickMenuForward());
            }
            if (enableRecall()) {
                longClickMenus.add(new LongClickMenuRecall());
            }
            longClickMenus.add(new LongClickMenuDelete());
            if (isNotSearchContentMode() && isNotPublicChat()) {
                longClickMenus.add(new LongClickMenuMore());
            }
        }
        return longClickMenus;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        // History mode always lists forward then more, with no checks.
        List<LongClickMenu> longClickMenus = new ArrayList<>();
        longClickMenus.add(new LongClickMenuForward());
        longClickMenus.add(new LongClickMenuMore());
        return longClickMenus;
    }
}
