/*
 * Copies a chat message into the app's own clipboard holder. Image messages are stored as
 * "[msg:type]" followed by a path: the remote URL for received images, the local path for sent
 * ones when it is non-empty. Text and hyperlink messages store their text, and every other type
 * stores an empty string. After the base logging it shows the ClipBoardObserver tip and a short
 * success toast.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.ClipBoardObserver;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage.MsgContentType;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageHyperLink;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;

public class LongClickMenuCopy extends LongClickMenu {
	   @Override
	    public String getMenuTitle()
	    {
	        return PMDataManager.getInstance().getContext().getResources().getString(R.string.copy);
	    }

	    @Override
	    public void click(BaseChatMessage message, NewAbstractChatFragment fragment) {
	        super.click(message, fragment);
	        if (MsgContentType.CONTENT_TYPE_IMAGE == message.getMsgContentType()) {
	            // 图片
	            ChatMessageImage messageImage = (ChatMessageImage) message;

	            if (!isSendMessage(message)) {
	            	// A received image with URL u is stored as "[msg:type]u".
	            	ClipboardResHolder.setText("[msg:type]"+messageImage.getmUrlPath());
	            }
	            else
	            {
	                String localPath = messageImage.getmLocalPath();
	                // A sent image prefers its local file and falls back to the remote URL when
	                // the local path is null or empty.
	                String s = TextUtils.isEmpty(localPath) ? messageImage.getmUrlPath() : localPath;
	                ClipboardResHolder.setText("[msg:type]"+s);
	            }


	        }
	        else
	        {
	            // 文本
	            String copy = "";
	            switch (message.getMsgContentType()) {
	                case MsgContentType.CONTENT_TYPE_TEXT:
	                    ChatMessageText chatMessageText = (ChatMessageText) message;
	                    copy = chatMessageText.getMsgContent().toString();
	                    break;
	                case MsgContentType.CONTENT_TYPE_HYPERLINK: {
	                    ChatMessageHyperLink linkMessage = (ChatMessageHyperLink) message;
	                    copy = linkMessage.getmHyperLinkText().toString();
	                    break;
	                }
	                default:
	                    break;
	            }
	            
	            ClipboardResHolder.setText(copy);
	        }

	        //显示提示
	        ClipBoardObserver.getInstance(fragment.mContext).showTip();
	        Context context = PMDataManager.getInstance().getContext();
	        Toast.makeText( context, R.string.copy_successful, Toast.LENGTH_SHORT ).show();

	    }

	    @Override
	    public int getDrawable() {
	        return R.drawable.long_pressed_icon_copy;
	    }
	    
	    /**
	     * A null message counts as received.
	     */
	    private boolean isSendMessage(BaseChatMessage message) {
	        return (message != null) && message.isSendMessage();
	    }
	    @Override
	    public int getLabelId()
	    {
	        return R.string.labelid_news_long_click_copy;
	    }
	    
	    @Override
		public int getSortId() {
			return 2;
		}
}
