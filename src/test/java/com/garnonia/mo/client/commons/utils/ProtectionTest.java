package com.garnonia.mo.client.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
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

import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** J96: the protections MainApplication sets up: no screen capture, screenshots removed, copies kept in the app. */
@RunWith(RobolectricTestRunner.class)
public class ProtectionTest {

    /** The media store with one row: a screenshot just taken. */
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

    private Application app;

    @Before
    public void foreground() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        // the observers are process singletons: drop the ones an earlier test's application made
        for (Class<?> c : new Class<?>[] {ScreenshotContentObserver.class, ClipBoardObserver.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void screensAreSecureAndScreenshotsDeleted() throws Exception {
        ScreenshotContentObserver observer = ScreenshotContentObserver.getInstance(app);
        observer.setDeleteScreenShotPicture(true);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        File shot = new File(app.getCacheDir(), "Screenshot_1.png");
        assertTrue(shot.createNewFile());
        Media.path = shot.getPath();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        app.getContentResolver().notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), null);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertFalse(shot.exists());
        assertNotNull(observer.getView());
    }

    @Test
    public void copiedTextStaysInTheApp() {
        ClipBoardObserver.getInstance(app);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "合同编号 42"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("合同编号 42", ClipboardResHolder.getRes());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).coerceToText(app).toString());
    }
}
