/*
 * Wraps an OkHttp client for JSON and XML POSTs and for GETs. Instance methods use the client the
 * constructor picked: a default client, one with 10-second timeouts, or one with 30-second
 * timeouts plus RetryIntercepter. The synchronous post returns the body or throws IOException on a
 * non-2xx status, while the asynchronous methods hand the body or error text to an HttpCallBack.
 * The static post and get build a fresh default client per call and return an open Response.
 * cancelTask sets a flag that every retry interceptor of the same Http instance reads.
 */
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Http {
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	public static final MediaType XML = MediaType.parse("text/xml;charset=UTF-8");
	private OkHttpClient client;

	public static final int TYPE_ONEWAY = 1;
	public static final int TYPE_TWOWAY = 2;
	public static final int TYPE_ALL = 3;

	public static final String CERPATH="";

	public static final boolean isWayAll =true;

	public Http() {
		client = new OkHttpClient();
	}
	/**
	 * Each attempt counts toward maxRetryCount, so 3 allows up to four calls and 0 allows one; a
	 * negative count never equals the counter, so it retries until success or cancelTask.
	 */
	public Http(int maxRetryCount) {  
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(30, TimeUnit.SECONDS);
		builder.writeTimeout(30, TimeUnit.SECONDS);
		builder.readTimeout(30, TimeUnit.SECONDS);
		builder.addInterceptor(new RetryIntercepter(maxRetryCount));
		client = builder.build();
	}

	/**
	 * TYPE_ALL builds a client with 10-second timeouts; other types use a default client. Both check
	 * the server's certificate and host name as the platform does
	 * @param type
	 * @param CA_CERT_FILE
	 * @param ctx
	 * @throws Exception
	 */

	public Http(int type,String CA_CERT_FILE,Context ctx) throws Exception {
		client = new OkHttpClient();
		// Only TYPE_ALL replaces the client; TYPE_ONEWAY and TYPE_TWOWAY keep the default one
		// built just above.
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
		// Connect and read time out after 10 seconds; the write timeout keeps OkHttp's default.
		client=new OkHttpClient.Builder().
				connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).
				build();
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
		InputStream trustedCertificatesInputStream = null;
		try {
			trustedCertificatesInputStream = context
					.getAssets().open(ca_path);

			CertificateFactory certificateFactory = CertificateFactory
					.getInstance("X.509");

			KeyStore keyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null creates an empty keystore, so the one asset certificate stored
			// under "cerAlias" is the only trust anchor.
			keyStore.load(null);
			keyStore.setCertificateEntry("cerAlias",
					certificateFactory
							.generateCertificate(trustedCertificatesInputStream));

			TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init(keyStore);

			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered; on any failure the method
			// returns null rather than throwing.
			sslContext.init(null, trustManagerFactory.getTrustManagers(),
					new SecureRandom());
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (trustedCertificatesInputStream != null) {
				try {
					trustedCertificatesInputStream.close();
				} catch (IOException e) {
				}
			}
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

	private void postAsynchronous(MediaType contentType, String url, String content, final HttpCallBack callBack) {
		final RequestBody requestBody = RequestBody.create(contentType, content);
		final Request request = new Request.Builder().url(url).post(requestBody).build();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				// OkHttp runs these callbacks on its own worker thread, not the Android main
				// thread.
				if (callBack != null)callBack.onFailure(e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Called for every HTTP status, so error bodies also reach onSuccess.
				if (callBack != null)callBack.onSuccess(response.body().string());
			}
		});

	}

	private String post(MediaType contentType, String url, String content) throws Exception {
		String respText = "";
		RequestBody requestBody = RequestBody.create(contentType, content);
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// Blocks the calling thread until the response arrives, so it must not run on the Android
		// main thread.
		Response response = client.newCall(request).execute();
		if (response.isSuccessful()) {
			respText = response.body().string();
		} else {
			// Closing before throwing releases the connection, since the body is never read on
			// this path.
			response.close();
			throw new IOException("Unexpected code " + response);
		}
		return respText;

	}

	public static Response post(String url, RequestBody requestBody) throws IOException {
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// Uses a new default client, not this instance's; the caller owns the returned Response
		// and must close it.
		Response response = new OkHttpClient().newCall(request).execute();
		if (response.isSuccessful()) {
			return response;
		} else {
			response.close();
			throw new IOException("Unexpected code：" + response);
		}
	}

	public void getAsyn(String url, final HttpCallBack callBack) {
		final Request request = new Request.Builder().url(url).build();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				if (callBack != null)callBack.onFailure(e.getLocalizedMessage());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				if (callBack != null) callBack.onSuccess(response.body().string());
			}
		});
	}

	public static Response get(String url) throws IOException {
		Request request = new Request.Builder().url(url).build();
		Response response = new OkHttpClient().newCall(request).execute();
		if (response.isSuccessful()) {
			return response;
		} else {
			response.close();
			throw new IOException("Unexpected code：" + response);
		}
	}

	/**
	 * Set once by cancelTask and never reset, so after cancellation no further retries happen on
	 * this instance.
	 */
	private volatile boolean mCanceled = false;

	public class RetryIntercepter implements Interceptor {

		public int maxRetry;

		public RetryIntercepter(int maxRetry) {
			this.maxRetry = maxRetry;
		}

		public Response intercept(Interceptor.Chain chain) throws IOException {
			return makeResponse(chain);

		}

		private Response makeResponse(Interceptor.Chain chain)
				throws IOException {
			Request request = chain.request();
			int retryNum = 0;

			// The first attempt sits outside the try, so an IOException there propagates with no
			// retry.
			Response response = chain.proceed(request);

			// Example with maxRetry 2 and every reply non-2xx: after the first call, retries 1 and
			// 2 run, retryNum then equals maxRetry, and the third response is returned still
			// unsuccessful.
			while (maxRetry != retryNum && (response == null || !response.isSuccessful())
					&& !mCanceled) {
				try {
					// every attempt counts toward maxRetry
					retryNum++;
					Response retried = chain.proceed(request);
					// The replaced response is closed to free its connection before the new one is
					// kept.
					if (response != null) response.close();
					response = retried;
				} catch (IOException ex) {
					if (!mCanceled) {
						try {
							// After a failed retry the wait grows one second per attempt, from 1 s
							// to 4 s, then stays at 15 s from the fifth. The previous response
							// stays in place and interruptions are swallowed.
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
		// Only stops further retries; calls already in flight are not aborted.
		mCanceled = true;
	}

}
