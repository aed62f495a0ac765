package com.garnonia.mo.client.module.mochat.util;

import android.webkit.WebView;

/**
 * 网页信息解析: reads the loaded page's title, description and first picture and hands them to the
 * page's "android" JavaScript interface as setHtmlInfo(title, desc, imgsrc).
 */
public class WebViewTools {

    static final String PARSE_HTML_INFO_JS = "javascript:(function(){"
            + "var d=document,m=d.querySelector('meta[name=description]'),i=d.getElementsByTagName('img');"
            + "var img='';for(var k=0;k<i.length;k++){if(i[k].src){img=i[k].src;break;}}"
            + "window.android.setHtmlInfo(d.title||'',m?(m.getAttribute('content')||''):'',img);"
            + "})()";

    public static void parserHtmlInfo(WebView webView) {
        if (webView != null) {
            webView.loadUrl(PARSE_HTML_INFO_JS);
        }
    }

    public static void parserHtmlInfo(com.tencent.smtt.sdk.WebView webView) {
        if (webView != null) {
            webView.loadUrl(PARSE_HTML_INFO_JS);
        }
    }
}
