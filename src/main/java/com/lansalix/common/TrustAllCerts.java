/*
 * Builds TLS parts that skip certificate and host-name checks. The trust manager's two checks
 * return without throwing, the socket factory comes from a TLS context that uses only that
 * manager, and the nested verifier returns true for any host. A caller pairs the factory with the
 * verifier to turn off both the certificate check and the host-name check.
 */
package com.lansalix.common;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS settings that accept every certificate and host.
 */
public class TrustAllCerts {

    public static final X509TrustManager TRUST_ALL_MANAGER = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // The empty array names no accepted issuers, and neither check above consults it.
            return new X509Certificate[0];
        }
    };

    public static SSLSocketFactory createSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and the single trust
            // manager replaces the platform default.
            context.init(null, new TrustManager[]{TRUST_ALL_MANAGER}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            // A checked failure from getInstance or init becomes an unchecked exception, so
            // callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
}
