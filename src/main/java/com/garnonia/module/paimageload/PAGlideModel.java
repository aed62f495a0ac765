package com.garnonia.module.paimageload;

import android.content.Context;

import com.bumptech.glide.d.a_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.h;
import com.bumptech.glide.load.engine.a.f;
import com.bumptech.glide.load.engine.b.j;
import com.bumptech.glide.request.b.k;
import com.garnonia.module.http.PAImageGlideFactory;
import com.pingan.core.im.log.PALog;

import java.io.InputStream;

/**
 * 全局配置模型，用于配置全局Glide参数
 */

public class PAGlideModel implements a_2 {
    @Override
    public void applyOptions(Context context, h builder) {
        // 设置View Tag使用的ID
        k.a(R.id.paimageload_tag_id);
        j calculator = new j(context);
        int defaultMemoryCacheSize = calculator.a();
        int defaultBitmapPoolSize = calculator.b();
        int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 1.5);
        int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 1.5);
        // memory cache set
        builder.a(new com.bumptech.glide.load.engine.b.h(customMemoryCacheSize));
        // bitmap pool set
        builder.a(new f(customBitmapPoolSize));
        // disk cache size set
        builder.a(new com.bumptech.glide.load.engine.b.f(context, 300 * 1024 * 1024));
        PALog.e("PAImage", "MODEL 设置成功");
    }

    @Override
    public void registerComponents(Context context, g_2 registry) {
        registry.a(IPAImageSizeModel.class, InputStream.class, new PAImageGlideFactory());
    }
}
