/*
 * Stores each entry as files in one directory and evicts by file modification time rather than by
 * any in-memory record. open checks its arguments and creates the directory. get marks each value
 * file as used by stamping its modified time, then opens streams over the files. An Editor writes
 * temp files, and commit renames them over the clean ones and then trims. flush and close do
 * nothing but trim. trimToSize sums every non-temp file in the directory, sorts the files oldest
 * first, and deletes whole entries until the total fits. get, edit, remove, size, flush, close and
 * commit all lock the cache instance.
 */
package com.garnonia.lib.androidtools.util.lru;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A size-bounded cache of files in one directory. Each key holds {@code valueCount} values,
 * stored as the files "key.0", "key.1"... An edit writes to "key.N.tmp" files that
 * {@link Editor#commit()} moves in place; {@link Editor#abort()} drops them. When the values
 * exceed {@code maxSize} bytes, the entries read or written longest ago are removed. Keys must
 * be plain file names (callers hash them).
 */
public final class DiskLruCache {

    private final File directory;
    private final int appVersion;
    /**
     * Number of files per key; every loop over an entry runs from index 0 to valueCount - 1, so
     * with 2 values a key uses key.0 and key.1.
     */
    private final int valueCount;
    /**
     * Bound in bytes on the sum of non-temp file lengths, checked after each commit, flush and
     * close rather than on every write.
     */
    private final long maxSize;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        this.directory = directory;
        this.appVersion = appVersion;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * Rejects a zero or negative size or value count. An existing directory is reused as it is, so
     * any files already in it count toward the size and can be evicted.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize and valueCount must be > 0");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskLruCache(directory, appVersion, valueCount, maxSize);
    }

    private File cleanFile(String key, int index) {
        return new File(directory, key + "." + index);
    }

    private File dirtyFile(String key, int index) {
        return new File(directory, key + "." + index + ".tmp");
    }

    /** The entry's values, or null when the key is absent. Reading counts as a use. */
    public synchronized Snapshot get(String key) throws IOException {
        // One stream is opened per value. When a later value is missing, the streams opened so far
        // are closed, so a partial entry holds no handles and reads as absent.
        InputStream[] ins = new InputStream[valueCount];
        long[] lengths = new long[valueCount];
        long now = System.currentTimeMillis();
        for (int i = 0; i < valueCount; i++) {
            File file = cleanFile(key, i);
            if (!file.isFile()) {
                for (int j = 0; j < i; j++) {
                    ins[j].close();
                }
                return null;
            }
            lengths[i] = file.length();
            // Stamping the time is what makes a read count as a use: trimToSize orders files by
            // last-modified time, so a file read now is evicted last.
            file.setLastModified(now);
            try {
                ins[i] = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                for (int j = 0; j < i; j++) {
                    ins[j].close();
                }
                return null;
            }
        }
        // The caller owns these streams and releases them through Snapshot.close.
        return new Snapshot(key, ins, lengths);
    }

    public synchronized Editor edit(String key) throws IOException {
        return new Editor(key);
    }

    /**
     * Returns true when at least one value file was deleted, so a key with only some of its values
     * present still reports true.
     */
    public synchronized boolean remove(String key) throws IOException {
        boolean removed = false;
        for (int i = 0; i < valueCount; i++) {
            File file = cleanFile(key, i);
            removed |= file.delete();
        }
        return removed;
    }

    /**
     * Recomputed from the directory on every call by summing every file whose name does not end in
     * .tmp, so unfinished edits do not count. For example, clean files of 300 and 500 bytes plus a
     * 200-byte temp give 800.
     */
    public synchronized long size() {
        long size = 0;
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().endsWith(".tmp")) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public File getDirectory() {
        return directory;
    }

    /** Values are written straight to their files: only the size bound is enforced here. */
    public synchronized void flush() throws IOException {
        trimToSize();
    }

    public synchronized void close() throws IOException {
        trimToSize();
    }

    /**
     * Deletes every file directly in the directory, temp files included, without taking the cache
     * lock; a subdirectory that is not empty stays.
     */
    public void delete() throws IOException {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Callers hold the cache lock. Example with maxSize 1000 and valueCount 1: files a.0 (600
     * bytes, oldest) and b.0 (700 bytes) total 1300, so a.0 is deleted, the size drops to 700, and
     * the loop stops before b.0.
     */
    private void trimToSize() {
        long size = size();
        if (size <= maxSize) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        List<File> list = new ArrayList<File>();
        for (File file : files) {
            if (!file.getName().endsWith(".tmp")) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : list) {
            if (size <= maxSize) {
                break;
            }
            String name = file.getName();
            // Strips the value index after the last dot, so "img.cache.1" gives the key
            // "img.cache"; every value of that key is then deleted together, so the whole entry
            // goes at once.
            String key = name.substring(0, name.lastIndexOf('.'));
            for (int i = 0; i < valueCount; i++) {
                File value = cleanFile(key, i);
                // The length is read before deleting; a value already removed on an earlier pass
                // over the same key has length 0, so it is not subtracted twice.
                size -= value.length();
                value.delete();
            }
        }
    }

    /** The values of one entry as read at {@link #get}. */
    public final class Snapshot {
        private final String key;
        private final InputStream[] ins;
        private final long[] lengths;

        private Snapshot(String key, InputStream[] ins, long[] lengths) {
            this.key = key;
            this.ins = ins;
            this.lengths = lengths;
        }

        public String getKey() {
            return key;
        }

        public InputStream getInputStream(int index) {
            return ins[index];
        }

        public long getLength(int index) {
            return lengths[index];
        }

        /**
         * Closes every stream and ignores failures; no element is null, because get builds a
         * snapshot only after opening every value.
         */
        public void close() {
            for (InputStream in : ins) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /** Writes the values of one entry. */
    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        /**
         * Opens the value's temp file, replacing any earlier unfinished write to it; nothing
         * written here is visible to get until commit renames it.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(dirtyFile(key, index));
        }

        /** Publishes the written values; a value that was not written keeps its old content. */
        public void commit() throws IOException {
            synchronized (DiskLruCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    File dirty = dirtyFile(key, i);
                    if (dirty.exists()) {
                        File clean = cleanFile(key, i);
                        // The clean file is deleted first because File.renameTo may not replace an
                        // existing target. A failed rename then leaves that value absent and
                        // throws, and later values stay uncommitted.
                        clean.delete();
                        if (!dirty.renameTo(clean)) {
                            throw new IOException("cannot commit " + clean);
                        }
                    }
                }
                // Eviction runs only after all values are in place, so the new files count toward
                // the size and, being the newest, are removed last.
                trimToSize();
            }
        }

        /**
         * Deletes the temp files without taking the cache lock. Clean values are untouched, so the
         * key's previous content stays readable.
         */
        public void abort() {
            for (int i = 0; i < valueCount; i++) {
                dirtyFile(key, i).delete();
            }
        }
    }
}
