/*
 * Binds one chat message to the row chrome that every message type shares: the time header, the
 * unread tip, the bubble background, the avatar, the send and receive state icons, the origin
 * notice, the group nickname and the multi-select radio button. Subclasses supply the content
 * layout, which is inflated into the bubble container, and bind their own content in
 * onBind(MESSAGE). The final onBind runs the shared refresh steps around that hook. A touch
 * listener keeps a copy of the last ACTION_DOWN event so a later long click can place the shared
 * popup menu. Click and long-click handlers dispatch by view id and act on whichever message was
 * bound last. setAdapter must run before a full onBind, because the selection logic reads the
 * adapter's check map and flags.
 */
package com.garnonia.mo.client.module.mochat.holder.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.lib.androidtools.util.ComScreenInfoUtils;
import com.garnonia.lib.androidtools.util.ComUIUtiles;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountDetailActivity;
import com.garnonia.mo.client.module.mochat.adapter.NewChatMsgAdapter;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.fragment.ChatHistoryFragment;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.fragment.GroupChatFragment;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.garnonia.mo.client.module.mochat.util.DateFormatManager;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
import com.garnonia.mo.client.module.mochat.util.PictureUtil;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.garnonia.mo.client.module.mochat.view.ChatMenuPopManager;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuChangePlay;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuDelete;
import com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenuTodo;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleFourtyImageView;
import com.garnonia.mo.client.plugin.video.VideoCompressManager;
import com.garnonia.module.paimageload.ImageConfig;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.SharedPreferencesUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.dao.chatdao.GroupMemeberDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The type parameter only narrows what subclasses receive in onBind(MESSAGE); all shared code here
 * works on BaseChatMessage, so it runs for every message type.
 */
public abstract class MessageViewHolder<MESSAGE extends BaseChatMessage> extends RecyclerView.ViewHolder {

    /**
     * Set at the start of every onBind, so each click, long-click and menu action acts on the
     * message most recently bound to this recycled row.
     */
    protected BaseChatMessage mCurUiMessage;
    protected LinearLayout message_parent;
    protected FrameLayout message_container;
    /**
     * A private copy of the latest ACTION_DOWN event; it stays null until the bubble has been
     * touched once, and showLongClickMenu reads it to place the menu near the finger.
     */
    protected MotionEvent pressEvent;
    protected TextView msgShowTime;
    private RelativeLayout mFirstUnreadMsgTips;
    private TextView mGroupMemberNickName;
    private TextView mOriginText;
    private TextView mMeetingTopic;
    /**
     * Multi-select check for this row; its checked state is mirrored into
     * adapter.mMessageLinkedHashMap, keyed by message, so the state survives when the row is
     * recycled.
     */
    public RadioButton mChatMessageViewRB;
    /**
     * Overlay that takes taps while rows are selectable; refreshMenuMore gives it the listener
     * that toggles mChatMessageViewRB.
     */
    public View mTransparentView;
    private ProgressBar mProgressBarMsg;
    protected ImageView mImageViewFail;
    protected ImageView mImageViewCancel;
    private HeadRoundAngleFourtyImageView mHeadPortrait;
    protected ImageView mNoPlayRedPoint;
    protected Activity mActivity;
    protected Context mContext;
    /**
     * 如果mChatType等于“public”，则是公众号<br>
     * 如果mChatType等于“room”，则是群组<br>
     * 如果mChatType等于“secret”，则是金融群组<br>
     */
    protected String mChatType;
    /**
     * Assigned only through setAdapter; refreshMenuMore dereferences it on every full bind, so it
     * has to be set before the first onBind of a non-center message.
     */
    protected NewChatMsgAdapter<?> adapter;
    /**
     * Picks which menu builder getMenuContainView uses: NORMAL, HISTORY or SEARCH. Any other value
     * leaves the menu list empty apart from the optional to-do item.
     */
    protected int clickMenuCode = CLICK_MENU_MODE_NORMAL;
    /**
     * The hosting chat screen. Code below casts it to NewAbstractChatFragment, ChatHistoryFragment
     * or GroupChatFragment where those screens need extra work.
     */
    protected ChatSessionDecorator chatSessionDecorator;
    /**
     * Values for clickMenuCode; getModeCode() == 1 in refreshMenuMore uses the same number as
     * HISTORY.
     */
    public static final int CLICK_MENU_MODE_NORMAL = 0;
    public static final int CLICK_MENU_MODE_HISTORY = 1;
    public static final int CLICK_MENU_MODE_SEARCH = 2;



    /**
     * The context is cast to Activity, so it must be an Activity or construction throws
     * ClassCastException. The chat type is read once from the decorator and must be non-null,
     * because it is later compared with mChatType.equals. Views are looked up before listeners are
     * attached, since the listeners are set on those views.
     */
    public MessageViewHolder(Context context, View itemView, ChatSessionDecorator decorator){
        super(itemView);
        mContext = context;
        mActivity = (Activity) context;
        mChatType = decorator.getChatType();
        chatSessionDecorator = decorator;

        initMessageParentView(itemView);
        initMessageParentListener();
    }

    /**
     * getContentView() is called here, during the superclass constructor, so a subclass override
     * must not depend on its own fields, which are not yet set. The subclass layout is attached as
     * a child of the bubble FrameLayout.
     */
    protected void initMessageParentView(View itemView){
        message_parent = (LinearLayout) itemView.findViewById(R.id.content_container);
        message_container = (FrameLayout) itemView.findViewById(R.id.framelayout_container);
        LayoutInflater.from(mContext).inflate(getContentView(), message_container);

        msgShowTime = (TextView) itemView.findViewById(R.id.tv_show_time);
        mFirstUnreadMsgTips = (RelativeLayout) itemView.findViewById(R.id.unread_msg_tips);
        mGroupMemberNickName = (TextView) itemView.findViewById(R.id.chat_group_member_nickname);
        mOriginText = (TextView) itemView.findViewById(R.id.tv_show_origin);
        mMeetingTopic = (TextView) itemView.findViewById(R.id.meeting_topic_text);
        mHeadPortrait = (HeadRoundAngleFourtyImageView) itemView.findViewById(R.id.chat_userhead);
        mTransparentView = itemView.findViewById(R.id.chat_message_view_transparent);
        mChatMessageViewRB = (RadioButton) itemView.findViewById(R.id.chat_message_view_rb);
        mProgressBarMsg = (ProgressBar) itemView.findViewById(R.id.chat_progressbar);
        mImageViewFail = (ImageView) itemView.findViewById(R.id.chat_msg_fail);
        mImageViewCancel = (ImageView) itemView.findViewById(R.id.chat_msg_cancel);
        mNoPlayRedPoint = (ImageView) itemView.findViewById(R.id.message_no_play);
    }

    protected void initMessageParentListener(){
        // Returns false on every event, so recording the press never consumes the touch and the
        // normal click and long-click listeners still fire.
        message_container.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // MotionEvent.obtain makes a copy because the framework reuses the event
                        // passed to onTouch once dispatch ends; the copy keeps the raw coordinates
                        // valid for the long click.
                        pressEvent = MotionEvent.obtain(event);

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // The bubble and the avatar share one long-click listener and one click listener; both
        // switch on the view id to choose the action.
        message_container.setOnLongClickListener(mFuntionLongClickListener);
        message_container.setOnClickListener(mFuntionClickListener);
        mHeadPortrait.setOnLongClickListener(mFuntionLongClickListener);
        mHeadPortrait.setOnClickListener(mFuntionClickListener);
        mImageViewFail.setOnClickListener(mFuntionClickListener);
        mImageViewCancel.setOnClickListener(mFuntionClickListener);
    }

    /**
     * Steps run in order: store the message, set the time header, let the subclass bind its
     * content, and then, only for messages that are not center messages, refresh the tip,
     * background, avatar, state icons, origin notice, nickname and selection state. Storing
     * mCurUiMessage first matters, because each refresh method reads it.
     */
    public final void onBind(MESSAGE message, String memberName, String memberUrl, boolean isSetUnreadMsg) {
        mCurUiMessage = message;
        refreshMessageTime();
        onBind(message);
        if(!isCenterMessage()){
            refreshMessageTips(isSetUnreadMsg);
            refreshMessageBackGround();
            refreshHeadView(message, memberUrl);
            refreshMessageStatus(message);
            refreshMessageOriginNotice(mCurUiMessage);
            refreshGroupMemberNickname(memberName);
            refreshMenuMore(mCurUiMessage);

        }
    }

    /**
     * Layout resource id inflated into the bubble container for this message type.
     */
    protected abstract int getContentView();

    public abstract void onBind(MESSAGE message);

    /**
     * Subclasses return true for rows that skip all per-sender chrome in onBind; those views are
     * then left unrefreshed.
     */
    protected boolean isCenterMessage(){
        return false;
    }

    /**
     * Resource id 0 removes the background, so a subclass that returns false from isShowBackground
     * gets a bare bubble.
     */
    protected void refreshMessageBackGround() {
        message_container.setBackgroundResource(isShowBackground() ? getBackgroundResource() : 0);
    }

    protected boolean isShowBackground() {
        return true;
    }


    /**
     * Sent messages use the right-side bubble and received messages use the left-side bubble.
     */
    protected int getBackgroundResource(){
        return mCurUiMessage.isSendMessage() ? R.drawable.bg_chat_item_text_right
         : R.drawable.bg_chat_item_text_left;
    }

    protected void refreshMessageTime(){
        // 时间显示设置
        if (mCurUiMessage.isTimeFlag()) {
            // The header appears only for messages whose time flag is set, and is formatted from
            // the creation time with the ChatMessage date model; rows without the flag hide the
            // header completely (GONE).
            String showTime = DateFormatManager.Factory.create(DateFormatManager.Model.ChatMessage).format(mCurUiMessage.getMsgCreateCST());
            msgShowTime.setText(showTime);
            UiUtilities.setVisibilitySafe(msgShowTime, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(msgShowTime, View.GONE);
        }
    }

    protected void refreshMessageTips(boolean isSetUnreadMsg){
        // 未读消息提示
        if (isSetUnreadMsg) {
            // Only the row marked by the caller as the first unread message shows the tip; all
            // other rows hide it.
            UiUtilities.setVisibilitySafe(mFirstUnreadMsgTips, View.VISIBLE);
        } else {
            UiUtilities.setVisibilitySafe(mFirstUnreadMsgTips, View.GONE);
        }
    }

    /**
     * The parameter hides the field of the same name; callers pass the message just bound. Sent
     * messages: states -1 and 4 show the fail icon, state 0 shows the cancel icon for video and
     * the spinner for other types, and state 5 shows the cancel icon for video. Any other state
     * clears the icons.
     */
    protected void refreshMessageStatus(BaseChatMessage mCurUiMessage){
        int msgState = mCurUiMessage.getMsgState();
        if (mCurUiMessage.isSendMessage()){
            // 消息状态显示设置：发送失败
            if (-1 == msgState || 4 == msgState) {
                // Example: a sent text with state 4 hides the spinner and the cancel icon, then
                // shows only the fail icon.
                setStateViewVisiable(mImageViewFail);
            }
            // 消息状态显示设置：发送中
            else if (0 == msgState) {
                // Sending video can be cancelled, so it gets the cancel icon instead of the
                // spinner.
                if (mCurUiMessage.getMsgContentType() == MsgContentType.CONTENT_TYPE_VIDEO){
                    setStateViewVisiable(mImageViewCancel);
                } else{
                    // 根据消息对象类型设置消息状态显示
                    setStateViewVisiable(mProgressBarMsg);
                }
            }
            // 消息状态显示设置：压缩中
            else if (5 == msgState){
                if (mCurUiMessage.getMsgContentType() == MsgContentType.CONTENT_TYPE_VIDEO){
                    setStateViewVisiable(mImageViewCancel);
                }
            }
            // 消息状态显示设置：默认发送成功，不显示任何消息
            else {
                setStateViewVisiable();
            }
        }else {
            // Only received stickers, audio and video track a download here; every other received
            // type clears the icons. The download progress is read from getIsUpload, not from the
            // message state.
            if (MsgContentType.CONTENT_TYPE_TIETU == mCurUiMessage.getMsgContentType()
                    || MsgContentType.CONTENT_TYPE_AUDIO == mCurUiMessage.getMsgContentType()
                    || MsgContentType.CONTENT_TYPE_VIDEO == mCurUiMessage.getMsgContentType()) {
                // 消息状态显示设置：接收中
                int isUpload = mCurUiMessage.getIsUpload();
                // isUpload 2 means a download is in progress. Example: a received audio message
                // with isUpload 2 shows the spinner, while a received video shows the cancel icon.
                if (2 == isUpload) {
                    if (mCurUiMessage.getMsgContentType() == MsgContentType.CONTENT_TYPE_VIDEO){
                        setStateViewVisiable(mImageViewCancel);
                    } else{
                        // 根据消息对象类型设置消息状态显示
                        setStateViewVisiable(mProgressBarMsg);
                    }

                }
                // 消息状态显示设置：接收失败
                else if (-1 == isUpload
                        || 4 == msgState) {
                    // The fail icon appears when the download state is -1 or the message state is
                    // 4; a tap on it then goes to functionClickReLoad.
                    setStateViewVisiable(mImageViewFail);
                }
                // 消息状态显示设置：接收成功，不显示任何消息
                else {
                    setStateViewVisiable();
                }
            } else {
                setStateViewVisiable();
            }
        }
    }

    /**
     * 设置visibility内容
     * 
     * @param view
     */
    private void setStateViewVisiable(View... view) {
        // All three state views are hidden before the requested ones are shown, so at most the
        // passed views end up visible. Called with no arguments, the method hides them all.
        UiUtilities.setVisibilitySafe(mImageViewFail, View.GONE);
        UiUtilities.setVisibilitySafe(mProgressBarMsg, View.GONE);
        UiUtilities.setVisibilitySafe(mImageViewCancel, View.GONE);
        for (View v : view) {
            UiUtilities.setVisibilitySafe(v, View.VISIBLE);
        }
    }


    /**
     * A null message changes nothing. The notice is shown when either ModuleChatUtils check
     * passes, and is aligned right for sent and left for received messages by giving it new
     * wrap-content layout params.
     */
    protected void refreshMessageOriginNotice(BaseChatMessage message){
        if(null != message){
            if(ModuleChatUtils.isShowOrigin(message) || ModuleChatUtils.isMsgImageFromPC(message)){

                LinearLayout.LayoutParams llp =new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

                llp.gravity = message.isSendMessage() ? Gravity.RIGHT : Gravity.LEFT;
                mOriginText.setLayoutParams(llp);
                ComUIUtiles.setVisibilitySafe(mOriginText, View.VISIBLE);


                if(ModuleChatUtils.isShowOrigin(message)){
                    // Names of up to 10 characters are shown whole. Longer names are cut to 10
                    // characters plus "...", so a 12-character name shows its first 10 characters
                    // followed by "...".
                    if(message.getmOriginName().length() <11){
                        mOriginText.setText(mContext.getResources().getString(R.string.convert_origin_voice,message.getmOriginName()));
                    }else{
                        mOriginText.setText(mContext.getResources().getString(R.string.convert_origin_voice,message.getmOriginName().substring(0,10) + "..."));
                    }
                }else{
                    // Reached when only the image-from-PC check passed, so a fixed notice replaces
                    // the origin name.
                    mOriginText.setText(mContext.getText(R.string.image_from_pc_notice));
                }
            }
            else{
                ComUIUtiles.setVisibilitySafe(mOriginText, View.GONE);
            }
        }
    }

    /**
     * The nickname is shown only for received messages with a non-null name. A null name, or any
     * sent message, hides the label, which keeps a recycled row from showing a stale name.
     */
    public void refreshGroupMemberNickname(String nickName){
        if (null != nickName && mCurUiMessage.isReceiveMessage()) {
            UiUtilities.setVisibilitySafe(mGroupMemberNickName,View.VISIBLE);
            mGroupMemberNickName.setText(nickName);
        } else {
            UiUtilities.setVisibilitySafe(mGroupMemberNickName,View.GONE);
        }
    }

    /**
     * Received messages pick a default avatar by chat type: the public-account icon for "public"
     * and the contact icon for all other types. A URL avatar is loaded at the fixed
     * DISPAY_HEAD_IMAGE_SIZE, using that default as the placeholder. Sent messages use the contact
     * default when the URL is empty.
     */
    protected void refreshHeadView(BaseChatMessage mCurUiMessage,String head){

        if (mCurUiMessage.isReceiveMessage()) {
            if(TextUtils.isEmpty(head)){
                // For a non-public chat with no URL, the default contact image is loaded and the
                // method returns before any URL load is attempted.
                if (!mChatType.equals("public")) {
                    mHeadPortrait.loadImageView(R.drawable.ic_contact_head_default);
                    return;
                }
                mHeadPortrait.loadImageView(R.drawable.public_account_default_icon);
            }
            if (mChatType.equals("public")) {
                ImageConfig config = new ImageConfig();
                config.mWidht = PictureUtil.DISPAY_HEAD_IMAGE_SIZE;
                config.mHeight = PictureUtil.DISPAY_HEAD_IMAGE_SIZE;
                config.mDefaultResId = R.drawable.public_account_default_icon;
                mHeadPortrait.loadImageViewUrl(head, config);
            } else {
                ImageConfig config = new ImageConfig();
                config.mWidht = PictureUtil.DISPAY_HEAD_IMAGE_SIZE;
                config.mHeight = PictureUtil.DISPAY_HEAD_IMAGE_SIZE;
                config.mDefaultResId = R.drawable.ic_contact_head_default;
                mHeadPortrait.loadImageViewUrl(head, config);
            }
        }else {
            if(TextUtils.isEmpty(head)){
                mHeadPortrait.loadImageView(R.drawable.ic_contact_head_default);
            }else{
                // Sent messages load the URL through the two-argument loadImage with the contact
                // default, without the size config used for received messages.
                mHeadPortrait.loadImage(head, R.drawable.ic_contact_head_default);
            }
        }
    }

    /**
     * A new listener is set on the overlay on every bind, so it captures the message now in this
     * row and never one from a row recycled earlier. After that, the radio button's visibility and
     * checked state are brought in line with the adapter's flag and map.
     */
    private void refreshMenuMore(final BaseChatMessage message) {

        if (mTransparentView != null) {
            mTransparentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, MessageViewHolder.class);
                    // This count is taken before the toggle, and the code below adjusts it by one
                    // to get the count after the tap.
                    int num = adapter.getCheckChatMessages().size();
                    // 是否需要弹出警告框
                    boolean needAlert = false;
                    // A toggle is allowed while fewer than 100 messages are checked, or once the
                    // warning has been shown (needAlertForMerge false). Example: with 100 checked
                    // and the flag still set, the tap only opens the warning and clears the flag;
                    // the next tap goes through, and the count becomes 101.
                    if (num < 100 ||!adapter.needAlertForMerge) {
                        if (mChatMessageViewRB.isChecked()) {
                            mChatMessageViewRB.setChecked(false);
                            // 在map中更新
                            adapter.mMessageLinkedHashMap.put(message, false);
                            num--;
                        } else {
                            mChatMessageViewRB.setChecked(true);
                            adapter.mMessageLinkedHashMap.put(message, true);
                            num++;
                        }
                        // Above 100 selected, the forward and collect menus are switched off
                        // below, but delete stays enabled.
                        if (num > 100) {
                            needAlert = true;
                        }
                        // 选中的消息中是否有支持合并转发的消息
                        boolean isSelectedForwardMsg = false;
                        // 选中的消息中是否有支持逐条转发的消息
                        boolean isNotSelectedForwardMsg = false;
                        // 选中的消息中是否有支持收藏的消息
                        boolean isSelectedCommonMsg = false;
                        // 有正常状态的消息
                        boolean isNormalMsgSelected = false;
                        // 纪录选中的消息数量
                        int selectedMsgCount = 0;
                        // The first pass counts the checked messages and sets three flags:
                        // combined forward, item-by-item forward, and any message whose state is
                        // not -1. It stops early once all three flags are true, so the count can
                        // be partial, but it is only compared with zero.
                        Set<Map.Entry<BaseChatMessage, Boolean>> mapEntry = adapter.mMessageLinkedHashMap.entrySet();
                        for (Map.Entry<BaseChatMessage, Boolean> entry : mapEntry) {
                            if (entry.getValue()) {
                                selectedMsgCount ++;
                                BaseChatMessage msg = entry.getKey();
                                if (ModuleChatUtils.isSupportByCombForward(msg)) {
                                    isSelectedForwardMsg = true;
                                }
                                if (ModuleChatUtils.isSupportByItemForward(msg)) {
                                    isNotSelectedForwardMsg = true;
                                }
                                if (msg.getMsgState() != -1) {
                                    isNormalMsgSelected = true;
                                }
                                if (isSelectedForwardMsg && isNotSelectedForwardMsg && isNormalMsgSelected) {
                                    break;
                                }
                            }
                        }
                        // 选中消息的计数，找到支持收藏的消息即停止
                        int collectCheckedCount = 0;
                        // The second pass only looks for one collectable checked message and stops
                        // at the first one it finds.
                        for (Map.Entry<BaseChatMessage, Boolean> entry : mapEntry) {
                            if (entry.getValue()) {
                                collectCheckedCount ++;
                                BaseChatMessage msg = entry.getKey();
                                if (ModuleChatUtils.isSupportCollect(msg)) {
                                    isSelectedCommonMsg = true;
                                    break;
                                }
                            }
                        }
                        // Only NewAbstractChatFragment hosts have the bottom tool bar updated.
                        // Forward needs a non-failed message among the selection and a count of no
                        // more than 100.
                        if (chatSessionDecorator instanceof NewAbstractChatFragment) {
                            NewAbstractChatFragment fragment = (NewAbstractChatFragment) chatSessionDecorator;
                            // With nothing selected, delete and forward are both disabled; the
                            // forward-mode flags are left as they were.
                            if (selectedMsgCount > 0) {
                                fragment.mChatBottomMoreToolsView.enableDeleteMenu(true);
                                fragment.mChatBottomMoreToolsView.isComForwardEnable = isSelectedForwardMsg;
                                fragment.mChatBottomMoreToolsView.isItemForwardEnable = isNotSelectedForwardMsg;
                                fragment.mChatBottomMoreToolsView.enableForwardMenu(!needAlert && isNormalMsgSelected);
                            } else {
                                fragment.mChatBottomMoreToolsView.enableDeleteMenu(false);
                                fragment.mChatBottomMoreToolsView.enableForwardMenu(false);
                            }
                            if (collectCheckedCount > 0) {
                                fragment.mChatBottomMoreToolsView.enableCollectMenu(!needAlert && isSelectedCommonMsg);
                            } else {
                                fragment.mChatBottomMoreToolsView.enableCollectMenu(false);
                            }
                        }
                        // In history mode, the delete entry is removed on every toggle, after the
                        // enable calls above.
                        if (adapter.getModeCode() == 1 && (chatSessionDecorator instanceof ChatHistoryFragment)) {
                            ChatHistoryFragment fragment = (ChatHistoryFragment) chatSessionDecorator;
                            fragment.mChatBottomMoreToolsView.goneDeleteMenu();
                        }
                    } else {
                        DialogFactory.warningDialog(mContext,
                                PMDataManager.getInstance().getContext().getResources()
                                        .getString(R.string.merge_forward_exceed_max),
                                PMDataManager.getInstance().getContext().getResources()
                                        .getString(R.string.merge_forward_exceed_max_ok_btn),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CrashTrail.getInstance().onClickEventEnter(v, MessageViewHolder.class);
                                    }
                                });
                        // Clearing the flag makes the over-limit dialog appear only once until
                        // something else sets the flag again.
                        adapter.needAlertForMerge = false;
                    }
                }
            });
        }
        // Notice messages never show the radio button, even in selection mode.
        if ((adapter.mFlagShowRadioButton) && (message.getMsgContentType() != MsgContentType.CONTENT_TYPE_NOTICE)) {
            mChatMessageViewRB.setVisibility(View.VISIBLE);
            mTransparentView.setVisibility(View.VISIBLE);
        }
        // When selection mode has ended but this row still shows the radio button, the row is
        // reset and its map entry is set to false. Otherwise the check comes from the map, and a
        // missing entry counts as unchecked.
        if ((mChatMessageViewRB.getVisibility() == View.VISIBLE) && (!adapter.mFlagShowRadioButton)) {
            mChatMessageViewRB.setVisibility(View.GONE);
            mTransparentView.setVisibility(View.GONE);
            mChatMessageViewRB.setChecked(false);
            adapter.mMessageLinkedHashMap.put(message, false);
        } else {
            if ((adapter.mMessageLinkedHashMap.get(message) != null) && (adapter.mMessageLinkedHashMap.get(message))) {
                mChatMessageViewRB.setChecked(true);
            } else {
                mChatMessageViewRB.setChecked(false);
            }
        }
    }



    /**
     * 消息各控件及长按菜单项的点击事件监听
     */
    protected View.OnClickListener mFuntionClickListener = new View.OnClickListener() {
        // Popup menu items built in getMenuContainView get this same listener, which is why the
        // tv_menu id is handled here next to the row views.
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, MessageViewHolder.class);
            switch (v.getId()) {
                case R.id.framelayout_container:
                    onMessageClick(mCurUiMessage);
                    break;

                case R.id.chat_userhead:
                    if (mCurUiMessage.isSendMessage()) {
                        // 打开自己的个人
                        funtionClickUserheadRight();
                    } else {
                        // 打开他人的详情, 添加好友等
                        funtionClickUserheadLeft();
                    }
                    // The avatar-tap event is reported for both sides, typed by chat type.
                    MoTCAgent.onEvent(mContext, ChatTDUtils.getType(
                            mContext, mChatType),
                            mContext.getString(R.string.labeild_head));
                    break;
                // 消息重发或重新下载
                case R.id.chat_msg_fail:
                    // The fail icon means different things by direction: resend for sent messages
                    // and re-download for received ones.
                    if (mCurUiMessage.isSendMessage()) {
                        functionClickResend();
                    } else {
                        functionClickReLoad();
                    }
                    break;
                // 取消
                case R.id.chat_msg_cancel:
                    functionClickCancel();
                    break;
                case R.id.source_msg_layout:
                    onReplyMessafeClick();
                    break;
                case R.id.tv_menu:
                    funtionClickMenu(v);
                    break;
            }
        }

    };

    /**
     * Default does nothing; subclasses override it to react to a tap on the bubble.
     */
    protected void onMessageClick(BaseChatMessage message){}

    /**
     * 回复消息点击，
     */
    protected void onReplyMessafeClick(){}


    /**
     * 菜单被点击
     * @param view
     */
    private void funtionClickMenu(View view) {
        // The menu object was stored as the view tag when the popup was built. The popup is
        // dismissed before the action runs, and the decorator cast is only reached from menus that
        // showLongClickMenu opened, which requires a NewAbstractChatFragment host.
        LongClickMenu menu = (LongClickMenu) view.getTag();
        ChatMenuPopManager.getInstance().dismissPopupWindow();
        menu.click(mCurUiMessage,(NewAbstractChatFragment)chatSessionDecorator);
    }

    /**
     * 点击的是右侧头像 1.打开自己的个人
     */
    private void funtionClickUserheadRight() {
        // Opens the profile of the message's sender username for the user's own messages; a null
        // message does nothing.
        BaseChatMessage bean = mCurUiMessage;
        if (null != bean) {
            String userName = bean.getSendUsername();
            PersonInfoActivity.actionStart(mContext, userName, true);
        }
    }

    /**
     * 点击的是左侧头像 1.打开他人的详情，2.添加好友等
     */
    private void funtionClickUserheadLeft() {
        // Public chats open the public-account page. Group and one-to-one chats both open the same
        // person page with the same arguments.
        BaseChatMessage bean = mCurUiMessage;

        if (null != bean) {

            String userName = bean.getSendUsername();
            if (bean.isPublicChat()) {
                PublicAccountDetailActivity.actionStart(mContext, userName);
            } else {
                if (bean.isGroupChat()) {
                    PersonInfoActivity.actionStart(mContext, userName, true);
                } else {
                    PersonInfoActivity.actionStart(mContext, userName, true);
                }
            }
        }
    }

    /**
     * 显示弹出菜单
     */
    protected void showLongClickMenu(MotionEvent event) {
        // Menus are shown only in NewAbstractChatFragment hosts, and nothing appears when
        // getMenuContainView returns null.
        if (!(chatSessionDecorator instanceof NewAbstractChatFragment)) return;
        LinearLayout menuView = getMenuContainView();
        if (menuView != null) {
            int topBaseHeight = mContext.getResources().getDimensionPixelSize(R.dimen.pahead_view_height);
            // Measuring with 0 for both specs means UNSPECIFIED, which gives the menu's natural
            // size before it is attached to a window.
            menuView.measure(0, 0);
            int menuHeight = menuView.getMeasuredHeight();
            int menuWidth = menuView.getMeasuredWidth();
            int[] location = new int[2];
            message_container.getLocationOnScreen(location);// 获取消息气泡在屏幕上的位置
            // By default the menu is centered horizontally over the bubble and sits directly above
            // it.
            int xOffset = location[0] + (message_container.getWidth() - menuWidth) / 2;
            int yOffset = location[1] - menuHeight;

            // If the space above the bubble, minus the header height, cannot fit the menu, the
            // menu moves. Example: bubble top 150, header 100 and menu 120 give -70, so it goes
            // below the bubble, or to the touch point when bubble bottom plus menu exceeds the
            // screen height.
            if ((location[1] - topBaseHeight - menuHeight) <= 0) {
                int screenheight = ComScreenInfoUtils.getNewScreenHeight(mContext);
                if ((menuHeight + message_container.getBottom()) > screenheight) {
                    // The touch-point case uses the raw press coordinates, so it relies on
                    // pressEvent having been recorded by the touch listener.
                    yOffset = ((int) event.getRawY()) - topBaseHeight;
                    xOffset = location[0] + ((int) event.getX());
                    menuView.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.chat_long_press_down_bg));
                } else {
                    yOffset = location[1] + message_container.getHeight();
                    menuView.setBackgroundDrawable(mContext.getResources().getDrawable(
                            R.drawable.chat_long_press_up_bg));
                }
            } else {
                menuView.setBackgroundDrawable(mContext.getResources().getDrawable(
                        R.drawable.chat_long_press_down_bg));
            }
            // Any exception while showing the popup releases the shared menu manager rather than
            // letting the exception escape.
            try {
                ChatMenuPopManager.getInstance().createMenuView().showAtLocation(message_container, Gravity.START
                        | Gravity.TOP, xOffset, yOffset);
            } catch (Exception e) {
                ChatMenuPopManager.getInstance().release();
            }
        }
    }

    /**
     * 长按事件监听
     */
    protected View.OnLongClickListener mFuntionLongClickListener = new View.OnLongClickListener() {
        // Always returns true, so a long press never also fires the click listener on the same
        // view.
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.framelayout_container:
                    showLongClickMenu(pressEvent);
                    break;

                case R.id.chat_userhead:
                    funtionLongClickUserheadLeft();
                    // Only group ("room") and "secret" chats report the long-press event; the
                    // mention itself is decided in funtionLongClickUserheadLeft.
                    if ("room".equals(mChatType)) {
                        MoTCAgent.onEvent(mContext,
                                mContext.getString(R.string.eventid_groupchat),
                                mContext.getString(R.string.labeild_longclickhead));
                    } else if ("secret".equals(mChatType)) {
                        MoTCAgent.onEvent(mContext,
                                mContext.getString(R.string.eventid_privategroupchat),
                                mContext.getString(R.string.labeild_longclickhead));
                    }
                    break;
                case R.id.source_msg_layout:
                    showLongClickMenu(pressEvent);
                    break;
            }
            return true;
        }
    };

    /**
     * 获取消息气泡响应长按的菜单view
     *
     * @return
     */
    protected LinearLayout getMenuContainView() {
        // Builds the items into the shared popup's content view after clearing that view's old
        // items. It returns null while the message is downloading (isUpload 2) or when no items
        // were produced, and showLongClickMenu then shows nothing.
        BaseChatMessage chatMessage = mCurUiMessage;
        List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
        if (clickMenuCode == CLICK_MENU_MODE_NORMAL) {
            menus = createNormalClickMenu();
        } else if (clickMenuCode == CLICK_MENU_MODE_HISTORY) {
            menus = createChatHistoryMenu();
        } else if (clickMenuCode == CLICK_MENU_MODE_SEARCH) {
            menus = createChatSearchMenu();
        }
        // A to-do item is put first for text messages in every chat type except "public",
        // "private" and "secret".
        if (!"public".equals(mChatType)
                && mCurUiMessage.getMsgContentType() == MsgContentType.CONTENT_TYPE_TEXT
                && !mChatType.equals("private")
                && !mChatType.equals("secret")) {
            menus.add(0, new LongClickMenuTodo());
        }
        // 菜单显示选项
        LinearLayout linearLayout = null;
        if (2 != chatMessage.getIsUpload() && menus != null && menus.size() > 0) {

            PopupWindow popUpView = ChatMenuPopManager.getInstance().createMenuView();
            linearLayout = (LinearLayout) popUpView.getContentView();
            linearLayout.removeAllViews();
            // Each item gets 10 dp of padding; the last one gets a raw 46 px on the right instead
            // of 0.
            int padding = DensityUtil.dip2px(mContext, 10.0f);
            int totalLength = 0;
            for (int i = 0; i < menus.size(); i++) {
                LongClickMenu menu = menus.get(i);
                TextView t = (TextView) LayoutInflater.from(mContext).inflate(R.layout.gaizao_chat_long_click_menu, null);
                t.setText(menu.getMenuTitle());
                t.setOnClickListener(mFuntionClickListener);
                t.setTag(menu);
                if(i== menus.size() -1){
                    t.setPadding(padding,padding,46, padding);
                }else{
                    t.setPadding(padding,padding,0, padding);
                }
                Drawable drawable = mContext.getResources().getDrawable(menu.getDrawable());
                t.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                // Each item is measured unconstrained so the popup width can be the sum of the
                // item widths plus 6 dp, set after the loop.
                t.measure(0, 0);
                totalLength = totalLength + t.getMeasuredWidth();
                linearLayout.addView(t);
            }
           popUpView.setWidth( totalLength + DensityUtil.dip2px(mContext, 6.0f));
        }
        return linearLayout;
    }

    /**
     * Items for the chat-history screen; createChatSearchMenu also reuses them for chats that are
     * not limited.
     */
    protected abstract List<LongClickMenu> createChatHistoryMenu();

    protected abstract List<LongClickMenu> createNormalClickMenu();

    /**
     * Chats that are not limited reuse the history menu. Limited chats ("private" and "secret")
     * get only the play-mode item, and only for audio. Delete is always added, and the list is
     * then sorted by LongClickMenu's own ordering, so the order of adding does not decide the
     * display order.
     */
    protected List<LongClickMenu> createChatSearchMenu() {
        List<LongClickMenu> menus = new ArrayList<LongClickMenu>();
        if (!isLimitChat()) {
            menus = createChatHistoryMenu();
        } else {
            // 私信和秘密群的语音消息添加改变播放模式菜单
            if (MsgContentType.CONTENT_TYPE_AUDIO == mCurUiMessage.getMsgContentType()) {
                LongClickMenu menu = new LongClickMenuChangePlay();
                menus.add(menu);
            }
        }
        LongClickMenu deleteMenu = new LongClickMenuDelete();
        menus.add(deleteMenu);
        Collections.sort(menus);
        return menus;
    }

    private boolean isPublicAccountMsg(BaseChatMessage bean) {
        return false;
    }

    /**
     * 长按左侧头像：@对方
     */
    private void funtionLongClickUserheadLeft() {
        BaseChatMessage bean = mCurUiMessage;

        // Only received messages in group chats trigger a mention; every other case does nothing.
        if (null != bean
                && bean.isGroupChat()
                && bean.isReceiveMessage()) {
            String fromJid = JidManipulator.Factory.create().getUsername(bean.getMsgFrom());
            String sendNickName = bean.getSendUsername();
            // The name is first looked up through ImGroupMember. When that returns empty, it falls
            // back to the group member table, and the DAO's database is closed straight after that
            // single query.
            String nickName = ImGroupMember.queryOneMemberName(mContext.getApplicationContext(),
                    1L, fromJid, sendNickName);
            // 如果昵称为空，从群成员表中查询
            if(TextUtils.isEmpty(nickName)){
                GroupMemeberDao memberDao = new GroupMemeberDao(PMDataManager.defaultDbHelper());
                nickName=memberDao.getGroupMemberNickname(fromJid, sendNickName);
                memberDao.closeDb();
            }
            String inputEditStr = chatSessionDecorator.getChatEditText();
            String preText = "@" + nickName + " ";
            // The mention is appended only if the same "@name " text is not already in the input.
            // Example: input "hi" and name Ann give "hi@Ann ", and a second long press leaves it
            // unchanged.
            if(TextUtils.isEmpty(inputEditStr) || (!TextUtils.isEmpty(inputEditStr) && !inputEditStr.contains(preText))){
                chatSessionDecorator.setChatEditText(inputEditStr + preText);
                // Group chat screens also record the name in their nickname list, in addition to
                // the text change.
                if(chatSessionDecorator instanceof GroupChatFragment){
                    ((GroupChatFragment)chatSessionDecorator).addToNickNameList(nickName);
                }
                MoTCAgent.onEvent(mContext,
                        mContext.getString(R.string.eventid_groupchat),
                        mContext.getString(R.string.labelid_input_at_msg));
            }
        }
    }


    /**
     * Returns true by default; subclasses can override it.
     */
    public boolean isNotSearchContentMode() {
        return true;
    }

    public boolean isNotPublicChat() {
        return (mCurUiMessage != null && !mCurUiMessage.isPublicChat());
    }

    /**
     * A message counts as failed only with state -1. State 4, also shown with the fail icon, still
     * counts as not failed here.
     */
    public boolean isNotFailedMsg() {
        return mCurUiMessage != null && mCurUiMessage.getMsgState() != -1;
    }



    /**
     * "private" and "secret" chats are the limited ones; they get the reduced search menu and are
     * left out of the to-do item.
     */
    public boolean isLimitChat() {
        return "private".equals(mChatType)
                || "secret".equals(mChatType);
    }

    /**
     * 取消操作，由子类实现
     */
    protected void functionClickCancel() {}

    public boolean enableRecall() {
        // A server time offset kept in preferences is added to the local clock, and 0 is used when
        // none is stored. The result is compared with the message's creation time.
        long tServerTime = (Long) SharedPreferencesUtil.getValue(AppGlobal.getInstance()
                .getApplicationContext(), "user_info_", SharedPreferencesUtil.getSyncServerTKey(), 0L);
        long realTime = tServerTime + System.currentTimeMillis();
        // Recall needs all of these: a non-public chat, a message sent by the current user, an age
        // of at most 120000 ms (two minutes) by the corrected clock, and a state that is not -1,
        // 0, 4 or 5. Example: an age of 90000 passes and an age of 130000 fails.
        return mCurUiMessage != null ? ((!mChatType.equals("public") && mCurUiMessage.getSendUsername() != null)
                && (mCurUiMessage.getSendUsername().equals(PMDataManager.getInstance().getUsername()))
                && ((realTime - mCurUiMessage.getMsgCreateCST()) <= 120000L)
                && (mCurUiMessage.getMsgState() != -1)
                && (mCurUiMessage.getMsgState() != 0)
                && (mCurUiMessage.getMsgState() != 4)
                && (mCurUiMessage.getMsgState() != 5))
                : false;

    }

    /**
     * 重新下载消息
     */
    private void functionClickReLoad() {
        // Nothing happens until the user confirms. On confirm the state is set to 3 before the
        // re-download is requested, and the request is skipped when the decorator has no session.
        if (mCurUiMessage != null) {
            final BaseChatMessage msg = mCurUiMessage;
            if (msg != null) {
                DialogFactory.chooseDialog(mContext, R.string.chat_msg_isdowload,
                        R.string.chat_msg_dowload, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, MessageViewHolder.class);
                                msg.setMsgState(3);
                                if (chatSessionDecorator.getBaseChatSession() != null) {
                                    chatSessionDecorator.getBaseChatSession().reDownloadChatMessage(msg);
                                }
                            }
                        });
            }
        }
    }

    /**
     * 重发消息；视频消息先检查文件及压缩状态
     */
    private void functionClickResend() {
        // 如果是发送消息，并且消息类型是视频，先判断文件是否存在
        final BaseChatMessage msg = mCurUiMessage;
        // Only sent video gets the extra checks. Every other message goes straight to the
        // confirm-and-resend dialog at the end.
        boolean sendFlag = false;
        int warnResId = 0;
        final ChatMessageVideo messageVideo;
        if (msg.isSendMessage() && msg.getMsgContentType() == MsgContentType.CONTENT_TYPE_VIDEO) {
            // A video that already has a URL is resent directly. Without a URL, the local file
            // decides what happens: missing gives a warning, uncompressed or with zero length
            // starts a new compression, and otherwise the compressed size is checked.
            messageVideo = (ChatMessageVideo) msg;
            // 如果url不为空，可直接重发
            if (TextUtil.isEmpty(messageVideo.getmUrlPath())) {
                // Without a local file there is nothing to upload, so the warning below is shown
                // and the resend is refused.
                if (!FileUiUtil.isFileExists(messageVideo.getmLocalPath())) {// 如果文件不存在
                    // 文件不存在不允许重发
                    sendFlag = false;
                    warnResId = R.string.video_file_not_exists;
                } else {
                    // 如果文件存在但未压缩或压缩文件无效，重新压缩，否则判断压缩文件大小
                    if (!messageVideo.isCompressed() || VideoUtil.getVideoSize(messageVideo.getmLocalPath()) == 0) {
                        // 更新状态重新压缩
                        messageVideo.setMsgState(5);
                        // State 5 is written and stored before compression starts, so the row
                        // shows the cancel icon while compression runs.
                        if (chatSessionDecorator.getBaseChatSession() != null) {
                            chatSessionDecorator.getBaseChatSession().updateMessage(messageVideo);
                        }
                        // 更新状态成功之后，启动异步压缩操作
                        if (chatSessionDecorator instanceof NewAbstractChatFragment) {
                            VideoCompressManager mVideoCompressManager = VideoCompressManager.getInstance();
                            mVideoCompressManager.compressAndSendVideoMsg(messageVideo);
                        }
                        // The compression path returns without any dialog, and compression runs
                        // only for NewAbstractChatFragment hosts.
                        return;
                    } else {
                        // A compressed total size above 25600, in the units getmTotalSize uses,
                        // refuses the resend with a size warning.
                        sendFlag = messageVideo.getmTotalSize() > 25600 ? false : true;
                        if (!sendFlag) {
                            warnResId = R.string.video_compressed_size_limited;
                        }
                    }
                }
            }else {
                sendFlag = true;
            }
            if (!sendFlag && warnResId != 0) {
                // The warning cannot be dismissed without tapping the button, and the button
                // deletes the message through the session, but only in NewAbstractChatFragment
                // hosts.
                DialogFactory.warningDialog(mContext, warnResId,
                        R.string.sure, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, MessageViewHolder.class);
                                // 界面上删除消息，数据库更新状态
                                if (chatSessionDecorator instanceof NewAbstractChatFragment) {
                                    chatSessionDecorator.getBaseChatSession().deleteMessage(messageVideo, true);
                                }
                            }
                        },R.string.dialog_title_remind).setCanNotCancel(true);
                return;
            }
        }
        // Reached by all non-video messages and by any video allowed to resend. The resend runs
        // only after the user confirms and only when a session exists.
        DialogFactory.chooseDialog(mContext, R.string.chat_msg_isRepeat,
                R.string.chat_msg_repeat, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, MessageViewHolder.class);
                        if (chatSessionDecorator.getBaseChatSession() != null) {
                            chatSessionDecorator.getBaseChatSession().resendChatMessage(msg);
                        }

                    }
                });

    }


    /**
     * Returns the mode that getMenuContainView uses to pick menu items.
     */
    public int getClickMenuCode() {
        return clickMenuCode;
    }

    /**
     * No check is made on the value; anything other than the three CLICK_MENU_MODE constants leads
     * to an empty base menu.
     */
    public void setClickMenuCode(int clickMenuCode) {
        this.clickMenuCode = clickMenuCode;
    }

    /**
     * Must be called before onBind for rows that are not center messages, because refreshMenuMore
     * reads the adapter's flags and map.
     */
    public void setAdapter(NewChatMsgAdapter adapter) {
        this.adapter = adapter;
    }
}
