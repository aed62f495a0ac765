/*
 * Menu entry that forwards a chat message through ForwardMessageActivity. click logs through
 * super, vets video messages with filterVideoMessage, clones the message, drops its source
 * reference when that reference carries an id, and turns SLink messages into
 * ChatMessageForwardSlink. The result goes as a one-element list under "forwardmessage", with
 * "extra_type_key" 2 and request code 6, so the answer returns to the fragment. When cloning fails
 * the stack trace is printed and nothing is forwarded.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import android.content.Intent;
import android.view.View;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.ForwardMessageActivity;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.util.VideoUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageForwardSlink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageSLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVideo;
import com.pingan.paimkit.module.chat.bean.message.model.PublicAccountLink;

import java.util.ArrayList;

public class LongClickMenuForward extends LongClickMenu {
	    @Override
	    public String getMenuTitle() {
	        return PMDataManager.getInstance().getContext().getResources().getString( R.string.convrt );
	    }

	    @Override
	    public void click(BaseChatMessage message, final NewAbstractChatFragment fragment) {
	        super.click(message, fragment);

	    	if (message.getMsgContentType() == MsgContentType.CONTENT_TYPE_VIDEO) {
	            // A video that fails the filter stops here; the filter has already shown its
	            // warning dialog.
	            if (!filterVideoMessage((ChatMessageVideo) message, fragment)) {
	                return;
	            }
	        }
	    	BaseChatMessage msg = null;
	    	try {
	            // Edits below touch only the clone, so the message shown in the chat keeps its own
	            // source reference.
	            msg = (BaseChatMessage) message.clone();
	            // Only a source message with a non-null id is dropped; one without an id is
	            // forwarded with it.
	            if (msg.getSourceMessage() != null) {
	                if (msg.getSourceMessage().getSourceMsgId() != null) {
	                    msg.setSourceMessage(null);
	                }
	            }
	        } catch (CloneNotSupportedException e) {
	            e.printStackTrace();
	        }

	        if (msg != null) {
	            ArrayList<BaseChatMessage> list = new ArrayList<BaseChatMessage>();
	            // An SLink goes out as a new forward message built from its public account link;
	            // other messages go out as the clone itself.
	            if (msg.getMsgContentType() == MsgContentType.CONTENT_TYPE_SLINK) {
	                ChatMessageSLink link = (ChatMessageSLink) msg;
	                list.add(switchMessage(link));
	            } else {
	                list.add(msg);
	            }
	            Intent intent = new Intent(fragment.mContext, ForwardMessageActivity.class);
	            intent.putExtra("forwardmessage", list);
	            intent.putExtra("extra_type_key", 2);
	            fragment.startActivityForResult(intent,6);
	        }
	    }

	    /**
	     * Copies only title, album, description and URL from the link; no other field of the
	     * original message is carried over.
	     */
	    private ChatMessageForwardSlink switchMessage(ChatMessageSLink linkMessage){

	        ChatMessageForwardSlink forward = new ChatMessageForwardSlink();

	        PublicAccountLink link = linkMessage.getPublicAccountLink();

	        forward.setTitle(link.getTitle());
	        forward.setAlbum(link.getAlbum());
	        forward.setDesc(link.getDesc());
	        forward.setUrl(link.getUrl());

	        return forward;
	    }

	    /**
	     * Only sent, muted videos are checked; any other video passes. The checks run in order and
	     * the first failure picks the warning: missing local file, not compressed, local size 0,
	     * then total size above 25600. A sent muted video that exists, is compressed, has a
	     * nonzero size and a total of 30000 gets the size-limit warning.
	     */
	    private boolean filterVideoMessage(final ChatMessageVideo msg, final NewAbstractChatFragment fragment) {
	        boolean result = true;
	        int resId = 0;
	        if (msg.isSendMessage() && msg.isMute()) {  //自己发的毁灭视频
	            if (!FileUiUtil.isFileExists(msg.getmLocalPath())) {
	                resId = R.string.video_file_not_exists;
	                result = false;
	            } else if (!msg.isCompressed()) {
	                resId = R.string.video_destroy_remind;
	                result = false;
	            } else if (VideoUtil.getVideoSize(msg.getmLocalPath()) == 0) {
	                resId = R.string.video_destroy_remind;
	                result = false;
	            } else if (msg.getmTotalSize() > 25600) {
	                resId = R.string.video_compressed_size_limited;
	                result = false;
	            }
	        }
	        // The dialog is made non-cancelable, and its confirm button deletes that video message
	        // from the session.
	        if (!result) {
	            DialogFactory.warningDialog(fragment.getActivity(), resId, R.string.sure,
	                    new View.OnClickListener() {
	                        @Override
	                        public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, LongClickMenuForward.class);
	                            // The click is recorded with the crash trail before the delete
	                            // runs.
	                            fragment.getBaseChatSession().deleteMessage(
	                                    msg, true);
	                        }
	                    }, R.string.dialog_title_remind).setCanNotCancel(true);
	        }
	        return result;
	    }

	    @Override
	    public int getDrawable() {
	        return R.drawable.long_pressed_icon_forward;
	    }

	    @Override
	    public int getLabelId() {
	        return R.string.labelid_news_long_click_forwad;
	    }

	    @Override
		public int getSortId() {
			return 5;
		}
}
