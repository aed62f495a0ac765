/*
 * The memory side is an LruCache of drawables sized in KB; the disk side is a DiskLruCache that is
 * null if it failed to open, in which case every disk path returns early and only memory caching
 * works. Pictures enter memory through addBitmapToStoregeCache, which can also write a PNG to
 * disk, or through getBitmapFromDiskCache, which decodes a stored file and then puts it in memory.
 * Each memory key is also recorded under the workspace of its request, and destroying a workspace
 * evicts the keys that no other workspace holds. Workspace bookkeeping is synchronized on the
 * cache.
 */
package com.pingan.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.pingan.bitmapfun.entity.ImageWorkspace;
import com.pingan.bitmapfun.entity.LoadImage;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.log.PALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The two image caches: decoded pictures in memory, each held by the workspaces (screens) that
 * showed it, and picture files on disk in a {@link DiskLruCache}.
 */
public class ImageCache {

    private static final String TAG = "ImageCache";

    /** Where and how large the caches are. */
    public static class ImageCacheParams {
        public File diskCacheDir;
        /**
         * 50 MB for the disk cache.
         */
        public long diskCacheSize = 50L * 1024 * 1024;
        /**
         * In KB, as sizeOf counts, so the default is 5 MB.
         */
        public int memCacheSize = 5 * 1024;

        public ImageCacheParams(Context context, String uniqueName) {
            File base = context.getExternalCacheDir();
            // getExternalCacheDir returns null when shared storage is unavailable; the internal
            // cache directory is used then.
            if (base == null) {
                base = context.getCacheDir();
            }
            diskCacheDir = new File(base, uniqueName);
        }

        /** The memory cache gets this share (0.01 to 0.8) of the app's heap, counted in KB. */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("percent must be between 0.01 and 0.8");
            }
            // maxMemory is in bytes, so dividing by 1024 gives KB; e.g. 0.25 of a 64 MB heap is
            // 16384 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }

    public DiskLruCache mDiskLruCache;
    private final LruCache<String, BitmapDrawable> mMemoryCache;
    /**
     * ImageWorkspace has no equals or hashCode of its own, so workspaces are told apart by
     * identity, not by name.
     */
    private final Map<ImageWorkspace, Set<String>> mWorkspaces = new HashMap<ImageWorkspace, Set<String>>();

    public ImageCache(ImageCacheParams params) {
        mMemoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                Bitmap bitmap = value.getBitmap();
                // The cost is in KB, at least 1, so every entry counts against the limit; a
                // 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39.
                return bitmap == null ? 1 : Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        try {
            mDiskLruCache = DiskLruCache.open(params.diskCacheDir, params.diskCacheSize);
        } catch (IOException e) {
            // A failed open leaves mDiskLruCache null.
            PALog.e(TAG, "disk cache not available: " + e.getMessage());
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    /** The committed disk entry of the key, or null. */
    public DiskLruCache.Entry getCleanEntry(String key) {
        return mDiskLruCache == null ? null : mDiskLruCache.get(key);
    }

    /** Keeps the picture in memory for the request (when it allows memory caching). */
    public void addBitmapToStoregeCache(Bitmap bitmap, LoadImage loadImage, boolean toDisk) {
        if (bitmap == null || loadImage == null) {
            return;
        }
        String key = loadImage.getCacheKey();
        // A request that disallows memory caching skips both the memory cache and workspace
        // tracking.
        if (loadImage.isCacheMemoryAvailable()) {
            mMemoryCache.put(key, new BitmapDrawable(bitmap));
            addImageToWorkspace(key, loadImage.getImageWorksapce());
        }
        // An image already committed under the key is not rewritten.
        if (toDisk && mDiskLruCache != null && getCleanEntry(key) == null) {
            DiskLruCache.Editor editor = mDiskLruCache.edit(loadImage, true);
            OutputStream out = null;
            try {
                out = new FileOutputStream(editor.getFile());
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                // The stream is closed before the length is read and the file committed, and
                // nulled so that finally does not close it again.
                out.close();
                out = null;
                long length = editor.getFile().length();
                // The downloaded length and the full length are both the size of the written PNG.
                editor.commit(length, length, bitmap.getWidth(), bitmap.getHeight());
            } catch (IOException e) {
                // Abort deletes the partial file and frees the key's editor slot if this editor
                // held it.
                abort(editor);
            } finally {
                close(out);
            }
        }
    }

    /** Stores a copy of the file under the request's key (replacing an older one when toDisk). */
    public void addBitmapToStoregeCache(File file, LoadImage loadImage, boolean toDisk) {
        if (file == null || !file.isFile() || mDiskLruCache == null) {
            return;
        }
        // Without toDisk an existing entry is kept; with toDisk the copy replaces the entry on
        // commit.
        if (!toDisk && getCleanEntry(loadImage.getCacheKey()) != null) {
            return;
        }
        DiskLruCache.Editor editor = mDiskLruCache.edit(loadImage, true);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(editor.getFile());
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            out = null;
            // Width and height are read from the copied file, at index 0 and 1.
            int[] size = BitmapUtils.getBitmapSize(editor.getFile().getPath());
            editor.commit(file.length(), file.length(), size[0], size[1]);
        } catch (IOException e) {
            abort(editor);
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The picture stored under the request's key, scaled to the request's size when resize is
     * set, and kept in memory for the request; null when none is stored.
     */
    public Bitmap getBitmapFromDiskCache(LoadImage loadImage, boolean resize, boolean saveToDisk) {
        DiskLruCache.Entry entry = getCleanEntry(loadImage.getCacheKey());
        if (entry == null) {
            return null;
        }
        String path = entry.getCleanFile().getPath();
        Bitmap bitmap;
        if (resize) {
            bitmap = ImageResizer.decodeSampledBitmapFromFile(path, loadImage.getWidth(), loadImage.getHeight());
            bitmap = BitmapUtils.changeBitmapSize(loadImage.getWidth(), loadImage.getHeight(), loadImage.isCut(), bitmap);
        } else {
            // decodeFile returns null for an unreadable file, and that null passes through:
            // nothing is cached and null is returned.
            bitmap = BitmapFactory.decodeFile(path);
        }
        // toDisk is false because the picture came from disk, so it is only put in memory.
        addBitmapToStoregeCache(bitmap, loadImage, false);
        return bitmap;
    }

    public synchronized void addImageToWorkspace(String key, ImageWorkspace workspace) {
        if (workspace == null || key == null) {
            return;
        }
        Set<String> keys = mWorkspaces.get(workspace);
        if (keys == null) {
            keys = new HashSet<String>();
            mWorkspaces.put(workspace, keys);
        }
        keys.add(key);
    }

    public synchronized void startImageWorkspace(ImageWorkspace workspace) {
        // Registering a workspace that already exists keeps its keys.
        if (workspace != null && !mWorkspaces.containsKey(workspace)) {
            mWorkspaces.put(workspace, new HashSet<String>());
        }
    }

    /** Drops from memory the pictures that only this workspace held. */
    public synchronized void destoryImageWorksapce(ImageWorkspace workspace) {
        Set<String> keys = mWorkspaces.remove(workspace);
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            boolean heldElsewhere = false;
            // A key shared with another workspace stays; e.g. a key in A and B survives destroying
            // A and is removed when B is destroyed. Keys tracked by no workspace leave memory only
            // by LRU eviction.
            for (Set<String> other : mWorkspaces.values()) {
                if (other.contains(key)) {
                    heldElsewhere = true;
                    break;
                }
            }
            if (!heldElsewhere) {
                mMemoryCache.remove(key);
            }
        }
    }

    private static void abort(DiskLruCache.Editor editor) {
        try {
            editor.abort();
        } catch (IOException e) {
            // nothing to do
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
