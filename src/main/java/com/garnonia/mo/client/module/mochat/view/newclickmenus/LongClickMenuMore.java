/*
 * Implements the "more" entry of a chat message's long-press menu, which puts the chat into
 * multi-select mode and then acts on the checked messages. click stores the fragment and registers
 * this object as the bottom toolbar's callbacks, so onClickForward, onClickDelete and
 * onClickCollect can only run after it. Forwarding either sends each message on its own or merges
 * them under one title. In both cases messages that cannot be sent are filtered out, and the user
 * is asked to confirm before an incomplete forward starts. Delete asks for confirmation first, and
 * collect counts the collectible messages in an AsyncTask.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.JSONArrayInstrumentation;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.commutils.CommMD5Util;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.ForwardMessageActivity;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.util.CommonUtils;
import com.garnonia.mo.client.module.mochat.util.ModuleChatUtils;
import com.garnonia.mo.client.module.mochat.view.ChatBottomMoreToolsView;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.widgets.views.PupDialog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.FileKitUtil;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 更多
 */
@Instrumented
public class LongClickMenuMore extends LongClickMenu implements ChatBottomMoreToolsView.Callback, ChatBottomMoreToolsView.CollectCallback {
    /** 当前fragment */
    private NewAbstractChatFragment mFragment;

    /*
     * (non-Javadoc)
     * 
     * @see com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu#getLabelId()
     */
    @Override
    public int getLabelId() {
        // String resource used as this menu entry's label; getMenuTitle returns a different
        // string, R.string.more.
        return R.string.meeting_in_operation_long_click_more;
    }

    /**
     * Selection read from the adapter in onClickForward; the merged path removes unsendable
     * messages from this list in place and forwards what remains.
     */
    private ArrayList<BaseChatMessage> mCheckChatMessages;
    /**
     * List produced by CommonUtils.deepCopy each time a dialog item is picked; the single path
     * filters this list and forwards it, both directly and from mButtonClickItem.
     */
    private ArrayList<BaseChatMessage> mCheckChatMessagesClone;
    /**
     * Set while filtering for a merged forward when a message type cannot be merged; it is cleared
     * just before the warning dialog, so the next forward starts from false.
     */
    private boolean mHasNotSupportType;
    // 单条转发时是否有不支持转发的消息
    private boolean hasNotSupportByItem;
    
    private int typeGroup = 0;
    private int typeSingle = 1;
    private int typeOthers = 2;
    /**
     * Title for a merged forward, built in onClickForward and read again by mButtonClick when the
     * user chooses to continue, so it must survive between the two calls.
     */
    private String sender = "";

    /**
     * Stores the fragment before anything else, because every callback below dereferences
     * mFragment; then shows the bottom toolbar and check boxes, starting with the pressed message.
     */
    @Override
    public void click(BaseChatMessage chatMessage, NewAbstractChatFragment fragment) {
    	super.click(chatMessage, fragment);
        // 设置蒙层
        mFragment = fragment;
        mFragment.showBottomTools(true);
        mFragment.mChatMsgAdapter.showRadioButton(chatMessage);
        // Registers this object for both the toolbar's action callbacks and its collect callback,
        // which is how the onClick methods below get called.
        mFragment.mChatBottomMoreToolsView.setCallBack(this);
        mFragment.mChatBottomMoreToolsView.setCollectCallback(this);
    }

    /**
     * Maps each generated upload id to the local file path; it is replaced with a new map on every
     * getUploadFileJsonByPath call.
     */
    private ArrayMap<String, String> emailList;// 文件id及文件本地地址

    /**
     * With nothing checked, only a toast is shown; otherwise a bottom pop-up opens, and the item
     * the user picks decides between single and merged forwarding.
     */
    @Override
    public void onClickForward(boolean mIsRecoredMsg, boolean mIsSelected) {

        mCheckChatMessages = mFragment.mChatMsgAdapter.getCheckChatMessages();
        // 添加判断为空则吐司提示
        if(mCheckChatMessages.size() == 0){
            CommToastUtil.show((Activity)mFragment.mContext, PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_message_null_warning));
        }else{
        	// Pop-up layout: both flags true gives 20, mIsSelected alone gives 27 and any other
        	// case gives 29, which changes what each item index means below.
        	int pupId;
        	
        	if(mIsRecoredMsg && mIsSelected){
        		pupId = 20;
        	}else if(mIsSelected){
        		pupId = 27;
        	}else{
        		pupId = 29;
        	}
        	
        	PupDialog dialog = new PupDialog(mFragment.mContext);
        	dialog.setPup(pupId, new PupDialog.PupEvent() {
	    		
	    		@Override
	    		public void onEventItemClick(PupDialog dialog, View view, int which) {

	    			// The copy is taken on every item click, after the selection was read, so
	    			// repeated clicks start from the same selection; if deepCopy throws, the
	    			// exception is only printed.
	    			try {
	    				mCheckChatMessagesClone = CommonUtils.deepCopy(mCheckChatMessages);
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			} catch (ClassNotFoundException e) {
	    				e.printStackTrace();
	    			}
	    			//单条转发
					if(which == 0 && pupId != 29){
						for (Iterator<BaseChatMessage> iterator = mCheckChatMessagesClone.iterator(); iterator.hasNext();) {
						    BaseChatMessage baseChatMessage = iterator.next();
						    baseChatMessage.getMsgContentType();
						    // 不能转发发送失败的消息
						    if (baseChatMessage.getMsgState() == -1) {
						        iterator.remove();
						    }
                            // Failed messages were already removed by the check above, and this
                            // state test keeps the same element from being removed twice; messages
                            // that cannot be forwarded one by one are dropped and flagged.
                            if (baseChatMessage.getMsgState() != -1 && !ModuleChatUtils.isSupportByItemForward(baseChatMessage)) {
                                iterator.remove();
                                hasNotSupportByItem = true;
                            }
						    // Clears the source message on the copied item, so the forwarded copy
						    // carries no link to the message it quoted.
						    if(baseChatMessage.getSourceMessage() != null && baseChatMessage.getSourceMessage().getSourceMsgId() != null){
						        baseChatMessage.setSourceMessage(null);
						    }
						}
						
						// The flag is reset before the dialog so it does not leak into the next
						// forward; the dialog's continue button (mButtonClickItem) forwards the
						// already filtered clone.
						if(hasNotSupportByItem){
						    hasNotSupportByItem = false;
	                        // 单条转发带有不支持转发的消息
	                          DialogFactory.chooseDialog(mFragment.mContext,
	                                        PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_message_not_support_type_by_item),
	                                        PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_continue_send),
	                                        PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_back_revise),
	                                        mButtonClickItem,
	                                        mButtonClickItem,
	                                        true);
	                    }else{
		                       
						// 直接跳转转发界面
		                Intent intentForward = new Intent(mFragment.mContext, ForwardMessageActivity.class);
		                // Type key 5 marks the single-forward path and 6 the merged path; both use
		                // request code 6, so the fragment's result handling sees the same code
		                // either way.
		                intentForward.putExtra("extra_type_key", 5);
		                intentForward.putExtra("extra_type_long_click_forward", true);
		                intentForward.putExtra("forwardmessage", mCheckChatMessagesClone);
		                mFragment.startActivityForResult(intentForward, 6);
		
		                // Multi-select mode is left only once the forward screen has been started;
		                // on the warning-dialog path this happens in mButtonClickItem instead.
		                hideRadioButtonAndBottomTools();
		                }
	
					}else if((which == 0 && pupId == 29) || (which == 1 && pupId == 20)) {
				    //合并转发
				        String mChatType = mFragment.getChatType();
				        Context mContext = mFragment.mContext;
				        if ("friends".equals(mChatType)) {
				        	// Analytics events are recorded only for "friends" and "room" chats;
				        	// other chat types forward without an event.
				        	MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_friendchat_news_long_click_more), 
				        			mContext.getString(R.string.labelid_news_long_click_more_merge_forward));
				        } else if ("room".equals(mChatType)) {
				        	MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_groupchat_news_long_click_more), 
				        			mContext.getString(R.string.labelid_news_long_click_more_merge_forward));
				        } 
				        sender = "";
				        String address = "";
				        // The chat type is read again from the field, which is what the sender
				        // rules below and the extra_type extra use.
				        mChatType = mFragment.mChatType;
				        for (Iterator<BaseChatMessage> iterator = mCheckChatMessages.iterator(); iterator.hasNext();) {
						    BaseChatMessage baseChatMessage = iterator.next();
						    baseChatMessage.getMsgContentType();
						    // For one-to-one and self chats, the first message fixes the address
						    // and the title: the user's nickname if they sent it, otherwise the
						    // chat title. A later message from a different address changes the
						    // title to nickname + joining string + chat title.
						    if(("friends".equals(mChatType) || "self".equals(mChatType))){ 
						    	if (TextUtils.isEmpty(sender)){
						    		address = baseChatMessage.getMsgFrom();
						    		if (baseChatMessage.isSendMessage()) {
						    			sender = PMDataManager.getInstance().getNickname();
						    		} else {
						    			sender = mFragment.mTitle;
						    		}
						    	} else if (!address.equals(baseChatMessage.getMsgFrom())){
						    		sender = PMDataManager.getInstance().getNickname() + PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_conbine_and) + mFragment.mTitle;
						    	}
						    } else{
						    	// In any other chat type, such as a group, the chat title alone is
						    	// used.
						    	sender = mFragment.mTitle;
						    }
						    
						    // The sender is worked out before filtering, so removed messages still
						    // count toward it. Mergeable messages are dropped only while sending
						    // (state 0) or after a failure (-1), while unmergeable ones are
						    // dropped and flagged.
						    if(ModuleChatUtils.isSupportByCombForward(baseChatMessage)){
						        // 不能转发发送状态为正在发送和发送失败的消息
						        if(baseChatMessage.getMsgState() == 0
						                || baseChatMessage.getMsgState() == -1){
						            iterator.remove();
						        }
						    } else {
						        iterator.remove();
						        mHasNotSupportType = true;
						    }
						    
						}
						
						if (!TextUtil.isEmpty(sender)) {
							// Cuts the title at its last '(' so that a trailing bracketed part is
							// removed; for example "Team(12)" becomes "Team", and a title without
							// '(' stays as it is.
							int maoIndex = sender.lastIndexOf('(');
							if (maoIndex > -1) {
								sender = sender.substring(0, maoIndex);
							}
						}

						// 合并转发带有不支持转发的消息
						if(mHasNotSupportType){
						    mHasNotSupportType = false;
	
						    // The warning's continue button runs mButtonClick, which forwards the
						    // filtered mCheckChatMessages with the sender title computed above.
						    DialogFactory.chooseDialog(mFragment.mContext,
	                                PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_message_not_support_type),
	                                PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_continue_send),
		                            PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_back_revise),
		                            mButtonClick,
		                            mButtonClick,
		                            true);
	                    }else{
	                        Intent intentForward = new Intent(mFragment.mContext, ForwardMessageActivity.class);
		                    intentForward.putExtra("extra_type_key", 6);
		                    intentForward.putExtra("extra_type_long_click_forward", true);
		                    intentForward.putExtra("forwardmessage", mCheckChatMessages);
		                    intentForward.putExtra("extra_title", sender);
		                    intentForward.putExtra("extra_type", mFragment.mChatType);
		
		                    mFragment.startActivityForResult(intentForward, 6);
		                    hideRadioButtonAndBottomTools();
	                   }
				    }
	    		}
        		
        	},R.color.color_0076FF);
        	// The pop-up is anchored to the bottom centre of the activity's window, which needs
        	// mContext to be an Activity.
        	dialog.showAtLocation(((Activity)mFragment.mContext).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
          }
    }
    
    /** 点击单条转发"继续"按钮的 监听 */
    private View.OnClickListener mButtonClickItem = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Reports the click to the crash-trail instrumentation before anything else happens.
            CrashTrail.getInstance().onClickEventEnter(v, LongClickMenuMore.class);
            switch (v.getId()) {
                // Only the second button continues; any other id just lets the dialog close, so
                // the selection and toolbar stay as they are.
                case R.id.btn2:// 按钮 2

                    // 直接跳转转发界面
                    Intent intentForward = new Intent(mFragment.mContext, ForwardMessageActivity.class);
                    intentForward.putExtra("extra_type_key", 5);
                    intentForward.putExtra("extra_type_long_click_forward", true);
                    // Forwards mCheckChatMessagesClone exactly as onClickForward left it, without
                    // failed or unsupported messages.
                    intentForward.putExtra("forwardmessage", mCheckChatMessagesClone);
                    mFragment.startActivityForResult(intentForward, 6);

                    hideRadioButtonAndBottomTools();
                    break;
            }
        }
    };
    
    /** 点击合并转发"继续"按钮的 监听 */
    private View.OnClickListener mButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CrashTrail.getInstance().onClickEventEnter(v, LongClickMenuMore.class);

            switch (v.getId()) {
                // Repeats the merged-forward launch from onClickForward, using the already
                // filtered list and the stored sender title.
                case R.id.btn2:// 按钮 2

                    // 直接跳转转发界面
                    Intent intentForward = new Intent(mFragment.mContext, ForwardMessageActivity.class);
                    intentForward.putExtra("extra_type_key", 6);
                    intentForward.putExtra("extra_type_long_click_forward", true);
                    intentForward.putExtra("forwardmessage", mCheckChatMessages);
                    intentForward.putExtra("extra_title", sender);
                    intentForward.putExtra("extra_type", mFragment.mChatType);

                    mFragment.startActivityForResult(intentForward, 6);
                    
                    hideRadioButtonAndBottomTools();
                    break;
            }
        }
    };
  
    
    /**
     * 获取上传文件的json数据
     * @param checkList 选中的条目
     * @return
     */
    public String getUploadFileJsonByPath(ArrayList<BaseChatMessage> checkList) {
        // Each of these holds the values for the current video only; they are overwritten on every
        // iteration.
        String id = null;// 上传文件id
        String pathTemp = null;// 上传文件本地路径
        String fileName = null;// 文件名（包括扩展名）
        String fileMd5 = null;
        long fileSize = 0L;// 文件大小
        emailList = new ArrayMap<String, String>();
        JSONArray uploadfileList = new JSONArray();
        for (BaseChatMessage chatMsgItem : checkList) {
            // Only video messages with a non-empty local path produce an entry; others are
            // skipped, so an empty or video-free list gives "[]".
            if (chatMsgItem instanceof ChatMessageVideo) {
                pathTemp = ((ChatMessageVideo) chatMsgItem).getmLocalPath();
                if (pathTemp != null && pathTemp.length() > 0) {
                    // File name is the text after the last '/'; for example "/sdcard/a/clip.mp4"
                    // gives "clip.mp4", and a path without '/' is used whole.
                    fileName = pathTemp.substring(pathTemp.lastIndexOf('/') + 1);
                    fileSize = FileKitUtil.getFileSize(pathTemp);
                    // The id hashes the name plus the current time in milliseconds, so the same
                    // file collected twice gets different ids.
                    id = CommMD5Util.getMD5String(String.valueOf(fileName + System.currentTimeMillis()));
                    fileMd5 = null;
                    try {
                        // If hashing the file throws, fileMd5 stays null, and org.json's put with
                        // a null value leaves the "MD5" key out.
                        fileMd5 = CommMD5Util.getMD5(new File(pathTemp));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    JSONObject uploadfile = new JSONObject();
                    try {
                        uploadfile.put("Id", id);
                        uploadfile.put("Name", pathTemp.substring(pathTemp.lastIndexOf('/') + 1));
                        uploadfile.put("Size", fileSize);
                        uploadfile.put("MD5", fileMd5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    uploadfileList.put(uploadfile);
                    // Records id to path so the upload ids in the JSON can be matched back to
                    // local files.
                    emailList.put(id, pathTemp);
                }
            }
        }
        // Serialises the array through JSONArrayInstrumentation.toString.
        return uploadfileList instanceof JSONArray ? JSONArrayInstrumentation.toString(uploadfileList) : uploadfileList.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garnonia.mo.client.module.mochat.view.ChatBottomMoreToolsView.Callback#onClickDelete()
     */
    @Override
    public void onClickDelete() {
    	
    	// Logs the delete event for friend and group chats only, then asks for confirmation in
    	// pop-up 19.
    	String mChatType = mFragment.getChatType();
    	Context mContext = mFragment.mContext;
    	if ("friends".equals(mChatType)) {
    		MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_friendchat_news_long_click_more), 
    				mContext.getString(R.string.labelid_news_long_click_more_delete));
    	} else if ("room".equals(mChatType)) {
    		MoTCAgent.onEvent(mContext, mContext.getString(R.string.eventid_groupchat_news_long_click_more), 
    				mContext.getString(R.string.labelid_news_long_click_more_delete));
    	} 
    	
    	PupDialog dialog = new PupDialog(mFragment.mContext);
    	dialog.setPup(19, new PupDialog.PupEvent() {
    		
    		@Override
    		public void onEventItemClick(PupDialog dialog, View view, int which) {
    			// Only item 0 deletes and leaves multi-select mode; any other item leaves the
    			// selection unchanged.
    			if (which == 0) {
    				deleteChatMessages();
    				hideRadioButtonAndBottomTools();
    			}
    		}
    	});
    	dialog.showAtLocation(((Activity)mFragment.mContext).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /** 删除所有选中的消息 */
    private void deleteChatMessages() {
        ArrayList<BaseChatMessage> items = this.mFragment.mChatMsgAdapter.getCheckChatMessages();
        if (items != null && items.size() > 0) {
            // n counts the messages visited, so only the final deleteMessage call gets true; for
            // example, three messages give false, false, true.
            int n = 0;
            for (BaseChatMessage msg : items) {
                n++;
                if (n == items.size()) {
                    mFragment.getBaseChatSession().deleteMessage(msg, true);
                } else {
                    mFragment.getBaseChatSession().deleteMessage(msg, false);
                }
            }
        }
    }

    /**
     * 隐藏多选框和底部菜单
     */
    private void hideRadioButtonAndBottomTools() {
        // Hides the toolbar and then the check boxes; every path that finishes an action ends by
        // calling this.
        mFragment.hideBottomTools();
        mFragment.mChatMsgAdapter.hideRaidoButton();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garnonia.mo.client.module.mochat.view.ChatBottomMoreToolsView.Callback#onClickCollect()
     */
    @Override
    public void onClickCollect() {
    	// Reads the chat type but does not use the result.
    	mFragment.getChatType();
    	
        ArrayList<BaseChatMessage> items = this.mFragment.mChatMsgAdapter.getCheckChatMessages();
        // A null or empty selection returns with no dialog or feedback.
        if (items == null || items.size() <= 0) {
            return;
        }
        boolean isPermitRecord = true;
        Iterator<BaseChatMessage> itr = items.iterator();
        while (itr.hasNext()) {
            // The first audio, video, vcard or tietu message makes collecting partial and stops
            // the scan; the default branch skips the break check for all other types.
            switch (itr.next().getMsgContentType()) {
                // 过滤不支持记录消息的类型
                case MsgContentType.CONTENT_TYPE_AUDIO:
                case MsgContentType.CONTENT_TYPE_VIDEO:
                case MsgContentType.CONTENT_TYPE_VCARD:
                case MsgContentType.CONTENT_TYPE_TIETU:
                    isPermitRecord = false;
                    break;
                default:
                    continue;
            }
            if (!isPermitRecord) {
                break;
            }
        }
        // If every type is allowed, collection starts at once and the selection is cleared only
        // when the task reports a count above zero; otherwise the user must confirm partial
        // collection.
        if (isPermitRecord) {
            new CollectTask().execute();
        } else {
            DialogFactory.chooseDialog(mFragment.mContext,
                    PMDataManager.getInstance().getContext().getResources().getString(R.string.chat_not_record_store),
                    PMDataManager.getInstance().getContext().getResources().getString(R.string.continue_collect),
                    PMDataManager.getInstance().getContext().getResources().getString(R.string.forward_back_revise),
                    this.mCollectButtonClick, this.mCollectButtonClick, true);
        }
    }

    /** 点击收藏"继续"按钮的 监听 */
    private View.OnClickListener mCollectButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            CrashTrail.getInstance().onClickEventEnter(v, LongClickMenuMore.class);

            switch (v.getId()) {
                case R.id.btn2:// 按钮 2

                    // Starts collection and leaves multi-select mode right away, without waiting
                    // for the task's result.
                    new CollectTask().execute();

                    hideRadioButtonAndBottomTools();
                    break;
            }
        }
    };

    /*
     * (non-Javadoc)
     * 
     * @see com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu#getSortId()
     */
    @Override
    public int getSortId() {
        // Sort key 8 for this entry among the long-press menu items.
        return 8;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu#getDrawable()
     */
    @Override
    public int getDrawable() {
        return R.drawable.long_pressed_icon_more;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.garnonia.mo.client.module.mochat.view.newclickmenus.LongClickMenu#getMenuTitle()
     */
    @Override
    public String getMenuTitle() {
        return PMDataManager.getInstance().getContext().getResources().getString(R.string.more);
    }

    /**
     * 收藏记录的task.
     *
     */
    class CollectTask extends AsyncTask<Object, Void, Integer> {
        /**
         * Created along with the task from the fragment's activity; it is shown in onPreExecute
         * and dismissed in onPostExecute.
         */
        final CommonProgressDialog mProgressDialog = new CommonProgressDialog(mFragment.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage(R.string.collecting);
            mProgressDialog.show();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            int collectMsgCount = 0;
            // Reads the adapter's checked list again in the background thread.
            ArrayList<BaseChatMessage> listCheckedItem = mFragment.mChatMsgAdapter.getCheckChatMessages();
            for (BaseChatMessage chatMsg : listCheckedItem) {
                boolean isRecorded = false;
                // Messages whose source message is audio are skipped, so they are never counted.
                if (chatMsg.getSourceMessage() != null && chatMsg.getSourceMessage().getSourceMsgContentType() == MsgContentType.CONTENT_TYPE_AUDIO)// 该来源类型的消息不计入收藏
                    continue;
                // Only text, image, hyperlink, slink, forwardslink and merge messages count; for
                // example, a selection of two texts and one video gives 2.
                switch (chatMsg.getMsgContentType()) {
                    case MsgContentType.CONTENT_TYPE_TEXT:
                    case MsgContentType.CONTENT_TYPE_IMAGE:
                    case MsgContentType.CONTENT_TYPE_HYPERLINK:
                    case MsgContentType.CONTENT_TYPE_SLINK:
                    case MsgContentType.CONTENT_TYPE_FORWARDSLINK:
                    case MsgContentType.CONTENT_TYPE_MERGE:
                        isRecorded = true;
                        break;
                }

                if (isRecorded) {
                    ++collectMsgCount;
                }
            }
            return collectMsgCount;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A count above zero shows success and leaves multi-select mode; zero shows the
            // not-recordable toast and keeps the selection. The progress dialog is dismissed
            // either way.
            if (result != null && result != 0) {
                Toast.makeText(mFragment.getActivity(), R.string.chat_store_success, Toast.LENGTH_SHORT).show();
                hideRadioButtonAndBottomTools();
            } else {
                Toast.makeText(mFragment.getActivity(), R.string.chat_not_record_store, Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
        }
    }
}
