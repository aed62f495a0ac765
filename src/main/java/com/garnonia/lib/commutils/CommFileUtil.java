package com.garnonia.lib.commutils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Storage paths and copying.
 */
public class CommFileUtil {

    /** The external storage root, without a trailing separator. */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** The app's external files directory, or its internal one when there is no external storage. */
    public static File getExternalFileDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }

    public static File getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /** A new file in the public pictures folder for saving an image, named by the time. */
    public static File getUserImageSaveFile(Context context) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** The file a camera capture for this user is written to, under the app's external files. */
    public static File getUserImageFile(Context context, long userId) {
        File dir = new File(getExternalFileDir(context), "images" + File.separator + userId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, System.currentTimeMillis() + ".jpg");
    }

    /** Copies the stream; both are closed afterwards. True when everything was copied. */
    public static boolean copy(InputStream in, OutputStream out) {
        return copy(in, out, true);
    }

    /** Copies the stream; closes both when close is set. True when everything was copied. */
    public static boolean copy(InputStream in, OutputStream out, boolean close) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (close) {
                closeQuietly(in);
                closeQuietly(out);
            }
        }
    }

    /** Copies the folder's files and sub folders into the target folder, which is created. */
    public static void copyFolder(String fromPath, String toPath) throws IOException {
        File from = new File(fromPath);
        File[] files = from.listFiles();
        if (files == null) {
            return;
        }
        File to = new File(toPath);
        if (!to.exists() && !to.mkdirs()) {
            throw new IOException("cannot create " + toPath);
        }
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                copyFolder(file.getPath(), target.getPath());
            } else {
                FileInputStream in = new FileInputStream(file);
                FileOutputStream out;
                try {
                    out = new FileOutputStream(target);
                } catch (IOException e) {
                    closeQuietly(in);
                    throw e;
                }
                if (!copy(in, out, true)) {
                    throw new IOException("cannot copy " + file.getPath());
                }
            }
        }
    }

    /** Extracts the zip into the target folder. */
    public static void unZipFiles(String zipPath, String targetPath) throws IOException {
        try {
            CommZipUtil.unzip(zipPath, targetPath, false);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
