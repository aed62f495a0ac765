package com.garnonia.mo.client.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** The root check and the capture and copy protection, as the app applies them from its start. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    @Rule
    public final AppRun app = new AppRun();

    /** The phone's media store with one row: a screenshot just taken. */
    public static class Media extends ContentProvider {
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Screenshot_1.png", path, System.currentTimeMillis() / 1000});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * MainApplication.onCreate makes the observers once a process, for its application; Robolectric
     * makes a new application for each test in one process. Dropping the observers of an earlier
     * one, before a class's tests and after each, lets each start's application make its own.
     */
    @BeforeClass
    public static void dropObservers() {
        ReflectionHelpers.setStaticField(ScreenshotContentObserver.class, "instance", null);
        ReflectionHelpers.setStaticField(ClipBoardObserver.class, "instance", null);
    }

    @After
    public void dropThisStartsObservers() {
        dropObservers();
    }

    /** The main screen's resume runs the root check; this machine has no su, so no warning. */
    @Test
    public void mainScreenChecksForRoot() {
        app.backend.addUser("13700009501", "abc123", "张三");
        MainActivity main = app.logIn("13700009501", "abc123");
        assertTrue(main.isCheckRoot);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(AppRun.shows(dialog.getWindow().getDecorView(), main.getString(R.string.mdm_is_root_tips)));
        }
    }

    /** The main screen can't be captured, a screenshot taken is deleted under a banner, copied text stays in the app. */
    @Test
    public void mainScreenSecureScreenshotDeletedCopyKept() throws Exception {
        app.backend.addUser("13700009601", "abc123", "张三");
        MainActivity main = app.logIn("13700009601", "abc123");
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        File shot = new File(main.getCacheDir(), "Screenshot_1.png");
        assertTrue(shot.createNewFile());
        Media.path = shot.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        main.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shot.exists());
        assertTrue(AppRun.shows(ScreenshotContentObserver.getInstance(main).getView(), main.getString(R.string.screen_capture_tv_warning)));

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "合同编号 42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("合同编号 42", ClipboardResHolder.getRes());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).coerceToText(main).toString());
    }
}
