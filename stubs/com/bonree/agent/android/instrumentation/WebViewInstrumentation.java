// Stand-in for Bonree APM's WebView hooks (com.bonree.agent.android.instrumentation
// .WebViewInstrumentation): setsetWebViewClient (sic) hands on to WebView.setWebViewClient.
package com.bonree.agent.android.instrumentation;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewInstrumentation {
    public static void setsetWebViewClient(WebView view, WebViewClient client) {
        view.setWebViewClient(client);
    }

    public static void webViewPageFinished(Class<?> owner, WebView view) {
        // page timing is only reported to the APM collector
    }
}
