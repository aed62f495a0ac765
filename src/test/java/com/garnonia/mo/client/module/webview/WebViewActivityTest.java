package com.garnonia.mo.client.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.share.ShareBean;
import com.garnonia.mo.client.commons.share.ShareUtil;
import com.google.gson.Gson;

import com.garnonia.mo.client.base.basemo.BaseWebViewActivity;

import com.garnonia.mo.client.module.mochatsession.activity.CodeScanActivity;
import com.garnonia.mo.client.module.webview.plugin.MainPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The in-app browser: the page of the intent is loaded, with the JS bridge as window.android. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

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

        // J62: the page's toWLT opens the wallet screen, which loads the given address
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

    /** J80: the page's share sheet copies the link (J78, its WeChat items: WeixinShareTest). */
    @Test
    public void shareSheetCopiesTheLink() {
        WebViewActivity activity = open(WebViewActivity.class, "http://127.0.0.1/app/index.html");
        ShareBean share = new Gson().fromJson("{\"title\":\"News\",\"url\":\"http://127.0.0.1/app/n1.html\"}",
                ShareBean.class);
        ShareUtil.huodongShareWindow(activity, share);
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        GridView menu = (GridView) sheet.getContentView().findViewById(R.id.share_grid_view);
        // forward, WeChat friends, WeChat moments, browser, copy link
        assertEquals(5, menu.getAdapter().getCount());

        tap(menu, 4);
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/app/n1.html", clip.getText().toString());
    }

    private static void qrCodeScan(MainPlugin bridge, String callback) {
        bridge.qrCodeScan(callback);
    }

    /** J61 with J76: the page's qrCodeScan opens the scanner for the page; the text read goes to its callback. */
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
}
