package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.fragment.GeneralDefaultBgSettingActivity;
import com.garnonia.mo.client.module.mochat.view.GifView;
import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;
import com.garnonia.mo.client.plugin.photoalbum.PhotoAlbumActivity;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageTietu;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A chat opened from the sessions tab on a message the IM server delivers: the long-press menu
 * (forward to a group the group sync brought, merged record), the double tap, the
 * tools panel's photo and shoot menus, an emoji and a sticker sent, and the
 * settings' search, clear and default background.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMenusTest {

    @Rule
    public final AppRun app = new AppRun();

    private ActivityController<ChatActivity> chatRun;
    private ChatActivity chat;
    private String group;
    private String secret;
    private MainActivity main;

    @Before
    public void openChatOnAMessage() {
        app.backend.addUser("13800000000", "abc123", "张三");
        app.backend.addUser("13900000000", "abc123", "李四");
        group = app.backend.groups.addGroup("Team", "0", "13900000000", "13800000000"); // 李四's, brought by the group sync
        app.backend.groups.saveToContacts(group, "13800000000", true); // listed in the forward's group picker
        secret = app.backend.groups.addGroup("Secret", "5", "13900000000", "13800000000"); // a private group, listed there too
        app.backend.groups.saveToContacts(secret, "13800000000", true);
        main = app.logIn("13800000000", "abc123");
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
        chatRun = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(main)).setup().visible();
        chat = chatRun.get();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(chat.getWindow().getDecorView(), "下午三点开会");
            }
        }));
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

    /** The colour of a sticker's picture on the expression page. */
    private static int pixel(View sticker) {
        return ((BitmapDrawable) ((ImageView) sticker.findViewById(R.id.image)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    /** Long-presses the message and taps the action of its menu. */
    private void longPressAndTap(String action) {
        View bubble = AppRun.withText(chat.findViewById(R.id.chat_message_list), "下午三点开会");
        View container = bubble;
        while (container.getId() != R.id.framelayout_container) {
            container = (View) container.getParent();
        }
        long now = SystemClock.uptimeMillis();
        container.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRun.withText(menu.getContentView(), action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressCopiesRepliesForwardsAndDeletesTheMessage() {
        longPressAndTap(chat.getString(R.string.copy));
        assertEquals("下午三点开会", ClipboardResHolder.getRes());

        longPressAndTap(chat.getString(R.string.replay)); // the reply sent shows its quote, which opens the quoted text enlarged
        assertTrue(chat.findViewById(R.id.bottom_reply_msg_container).isShown());
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText("好的");
        chat.findViewById(R.id.chat_send_msg_btn).performClick();
        final View list = chat.findViewById(R.id.chat_message_list);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(list, "好的");
            }
        }));
        View quote = list.findViewById(R.id.source_msg_layout);
        assertTrue(AppRun.shows(quote, "下午三点开会"));
        AppRun.tapShown(quote);
        Intent magnify = AppRun.nextStarted(chat);
        assertEquals(ChatMagnifyTextShowActivity.class.getName(), magnify.getComponent().getClassName());
        ChatMagnifyTextShowActivity text = Robolectric.buildActivity(ChatMagnifyTextShowActivity.class, magnify).setup().get();
        assertTrue(AppRun.shows(text.findViewById(R.id.content_text), "下午三点开会"));

        longPressAndTap(chat.getString(R.string.convrt)); // to the group, through its picker: it reaches 李四 there
        Intent forward = AppRun.nextStarted(chat);
        ForwardMessageActivity picker = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup().visible().get();
        View screen = picker.getWindow().getDecorView(); // its entries have words, its search icons pictures
        assertTrue(AppRun.shows(screen, picker.getString(R.string.chat_select_newchat)));
        assertNotNull(((ImageView) picker.findViewById(R.id.forward_search_delete)).getDrawable());
        assertNotNull(((ImageView) picker.findViewById(R.id.serach_chat_delete)).getDrawable());
        EditText field = (EditText) picker.findViewById(R.id.search_chat);
        field.setText("李");
        shadowOf(Looper.getMainLooper()).idle();
        View clear = picker.findViewById(R.id.serach_chat_delete); // shown beside the field, in its row
        assertTrue(clear.isShown() && clear.getTop() < field.getBottom() && field.getTop() < clear.getBottom());
        clear.performClick();
        forwardThroughGroupPicker(forward, picker, "Team", group);

        longPressAndTap(chat.getString(R.string.delete));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !AppRun.shows(chat.findViewById(R.id.chat_message_list), "下午三点开会");
            }
        }));
    }

    /** 李四's message forwarded merged into his chat shows as a record that names him on his rows. */
    @Test
    public void mergedForwardOpensARecordNamingTheFriend() {
        longPressAndTap(chat.getString(R.string.meeting_in_operation_long_click_more));
        chat.findViewById(R.id.chat_bottom_tools_forward).performClick();
        PopupWindow how = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        AppRun.withText(how.getContentView(), chat.getString(R.string.forward_conbine)).performClick();
        Intent forward = AppRun.nextStarted(chat);
        ForwardMessageActivity picker = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup().get();
        GroupChatListActivityTest.tapRow((ListView) picker.findViewById(R.id.oldchat_list), "李四");
        AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.forward_send)).performClick();
        shadowOf(chat).receiveResult(forward, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final View list = chat.findViewById(R.id.chat_message_list);
        final String title = "李四" + chat.getString(R.string.forward_conbine_chat_record);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(list, title);
            }
        }));
        View merged = AppRun.withText(list, title);
        while (merged.getId() != R.id.framelayout_container) {
            merged = (View) merged.getParent();
        }
        merged.performClick();
        ChatRecordsActivity records = Robolectric.buildActivity(ChatRecordsActivity.class, AppRun.nextStarted(chat)).setup().visible().get();
        assertTrue(AppRun.shows(records.findViewById(R.id.lv_chat_records), "李四"));
    }

    /** A double tap on the text bubble opens its text magnified. */
    @Test
    public void doubleTapOpensTheTextMagnified() {
        View bubble = AppRun.withText(chat.findViewById(R.id.chat_message_list), "下午三点开会");
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bubble.dispatchTouchEvent(MotionEvent.obtain(now, now += 60, action, 10, 10, 0));
        }
        Intent magnify = AppRun.nextStarted(chat);
        assertEquals(ChatMagnifyTextShowActivity.class.getName(), magnify.getComponent().getClassName());
        ChatMagnifyTextShowActivity text = Robolectric.buildActivity(ChatMagnifyTextShowActivity.class, magnify).setup().get();
        assertTrue(AppRun.shows(text.findViewById(R.id.content_text), "下午三点开会"));
    }

    /** Taps the tool of the tools panel and the menu item it offers. */
    private void toolMenuItem(int tool, int item) {
        View name = AppRun.withText(chat.findViewById(R.id.chat_function), chat.getString(tool));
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

    /**
     * The expression button opens the emoji panel; the tapped emoji goes into the text and is sent to Bob; a sticker
     * tapped on the 兔子 page is sent and shown in its bubble.
     */
    @Test
    public void tappedEmojiIsSentToBob() {
        chat.findViewById(R.id.chat_text_expression_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the panel opens once the keyboard is down
        GridView emoji = find(chat.findViewById(R.id.chat_expression_container), GridView.class);
        emoji.performItemClick(emoji.getChildAt(0), 0, 0);
        chat.findViewById(R.id.chat_send_msg_btn).performClick();
        final List<BaseChatMessage> shown = ((ChatSessionDecorator) chat.getSupportFragmentManager().getFragments().get(0)).getChatMessageList();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                BaseChatMessage sent = shown.get(shown.size() - 1);
                return sent instanceof ChatMessageText && "[微笑]".equals(((ChatMessageText) sent).getMsgContent().toString())
                        && app.im.unread("13900000000", "13800000000").contains(sent.getMsgPacketId());
            }
        }));
        ((ViewGroup) chat.findViewById(R.id.expression_btn_layout)).getChildAt(2).performClick(); // the 兔子 page
        ViewPager pager = (ViewPager) chat.findViewById(R.id.expression_pager);
        GridView stickers = (GridView) pager.findViewWithTag(pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle(); // the page lays out its stickers
        assertTrue(pixel(stickers.getChildAt(0)) != pixel(stickers.getChildAt(1))); // two stickers told apart
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                GifView bubble = find(chat.findViewById(R.id.chat_message_list), GifView.class);
                return shown.get(shown.size() - 1) instanceof ChatMessageTietu && bubble != null && bubble.getWidth() > 0;
            }
        }));
    }

    /** The sticker tapped on the 兔子 page is the one sent, the sticker its picture shows; its bubble shows the picture of its own name. */
    @Test
    public void tappedStickerIsTheOneItsPictureShows() {
        chat.findViewById(R.id.chat_text_expression_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the panel opens once the keyboard is down
        ((ViewGroup) chat.findViewById(R.id.expression_btn_layout)).getChildAt(2).performClick(); // the 兔子 page
        ViewPager pager = (ViewPager) chat.findViewById(R.id.expression_pager);
        GridView stickers = (GridView) pager.findViewWithTag(pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle(); // the page lays out its stickers
        View tapped = stickers.getChildAt(1);
        stickers.performItemClick(tapped, 1, 1);
        final List<BaseChatMessage> shown = ((ChatSessionDecorator) chat.getSupportFragmentManager().getFragments().get(0)).getChatMessageList();
        final GifView[] bubble = new GifView[1];
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                bubble[0] = find(chat.findViewById(R.id.chat_message_list), GifView.class);
                return shown.get(shown.size() - 1) instanceof ChatMessageTietu && bubble[0] != null
                        && bubble[0].getBackground() instanceof BitmapDrawable;
            }
        }));
        String gif = ((ChatMessageTietu) shown.get(shown.size() - 1)).getGifName(); // rabbit_yeah.gif shows rabbit_yeah1
        int picture = chat.getResources().getIdentifier(gif.replace(".gif", "1"), "drawable", chat.getPackageName());
        assertEquals(BitmapFactory.decodeResource(chat.getResources(), picture).getPixel(0, 0), pixel(tapped));
        int own = chat.getResources().getIdentifier(gif.replace(".gif", ""), "drawable", chat.getPackageName()); // and its bubble rabbit_yeah
        assertEquals(BitmapFactory.decodeResource(chat.getResources(), own).getPixel(0, 0),
                ((BitmapDrawable) bubble[0].getBackground()).getBitmap().getPixel(0, 0));
    }

    /** A word typed in the search from the chat settings finds the earlier message. */
    @Test
    public void searchFromTheSettingsFindsTheMessage() {
        SingleChatSetActivity settings = ChatActivityTest.settings(chat);
        settings.findViewById(R.id.search_chat_content).performClick();
        final ChatSearchContentActivity search = Robolectric.buildActivity(ChatSearchContentActivity.class, AppRun.nextStarted(settings)).setup().visible().get();
        EditText word = (EditText) search.findViewById(R.id.chatSearchView).findViewById(R.id.search_et);
        assertTrue(AppRun.await(new Callable<Boolean>() { // it opens on the chat's messages
            public Boolean call() {
                return AppRun.shows(search.findViewById(R.id.chat_message_list), "下午三点开会");
            }
        }));
        word.setText("晚上");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return search.findViewById(R.id.blank_result_tips).isShown()
                        && !AppRun.shows(search.findViewById(R.id.chat_message_list), "下午三点开会");
            }
        }));
        word.setText("三点");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(search.findViewById(R.id.chat_message_list), "下午三点开会");
            }
        }));
    }

    /** Clearing the messages in the settings, once confirmed, leaves the chat empty when the user is back in it. */
    @Test
    public void clearInTheSettingsEmptiesTheChat() {
        SingleChatSetActivity settings = ChatActivityTest.settings(chat);
        settings.findViewById(R.id.clear_record).performClick();
        AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.sure)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        chatRun.pause().resume();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                View list = chat.findViewById(R.id.chat_message_list); // reloaded: the security tip is back, alone
                return AppRun.shows(list, chat.getString(R.string.chat_security_msg)) && !AppRun.shows(list, "下午三点开会");
            }
        }));
    }

    /** The default background picker, from the settings' background menu. */
    private GeneralDefaultBgSettingActivity backgroundPicker(SingleChatSetActivity settings) {
        settings.findViewById(R.id.set_background).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(0).performClick();
        return Robolectric.buildActivity(GeneralDefaultBgSettingActivity.class, AppRun.nextStarted(settings)).setup().visible().get();
    }

    /**
     * The picker shows its picture, one Android's Canvas can draw (not recycled); the default background picked is
     * kept for the chat: the picker opened again marks it.
     */
    @Test
    public void pickedDefaultBackgroundIsKeptForTheChat() {
        SingleChatSetActivity settings = ChatActivityTest.settings(chat);
        GeneralDefaultBgSettingActivity picker = backgroundPicker(settings);
        final ImageView picture = (ImageView) picker.findViewById(R.id.default_bg_1_x_1);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        }));
        assertFalse(((BitmapDrawable) picture.getDrawable()).getBitmap().isRecycled());
        picker.findViewById(R.id.default_bg_1_x_2).performClick();
        picker.onBackPressed();
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent,
                shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        final GeneralDefaultBgSettingActivity again = backgroundPicker(settings);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return again.findViewById(R.id.default_bg_1_x_2_flag).isShown() && !again.findViewById(R.id.default_bg_1_x_1_flag).isShown();
            }
        }));
    }

    /** The message forwarded to the private group goes as a time-limited one: that group's chat opens on the time-limit notice. */
    @Test
    public void forwardToAPrivateGroupKeepsItsTimeLimit() {
        longPressAndTap(chat.getString(R.string.convrt));
        Intent forward = AppRun.nextStarted(chat);
        ForwardMessageActivity picker = Robolectric.buildActivity(ForwardMessageActivity.class, forward).setup().visible().get();
        forwardThroughGroupPicker(forward, picker, "Secret", secret);
        GroupChatListActivityTest.tapRow(find(main.getWindow().getDecorView(), ListView.class), "Secret");
        final ChatActivity secretChat = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(main)).setup().visible().get();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(secretChat.findViewById(R.id.chat_message_list), "下午三点开会");
            }
        }));
        assertTrue(AppRun.shows(secretChat.findViewById(R.id.chat_message_list), "限时消息在发出24小时后将自动销毁"));
    }

    /** From the forward's picker, picks the named group in its group picker and confirms; the message reaches 李四 in it. */
    private void forwardThroughGroupPicker(Intent forward, ForwardMessageActivity picker, String name, final String groupId) {
        AppRun.withText(picker.getWindow().getDecorView(), "选择群聊").performClick();
        Intent pickGroup = AppRun.nextStarted(picker);
        SelectGroupChatListActivity groups = Robolectric.buildActivity(SelectGroupChatListActivity.class, pickGroup).setup().visible().get();
        assertTrue(AppRun.shows(groups.getWindow().getDecorView(), "选择群聊")); // the group picker opened
        GroupChatListActivityTest.tapRow((ListView) groups.findViewById(R.id.group_chat_list), name);
        AppRun.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.sure)).performClick();
        shadowOf(picker).receiveResult(pickGroup, shadowOf(groups).getResultCode(), shadowOf(groups).getResultIntent());
        shadowOf(chat).receiveResult(forward, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !app.im.unread("13900000000", groupId).isEmpty();
            }
        }));
    }
}
