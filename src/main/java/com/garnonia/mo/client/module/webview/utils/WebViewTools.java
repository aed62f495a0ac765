/*
 * Helpers shared by the app's two web view engines, Tencent X5 and the platform WebView, which is
 * why checkCertification and parserHtmlInfo each come as a pair with the same body.
 * isFileWhiteList decides which file URLs may load, using the lists from UrlTools.
 * checkCertification answers an SSL error by requesting the same URL again with an OkHttp client
 * that trusts only the certificates bundled under assets/certificate, built by setCertificates. It
 * lets the page proceed only if that request completes. parserHtmlInfo injects a script that hands
 * the page's title, description and first image back to the app.
 */
package com.garnonia.mo.client.module.webview.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.OkHttpInstrumentation;
import com.pingan.core.im.log.PALog;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@Instrumented
public class WebViewTools {
    public static boolean isNewWebView = true;
    public static boolean isCKX5WebView = true;
    //控制开关 邮箱改版
    public static boolean isMailNewVersion;

    /**
     * 用来判断本地文件地址是否在白名单中
     *
     * @param url
     */
    public static boolean isFileWhiteList(String url, Activity activity) {
        // Any URL not starting with file passes here, so network URLs are left to other checks.
        // For file URLs, a '..' or an encoded dot in either case (%2e or %2E) rejects the URL
        // before the lists are consulted. This stops an allowed prefix from being followed by a
        // path that climbs out of it.
        if (url.startsWith("file")) {
            List<String> list = UrlTools.getLocalUrlLst(activity);
            List<String> listWithoutParam = UrlTools.getLocalUrlWithoutParam();
            return !url.contains("..") && !url.toLowerCase().contains("%2e") &&
                    (list.contains(url) || isContainsUrl(url, listWithoutParam));
        } else {
            return true;
        }
    }

    /**
     * Prefix test, where a null or empty list gives false. For example, CAIKU_PRE followed by ?a=1
     * starts with CAIKU_PRE and returns true.
     */
    private static boolean isContainsUrl(String url, List<String> listWithoutParam) {
        if (null != listWithoutParam && listWithoutParam.size() > 0) {
            for (String urlReg : listWithoutParam) {
                if (url.startsWith(urlReg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accepts the bare domain or any subdomain. The leading dot in the suffix test means a host
     * that merely ends in the same letters, such as xportal.example, is refused. A URL with no
     * host, such as a file URL, yields null and so false.
     */
    private static boolean isTrustedHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.equals("portal.example") || host.endsWith(".portal.example"));
    }
    /**
     * Description : 请求局部设置证书,检验通过后继续访问,检验失败则取消
     */
    public static void checkCertification(final com.tencent.smtt.export.external.interfaces.SslErrorHandler handler, String url, final Context context) {
        // Only hosts that pass isTrustedHost get the second check; all others are cancelled at
        // once in the else branch, with no network request.
        if (isTrustedHost(url)) {
            try {
                // Every file in the certificate asset folder is loaded as a trusted certificate,
                // in listing order. setCertificates closes each stream after parsing it.
                String[] files = context.getResources().getAssets().list("certificate");
                InputStream[] inputStream = new InputStream[files.length];
                int index = 0;
                for (String file : files)
                    inputStream[index ++] = context.getAssets().open("certificate/" + file);
                OkHttpClient.Builder builder = setCertificates(new OkHttpClient.Builder() ,inputStream);
                OkHttpClient build = builder.build();

                final Request request = new Request.Builder().url(url).build();
                // A non-null OkHttpClient always passes the instanceof test, so the call is
                // created through OkHttpInstrumentation.newCall3.
                Call call = !(build instanceof OkHttpClient) ? build.newCall(request) : OkHttpInstrumentation.newCall3(build, request);
                // The callback runs later on an OkHttp thread, so the handler is resolved
                // asynchronously. Any HTTP response counts as success, whatever its status,
                // because receiving one means the TLS handshake passed against the bundled
                // certificates. The body is only closed, never read.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        PALog.e("Webview" , "证书检验失败" + e.getMessage());
                        handler.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        PALog.e("Webview" , "证书检验成功");
                        response.close();
                        handler.proceed();// 忽略SSL证书错误
                    }
                });


            } catch (IOException e) {
                PALog.e("Webview" , "ssl检验 出现异常"+ e.getMessage());
                handler.cancel();
            }
        } else {
            handler.cancel();
        }
    }

    /**
     * 设定证书
     *
     * @param builder    传入构造器
     * @param certificates 证书流
     */
    public static OkHttpClient.Builder setCertificates(OkHttpClient.Builder builder ,InputStream... certificates) throws IOException {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                // Closing happens only after the certificate has been parsed, and a failure to
                // close is ignored.
                if (certificate != null)
                    try {
                        certificate.close();
                    } catch (IOException e) {
                    }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
            builder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            throw new IOException(e);
        }
        // Returns the same builder that was passed in, so the caller can chain straight into
        // build().
        return builder;
    }

    /**
     * Description : 请求局部设置证书,检验通过后继续访问,检验失败则取消
     */
    public static void checkCertification(final android.webkit.SslErrorHandler handler, String url, final Context context) {
        if (isTrustedHost(url)) {
            try {
                String[] files = context.getResources().getAssets().list("certificate");
                InputStream[] inputStream = new InputStream[files.length];
                int index = 0;
                for (String file : files)
                    inputStream[index ++] = context.getAssets().open("certificate/" + file);
                OkHttpClient.Builder builder = setCertificates(new OkHttpClient.Builder() ,inputStream);
                OkHttpClient build = builder.build();

                final Request request = new Request.Builder().url(url).build();
                Call call = !(build instanceof OkHttpClient) ? build.newCall(request) : OkHttpInstrumentation.newCall3(build, request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        PALog.e("Webview" , "证书检验失败" + e.getMessage());
                        handler.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        PALog.e("Webview" , "证书检验成功");
                        response.close();
                        handler.proceed();// 忽略SSL证书错误
                    }
                });
            } catch (IOException e) {
                PALog.e("Webview" , "ssl检验 出现异常"+ e.getMessage());
                handler.cancel();
            }
        } else {
            handler.cancel();
        }
    }

    /**
     * 解析页面的分享信息：标题、描述（meta description，没有则为正文开头）、第一张图片。
     * The page hands them to window.android.setHtmlInfo(title, desc, imgsrc).
     */
    private static final String PARSER_HTML_INFO_JS = "javascript:(function(){"
            + "var m=document.querySelector('meta[name=\"description\"]');"
            + "var d=m?m.getAttribute('content'):(document.body?document.body.innerText.substring(0,100):'');"
            + "var i=document.querySelector('img');"
            + "window.android.setHtmlInfo(document.title||'',d||'',i?i.src:'');"
            + "})()";

    /**
     * Runs the script in the currently loaded page through a javascript: URL. The page needs a
     * JavaScript interface registered as android with a setHtmlInfo method; otherwise the call
     * fails inside the page and nothing reaches the app. A missing title, description or image
     * arrives as an empty string, and a null web view is ignored.
     */
    public static void parserHtmlInfo(com.tencent.smtt.sdk.WebView webView) {
        if (webView != null) {
            webView.loadUrl(PARSER_HTML_INFO_JS);
        }
    }

    /**
     * Platform WebView twin of the X5 version above, using the same script.
     */
    public static void parserHtmlInfo(android.webkit.WebView webView) {
        if (webView != null) {
            webView.loadUrl(PARSER_HTML_INFO_JS);
        }
    }
}
