package com.garnonia.mo.client.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.AppRun;
import com.garnonia.mo.client.commons.utils.ProtectionTest;
import com.garnonia.mo.client.module.main.MainActivity;
import com.garnonia.mo.client.module.momycenter.activity.ProfileJobsTest;
import com.garnonia.mo.client.module.momycenter.activity.UserInfoSetActivity;
import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardResHolder;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNewTest;
import com.garnonia.mo.client.widgets.views.BottomPaneView;

import com.garnonia.mo.client.base.basemo.BaseWebViewActivity;

import com.garnonia.mo.client.module.mochatsession.activity.CodeScanActivity;
import com.garnonia.mo.client.module.webview.plugin.MainPlugin;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;

/** The in-app browser: the page of the intent is loaded, with the JS bridge as window.android. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Rule
    public final AppRun app = new AppRun();

    /** The app's clipboard observer is its own start's (see ProtectionTest). */
    @BeforeClass
    public static void dropObservers() {
        ProtectionTest.dropObservers();
    }

    @After
    public void dropThisStartsObservers() {
        ProtectionTest.dropObservers();
    }

    /** Without the X5 core (as under Robolectric) the X5 WebView wraps the system one. */
    static android.webkit.WebView systemView(X5WebViewFragment page) {
        return (android.webkit.WebView) page.mWebView.getView();
    }

    static WebViewActivity open(Class<? extends WebViewActivity> type, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The bridge reads the JS method's name from the caller's frame (see MainPluginTest). */
    private static void toWLT(MainPlugin bridge, String url) {
        bridge.toWLT(url);
    }

    @Test
    public void pageIsLoadedWithTheBridgeAndToWltOpensTheWallet() {
        WebViewActivity activity = open(WebViewActivity.class, "http://127.0.0.1/app/index.html");
        android.webkit.WebView system = systemView(activity.mWebviewFragment);
        assertEquals("http://127.0.0.1/app/index.html", shadowOf(system).getLastLoadedUrl());
        MainPlugin bridge = (MainPlugin) shadowOf(system).getJavascriptInterface("android");
        assertNotNull(bridge);

        // the page's toWLT opens the wallet screen, which loads the given address
        toWLT(bridge, "http://127.0.0.1:8090/wlt/index.html");
        Intent next = null;
        long end = System.currentTimeMillis() + 3000;
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(BaseWebViewActivity.class.getName(), next.getComponent().getClassName());
        WebViewActivity wallet = Robolectric.buildActivity(BaseWebViewActivity.class, next).setup().get();
        X5WebViewFragment walletPage = (X5WebViewFragment) wallet.getSupportFragmentManager()
                .findFragmentById(BaseWebViewActivity.getContentId());
        assertEquals("http://127.0.0.1:8090/wlt/index.html", shadowOf(systemView(walletPage)).getLastLoadedUrl());
    }

    private static void tap(GridView menu, int position) {
        menu.getAdapter().getView(position, null, menu).findViewWithTag(menu.getAdapter().getItem(position)).performClick();
    }

    /** The page's script names its method by the frame that calls the bridge (see toWLT). */
    private static void shareHelper(MainPlugin bridge, String json) {
        bridge.shareHelper(json);
    }

    /**
     * A workbench page offers itself for sharing; the share button's sheet's copy link puts the
     * page's address on the app's clipboard (its WeChat items: WeixinShareTest).
     */
    @Test
    public void shareSheetOfAWorkbenchPageCopiesItsAddress() {
        final WebViewActivity page = openFromWorkbench("13700008001", "a1", "邮件");
        android.webkit.WebView system = systemView(page.mWebviewFragment);
        String address = shadowOf(system).getLastLoadedUrl();
        shadowOf(system).getWebViewClient().onPageFinished(system, address); // the engine has loaded it
        shareHelper((MainPlugin) shadowOf(system).getJavascriptInterface("android"),
                "{\"title\":\"邮件\",\"url\":\"" + address + "\"}");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.ll_right_container).isShown();
            }
        }));
        page.findViewById(R.id.ll_right_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        GridView menu = (GridView) sheet.getContentView().findViewById(R.id.share_grid_view);
        // forward, WeChat friends, WeChat moments, browser, copy link
        assertEquals(5, menu.getAdapter().getCount());

        tap(menu, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(address, ClipboardResHolder.getRes());
    }

    /** Logs in a new user and taps the workbench's only item, an app of this id; returns its page. */
    private WebViewActivity openFromWorkbench(String phone, String appId, String name) {
        app.backend.addUser(phone, "abc123", "张三");
        app.backend.workbench.addItem("办公", appId, name, "", "http://127.0.0.1:8090/" + appId);
        MainActivity main = app.logIn(phone, "abc123");
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView grid = (RecyclerView) main.findViewById(R.id.work_main_view);
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() >= 2;
            }
        }));
        WorkMainFragmentNewTest.row(grid, 1).findViewById(R.id.navigation_view).performClick();
        return Robolectric.buildActivity(WebViewActivity.class, AppRun.nextStarted(main)).setup().visible().get();
    }

    private static void tap(View view) {
        assertTrue(AppRun.tappable(view));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open menu's rows (their views that listen) holding these words, each seen whole; returns the first. */
    private static View rows(String... words) {
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View first = null;
        for (String word : words) {
            View row = AppRun.withText(menu, word);
            assertTrue(word, AppRun.tappable(row));
            while (row != null && !row.hasOnClickListeners()) {
                row = row.getParent() instanceof View ? (View) row.getParent() : null;
            }
            assertTrue(word, row != null && AppRun.tappable(row));
            first = first == null ? row : first;
        }
        return first;
    }

    /**
     * A workbench app of the phone meetings (DHHY): its title opens the page's contact menu, whose rows
     * call the page's contactmenu; the title bar's right button opens the page's menu, whose 在线客服 opens
     * the service's page.
     */
    @Test
    public void phoneMeetingPagesMenusShowTheirRows() {
        WebViewActivity page = openFromWorkbench("13700008002", "DHHY", "电话会议");
        tap(page.findViewById(R.id.web_title_layout));
        tap(rows("好友", "联系人", "手机联系人"));
        assertEquals("javascript:contactmenu(0)", shadowOf(systemView(page.mWebviewFragment)).getLastLoadedUrl());

        tap(page.findViewById(R.id.ll_right_container));
        tap(rows("在线客服", "工作台", "刷新", "常见问题"));
        Intent service = AppRun.nextStarted(page);
        assertEquals(WebViewActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("在线客服", service.getStringExtra("title"));
        WebViewActivity servicePage = Robolectric.buildActivity(WebViewActivity.class, service).setup().get();
        assertTrue(shadowOf(systemView(servicePage.mWebviewFragment)).getLastLoadedUrl().startsWith("http://helpdesk.example:82/HelpDesk/"));
    }

    private static void qrCodeScan(MainPlugin bridge, String callback) {
        bridge.qrCodeScan(callback);
    }

    /** The page's qrCodeScan opens the scanner for the page; the text read goes to its callback. */
    @Test
    public void scannedTextGoesBackToThePage() {
        WebViewActivity activity = open(WebViewActivity.class, "http://127.0.0.1/app/index.html");
        android.webkit.WebView system = systemView(activity.mWebviewFragment);
        qrCodeScan((MainPlugin) shadowOf(system).getJavascriptInterface("android"), "onScan");
        Intent scan = null;
        long end = System.currentTimeMillis() + 3000;
        while (scan == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            scan = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(CodeScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue(scan.getBooleanExtra("isFromWebview", false));

        Intent read = new Intent().putExtra("qr_result", "hello").putExtra("success", true);
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, read);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onScan('hello')", shadowOf(system).getLastLoadedUrl());
    }

    private static void getHeadImage(MainPlugin bridge, String callback) {
        bridge.getHeadImage(callback);
    }

    /** The page's getHeadImage gets back, as base64 data, the picture the user set as their head image. */
    @Test
    public void headImageGoesBackToThePageAsTheUsersPicture() throws Exception {
        app.backend.addUser("13700008003", "abc123", "张三");
        MainActivity main = app.logIn("13700008003", "abc123");
        ((BottomPaneView) main.findViewById(R.id.main_bottom_container)).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProfileJobsTest.newPicture(app, ProfileJobsTest.tapOpens(main, R.id.rl_head_container, UserInfoSetActivity.class)));

        WebViewActivity activity = open(WebViewActivity.class, "http://127.0.0.1/app/index.html");
        final android.webkit.WebView system = systemView(activity.mWebviewFragment);
        getHeadImage((MainPlugin) shadowOf(system).getJavascriptInterface("android"), "onHead");
        assertTrue(AppRun.await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(system).getLastLoadedUrl().startsWith("javascript:onHead(");
            }
        }));
        String script = shadowOf(system).getLastLoadedUrl(); // javascript:onHead({"base64data":"..."})
        byte[] sent = Base64.getDecoder().decode(script.substring(script.indexOf(":\"") + 2, script.lastIndexOf('"')));
        boolean stored = false;
        for (String key : app.backend.chat.keys()) {
            stored |= Arrays.equals(app.backend.chat.object(key), sent);
        }
        assertTrue(stored);
    }
}
