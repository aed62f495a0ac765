/*
 * Opens every Volley HTTP connection through OkHttp: createConnection builds a new OkHttpClient
 * for each URL and wraps it with OkUrlFactory to return an HttpURLConnection. For https URLs the
 * TLS setup depends on two URL lists in VolleyConstant. A URL that matches the white list and not
 * the black list gets the local SSL factory and the domain-checking hostnameVerifier. Any other
 * https URL gets the factory from createTrustAllSSLFactory with OkHttp's standard hostname check.
 * Each client also gets its own OkCookieManager.
 */
package com.pingan.mo.volley.volley.toolbox;

import android.text.TextUtils;

import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HurlStack;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.http.util.ApplicationUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.mo.volley.okHttp.OkCookieManager;
import com.pingan.mo.volley.okHttp.OkSSLSocketFactory;
import com.pingan.mo.volley.volley.VolleyConstant;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;
import javax.security.cert.X509Certificate;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

public class OkHttpStack extends HurlStack {
    /***
     * 仅当证书CN、对端主机与请求主机都属于指定域名时通过验证
     */
    private HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            try {
                String host = sslSession.getPeerHost();
                X509Certificate[] certs = sslSession
                        .getPeerCertificateChain();
                for (int i = 0, length = certs.length; i < length; i++) {
                    X509Certificate cert = certs[i];
                    X500Principal principal = (X500Principal) cert.getSubjectDN();
                    String subjectDNName = principal.getName();

                    String[] items = subjectDNName.split(",");
                    for (String iv : items) {
                        if (iv.startsWith("CN")) {
                            if (iv.contains("corp-host.example") && inDomain(host) && inDomain(s)
                                    && OkHostnameVerifier.INSTANCE.verify(s, sslSession)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (SSLPeerUnverifiedException e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    @Override
    public HttpURLConnection createConnection(URL url) throws IOException {
        // A new builder on every call means no connection pool or cookie jar is shared between
        // connections.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        if ("https".equals(url.getProtocol())) {
            try {
                //是否首先进行 Hostname 验证
                if (isVerifierWhiteList(url.toString()) && !isVerifierBlackList(url.toString())) {
                    clientBuilder.sslSocketFactory(OkSSLSocketFactory.getInstance().createLocalSSLFactory(AppGlobal.getInstance().getApplicationContext()));
                    clientBuilder.hostnameVerifier(hostnameVerifier);
                } else {
                    clientBuilder.sslSocketFactory(OkSSLSocketFactory.getInstance().createTrustAllSSLFactory());
                    clientBuilder.hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String s, SSLSession sslSession) {
                            return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
                        }
                    });
                }
            } catch (Throwable e) {
                // If building the SSL setup throws, the failure is only logged, and the client
                // keeps OkHttp's default TLS settings.
                PALog.d(VolleyLog.TAG, e.getMessage());
                e.printStackTrace();
            }
        }

        //支持cookie
        clientBuilder.cookieJar(new OkCookieManager());
        //通过okurlfactory实例化，然后做okhttp的操作
        return new OkUrlFactory(clientBuilder.build()).open(url);
    }

    private static boolean inDomain(String host) {
        // Accepts the domain itself or a dotted subdomain of it. A null host fails, as does a name
        // that only ends with the same letters without the dot.
        return host != null && (host.equals("corp-host.example") || host.endsWith(".corp-host.example"));
    }

    /**
     * 是否需要HostnameVerifier验证
     *
     * @param url
     * @return
     */
    private boolean isVerifierWhiteList(String url) {
        // Matching is a substring test against the full URL, including its path and query; an
        // empty URL never matches.
        boolean result = false;
        for (String tempUrl : VolleyConstant.mVervifyHostWhiteList) {
            //白名单中的进行证书验证
            if (!TextUtils.isEmpty(url) && url.contains(tempUrl)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isVerifierBlackList(String url) {
        // createConnection checks this after the white list and requires it not to match, so a
        // black-list match wins.
        boolean result = false;
        for (String tempUrl : VolleyConstant.mVervifyHostBlackList) {
            //黑名单中的不进行证书验证
            if (!TextUtils.isEmpty(url) && url.contains(tempUrl)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 设置OKHttp拦截器，为之后所有的请求设置统一的header
     */
    private Interceptor okInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            Response originalResponse = chain.proceed(chain.request().newBuilder()
                    .header("connection", "keep-alive")
                    .header("Accept", "*/*")
                    .header("User-Agent", ApplicationUtil.getAppInfo())
                    .header("Content-Type", "application/json").build());

            return originalResponse;
        }
    };
}
