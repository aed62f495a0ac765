package com.garnonia.module.http;

import android.content.Context;

import com.bumptech.glide.load.b.c;
import com.bumptech.glide.load.b.d;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.b.l;
import com.bumptech.glide.load.b.m;
import com.garnonia.module.paimageload.IPAImageSizeModel;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.q;
import okhttp3.s;
import okhttp3.x;

public class PAImageGlideFactory implements m {

    private static volatile s internalClient;
    private final k<IPAImageSizeModel, d> modelCache =
            new k<IPAImageSizeModel, d>(300);
    private s client;

    private static s getInternalClient() {
        if (internalClient == null) {
            synchronized (PAImageGlideFactory.class) {
                if (internalClient == null) {
                    internalClient = new s().x().b(new q() {
                                @Override
                                public x intercept(a_2 chain) throws IOException {
                                    // 用 PAImageResponseBody 包装响应体，以便监听下载进度
                                    x response = chain.a(chain.a());
                                    return response.i().a(new PAImageResponseBody(response.h())).a();
                                }
                            }
                    ).a(SSLSocketClient.getSSLSocketFactory())
                            .a(SSLSocketClient.getHostnameVerifier())
                            .a();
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
    public PAImageGlideFactory(s client) {
        this.client = client;
    }

    @Override
    public l<IPAImageSizeModel, InputStream> build(Context context, c multiFactory) {
        return new PAImageGlideLoader(client, modelCache);
    }

    @Override
    public void teardown() {
        // Do nothing, this instance doesn't own the client.
    }
}
