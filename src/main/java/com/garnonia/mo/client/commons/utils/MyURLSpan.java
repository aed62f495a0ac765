/*
 * Replaces URLSpan's click behaviour: a click opens the span's URL in WebViewActivity with the
 * title given to setSystemTitle, if one was set. The default URLSpan behaviour is never called.
 */
package com.garnonia.mo.client.commons.utils;

import android.text.style.URLSpan;
import android.view.View;

import com.garnonia.mo.client.plugin.navigation.Navigation;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.garnonia.mo.client.module.webview.utils.WebViewTools;

public class MyURLSpan extends URLSpan{

    private String title;

    /**
     * Constructs a {@code URLSpan} from a url string.
     *
     * @param url
     */
    public MyURLSpan(String url) {
        super(url);
    }

    public void setSystemTitle(String title) {
        this.title = title;
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        // When this flag is false a click does nothing.
        if (WebViewTools.isNewWebView) {
            WebViewActivity.actionStart(widget.getContext(), url, title, Navigation.TYPE_SYS_CORE, null);
        }
    }
}
