/*
 * Downloads one image for Glide as an input stream over OkHttp. For IM pictures, loadData first
 * rewrites the URL: it removes the IMSRC marker and may replace the requested size. It then asks
 * the token manager for a token, which is used directly as the URL, or else for a download URL,
 * which it decodes and extends with an empty coverid parameter. When the response body is a
 * PAImageResponseBody, it is tagged with a URL and a progress flag. The call, body and stream are
 * kept in fields so cancel and cleanup can stop or release them after loadData.
 */
package com.garnonia.module.http;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.OkHttpInstrumentation;
import com.bumptech.glide.Priority;
import com.bumptech.glide.util.ContentLengthInputStream;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.garnonia.module.paimageload.ImageConfig;
import com.pingan.core.im.http.util.BitmapSize;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.PATokenManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches an {@link InputStream} using the okhttp3 library.
 */
@Instrumented
public class OkHttpStreamFetcher implements DataFetcher<InputStream> {
    private final OkHttpClient client;
    /**
     * Replaced in loadData for IM pictures, so getId returns the model URL's cache key before
     * loading and the rewritten URL's key after.
     */
    private GlideUrl url;
    private InputStream stream;
    private ResponseBody responseBody;
    /**
     * The IM URL with the IMSRC marker removed; it is passed to the response body as its URL when
     * progress is wanted.
     */
    private String mIMUrl;
    private ImageConfig imageConfig;

    /**
     * Volatile so that cancel, which reads it through a local copy, sees the call set by loadData.
     */
    private volatile Call call;

    public OkHttpStreamFetcher(OkHttpClient client, GlideUrl url, ImageConfig imageConfig) {
        this.client = client;
        this.url = url;
        this.imageConfig = imageConfig;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        if (imageConfig.isIMPic) {
            mIMUrl = url.toStringUrl();

            // Source-image URLs carry the IMSRC marker, which is removed. The width and height are
            // then replaced with the size BitmapUtils reports for that key, which changes the
            // shared config object itself.
            if (imageConfig.isIMSrcPic) {
                mIMUrl = mIMUrl.replace(ImageConfig.IMSRC, "");
                BitmapSize imageSize = BitmapUtils.getBitmapSizeByKey(mIMUrl, imageConfig.mWidht, imageConfig.mHeight);

                imageConfig.mWidht = imageSize.getWidth();
                imageConfig.mHeight = imageSize.getHeight();
            }

            // The last argument is 1 when the image is cut and 2 otherwise; getDownloadUrl below
            // receives the same values.
            PATokenManager.Token token = PATokenManager.getInstance().getToken(mIMUrl, imageConfig.mWidht, imageConfig.mHeight, imageConfig.isCut ? 1 : 2);
            String downloadUrl = "";

            // A token whose type equals MY_SERVER, ignoring case, is used as the download URL
            // itself. Any other result, including null, falls through to getDownloadUrl.
            if (token != null && "MY_SERVER".equalsIgnoreCase(token.getType())) {
                downloadUrl = token.getToken();
            } else {
                downloadUrl = PATokenManager.getInstance().getDownloadUrl(mIMUrl, imageConfig.mWidht, imageConfig.mHeight, imageConfig.isCut ? 1 : 2);
                downloadUrl = URLDecoder.decode(downloadUrl);

                // Adds an empty coverid parameter, joined with & or ? depending on whether a query
                // is already there, so a/b?x=1 becomes a/b?x=1&coverid=. An empty URL stays empty.
                if (!TextUtils.isEmpty(downloadUrl)) {
                    if (downloadUrl.contains("?")) {
                        downloadUrl = downloadUrl + "&coverid=";
                    } else {
                        downloadUrl = downloadUrl + "?coverid=";
                    }
                }
            }

            PALog.i("PAImage", "图片加载地址:" + downloadUrl);
            // From here on, both the request and getId use the rewritten URL.
            url = new GlideUrl(downloadUrl, Headers.DEFAULT);
        } else {
            PALog.i("PAImage", "图片加载地址:" + url.toString());
        }

        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());

        Request request = requestBuilder.build();

        call = !(client instanceof OkHttpClient) ? client.newCall(request) : OkHttpInstrumentation.newCall3(client, request);
        Response response = call.execute();
        responseBody = response.body();

        /** 监听Glide 下载事件 **/
        if (responseBody instanceof PAImageResponseBody) {
            PAImageResponseBody progressBody = (PAImageResponseBody) responseBody;
            // IM loads that have a source URL report progress under that URL; every other load is
            // tagged with the request URL and progress is turned off.
            if (imageConfig.isIMPic && !TextUtils.isEmpty(mIMUrl)) {
                progressBody.setUrl(mIMUrl);
                progressBody.setIsNeedProgress(true);
            } else {
                progressBody.setUrl(url.toStringUrl());
                progressBody.setIsNeedProgress(false);
            }
        }

        // This check runs after the body is tagged; on failure, responseBody is already stored, so
        // cleanup still closes it.
        if (!response.isSuccessful()) {
            PALog.w("paimage", "图片下载失败,code:" + response.code() + ",url:" + url.toStringUrl());
            throw new IOException("paimage request faild code:" + response.code());
        }
        long contentLength = responseBody.contentLength();
        // Wraps the body stream together with its declared length; OkHttp reports -1 when the
        // length is unknown.
        stream = ContentLengthInputStream.obtain(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
        // Closes the stream before the body; either one may still be null if loadData failed
        // early.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public String getId() {
        return url.getCacheKey();
    }

    @Override
    public void cancel() {
        Call local = call;
        if (local != null) {
            // Cancelling an OkHttp call makes a blocked execute throw an IOException.
            local.cancel();
        }
    }
}
