package com.garnonia.mo.client.module.main.imnotify.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.garnonia.mo.client.module.main.MessageNotifyManager;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorManager;
import com.pingan.core.im.parser.PAPacketParserUtils;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * J81: a chat message that reaches the app (as the IM service hands it over) while no screen is
 * shown posts a system notification with its text.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessageNotifyManagerTest {

    @Test
    public void chatArrivingInBackgroundIsNotified() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IMClientConfig.getInstance().setUsername("13800000000");
        IMClientConfig.getInstance().setAccesstoken("T");
        // one application a process: the notifier of an earlier test's application goes
        ReflectionHelpers.setStaticField(MessageNotifyManager.class, "mInstance", null);
        // and the processors join this application's IM client, as they did the first one's
        PAIMApi.getInstance().addPacketListener(PacketProcessorManager.getInstance(), PacketProcessorManager.getInstance());
        FriendsContact bob = new FriendsContact();
        bob.setUsername("13900000000");
        bob.setNickname("Bob");
        new FriendsDao(PMDataManager.defaultDbHelper()).insertFriendContact(bob);
        PAIMApi.getInstance().processPacket(PAPacketParserUtils.parserXmlToPAPacket(
                "<message id=\"n1\" type=\"chat\" from=\"13900000000@im.example/android\" to=\"13800000000@im.example\">"
                        + "<body>are you there</body>"
                        + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                        + "<property><name>contentType</name><value>0</value></property>"
                        + "<property><name>createCST</name><value>1700000000000</value></property>"
                        + "</properties></message>"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        CharSequence text = shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT);
        assertTrue(String.valueOf(text), String.valueOf(text).startsWith("Bob：are you"));
    }

    @After
    public void logOut() {
        PAIMApi.getInstance().removeAccessToken();
    }
}
