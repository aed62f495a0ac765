/*
 * Menu entry that deletes a chat message from the fragment's session. click returns at once on a
 * null fragment or message, logs a tracking event with the label from getLabel, stops playback
 * when the message is voice and the player is playing, then removes the message. It logs the event
 * itself rather than through super.click.
 */
package com.garnonia.mo.client.module.mochat.view.newclickmenus;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.fragment.NewAbstractChatFragment;
import com.garnonia.mo.client.module.mochat.util.ChatTDUtils;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.AudioUtils;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.plugins.voice.RecordPlayController;

public class LongClickMenuDelete extends LongClickMenu {
	    @Override
	    public String getMenuTitle() {
	        return PMDataManager.getInstance().getContext().getResources().getString(R.string.delete);
	    }

	    @Override
	    public void click(BaseChatMessage message, NewAbstractChatFragment fragment) {
	        if (fragment == null) {
	            return;
	        }

	        if (message == null) {
	            return;
	        }

	        FragmentActivity fragmentActivity = fragment.getActivity();
	        // The tracking label comes from getLabel, not from getLabelId, which returns 0 here.
	        MoTCAgent.onEvent(fragmentActivity, ChatTDUtils.getType(fragmentActivity,fragment.getChatType()),getLabel(message, fragmentActivity));
	        // 当删除正在播放的语音消息时，将语音停掉
	        if (message instanceof ChatMessageAudio) {
	            RecordPlayController controller = RecordPlayController.getInstance();
	            // Playback is stopped whenever any voice is playing, not only when it is this
	            // message's.
	            if (controller != null && controller.isPlaying()) {
	                AudioUtils.forceStop();
	            }
	        }
	        fragment.getBaseChatSession().deleteMessage(message, true);
	    }

	    private String getLabel(BaseChatMessage message, Context context) {
	        if (message instanceof BaseChatMessage) {
	            return context.getString(R.string.labelid_dlete_redpacket);
	        }
	        return context.getString(R.string.labelid_news_long_click_delete);
	    }

	    @Override
	    public int getLabelId() {
	        return 0;
	    }

	    @Override
	    public int getDrawable() {
	        return R.drawable.long_pressed_icon_delete;
	    }

	    @Override
		public int getSortId() {
			return 7;
		}
}
