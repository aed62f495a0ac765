/*
 * Checks that NewChatMsgAdapter gives chat messages distinct view types based on content,
 * direction and reply source, and that onCreateViewHolder maps those types back to the right
 * holder classes. The adapter is built the way the chat fragment builds it, from a Robolectric
 * activity and a proxy decorator, once the IM kit's data manager has the application context.
 * Seven messages go in through setData. The test compares view types pairwise by index, never
 * against fixed numbers, so it pins down only that they differ.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.NoticeMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.ReplyTextMessageViewHolder;
import com.garnonia.mo.client.module.mochat.holder.TextMessageViewHolder;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.SourceMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/** How a message bubble picks its view holder: by content type, direction and reply source. */
@RunWith(RobolectricTestRunner.class)
public class NewChatMsgAdapterTest {

    /**
     * Sets the direction (send or receive proto) and the reply source on any message type, then
     * returns the same object so messages can be built inline in the list given to setData. A null
     * source means the message is not a reply.
     */
    private static <T extends BaseChatMessage> T msg(T message, int proto, SourceMessage source) {
        message.setMsgProto(proto);
        message.setSourceMessage(source);
        return message;
    }

    /**
     * Builds the quoted-message source of a reply. Only its content type varies between calls,
     * which is what lets the sent voice replies at indexes 4 and 5 get different types.
     */
    private static SourceMessage source(int contentType) {
        SourceMessage source = new SourceMessage();
        source.setSourceMsgId("src-1");
        source.setSourceMsgContentType(contentType);
        return source;
    }

    @Test
    public void viewTypeFollowsContentTypeDirectionAndReply() {
        // as the chat fragment builds it: its activity and the fragment as decorator; the head
        // image views read the context the IM kit keeps
        PMDataManager.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A dynamic proxy stands in for the fragment. getChatType answers "friends" and every
        // other method returns null, so any decorator method with a primitive return type would
        // throw NullPointerException on unboxing if the adapter called it.
        ChatSessionDecorator decorator = (ChatSessionDecorator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ChatSessionDecorator.class}, (proxy, method, args) -> "getChatType".equals(method.getName()) ? "friends" : null);
        NewChatMsgAdapter<BaseChatMessage> adapter = new NewChatMsgAdapter<BaseChatMessage>(activity, decorator);
        int send = BaseChatMessage.MsgProto.PROTO_SEND;
        int receive = BaseChatMessage.MsgProto.PROTO_RECEIVE;
        // The notice is added without msg(), so it keeps its default direction and has no source.
        // Its content type is set to -1 before it goes in at index 3.
        ChatMessageNotice notice = new ChatMessageNotice("joined");
        notice.setmContentType(-1);
        // Indexes: 0 is sent text, 1 is received text, 2 is a sent text reply, 3 is the notice, 4
        // and 5 are sent voice replies to sources of type 1 and 2, and 6 is a received voice reply
        // to type 1.
        adapter.setData(Arrays.<BaseChatMessage>asList(
                msg(new ChatMessageText("hi"), send, null),
                msg(new ChatMessageText("hi"), receive, null),
                msg(new ChatMessageText("re"), send, source(0)),
                notice,
                msg(new ChatMessageAudio(), send, source(1)),
                msg(new ChatMessageAudio(), send, source(2)),
                msg(new ChatMessageAudio(), receive, source(1))));
        // The plain sent text's type is the baseline: changing the direction (index 1) or making
        // it a reply (index 2) must each give a different type.
        int sendText = adapter.getItemViewType(0);
        assertNotEquals(sendText, adapter.getItemViewType(1));
        assertNotEquals(sendText, adapter.getItemViewType(2));
        // a sent voice reply is drawn by what it replies to, a received one is not
        assertNotEquals(adapter.getItemViewType(4), adapter.getItemViewType(5));
        // Index 6 has the same source type 1 as index 4, so only the direction differs between
        // them.
        assertNotEquals(adapter.getItemViewType(4), adapter.getItemViewType(6));

        // Holders are created from view type values alone, so the types read above are passed back
        // in with a plain FrameLayout as the parent.
        FrameLayout parent = new FrameLayout(activity);
        assertTrue(adapter.onCreateViewHolder(parent, sendText) instanceof TextMessageViewHolder);
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(2)) instanceof ReplyTextMessageViewHolder);
        assertTrue(adapter.onCreateViewHolder(parent, adapter.getItemViewType(3)) instanceof NoticeMessageViewHolder);
        // Seven messages went in through setData, so the count is seven.
        assertEquals(7, adapter.getItemCount());
    }
}
