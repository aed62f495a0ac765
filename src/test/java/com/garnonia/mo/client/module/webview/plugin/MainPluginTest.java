package com.garnonia.mo.client.module.webview.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garnonia.mo.client.module.webview.X5WebViewFragment;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A call from the page's window.android goes through PluginTools to the plugin that has the method. */
@RunWith(RobolectricTestRunner.class)
public class MainPluginTest {

    /** The page: its address, and the scripts the plugins load back into it. */
    private static class Page extends X5WebViewFragment {
        String url;
        final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public Handler getHandler() {
            return handler;
        }

        @Override
        public String getCurrentPageUrl() {
            return url;
        }
    }

    private static class RecordingWebView extends WebView {
        final List<String> loaded = new ArrayList<String>();

        RecordingWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            loaded.add(url);
        }
    }

    /**
     * On Android the bridge reads the JS method's name one stack frame deeper than on the JVM
     * (ART adds VMStack.getThreadStackTrace), so the test calls through a method of the same name.
     */
    private static void getSysVerison(MainPlugin bridge, String callback) {
        bridge.getSysVerison(callback);
    }

    private static List<String> call(String pageUrl) throws InterruptedException {
        Page page = new Page();
        page.url = pageUrl;
        RecordingWebView webView = new RecordingWebView(RuntimeEnvironment.getApplication());
        MainPlugin bridge = new MainPlugin(page, page.handler, webView);
        getSysVerison(bridge, "onVersion");
        long end = System.currentTimeMillis() + 3000;
        while (webView.loaded.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return webView.loaded;
    }

    @Test
    public void callReachesCommonPluginAndItsResultGoesBackToTheCallback() throws Exception {
        assertEquals("[javascript:onVersion('" + Build.VERSION.RELEASE + "')]",
                call("http://127.0.0.1/app/index.html").toString());
        // a page without an address may not call native methods
        assertTrue(call(null).isEmpty());
    }
}
