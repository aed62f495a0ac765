/*
 * Provides a singleton SSL socket factory that forwards every createSocket overload to the factory
 * of an SSLContext built by one of two setup methods. createTrustAllSSLFactory builds a TLS
 * context whose trust manager accepts any client chain and passes server checks to the platform's
 * default trust manager. createLocalSSLFactory builds a TLS context that trusts the X.509
 * certificates bundled in the assets folder "certificate". Both methods store their context in
 * mSSLContext, so one of them must run before any socket is created, and the later call replaces
 * the earlier context. Each returns that context's own factory, or null if setup throws.
 */
package com.pingan.mo.volley.okHttp;

import android.content.Context;

import com.pingan.core.im.log.PALog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class OkSSLSocketFactory extends SSLSocketFactory {

	private static final String TAG = "SSLSocketFactory";
	private SSLContext mSSLContext;
	/**
	 * getInstance creates this on its first call and returns the same object afterwards.
	 */
	private static OkSSLSocketFactory	mFactory;
	public static OkSSLSocketFactory getInstance(){
        if(mFactory == null){
        	mFactory = new OkSSLSocketFactory();
        }
		return mFactory;
	}
	
	public SSLSocketFactory createTrustAllSSLFactory() {
		SSLSocketFactory factory = null;
		try {
			mSSLContext = SSLContext.getInstance("TLS");
			// Field initialisers run during construction, so SSLTrustAllManager already exists
			// when this line executes.
			mSSLContext.init(null, new TrustManager[] { 
					SSLTrustAllManager }, new SecureRandom());
			factory = mSSLContext.getSocketFactory();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}

		return factory;
	}

	public SSLSocketFactory createLocalSSLFactory(Context context) {
		SSLSocketFactory factory = null;
		try
		{
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, which must happen before certificate
			// entries can be added.
			keyStore.load(null, null);
			
			CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
	        // Every file in the folder must parse as an X.509 certificate; one bad file throws and
	        // makes the whole method return null.
	        String[] cers = context.getResources().getAssets().list("certificate");
	        for (int i = 0; i < cers.length; i++) {
	            String cer = cers[i];
	            InputStream certificate = context.getAssets().open("certificate/" + cer);
	            Certificate ca;
				try {
					ca = certificateFactory.generateCertificate(certificate);
				} finally {
					// The stream is closed in finally so that it is released even when parsing
					// throws.
					certificate.close();
				}
	            // Aliases use the file's index, giving "ca0", "ca1" and so on, so each certificate
	            // gets its own entry instead of overwriting the previous one.
	            keyStore.setCertificateEntry("ca"+ i, ca);
			}
	        
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Trust anchors come only from this key store; if the folder is empty, the key store
			// holds no certificates.
			trustManagers.init(keyStore);
	    	mSSLContext = SSLContext.getInstance("TLS");
	        // A null random source makes JSSE use its default SecureRandom.
	        mSSLContext.init(null, trustManagers.getTrustManagers(), null);
			factory = mSSLContext.getSocketFactory();
		}catch (Exception e){
			// Any failure, including asset I/O, is caught here and the method returns null.
			PALog.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return factory;
	}
	
	/**
	 * Initialising with a null KeyStore selects the platform's system CA set. The method returns
	 * the first X509TrustManager found, and wraps lookup errors in CertificateException so
	 * checkServerTrusted can rethrow them as a normal trust failure.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}

	public final X509TrustManager SSLTrustAllManager = new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] cert, String oauthType) throws CertificateException {}
		public void checkServerTrusted(X509Certificate[] cert, String oauthType) throws CertificateException {
			// A fresh default trust manager is looked up on every server check, and the check's
			// result or exception is passed straight back.
			defaultTrustManager().checkServerTrusted(cert, oauthType);
		}
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	};

	/**
	 * Every createSocket overload dereferences mSSLContext, so it throws a NullPointerException
	 * until one of the setup methods has run.
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
			throws IOException {
		// Layers TLS over an existing connected socket; with autoClose true, closing the TLS
		// socket also closes the underlying one.
		return mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose) ;
	}

	/**
	 * Both cipher-suite queries return empty arrays and never consult mSSLContext.
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		return new String[0];
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return new String[0];
	}

	@Override
	public Socket createSocket() throws IOException {
		return mSSLContext.getSocketFactory().createSocket();
	}
	
	@Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return mSSLContext.getSocketFactory().createSocket(host, port);
    }

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost,int localPort) throws IOException {
		return mSSLContext.getSocketFactory().createSocket(host, port, localHost, localPort);
	}

	@Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort) throws IOException {
        return mSSLContext.getSocketFactory().createSocket(address, port, localAddress, localPort);
    }

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return mSSLContext.getSocketFactory().createSocket(host, port);
	}

}
