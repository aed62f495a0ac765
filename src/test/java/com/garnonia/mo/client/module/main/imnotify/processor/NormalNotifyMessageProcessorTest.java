package com.garnonia.mo.client.module.main.imnotify.processor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.lib.commutils.CommMD5Util;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.app.AppStartTest;
import com.garnonia.mo.client.app.MainApplication;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivityTest;
import com.garnonia.mo.client.module.mochat.activity.GroupChatListActivityTest;
import com.garnonia.mo.client.module.mochat.activity.GroupChatSetActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingan.core.im.PAConfig;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.manager.PMChatManager;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A chat removed on the user's other device goes from the session list and takes its
 * notification off this one; a friend muted or unmuted there is so here, his row's mute mark with it.
 */
@RunWith(RobolectricTestRunner.class)
public class NormalNotifyMessageProcessorTest {

    @Rule
    public final AppRun app = new AppRun();

    private static boolean shows(final NotificationManager nm, final int count) {
        return AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).getAllNotifications().size() == count;
            }
        });
    }

    /** A sync notice of the user's other device (the pc), as the IM server hands it to this one. */
    private static String sync(String user, String id, String command, String content) {
        return "<message id=\"" + id + "\" type=\"normal\" from=\"" + user + "@im.example/pc\""
                + " to=\"" + user + "@im.example\"><notify xmlns=\"peimc:multidevice:sync\"><command>" + command
                + "</command><content>" + content + "</content><msgtime>1700000000000</msgtime></notify></message>";
    }

    /** A call of another device (the user's pc, another member's phone) to the backend; returns the reply's body. */
    private static JsonObject pc(String path, String json) throws IOException {
        URLConnection http = new URL(PAConfig.LOCAL_HTTP_HOST + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(json.getBytes("UTF-8"));
        return new JsonParser().parse(new InputStreamReader(http.getInputStream(), "UTF-8")).getAsJsonObject().getAsJsonObject("body");
    }

    /** The other device's sign-in as the account of this phone number; returns its access token. */
    private static String token(String phone) throws IOException {
        return pc("/login_for_account", "{\"mobilephone\":\"" + phone + "\",\"password\":\""
                + CommMD5Util.getMD5String("abc123") + "\"}").get("accesstoken").getAsString();
    }

    /** The sessions tab's view. */
    private static View sessions(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("SessionFragment").getView();
    }

    /** The sessions tab button's unread count. */
    private static TextView tip(MainActivity main) {
        return (TextView) main.findViewById(R.id.main_bottom_container).findViewWithTag("SessionFragment")
                .findViewById(R.id.message_tip);
    }

    @Test
    public void sessionRemovedElsewhereGoesWithItsNotification() {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000001", "abc123", "李四");
        app.backend.friends.addFriend("13800000000", "13900000001");
        MainActivity main = app.logIn("13800000000", "abc123");
        final View sessions = sessions(main);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return PMContactManager.getInstance().getUserInfoFromDB("13900000001") != null;
            }
        }));
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        application.setAppCount(0); // the user leaves the app: Android stops its screens
        NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);

        app.im.deliver("13800000000", AppRun.chat("c1", "13900000001", "13800000000", 1700000000000L, "在吗"));
        assertTrue(shows(nm, 1));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "李四");
            }
        }));
        assertTrue(PMChatManager.getInstance().getMsgDisturbSwitch("13900000001"));

        assertFalse(sessions.findViewById(R.id.main_msg_disturb).isShown());

        app.im.deliver("13800000000", sync("13800000000", "ds1", "DISTURB_SWITCH", "{\"to\":\"13900000001@im.example\",\"type\":\"0\",\"status\":\"1\"}"));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !PMChatManager.getInstance().getMsgDisturbSwitch("13900000001")
                        && sessions.findViewById(R.id.main_msg_disturb).isShown();
            }
        }));
        app.im.deliver("13800000000", sync("13800000000", "ds2", "DISTURB_SWITCH", "{\"to\":\"13900000001@im.example\",\"type\":\"0\",\"status\":\"0\"}"));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !sessions.findViewById(R.id.main_msg_disturb).isShown();
            }
        }));

        app.im.deliver("13800000000", sync("13800000000", "rs1", "ROMOVE_SESSION", "{\"to\":\"13900000001@im.example\",\"type\":\"0\"}"));
        assertTrue(shows(nm, 0));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppRun.shows(sessions, "李四");
            }
        }));
        assertFalse(AppRun.shows(sessions, "张三"));
    }

    /**
     * A group muted on the user's pc shows the mute mark on its session row and counts no more on the tab's
     * button; unmuted there, the mark goes and its next message counts again.
     */
    @Test
    public void groupMutedElsewhereShowsTheMarkAndCountsAgainOnceUnmuted() throws IOException {
        app.backend.addUser("13800000091", "abc123", "张三");
        app.backend.addUser("13900000000", "abc123", "李四");
        String group = app.backend.groups.addGroup("Team", "0", "13900000000", "13800000091");
        app.im.deliver("13800000091", AppStartTest.groupMessage("gm1", group, "13800000091"));
        MainActivity main = app.logIn("13800000091", "abc123");
        final View sessions = sessions(main);
        final TextView tip = tip(main);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "Team") && tip.isShown();
            }
        }));
        String token = token("13800000091");
        String[] states = {"0", "1"}; // the pc's switch: "0" mutes, "1" notifies
        for (final String state : states) {
            pc("/group_msgRemindSwitch", "{\"accesstoken\":\"" + token + "\",\"refid\":\"" + group + "\",\"state\":\"" + state + "\"}");
            app.im.deliver("13800000091", sync("13800000091", "gds" + state, "DISTURB_SWITCH",
                    "{\"to\":\"" + group + "@conference.im.example\",\"type\":\"1\",\"status\":\"" + ("0".equals(state) ? "1" : "0") + "\"}"));
            assertTrue("switch " + state, AppRun.await(new Callable<Boolean>() {
                public Boolean call() {
                    return sessions.findViewById(R.id.main_msg_disturb).isShown() == "0".equals(state)
                            && tip.isShown() == "1".equals(state);
                }
            }));
        }
        app.im.deliver("13800000091", AppStartTest.groupMessage("gm2", group, "13800000091"));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(tip.getText().toString());
            }
        }));
    }

    /**
     * A group the phone has never seen (李四 makes it after the login; the user is put in it without a notice)
     * is first met in its message. The backend answers the group's fetch only after the list has shown the
     * message's row; once the fetch has stored the group, the row shows its name, unmuted, and the tab counts 1.
     */
    @Test
    public void groupFirstMetInAMessageShowsItsNameOnceFetched() throws IOException {
        app.backend.addUser("13800000092", "abc123", "张三");
        app.backend.addUser("13900000000", "abc123", "李四");
        MainActivity main = app.logIn("13800000092", "abc123");
        final View sessions = sessions(main);
        final ListView list = (ListView) ((ViewGroup) sessions).getChildAt(2);
        final TextView tip = tip(main);
        String token = token("13900000000");
        final String group = pc("/group_createGroup", "{\"accesstoken\":\"" + token
                + "\",\"groupname\":\"Team\",\"grouptype\":\"0\",\"invite_usernames\":[]}").get("groupId").getAsString();
        app.backend.groups.addMember(group, "13800000092"); // the fill method: no notice tells the phone
        synchronized (app.backend.groups) { // while held, the stand-in's group paths (the group's fetch) wait
            app.im.deliver("13800000092", AppStartTest.groupMessage("fm1", group, "13800000092"));
            assertTrue(AppRun.await(new Callable<Boolean>() {
                public Boolean call() {
                    return list.getCount() == 1;
                }
            }));
        }
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                GroupContact stored = PMGroupManager.getInstance().getGroupInfo(group);
                return stored != null && "Team".equals(stored.getNickname());
            }
        }));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "Team") && !sessions.findViewById(R.id.main_msg_disturb).isShown()
                        && tip.isShown() && "1".equals(tip.getText().toString());
            }
        }));
    }

    /**
     * Done on another member's phone: a group 李四 makes with the user shows on the sessions tab by its name, with
     * its notice, before any message, and its first message counts (after the notice's 1); renamed there, the row and the
     * open chat take the new name; its settings show 李四's picture; the user removed there is told so in the chat.
     */
    @Test
    public void groupChangesOfAnotherMemberReachTheSessionsAndTheChat() throws Exception {
        app.backend.addUser("13800000093", "abc123", "张三");
        app.backend.addUser("13900000093", "abc123", "李四");
        MainActivity main = app.logIn("13800000093", "abc123");
        final View sessions = sessions(main);
        final TextView tip = tip(main);
        String token = token("13900000093");
        app.backend.chat.store("li.jpg", Files.readAllBytes(ChatActivityTest.picture(Color.RED).toPath())); // 李四's picture
        pc("/login/thirdEditUser", "{\"accesstoken\":\"" + token + "\",\"albumurl\":\"" + PAConfig.LOCAL_HTTP_HOST + "/download/li.jpg\"}");
        String group = pc("/group_createGroup", "{\"accesstoken\":\"" + token + "\",\"groupname\":\"项目组\",\"grouptype\":\"0\","
                + "\"invite_usernames\":[\"13800000093\"]}").get("groupId").getAsString();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "项目组") && AppRun.shows(sessions, "李四邀请张三加入了群聊");
            }
        }));
        app.im.deliver("13800000093", AppStartTest.groupMessage("gn1", group, "13800000093"));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "大家好") && "2".equals(tip.getText().toString()); // the notice's 1, and the message's
            }
        }));
        assertTrue(AppRun.tappable(AppRun.withText(sessions, "项目组")));
        GroupChatListActivityTest.tapRow((ListView) ((ViewGroup) sessions).getChildAt(2), "项目组");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(main)).setup().visible().get();

        pc("/group_updateGroupName", "{\"accesstoken\":\"" + token + "\",\"groupid\":\"" + group + "\",\"groupname\":\"新项目组\"}");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "新项目组") && AppRun.shows(chat.getWindow().getDecorView(), "新项目组");
            }
        }));
        assertTrue(AppRun.await(new Callable<Boolean>() { // the phone has fetched the members, which the settings show as stored
            public Boolean call() {
                for (GroupMemberContact member : PMGroupManager.getInstance().getAllMembersFilterLeave(group, false)) {
                    if ("李四".equals(member.getMemberNick()) && member.getImagePath() != null) {
                        return true;
                    }
                }
                return false;
            }
        }));
        AppRun.tapShown(chat.findViewById(R.id.btn_right_title)); // the group's members, in its settings, show 李四's picture
        final View grid = Robolectric.buildActivity(GroupChatSetActivity.class, AppRun.nextStarted(chat)).setup().visible().get()
                .findViewById(R.id.gridviews);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // time passes as the user looks: Glide fades a fetched picture in over the default head (300 ms)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                View li = AppRun.withText(grid, "李四");
                View icon = li == null ? null : ((View) li.getParent()).findViewById(R.id.contact_head_imageview);
                return icon != null && icon.getWidth() > 0 && AppRun.drawsJpeg(icon); // his picture, not the default head
            }
        }));
        pc("/group_batch_kick_members", "{\"accesstoken\":\"" + token + "\",\"groupid\":\"" + group + "\",\"usernameList\":\"13800000093\"}");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(chat.findViewById(R.id.chat_message_list), "李四将张三移出了群聊");
            }
        }));
    }
}
