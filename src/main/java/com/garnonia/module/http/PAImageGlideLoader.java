/*
 * Maps a model and a target size to a GlideUrl, checking the shared ModelCache first, and hands
 * the URL to a new OkHttpStreamFetcher along with the model's config.
 */
package com.garnonia.module.http;

import android.text.TextUtils;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.garnonia.module.paimageload.IPAImageSizeModel;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class PAImageGlideLoader implements ModelLoader<IPAImageSizeModel, InputStream> {
    private final OkHttpClient client;
    private ModelCache<IPAImageSizeModel, GlideUrl> modelCache;

    public PAImageGlideLoader(OkHttpClient client, ModelCache<IPAImageSizeModel,GlideUrl> modelCache){
        this.client = client;
        this.modelCache = modelCache;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(IPAImageSizeModel model, int width, int height) {
        GlideUrl modelUrl = null;

        // The cache is keyed by model, width and height, so the same model at another size asks
        // the model for a URL again.
        if (modelCache != null) {
            modelUrl = modelCache.get(model, width, height);
        }

        if (modelUrl == null) {
            String stringUrl = model.requestImageSizeUrl(width, height);
            if(TextUtils.isEmpty(stringUrl)){
                // When the model gives a null or empty URL, no fetcher is returned and nothing is
                // cached.
                return null;
            }
            modelUrl = new GlideUrl(stringUrl, Headers.DEFAULT);
            if (modelCache != null) {
                modelCache.put(model, width, height, modelUrl);
            }
        }
        return new OkHttpStreamFetcher(client,modelUrl, model.getImageConfig());
    }

}
