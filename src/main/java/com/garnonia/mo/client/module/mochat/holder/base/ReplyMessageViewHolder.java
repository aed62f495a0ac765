/*
 * Base holder for chat messages that quote an earlier message. A top quote strip shows the quoted
 * sender and a text, image or voice preview, and the subclass fills the reply area below it.
 * onBind runs four steps in order: processReplyMsg fills the strip, refreshReplyMsg overlays the
 * voice download state, onReplyBind lets the subclass fill its content, and
 * refreshReplyContainerLayout measures the filled views to match their widths. Tapping the quote
 * opens an enlarged text screen or the picture viewer, or plays the quoted voice, downloading it
 * first when no local file exists.
 */
package com.garnonia.mo.client.module.mochat.holder.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.ChatMagnifyTextShowActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
import com.garnonia.mo.client.module.mochat.util.TextParserUtils;
import com.garnonia.mo.client.module.mochat.view.FilletImageView;
import com.garnonia.mo.client.plugin.picture.PictureActivity;
import com.garnonia.mo.client.plugin.picture.entity.PictureData;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;
import com.pingan.paimkit.plugins.voice.RecordPlayController;
import com.pingan.plugins.voice.SpeexDecoderFinish;

import java.util.ArrayList;

/**
 * 带引用（回复）信息的聊天消息基类：引用信息显示在 sourceMsgContainer 中，
 * 回复内容由子类填充到 replyMsgContainer 中。
 */
public abstract class ReplyMessageViewHolder extends MessageViewHolder {
	private View sourceMsgDivider;//分割线
    // 回复消息的父布局
    private FrameLayout replyMsgContainer;
    // 不带阴影的 布局容器
    protected LinearLayout sourceMsgContainer;
    // 显示引用信息 发送人
    private TextView sourceMsgFrom;
    //显示引用信息 内容 或不可用提示
    private TextView sourceMsgContent;
    // 右边icon 例如图片 语音 
    private FilletImageView sourceMsgImageIcon;
    // 引用图标 正在下载 progressBar
    private ProgressBar mReplyProgressBar;
    //图标和内容的框
    private LinearLayout rightContentContainer;
    
    /**
     * Text beside the divider; only its colour is changed here, following whether the message was
     * sent or received.
     */
    private TextView tvQuotes;
    
    public ReplyMessageViewHolder(Context context, View list, ChatSessionDecorator decorator) {
		super(context,list,decorator);
	}

    @Override
    protected int getContentView(){
        // All reply holders return this same content layout; they differ only in the layout
        // returned by getReplyContentView.
        return R.layout.chat_reply_message_layout;
    }

    @Override
    protected void initMessageParentView(View convertView) {
        // Parent views are set up first, then the quote views are looked up in the same
        // convertView, and the subclass layout is inflated last. Subclasses can therefore find
        // their own views only after this call.
        super.initMessageParentView(convertView);
        //不带阴影的回复消息的父布局
        sourceMsgContainer = (LinearLayout)convertView.findViewById(R.id.source_msg_layout);
        //回复消息的img
        sourceMsgImageIcon = (FilletImageView)convertView.findViewById(R.id.source_msg_icon);
        //分割线
        sourceMsgDivider = convertView.findViewById(R.id.reply_msg_divider);
        //回复消息发送人的name
        sourceMsgFrom = (TextView)convertView.findViewById(R.id.reply_from_name);
        //回复消息内容
        sourceMsgContent = (TextView)convertView.findViewById(R.id.reply_msg_content);
        //正在下载的progressBar
        mReplyProgressBar = (ProgressBar)convertView.findViewById(R.id.source_loading_progressbar);
        // Holds the quote text and icon; its left margin is set to 5dp for unavailable quotes and
        // 10dp for image and voice quotes.
        rightContentContainer = (LinearLayout)convertView.findViewById(R.id.ll_reply_right_content);
        tvQuotes = (TextView)convertView.findViewById(R.id.reply_quotes);
        //回复消息的父布局
        replyMsgContainer = (FrameLayout)convertView.findViewById(R.id.reply_container);
        //将子类提供的回复内容布局加载到回复消息的父布局中
        LayoutInflater.from(mContext).inflate(getReplyContentView(), replyMsgContainer);
    }

    @Override
    protected void initMessageParentListener(){
        super.initMessageParentListener();
        // The quote strip shares the parent's click and long-click listeners, so a tap on it goes
        // through the same dispatch as the bubble.
        sourceMsgContainer.setOnClickListener(mFuntionClickListener);
        sourceMsgContainer.setOnLongClickListener(mFuntionLongClickListener);
    }

    @Override
    public void onBind(BaseChatMessage data) {
        // Order matters here. refreshReplyMsg must follow processReplyMsg because it can replace
        // the voice icon set there with a progress bar or failure icon. The layout pass runs last
        // so it measures content the subclass has already filled in onReplyBind.
        processReplyMsg(data);
        refreshReplyMsg(data);
        onReplyBind(data);
        refreshReplyContainerLayout(data);
    }

    @Override
    protected void onReplyMessafeClick(){
        // Parent hook for a tap on the quote; it routes the tap to onReplyMessageClick with
        // mCurUiMessage, the message this holder currently shows.
        onReplyMessageClick(mCurUiMessage);
    }

    /**
     * The sender name falls through three sources: the nickname carried on the quote, then the
     * friend record in the contact database, then the group member record for groupId. If all
     * three miss, the fixed default label is returned. A contact that is found is used even if its
     * nickname is empty.
     */
    protected String getFromName(SourceMessage sourceMessage,String groupId) {
        String fromName = "好友";
        if(!TextUtils.isEmpty(sourceMessage.getNickName())){
            fromName = sourceMessage.getNickName();
        }else {
            FriendsContact mFriendsContact = PMContactManager
                    .getInstance().getUserInfoFromDB(
                    sourceMessage.getSourceMsgFrom());//获取所回复人的数据库数据
            if (mFriendsContact != null) {
                fromName = mFriendsContact.getNickname();//获取所回复人的昵称
            } else {
                GroupMemberContact groupMemberContact = PMGroupManager.getInstance()
                        .getGroupMemberContact(groupId,
                                sourceMessage.getSourceMsgFrom());
                if (groupMemberContact != null) {
                    fromName = groupMemberContact.getNickname();
                }
            }
        }
        return fromName;
    }
    
    /**
     * 判断所引用的消息是否已被删除、撤回或为来自PC的图片，是则显示对应提示
     * @return
     */
    protected boolean isDeleted(BaseChatMessage chatMessage){
        SourceMessage sourceMessage = chatMessage.getSourceMessage();
        if (sourceMessage.getDeleteState() == 1 
        		|| sourceMessage.getRecallState() == 1 ||
        		ModuleChatUtils.isSourceMsgImageFromPC(mCurUiMessage)) {
        	
        	// Unavailable quote: the strip shows one line made of the sender name and the deleted,
        	// recalled or from-PC text, and hides the separate sender label and icon. Delete is
        	// checked before recall, so a message flagged as both shows the deleted text.
        	String fromName = getFromName(sourceMessage,chatMessage.getChatSessionUsername());//获取所回复人的昵称
        	String hint = fromName;
        	
            if (sourceMessage.getDeleteState() == 1 ){
            	hint += mContext.getResources().getString(
                        R.string.reply_msg_delete);//显示该消息已被删除
            }else if(sourceMessage.getRecallState() == 1){
            	hint +=  mContext.getResources().getString(
                        R.string.reply_msg_recall);//显示该消息已被撤回
            }else{
            	hint += mContext.getResources().getString(
                        R.string.image_from_pc_text);
            }
            TextParserUtils mTextParser = new TextParserUtils(mContext);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rightContentContainer
                    .getLayoutParams();//获取rightContentContainer框布局参数
            params.leftMargin = DensityUtil.dip2px(mContext, 5);//设置左间距
            rightContentContainer.setLayoutParams(params);//参数提交设置到rightContentContainer框
            sourceMsgContent.setTextColor(mContext.getResources().getColor(
                    R.color.color_3e97cb));//文本颜色
        	// The span covers only the appended suffix. Example: fromName "Ann" (length 3) plus a
        	// 9-character suffix gives a hint of length 12, so [3, 12) gets the dark colour and
        	// the name keeps the text colour set on the view just above.
        	int start = fromName.length();
        	SpannableStringBuilder ssb = mTextParser.emojiParser(hint, (int)sourceMsgContent.getTextSize());//解析表情
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#151515")), start , hint.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sourceMsgContent.setText(ssb);//设置回复所显示的文本内容
            sourceMsgFrom.setVisibility(View.GONE);//昵称不可见
            sourceMsgImageIcon.setVisibility(View.GONE);//现实的img内容控件不可见
            return true;
        }
       return false; 
    }

    /**
     * 处理引用信息中需要显示的文字以及图标
     * @param message
     */
    protected void processReplyMsg(BaseChatMessage message){
    	SourceMessage sourceMessage = message.getSourceMessage();
        // A quote without an id or sender means the message quotes nothing, so the divider and
        // strip are hidden and nothing else runs.
        if (TextUtil.isEmpty(sourceMessage.getSourceMsgId())
                || TextUtil.isEmpty(sourceMessage.getSourceMsgFrom())) {
            sourceMsgDivider.setVisibility(View.GONE);
            sourceMsgContainer.setVisibility(View.GONE);
            return;
        }
        sourceMsgContainer.setVisibility(View.VISIBLE);
        // isDeleted both tests for and renders the unavailable case, so everything below runs only
        // for a live quote.
        if (!isDeleted(message)) {
        	String fromName = getFromName(sourceMessage,message.getChatSessionUsername());//获取所回复人的昵称
        	// Long names are cut to ten characters plus an ellipsis before the colon is added; a
        	// 13-character name shows as its first 10 characters, then "..." and ":".
        	if(!TextUtil.isEmpty(fromName) && fromName.length() > 10){
        		fromName = fromName.substring(0, 10)+"...";
        	}
        	fromName += ":";
            sourceMsgFrom.setText(fromName);//设置回复人的昵称
            sourceMsgFrom.setVisibility(View.VISIBLE);
                sourceMsgDivider.setVisibility(View.VISIBLE);//显示分割线
            // Sent and received messages use different colours for the divider, quote mark, sender
            // and content text. All four are set in both branches, so none keeps a colour from an
            // earlier bind.
            if(message.isSendMessage()){
                sourceMsgDivider.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.color_0058FF));//设置分割线的颜色
                tvQuotes.setTextColor(mContext.getResources()
                        .getColor(R.color.color_9EC5FF));//分割线旁边的文字的颜色
                sourceMsgContent.setTextColor(mContext.getResources()
                        .getColor(R.color.color_9EC5FF));//引用消息的文字颜色
                sourceMsgFrom.setTextColor(mContext.getResources()
                        .getColor(R.color.color_9EC5FF));//将要回复人的昵称颜色
            }else{
                sourceMsgDivider.setBackgroundColor(mContext.getResources()
                        .getColor(R.color.color_e5e5e5));//设置分割线的颜色
                tvQuotes.setTextColor(mContext.getResources()
                        .getColor(R.color.color_A9AFC5));//设置分割线旁边的文字的颜色
                 sourceMsgFrom.setTextColor(mContext.getResources()
                         .getColor(R.color.color_A9AFC5));//将要回复人的昵称颜色
                 sourceMsgContent.setTextColor(mContext.getResources()
                         .getColor(R.color.color_A9AFC5));//引用消息的文字颜色
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rightContentContainer
                    .getLayoutParams();//获取rightContentContainer框布局参数,设置左边间距
            switch(sourceMessage.getSourceMsgContentType()){
                case MsgContentType.CONTENT_TYPE_TEXT://文本
                	sourceMsgContent.setText((CharSequence) sourceMessage.getSourceMsgBody());
                	// The sender label is set again from getFromName, replacing the truncated
                	// label built above with the full name plus a colon.
                	sourceMsgFrom.setText(getFromName(sourceMessage,message.getChatSessionUsername()) + ":");
                	if (!TextUtil.isEmpty(sourceMessage.getSourceMsgBody())) {
                        int sourceBodyLen = sourceMessage.getSourceMsgBody().length();
                        // The body is wrapped in a SpannableStringBuilder before it is set, and
                        // its maximum width depends on the reply's type and direction.
                        SpannableStringBuilder ssb2 = new SpannableStringBuilder((CharSequence) sourceMessage.getSourceMsgBody());

                        ssb2.setSpan(new ForegroundColorSpan(Color.parseColor("#9EC5FF")),sourceBodyLen, sourceMessage.getSourceMsgBody().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        //收到的语音消息引用文本时，限制更窄的宽度
                        if(message.getMsgContentType()== MsgContentType.CONTENT_TYPE_AUDIO && message.isReceiveMessage()){
                            sourceMsgContent.setMaxWidth(DensityUtil.dip2px(mContext, 160));
                        }else {
                            // Sent voice replies and all other reply types allow 210dp.
                            sourceMsgContent.setMaxWidth(DensityUtil.dip2px(mContext, 210));
                        }

                        sourceMsgContent.setText(ssb2);
                    }
                    // Text quotes never show an icon.
                    sourceMsgImageIcon.setVisibility(View.GONE);//不显示图标
                    break;
                case MsgContentType.CONTENT_TYPE_IMAGE://图片
                    // Image quote: a placeholder is shown at once. It is replaced by the local
                    // file when that path exists on disk; otherwise the body is loaded as a URL
                    // with getImageConfig.
                    params.leftMargin = DensityUtil.dip2px(mContext, 10);//设置左边间距
                    rightContentContainer.setLayoutParams(params);//提交参数设置
                    sourceMsgFrom.setVisibility(View.VISIBLE);
                    sourceMsgContent.setText(mContext
                            .getString(R.string.message_notification_image));
                    //显示默认的图片
                    sourceMsgImageIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.reply_default_pic));
                    PALog.i("replyMsg", "image content:" + sourceMessage.getSourceMsgFileLocalPath());
                    //通过本地路径来加载图片
                    if(!TextUtil.isEmpty(sourceMessage.getSourceMsgFileLocalPath()) && FileUiUtil.isFile(sourceMessage.getSourceMsgFileLocalPath())){
                        PAImage.getInstance().loadImageFile( sourceMessage.getSourceMsgFileLocalPath(),
                                sourceMsgImageIcon, R.drawable.reply_default_pic);
                    }else {
                        //本地路径不存在，网络加载图片
                        PALog.i("replyMsg", "imageview 本地路径为空  网络下载："+ sourceMessage.getSourceMsgBody());
                        PAImage.getInstance().loadImageUrl(sourceMessage.getSourceMsgBody(), getImageConfig(),
                                sourceMsgImageIcon);
                    }
                    // Clears any voice background left by setAudieoIcon, so only the image
                    // drawable shows.
                    sourceMsgImageIcon.setBackgroundResource(0);
                    sourceMsgImageIcon.setVisibility(View.VISIBLE);
                    break;
                case MsgContentType.CONTENT_TYPE_AUDIO://语音
                    params.leftMargin = DensityUtil.dip2px(mContext, 10);//设置左边间距
                    rightContentContainer.setLayoutParams(params);//提交参数设置
                    sourceMsgContent.setText(mContext.getString(R.string.message_notification_voice));
                    // Shows the still voice icon for the message direction; refreshReplyMsg may
                    // then swap it for a progress bar or the failure icon.
                    setAudieoIcon(message.isSendMessage());
                    break;
                default:
                    // Any other content type hides the whole strip.
                    sourceMsgContainer.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 获取下载图片对应的imageLoader的配置
     * @return
     */
    private ImageConfig getImageConfig(){
        // Thumbnail settings for URL loading: a cropped 30x30dp image flagged as an IM picture,
        // using the same placeholder as the local-file branch.
        ImageConfig config = new ImageConfig();
        config.mWidht = DensityUtil.dip2px(mContext, 30);//设置图片宽
        config.mHeight = DensityUtil.dip2px(mContext, 30);//设置图片高
        config.isCut = true;//是否裁剪，是
        config.mDefaultResId = R.drawable.reply_default_pic;//加载不上来的图片，默认显示的图片
        config.isIMPic = true;//是IM图片
        return config;
    }

    /**
     * 根据引用信息类型及文件的下载状态，刷新界面
     * @param message
     */
    protected void refreshReplyMsg(BaseChatMessage message){
    	// Only a voice quote that is neither recalled nor deleted has a download state to show.
    	// Every other quote just hides the progress bar, and a missing quote hides the strip and
    	// divider.
    	if(message.getSourceMessage() != null){
	    	if(MsgContentType.CONTENT_TYPE_AUDIO == message.getSourceMessage().getSourceMsgContentType() && message.getSourceMessage().getRecallState() != 1
                    && message.getSourceMessage().getDeleteState() != 1){
                // The state string drives the view. "fail" shows the failure icon and "loading"
                // shows the spinner. "no_load" without a local path starts a download with the
                // spinner shown. Any other state, or "no_load" with a path, shows the still voice
                // icon.
                String state = message.getSourceMessage().getSourceMsgFileLoadState();
                String localPath = message.getSourceMessage().getSourceMsgFileLocalPath();
	        	//加载失败时显示下载失败图标

                if ("fail".equals(state)) {
                	// Background and drawable are cleared first, so the voice background from
                	// setAudieoIcon does not show behind the failure icon.
                	sourceMsgImageIcon.setBackgroundResource(0);
                	sourceMsgImageIcon.setImageDrawable(null);
                	sourceMsgImageIcon.setImageResource(R.drawable.reply_download_fail);
                	sourceMsgImageIcon.setVisibility(View.VISIBLE);
                	mReplyProgressBar.setVisibility(View.GONE);
                } else if ("loading".equals(state)) {
                    sourceMsgImageIcon.setVisibility(View.GONE);
                    mReplyProgressBar.setVisibility(View.VISIBLE);
                } else if("no_load".equals(state)){
                    if (localPath == null || localPath.length() <= 0){
                        sourceMsgImageIcon.setVisibility(View.GONE);
                        mReplyProgressBar.setVisibility(View.VISIBLE);
                        // When the download reports back, the updated message is written into the
                        // session list and this method runs again on it, so its new state replaces
                        // the spinner. Nothing happens if the session is gone.
                        PMChatBaseManager.getInstace().downLoadReplyFile(message, new PMChatBaseManager.ReplyDownloadStateListener() {
                            @Override
                            public void notify(BaseChatMessage baseChatMessage) {
                                if(chatSessionDecorator.getBaseChatSession() != null){
                                    chatSessionDecorator.getBaseChatSession().updateChatMsgList(baseChatMessage);
                                    refreshReplyMsg(baseChatMessage);
                                }
                            }
                        });
                    }else {
                       setAudieoIcon(message.isSendMessage());
                       mReplyProgressBar.setVisibility(View.GONE);
                    }
                }else {
                    setAudieoIcon(message.isSendMessage());
                    mReplyProgressBar.setVisibility(View.GONE);
                }
	        }else{
	        	mReplyProgressBar.setVisibility(View.GONE);
	        }
	    }else{
	    	sourceMsgDivider.setVisibility(View.GONE);
	        sourceMsgContainer.setVisibility(View.GONE);
	    }
    }

    /**
     * Shows a still voice drawable as the background, using one drawable for sent and another for
     * received messages. The foreground drawable is cleared so that a thumbnail from an image
     * quote cannot cover it.
     */
    private  void setAudieoIcon(boolean isSendMessage){
        sourceMsgImageIcon.setVisibility(View.VISIBLE);
        sourceMsgImageIcon.setImageDrawable(null);
        if(isSendMessage){
            sourceMsgImageIcon.setBackgroundResource(R.drawable.reply_voice_right_anim_3);
        }else{
            sourceMsgImageIcon.setBackgroundResource(R.drawable.reply_voice_left_anim_3);
        }
    }
    
    /**
     * 引用信息的点击回调
     */
    private void onReplyMessageClick(BaseChatMessage chatMessage) {
    	SourceMessage sourceMessage = chatMessage.getSourceMessage();
        // An unavailable quote opens the enlarged text screen with only the reason text, without
        // the sender name shown in the strip, and the method stops there. Delete takes priority
        // over recall, then the PC image case, matching isDeleted.
        if (sourceMessage != null
                && (sourceMessage.getDeleteState() == 1 ||
                sourceMessage.getRecallState() == 1 
                || ModuleChatUtils.isSourceMsgImageFromPC(chatMessage))) {
        	String hint = "";
        	if(sourceMessage.getDeleteState() == 1){
        		hint = mContext.getResources().getString(
                        R.string.reply_msg_delete);
        	}else if(sourceMessage.getRecallState() == 1){
        		hint =  mContext.getResources().getString(
                        R.string.reply_msg_recall);
        	}else{
        	    hint = mContext.getResources().getString(
                        R.string.image_from_pc_text);
            }
        	Intent mIntent = new Intent(mContext, ChatMagnifyTextShowActivity.class);
        	mIntent.putExtra("content", hint);
        	mContext.startActivity(mIntent);
            return;
        }
        if (null != sourceMessage) {
            int sourceMsgContentType = sourceMessage.getSourceMsgContentType();
            String localUrl = sourceMessage.getSourceMsgFileLocalPath();
            if(MsgContentType.CONTENT_TYPE_AUDIO == sourceMsgContentType){
                // Voice plays only when the local path points to an existing file. Otherwise the
                // tap starts a download, and its callback updates the session list and redraws the
                // quote strip from the returned message.
                if(!TextUtil.isEmpty(localUrl)
                        && FileUiUtil.isFile(localUrl)){
                    playAudio(chatMessage,localUrl,chatMessage.isSendMessage());
                }else {
                    PMChatBaseManager.getInstace().downLoadReplyFile(chatMessage, new PMChatBaseManager.ReplyDownloadStateListener() {
                        @Override
                        public void notify(BaseChatMessage baseChatMessage) {
                            if(chatSessionDecorator.getBaseChatSession() != null){
                                chatSessionDecorator.getBaseChatSession().updateChatMsgList(baseChatMessage);
                                processReplyMsg(baseChatMessage);
                            }
                        }
                    });
                }
            }else if (MsgContentType.CONTENT_TYPE_IMAGE == sourceMsgContentType) {
                ArrayList<PictureData> pictureDataArray = new ArrayList<PictureData>();
                PictureData pictureData = new PictureData();
                // The local path wins over the body; the second setImagePath argument is 2 for a
                // local path and 1 for the body. If both are empty, a PictureData with no path is
                // still passed to the viewer.
                if (!TextUtils.isEmpty(localUrl)) {
                    pictureData.setImagePath(localUrl, 2);
                } else if (!TextUtils.isEmpty(sourceMessage.getSourceMsgBody())) {
                    pictureData.setImagePath(sourceMessage.getSourceMsgBody(), 1);
                }
                pictureDataArray.add(pictureData);
                // Extra actions in the viewer are turned off for "private" and "secret" chats and
                // for images from PC. The viewer opens at index 0 of the one-item list.
                boolean showMore = !("private".equals(mChatType) || "secret".equals(mChatType));
                if(showMore){//来自PC消息 转发 或者保存按钮屏蔽
                    showMore = !ModuleChatUtils.isSourceMsgImageFromPC(chatMessage);
                }
                PictureActivity.actionStart(mContext, pictureDataArray, 0, showMore,chatMessage.getMsgPacketId(),sourceMessage.getSourceMsgId());
            }else if(sourceMsgContentType ==  MsgContentType.CONTENT_TYPE_TEXT){
            	// Text quote: the full body opens in the enlarged text screen.
            	String hintTxt =  sourceMessage.getSourceMsgBody();
            	Intent mIntent = new Intent(mContext, ChatMagnifyTextShowActivity.class);
            	mIntent.putExtra("content", hintTxt);
            	mContext.startActivity(mIntent);
            }
        }
    }

    /**
     * 刷新图片view和group的容器大小
     * @param message
     */
    private void refreshReplyContainerLayout(BaseChatMessage message){
        // Width matching runs only for text quotes. Measures use UNSPECIFIED with size 0, so each
        // view reports its natural width. For an image reply, the quote strip takes the reply
        // container's width.
        if(message.getSourceMessage().getSourceMsgContentType() == MsgContentType.CONTENT_TYPE_TEXT){
            //先获取内容的宽度
            if(message.getMsgContentType() == MsgContentType.CONTENT_TYPE_IMAGE){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)sourceMsgContainer.getLayoutParams();
                int measureSpecWidthMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int measureSpecHeightMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                replyMsgContainer.measure(measureSpecWidthMode, measureSpecHeightMode);
                layoutParams.width = replyMsgContainer.getMeasuredWidth();
                sourceMsgContainer.setLayoutParams(layoutParams);
            }else if(message.getMsgContentType() == MsgContentType.CONTENT_TYPE_AUDIO){
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)replyMsgContainer.getLayoutParams();
                int measureSpecWidthMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int measureSpecHeightMode = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                sourceMsgContainer.measure(measureSpecWidthMode, measureSpecHeightMode);
                replyMsgContainer.measure(measureSpecWidthMode, measureSpecHeightMode);
                // For a voice reply, a narrower reply area is widened to the quote's width. A
                // 120px reply with a 200px quote becomes 200px and calls
                // updateReplyContentLayout(message, 200). A 250px reply with a 200px quote keeps
                // its own 250px.
                if(replyMsgContainer.getMeasuredWidth() < sourceMsgContainer.getMeasuredWidth()){
                    layoutParams.width = sourceMsgContainer.getMeasuredWidth();
                    replyMsgContainer.setLayoutParams(layoutParams);
                    updateReplyContentLayout(message,layoutParams.width);
                }else{
                    layoutParams.width = replyMsgContainer.getMeasuredWidth();
                    replyMsgContainer.setLayoutParams(layoutParams);
                }
            }
        }
    }


    /**
     * Hook called only when a voice reply area was widened to fit the quote, receiving the new
     * width in pixels. It is empty here; subclasses override it to resize their own content.
     */
    protected void updateReplyContentLayout(BaseChatMessage message, int width){

    }

    /**
     * 播放语音
     * @param chatMessage
     */
    private void  playAudio(final BaseChatMessage chatMessage,String localPath,final boolean isSendMessage){
        // A tap while the shared player is busy only stops playback and does not start this clip,
        // so the next tap is needed to play it.
        RecordPlayController recordPlayController = RecordPlayController.getInstance();
        if (null != recordPlayController) {
            if (recordPlayController.isPlaying()) {
                recordPlayController.stop();
            }else {
                // isPlay is set to 1 and pushed into the session list before playback, then reset
                // to 0 when decoding finishes.
                chatMessage.getSourceMessage().setIsPlay(1);
                if(chatSessionDecorator.getBaseChatSession() != null){
                    chatSessionDecorator.getBaseChatSession().updateChatMsgList(chatMessage);
                }
                // The foreground is cleared so the animated background is visible. The cast below
                // requires both animator drawables to be AnimationDrawable instances.
                sourceMsgImageIcon.setImageResource(0);
                sourceMsgImageIcon.setImageDrawable(null);
                if(isSendMessage){
                    sourceMsgImageIcon.setBackgroundResource(R.drawable.reply_voice_right_animator);
                }else{
                    sourceMsgImageIcon.setBackgroundResource(R.drawable.reply_voice_left_animator);
                }
                final AnimationDrawable animationDrawable = (AnimationDrawable) sourceMsgImageIcon.getBackground();
                animationDrawable.start();

                recordPlayController.play(localPath, true,
                        new SpeexDecoderFinish(){
                            @Override
                            public void onSpeexDecoderFinish() {
                                // Finish work is posted to the decorator's handler, so the
                                // animation stop, icon reset and list update run on that handler's
                                // thread.
                                chatSessionDecorator.getDecoratorHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        animationDrawable.stop();
                                        setAudieoIcon(chatMessage.isSendMessage());
                                        chatMessage.getSourceMessage().setIsPlay(0);
                                        if(chatSessionDecorator.getBaseChatSession() != null){
                                            chatSessionDecorator.getBaseChatSession().updateChatMsgList(chatMessage);
                                        }
                                    }
                                });
                            }
                        });
            }
        }
    }

    /**
     * 修改reply消息的回调
     * @param chatMessage
     */
    public abstract void onReplyBind(BaseChatMessage chatMessage);

    /**
     * Layout id that initMessageParentView inflates into the reply container; subclasses must
     * return a valid layout resource.
     */
    public abstract int getReplyContentView();
}
