/*
 * Drives the app as the IM server would, over the socket of a user signed in by `@Before`. The
 * tests send the two kick codes, the log-level, meeting and third-party notices, and task notices
 * from workbench apps. Each test then checks what the app stores or opens. `notify` and
 * `appNotice` build the stanzas, and `app.im.deliver` hands them to the user. `openFilter` and
 * `pick` operate the notice screen's type popup, and work only after the screen has fetched the
 * workbench's types. The last test destroys the notice screen while a reload runs and waits for
 * the UI executor to drain, so that the reload's late results land on a dead screen.
 */
package com.garnonia.mo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.KickActivity;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.AppNoticeActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageThirdPart;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.manager.PMChatAppNoticeMessageManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** Server-driven notices and the kick, sent by the IM server over the socket of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticesTest {

    /**
     * Both the backend account and the local part of the user's IM address, so one constant ties
     * the login to the stanzas' `to` field.
     */
    private static final String ME = "13800000000";

    @Rule
    public final AppRun app = new AppRun();

    private MainActivity main;

    @Before
    public void logIn() {
        app.backend.addUser(ME, "abc123", "张三");
        main = app.logIn(ME, "abc123");
        // Stanzas sent before the socket is up would not reach the signed-in app, so each test
        // starts only after the connection is reported.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return IMRemoteServiceRequest.getInstance().isSocketConnection();
            }
        }));
    }

    /**
     * Builds a normal-type message whose `notify` element carries the given namespace and content;
     * the namespace and the `command` inside it decide which handler takes the notice.
     */
    private static String notify(String id, String from, String namespace, String content) {
        return "<message id=\"" + id + "\" type=\"normal\" from=\"" + from + "\" to=\"" + ME + "@im.example\">"
                + "<notify xmlns=\"" + namespace + "\">" + content + "</notify></message>";
    }

    /** The server's kick 409 (signed in elsewhere) opens the kick screen, whose OK signs out. */
    @Test
    public void kick409OpensKickScreen() {
        app.im.kick(ME, "409");
        Intent kick = AppRun.nextStarted(main);
        assertEquals(KickActivity.class.getName(), kick.getComponent().getClassName());
        // Setting up the kick screen shows its dialog, which is then the latest dialog Robolectric
        // has seen.
        KickActivity screen = Robolectric.buildActivity(KickActivity.class, kick).setup().get();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        // OK both opens the login screen and drops the token, so a later start would not skip the
        // login.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(screen).getComponent().getClassName());
        assertFalse(PAIMApi.getInstance().hasAccessToken());
    }

    /** The server's kick 603 signs out at once. */
    @Test
    public void kick603SignsOut() {
        // Unlike 409, this code shows no kick screen: the main screen goes straight to the login.
        app.im.kick(ME, "603");
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(main).getComponent().getClassName());
        assertFalse(PAIMApi.getInstance().hasAccessToken());
    }

    /** The log level changes; a starting meeting and a third-party notice are kept in their chats. */
    @Test
    public void logLevelMeetingAndThirdPartyNotices() {
        app.im.deliver(ME, notify("log-1", "admin@im.example/server", "paic:msg:phonecontact",
                "<command>CHANGE_LOG_LEVE</command><loglevel>debug</loglevel>"));
        // The debug level turns on `IS_SAVE_LOG_D`; the wait shows that the first notice was
        // handled before the second one changes the level.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return PALog.IS_SAVE_LOG_D;
            }
        }));
        // The level goes back to error, but this is checked only after `tp-1` is stored, which was
        // delivered after this notice.
        app.im.deliver(ME, notify("log-2", "admin@im.example/server", "paic:msg:phonecontact",
                "<command>CHANGE_LOG_LEVE</command><loglevel>error</loglevel>"));
        String meeting = "<content>周会</content><meetingname>周会</meetingname><msgtime>1700000000000</msgtime>";
        // A coming-meeting notice is kept in the chat named after the sender's local part,
        // `room1`, with the meeting's content as its text.
        app.im.deliver(ME, notify("mt-1", "room1@meeting.im.example/server", "paic:msg:meeting",
                "<command>COMING_MEETING</command>" + meeting));
        // A create-meeting notice with the same content is not stored, which the null check for
        // `mt-2` below proves.
        app.im.deliver(ME, notify("mt-2", "room1@meeting.im.example/server", "paic:msg:meeting",
                "<command>CREATE_MEETING</command>" + meeting));
        // The content is escaped twice: XML parsing turns `&amp;lt;` into `&lt;`, and the stored
        // text reads `<42>`, so the app undoes the second escaping itself.
        app.im.deliver(ME, notify("tp-1", "expense@im.example/server", "paic:msg:third-party",
                "<content>Claim &amp;lt;42&amp;gt; approved</content><ext-content>{}</ext-content>"
                        + "<msgtime>1700000000000</msgtime><command>thirdparty</command>"));
        // Messages are kept per chat, and this chat is named after the sender's local part,
        // `expense`.
        final ChatMessgeDao thirdParty = new ChatMessgeDao(PMDataManager.defaultDbHelper(), "expense");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return thirdParty.getChatMessageById("tp-1") != null;
            }
        }));
        assertEquals("Claim <42> approved", ((ChatMessageThirdPart) thirdParty.getChatMessageById("tp-1")).getMsgContent());
        assertFalse(PALog.IS_SAVE_LOG_D);
        assertTrue(PALog.IS_SAVE_LOG_E);
        ChatMessgeDao room = new ChatMessgeDao(PMDataManager.defaultDbHelper(), "room1");
        assertEquals("周会", ((ChatMessageNotice) room.getChatMessageById("mt-1")).getMsgContent());
        assertNull(room.getChatMessageById("mt-2"));
    }

    private static String appNotice(String id, String appId, String title) {
        // A chat message from the app's public-service address, whose JSON body carries the
        // notice's id, app, title, URL and time; `contentType` 50 is what sets it apart from a
        // plain chat message.
        return "<message id=\"" + id + "\" type=\"chat\" from=\"" + appId + "@publicservice.im.example/server\" to=\""
                + ME + "@im.example\"><body>{\"noticeId\":\"" + id + "\",\"appId\":\"" + appId + "\",\"noticeTitle\":\""
                + title + "\",\"noticeContent\":\"报销\",\"noticeUrl\":\"http://127.0.0.1:8090/notice/" + id
                + "\",\"noticeStatus\":\"0\",\"noticeTime\":1700000000000}</body>"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                + "<property><name>contentType</name><value>50</value></property>"
                + "<property><name>createCST</name><value>1700000000000</value></property></properties></message>";
    }

    /** The filter, opened from the inbox tab once it offers the workbench's types (fetched as the notice screen opens). */
    private static PopupWindow openFilter(final AppNoticeActivity notices) {
        // A one-element array lets the anonymous Callable keep the popup from one retry to the
        // next.
        final PopupWindow[] types = new PopupWindow[1];
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // The popup from the previous try is closed first, so each try taps the tab afresh
                // and reads a new popup.
                if (types[0] != null) {
                    types[0].dismiss();
                }
                AppRun.tapShown(notices.findViewById(R.id.rl_app_notice_selected_container));
                types[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                shadowOf(Looper.getMainLooper()).idle();
                // Ready only when the popup is showing and lists the leave type, which comes from
                // the workbench items fetched as the screen opens.
                return types[0].isShowing() && AppRun.shows(types[0].getContentView(), "请假");
            }
        }));
        return types[0];
    }

    /** A finger on the centre of the filter's row with these words: the popup's window hands the touch to what lies there. */
    private static void pick(PopupWindow types, String words) {
        // The text's parent is the whole row, so the touch lands on the row and not just on its
        // label.
        View row = (View) AppRun.withText(types.getContentView(), words).getParent();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the row's centre are sent to the popup window's root view, so the popup's
        // own hit testing picks the row, as a finger would.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            types.getContentView().getRootView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's tap follows its pressed state
    }

    /**
     * Task notices of two types from the server show in the inbox of the contacts tab's task notice, whose tab opens the
     * filter: a type picked there leaves its notices alone in the inbox, 全部通知 brings all back; a tap opens one.
     */
    @Test
    public void taskNoticesShowInTheInboxAndOpen() {
        // The two workbench items give the filter its two types, one per app sending a notice
        // below.
        app.backend.workbench.addItem("办公", "expense", "报销", "", "http://127.0.0.1:8090/expense");
        app.backend.workbench.addItem("办公", "leave", "请假", "", "http://127.0.0.1:8090/leave");
        app.im.deliver(ME, appNotice("n1", "expense", "报销单一"));
        app.im.deliver(ME, appNotice("n2", "leave", "请假单二"));
        // Both notices must be stored before the notice screen opens, or its first load could miss
        // one.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return PMChatAppNoticeMessageManager.getInstance().getAllAppNoticeMessage().size() == 2;
            }
        }));
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        // Runs the tab switch so that the contacts fragment and its task-notice row are on screen.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_task_notice).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(AppNoticeActivity.class.getName(), open.getComponent().getClassName());
        AppNoticeActivity notices = Robolectric.buildActivity(AppNoticeActivity.class, open).setup().visible().get();
        final ListView list = (ListView) notices.findViewById(R.id.notice_list);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3; // the list's blank header and two notices
            }
        }));
        assertTrue(AppRun.shows(list, "报销单一"));
        assertTrue(AppRun.shows(notices.findViewById(R.id.rl_app_notice_selected_container), "收件箱")); // the inbox tab opens the notice-type filter
        PopupWindow types = openFilter(notices);
        assertTrue(AppRun.shows(types.getContentView(), "选择通知类型") && AppRun.shows(types.getContentView(), "全部通知"));
        // Picking the expense type leaves the header and one notice, the count of 2 awaited next.
        pick(types, "报销");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2 && AppRun.shows(list, "报销单一");
            }
        }));
        types = openFilter(notices);
        View words = AppRun.withText(types.getContentView(), "报销"), tick = ((View) words.getParent()).findViewById(R.id.iv_app_notice_select);
        assertTrue(tick.isShown() && ((ImageView) tick).getDrawable() != null); // the picked type's tick
        assertTrue(tick.getTop() < words.getBottom()); // stands beside its words
        // "All notices" brings back both notices, so the header plus two makes 3 again.
        pick(types, "全部通知");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 3 && AppRun.shows(list, "请假单二");
            }
        }));
        // Position 1 is the first notice below the blank header; tapping it opens the notice's
        // page in the web screen.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent page = shadowOf(notices).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    /** A notice arriving on the open notice screen shows the tip, which reloads the tabs; leaving at once crashes nothing. */
    @Test
    public void leavingWhileTheTipReloadsTheNotices() {
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_task_notice).performClick();
        ActivityController<AppNoticeActivity> run = Robolectric.buildActivity(AppNoticeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        // The notice arrives while the notice screen is open, which is what makes the new-notice
        // tip appear.
        app.im.deliver(ME, appNotice("n1", "expense", "报销单一"));
        final View tip = run.get().findViewById(R.id.new_notice_tips);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return tip.isShown();
            }
        }));
        // Tapping the tip starts the reload of the tabs on the UI executor.
        AppRun.tapShown(tip);
        run.pause().stop().destroy(); // back before the reload ends
        // The wait ends when no reload is running or queued, so its work is finished even though
        // the screen is gone.
        final ThreadPoolExecutor loads = (ThreadPoolExecutor) ThreadPools.UI_THREAD_EXECUTOR;
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return loads.getActiveCount() + loads.getQueue().size() == 0;
            }
        }));
        // Runs whatever the finished reload posted to the main thread against the destroyed
        // screen; the test passes only if that throws nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
