/*
 * Backs a chat RecyclerView with a single list of messages and turns each message into a row view.
 * getItemViewType reads a message's content type, its direction (sent or received) and whether it
 * quotes a source message, and picks one of the integer view-type ids below. onCreateViewHolder
 * maps that id to a holder class and a sent, received or centered layout, and getHolder builds the
 * holder by reflection. Insert, update, recall and delete calls change the list and send the
 * matching RecyclerView notification. showRadioButton, hideRaidoButton and getCheckChatMessages
 * share a selection map and control the bottom tool menu of the owning fragment during
 * multi-select.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.holder.AudioMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.ForwardSlinkMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.ImageMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.LinkMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.LocationMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.MergeForwardMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.NoticeMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.PersonCardMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.PublicCardMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.ReplyAudioMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.ReplyImageMessafeViewHolder;
import com.garnonia.mo.client.module.mochat.holder.ReplyTextMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.ReplyUnknowMessageViewHoler;
import com.garnonia.mo.client.module.mochat.holder.SlinkMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.TemplateMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.TextMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.TieTuMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.UnKnowMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.VideoMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.base.MessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.bean.IContact;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/***
 *@function 消息整体对齐的适配器
 */
public class NewChatMsgAdapter<MESSAGE extends BaseChatMessage> extends RecyclerView.Adapter<MessageViewHolder> {

    /**
     * Log tag, used with PALog in addReceiveMessage.
     */
    private static final String TAG = "NewChatMsgAdapter";
    private Context mContext;
    /**
     * Backing list that every position-based method reads; it is a Vector created in the
     * constructor and it is never replaced.
     */
    private List<MESSAGE> mMsgList;
    /**
     * Keys are normalized notice texts already shown. A key's value is only ever set to true, so a
     * key that is present means a duplicate notice.
     */
    private HashMap<String, Boolean> mFilterRepeatMap = new HashMap<String, Boolean>();
    private ChatSessionDecorator chatSessionDecorator;
    /**
     * Create time of the first unread message; -1 disables the unread marker in isUnreadTips.
     */
    private long mFirstUnreadMsgCST = -1L;//第一未读消息

    /**
     * Click-menu mode passed to each holder when it is created; showRadioButton treats value 1 as
     * the mode that hides the delete menu.
     */
    private int modeCode = 0;//点击菜单模式
    /**
     * Minimum gap in milliseconds between two permission dialogs shown by displayDiolog.
     */
    private static final int FAST_CLICK_DELAY_TIME =2000;  // 快速点击间隔 2秒
    public  static  final int MERGE_SELECT_MAX_SIZE =100;
    /**
     * Selection state for multi-select mode. The key is a message and the value is whether it is
     * checked. Insertion order is kept, but getCheckChatMessages re-sorts the result.
     */
    public  LinkedHashMap<BaseChatMessage,Boolean> mMessageLinkedHashMap=new LinkedHashMap<BaseChatMessage,Boolean>();
    /**
     * Set true by showRadioButton and false by hideRaidoButton.
     */
    public  boolean mFlagShowRadioButton ;
    /**
     * Set true by showRadioButton; nothing in this class clears it.
     */
    public  boolean needAlertForMerge;

    /**
     * View-type ids shared by getItemViewType and onCreateViewHolder. Most come in send/receive
     * pairs that use the same holder class with the send or the receiver layout; types without a
     * pair use the centered layout.
     */
    private final int CONTENT_TYPE_SEND_UNKOWN = 0;//UnKnowMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_UNKOWN = 1;
    private final int CONTENT_TYPE_NOTICE = 2;//NoticeMessageViewHolder
    private final int CONTENT_TYPE_SEND_TEXT = 3;//TextMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_TEXT = 4;
    private final int CONTENT_TYPE_SEND_IMAGE = 5;//ImageMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_IMAGE = 6;
    private final int CONTENT_TYPE_SEND_AUDIO = 7;//AudioMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_AUDIO = 8;
    private final int CONTENT_TYPE_SEND_VIDEO = 9;//VideoMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_VIDEO = 10;
    private final int CONTENT_TYPE_SEND_LOCATION = 11;//LocationMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_LOCATION = 12;
    private final int CONTENT_TYPE_SEND_CARD = 13;//PublicCardMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_CARD = 14;
    private final int CONTENT_TYPE_SEND_TIETU = 15;//TieTuMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_TIETU = 16;
    private final int CONTENT_TYPE_LINK = 17;//LinkMessageViewHolder
    private final int CONTENT_TYPE_SLINK = 18;//SlinkMessageViewHolder
    private final int CONTENT_TYPE_SEND_FORWARDSLINK = 19;//ForwardSlinkMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_FORWARDSLINK = 20;
    private final int CONTENT_TYPE_SEND_PERSONAGE_CARD = 21;//PersonCardMessageViewHolder
    private final int CONTENT_TYPE_RECEIVE_PERSONAGE_CARD = 22;
    private final int CONTENT_TYPE_SEND_EMAIL = 23;
    private final int CONTENT_TYPE_RECEIVE_EMAIL = 24;
    private final int CONTENT_TYPE_SEND_REPLY_AUDIO =25;
    private final int CONTENT_TYPE_RECEIVE_REPLY_AUDIO =26;//ReplyAudioMessageViewHolder
    private final int CONTENT_TYPE_SEND_MERGE_FORWARD = 27;
    private final int CONTENT_TYPE_RECEIVE_MERGE_FORWARD = 28;
    private final int CONTENT_TYPE_SEND_REPLY_IMAGE = 29;//ReplyImageMessafeViewHolder
    private final int CONTENT_TYPE_RECEIVE_REPLY_IMAGE = 30;
    private final int CONTENT_TYPE_SEND_VOTE = 31;
    private final int CONTENT_TYPE_RECEIVE_VOTE = 32;
    private final int CONTENT_TYPE_TEMPLATE = 33;//TemplateMessageViewHolder
    private final int CONTENT_TYPE_SEND_SEAFILE = 36;
    private final int CONTENT_TYPE_RECEIVE_SEAFILE = 37;
    private final int CONTENT_TYPE_SEND_REPLY_TEXT = 38;//REPLY_TEXT_SEND
    private final int CONTENT_TYPE_RECEIVE_REPLY_TEXT = 39;
    private final int CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_TEXT = 40;//REPLY_AUDIO_FOR_TEXT_SEND
    private final int CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_IMAGE = 41;//REPLY_AUDIO_FOR_IMAGE_SEND
    private final int CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_AUDIO = 42;
    private final int CONTENT_TYPE_RECEIVE_REPLY_UNKNOWN = 43;
    private final int CONTENT_TYPE_SEND_REPLY_UNKNOWN  = 44;


    private boolean mShowGroupMemberNickName;
    /**
     * Time of the last permission dialog, in System.currentTimeMillis units; 0 lets the first
     * dialog show at once.
     */
    private long lastClickTime=0l;//点击事件间隔不小于2秒
    private LinearLayoutManager mLayoutManager;

    /**
     * Stored only so other code can fetch it through getLayoutManager; the adapter itself does not
     * read it.
     */
    public void setLayoutManager(LinearLayoutManager manager) {
        mLayoutManager = manager;
    }

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }


    /**
     * Starts with an empty list; setData or the add methods fill it.
     */
    public NewChatMsgAdapter(Context context, ChatSessionDecorator chatSessionDecorator) {
        mContext = context;
        mMsgList = new Vector<MESSAGE>();
        this.chatSessionDecorator = chatSessionDecorator;
    }


    /**
     * Copies the elements into the adapter's own list, so the caller's list is not kept. A null or
     * empty argument clears all rows. Either way the whole list is redrawn.
     */
    public void setData(List<MESSAGE> list) {
        if (list != null && list.size() > 0) {
            mMsgList.clear();
            for (MESSAGE msg : list) {
                mMsgList.add(msg);
            }
        } else {
            mMsgList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Sent messages are always appended, so the inserted position is the new last index; for
     * example, a list of size 5 announces an insert at index 4.
     */
    public void addSendMessage(MESSAGE message) {
        mMsgList.add(message);
        notifyItemRangeInserted(mMsgList.size() - 1, 1);
    }

    /**
     * Receives an incoming message. Duplicate role-setting notices are dropped, offline messages
     * and recall notices are placed by create time, and all other messages are appended.
     */
    public void addReceiveMessage(MESSAGE message) {
        if (message != null && message.getMsgContentType() == MsgContentType.CONTENT_TYPE_NOTICE) {
            PALog.i(TAG,"addReceiveMessage -> " + ((ChatMessageNotice)message).getMsgContent());
            String oriMessage = ((ChatMessageNotice)message).getMsgContent();
            // The same keyword test is repeated on the next line; this line only logs its result.
            PALog.i(TAG,"contains -> " + ((oriMessage.contains("设置") && (oriMessage.contains("秘书") || oriMessage.contains("主持人")))));
            if (oriMessage.contains("设置") && (oriMessage.contains("秘书") || oriMessage.contains("主持人"))) {
                // Builds the duplicate key by replacing a fixed literal in the notice with the
                // current user's nickname, so two forms of the same notice give one key.
                String key = oriMessage.replace("您", PMDataManager.getInstance().getNickname());
                PALog.i(TAG,"key -> " + key);
                // The first notice with this key is recorded and shown. A later notice with the
                // same key finds true and returns before anything is inserted.
                if(mFilterRepeatMap.get(key) == null) {
                    mFilterRepeatMap.put(key, true);
                } else if(mFilterRepeatMap.get(key)) {
                    return;
                }
            }
        }

        //离线消息和撤回通知按创建时间插入
        if (message.isoffLineMessage() || (message instanceof ChatMessageNotice && ((ChatMessageNotice)message).getmCommand().equalsIgnoreCase("RECALL_MSG"))) {
            // Offline messages and recall notices can arrive out of order. For example, with
            // create times [10, 20, 30] a message at 25 goes to index 2, in front of 30.
            int position = getMessagePositionByCreateCST(message.getMsgCreateCST());
            if(position > -1) {
                mMsgList.add(position, message);
                notifyItemRangeInserted(position, 1);
                return;
            }
        }
        // Reached when the message is not time-ordered, or when no existing message is newer
        // (position -1); the message is then appended at the end.
        mMsgList.add(message);
        notifyItemRangeInserted(mMsgList.size() - 1, 1);
    }

    /**
     * Finds the row by packet id and swaps in the new object. When the id is not in the list,
     * nothing is redrawn, but the error dialog check still runs.
     */
    public void updateMessage(MESSAGE message) {
        int position = getMessagePositionById(message.getMsgPacketId());
        if (position >= 0) {
            mMsgList.set(position, message);
            notifyItemChanged(position);
        }
        displayDiolog(message);
    }

    /**
     * Shows a two-button dialog when the send error code is 640. The dialog text and button labels
     * are passed as escaped string literals.
     */
    private void displayDiolog(MESSAGE newMessage) {
        PALog.e("getSendErrorCode:==","newMessage1="+newMessage.getSendErrorCode());
        if (newMessage != null && 640 == newMessage.getSendErrorCode()) {
            // Throttles the dialog. For example, updates at t=0 ms and t=1500 ms show one dialog,
            // and an update at t=2100 ms shows another.
            if(System.currentTimeMillis()-lastClickTime>=FAST_CLICK_DELAY_TIME){//时间间隔需要>=2秒
                lastClickTime=System.currentTimeMillis();
                DialogFactory.chooseDialog(mContext,
                        "\u60a8\u6682\u65e0\u6743\u9650\u548c\u5bf9\u65b9\u804a\u5929,\u8bf7\u5148\u901a\u8fc7\u804a\u5929\u7533\u8bf7\u6216\u8054\u7cfb\u79d8\u4e66\u5904\u7406",
                        "\u786e\u5b9a", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Both button listeners only report the click view to CrashTrail;
                                // any dismissal is left to DialogFactory.
                                CrashTrail.getInstance().onClickEventEnter(v, NewChatMsgAdapter.class);
                            }
                        }, "\u804a\u5929\u7533\u8bf7", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, NewChatMsgAdapter.class);
                            }
                        });
            }

        }
    }

    /**
     * A position equal to the list size is treated as the last row. With 5 items, delete(5)
     * removes index 4, and delete(3) removes index 3.
     */
    public void delete(int pos) {
        int index = pos == mMsgList.size() ? (pos - 1) : pos;
        mMsgList.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Removes by equality. The index is read before removal so the right row is announced to
     * RecyclerView.
     */
    public void delete(BaseChatMessage msg) {
        int position = mMsgList.indexOf(msg);
        mMsgList.remove(msg);
        notifyItemRemoved(position);
    }

    /**
     * A recalled message is removed by packet id. When the id is absent nothing changes.
     * addReceiveMessage may separately insert a recall notice by time.
     */
    public void updateMessageRecall(MESSAGE message) {
        int position = getMessagePositionById(message.getMsgPacketId());
        if (position >= 0) {
            mMsgList.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * 根据消息创建时间获取消息在列表中的插入位置（第一条创建时间更晚的消息），没有则返回-1
     */
    private int getMessagePositionByCreateCST(long time) {
        // Linear scan that returns the first index whose create time is strictly later. Equal
        // times do not match, so a new message goes after existing messages with the same time.
        for(int index = 0; index < mMsgList.size(); index++) {
            if(mMsgList.get(index).getMsgCreateCST() > time) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the first row whose packet id has the same characters as the argument, or -1 when no
     * row matches; each call scans the whole list.
     */
    private int getMessagePositionById(String packetId) {
        for(int index = 0; index < mMsgList.size(); index++) {
            if(mMsgList.get(index).getMsgPacketId().contentEquals(packetId)) {
                return index;
            }
        }
        return -1;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageViewHolder holder;
        switch (viewType) {
            case CONTENT_TYPE_SEND_UNKOWN:
                holder = getHolder(parent, UnKnowMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_UNKOWN:
                holder = getHolder(parent, UnKnowMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_NOTICE:
                holder = getHolder(parent, NoticeMessageViewHolder.class, R.layout.chat_center_message_view);
                break;
            case CONTENT_TYPE_SEND_TEXT:
                holder = getHolder(parent, TextMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_TEXT:
                holder = getHolder(parent, TextMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_IMAGE:
                holder = getHolder(parent, ImageMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_IMAGE:
                holder = getHolder(parent, ImageMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_REPLY_IMAGE:
                holder = getHolder(parent, ReplyImageMessafeViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_REPLY_IMAGE:
                holder = getHolder(parent, ReplyImageMessafeViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_AUDIO:
                holder = getHolder(parent, AudioMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_AUDIO:
                holder = getHolder(parent, AudioMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_VIDEO:
                holder = getHolder(parent, VideoMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_VIDEO:
                holder = getHolder(parent, VideoMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_LOCATION:
                holder = getHolder(parent, LocationMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_LOCATION:
                holder = getHolder(parent, LocationMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_CARD:
                holder = getHolder(parent, PublicCardMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_CARD:
                holder = getHolder(parent, PublicCardMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_TIETU:
                holder = getHolder(parent, TieTuMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_TIETU:
                holder = getHolder(parent, TieTuMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_LINK:
                holder = getHolder(parent, LinkMessageViewHolder.class, R.layout.chat_center_message_view);
                break;
            case CONTENT_TYPE_SLINK:
                holder = getHolder(parent, SlinkMessageViewHolder.class, R.layout.chat_center_message_view);
                break;
            case CONTENT_TYPE_SEND_FORWARDSLINK:
                holder = getHolder(parent, ForwardSlinkMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_FORWARDSLINK:
                holder = getHolder(parent, ForwardSlinkMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_PERSONAGE_CARD:
                holder = getHolder(parent, PersonCardMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_PERSONAGE_CARD:
                holder = getHolder(parent, PersonCardMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_MERGE_FORWARD:
                holder = getHolder(parent, MergeForwardMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_MERGE_FORWARD:
                holder = getHolder(parent, MergeForwardMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_TEMPLATE:
                holder = getHolder(parent, TemplateMessageViewHolder.class, R.layout.chat_center_message_view);
                break;
            case CONTENT_TYPE_SEND_REPLY_TEXT:
                holder = getHolder(parent, ReplyTextMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_REPLY_AUDIO:
                holder = getHolder(parent, ReplyAudioMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_REPLY_TEXT:
                holder = getHolder(parent, ReplyTextMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
            // The three sent audio-reply types share one holder and layout; getItemViewType only
            // splits them by the quoted message's type.
            case CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_TEXT:
                holder = getHolder(parent, ReplyAudioMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_IMAGE:
                holder = getHolder(parent, ReplyAudioMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_AUDIO:
                holder = getHolder(parent, ReplyAudioMessageViewHolder.class, R.layout.chat_send_message_view);
                break;
            case CONTENT_TYPE_RECEIVE_REPLY_UNKNOWN:
                holder = getHolder(parent, ReplyUnknowMessageViewHoler.class, R.layout.chat_receiver_message_view);
                break;
            case CONTENT_TYPE_SEND_REPLY_UNKNOWN:
                holder = getHolder(parent, ReplyUnknowMessageViewHoler.class, R.layout.chat_send_message_view);
                break;
            default:
                // Ids with no case here, including the defined but unmapped ones, fall back to the
                // received unknown-message holder.
                holder = getHolder(parent, UnKnowMessageViewHolder.class, R.layout.chat_receiver_message_view);
                break;
        }
        // getHolder returns null when reflection fails, so the mode code and back-reference are
        // only set on a built holder.
        if (holder != null) {
            holder.setClickMenuCode(modeCode);
            holder.setAdapter(this);
        }
        return holder;
    }

    /**
     * Inflates the layout without attaching it to the parent, as RecyclerView requires. It then
     * calls the holder class's (Context, View, ChatSessionDecorator) constructor. Every holder
     * class passed in must declare that exact constructor.
     */
    private <HOLDER extends MessageViewHolder> MessageViewHolder getHolder(ViewGroup parent, Class<HOLDER> clazz, int layoutId) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        MessageViewHolder holder = null;
        try {
            Constructor<HOLDER> constructor = clazz.getDeclaredConstructor(Context.class, View.class,
                    ChatSessionDecorator.class);
            // Allows constructors that are not public.
            constructor.setAccessible(true);
            holder = constructor.newInstance(mContext, view, chatSessionDecorator);
        } catch (InvocationTargetException e) {
            PALog.e("error", Log.getStackTraceString(e.getTargetException()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        BaseChatMessage message = mMsgList.get(position);

        String nickName = null;
        // Nicknames are looked up only when enabled with setShowGroupMemberNickName. Otherwise, or
        // when the session has no contact for the sender, the holder gets null.
        if(mShowGroupMemberNickName) {
            IContact chatContact = chatSessionDecorator.getBaseChatSession().getContact(message.getSendUsername());
            if (chatContact != null) {
                nickName = chatContact.getNickname();
                PALog.i("membernameTrace","nickName2:"+nickName);
            }
        }

        holder.onBind(message, nickName, message.getUser_imageUrl(), isUnreadTips(position));
    }


    @Override
    public int getItemViewType(int position) {
        int type;
        BaseChatMessage msg = mMsgList.get(position);
        switch (msg.getMsgContentType()) {
            case MsgContentType.CONTENT_TYPE_NOTICE: {// 通知
                type = CONTENT_TYPE_NOTICE;
                break;
            }
            case MsgContentType.CONTENT_TYPE_TEXT: {// 文本
                // A message counts as a reply only when its source message and that message's id
                // are both non-null.
                if(msg.getSourceMessage() == null || msg.getSourceMessage().getSourceMsgId() == null) {
                    if(msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_TEXT;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_TEXT;
                    }
                } else {
                    if(msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_REPLY_TEXT;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_REPLY_TEXT;
                    }
                }
                break;
            }
            case MsgContentType.CONTENT_TYPE_IMAGE: {// 图片
                if(msg.getSourceMessage() == null || msg.getSourceMessage().getSourceMsgId() == null) {
                    if(msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_IMAGE;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_IMAGE;
                    }
                } else {
                    if(msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_REPLY_IMAGE;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_REPLY_IMAGE;
                    }
                }
                break;
            }
            case MsgContentType.CONTENT_TYPE_AUDIO: {// 音频
                // Sent audio replies get one of three ids from the quoted message's type. Image
                // and audio have their own ids, and every other quoted type falls to the text
                // variant. Received audio replies share one id.
                if (msg.getSourceMessage()!=null && msg.getSourceMessage().getSourceMsgId() != null){
                    if(msg.isSendMessage()) {
                        if (msg.getSourceMessage().getSourceMsgContentType() == MsgContentType.CONTENT_TYPE_IMAGE){// 回复图片的变音
                            type = CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_IMAGE;
                        }
                        else if (msg.getSourceMessage().getSourceMsgContentType() == MsgContentType.CONTENT_TYPE_AUDIO){// 回复音频的变音
                            type = CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_AUDIO;
                        }
                        else {
                            type = CONTENT_TYPE_SEND_REPLY_AUDIO_FOR_TEXT;
                        }
                    } else {
                        type = CONTENT_TYPE_RECEIVE_REPLY_AUDIO;
                    }

                } else {
                    if(msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_AUDIO;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_AUDIO;
                    }
                }
                break;
            }
            case MsgContentType.CONTENT_TYPE_VIDEO: {// 视频
                if(msg.isSendMessage()) {
                    type = CONTENT_TYPE_SEND_VIDEO;
                } else {
                    type = CONTENT_TYPE_RECEIVE_VIDEO;
                }
                break;
            }
            case MsgContentType.CONTENT_TYPE_LOCATION: {// 位置
                if(msg.isSendMessage()) {
                    type = CONTENT_TYPE_SEND_LOCATION;
                } else {
                    type = CONTENT_TYPE_RECEIVE_LOCATION;
                }
                break;
            }
            case MsgContentType.CONTENT_TYPE_VCARD: {// 名片
                // The cast assumes every message with the vcard content type is a
                // ChatMessageVcard. Public cards and personal cards use different holders.
                if(((ChatMessageVcard)msg).isPublicCard()) {
                    if(msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_CARD;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_CARD;
                    }
                } else {
                    if(msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_PERSONAGE_CARD;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_PERSONAGE_CARD;
                    }
                }
                break;
            }
            case MsgContentType.CONTENT_TYPE_MERGE: {// 合并转发
                if(msg.isSendMessage()) {
                    type = CONTENT_TYPE_SEND_MERGE_FORWARD;
                } else {
                    type = CONTENT_TYPE_RECEIVE_MERGE_FORWARD;
                }
                break;
            }
            case MsgContentType.CONTENT_TYPE_TIETU: {// 贴图
                if (msg.isSendMessage()) {
                    type = CONTENT_TYPE_SEND_TIETU;
                } else {
                    type = CONTENT_TYPE_RECEIVE_TIETU;
                }
                break;
            }
            // Link, slink, template and notice rows have no direction and use the centered layout.
            case MsgContentType.CONTENT_TYPE_LINK: {// 链接
                type = CONTENT_TYPE_LINK;
                break;
            }
            case MsgContentType.CONTENT_TYPE_SLINK: {
                type = CONTENT_TYPE_SLINK;
                break;
            }
            case MsgContentType.CONTENT_TYPE_FORWARDSLINK: {
                if(msg.isSendMessage()) {
                    type = CONTENT_TYPE_SEND_FORWARDSLINK;
                } else {
                    type = CONTENT_TYPE_RECEIVE_FORWARDSLINK;
                }
                break;
            }
            case MsgContentType.CONTENT_TYPE_UNKNOW: {// 未知类型
                if (msg.getSourceMessage() != null && msg.getSourceMessage().getSourceMsgId() != null){
                    if (msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_REPLY_UNKNOWN;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_REPLY_UNKNOWN;
                    }
                } else {
                    if (msg.isSendMessage()) {
                        type = CONTENT_TYPE_SEND_UNKOWN;
                    } else {
                        type = CONTENT_TYPE_RECEIVE_UNKOWN;
                    }
                }
                break;
            }
            // Content types not listed above are shown as unknown messages, still split by
            // direction.
            default: {
                if(msg.isSendMessage()) {
                    type = CONTENT_TYPE_SEND_UNKOWN;
                } else {
                    type = CONTENT_TYPE_RECEIVE_UNKOWN;
                }
                break;
            }
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return mMsgList.size();
    }

    /**
     * Returns the live backing list, not a copy. Changes made through it are not announced to
     * RecyclerView unless the caller sends the notification.
     */
    public List<MESSAGE> getmMsgList() {
        return mMsgList;
    }

    /**
     * 判断第一条未读消息
     */
    private boolean isUnreadTips(int position) {
        // Only the row whose create time exactly equals the stored value gets the marker. For
        // example, with the value 1000 only messages created at 1000 qualify, and -1 turns the
        // marker off.
        return mFirstUnreadMsgCST >= 0 &&
                position >= 0 &&
                mMsgList.get(position).getMsgCreateCST() == mFirstUnreadMsgCST;
    }

    public void setShowGroupMemberNickName(boolean showGroupMemberNickName) {
        mShowGroupMemberNickName = showGroupMemberNickName;
    }


    /**
     * 设置第一条未读消息
     */
    public void setmFirstUnreadMsgCST(long mFirstUnreadMsgCst) {
        this.mFirstUnreadMsgCST = mFirstUnreadMsgCst;
    }

    /**
     *  显示消息前方的单选按钮
     */
    public void showRadioButton(BaseChatMessage msg) {
        // When the decorator is null, nothing changes and no redraw happens.
        if (null != chatSessionDecorator) {
            mFlagShowRadioButton =true;
            needAlertForMerge =true;
            mMessageLinkedHashMap.put(msg,true);

            int contentType = msg.getMsgContentType();

            // The two forward flags come from ModuleChatUtils. The forward menu is turned off when
            // the message state is -1.
            if (chatSessionDecorator instanceof NewAbstractChatFragment) {
                ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView
                        .isComForwardEnable = ModuleChatUtils.isSupportByCombForward(msg);

                ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView
                        .isItemForwardEnable = ModuleChatUtils.isSupportByItemForward(msg);

                if(msg.getMsgState()!=-1){
                    ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView.enableForwardMenu(true);
                }else {
                    ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView.enableForwardMenu(false);
                }
            }

            // Collecting is disabled for audio, video, vcard and sticker messages. Other messages
            // are also blocked when their quoted source has content type 2.
            if (contentType == MsgContentType.CONTENT_TYPE_AUDIO
                    ||  contentType == MsgContentType.CONTENT_TYPE_VIDEO
                    || contentType == MsgContentType.CONTENT_TYPE_VCARD
                    || contentType == MsgContentType.CONTENT_TYPE_TIETU) {
                if (chatSessionDecorator instanceof NewAbstractChatFragment) {
                        ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView
                                .enableCollectMenu(false);
                }

            }else {
                if (chatSessionDecorator instanceof NewAbstractChatFragment) {
                    if (null !=msg.getSourceMessage() && msg.getSourceMessage().getSourceMsgContentType()
                            == 2) {
                        ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView
                                .enableCollectMenu(false);
                    }else {
                        ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView
                                .enableCollectMenu(true);
                    }
                }
            }

            if (chatSessionDecorator instanceof NewAbstractChatFragment) {
                ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView
                        .enableDeleteMenu(true);
            }

            // In mode 1 the delete menu is hidden after it was enabled just above, so this order
            // must stay.
            if(getModeCode() == 1) {
                ((NewAbstractChatFragment) chatSessionDecorator).mChatBottomMoreToolsView.goneDeleteMenu();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Leaves multi-select mode and drops every selection, so a later showRadioButton starts with
     * only its own message checked.
     */
    public void hideRaidoButton() {
        mFlagShowRadioButton =false;
        mMessageLinkedHashMap.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取被选中消息的列表
     */
    public ArrayList<BaseChatMessage> getCheckChatMessages() {
        ArrayList<BaseChatMessage> listChecks = new ArrayList<BaseChatMessage>();
        for(Iterator i = mMessageLinkedHashMap.entrySet().iterator();i.hasNext();) {
            Map.Entry msg = (Map.Entry) i.next();
            if((boolean)msg.getValue()) {
                listChecks.add((BaseChatMessage) msg.getKey());
            }
        }

        Collections.sort(listChecks);
        return listChecks;
    }

    public int getModeCode() {
        return modeCode;
    }

    /**
     * The new value only reaches holders created after this call, because onCreateViewHolder is
     * the only place it is passed on.
     */
    public void setModeCode(int modeCode) {
        this.modeCode = modeCode;
    }

}
