package com.garnonia.mo.client.module.mochat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.garnonia.mo.client.module.mofriend.fragment.ContactsFragmentTest.contactsTab;
import static com.garnonia.mo.client.module.mofriend.fragment.ContactsFragmentTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.mochat.fragment.ChatSessionDecorator;
import com.garnonia.mo.client.module.mochat.holder.PersonCardMessageViewHolder;
import com.garnonia.mo.client.module.mochat.util.FileUiUtil;
import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;
import com.garnonia.mo.client.module.mochat.view.dialog.PupDialog;
import com.garnonia.mo.client.module.main.DeleteExpiredMsgJobService;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.momycenter.activity.ProfileJobsTest;
import com.garnonia.mo.client.module.momycenter.activity.UserInfoSetActivity;
import com.garnonia.mo.client.module.mochatsession.db.PMConversationManagerExt;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivityTest;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactPersonCardActivity;
import com.garnonia.mo.client.module.mofriend.contact.SelectContactCreateChatNewActivity;
import com.garnonia.mo.client.plugin.photoalbum.PhotoAlbumActivity;
import com.garnonia.mo.client.plugin.picture.PictureActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageAudio;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNetData;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNotice;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageText;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageVcard;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.chat.processing.BaseProcessing;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * One-to-one chats from the start, Alice with her friend Bob on the stand-ins, opened from his profile:
 * text, the chat settings, pictures from the album, recorded videos and voice uploaded to the object storage
 * and sent over the IM server, a received picture full screen and saved, history, recall on both sides.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private static final String ALICE = "13800000001";
    private static final String BOB = "13800000002";

    @Rule
    public final AppRun app = new AppRun();

    private MainActivity main;

    @Before
    public void twoFriends() {
        app.backend.addUser(ALICE, "abc123", "Alice");
        app.backend.addUser(BOB, "abc123", "Bob");
        app.backend.friends.addFriend(ALICE, BOB);
    }

    private ChatActivity chatWithBob() {
        return chatWithBob(R.id.btn_normal_chat);
    }

    /** Alice logs in, taps Bob in her contacts, and the chat button (normal or private) of his profile. */
    private ChatActivity chatWithBob(int button) {
        main = app.logIn(ALICE, "abc123");
        ListView contacts = contactsTab(main, "Bob");
        contacts.performItemClick(null, row(contacts, "Bob"), 0);
        final PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class, AppRun.nextStarted(main)).setup().get();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(profile.findViewById(R.id.tv_person_name), "Bob");
            }
        }));
        profile.findViewById(button).performClick();
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(profile)).setup().visible().get();
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_list);
        assertTrue(AppRun.await(new Callable<Boolean>() { // the chat shows what it has loaded before Alice writes
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }));
        return chat;
    }

    public static List<BaseChatMessage> shown(ChatActivity chat) {
        return ((ChatSessionDecorator) chat.getSupportFragmentManager().getFragments().get(0)).getChatMessageList();
    }

    /** The message of this content type sent, once it has left the sending states (0, 5 compressing). */
    private static BaseChatMessage sent(ChatActivity chat, final int contentType) {
        final List<BaseChatMessage> shown = shown(chat);
        final BaseChatMessage[] found = new BaseChatMessage[1];
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                for (BaseChatMessage message : shown) {
                    if (message.getMsgContentType() == contentType && message.getMsgState() != 0 && message.getMsgState() != 5) {
                        found[0] = message;
                    }
                }
                return found[0] != null;
            }
        }));
        return found[0];
    }

    /** Taps the more button and the tool of this name in the panel it opens. */
    static void openTool(ChatActivity chat, int name) {
        View more = chat.findViewById(R.id.chat_text_more_btn);
        AppRun.tapShown(more.isShown() ? more : chat.findViewById(R.id.chat_voice_more_btn)); // the input bar's, or voice mode's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the panel opens once the keyboard is down
        AppRun.tapShown(((View) AppRun.withText(chat.findViewById(R.id.chat_function), chat.getString(name)).getParent())
                .findViewById(R.id.menu_image));
    }

    /** Opens the tool of this name and taps the item at position in the menu it opens. */
    public static Intent tool(ChatActivity chat, int name, int position) {
        openTool(chat, name);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewWithTag(position).performClick();
        return AppRun.nextStarted(chat);
    }

    private static File file(String name, byte[] data) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** A picture of this colour in the phone's storage. */
    public static File picture(int colour) throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), colour + ".jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(colour);
        picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return jpeg;
    }

    private static UiSession session(String jid) {
        for (UiSession session : PMConversationManagerExt.getInstance().getSessions(RuntimeEnvironment.getApplication())) {
            if (jid.equals(session.jid)) {
                return session;
            }
        }
        return null;
    }

    @Test
    public void sentTextIsListedAndStickFromTheSettingsPutsTheChatOnTop() {
        ChatActivity chat = chatWithBob();
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText("hello bob");
        chat.findViewById(R.id.chat_send_msg_btn).performClick();
        assertEquals(1, sent(chat, 0).getMsgState()); // the IM server took it for Bob
        assertNotNull(session(BOB));

        chat.findViewById(R.id.btn_right_title).performClick();
        Intent next = AppRun.nextStarted(chat);
        assertEquals(SingleChatSetActivity.class.getName(), next.getComponent().getClassName());
        SingleChatSetActivity settings = Robolectric.buildActivity(SingleChatSetActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(session(BOB).topped);
        settings.findViewById(R.id.move_to_top).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return session(BOB).topped;
            }
        }));
    }

    /** Two pictures ticked together: each is uploaded as its own object and sent. */
    @Test
    public void picturesFromTheAlbumAreUploadedAndSent() throws Exception {
        ChatActivity chat = chatWithBob();
        Intent album = tool(chat, R.string.function_photo, 1);
        assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra(PhotoAlbumActivity.ResultParam.SELECT_PHOTO_LIST,
                new String[]{picture(Color.RED).getPath(), picture(Color.BLUE).getPath()}));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.im.unread(BOB, ALICE).size() == 2;
            }
        }));
        Set<Integer> reds = new HashSet<Integer>(); // of the pictures Bob's messages carry
        for (BaseChatMessage message : shown(chat)) {
            if (message instanceof ChatMessageImage) {
                byte[] object = app.backend.chat.object(((ChatMessageImage) message).getmUrlPath());
                // the file sent is the one prepared for upload (the picture scaled and compressed)
                assertArrayEquals(Files.readAllBytes(new File(((ChatMessageImage) message).getExecutePath()).toPath()), object);
                reds.add(Color.red(BitmapFactory.decodeByteArray(object, 0, object.length).getPixel(0, 0)) / 128);
            }
        }
        assertEquals(2, reds.size()); // the red one and the blue one
    }

    /**
     * A picture sent after Alice has put up a new profile picture (from the me tab) is still sent as a chat picture: its
     * address is the key Bob fetches it by, not a profile picture's public address.
     */
    @Test
    public void pictureSentAfterANewProfilePictureIsUploadedAsAChatPicture() throws Exception {
        ChatActivity chat = chatWithBob();
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProfileJobsTest.newPicture(app, ProfileJobsTest.tapOpens(main, R.id.rl_head_container, UserInfoSetActivity.class)));
        Intent album = tool(chat, R.string.function_photo, 1);
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra(PhotoAlbumActivity.ResultParam.SELECT_PHOTO_LIST,
                new String[]{picture(Color.RED).getPath()}));
        ChatMessageImage sent = (ChatMessageImage) sent(chat, 1);
        assertEquals(1, sent.getMsgState());
        assertArrayEquals(Files.readAllBytes(new File(sent.getExecutePath()).toPath()), app.backend.chat.object(sent.getmUrlPath()));
    }

    @Test
    public void recordedVideoIsUploadedAndSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = chatWithBob();
        Intent capture = tool(chat, R.string.function_photograph, 0);
        assertEquals(ChatVideoCaptureActivity.class.getName(), capture.getComponent().getClassName());
        ChatVideoCaptureActivity recorder = Robolectric.buildActivity(ChatVideoCaptureActivity.class, capture).setup().get();
        Intent camera = shadowOf(recorder).getNextStartedActivity();
        byte[] video = new byte[20000];
        video[7] = 1;
        shadowOf(recorder).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("v.mp4", video))));
        shadowOf(chat).receiveResult(capture, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        ChatMessageNetData sent = (ChatMessageNetData) sent(chat, 3);
        assertEquals(1, sent.getMsgState());
        assertArrayEquals(video, app.backend.chat.object(sent.getmUrlPath()));
    }

    /** A video over 25 MB (after compression) is not sent: it is marked failed and nothing is uploaded. */
    @Test
    public void videoOverTheSizeLimitIsNotSent() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChatActivity chat = chatWithBob();
        Intent pick = tool(chat, R.string.function_photograph, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File big = file("big.mp4", new byte[25601 * 1024]);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        ChatMessageNetData video = (ChatMessageNetData) sent(chat, 3);
        assertEquals(-1, video.getMsgState());
        assertEquals(null, video.getmUrlPath());
    }

    /** The finger on the hold-to-talk button (the action at its middle), as the window hands it on. */
    private static void touch(ChatActivity chat, int action) {
        View talk = chat.findViewById(R.id.chat_voice_talk_btn);
        int[] at = new int[2];
        talk.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        chat.getWindow().getDecorView().dispatchTouchEvent(
                MotionEvent.obtain(now, now, action, at[0] + talk.getWidth() / 2, at[1] + talk.getHeight() / 2, 0));
    }

    /** How many shown views under root have this text. */
    private static int shownTexts(View root, String text) {
        int count = root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString()) ? 1 : 0;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            count += shownTexts(((ViewGroup) root).getChildAt(i), text);
        }
        return count;
    }

    /** Whether the view shows a word as the input bar's buttons do: light strokes on a darker ground. */
    private static boolean showsAWord(View view) {
        Bitmap seen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(seen));
        int light = 0, dark = 0;
        for (int x = 0; x < seen.getWidth(); x++) {
            for (int y = 0; y < seen.getHeight(); y++) {
                int p = seen.getPixel(x, y), sum = Color.red(p) + Color.green(p) + Color.blue(p);
                light += Color.alpha(p) == 255 && sum > 690 ? 1 : 0;
                dark += Color.alpha(p) == 255 && sum < 500 ? 1 : 0;
            }
        }
        return light > 0 && dark > light;
    }

    /**
     * In voice mode, a press too short shows its hint; held down, the talk button records a voice message that is uploaded in
     * parts and sent to Bob. 更多 → 长语音: its start picture (说话) records a long voice, which its 点击停止 stops and sends to Bob.
     */
    @Test
    public void heldTalkButtonRecordsAVoiceMessageThatReachesBob() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO); // the user allows the microphone
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() { // a microphone: 8000 samples a second of a tone
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 8);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    samples[offset + i] = (short) (i % 16 < 8 ? 8000 : -8000);
                }
                return size;
            }
        });
        try {
            ChatActivity chat = chatWithBob();
            chat.findViewById(R.id.chat_voice_mode_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            touch(chat, MotionEvent.ACTION_DOWN); // first a press too short: its hint says so once, over a picture
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            touch(chat, MotionEvent.ACTION_UP);
            View hint = chat.findViewById(R.id.rec_voice_hint_tooshort);
            assertEquals(1, shownTexts(chat.getWindow().getDecorView(), chat.getString(R.string.rec_time_too_short)));
            assertTrue(hint.isShown() && ((ImageView) ((ViewGroup) hint).getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
            touch(chat, MotionEvent.ACTION_DOWN);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(1000); // the microphone takes a second of voice
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500)); // held 1.7 s, over the shortest voice message
            touch(chat, MotionEvent.ACTION_UP);

            final ChatMessageAudio voice = (ChatMessageAudio) sent(chat, 2);
            assertEquals(1, voice.getMsgState());
            assertTrue(AppRun.await(new Callable<Boolean>() {
                public Boolean call() {
                    return app.im.unread(BOB, ALICE).contains(voice.getMsgPacketId());
                }
            }));
            assertArrayEquals(Files.readAllBytes(new File(voice.getmLocalPath()).toPath()), app.backend.chat.object(voice.getmUrlPath()));

            openTool(chat, R.string.function_long_voice); // the long voice
            shadowOf(Looper.getMainLooper()).idle(); // the long voice panel is laid out
            View start = chat.findViewById(R.id.start_record);
            assertTrue(showsAWord(start));
            AppRun.tapShown(start);
            View stop = chat.findViewById(R.id.recording);
            assertTrue(AppRun.shows(stop, chat.getString(R.string.rec_click_to_stop)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(1000); // a second of voice
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            AppRun.tapShown(stop);
            final List<BaseChatMessage> shown = shown(chat);
            // the main thread takes the finished recording at once, as on a phone: idled only between polls, it let the
            // upload's merge send the message before the chat had addressed it to Bob
            for (long end = System.currentTimeMillis() + 5000; shown.get(shown.size() - 1) == voice && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(AppRun.await(new Callable<Boolean>() {
                public Boolean call() {
                    BaseChatMessage last = shown.get(shown.size() - 1);
                    return last != voice && last instanceof ChatMessageAudio && app.im.unread(BOB, ALICE).contains(last.getMsgPacketId());
                }
            }));
            ChatMessageAudio longVoice = (ChatMessageAudio) shown.get(shown.size() - 1);
            assertArrayEquals(Files.readAllBytes(new File(longVoice.getmLocalPath()).toPath()), app.backend.chat.object(longVoice.getmUrlPath()));
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    /**
     * 更多 → 语音输入: its start picture (说话, held too), held, listens (the iFlytek stand-in has no engine: it ends with its
     * error and no words), so the words are typed in the field, as on a keyboard. 清空 clears them, 发送 sends them to Bob; tapped,
     * the field opens the editor, whose 语音 shows and whose 发送 sends them too; with the field empty, the hide picture brings
     * the text input back.
     */
    @Test
    public void voiceInputClearsAndSendsTheWordsInItsField() {
        final ChatActivity chat = chatWithBob();
        openTool(chat, R.string.function_voice_input);
        shadowOf(Looper.getMainLooper()).idle(); // the voice input is laid out
        View start = chat.findViewById(R.id.chat_voice_ipnput_start);
        assertTrue(showsAWord(start));
        assertTrue(AppRun.tappable(start)); // held 1.5 s
        long now = SystemClock.uptimeMillis();
        start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(showsAWord(start));
        start.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRun.shows(chat.findViewById(R.id.chat_function_container), chat.getString(R.string.chat_voice_input_press_tip)));

        EditText field = (EditText) chat.findViewById(R.id.chat_voice_input_et);
        field.setText("明天见");
        shadowOf(Looper.getMainLooper()).idle();
        View clear = chat.findViewById(R.id.chat_voice_ipnput_clear);
        assertTrue(AppRun.shows(clear, chat.getString(R.string.chat_voice_input_clear)));
        AppRun.tapShown(clear);
        assertEquals("", field.getText().toString());
        field.setText("明天见");
        shadowOf(Looper.getMainLooper()).idle();
        View send = chat.findViewById(R.id.chat_voice_ipnput_send);
        assertTrue(AppRun.shows(send, chat.getString(R.string.action_send)));
        AppRun.tapShown(send);
        final BaseChatMessage sent = sent(chat, 0);
        assertEquals("明天见", ((ChatMessageText) sent).getMsgContent().toString());
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.im.unread(BOB, ALICE).contains(sent.getMsgPacketId());
            }
        }));

        field.setText("晚上见");
        shadowOf(Looper.getMainLooper()).idle();
        AppRun.tapShown(field);
        Intent editing = AppRun.nextStarted(chat);
        assertEquals(ChatVoiceInputEditActivity.class.getName(), editing.getComponent().getClassName());
        ChatVoiceInputEditActivity editor = Robolectric.buildActivity(ChatVoiceInputEditActivity.class, editing).setup().visible().get();
        View editorVoice = editor.findViewById(R.id.chat_voice_input_voice_btn);
        assertTrue(AppRun.tappable(editorVoice) && showsAWord(editorVoice));
        View editorSend = editor.findViewById(R.id.chat_voice_ipnput_send);
        assertTrue(AppRun.shows(editorSend, chat.getString(R.string.action_send)));
        AppRun.tapShown(editorSend);
        shadowOf(chat).receiveResult(editing, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        final List<BaseChatMessage> shown = shown(chat);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                BaseChatMessage last = shown.get(shown.size() - 1);
                return last instanceof ChatMessageText && "晚上见".equals(((ChatMessageText) last).getMsgContent().toString())
                        && app.im.unread(BOB, ALICE).contains(last.getMsgPacketId());
            }
        }));

        shadowOf(Looper.getMainLooper()).idle();
        View hide = chat.findViewById(R.id.chat_voice_ipnput_hide);
        assertTrue(((ImageView) ((ViewGroup) hide).getChildAt(0)).getDrawable().getIntrinsicWidth() > 0);
        AppRun.tapShown(hide);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.findViewById(R.id.chat_content_et).isShown() && !field.isShown());
    }

    @Test
    public void historyShowsTheArchivedMessagesOfTheChat() {
        long now = System.currentTimeMillis();
        app.backend.chat.archive(AppRun.chat("h1", BOB, ALICE, now - 60000, "from the archive"));
        app.backend.chat.archive(AppRun.chat("h2", BOB, "13800000003", now - 50000, "to someone else"));
        ChatActivity chat = chatWithBob();
        openTool(chat, R.string.function_history);
        Intent next = AppRun.nextStarted(chat);
        assertEquals(ChatHistoryActivity.class.getName(), next.getComponent().getClassName());
        final ChatHistoryActivity history = Robolectric.buildActivity(ChatHistoryActivity.class, next).setup().visible().get();
        final List<BaseChatMessage> shown = ((ChatSessionDecorator) history.getSupportFragmentManager().getFragments().get(0)).getChatMessageList();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown != null && !shown.isEmpty();
            }
        }));
        assertEquals(1, shown.size());
        assertEquals("from the archive", ((ChatMessageText) shown.get(0)).getMsgContent().toString());
    }

    /** Bob's picture, stored as his upload, reaches Alice's open chat; tapped it opens full screen, where its menu saves it. */
    @Test
    public void pictureFromBobIsShownFullScreenAndSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final byte[] jpeg = Files.readAllBytes(picture(Color.BLACK).toPath());
        app.backend.chat.store("pa_bob_1_mo_.jpg", jpeg);
        ChatActivity chat = chatWithBob();
        app.im.deliver(ALICE, AppRun.chat("in1", BOB, ALICE, System.currentTimeMillis(), "pa_bob_1_mo_.jpg")
                .replace("<value>0</value></property></properties>", "<value>1</value></property></properties>"));
        final List<BaseChatMessage> shown = shown(chat);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isEmpty() && "in1".equals(shown.get(shown.size() - 1).getMsgPacketId());
            }
        }));
        ChatMessageImage image = (ChatMessageImage) shown.get(shown.size() - 1);
        assertEquals(BOB, image.getSendUsername());
        assertEquals("pa_bob_1_mo_.jpg", image.getmUrlPath());

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_list);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.framelayout_container).performClick();
        Intent next = AppRun.nextStarted(chat);
        assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
        PictureActivity pager = Robolectric.buildActivity(PictureActivity.class, next).setup().visible().get();
        final View spinner = pager.findViewById(R.id.progressbar_show_picture);
        assertTrue(AppRun.await(new Callable<Boolean>() { // Bob's picture is loaded
            public Boolean call() {
                return !spinner.isShown();
            }
        }));
        ImageView photo = (ImageView) pager.findViewById(R.id.photoview_show_picture);
        RectF drawn = new RectF(photo.getDrawable().getBounds()); // drawn across the page's width
        photo.getImageMatrix().mapRect(drawn);
        int width = pager.findViewById(R.id.viewpager_picture).getWidth();
        assertEquals(width, photo.getWidth());
        assertEquals(width, Math.round(drawn.width()));
        photo.performLongClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof PupDialog; // its menu
            }
        }));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(0).performClick();
        final File folder = new File(FileUiUtil.COPY_FILE_PATH);
        assertTrue(AppRun.await(new Callable<Boolean>() { // the folder pictures are saved in holds Bob's
            public Boolean call() throws Exception {
                for (File file : folder.isDirectory() ? folder.listFiles() : new File[0]) {
                    if (Arrays.equals(jpeg, Files.readAllBytes(file.toPath()))) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** A picture Bob sends from his PC client reaches Alice's open chat as a picture from the PC. */
    @Test
    public void pictureFromBobsPcIsShown() throws Exception {
        ChatActivity chat = chatWithBob();
        app.im.deliver(ALICE, AppRun.chat("pc1", BOB, ALICE, System.currentTimeMillis(), "pa_bob_pc_mo_.jpg")
                .replace("from=\"" + BOB + "@im.example\"", "from=\"" + BOB + "@im.example/mopc\"")
                .replace("<value>0</value></property></properties>", "<value>1</value></property></properties>"));
        final List<BaseChatMessage> shown = shown(chat);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isEmpty() && "pc1".equals(shown.get(shown.size() - 1).getMsgPacketId());
            }
        }));
        assertTrue(shown.get(shown.size() - 1) instanceof ChatMessageImage);
        assertTrue(shown.get(shown.size() - 1).isPCMessage());
    }

    /** Bob's picture sent as its original, which the stand-in doesn't hold: 查看原图 fails and says so, and a tap offers it again. */
    @Test
    public void originalThatFailsToDownloadSaysSoAndIsOfferedAgain() throws Exception {
        ChatActivity chat = chatWithBob();
        app.im.deliver(ALICE, AppRun.chat("orig-fail-1", BOB, ALICE, System.currentTimeMillis(), "pa_bob_gone_mo_.jpg")
                .replace("<value>0</value></property></properties>", "<value>1</value></property><property><name>original</name>"
                        + "<value>1</value></property><property><name>totalSize</name><value>2048</value></property></properties>"));
        final List<BaseChatMessage> shown = shown(chat);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isEmpty() && "orig-fail-1".equals(shown.get(shown.size() - 1).getMsgPacketId());
            }
        }));
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_list);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.framelayout_container).performClick();
        PictureActivity pager = Robolectric.buildActivity(PictureActivity.class, AppRun.nextStarted(chat)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        View original = pager.findViewById(R.id.pic_opensrc_btn);
        String offer = pager.getString(R.string.open_src_text, FileUiUtil.getFileSizeFormat(2048));
        assertTrue(AppRun.shows(original, offer));
        Rect page = new Rect(), button = new Rect(); // 查看原图 stands at the page's bottom
        pager.findViewById(R.id.viewpager_picture).getGlobalVisibleRect(page);
        original.getGlobalVisibleRect(button);
        assertEquals(page.bottom, button.bottom);
        AppRun.tapShown(original);
        final View failed = pager.findViewById(R.id.open_src_faild_layout);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return failed.isShown();
            }
        }));
        assertTrue(AppRun.shows(failed, pager.getString(R.string.image_source_load_fail)) && AppRun.shows(failed, pager.getString(R.string.retry))
                && !original.isShown());
        AppRun.tapShown(failed);
        assertTrue(AppRun.shows(original, offer) && !failed.isShown());
    }

    /**
     * The chat settings mute the chat on the server; Bob's message then shows the dot and the mute mark on
     * the sessions tab, not a count, also not on its button. Add-contact opens the picker.
     */
    @Test
    public void settingsMuteTheChatAndAddContactOpensThePicker() {
        final SingleChatSetActivity settings = settings(chatWithBob());
        settings.findViewById(R.id.single_chat_msg_switch_rl).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.backend.chat.muted(ALICE, BOB);
            }
        }));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return ((Switch) settings.findViewById(R.id.cs_do_not_disturb_switch)).isChecked();
            }
        }));
        app.im.deliver(ALICE, AppRun.chat("q1", BOB, ALICE, System.currentTimeMillis(), "quiet"));
        main.findViewById(R.id.main_bottom_container).findViewWithTag("SessionFragment").performClick();
        final View sessions = main.getSupportFragmentManager().findFragmentByTag("SessionFragment").getView();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(sessions, "quiet") && sessions.findViewById(R.id.ic_notify_flag_ball).isShown()
                        && sessions.findViewById(R.id.main_msg_disturb).isShown() && !AppRun.shows(sessions, "1");
            }
        }));
        assertFalse(main.findViewById(R.id.main_bottom_container).findViewWithTag("SessionFragment")
                .findViewById(R.id.message_tip).isShown());
        settings.findViewById(R.id.chat_set_add_contact).performClick();
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(SelectContactCreateChatNewActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("no_limit", picker.getStringExtra("arg_select_model"));
    }

    /**
     * A private chat opens on the time-limit notice, with the limit in it. Its add-contact picks Carol from the company:
     * a secret group is made, its chat opens and a message reaches Bob and Carol. A private message older than the time
     * limit goes when the purge job the main screen scheduled runs.
     */
    @Test
    public void privateChatAddContactMakesASecretGroupWhoseMessageReachesTheOthers() {
        final String carol = "13800000003";
        final String privateBob = "private_" + BOB;
        app.backend.addUser(carol, "abc123", "Carol");
        app.backend.enterprise.addMember(app.backend.enterprise.addCompany("Co", ALICE), carol, "工程师");
        final ChatActivity privateChat = chatWithBob(R.id.btn_limit_chat);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(privateChat.findViewById(R.id.chat_message_list), "限时消息在发出24小时后将自动销毁");
            }
        }));
        SingleChatSetActivity settings = settings(privateChat);
        GroupChatListActivityTest.directoryLoaded();
        settings.findViewById(R.id.chat_set_add_contact).performClick();
        final SelectContactCreateChatNewActivity picker = Robolectric.buildActivity(SelectContactCreateChatNewActivity.class,
                AppRun.nextStarted(settings)).setup().visible().get();
        EnterpriseContactActivityTest.rows(picker);
        EnterpriseContactActivityTest.tap(picker, "Carol");
        picker.getActionBar().getCustomView().findViewById(R.id.back_right_text).performClick();

        final Intent next = AppRun.nextStarted(picker);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("secret", next.getStringExtra("extra_type"));
        final String group = next.getStringExtra("extra_username");
        assertEquals(Arrays.asList(ALICE, carol, BOB), app.backend.groups.members(group));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, next).setup().visible().get();
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText("secret hello");
        chat.findViewById(R.id.chat_send_msg_btn).performClick();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !app.im.unread(BOB, group).isEmpty() && !app.im.unread(carol, group).isEmpty();
            }
        }));

        // Bob's private message of two days ago, kept by the server, arrives
        app.im.deliver(ALICE, AppRun.chat("old1", BOB, ALICE, System.currentTimeMillis() - 2 * 86400000L, "old secret")
                .replace("<name>msgType</name><value>0", "<name>msgType</name><value>1"));
        assertTrue(AppRun.await(new Callable<Boolean>() { // listed in her sessions
            public Boolean call() {
                return session(privateBob) != null && new BaseProcessing().isExistMsg(privateBob, "old1");
            }
        }));
        assertFalse(session(privateBob).isDisturb); // Bob is not muted
        assertEquals("Bob", session(privateBob).name);
        String scheduled = "";
        for (JobInfo job : ((JobScheduler) chat.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
            scheduled += job.getService().getClassName() + ";";
        }
        assertTrue(scheduled.contains(DeleteExpiredMsgJobService.class.getName() + ";"));
        Robolectric.setupService(DeleteExpiredMsgJobService.class).onStartJob(null); // as Android runs it
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !new BaseProcessing().isExistMsg(privateBob, "old1");
            }
        }));
    }

    /** The one-to-one chat settings, from the chat's title button. */
    static SingleChatSetActivity settings(ChatActivity chat) {
        chat.findViewById(R.id.btn_right_title).performClick();
        SingleChatSetActivity settings = Robolectric.buildActivity(SingleChatSetActivity.class, AppRun.nextStarted(chat)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Bob takes back a message Alice has received: the server tells her app, and her open chat shows the notice in its place. */
    @Test
    public void messageRecalledByBobTurnsIntoANoticeInAlicesChat() {
        String oops = AppRun.chat("r1", BOB, ALICE, System.currentTimeMillis(), "oops");
        app.backend.chat.archive(oops); // as the IM server passed it on
        ChatActivity chat = chatWithBob();
        app.im.deliver(ALICE, oops);
        final List<BaseChatMessage> shown = shown(chat);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !shown.isEmpty() && "r1".equals(shown.get(shown.size() - 1).getMsgPacketId());
            }
        }));
        final int count = shown.size();
        assertTrue(shown.get(count - 1) instanceof ChatMessageText);
        assertEquals("200", app.backend.chat.recall(BOB, "r1"));
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown.get(count - 1) instanceof ChatMessageNotice;
            }
        }));
        assertEquals(count, shown.size());
        assertEquals("r1", shown.get(count - 1).getMsgPacketId());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRun.shows(chat.findViewById(R.id.chat_message_list), "\"Bob\"" + chat.getString(R.string.msg_recall_success_content)));
    }

    /** Long-presses the message that shows this text and taps this item of its menu. */
    private static void tapInMenuOf(ChatActivity chat, String text, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.shows(list.getChildAt(i), text)) {
                list.getChildAt(i).findViewById(R.id.framelayout_container).performLongClick();
            }
        }
        AppRun.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                chat.getString(item)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Recalls the message that shows this text from its menu, and confirms. */
    private static void recall(ChatActivity chat, String text) {
        tapInMenuOf(chat, text, R.string.msg_recall);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick(); // the first use explains recalling
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewWithTag(0).performClick();
    }

    /** A message just sent is recalled from its long-press menu: the server takes it back and the chat shows a notice. */
    @Test
    public void sentMessageIsRecalledFromItsMenu() {
        ChatActivity chat = chatWithBob();
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText("oops");
        chat.findViewById(R.id.chat_send_msg_btn).performClick();
        final String id = sent(chat, 0).getMsgPacketId();
        recall(chat, "oops");
        final List<BaseChatMessage> shown = shown(chat);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                BaseChatMessage last = shown.get(shown.size() - 1);
                return id.equals(last.getMsgPacketId()) && last instanceof ChatMessageNotice;
            }
        }));
    }

    /** Alice starts a reply to Bob's message, then recalls a message of her own: the reply still quotes Bob's message. */
    @Test
    public void recallOfAnotherMessageLeavesTheReplyQuoteAsItIs() {
        ChatActivity chat = chatWithBob();
        ((EditText) chat.findViewById(R.id.chat_content_et)).setText("oops");
        chat.findViewById(R.id.chat_send_msg_btn).performClick();
        final String id = sent(chat, 0).getMsgPacketId();
        app.im.deliver(ALICE, AppRun.chat("q1", BOB, ALICE, System.currentTimeMillis(), "question"));
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_list);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(list, "question");
            }
        }));
        tapInMenuOf(chat, "question", R.string.replay); // Bob's message: reply
        TextView from = (TextView) chat.findViewById(R.id.bottom_reply_from_name);
        assertEquals("Bob: question", from.getText().toString());
        recall(chat, "oops"); // her own message
        final List<BaseChatMessage> shown = shown(chat);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                for (BaseChatMessage message : shown) {
                    if (id.equals(message.getMsgPacketId()) && message instanceof ChatMessageNotice) {
                        return true;
                    }
                }
                return false;
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bob: question", from.getText().toString());
    }

    /** The card tool's picker sends Bob's card: it reaches Bob, shows as a card, and a tap on it opens his profile. */
    @Test
    public void contactCardSentFromTheToolsOpensTheProfile() {
        ChatActivity chat = chatWithBob();
        openTool(chat, R.string.function_businesscard);
        Intent next = AppRun.nextStarted(chat);
        assertEquals(SelectContactPersonCardActivity.class.getName(), next.getComponent().getClassName());
        final SelectContactPersonCardActivity picker = Robolectric.buildActivity(SelectContactPersonCardActivity.class, next).setup().visible().get();
        tapBob(picker);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick(); // send
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        final ChatMessageVcard card = (ChatMessageVcard) sent(chat, 5);
        assertEquals(1, card.getMsgState());
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return app.im.unread(BOB, ALICE).contains(card.getMsgPacketId());
            }
        }));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_message_list);
        View bubble = list.getChildAt(list.getChildCount() - 1);
        assertTrue(list.getChildViewHolder(bubble) instanceof PersonCardMessageViewHolder);
        assertTrue(AppRun.shows(bubble.findViewById(R.id.item_nickname), "Bob"));
        bubble.findViewById(R.id.framelayout_container).performClick();
        Intent tapped = AppRun.nextStarted(chat);
        assertEquals(PersonInfoActivity.class.getName(), tapped.getComponent().getClassName());
        final PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class, tapped).setup().get();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return AppRun.shows(profile.findViewById(R.id.tv_person_name), "Bob");
            }
        }));
    }

    /** Taps Bob's row in the card tool's friend picker once it is listed. */
    private static void tapBob(SelectContactPersonCardActivity picker) {
        final ListView friends = (ListView) picker.findViewById(R.id.contact_list);
        final int[] bob = {-1};
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < friends.getAdapter().getCount(); i++) {
                    Object row = friends.getAdapter().getItem(i);
                    if (row instanceof UiSelectContactData && BOB.equals(((UiSelectContactData) row).fc.getUserName())) {
                        bob[0] = i;
                    }
                }
                return bob[0] >= 0;
            }
        }));
        shadowOf(friends).populateItems();
        friends.performItemClick(friends.getChildAt(bob[0] - friends.getFirstVisiblePosition()), bob[0], 0);
    }

    /** The note on the card tool's send dialog, selected from its end back to its start, is copied. */
    @Test
    public void cardNoteSelectedBackwardsIsCopied() {
        ChatActivity chat = chatWithBob();
        openTool(chat, R.string.function_businesscard);
        tapBob(Robolectric.buildActivity(SelectContactPersonCardActivity.class, AppRun.nextStarted(chat)).setup().visible().get());
        EditText note = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.forwardslink_edit);
        note.setText("call Bob");
        Selection.setSelection(note.getText(), 8, 0); // dragged from the end back to the start
        note.onTextContextMenuItem(android.R.id.copy);
        assertEquals("call Bob", ClipboardResHolder.getRes());
    }

    /** The history screen, rebuilt by the system (as on a rotation), still shows Bob's history under its title. */
    @Test
    public void historyRebuiltKeepsItsChatAndTitle() {
        app.backend.chat.archive(AppRun.chat("h1", BOB, ALICE, System.currentTimeMillis() - 60000, "from the archive"));
        ChatActivity chat = chatWithBob();
        openTool(chat, R.string.function_history);
        ActivityController<ChatHistoryActivity> screen = Robolectric.buildActivity(ChatHistoryActivity.class,
                AppRun.nextStarted(chat)).setup().visible();
        screen.recreate();
        final ChatHistoryActivity history = screen.get();
        assertTrue(AppRun.shows(history.getWindow().getDecorView(), "Bob的聊天记录"));
        final List<BaseChatMessage> shown = ((ChatSessionDecorator) history.getSupportFragmentManager()
                .findFragmentById(R.id.linearlayout_container)).getChatMessageList();
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shown != null && shown.size() == 1
                        && "from the archive".equals(((ChatMessageText) shown.get(0)).getMsgContent().toString());
            }
        }));
    }
}
