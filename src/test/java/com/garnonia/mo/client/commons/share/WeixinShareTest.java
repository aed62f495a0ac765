/*
 * Logs in, opens the help page from the fourth tab, and feeds the page's JS bridge a share request
 * for a web page. It then taps the share sheet's WeChat-friends item and checks the request the
 * WeChat SDK received. The page never really loads, so the test calls `onPageFinished` itself. It
 * reads the requests through `WXAPIFactory.received`, counting only those added after it starts.
 */
package com.garnonia.mo.client.commons.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.X5WebViewFragment;
import com.garnonia.mo.client.module.webview.plugin.MainPlugin;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The share sheet of a web page hands the page to WeChat, to a chat with friends. */
@RunWith(RobolectricTestRunner.class)
public class WeixinShareTest {

    @Rule
    public final AppRun app = new AppRun();

    /** The bridge reads the JS method's name from the caller's frame (see MainPluginTest). */
    private static void shareHelper(MainPlugin bridge, String json) {
        // So that the bridge finds `shareHelper` as the calling method's name, this wrapper has
        // the same name as the JS method it stands for.
        bridge.shareHelper(json);
    }

    private static void tap(GridView menu, int position) {
        // Builds the item's view afresh from the adapter and clicks the child tagged with that
        // item, so the tap works without the grid being laid out.
        menu.getAdapter().getView(position, null, menu).findViewWithTag(menu.getAdapter().getItem(position)).performClick();
    }

    @Test
    public void pageSharedToWeChatFriends() {
        app.backend.addUser("13800000000", "abc123", "张三");
        final MainActivity main = app.logIn("13800000000", "abc123");
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(3).performClick();
        // The help row exists only once the fourth tab's fragment has built its view.
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.rl_new_message_help_container) != null;
            }
        });
        main.findViewById(R.id.rl_new_message_help_container).performClick();
        Intent open = AppRun.nextStarted(main);
        final WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        // The web screen's fragment holds the X5 view, whose underlying Android `WebView` is what
        // Robolectric shadows.
        X5WebViewFragment fragment = (X5WebViewFragment) web.getSupportFragmentManager().findFragmentById(WebViewActivity.getContentId());
        android.webkit.WebView page = (android.webkit.WebView) fragment.mWebView.getView();
        // Robolectric loads nothing, so the page-finished callback is called by hand with the last
        // URL, to let the screen finish its page setup.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        // The bridge is the object the page sees as `android`; the JSON gives the title,
        // description and URL to share.
        shareHelper((MainPlugin) shadowOf(page).getJavascriptInterface("android"),
                "{\"title\":\"News\",\"description\":\"today\",\"url\":\"http://127.0.0.1/app/n1.html\"}");
        AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                // The share button in the title bar shows only after the share request has been
                // taken in.
                return web.findViewById(R.id.ll_right_container).getVisibility() == View.VISIBLE;
            }
        });

        web.findViewById(R.id.ll_right_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the sheet opens 200 ms later
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        GridView menu = (GridView) sheet.getContentView().findViewById(R.id.share_grid_view);
        // forward, WeChat friends, WeChat moments, browser, copy link
        assertEquals(5, menu.getAdapter().getCount());
        // Counting from the current size keeps requests from earlier tests out of the check.
        final int before = WXAPIFactory.received.size();
        // Position 1 is the WeChat-friends item in the order listed above.
        tap(menu, 1);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return WXAPIFactory.received.size() > before;
            }
        }));
        // The first request added after the tap is the one this share sent.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.received.get(before);
        // The session scene sends to a chat with friends, where moments would use the timeline
        // scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("News", req.message.title);
        assertEquals("http://127.0.0.1/app/n1.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }
}
