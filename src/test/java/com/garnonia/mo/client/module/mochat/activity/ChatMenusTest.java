package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;
import com.garnonia.mo.client.plugin.photoalbum.PhotoAlbumActivity;
import com.pingan.core.im.client.app.PAIMApi;
import com.pingan.core.im.client.app.packets.packets.PacketProcessorManager;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.core.im.server.PAIMRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A chat opened from the sessions tab on a message the IM server delivers: the long-press menu
 * (J27, J28) and the tools panel's photo and shoot menus (J20, J24).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMenusTest {

    @Rule
    public final AppRun app = new AppRun();

    private PAIMRemoteService service;
    private ChatActivity chat;

    @Before
    public void openChatOnAMessage() {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000000", "abc123", "李四");
        // the app binds its IM service; Android would start it, Robolectric does not
        Application context = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(PAIMRemoteService.class);
        shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, PAIMRemoteService.class),
                service.onBind(null));
        PAIMApi.getInstance().addPacketListener(PacketProcessorManager.getInstance(), PacketProcessorManager.getInstance());
        PAIMApi.getInstance().startService();
        MainActivity main = app.logIn("13800000000", "abc123");
        app.im.deliver("13800000000", "<message id=\"m1\" type=\"chat\" from=\"13900000000@im.example/android\""
                + " to=\"13800000000@im.example\"><body>下午三点开会</body><properties>"
                + "<property><name>contentType</name><value>0</value></property>"
                + "<property><name>createCST</name><value>" + System.currentTimeMillis() + "</value></property>"
                + "</properties></message>");
        final ListView sessions = find(main.getWindow().getDecorView(), ListView.class);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return sessions.getChildCount() > 0;
            }
        }));
        sessions.performItemClick(sessions.getChildAt(0), 0, sessions.getItemIdAtPosition(0));
        chat = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(main)).setup().visible().get();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(chat.getWindow().getDecorView(), "下午三点开会");
            }
        }));
    }

    @After
    public void unbind() {
        service.onDestroy();
        IMRemoteServiceRequest.getInstance().mRemoteConnection.onServiceDisconnected(null);
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view under root whose text is this. */
    static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the message and taps the action of its menu. */
    private void longPressAndTap(String action) {
        View bubble = withText(chat.findViewById(R.id.chat_message_list), "下午三点开会");
        View container = bubble;
        while (container.getId() != R.id.framelayout_container) {
            container = (View) container.getParent();
        }
        long now = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        withText(menu.getContentView(), action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressCopiesRepliesForwardsAndDeletesTheMessage() {
        longPressAndTap(chat.getString(R.string.copy));
        assertEquals("下午三点开会", ClipboardResHolder.getRes());

        longPressAndTap(chat.getString(R.string.replay));
        assertTrue(chat.findViewById(R.id.bottom_reply_msg_container).isShown());
        chat.findViewById(R.id.bottom_close_container).performClick();

        longPressAndTap(chat.getString(R.string.convrt));
        assertEquals(ForwardMessageActivity.class.getName(), AppRun.nextStarted(chat).getComponent().getClassName());

        longPressAndTap(chat.getString(R.string.delete));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppRun.shows(chat.findViewById(R.id.chat_message_list), "下午三点开会");
            }
        }));
    }

    /** Taps the tool of the tools panel and the menu item it offers. */
    private void toolMenuItem(int tool, int item) {
        View name = withText(chat.findViewById(R.id.chat_function), chat.getString(tool));
        ((ViewGroup) name.getParent()).findViewById(R.id.menu_image).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView().findViewById(R.id.pop_layout)).getChildAt(item).performClick();
    }

    @Test
    public void photoAndShootMenusOpenTheAlbumAndTheVideoPicker() {
        chat.findViewById(R.id.chat_text_more_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the panel opens once the keyboard is down, then its grid is laid out
        toolMenuItem(R.string.function_photo, 2); // after the first item and its divider: the album
        assertEquals(PhotoAlbumActivity.class.getName(), AppRun.nextStarted(chat).getComponent().getClassName());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // shooting needs the SD card
        toolMenuItem(R.string.function_photograph, 2); // a video from the phone
        Intent pick = AppRun.nextStarted(chat);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("video/mp4", pick.getType());
    }
}
