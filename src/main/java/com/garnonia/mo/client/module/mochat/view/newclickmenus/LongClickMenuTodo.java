/*
 * Adds a to-do action to the long-press menu: for text messages only, it opens the to-do creation
 * screen prefilled with at most the first 100 characters of the message.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import android.text.TextUtils;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.activity.TodoListCreateActivity;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;

public class LongClickMenuTodo extends LongClickMenu {

    @Override
    public String getMenuTitle() {
        return PMDataManager.getInstance().getContext().getResources().getString(R.string.todo);
    }

    @Override
    public int getLabelId() {
        // Returns 0 rather than a string resource, unlike the recall and reply menus.
        return 0;
    }

    @Override
    public int getDrawable() {
        return R.drawable.chat_msg_longpress_daiban;
    }

    @Override
    public int getSortId() {
        return 10;
    }

    @Override
    public void click(BaseChatMessage chatMessage, final NewAbstractChatFragment chatFragment) {
        super.click(chatMessage, chatFragment);
        // For non-text messages only the base click runs; nothing opens.
        if (chatMessage instanceof ChatMessageText){
            String content = ((ChatMessageText)chatMessage).getMsgContent().toString();
            // A 150-character message is cut to its first 100 characters; 100 or fewer pass
            // unchanged.
            if (!TextUtils.isEmpty(content) && content.length() > 100){
                content = content.substring(0, 100);
            }
            TodoListCreateActivity.actionStart(chatFragment.getActivity(), content);
        }
    }
}
