package com.garnonia.module.http;

import android.text.TextUtils;

import com.bumptech.glide.load.a.c;
import com.bumptech.glide.load.b.d;
import com.bumptech.glide.load.b.e;
import com.bumptech.glide.load.b.k;
import com.bumptech.glide.load.b.l;
import com.garnonia.module.paimageload.IPAImageSizeModel;

import java.io.InputStream;

import okhttp3.s;

public class PAImageGlideLoader implements l<IPAImageSizeModel, InputStream> {
    private final s client;
    private k<IPAImageSizeModel, d> modelCache;

    public PAImageGlideLoader(s client, k<IPAImageSizeModel,d> modelCache){
        this.client = client;
        this.modelCache = modelCache;
    }

    @Override
    public c<InputStream> getResourceFetcher(IPAImageSizeModel model, int width, int height) {
        d modelUrl = null;

        if (modelCache != null) {
            modelUrl = modelCache.a(model, width, height);
        }

        if (modelUrl == null) {
            String stringUrl = model.requestImageSizeUrl(width, height);
            if(TextUtils.isEmpty(stringUrl)){
                return null;
            }
            modelUrl = new d(stringUrl, e.b);
            if (modelCache != null) {
                modelCache.a(model, width, height, modelUrl);
            }
        }
        return new OkHttpStreamFetcher(client,modelUrl, model.getImageConfig());
    }

}
