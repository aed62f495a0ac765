package com.garnonia.lib.androidtools.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache2 {
    private LruCache<String, Bitmap> cache;
    private Context context;

    public ImageCache2(Context context) {
        this.context = context;
        // Cache size is one eighth of the app's memory class, in bytes
        final int maxMemory = 1024 * 1024 * ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 8;

        cache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }

            // Loads a missing entry from the assets, using the key as the asset name
            @Override
            protected Bitmap create(String key) {
                // Runs on every miss; a null result goes back to the caller uncached, so the next
                // get tries again.
                Printer.instance.println("oncreate:" + key);
                return BitmapTool.getBitmap(key, ImageCache2.this.context.getAssets());
            }
        };
    }

    public Bitmap getBitmap(String key) {
        // Keys must be asset names, since a miss loads the key from the assets.
        return cache.get(key);
    }

}
