/*
 * Checks PMConversationManagerExt.toUiSession, which turns stored ChatConversation records into
 * UiSession rows for the conversation list, and checks the natural order of those rows. The unread
 * label is capped while the true count is kept, and an unread count of zero hides the badge. A
 * stuck conversation is marked topped and sorts ahead of newer ones.
 */
package com.garnonia.mo.client.module.mochatsession.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The conversation list: unread badges, secret groups, and stuck chats first. */
@RunWith(RobolectricTestRunner.class)
public class PMConversationManagerExtTest {

    /**
     * The stick flag is set exactly when stickTime is positive, so a stickTime of 0 builds an
     * ordinary conversation.
     */
    private static ChatConversation conversation(String jid, String type, int unread, long time, long stickTime) {
        ChatConversation c = new ChatConversation();
        c.setmUsername(jid);
        c.setmConversationType(type);
        c.setmUnreadCount(unread);
        c.setmLastMsgTime(time);
        c.setStickTime(stickTime);
        c.setStick(stickTime > 0);
        return c;
    }

    @Test
    public void unreadBadgeCapsAt99AndStuckChatsComeFirst() {
        PMConversationManagerExt ext = PMConversationManagerExt.getInstance();
        // 150 unread messages show as "99+", but unReadTotalCount keeps 150.
        UiSession busy = ext.toUiSession(RuntimeEnvironment.getApplication(), conversation("a", "friends", 150, 3000, 0));
        UiSession quiet = ext.toUiSession(RuntimeEnvironment.getApplication(), conversation("b", "friends", 0, 2000, 0));
        // A group conversation (type "room") with the oldest last message time, stuck at 500.
        UiSession stuck = ext.toUiSession(RuntimeEnvironment.getApplication(), conversation("c", "room", 1, 1000, 500));
        assertEquals("99+", busy.unreadCount);
        assertEquals(150, busy.unReadTotalCount);
        assertTrue(busy.showUnread);
        assertFalse(quiet.showUnread);
        assertTrue(stuck.topped);
        List<UiSession> list = new ArrayList<UiSession>();
        list.add(quiet);
        list.add(busy);
        list.add(stuck);
        // The rows were added out of order. Collections.sort uses UiSession's own ordering, which
        // puts the stuck c first despite its oldest time, then a (3000) before b (2000).
        Collections.sort(list);
        assertEquals("c", list.get(0).jid);
        assertEquals("a", list.get(1).jid);
        assertEquals("b", list.get(2).jid);
    }
}
