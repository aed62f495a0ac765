/*
 * Builds Glide loaders that turn IPAImageSizeModel objects into image streams over OkHttp. Every
 * loader from one factory shares the same client and one 300-entry cache that maps a model and
 * size to a URL. The no-argument constructor uses a static client, created lazily, whose network
 * interceptor wraps each response body in PAImageResponseBody. That wrapping is what lets
 * OkHttpStreamFetcher find and tag the body.
 */
package com.garnonia.module.http;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.garnonia.module.paimageload.IPAImageSizeModel;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class PAImageGlideFactory implements ModelLoaderFactory<IPAImageSizeModel, InputStream> {

    /**
     * Volatile so that the double-checked creation in getInternalClient publishes a fully built
     * client to other threads.
     */
    private static volatile OkHttpClient internalClient;
    /**
     * Owned by this factory and handed to every loader that build returns, so URLs cached by one
     * loader are reused by the others.
     */
    private final ModelCache<IPAImageSizeModel, GlideUrl> modelCache =
            new ModelCache<IPAImageSizeModel, GlideUrl>(300);
    private OkHttpClient client;

    private static OkHttpClient getInternalClient() {
        if (internalClient == null) {
            synchronized (PAImageGlideFactory.class) {
                if (internalClient == null) {
                    // Every response that passes through this client has its body replaced with
                    // the wrapper, while the status and headers are kept.
                    internalClient = new OkHttpClient().newBuilder().addNetworkInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Interceptor.Chain chain) throws IOException {
                                    // 用 PAImageResponseBody 包装响应体，以便监听下载进度
                                    Response response = chain.proceed(chain.request());
                                    return response.newBuilder().body(new PAImageResponseBody(response.body())).build();
                                }
                            }
                    ).sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), SSLSocketClient.getTrustManager())
                            .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                            .build();
                }
            }
        }
        return internalClient;
    }

    /**
     * Creates a new factory that uses an internal static {@link s}
     * instance to perform requests.
     */
    public PAImageGlideFactory() {
        this(getInternalClient());
    }

    /**
     * Creates a new factory that performs all requests using the given
     * {@link s}.
     *
     * @param client The client to use.
     */
    public PAImageGlideFactory(OkHttpClient client) {
        // A client passed in here has no wrapping interceptor unless it adds one itself. In that
        // case the fetcher's instanceof check fails and no progress tagging happens.
        this.client = client;
    }

    @Override
    public ModelLoader<IPAImageSizeModel, InputStream> build(Context context, GenericLoaderFactory multiFactory) {
        return new PAImageGlideLoader(client, modelCache);
    }

    @Override
    public void teardown() {
        // Do nothing, this instance doesn't own the client.
    }
}
