/*
 * Checks that an UPLOAD_LOG notify stanza, delivered over the IM connection to a logged-in user,
 * makes the app store a zip archive in the backend's chat object store. The test logs in and then
 * switches Robolectric's active network to a connected Wi-Fi one. It delivers the command, waits
 * until the store holds any key, and opens the first stored object as a zip.
 */
package com.garnonia.mo.client.module.main.imnotify.processor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garnonia.mo.client.app.AppRun;
import com.pingan.paimkit.module.chat.http.HttpUploadOrDownload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

/** The server's UPLOAD_LOG command over the IM socket makes the app upload its zipped log to the object storage. */
@RunWith(RobolectricTestRunner.class)
public class LocalLogUploadTest {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void uploadLogCommandUploadsTheZippedLog() throws Exception {
        app.backend.addUser("13800000005", "abc123", "孙七");
        app.logIn("13800000005", "abc123");
        // the device is on Wi-Fi (Robolectric's network is 2G, where the app uploads no log)
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Set after the login and before the command is delivered, so the network is Wi-Fi when
        // the app handles the command.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.im.deliver("13800000005", "<message id=\"log1\" type=\"normal\" from=\"admin@im.example\" to=\"13800000005@im.example\">"
                + "<notify xmlns=\"paic:msg:phonecontact\"><command>UPLOAD_LOG</command></notify></message>");
        // The upload happens after deliver returns, so the store is polled until it holds a key.
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return !app.backend.chat.keys().isEmpty();
            }
        }));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                app.backend.chat.object(app.backend.chat.keys().iterator().next())));
        // A first entry shows that the stored bytes read as a zip with at least one file; the
        // entry's contents are not checked.
        assertTrue(zip.getNextEntry() != null);
    }
}
