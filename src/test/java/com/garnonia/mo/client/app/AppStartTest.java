/*
 * Tests the start of the app under the AppRun rule: the test adds accounts to `app.backend`, and
 * `app.logIn` drives the login until the main screen opens, then returns it. The first test only
 * checks that a stored access token follows a password login. The second test prepares everything
 * before that login: two groups, a message in each queued through `app.im`, and two JPEG files
 * shared in with a send intent. After the login it follows the share through
 * `ShareMessageActivity`. There it checks that the group the user has left refuses the pictures
 * and that the other group receives both.
 */
package com.garnonia.mo.client.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mologin.accountlogin.SplashActivity;
import com.garnonia.mo.client.module.mologin.util.OutSideShareUtil;
import com.garnonia.mo.client.module.mochat.activity.GroupChatListActivityTest;
import com.garnonia.mo.client.module.mochat.activity.ShareMessageActivity;
import com.pingan.core.im.client.app.PAIMApi;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The start: the launcher screen opens the login screen while no token is stored, and a password
 * login against the backend (the stand-in on 127.0.0.1:8090) opens the main screen.
 * Run alone, this is the start command of the README.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own AppRun, with
     * the backend and IM sides the test seeds.
     */
    @Rule
    public final AppRun app = new AppRun();

    @Before
    public void addUser() {
        // Runs before each test, so both tests can log in with this pair; the second test adds its
        // second account on top of it.
        app.backend.addUser("13800000000", "abc123", "张三");
    }

    @Test
    public void splashOpensLoginAndPasswordLoginOpensMain() {
        // Also passes for `TestMainApplication`, which extends `MainApplication`, so the check
        // only needs the app to be built from that class or a subclass.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        app.logIn("13800000000", "abc123");
        // A stored token is what lets the launcher skip the login screen on a later start.
        assertTrue(PAIMApi.getInstance().hasAccessToken());
    }

    /** A message of 李四's in a group, as the IM server hands it to a member (张三). */
    public static String groupMessage(String id, String group, String to) {
        // Builds a groupchat stanza from the group's conference address to the member. `id` lets
        // each message be told apart, `msgFrom` names the second account as sender, and
        // `createCST` is stamped with the time the string is built, so two calls differ in time as
        // well.
        return "<message id=\"" + id + "\" type=\"groupchat\" from=\"" + group + "@conference.im.example\""
                + " to=\"" + to + "@im.example\"><body>大家好</body><properties>"
                + "<property><name>contentType</name><value>0</value></property>"
                + "<property><name>msgFrom</name><value>13900000000@im.example</value></property>"
                + "<property><name>createCST</name><value>" + System.currentTimeMillis() + "</value></property>"
                + "</properties></message>";
    }

    /**
     * Two pictures shared in from another app go, after the login, into a group 李四 made (brought by
     * the group sync); a group the user has left refuses them.
     */
    @Test
    public void picturesSharedInFromAnotherAppGoToAGroupAfterLogin() throws Exception {
        app.backend.addUser("13900000000", "abc123", "李四");
        // The second account creates both groups with the first account as a member, so the
        // login's group sync brings both of them.
        final String group = app.backend.groups.addGroup("Team", "0", "13900000000", "13800000000");
        String left = app.backend.groups.addGroup("Old", "0", "13900000000", "13800000000");
        // Both messages are queued before the login, so each group also has a chat in the sessions
        // tab once the user is signed in.
        app.im.deliver("13800000000", groupMessage("g1", group, "13800000000"));
        app.im.deliver("13800000000", groupMessage("g2", left, "13800000000"));
        // The user leaves "Old" only after its message is queued, so the app still lists that chat
        // while the server no longer counts the user as a member.
        app.backend.groups.removeMember(left, "13800000000");
        ArrayList<Uri> pictures = new ArrayList<Uri>();
        // Writes two 40×30 JPEGs into the cache directory and collects their file Uris, the
        // `EXTRA_STREAM` list that a gallery app would send.
        for (String name : new String[] {"a.jpg", "b.jpg"}) {
            File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(jpeg);
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Closing before the Uri is handed on makes sure the compressed bytes are all in the
            // file.
            out.close();
            pictures.add(Uri.fromFile(jpeg));
        }
        // The intent is aimed at the launcher screen with the multiple-send action, as another
        // app's share sheet would send it.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, pictures);
        // The share intent goes through the login, so the pending pictures reach the main screen
        // only after the user is signed in.
        final MainActivity main = app.logIn(send, "13800000000", "abc123");
        // Both names in the sessions tab show that the group sync and the queued messages have
        // arrived, which the share screen's list depends on.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() { // the groups' chats are in the sessions tab
                return AppRun.shows(main.getWindow().getDecorView(), "Team") && AppRun.shows(main.getWindow().getDecorView(), "Old");
            }
        }));
        // With a share pending, the main screen starts the share screen by itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareMessageActivity.class.getName(), next.getComponent().getClassName());
        // `setup()` runs create, start and resume, and `visible()` attaches the window so the list
        // lays out rows that can be found by their text.
        ShareMessageActivity share = Robolectric.buildActivity(ShareMessageActivity.class, next).setup().visible().get();
        final ListView chats = (ListView) share.findViewById(R.id.oldchat_list);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(chats, "Team") && AppRun.shows(chats, "Old");
            }
        }));
        // The left group answers with a dialog carrying the `group_member_iskick` text; its
        // confirm button only closes it, so the list stays open for the next tap.
        GroupChatListActivityTest.tapRow(chats, "Old");
        View refused = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppRun.shows(refused, share.getString(R.string.group_member_iskick)));
        AppRun.withText(refused, share.getString(R.string.sure)).performClick();
        GroupChatListActivityTest.tapRow(chats, "Team");
        // The group the user is still in asks for confirmation; confirming sends the pictures.
        AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), share.getString(R.string.sure)).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // Two pictures mean exactly two unread messages in the second account's queue for
                // that group.
                return app.im.unread("13900000000", group).size() == 2;
            }
        }));
        // Clears what `OutSideShareUtil` kept of this share once the test is done.
        OutSideShareUtil.clearData();
    }
}
