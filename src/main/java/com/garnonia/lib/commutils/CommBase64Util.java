/*
 * Reads a whole file into a byte array sized from the file's length, and returns null for a null
 * path, a path that is not a regular file, or a read error.
 */
package com.garnonia.lib.commutils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the files the web plugins send as Base64.
 */
public class CommBase64Util {

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readContent(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked for, so the loop keeps reading until the
            // array is full or the stream ends.
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            // If the file shrank after its length was taken, only the bytes actually read are
            // returned, for example 90 of an expected 100.
            if (off < data.length) {
                byte[] read = new byte[off];
                System.arraycopy(data, 0, read, 0, off);
                return read;
            }
            return data;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }
}
