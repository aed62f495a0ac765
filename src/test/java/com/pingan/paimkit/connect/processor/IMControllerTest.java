package com.pingan.paimkit.connect.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorManager;
import com.pingan.core.im.client.db.IMClientDBProvider;
import com.pingan.core.im.packets.model.PAPacket;
import com.pingan.core.im.parser.PAPacketParserUtils;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.core.dbkit.DBHelper;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;
import com.pingan.paimkit.module.conversation.bean.ChatConversation;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;
import com.pingan.paimkit.module.conversation.listerner.IConversationListener;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Packets from the IM server through the processors IMController registers: into the chat's
 * message table and the conversation list.
 */
@RunWith(RobolectricTestRunner.class)
public class IMControllerTest {

    private DBHelper helper;

    private final List<String> received = new ArrayList<String>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppGlobal.getInstance().setApplicationContext(context);
        PMDataManager.getInstance().init(context);
        Robolectric.setupContentProvider(IMClientDBProvider.class, context.getPackageName() + ".im.client.db");
        PAIMApi.getInstance().init(context);
        IMClientConfig.getInstance().setUsername("alice");
        helper = PMDataManager.defaultDbHelper();
        FriendsContact bob = new FriendsContact();
        bob.setUsername("bob");
        bob.setNickname("Bob");
        new FriendsDao(helper).insertFriendContact(bob);

        PMChatBaseManager.getInstace();
        PMConversationManager.getInstance().addListener(new IConversationListener() {
            @Override
            public void onUpdate() {
            }

            @Override
            public void onReceive(String id) {
                received.add(id);
            }

            @Override
            public void onUpdateForCommand(String fromId, String command, Object data) {
            }

            @Override
            public void onTodoNotifyReceive() {
            }
        });
        IMController.initPacketProcessor(context, new Handler(Looper.getMainLooper()));
    }

    private static PAPacket packet(String xml) throws Exception {
        return PAPacketParserUtils.parserXmlToPAPacket(xml);
    }

    private static String chat(String id, String text) {
        return "<message id=\"" + id + "\" type=\"chat\" from=\"bob@im.example/android\" to=\"alice@im.example\">"
                + "<body>" + text + "</body>"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                + "<property><name>contentType</name><value>0</value></property>"
                + "<property><name>createCST</name><value>1700000000000</value></property>"
                + "</properties></message>";
    }

    @Test
    public void incomingChatIsStoredAndCountedOnceInTheConversationList() throws Exception {
        PacketProcessorManager.getInstance().processPacket(packet(chat("m1", "hello")));
        shadowOf(Looper.getMainLooper()).idle();

        BaseChatMessage stored = new ChatMessgeDao(helper, "bob").getChatMessageById("m1");
        assertNotNull(stored);
        assertEquals("hello", ((ChatMessageText) stored).getMsgContent());
        ChatConversation conversation = new ConversationDao(helper).getConversationByUsername("bob@im.example");
        assertEquals("m1", conversation.getmLastPacketId());
        assertEquals(1, conversation.getmUnreadCount());
        assertEquals(1, received.size());

        // the server sends the same message again: neither stored nor counted twice
        PacketProcessorManager.getInstance().processPacket(packet(chat("m1", "hello")));
        PacketProcessorManager.getInstance().processPacket(packet(chat("m2", "again")));
        shadowOf(Looper.getMainLooper()).idle();
        conversation = new ConversationDao(helper).getConversationByUsername("bob");
        assertEquals("m2", conversation.getmLastPacketId());
        assertEquals(2, conversation.getmUnreadCount());

        PMConversationManager.getInstance().clearUnreadCount("bob@im.example");
        assertEquals(0, new ConversationDao(helper).getUnreadCountByUsername("bob"));
    }
}
