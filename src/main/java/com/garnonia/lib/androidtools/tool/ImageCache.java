/*
 * Keeps decoded bitmaps in a least-recently-used map whose size budget is counted in bytes, and
 * decodes them through BitmapTool on a miss. Each loader builds a string key (the resource id as
 * text, the asset name, the file path, or the name plus requested width and height), looks it up,
 * and treats a recycled or zero-size entry as a miss before decoding and storing afresh. Once the
 * summed byte sizes pass the budget, the least recently used entries are evicted.
 */
package com.garnonia.lib.androidtools.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

public class ImageCache {
    private LruCache<String, Bitmap> cache;
    private Context context;

    public ImageCache(Context context) {
        this.context = context;
        // Cache size is an eighth of the app's memory class, in bytes
        final int maxMemory = 1024 * 1024 * ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() / 8;

        cache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts each entry in bytes to match the budget's unit; for example, a 100x50
                // ARGB_8888 bitmap has 400 row bytes, giving 400 * 50 = 20000.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        cache.put(key, bitmap);
    }

    public Bitmap getBitmapRes(int resourceID) {
        String key = String.valueOf(resourceID);
        Bitmap bitmap = getBitmap(key);
        // A recycled or zero-size bitmap left in the cache cannot be drawn, so it is replaced by a
        // fresh decode under the same key.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            bitmap = BitmapTool.getBitmap(context, resourceID);
            putBitmap(key, bitmap);
        }
        return bitmap;
    }

    public Bitmap getBitmapAsset(String assetName) {
        Bitmap bitmap = getBitmap(assetName);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            bitmap = BitmapTool.getBitmap(assetName, context.getAssets());
            putBitmap(assetName, bitmap);
        }
        return bitmap;
    }

    public Bitmap getBitmapFile(String file) {
        Bitmap bitmap = getBitmap(file);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            bitmap = BitmapTool.getBitmap(file);
            // A null decode result is returned to the caller but not stored.
            if (bitmap != null) {
                putBitmap(file, bitmap);
            }
        }
        return bitmap;
    }

    public Bitmap getBitmapAssetConsideringViewSize(String assetName, View showInView) {
        // Layout width and height may be MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than
        // pixels; these pass unchanged into the key and the decode.
        ViewGroup.LayoutParams params = showInView.getLayoutParams();
        return getBitmapAssetConsideringSize(assetName, params.width, params.height);
    }

    public Bitmap getBitmapAssetConsideringSize(String assetName, int setWidth, int setHeight) {
        // For example, "bg.png" at 200 by 100 gives "bg.png_200_100", so each size is cached apart
        // from the plain "bg.png" entry.
        String key = assetName + "_" + setWidth + "_" + setHeight;
        Bitmap bitmap = getBitmap(key);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            bitmap = BitmapTool.getBitmapConsideringSize(assetName, context.getAssets(), setWidth, setHeight);
            putBitmap(key, bitmap);
        }
        return bitmap;
    }

    public Bitmap getBitmapFileConsideringSize(String file, int setWidth, int setHeight) {
        String key = file + "_" + setWidth + "_" + setHeight;
        Bitmap bitmap = getBitmap(key);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            bitmap = BitmapTool.getBitmapConsideringSize(file, setWidth, setHeight);
            if (bitmap != null) {
                putBitmap(key, bitmap);
            }
        }
        return bitmap;
    }

    public void removeBitmap(String key) {
        if (!StringTool.isNull(key)) {
            cache.remove(key);
        }
    }

    public void removeBitmap(String assetName, int setWidth, int setHeight) {
        if (!StringTool.isNull(assetName)) {
            // Builds the same key format as the sized loaders, so it removes a sized asset or file
            // entry.
            String key = assetName + "_" + setWidth + "_" + setHeight;
            removeBitmap(key);
        }
    }

    public void clear() {
        // Entries are dropped from the map only; the bitmaps themselves are not recycled here.
        cache.evictAll();
    }
}
