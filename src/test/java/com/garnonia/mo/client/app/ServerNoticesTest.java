package com.garnonia.mo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pingan.core.im.ImTestSupport;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorManager;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.PAPacketParserUtils;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageThirdPart;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server-driven notices that the application's IM wiring (MainApplication) routes to their handlers. */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticesTest {

    @Before
    public void signIn() {
        ImTestSupport.initClientDb("alice");
        IMClientConfig.getInstance().setUsername("alice");
        PMDataManager.getInstance().init(RuntimeEnvironment.getApplication());
        IMClientConfig.getInstance().setAccesstoken("token-1"); // notices reach the app only for a signed-in user
    }

    @After
    public void signOut() {
        PAIMApi.getInstance().removeAccessToken(); // the kit's stores outlive the test
    }

    private static void receive(String xml) throws Exception {
        PacketProcessorManager.getInstance().processPacket(PAPacketParserUtils.parserXmlToPAPacket(xml));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String logLevel(String id, String level) {
        return "<message id=\"" + id + "\" type=\"normal\" from=\"admin@im.example/server\" to=\"alice@im.example\">"
                + "<notify xmlns=\"paic:msg:phonecontact\"><command>CHANGE_LOG_LEVE</command>"
                + "<loglevel>" + level + "</loglevel></notify></message>";
    }

    /** J97: the server raises and lowers the level of the log kept on the device. */
    @Test
    public void serverChangesLogLevel() throws Exception {
        receive(logLevel("log-1", "debug"));
        assertTrue(PALog.IS_SAVE_LOG_D);
        assertTrue(PALog.IS_SAVE_LOG_W);
        receive(logLevel("log-2", "error"));
        assertFalse(PALog.IS_SAVE_LOG_D);
        assertFalse(PALog.IS_SAVE_LOG_W);
        assertTrue(PALog.IS_SAVE_LOG_E);
    }

    /** J99: a third-party notice is kept, decoded, in the sending app's chat, once. */
    @Test
    public void thirdPartyNoticeIsStoredOnce() throws Exception {
        String notice = "<message id=\"tp-1\" type=\"normal\" from=\"expense@im.example/server\" to=\"alice@im.example\">"
                + "<notify xmlns=\"paic:msg:third-party\"><content>Claim &amp;lt;42&amp;gt; approved</content>"
                + "<ext-content>{}</ext-content><msgtime>1700000000000</msgtime><command>thirdparty</command></notify></message>";
        receive(notice);
        receive(notice);
        ChatMessgeDao dao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), "expense");
        ChatMessageThirdPart stored = (ChatMessageThirdPart) dao.getChatMessageById("tp-1");
        assertEquals("Claim <42> approved", stored.getMsgContent());
        assertEquals(1, dao.getMessageList(10, 0L, false).size());
    }

    private static String meeting(String id, String command) {
        return "<message id=\"" + id + "\" type=\"normal\" from=\"room1@meeting.example/server\" to=\"alice@im.example\">"
                + "<notify xmlns=\"paic:msg:meeting\"><command>" + command + "</command><content>周会</content>"
                + "<meetingname>周会</meetingname><msgtime>1700000000000</msgtime></notify></message>";
    }

    /** J98: a meeting that is starting is kept in the meeting's chat; a meeting being set up is only passed on. */
    @Test
    public void meetingNoticesKeptByCommand() throws Exception {
        receive(meeting("mt-1", "COMING_MEETING"));
        receive(meeting("mt-2", "CREATE_MEETING"));
        ChatMessgeDao dao = new ChatMessgeDao(PMDataManager.defaultDbHelper(), "room1");
        assertEquals("周会", ((ChatMessageNotice) dao.getChatMessageById("mt-1")).getMsgContent());
        assertNull(dao.getChatMessageById("mt-2"));
    }
}
