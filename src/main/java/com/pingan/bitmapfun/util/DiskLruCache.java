package com.pingan.bitmapfun.util;

import com.pingan.bitmapfun.entity.LoadImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * The image disk cache: one file per cache key, and for each an entry with the key of its source
 * (the image's URL or path), its downloaded and full length and its picture size. The entries
 * are kept in the "journal" file. When the files exceed the maximum size, those used longest ago
 * are removed.
 */
public class DiskLruCache {

    private static final String JOURNAL = "journal";

    private final File directory;
    private final long maxSize;
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(0, 0.75f, true);
    /** keys whose open editor writes the entry's own dirty file, which a download resumes from */
    private final Set<String> editing = new HashSet<String>();
    private long nextEditId;

    /** A stored image. */
    public final class Entry {
        private final String key;
        private final String srcKey;
        private long downloadLength;
        private long contentLength;
        private int width;
        private int height;

        Entry(String key, String srcKey) {
            this.key = key;
            this.srcKey = srcKey;
        }

        public String getKey() {
            return key;
        }

        public String getSrcKey() {
            return srcKey;
        }

        public int getWidth() {
            return width;
        }

        public int getHegiht() {
            return height;
        }

        public long getDownloadLength() {
            return downloadLength;
        }

        public long getContentLength() {
            return contentLength;
        }

        public File getCleanFile() {
            return new File(directory, key);
        }

        public File getDirtyFile() {
            return new File(directory, key + ".tmp");
        }
    }

    /** Writes one image; nothing is visible before {@link #commit}. */
    public final class Editor {
        private final Entry entry;
        private final File dirtyFile;

        Editor(Entry entry) {
            this.entry = entry;
            // a second editor of the same key writes a file of its own
            this.dirtyFile = editing.add(entry.key) ? entry.getDirtyFile()
                    : new File(directory, entry.key + "." + (nextEditId++) + ".tmp");
        }

        private void release() {
            if (dirtyFile.equals(entry.getDirtyFile())) {
                editing.remove(entry.key);
            }
        }

        public File getFile() {
            return dirtyFile;
        }

        public void commit(long downloadLength, long contentLength, int width, int height) throws IOException {
            synchronized (DiskLruCache.this) {
                release();
                File clean = entry.getCleanFile();
                clean.delete();
                if (!dirtyFile.renameTo(clean)) {
                    throw new IOException("cannot commit " + clean);
                }
                entry.downloadLength = downloadLength;
                entry.contentLength = contentLength;
                entry.width = width;
                entry.height = height;
                entries.put(entry.key, entry);
                trimToSize();
                writeJournal();
            }
        }

        public void abort() throws IOException {
            synchronized (DiskLruCache.this) {
                release();
                dirtyFile.delete();
            }
        }
    }

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
    }

    public static DiskLruCache open(File directory, long maxSize) throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, maxSize);
        cache.readJournal();
        return cache;
    }

    public File getDirectory() {
        return directory;
    }

    /**
     * An editor for the request's cache key. A download that is not to be kept (canSaveToDisk
     * false) still goes through the cache file, so that it can be decoded.
     */
    public synchronized Editor edit(LoadImage loadImage, boolean canSaveToDisk) {
        Entry entry = new Entry(loadImage.getCacheKey(), loadImage.getSrcKey());
        return new Editor(entry);
    }

    /** The committed entry of the key, or null. */
    public synchronized Entry get(String key) {
        Entry entry = entries.get(key);
        if (entry != null && !entry.getCleanFile().isFile()) {
            entries.remove(key);
            return null;
        }
        return entry;
    }

    public synchronized boolean remove(String key) {
        Entry entry = entries.remove(key);
        if (entry != null) {
            entry.getCleanFile().delete();
            writeJournal();
            return true;
        }
        return false;
    }

    /** Every stored size of the image at the URL or path. */
    public synchronized List<Entry> getAllImageByScrUrl(String srcUrl) {
        String srcKey = Utils.hashKeyForDisk(srcUrl);
        List<Entry> result = new ArrayList<Entry>();
        for (Entry entry : new ArrayList<Entry>(entries.values())) {
            if (srcKey.equals(entry.srcKey) && entry.getCleanFile().isFile()) {
                result.add(entry);
            }
        }
        return result;
    }

    /** The stored size of the image with the most pixels, or null. */
    public synchronized Entry getMostBigImage(String srcUrl) {
        Entry biggest = null;
        for (Entry entry : getAllImageByScrUrl(srcUrl)) {
            if (biggest == null || (long) entry.width * entry.height > (long) biggest.width * biggest.height) {
                biggest = entry;
            }
        }
        return biggest;
    }

    private void trimToSize() {
        long size = 0;
        for (Entry entry : entries.values()) {
            size += entry.getCleanFile().length();
        }
        // the map iterates from the entry used longest ago
        List<Entry> order = new ArrayList<Entry>(entries.values());
        for (Entry entry : order) {
            if (size <= maxSize) {
                break;
            }
            size -= entry.getCleanFile().length();
            entry.getCleanFile().delete();
            entries.remove(entry.key);
        }
    }

    private void readJournal() {
        File journal = new File(directory, JOURNAL);
        if (!journal.isFile()) {
            return;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(journal));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length != 6) {
                    continue;
                }
                Entry entry = new Entry(parts[0], parts[1]);
                entry.downloadLength = Long.parseLong(parts[2]);
                entry.contentLength = Long.parseLong(parts[3]);
                entry.width = Integer.parseInt(parts[4]);
                entry.height = Integer.parseInt(parts[5]);
                if (entry.getCleanFile().isFile()) {
                    entries.put(entry.key, entry);
                }
            }
        } catch (IOException | NumberFormatException e) {
            entries.clear();
        } finally {
            close(reader);
        }
    }

    private void writeJournal() {
        Writer writer = null;
        try {
            writer = new FileWriter(new File(directory, JOURNAL));
            for (Entry e : entries.values()) {
                writer.write(e.key + " " + e.srcKey + " " + e.downloadLength + " " + e.contentLength + " "
                        + e.width + " " + e.height + "\n");
            }
        } catch (IOException e) {
            // the entries stay in memory; the journal is rebuilt on the next commit
        } finally {
            close(writer);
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
