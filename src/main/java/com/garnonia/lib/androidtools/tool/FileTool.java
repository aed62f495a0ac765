/*
 * Reads whole files as bytes or as UTF-8 lines, and replaces file contents. Failure is reported by
 * a null, an empty or partial list, or false, rather than by exceptions. A single eagerly created
 * instance is shared; it holds no state, so calls are independent. Each method opens its own
 * stream and closes it in finally through close, which swallows errors from closing.
 */
package com.garnonia.lib.androidtools.tool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Whole-file reading and writing.
 */
public class FileTool {

    private static final FileTool sInstance = new FileTool();

    public static FileTool getInstance() {
        return sInstance;
    }

    public boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    /** The file's bytes, or null when it cannot be read. */
    public byte[] readContent(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 8 KB chunks until read returns -1. A 20000-byte file takes three reads, of
            // 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** The file's lines (UTF-8); empty when it cannot be read. */
    public List<String> readContentByLine(String path) {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = null;
        try {
            // A missing file throws FileNotFoundException, which is an IOException, so the method
            // returns the empty list. readLine drops the line terminators.
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // lines read so far
        } finally {
            close(reader);
        }
        return lines;
    }

    /** Replaces the file's content; false when it cannot be written. */
    public boolean writeData(String path, byte[] data) {
        FileOutputStream out = null;
        try {
            // Missing parent directories are created first. getParentFile is null for a bare file
            // name, and the mkdirs result is not checked, so a failure surfaces as the IOException
            // from opening the stream.
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Opening without append truncates an existing file, so its content is replaced, not
            // extended.
            out = new FileOutputStream(path);
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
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
