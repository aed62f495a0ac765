/*
 * Drives the photo picker under Robolectric with a fake MediaStore provider that answers every
 * query from the static rows table, so each test fills rows before any screen queries it. A pick
 * goes album list, then PhotoActivity grid, then optionally PhotoPreviewActivity. Robolectric only
 * records the activities started and their results, so each next screen is built by hand from the
 * recorded intent. Results are passed back up with receiveResult, innermost screen first.
 * previewThePhotoFromAChat leaves its screens and intents in fields so the preview tests can
 * replay results up the chain. The crop test builds PhotoManageActivity straight from an intent.
 */
package com.garnonia.mo.client.plugin.photoalbum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.ChatActivityTest;
import com.garnonia.mo.client.module.mochat.view.photocut.PhotoManageActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivityTest;
import com.garnonia.mo.client.module.mofriend.fragment.ContactsFragmentTest;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageImage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** Picking photos: albums from MediaStore, a photo chosen in one (or previewed), its path handed back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

    /**
     * Supplies app.im, which the chat test reads to see what was delivered, and is handed to the
     * login helper.
     */
    @Rule
    public final AppRun app = new AppRun();

    /**
     * Static because Robolectric creates the Media provider itself, so no data can reach it
     * through a constructor; each test replaces the table before registering the provider.
     */
    static String[][] rows;

    /** The device's image table: display name, latitude, longitude, id, bucket id, bucket name, path. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // MatrixCursor.addRow places values by position and rejects a row whose length differs
            // from the projection, so each row must follow the column order in the class comment.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Selection, arguments and sort order are ignored: every query gets all rows in table
            // order, and any grouping into albums is left to the caller.
            for (String[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: type, insert, delete and update all answer with null or
            // 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Writes a real 8x8 PNG into the cache directory and returns its absolute path, so the path
     * columns point at a file that can be decoded; reusing a name overwrites the file.
     */
    private static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument 100 has no effect here.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void photoChosenInAnAlbumGoesBackToTheCaller() throws Exception {
        String a = picture("a.png");
        String b = picture("b.png");
        String c = picture("c.png");
        // Bucket 10 ("Camera") holds ids 1 and 3, bucket 20 ("Screenshots") holds id 2, and
        // "Camera" lists a before c.
        rows = new String[][]{
                {"a.png", null, null, "1", "10", "Camera", a},
                {"b.png", null, null, "2", "20", "Screenshots", b},
                {"c.png", null, null, "3", "10", "Camera", c}};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
        final ListView list = (ListView) albums.findViewById(R.id.album_listview);
        // The adapter only appears once the albums have loaded, so the test waits for it before
        // counting.
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Two albums: bucket 10 with a and c, and bucket 20 with b.
        assertEquals(2, list.getAdapter().getCount());

        // Position 0 must be "Camera", since the grid that opens is expected to hold two photos.
        list.performItemClick(null, 0, 0);
        // The start is only recorded, so PhotoActivity is built from the popped intent.
        Intent open = shadowOf(albums).getNextStartedActivity();
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
        // The two "Camera" photos, a then c.
        assertEquals(2, grid.getAdapter().getCount());
        // tap the second photo of "Camera", then "complete"
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.photo_img_view).performClick();
        photos.findViewById(R.id.album_complete_layout).performClick();

        // Hands the grid screen's result to the album screen under the intent that opened the
        // grid; the album screen then sets its own result. Position 1 of "Camera" is c, so only c
        // comes back.
        shadowOf(albums).receiveResult(open, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        Intent result = shadowOf(albums).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(albums).getResultCode());
        assertArrayEquals(new String[]{c}, result.getStringArrayExtra(PhotoAlbumActivity.ResultParam.SELECT_PHOTO_LIST));
    }

    /** 照片 → 从手机相册选择, a photo ticked, 预览, 原图 and 完成: the chat sends it as the original. */
    @Test
    public void previewedPhotoGoesBackToTheChatAsTheOriginal() throws Exception {
        // Leaves the preview open with the single photo ticked, and the fields hold the screens
        // and intents it passed through.
        PhotoPreviewActivity previewing = previewThePhotoFromAChat();
        View src = previewing.findViewById(R.id.preview_src_layout), done = previewing.findViewById(R.id.preview_complete_layout);
        assertTrue(AppRun.shows(src, "原图") && AppRun.shows(done, "完成"));
        AppRun.tapShown(src);
        // Tapping 原图 ticks the 原图 checkbox.
        assertTrue(((CheckBox) previewing.findViewById(R.id.preview_src_checkbox)).isChecked());
        AppRun.tapShown(done);
        // 完成 ends the preview, so its result can be replayed.
        assertTrue(previewing.isFinishing());

        // Results go back from the inner screen outward: preview to grid, grid to albums, albums
        // to chat. Each uses the intent that started that screen.
        shadowOf(photos).receiveResult(preview, shadowOf(previewing).getResultCode(), shadowOf(previewing).getResultIntent());
        shadowOf(albums).receiveResult(open, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        shadowOf(chat).receiveResult(album, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
        final List<BaseChatMessage> shown = ChatActivityTest.shown(chat);
        assertTrue(AppRun.await(new Callable<Boolean>() { // 李四 gets it, sent as the original
            public Boolean call() {
                BaseChatMessage last = shown.isEmpty() ? null : shown.get(shown.size() - 1);
                return app.im.unread("13900000000", "13800000000").size() == 1
                        && last instanceof ChatMessageImage && "1".equals(((ChatMessageImage) last).getOriginal());
            }
        }));
    }

    // the screens and intents on the way from the chat to 预览, as previewThePhotoFromAChat leaves them
    private ChatActivity chat;
    /**
     * album opened the album list from the chat, open opened the grid from the album list, and
     * preview opened the preview from the grid.
     */
    private Intent album, open, preview;
    private PhotoAlbumActivity albums;
    private PhotoActivity photos;

    /** From 李四's chat after a login: 照片 → 从手机相册选择, the one album, its one photo ticked and 预览. */
    private PhotoPreviewActivity previewThePhotoFromAChat() throws Exception {
        // One row gives one album holding one photo, so list item 0 and grid position 0 name the
        // same fixed picture.
        String c = picture("c.png");
        rows = new String[][]{{"c.png", null, null, "3", "10", "Camera", c}};
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Logs in with friends, opens 李四's profile, and its chat button starts the chat built
        // below.
        PersonInfoActivity profile = PersonInfoActivityTest.profileOf(ContactsFragmentTest.logInWithFriends(app), "李四");
        profile.findViewById(R.id.btn_normal_chat).performClick();
        chat = Robolectric.buildActivity(ChatActivity.class, AppRun.nextStarted(profile)).setup().get();
        album = ChatActivityTest.tool(chat, R.string.function_photo, 1); // 照片 → 从手机相册选择
        albums = Robolectric.buildActivity(PhotoAlbumActivity.class, album).setup().get();
        final ListView list = (ListView) albums.findViewById(R.id.album_listview);
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        list.performItemClick(null, 0, 0);
        open = AppRun.nextStarted(albums);
        photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
        // Ticks the only photo; the preview button then opens it in PhotoPreviewActivity.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.photo_img_view).performClick();
        photos.findViewById(R.id.photo_preview).performClick();
        preview = AppRun.nextStarted(photos);
        return Robolectric.buildActivity(PhotoPreviewActivity.class, preview).setup().get();
    }

    /** From a chat, a photo ticked, unticked again in 预览 and left with 返回: 完成 hands nothing back. */
    @Test
    public void photoUntickedInThePreviewIsNotHandedBack() throws Exception {
        PhotoPreviewActivity previewing = previewThePhotoFromAChat();
        // Tapping the select button unticks the photo that previewThePhotoFromAChat ticked; the
        // left button then leaves the preview.
        AppRun.tapShown(previewing.findViewById(R.id.preview_select_btn));
        AppRun.tapShown(previewing.findViewById(R.id.preview_left_btn));

        // The preview's result carries the unticked state back to the grid.
        shadowOf(photos).receiveResult(preview, shadowOf(previewing).getResultCode(), shadowOf(previewing).getResultIntent());
        assertFalse(photos.findViewById(R.id.album_selected_text).isShown()); // no count beside 完成
        photos.findViewById(R.id.album_complete_layout).performClick();
        shadowOf(albums).receiveResult(open, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // With nothing ticked, 完成 hands back no result, so the album screen's result code is not
        // RESULT_OK.
        assertFalse(shadowOf(albums).getResultCode() == Activity.RESULT_OK);
    }

    /** A picture is cropped to the frame and the cropped file goes back to the caller. */
    @Test
    public void pictureIsCroppedAndTheCropHandedBack() throws Exception {
        // A 200x200 frame is asked of the 8x8 test picture.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoManageActivity.class);
        intent.putExtra(PhotoManageActivity.PATH, picture("big.png"));
        intent.putExtra(PhotoManageActivity.EXTRA_WIDTH, 200);
        intent.putExtra(PhotoManageActivity.EXTRA_HEIGHT, 200);
        PhotoManageActivity crop = Robolectric.buildActivity(PhotoManageActivity.class, intent).setup().get();
        crop.findViewById(R.id.btn_sure_cut).performClick();
        // Idles the main looper and sleeps until the activity finishes or 5 seconds pass, so work
        // posted back to the main thread can run.
        long end = System.currentTimeMillis() + 5000;
        while (!crop.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra(PhotoManageActivity.PATH));
        // The result path names the cropped file, which must hold bytes.
        assertTrue(cropped.length() > 0);
    }
}
