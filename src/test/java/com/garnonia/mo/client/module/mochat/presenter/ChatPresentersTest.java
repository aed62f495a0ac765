/*
 * Checks ChatPresenter.constructMergeForwardMessage, which turns the chat messages chosen for a
 * merged forward into MergeMessageUnit records. Two text messages go in, and the units must come
 * out in the same order. Each unit carries the message text, the content type as a string, the
 * sender's member name and a formatted time.
 */
package com.garnonia.mo.client.module.mochat.presenter;

import static org.junit.Assert.assertEquals;

import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Merge-forward units of the chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatPresentersTest {

    @Test
    public void mergeForwardKeepsOrderTextTypeAndSender() {
        ChatMessageText first = new ChatMessageText("hello");
        first.setmContentType(0);
        first.setUser_membername("Ann");
        // The first message gets create time 0, the epoch, so its unit's time is formatted from a
        // set value. The second message keeps whatever default its constructor gives.
        first.setMsgCreateCST(0);
        ChatMessageText second = new ChatMessageText("bye");
        second.setmContentType(0);
        second.setUser_membername("Bob");
        // The presenter is made with null, so the test relies on this call needing only the
        // message list and the application context it is given.
        List<MergeMessageUnit> units = new ChatPresenter(null).constructMergeForwardMessage(
                Arrays.<BaseChatMessage>asList(first, second), RuntimeEnvironment.getApplication());
        assertEquals(2, units.size());
        assertEquals("hello", units.get(0).getmContent());
        // The int content type 0 comes back as the string "0".
        assertEquals("0", units.get(0).getmContentType());
        assertEquals("Ann", units.get(0).getmName());
        assertEquals("bye", units.get(1).getmContent());
        // "yyyy-MM-dd HH:mm", which the records screen splits at the space
        assertEquals(2, units.get(0).getmTime().split(" ").length);
    }
}
