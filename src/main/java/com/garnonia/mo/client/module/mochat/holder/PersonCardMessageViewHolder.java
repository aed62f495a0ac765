/*
 * Shows a shared personal contact card in a chat bubble and opens that person's profile when
 * tapped. The constructor finds the views and fixes the card width. onBind fills name, job,
 * department and avatar from the vcard message, then picks a left or right bubble by direction.
 * onMessageClick opens the profile for the card's jid and logs an event for the current chat type,
 * and the two menu builders decide which long-press actions the card offers.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuForward;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuMore;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuRecall;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;

import java.util.ArrayList;
import java.util.List;

public class PersonCardMessageViewHolder extends MessageViewHolder {


    private LinearLayout root;
    private TextView item_line1;
    private TextView item_line2;
    private TextView item_nickname;
    private RoundImageView item_userhead;
    private RelativeLayout root_show_layout;
    private MoAsyncTask.Tracker tracker;
    private String mJob;

    public PersonCardMessageViewHolder(Context context, View root, ChatSessionDecorator chatSessionDecorator) {
        super(context, root, chatSessionDecorator);
        initView(root);
        tracker = new MoAsyncTask.Tracker();
    }

    private void initView(View root) {

        this.root = (LinearLayout) root.findViewById(R.id.root);
        root_show_layout = (RelativeLayout) root.findViewById(R.id.root_show_layout);
        item_userhead = (RoundImageView) root.findViewById(R.id.item_userhead);
        item_nickname = (TextView) root.findViewById(R.id.item_nickname);
        item_line1 = (TextView) root.findViewById(R.id.item_line1);
        item_line2 = (TextView) root.findViewById(R.id.item_line2);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) root_show_layout.getLayoutParams();
        // Three fifths of the screen minus 25dp, with the integer division done before the
        // multiply. For example, a 1080px screen at 3x density gives 1080/5*3 = 648, minus 75 =
        // 573px. The existing params object is edited in place.
        layoutParams.width = CommScreenUtil.getScreenW() / 5 * 3 - CommScreenUtil.dp2px(25);

    }

    @Override
    protected boolean isShowBackground() {
        // Returns false; this holder sets the bubble drawable on root itself in onBind.
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.chat_message_item_personage_vcard;
    }

    @Override
    public void onBind(BaseChatMessage msg) {
        if (msg == null) {
            return;
        }
        ChatMessageVcard vcardMessage = (ChatMessageVcard) msg;
        if (vcardMessage == null) {
            return;
        }
        item_nickname.setText(vcardMessage.getmNickName());

        item_line1.setText(vcardMessage.getmJob());
        item_line2.setText(vcardMessage.getmDeptname());

        String album = vcardMessage.getmAlbum();
        // Type 0 is set on every bind, before the load, so a recycled view never keeps another
        // type. ic_contact_head_default is passed as the default resource for the album URL.
        item_userhead.setType(0);
        PAImage.getInstance(mContext).loadImageUrl(album, item_userhead, R.drawable.ic_contact_head_default);

        // Received cards use the left bubble and sent cards the right; setting it in both branches
        // keeps recycled rows correct.
        if (msg.isReceiveMessage()) {
            root.setBackgroundResource(R.drawable.chat_content_left_content_nopad_bg);
        } else {
            root.setBackgroundResource(R.drawable.chat_content_right_content_nopad_bg);
        }

    }

    @Override
    protected void onMessageClick(BaseChatMessage msg) {
        if (msg == null) {
            return;
        }
        ChatMessageVcard vcardMessage = (ChatMessageVcard) msg;
        // The jid is passed unchanged, together with true. The event below is logged after the
        // activity start for friends, room, private and secret chats; any other chat type logs
        // nothing.
        PersonInfoActivity.actionStart(mContext, vcardMessage.getmJid(), true);

        //事件统计 Record the events (Tap the personal business card)
        if ("friends".equals(mChatType)) {//单聊
            MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_singlechat), mContext.getString(R.string.labeild_clickcard));
        } else if ("room".equals(mChatType)) {//群聊
            MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_groupchat), mContext.getString(R.string.labeild_clickcard));
        } else if ("private".equals(mChatType)) {//私密单聊
            MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_privatesinglechat), mContext.getString(R.string.labeild_clickcard));
        } else if ("secret".equals(mChatType)) {//私密群聊
            MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_privategroupchat), mContext.getString(R.string.labeild_clickcard));

        }
    }

    @Override
    protected List<LongClickMenu> createNormalClickMenu() {

        List<LongClickMenu> longClickMenus = new ArrayList<>();

        // Private and secret chats offer only recall (when enableRecall allows) and delete. Other
        // chats add forward for messages not marked failed, and add more unless in search-content
        // mode or a public chat. Entries go in insertion order: forward, recall, delete, more.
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
        // The history menu always offers forward then more, with none of the checks used by the
        // normal menu.
        List<LongClickMenu> longClickMenus = new ArrayList<>();
        longClickMenus.add(new LongClickMenuForward());
        longClickMenus.add(new LongClickMenuMore());
        return longClickMenus;
    }
}
