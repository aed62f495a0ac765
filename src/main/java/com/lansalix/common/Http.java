package com.lansalix.common;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.e;
import okhttp3.f;
import okhttp3.q;
import okhttp3.r;
import okhttp3.s;
import okhttp3.v;
import okhttp3.w;
import okhttp3.x;

public class Http {
	public static final r JSON = r.a("application/json; charset=utf-8");
	public static final r XML = r.a("text/xml;charset=UTF-8");
	private s client;

	public static final int TYPE_ONEWAY = 1;
	public static final int TYPE_TWOWAY = 2;
	public static final int TYPE_ALL = 3;

	public static final String CERPATH="";

	public static final boolean isWayAll =true;

	public Http() {
		client = new s();
	}
	public Http(int maxRetryCount) {  
		s.a_2 builder = new s.a_2();
		builder.a(30, TimeUnit.SECONDS);
		builder.c(30, TimeUnit.SECONDS);
		builder.b(30, TimeUnit.SECONDS);
		builder.a(new RetryIntercepter(maxRetryCount));
		client = builder.a();
	}

	/**
	 * only TYPE_ALL builds a client, which trusts all certificates
	 * @param type
	 * @param CA_CERT_FILE
	 * @param ctx
	 * @throws Exception
	 */

	public Http(int type,String CA_CERT_FILE,Context ctx) throws Exception {
		switch (type){
		case TYPE_ALL:  
			BuildTrustAllCerts();
			break;
		}

	}

	public Http(String CA_CERT_FILE,Context ctx) throws Exception {
		this(TYPE_ONEWAY, CA_CERT_FILE, ctx);
	}

	public Http(Boolean trustAll) throws Exception {
		this(TYPE_ALL, "", null);
	}

	public void BuildTrustAllCerts()
	{
		client=new s.a_2().a(TrustAllCerts.createSSLSocketFactory()).
				a(10, TimeUnit.SECONDS).b(10, TimeUnit.SECONDS).
				a(new TrustAllCerts.TrustAllHostnameVerifier()).
				a();
	}
	/**
	 * transfer  certification to SSLSocketFactory
	 *@param context
	 * @param ca_path  the certificate file in assets
	 * @return
	 */

	public SSLSocketFactory getSocketFactory(Context context,
																					 String ca_path) {
		SSLSocketFactory sslSocketFactory = null;
		try {
			InputStream trustedCertificatesInputStream = context
					.getAssets().open(ca_path);

			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");

			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			keyStore.load(null);
			keyStore.setCertificateEntry("cerAlias",
					certificateFactory
							.generateCertificate(trustedCertificatesInputStream));

			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, trustManagerFactory.getTrustManagers(),
					new SecureRandom());
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sslSocketFactory;
	}

	public String postJson(String url, String json) throws Exception {
		return post(JSON, url, json);
	}

	public String postXml(String url, String xml) throws Exception {
		return post(XML, url, xml);
	}

	public void postJsonAsyn(String url, String json, final HttpCallBack callBack) {
		postAsynchronous(JSON, url, json, callBack);
	}

	public void postXmlAsyn(String url, String xml, final HttpCallBack callBack) {
		postAsynchronous(XML, url, xml, callBack);
	}

	private void postAsynchronous(r contentType, String url, String content, final HttpCallBack callBack) {
		final w requestBody = w.create(contentType, content);
		final v request = new v.a_2().a(url).a(requestBody).a();
		client.a(request).a(new f() {

			@Override
			public void onFailure(e call, IOException e) {
				if (callBack != null)callBack.onFailure(e.getLocalizedMessage());
			}

			@Override
			public void onResponse(e call, x response)
					throws IOException {
				if (callBack != null)callBack.onSuccess(response.h().string());
			}
		});

	}

	private String post(r contentType, String url, String content) throws Exception {
		String respText = "";
		w requestBody = w.create(contentType, content);
		v request = new v.a_2().a(url).a(requestBody).a();
		x response = client.a(request).a();
		if (response.d()) {
			respText = response.h().string();
		} else {
			throw new IOException("Unexpected code " + response);
		}
		return respText;

	}

	public static x post(String url, w requestBody) throws IOException {
		v request = new v.a_2().a(url).a(requestBody).a();
		x response = new s().a(request).a();
		if (response.d()) {
			return response;
		} else {
			throw new IOException("Unexpected code：" + response);
		}
	}

	public void getAsyn(String url, final HttpCallBack callBack) {
		final v request = new v.a_2().a(url).a();
		client.a(request).a(new f() {

			@Override
			public void onFailure(e call, IOException e) {
				if (callBack != null)callBack.onFailure(e.getLocalizedMessage());
			}

			@Override
			public void onResponse(e call, x response)
					throws IOException {
				if (callBack != null) callBack.onSuccess(response.h().string());
			}
		});
	}

	public static x get(String url) throws IOException {
		v request = new v.a_2().a(url).a();
		x response = new s().a(request).a();
		if (response.d()) {
			return response;
		} else {
			throw new IOException("Unexpected code：" + response);
		}
	}

	private volatile boolean mCanceled = false;

	public class RetryIntercepter implements q {

		public int maxRetry;
		private int retryNum = 0;

		public RetryIntercepter(int maxRetry) {
			this.maxRetry = maxRetry;
		}

		public x intercept(q.a_2 chain) throws IOException {
			return makeResponse(chain);

		}

		private x makeResponse(q.a_2 chain)
				throws IOException {
			v request = chain.a();

			x response = chain.a(request);

			while (maxRetry != retryNum && (response == null || !response.d())
					&& !mCanceled) {
				try {
					// every attempt counts toward maxRetry
					retryNum++;
					response = chain.a(request);
				} catch (IOException ex) {
					if (!mCanceled) {
						try {
							Thread.sleep(retryNum < 5 ? retryNum * 1000 : 15 * 1000);
						} catch (InterruptedException e) {
						}
					}
				}
			}
			return response;
		}
	}

	public interface HttpCallBack {

		void onSuccess(String result);

		void onFailure(String msg);
	}

	public void cancelTask() {
		mCanceled = true;
	}

}
