/*
 * Sends a location in a one-to-one chat and follows it to the viewer. A message from a second user
 * creates a session, and the logged-in user opens that chat and picks the position tool.
 * LocationLoadingActivity gets a simulated GPS fix and sends the place back. The picker's result
 * reaches the chat by hand through receiveResult, the step that stands in for the system returning
 * it. The chat list then ends with a location message whose bubble starts LocationLookActivity. A
 * synthetic tap at the map's centre there opens the pin's info card, which is checked for content
 * and placement.
 */
package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.plugin.maplocation.LocationLookActivity;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** A location picked after a fix is sent in the chat, and its bubble opens the location viewer, where its pin shows it. */
@RunWith(RobolectricTestRunner.class)
public class LocationLoadingActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    /** Alice logs in, Bob writes to her, and she opens his chat from the sessions tab. */
    private ChatActivity chatFromBob() {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000001", "abc123", "李四");
        final MainActivity main = app.logIn("13800000000", "abc123");
        // A plain-text chat stanza from the second user's android resource, with a fixed
        // createCST, so that the sessions tab gets a row for that chat.
        app.im.deliver("13800000000", "<message id=\"l1\" type=\"chat\" from=\"13900000001@im.example/android\""
                + " to=\"13800000000@im.example\"><body>你在哪</body>"
                + "<properties xmlns=\"http://www.jivesoftware.com/xmlns/xmpp/properties\">"
                + "<property><name>contentType</name><value>0</value></property>"
                + "<property><name>createCST</name><value>1700000000000</value></property></properties></message>");
        final View sessions = main.getSupportFragmentManager().findFragmentByTag("SessionFragment").getView();
        // The session ListView is taken as the third child of the fragment's root view, which ties
        // this test to that layout.
        final ListView list = (ListView) ((ViewGroup) sessions).getChildAt(2);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }));
        // Taps the first row, the session the delivered message created, which starts
        // ChatActivity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(main)).setup().visible().get();
        // Runs the work the chat posted while starting, before the test opens its tools.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    @Test
    public void pickedPlaceIsSentAndOpensInTheViewer() {
        ChatActivity chat = chatFromBob();
        // Opening the position tool starts the picker; the same intent is later passed to
        // receiveResult as the request.
        ChatActivityTest.openTool(chat, R.string.function_position);
        Intent pick = AppRun.nextStarted(chat);
        final LocationLoadingActivity picker = Robolectric.buildActivity(LocationLoadingActivity.class, pick).setup().get();

        // A 20 m-accurate fix with the current time, fed through the shadow of the LocationManager
        // the picker obtained.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.5431);
        fix.setLongitude(114.0579);
        fix.setAccuracy(20f);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) picker.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        // The picker's place list shows its own spot under the notification-location label; the
        // test waits for that before reading the address.
        final String here = picker.getString(R.string.message_notification_location);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(picker.findViewById(R.id.poi_container), here);
            }
        }));
        // The address shown now is the value that the bubble and the viewer must both show later.
        final String address = ((TextView) picker.findViewById(R.id.poi_address)).getText().toString();
        picker.findViewById(R.id.back_right_text).performClick(); // send
        // Tapping send finishes the picker with RESULT_OK, and its result intent carries the
        // place.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // the last row of the chat, as its list draws it
        final List<BaseChatMessage> shown = ((ChatSessionDecorator) chat.getSupportFragmentManager().getFragments().get(0))
                .getChatMessageList();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown.get(shown.size() - 1) instanceof ChatMessageLocation;
            }
        }));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_list);
        // Idling lets the RecyclerView bind the newly added row before its view holder is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        // The last adapter position is itemCount - 1; for a list of three rows that is position 2,
        // the location just sent.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        assertEquals(address, ((TextView) row.itemView.findViewById(R.id.tv_msg_location)).getText().toString());
        row.itemView.findViewById(R.id.framelayout_container).performClick();
        // The bubble's container click starts the viewer, carrying the same address as an extra.
        Intent look = AppRun.nextStarted(chat);
        assertEquals(LocationLookActivity.class.getName(), look.getComponent().getClassName());
        assertEquals(address, look.getStringExtra(LocationLookActivity.Param.LOCATION_ADDRESS));
        LocationLookActivity viewer = Robolectric.buildActivity(LocationLookActivity.class, look).setup().visible().get();
        // The outer pa_mapview view holds a child whose own pa_mapview is the map the tap goes to.
        View map = ((ViewGroup) viewer.findViewById(R.id.pa_mapview)).getChildAt(0).findViewById(R.id.pa_mapview); // PAMapView's map
        int[] at = new int[2];
        map.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) { // a tap on the pin, standing on the place at the centre
            viewer.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now, action, at[0] + map.getWidth() / 2f, at[1] + map.getHeight() / 2f - 4, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRun.shows(map, "张三") && AppRun.shows(map, address)); // its info window: the name and the address
        // The pin is the map's first child and the card its last, so the card is taken to be the
        // view added most recently.
        View pin = ((ViewGroup) map).getChildAt(0), card = ((ViewGroup) map).getChildAt(((ViewGroup) map).getChildCount() - 1);
        int[] pinAt = new int[2], cardAt = new int[2];
        pin.getLocationInWindow(pinAt);
        card.getLocationInWindow(cardAt);
        assertTrue(cardAt[1] + card.getHeight() <= pinAt[1]); // the card stands above the pin, on a background of its own
        assertNotNull(card.getBackground());
        // The name text sits directly inside the name row.
        assertEquals(card.findViewById(R.id.linearlayout_friend_name), card.findViewById(R.id.textview_friend_name).getParent());
    }
}
