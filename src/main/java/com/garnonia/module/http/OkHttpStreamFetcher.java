package com.garnonia.module.http;

import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.bonree.agent.android.instrumentation.OkHttpInstrumentation;
import com.bumptech.glide.Priority;
import com.bumptech.glide.g.b_2;
import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.b.d;
import com.garnonia.module.paimageload.ImageConfig;
import com.pingan.core.im.http.util.BitmapSize;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.PATokenManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;

import okhttp3.e;
import okhttp3.s;
import okhttp3.v;
import okhttp3.x;
import okhttp3.y;

/**
 * Fetches an {@link InputStream} using the okhttp3 library.
 */
@Instrumented
public class OkHttpStreamFetcher implements c<InputStream> {
    private final s client;
    private d url;
    private InputStream stream;
    private y responseBody;
    private String mIMUrl;
    private ImageConfig imageConfig;

    private volatile e call;

    public OkHttpStreamFetcher(s client, d url, ImageConfig imageConfig) {
        this.client = client;
        this.url = url;
        this.imageConfig = imageConfig;
    }

    @Override
    public InputStream loadData(Priority priority) throws Exception {
        if (imageConfig.isIMPic) {
            mIMUrl = url.b();

            if (imageConfig.isIMSrcPic) {
                mIMUrl = mIMUrl.replace(ImageConfig.IMSRC, "");
                BitmapSize imageSize = BitmapUtils.getBitmapSizeByKey(mIMUrl, imageConfig.mWidht, imageConfig.mHeight);

                imageConfig.mWidht = imageSize.getWidth();
                imageConfig.mHeight = imageSize.getHeight();
            }

            PATokenManager.Token token = PATokenManager.getInstance().getToken(mIMUrl, imageConfig.mWidht, imageConfig.mHeight, imageConfig.isCut ? 1 : 2);
            String downloadUrl = "";

            if (token != null && "MY_SERVER".equalsIgnoreCase(token.getType())) {
                downloadUrl = token.getToken();
            } else {
                downloadUrl = PATokenManager.getInstance().getDownloadUrl(mIMUrl, imageConfig.mWidht, imageConfig.mHeight, imageConfig.isCut ? 1 : 2);
                downloadUrl = URLDecoder.decode(downloadUrl);

                if (!TextUtils.isEmpty(downloadUrl)) {
                    if (downloadUrl.contains("?")) {
                        downloadUrl = downloadUrl + "&coverid=";
                    } else {
                        downloadUrl = downloadUrl + "?coverid=";
                    }
                }
            }

            PALog.i("PAImage", "图片加载地址:" + downloadUrl);
            url = new d(downloadUrl, com.bumptech.glide.load.b.e.b);
        } else {
            PALog.i("PAImage", "图片加载地址:" + url.toString());
        }

        v.a_2 requestBuilder = new v.a_2().a(url.b());

        v request = requestBuilder.a();

        call = !(client instanceof s) ? client.a(request) : OkHttpInstrumentation.newCall3((s) client, request);
        x response = call.a();
        responseBody = response.h();

        /** 监听Glide 下载事件 **/
        if (responseBody instanceof PAImageResponseBody) {
            PAImageResponseBody progressBody = (PAImageResponseBody) responseBody;
            if (imageConfig.isIMPic && !TextUtils.isEmpty(mIMUrl)) {
                progressBody.setUrl(mIMUrl);
                progressBody.setIsNeedProgress(true);
            } else {
                progressBody.setUrl(url.b());
                progressBody.setIsNeedProgress(false);
            }
        }

        if (!response.d()) {
            PALog.w("paimage", "图片下载失败,code:" + response.c() + ",url:" + url.b());
            throw new IOException("paimage request faild code:" + response.c());
        }
        long contentLength = responseBody.contentLength();
        stream = b_2.a(responseBody.byteStream(), contentLength);
        return stream;
    }

    @Override
    public void cleanup() {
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
        return url.d();
    }

    @Override
    public void cancel() {
        e local = call;
        if (local != null) {
            local.b();
        }
    }
}
