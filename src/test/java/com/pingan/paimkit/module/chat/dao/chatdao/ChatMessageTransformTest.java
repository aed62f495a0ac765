/*
 * Round-trips two message types through ChatMessageTransform. getBodyContent writes a body, and
 * processBodyContent fills a message that ChatMessageSimpleFactory creates from a type number: 10
 * for the web-view message and 8 for the menu event. The web-view test also checks that encode and
 * decode keep the suspension URL list.
 */
package com.pingan.paimkit.module.chat.dao.chatdao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pingan.paimkit.module.chat.bean.ChatMessageSimpleFactory;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageMenuEvent;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A message body written by ChatMessageTransform reads back into a fresh message of its type. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageTransformTest {

    @Test
    public void webViewBodyKeepsUrlAndSuspensionUrls() {
        ChatMessageWebView sent = new ChatMessageWebView();
        sent.setUrl("https://web.example/page");
        sent.setSuspensionurls(Arrays.asList("https://web.example/a", "https://web.example/b"));
        String body = ChatMessageTransform.getBodyContent(sent);

        // The factory must return a ChatMessageWebView for type 10, or the cast fails.
        ChatMessageWebView read = (ChatMessageWebView) ChatMessageSimpleFactory.create(10);
        ChatMessageTransform.processBodyContent(read, body);
        assertEquals("https://web.example/page", read.getUrl());
        assertEquals(sent.getSuspensionurls(), read.getSuspensionurls());
        // the stored form (encode/decode) is the same body
        ChatMessageWebView stored = new ChatMessageWebView();
        stored.decode(sent.encode());
        assertEquals(sent.getSuspensionurls(), stored.getSuspensionurls());
    }

    @Test
    public void menuEventBodyIsItsContent() {
        ChatMessageMenuEvent sent = new ChatMessageMenuEvent();
        sent.setMsgContent("{\"key\":\"MENU_1\"}");
        String body = ChatMessageTransform.getBodyContent(sent);

        ChatMessageMenuEvent read = (ChatMessageMenuEvent) ChatMessageSimpleFactory.create(8);
        ChatMessageTransform.processBodyContent(read, body);
        assertEquals("{\"key\":\"MENU_1\"}", read.getMsgContent());
        // The type comes from the factory call with 8 and is still 8 after processBodyContent.
        assertTrue(read.getMsgContentType() == 8);
    }
}
