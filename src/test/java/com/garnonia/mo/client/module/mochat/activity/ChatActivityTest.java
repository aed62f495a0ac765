package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochatsession.db.PMConversationManagerExt;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.db.IMClientDBProvider;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A one-to-one chat as the user runs it: open, type, send, find it again, stick it. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static ChatActivity open(Context context) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("extra_username", "bob");
        intent.putExtra("extra_type", "friends");
        intent.putExtra("extra_title", "Bob");
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ChatActivity openAndSend(String text) {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(IMClientDBProvider.class, context.getPackageName() + ".im.client.db");
        IMClientConfig.getInstance().setUsername("alice");
        ChatActivity activity = open(context);
        ((EditText) activity.findViewById(R.id.chat_content_et)).setText(text);
        activity.findViewById(R.id.chat_send_msg_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static UiSession session(String jid) {
        for (UiSession session : PMConversationManagerExt.getInstance().getSessions(RuntimeEnvironment.getApplication())) {
            if (jid.equals(session.jid)) {
                return session;
            }
        }
        return null;
    }

    @Test
    public void sentTextIsStoredListedAndShownWhenTheChatOpensAgain() {
        openAndSend("hello bob");

        ChatConversation conversation = new ConversationDao(PMDataManager.defaultDbHelper()).getConversationByUsername("bob");
        BaseChatMessage stored = new ChatMessgeDao(PMDataManager.defaultDbHelper(), "bob").getChatMessageById(conversation.getmLastPacketId());
        assertEquals("hello bob", ((ChatMessageText) stored).getMsgContent());
        assertNotNull(session("bob"));

        List<BaseChatMessage> shown = ((ChatSessionDecorator) open(RuntimeEnvironment.getApplication()).getSupportFragmentManager()
                .getFragments().get(0)).getChatMessageList();
        assertEquals(stored.getMsgPacketId(), shown.get(shown.size() - 1).getMsgPacketId());
    }

    @Test
    public void stickFromTheChatSettingsPutsTheChatOnTop() {
        ChatActivity chat = openAndSend("hi");
        chat.findViewById(R.id.btn_right_title).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(SingleChatSetActivity.class.getName(), next.getComponent().getClassName());
        SingleChatSetActivity settings = Robolectric.buildActivity(SingleChatSetActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session("bob").topped);
        settings.findViewById(R.id.move_to_top).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(session("bob").topped);
    }
}
