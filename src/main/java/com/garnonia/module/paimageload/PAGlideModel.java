/*
 * Glide module that enlarges the global memory cache and bitmap pool, sets the disk cache, and
 * registers the loader factory so that IPAImageSizeModel objects load as input streams.
 */
package com.garnonia.module.paimageload;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.ExternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.garnonia.mo.client.R;
import com.garnonia.module.http.PAImageGlideFactory;
import com.pingan.core.im.log.PALog;

import java.io.InputStream;

/**
 * 全局配置模型，用于配置全局Glide参数
 */

public class PAGlideModel implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 设置View Tag使用的ID
        ViewTarget.setTagId(R.id.paimageload_tag_id);
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        // Both sizes are 1.5 times Glide's computed default, truncated to int; for example, a
        // default of 20000000 bytes becomes 30000000.
        int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 1.5);
        // The disk cache set below sits in external cache storage and holds 300 * 1024 * 1024 =
        // 314572800 bytes.
        int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 1.5);
        // memory cache set
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        // bitmap pool set
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
        // disk cache size set
        builder.setDiskCache(new ExternalCacheDiskCacheFactory(context, 300 * 1024 * 1024));
        PALog.e("PAImage", "MODEL 设置成功");
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Each call registers a new factory, which uses the shared static OkHttp client but keeps
        // its own 300-entry URL cache.
        registry.register(IPAImageSizeModel.class, InputStream.class, new PAImageGlideFactory());
    }
}
