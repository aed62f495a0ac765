/*
 * Renders a centred system notice in a chat and reacts to taps on it. onBind strips HTML from the
 * notice text and picks one of three looks. Text equal to the chat_security_msg string gets a lock
 * icon, a RED_ENVELOPE command gets a red-bag icon with its first "红包" made an orange clickable
 * span, and anything else hides the icon. Tapping the privacy notice opens the encryption dialog,
 * whose first listener calls moveToPrivateChat. Both dialog listeners log analytics keyed on the
 * chat type from the ChatPara captured at construction.
 */
package com.garnonia.mo.client.module.mochat.holder;

import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.ChatPara;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.base.CenterMessageViewHolder;
import com.garnonia.mo.client.module.mochat.httpmanger.QueryAndCreatGroupTask;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;

import java.util.List;

public class NoticeMessageViewHolder extends CenterMessageViewHolder {
    private TextView notice_content;
    /**
     * Chat parameters read once in the constructor. The tap, dialog and private-chat paths use its
     * type, jid, title and icon, and the tap path skips everything when it is null.
     */
    private ChatPara mChatPara;
    private ImageView ic_lock;//隐私锁图标

    public NoticeMessageViewHolder(Context context, View root, ChatSessionDecorator chatSessionDecorator) {
        super(context, root, chatSessionDecorator);
        notice_content = (TextView) root.findViewById(R.id.item_notice_content);
        ic_lock = (ImageView) root.findViewById(R.id.item_ic_lock);
        mChatPara = chatSessionDecorator.getChatParam();
    }

    @Override
    protected int getContentView() {
        return R.layout.gaizao_chat_message_item_noticeview;
    }

    @Override
    protected boolean isShowBackground() {
        return false;
    }

    @Override
    public void onBind(BaseChatMessage msg) {
        // Only notice messages are bound; null or any other type returns early and leaves the
        // views unchanged.
        if (msg == null || !(msg instanceof ChatMessageNotice)) {
            return;
        }
        ChatMessageNotice noticMessage = (ChatMessageNotice) msg;

        // Html.fromHtml drops tags and decodes entities, so the comparisons below run on the
        // displayed plain text rather than the raw markup.
        String content = Html.fromHtml(noticMessage.getMsgContent()).toString();
        notice_content.setText(content);
        // Plain text is set first, so every branch shows the content, including a red-envelope
        // notice without the keyword. The privacy case needs exact equality with the localized
        // string.
        if(!TextUtil.isEmpty(content)&&content.equals(mContext.getResources().getString(R.string.chat_security_msg))) {
            UiUtilities.setVisibilitySafe(ic_lock, View.VISIBLE);
            ic_lock.setBackgroundResource(R.drawable.chat_ic_lock);
        }else if(!TextUtils.isEmpty(noticMessage.getmCommand()) && "RED_ENVELOPE".equals(noticMessage.getmCommand())){
            ic_lock.setBackgroundResource(R.drawable.pic_redbag_small);
            UiUtilities.setVisibilitySafe(ic_lock, View.VISIBLE);
            SpannableString spanableInfo = new SpannableString(content);
            int index = content.indexOf("红包");
            if(index != -1) {
                // The span covers only the first occurrence of the two-character keyword, from
                // index to index + 2; e.g. with the keyword at index 3 the span is [3, 5).
                spanableInfo.setSpan(new Clickable(redPacketClickListener), index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                notice_content.setText(spanableInfo);
            }
        } else {
            // Hiding here matters for recycled rows, because both branches above make the icon
            // visible and nothing else resets it.
            UiUtilities.setVisibilitySafe(ic_lock, View.GONE);
        }
    }

    @Override
    protected void onMessageClick(BaseChatMessage msg) {
        // Cast without a type check. The same HTML-stripped equality test as onBind decides
        // whether this is the privacy notice; taps on any other notice do nothing.
        ChatMessageNotice noticMessage = (ChatMessageNotice) msg;
        String msgContent = Html.fromHtml(noticMessage.getMsgContent()).toString();
        if(!TextUtil.isEmpty(msgContent)&&msgContent.equals(mContext.getResources().getString(R.string.chat_security_msg))) {
            if(mChatPara != null) {
                showDialog();
                //事件统计 Record the events (Privacy messages)
                if("friends".equals(mChatType)){//单聊
                    MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_singlechat), mContext.getString(R.string.labeild_encrypttip));
                } else if("room".equals(mChatType)){//群聊
                    MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_groupchat), mContext.getString(R.string.labeild_encrypttip));
                }
            }
        }
    }

    /**
     * isGroup is passed to the dialog factory. The first listener opens the private chat and logs
     * the private-chat event, while the second only logs the confirm event; each splits the event
     * by friends versus room.
     */
    private void showDialog() {
        boolean isGroup = mChatPara.getType().equals("room");
        DialogFactory.ShowEncryptMessageDialog(mContext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, NoticeMessageViewHolder.class);
                moveToPrivateChat();
                // Record the events (Privacy chat in the confirmation box)
                if ("friends".equals(mChatPara.getType())) {//单聊
                    MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_singlechat_encrypttip), mContext.getString(R.string.labeild_singlechat_encrypttip_privatechat));
                } else if ("room".equals(mChatPara.getType())) {//群聊
                    MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_groupchat_encrypttip), mContext.getString(R.string.labeild_groupchat_encrypttip_privatechat));
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, NoticeMessageViewHolder.class);
                // Record the events (Click position on the confirmation box)
                if ("friends".equals(mChatPara.getType())) {//单聊
                    MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_singlechat_encrypttip), mContext.getString(R.string.labeild_singlechat_encrypttip_sure));
                } else if ("room".equals(mChatPara.getType())) {//群聊
                    MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_groupchat_encrypttip), mContext.getString(R.string.labeild_groupchat_encrypttip_sure));
                }
            }
        }, isGroup);
    }

    private void moveToPrivateChat() {
        if(mChatPara != null){
            // Single chats open ChatActivity directly with type "private" and a table name derived
            // from the jid. Group chats hand off to QueryAndCreatGroupTask started with
            // executeParallel, and any other type does nothing.
            if (mChatPara.getType().equals("friends")) {
                ChatActivity.actionStart(mContext,
                        CommonUtils.getChatTableName(mChatPara.getJid()), "private", mChatPara.getTitle(),
                        mChatPara.getIconUlr(), mChatPara.getUmId());
            } else if (mChatPara.getType().equals("room")) {
                QueryAndCreatGroupTask queryAndCreatGroupTask = new QueryAndCreatGroupTask(mContext, mChatPara.getJid(), mChatPara.getTitle());
                queryAndCreatGroupTask.executeParallel();
            }
        }
    }

    /**
     * Target of the red-envelope span; it only logs the click through CrashTrail and starts no
     * further action.
     */
    private View.OnClickListener redPacketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, NoticeMessageViewHolder.class);
        }
    };

    /**
     * Forwards span clicks to the wrapped listener. As an inner class it can reach mContext to
     * resolve the span colour.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener l){
            mListener = l;
        }

        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the colour is set and super is not called, so the span is drawn in color_ff8e00
            // without ClickableSpan's default underline.
            ds.setColor(mContext.getResources().getColor(R.color.color_ff8e00));
        }
    }

    @Override
    protected List<LongClickMenu> createNormalClickMenu() {
        // Both the normal and the history menu builders return null instead of a list of entries.
        return null;
    }

    @Override
    protected List<LongClickMenu> createChatHistoryMenu() {
        return null;
    }
}
