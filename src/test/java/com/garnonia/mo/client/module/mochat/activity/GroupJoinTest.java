/*
 * Drives a logged-in user's add-contact screen through joining groups, against the backend and
 * message service that the AppRun rule holds. Each test registers a group owner and the joining
 * user and opens contacts. It then either feeds the scanner a QR text or types a four-digit
 * face-to-face code after a simulated GPS fix. The QR text is a fixed domain, an '@' and the
 * Base64 of the group id. No activity starts by itself: each step reads the intent the last screen
 * started and builds the next activity from it with Robolectric, so steps run in screen order.
 * Results are checked on backend membership, chat intent extras, the local message store and the
 * expiry job.
 */
package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.app.AppStartTest;
import com.garnonia.mo.client.module.main.DeleteExpiredMsgJobService;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochatsession.activity.CodeScanActivity;
import com.garnonia.mo.client.module.mochatsession.activity.MessSearchActivity;
import com.garnonia.mo.client.module.mochatsession.activity.MessSearchActivityTest;
import com.garnonia.mo.client.module.mochatsession.fragment.SessionFragment;
import com.garnonia.mo.client.module.mofriend.activity.AddContactActivity;
import com.garnonia.mo.client.module.mofriend.activity.FaceToFaceGroupPassword;
import com.garnonia.mo.client.plugin.qrcode.CodeScanTest;
import com.pingan.core.im.utils.Base64;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;
import com.pingan.paimkit.module.conversation.dao.ConversationDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Joining a group by its QR code, and a face-to-face group by a shared code, from contacts' add screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupJoinTest {
    /**
     * OWNER creates every group here and ME is the user who logs in and joins.
     */
    private static final String OWNER = "13900000101", ME = "13900000102";

    @Rule
    public final AppRun app = new AppRun();

    /**
     * Both users are registered before ME logs in, so OWNER exists on the backend when a test
     * later adds a group under that number.
     */
    private MainActivity openContacts() {
        app.backend.addUser(OWNER, "abc123", "张三");
        app.backend.addUser(ME, "abc123", "李四");
        return GroupChatListActivityTest.openContacts(app, ME);
    }

    /**
     * Taps the new-people entry of contacts and builds the AddContactActivity that tap started.
     */
    private AddContactActivity openAddContact() {
        return GroupChatListActivityTest.tapInContacts(openContacts(), R.id.contacts_new_people, AddContactActivity.class);
    }

    /** Opens the scanner and shows its camera a frame holding a QR code of the text. */
    private CodeScanActivity scan(AddContactActivity add, String text) throws Exception {
        // The click only records a started intent, and the scanner is then built from that intent,
        // so this click has to come before buildActivity.
        add.findViewById(R.id.contact_ic_scan).performClick();
        CodeScanActivity scan = Robolectric.buildActivity(CodeScanActivity.class, AppRun.nextStarted(add)).setup().get();
        CodeScanTest.showQr(scan, text);
        return scan;
    }

    /** Scans the group's code and taps join on the result screen; returns what that screen starts. */
    private Intent joinByCode(AddContactActivity add, String group) throws Exception {
        // The same text form the first test builds inline: the domain, '@', then the Base64 of the
        // group id's bytes.
        CodeScanActivity scan = scan(add, "conference.pingan.com@" + Base64.encodeBytes(group.getBytes()));
        ScanAddGroupResultActivity result = Robolectric.buildActivity(ScanAddGroupResultActivity.class,
                AppRun.nextStarted(scan)).setup().visible().get();
        // The join row's click starts the next screen; only its intent is returned, for the caller
        // to check.
        result.findViewById(R.id.ll_add_group).performClick();
        return AppRun.nextStarted(result);
    }

    @Test
    public void scannedGroupCodeJoinsTheGroup() throws Exception {
        AddContactActivity add = openAddContact();
        // addGroup returns the new group's id, which the QR text and the later membership check
        // both use.
        String group = app.backend.groups.addGroup("Team", "0", OWNER);
        CodeScanActivity scan = scan(add, "conference.pingan.com@" + Base64.encodeBytes(group.getBytes()));
        ScanAddGroupResultActivity result = Robolectric.buildActivity(ScanAddGroupResultActivity.class,
                AppRun.nextStarted(scan)).setup().visible().get();
        // The scanned text holds only the id, so the group name shown here must come from the
        // backend.
        assertTrue(AppRun.shows(result.getWindow().getDecorView(), "Team"));

        View join = result.findViewById(R.id.ll_add_group);
        assertTrue(AppRun.tappable(join) && AppRun.shows(join, "加入群聊"));
        join.performClick();
        Intent chat = AppRun.nextStarted(result);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened on the group id, and the backend lists ME after OWNER as members.
        assertEquals(group, chat.getStringExtra("extra_username"));
        assertEquals(Arrays.asList(OWNER, ME), app.backend.groups.members(group));
    }

    @Test
    public void codeOfAGroupThatIsGoneSaysSo() throws Exception {
        // No group 999 was ever added, so the scanner is expected to finish with the
        // dissolved-group text as the error extra of its result.
        final CodeScanActivity scan = scan(openAddContact(), "conference.pingan.com@" + Base64.encodeBytes("999".getBytes()));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return scan.isFinishing();
            }
        }));
        assertEquals(scan.getString(R.string.qrcode_scan_group_dissolve_result),
                shadowOf(scan).getResultIntent().getStringExtra("error"));
    }

    @Test
    public void faceToFaceCodeShowsWhoWaitsAndJoinsTheirGroup() {
        AddContactActivity add = openAddContact();
        // The owner waits with code 2580 at the same coordinates as the fix simulated below, so
        // the two stand at zero distance.
        app.backend.groups.waitFaceToFace(OWNER, "2580", "0", 48.8566, 2.3522);
        Context context = RuntimeEnvironment.getApplication();
        // Permission and an enabled GPS provider are set before the fix, so the face-to-face
        // screen can read a position when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8566);
        here.setLongitude(2.3522);
        // A current timestamp makes the fix look like a live reading rather than an old one.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        // The group icon starts FaceToFaceGroupPassword, built next from that intent.
        add.findViewById(R.id.contact_ic_group).performClick();
        FaceToFaceGroupPassword face = Robolectric.buildActivity(FaceToFaceGroupPassword.class,
                AppRun.nextStarted(add)).setup().visible().get();
        GridView keys = (GridView) face.findViewById(R.id.keyboard_grid);
        // performItemClick takes the cell view, position and id; these four cells enter the
        // owner's code in order.
        for (int key : new int[] {1, 4, 7, 10}) { // 2, 5, 8, 0 on the pad
            keys.performItemClick(keys.getChildAt(key), key, key);
        }
        final GridView members = (GridView) face.findViewById(R.id.all_member_grid);
        // The grid lists both the waiting owner and ME once the typed code matches a waiting
        // entry.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(members, "张三") && AppRun.shows(members, "李四");
            }
        }));

        face.findViewById(R.id.join_group_container).performClick();
        Intent chat = AppRun.nextStarted(face);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        String group = chat.getStringExtra("extra_username");
        // The backend lists only ME as a member of the group the chat names; the waiting owner is
        // not among them.
        assertEquals(Arrays.asList(ME), app.backend.groups.members(group));
    }

    /** A room message of two days ago in a limit-time group joined by its code is gone once the expiry job runs. */
    @Test
    public void expiredMessageOfAJoinedLimitGroupIsDeleted() throws Exception {
        AddContactActivity add = openAddContact();
        // Type "5" is the one these tests expect to open as a "secret" chat after joining.
        final String group = app.backend.groups.addGroup("Secret", "5", OWNER);
        assertEquals("secret", joinByCode(add, group).getStringExtra("extra_type")); // joined, as a limit-time group
        // A groupchat stanza from the group's conference address, sent by OWNER, with createCST
        // set to now minus 2 × 86,400,000 ms, that is 172,800,000 ms or two days back.
        app.im.deliver(ME, "<message id=\"old1\" type=\"groupchat\" from=\"" + group + "@conference.im.example\" to=\""
                + ME + "@im.example\"><body>old</body><properties>"
                + "<property><name>contentType</name><value>0</value></property>"
                + "<property><name>msgFrom</name><value>" + OWNER + "@im.example</value></property>"
                + "<property><name>createCST</name><value>" + (System.currentTimeMillis() - 2 * 86400000L) + "</value></property>"
                + "</properties></message>");
        // The message row and the group's conversation must both exist before the job runs;
        // otherwise the later absence check would pass without any deletion.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return new BaseProcessing().isExistMsg(group, "old1")
                        && new ConversationDao(PMDataManager.defaultDbHelper()).getConversationByUsername(group) != null;
            }
        }));
        Robolectric.setupService(DeleteExpiredMsgJobService.class).onStartJob(null); // as Android runs it
        // The deletion is polled for rather than asserted at once after onStartJob returns.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !new BaseProcessing().isExistMsg(group, "old1");
            }
        }));
    }

    /** A message of a limit-time group joined by its code is found by the message search, whose hit opens the group as a secret one. */
    @Test
    public void searchHitInAJoinedLimitGroupOpensItAsSecret() throws Exception {
        // main is kept because the message search is opened later from its sessions fragment.
        MainActivity main = openContacts();
        AddContactActivity add = GroupChatListActivityTest.tapInContacts(main, R.id.contacts_new_people, AddContactActivity.class);
        String group = app.backend.groups.addGroup("Secret", "5", OWNER);
        // The returned chat intent is not needed here, only the join itself.
        joinByCode(add, group);
        // groupMessage builds message m1 from the group to ME; the search below finds it by 大家, so
        // its text must contain that.
        app.im.deliver(ME, AppStartTest.groupMessage("m1", group, ME));
        main.getSupportFragmentManager().findFragmentByTag(SessionFragment.class.getSimpleName()).getView()
                .findViewById(R.id.layout_search).performClick();
        MessSearchActivity search = Robolectric.buildActivity(MessSearchActivity.class, AppRun.nextStarted(main)).setup().visible().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("大家");
        // MessSearchActivityTest.tap taps the hit showing 大家好 in the results and returns the
        // intent it starts, whose extra_type must be "secret".
        assertEquals("secret", MessSearchActivityTest.tap(search, search.findViewById(R.id.search_ll), "大家好")
                .getStringExtra("extra_type"));
    }
}
