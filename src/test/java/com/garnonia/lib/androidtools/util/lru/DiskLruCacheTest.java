/*
 * Exercises DiskLruCache with one value per entry. The put helper writes a string through an
 * Editor and then commits or aborts it. The read helper opens a Snapshot and decodes the stored
 * bytes as UTF-8, returning null when no committed entry exists. One test covers reopening,
 * aborted edits and removal; the other covers eviction under a tiny size limit.
 */
package com.garnonia.lib.androidtools.util.lru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/** Writing an entry and reading it back, as ComDiskCacheUtil does; aborted edits and eviction. */
public class DiskLruCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Slot 0 is the only value slot, since every cache here is opened with one value per entry.
     * abort discards the written bytes, so the entry keeps its last committed value.
     */
    private static void put(DiskLruCache cache, String key, String value, boolean commit) throws Exception {
        DiskLruCache.Editor editor = cache.edit(key);
        OutputStream out = editor.newOutputStream(0);
        out.write(value.getBytes("UTF-8"));
        out.close();
        if (commit) {
            editor.commit();
        } else {
            editor.abort();
        }
    }

    private static String read(DiskLruCache cache, String key) throws Exception {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        if (snapshot == null) {
            return null;
        }
        InputStream in = snapshot.getInputStream(0);
        byte[] buf = new byte[(int) snapshot.getLength(0)];
        int off = 0;
        // read is called in a loop because a single call may return fewer bytes than requested.
        while (off < buf.length) {
            off += in.read(buf, off, buf.length - off);
        }
        snapshot.close();
        return new String(buf, "UTF-8");
    }

    @Test
    public void writeThenReadBack() throws Exception {
        File dir = tmp.newFolder("cache");
        // The arguments are app version 1, one value per entry, and a maximum size of 1 MiB.
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 1024 * 1024);
        put(cache, "k1", "hello", true);
        // After flush, a second cache opened on the same directory finds the committed k1.
        cache.flush();
        assertEquals("hello", read(DiskLruCache.open(dir, 1, 1, 1024 * 1024), "k1"));

        put(cache, "k1", "changed", false);
        assertEquals("hello", read(cache, "k1"));
        put(cache, "k2", "never", false);
        assertNull(read(cache, "k2"));

        cache.remove("k1");
        assertNull(read(cache, "k1"));
    }

    @Test
    public void oldestEntryIsEvictedWhenFull() throws Exception {
        File dir = tmp.newFolder("small");
        // A 10-byte limit holds one six-byte value but not two (6 + 6 = 12 > 10). Committing "new"
        // therefore pushes the cache over its limit and evicts "old".
        DiskLruCache cache = DiskLruCache.open(dir, 1, 1, 10);
        put(cache, "old", "123456", true);
        new File(dir, "old.0").setLastModified(1000L);
        put(cache, "new", "abcdef", true);
        assertNull(read(cache, "old"));
        assertEquals("abcdef", read(cache, "new"));
    }
}
