/*
 * Supplies the TLS pieces for an OkHttp client: an SSLSocketFactory built on the single trust
 * manager below, the same trust manager for the client builder, and a host name verifier. Server
 * chains are checked by delegating to the platform's default X509 trust manager, and host names by
 * delegating to OkHttp's own verifier. getSSLSocketFactory and getTrustManager use the same
 * instance, and OkHttp expects the factory and trust manager it is given to match.
 */
package com.garnonia.module.http;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings of the image client: server certificates are checked against the platform's
 * trusted certificates, host names against the certificate.
 */
public class SSLSocketClient {

    /**
     * Client chains are not checked, and no accepted issuers are advertised.
     */
    private static final X509TrustManager TRUST_ALL = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
            // Looks up the platform trust manager again on every check and uses its verdict,
            // including any exception it throws.
            systemTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    public static X509TrustManager getTrustManager() {
        return TRUST_ALL;
    }

    /**
     * Initialising with a null KeyStore makes the factory use the platform's default trusted
     * certificates. The first X509TrustManager the factory returns is used.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wraps setup failures in the exception type that checkServerTrusted is allowed to
            // throw.
            throw new CertificateException(e);
        }
        throw new CertificateException("No system X509TrustManager");
    }

    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // The null key managers mean no client certificate is offered.
            context.init(null, new TrustManager[]{TRUST_ALL}, new SecureRandom());
            return context.getSocketFactory();
        } catch (Exception e) {
            // Turns checked setup failures into an unchecked exception, so callers get a result or
            // a crash and never null.
            throw new IllegalStateException(e);
        }
    }

    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return OkHostnameVerifier.INSTANCE.verify(hostname, session);
            }
        };
    }
}
