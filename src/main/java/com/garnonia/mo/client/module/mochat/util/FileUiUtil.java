package com.garnonia.mo.client.module.mochat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 文件路径与文件工具: the app's storage folders and the file checks and copies of the UI.
 */
public class FileUiUtil {

    /** returned by the save methods instead of a path */
    public static final String SAVE_FILE_STATUS_SYSTEM_ERROR = "save_file_system_error";
    public static final String SAVE_FILE_STATUS_SDCARD_ERROR = "save_file_sdcard_error";
    public static final String SAVE_FILE_STATUS_MEMORY_ERROR = "save_file_memory_error";

    /** public folder that saved pictures and QR codes are copied to */
    public static final String COPY_FILE_PATH = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + "mo";

    /** cache of avatars, backgrounds and cropped pictures; set by initAppStoragePath */
    public static String RESOURCE_USER_IMAGE_CACHE_PATH;

    private static final String CAPTURE_FILE = "capture_cache.jpg";
    /** bytes a copy must leave free */
    private static final long MIN_FREE_SPACE = 1024 * 1024;

    /**
     * Creates the storage folders once at start-up.
     */
    public static void initAppStoragePath(Context context) {
        RESOURCE_USER_IMAGE_CACHE_PATH = getAppStorageDir(context) + File.separator + "image";
        checkDirectory(new File(RESOURCE_USER_IMAGE_CACHE_PATH));
        checkDirectory(new File(getCompressPath(context)));
    }

    /**
     * The app's own folder on external storage, or its internal files folder without one.
     */
    public static String getAppStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** folder of compressed videos */
    public static String getCompressPath(Context context) {
        return getAppStorageDir(context) + File.separator + "video" + File.separator;
    }

    /**
     * Path the camera writes a chat photo to; getCaptureCacheFilePath reads it back.
     */
    public static String createCaptureCacheFilePath(Context context) {
        String path = getCaptureCacheFilePath(context);
        new File(path).delete();
        return path;
    }

    public static String getCaptureCacheFilePath(Context context) {
        return getAppStorageDir(context) + File.separator + "capture" + File.separator + CAPTURE_FILE;
    }

    /**
     * A capture file of the user, unique by the given time.
     */
    public static String getUserCaptureCacheFilePath(String userName, String time) {
        return RESOURCE_USER_IMAGE_CACHE_PATH + File.separator + "capture" + File.separator
                + (userName == null ? "" : userName.hashCode()) + "_" + time + ".jpg";
    }

    /**
     * Creates the folder with its parents if it is missing.
     */
    public static boolean checkDirectory(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean isFile(String path) {
        return path != null && path.length() > 0 && new File(path).isFile();
    }

    public static boolean isFileExists(String path) {
        return path != null && path.length() > 0 && new File(path).exists();
    }

    public static long getFileSize(String path) {
        return isFile(path) ? new File(path).length() : 0;
    }

    /**
     * e.g. 512 → "512B", 2048 → "2K", 1572864 → "1.5M".
     */
    public static String getFileSizeFormat(long size) {
        DecimalFormat format = new DecimalFormat("#.#");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024d) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024d * 1024)) + "M";
        }
        return format.format(size / (1024d * 1024 * 1024)) + "G";
    }

    /**
     * Size in MB, rounded half up to scale decimals: 1572864 with 1 → 1.5.
     */
    public static double getFileSizeFormat(long size, int scale) {
        return new BigDecimal(size / (1024d * 1024)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * A picture that cannot be decoded.
     */
    public static boolean isDamage(String path) {
        if (!isFile(path)) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth <= 0 || options.outHeight <= 0;
    }

    /**
     * By the file's GIF signature, not its name.
     */
    public static boolean isGifFile(String path) {
        if (!isFile(path)) {
            return false;
        }
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * "a/b.png" → "png"; "" without an extension.
     */
    public static String getExtensionName(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf(File.separatorChar);
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1) : "";
    }

    /**
     * Copies a picture into dir.
     *
     * @return the copy's path, or a SAVE_FILE_STATUS_* value
     */
    public static String copyImageFile2SdCard(String srcPath, String dir) {
        if (!isFile(srcPath)) {
            return SAVE_FILE_STATUS_SYSTEM_ERROR;
        }
        String status = checkTarget(dir, new File(srcPath).length());
        if (status != null) {
            return status;
        }
        String ext = isGifFile(srcPath) ? "gif" : "jpg";
        File target = new File(dir, "IMG_" + System.currentTimeMillis() + "." + ext);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            target.delete();
            return SAVE_FILE_STATUS_SYSTEM_ERROR;
        } finally {
            close(in);
            close(out);
        }
        return target.getAbsolutePath();
    }

    /**
     * Saves a QR code picture as dir/name.png.
     *
     * @param scan unused; the file is found by the media scanner
     * @return the file's path, or a SAVE_FILE_STATUS_* value
     */
    public static String saveBarCode(Bitmap bitmap, String name, String dir, boolean scan) {
        if (bitmap == null) {
            return SAVE_FILE_STATUS_SYSTEM_ERROR;
        }
        String status = checkTarget(dir, bitmap.getByteCount());
        if (status != null) {
            return status;
        }
        File target = new File(dir, name + ".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return SAVE_FILE_STATUS_SYSTEM_ERROR;
            }
        } catch (IOException e) {
            return SAVE_FILE_STATUS_SYSTEM_ERROR;
        } finally {
            close(out);
        }
        return target.getAbsolutePath();
    }

    /**
     * null when dir can take size more bytes.
     */
    private static String checkTarget(String dir, long size) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return SAVE_FILE_STATUS_SDCARD_ERROR;
        }
        File folder = new File(dir);
        if (!checkDirectory(folder)) {
            return SAVE_FILE_STATUS_SYSTEM_ERROR;
        }
        if (folder.getUsableSpace() < size + MIN_FREE_SPACE) {
            return SAVE_FILE_STATUS_MEMORY_ERROR;
        }
        return null;
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
