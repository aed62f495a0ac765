/*
 * Works out and creates the app's storage folders, and offers helpers for copying, hashing, sizing
 * and probing files. initAppStoragePath sets ROOT_PATH first, then the shared copy, cache and
 * download folders, then per-user folders under ROOT_PATH named after the logged-in user or
 * "temp". The path fields are plain static state. Every call to initLoginStoragePath, including
 * the calls made by the image and capture path getters, moves the per-user folders of all callers
 * to the user it is given. Storage is chosen in this order: the app external files dir, writable
 * external storage, the writable sibling volume with the most free space, then the app cache dir.
 */
package com.pingan.paimkit.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Movie;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FileKitUtil {
    private static final String TAG = "FileKitUtil";

    /**
     * 存放应用数据的目录
     */
    public static String ROOT_PATH = null;
    /**
     * 公共资源缓存存放路径
     */
    public static String RESOURCE_COMMON_CACHE_PATH = null;
    /**
     * 用户文件缓存存放位置
     */
    public static String RESOURCE_USER_FILE_CACHE_PATH = null;
    public static String RESOURCE_USER_IMAGE_CACHE_PATH = null;
    public static String RESOURCE_USER_DB_CACHE_PATH = null;
    public static String RESOURCE_USER_RECORD_CACHE_PATH = null;
    public static String RESOURCE_USER_VIDEO_CACHE_PATH = null;
    /**
     * Holds the DCIM/camera folder under external storage; initCopyFilePath sets and creates it.
     */
    public static String COPY_FILE_PATH = null;
    /**
     * 存放下载文件的位置
     */
    public static String RESOURCE_DOWNLOAD_PATH = null;

    /**
     * Order matters here. ROOT_PATH must be set before initCommonCache and initLoginStoragePath,
     * because both build their paths on it. When no username is logged in, the per-user folders go
     * under ROOT_PATH/temp.
     */
    public static void initAppStoragePath(Context context) {
        ROOT_PATH = getAppStorageDir(context);
        initCopyFilePath();
        initCommonCache(context);
        String username = PMDataManager.getInstance().getUsername();
        initLoginStoragePath(TextUtils.isEmpty(username) ? "temp" : username);
    }

    /**
     * Builds <external storage>/DCIM/camera, using the volume found by getSDCardDir as the
     * fallback base, and creates the folder with its parents.
     */
    private static void initCopyFilePath() {
        COPY_FILE_PATH = Environment.getExternalStorageDirectory().toString();
        if (COPY_FILE_PATH == null) {
            COPY_FILE_PATH = getSDCardDir();
        }
        COPY_FILE_PATH = COPY_FILE_PATH + File.separator + "DCIM" + File.separator + "camera";
        new File(COPY_FILE_PATH).mkdirs();
    }

    private static void initCommonCache(Context context) {
        if (ROOT_PATH != null) {
            RESOURCE_COMMON_CACHE_PATH = ROOT_PATH + File.separator + ".resource";
        }
        // isDir is true here, so getStorageDir falls back to the app cache dir when no writable
        // storage is found.
        RESOURCE_DOWNLOAD_PATH = getStorageDir(context, true) + File.separator + "download";
        new File(RESOURCE_COMMON_CACHE_PATH).mkdirs();
        new File(RESOURCE_DOWNLOAD_PATH).mkdirs();
    }

    /**
     * Points the five per-user fields at ROOT_PATH/<pabbEmp>/database, file, image, record and
     * video, and creates each folder. For example, ROOT_PATH /a and user bob give /a/bob/image. If
     * ROOT_PATH is null, nothing is changed and the previous values stay.
     */
    public static void initLoginStoragePath(String pabbEmp) {
        PALog.e("DEMO", "登录初始化:root?" + pabbEmp + ROOT_PATH);
        if (ROOT_PATH != null) {
            RESOURCE_USER_DB_CACHE_PATH = ROOT_PATH + File.separator + pabbEmp
                    + File.separator + "database";
            RESOURCE_USER_FILE_CACHE_PATH = ROOT_PATH + File.separator + pabbEmp
                    + File.separator + "file";
            RESOURCE_USER_IMAGE_CACHE_PATH = ROOT_PATH + File.separator + pabbEmp
                    + File.separator + "image";
            RESOURCE_USER_RECORD_CACHE_PATH = ROOT_PATH + File.separator + pabbEmp
                    + File.separator + "record";
            RESOURCE_USER_VIDEO_CACHE_PATH = ROOT_PATH + File.separator + pabbEmp
                    + File.separator + "video";
            new File(RESOURCE_USER_DB_CACHE_PATH).mkdirs();
            new File(RESOURCE_USER_FILE_CACHE_PATH).mkdirs();
            new File(RESOURCE_USER_IMAGE_CACHE_PATH).mkdirs();
            new File(RESOURCE_USER_RECORD_CACHE_PATH).mkdirs();
            new File(RESOURCE_USER_VIDEO_CACHE_PATH).mkdirs();
            PALog.e("DEMO", "登录成功 ：" + RESOURCE_USER_RECORD_CACHE_PATH);
        }
    }

    /**
     * Re-runs the whole initialisation on each call so the path follows the current login. It then
     * makes sure the record folder exists; checkDirectory throws RuntimeException if the folder
     * cannot be created.
     */
    public static String getUserRecordCacheDir() {
        initAppStoragePath(AppGlobal.getInstance().getApplicationContext());
        checkDirectory(new File(RESOURCE_USER_RECORD_CACHE_PATH));
        return RESOURCE_USER_RECORD_CACHE_PATH;
    }

    /**
     * Side effect: this switches every per-user path field to this username, not only the image
     * folder.
     */
    public static String getUserImageCacheDir(String username) {
        initLoginStoragePath(username);
        return RESOURCE_USER_IMAGE_CACHE_PATH;
    }

    /**
     * 获取登录用户拍照保存路径
     */
    public static String getLoginUserCaptureCacheFilePath() {
        String loginUser = PMDataManager.getInstance().getUsername();
        String imageCacheDirPath = getUserImageCacheDir(loginUser);
        String captureCacheFilePath = imageCacheDirPath + File.separator + "captureTemp.jpg";
        return captureCacheFilePath;
    }

    /**
     * 获取某个用户拍照保存路径
     */
    public static String getUserCaptureCacheFilePath(String username) {
        String imageCacheDirPath = getUserImageCacheDir(username);
        String captureCacheFilePath = imageCacheDirPath + File.separator + "captureTemp.jpg";
        return captureCacheFilePath;
    }

    public static String getUserCaptureCacheFilePath(String username, String fileName) {
        String imageCacheDirPath = getUserImageCacheDir(username);
        // Example: image folder /a/bob/image and fileName "42" give
        // /a/bob/image/capture_temp_42.jpg.
        return imageCacheDirPath + File.separator + "capture_temp_" + fileName + ".jpg";
    }

    /**
     * Makes sure a directory exists at folder. An existing directory is left alone. A plain file
     * with the same name is deleted and replaced by a directory. Any failed mkdirs throws
     * RuntimeException.
     */
    public static void checkDirectory(File folder) {
        if (folder.exists()) {
            if (folder.isDirectory()) {
                return;
            }
            // 先删除同名文件再创建目录，失败则抛出异常
            folder.delete();
            if (!folder.mkdirs()) {
                throw new RuntimeException("create file(" + folder + ") fail.");
            }
        } else if (!folder.mkdirs()) {
            throw new RuntimeException("create file(" + folder + ") fail.");
        }
    }

    /**
     * 获取程序集中在手机内存卡存放的路径(该路径在程序删除的时候会被删除)
     */
    public static String getAppStorageDir(Context context) {
        // Prefers the app-specific external files dir. When the system gives none, it falls back
        // to getStorageDir.
        String storagePath = "";
        File filepath = context.getExternalFilesDir(null); //path is " sdcard/Android/data/<application package>/files"，这个路径在这个包卸载后自动删除
        if (filepath == null) {
            storagePath = getStorageDir(context);
        } else {
            storagePath = filepath.getAbsolutePath();
            PALog.i(TAG, "项目存储路径采用系统给的路径地址  storageDirectory:" + storagePath);
        }
        return storagePath;
    }

    public static String getStorageDir(Context context) {
        return getStorageDir(context, true);
    }

    /**
     * Returns <external storage>/pingan/pachat when external storage is writable. Otherwise it
     * uses the same subpath under the volume found by getSDCardDir, and failing that the app cache
     * dir. With isDir false, that last case returns null instead.
     */
    public static String getStorageDir(Context context, boolean isDir) {
        String storageDirectory = null;
        String directory = Environment.getExternalStorageDirectory().toString();
        File sdCardFile = new File(directory);
        if (!sdCardFile.canWrite()) {// 判断手机sdcard路径是否可写
            // 尝试采用查询的方式找到可用的路径地址
            String sdPath = getSDCardDir();
            if (sdPath != null) {
                storageDirectory = sdPath + File.separator + "pingan" + File.separator + "pachat";
                PALog.i(TAG, "项目存储路径采用自动找寻可用存储空间的方式   storageDirectory:" + storageDirectory);
            } else {// 没有可用的存储卡时，采用应用缓存目录
                if (isDir) {
                    PALog.e(TAG, "没有找到可用的存储路径  采用cachedir");
                    storageDirectory = context.getCacheDir().toString();
                }
            }
        } else {
            storageDirectory = directory + File.separator + "pingan" + File.separator + "pachat";
            PALog.i(TAG, "项目存储路径采用sdcard的地址   storageDirectory:" + storageDirectory);
        }
        return storageDirectory;
    }

    public static boolean isFile(String path) {
        if (path != null) {
            File file = new File(path);
            return file.isFile();
        }
        return false;
    }

    /**
     * Scans the folders beside the external storage directory and keeps the writable one with the
     * most free space. A volume must report more than 0 bytes to win, so entries where
     * getSDFreeSize fails with -1 are never picked. Returns null when no entry qualifies.
     */
    private static String getSDCardDir() {
        String path = null;
        File sdcardDir = Environment.getExternalStorageDirectory();
        sdcardDir = sdcardDir.getParentFile();
        File[] files = sdcardDir.listFiles();
        if (files != null) {
            long sdcardsize = 0;
            for (File file : files) {
                if (file.canWrite()) {
                    String filepath = file.getAbsolutePath();
                    long tempsize = getSDFreeSize(filepath);
                    if (tempsize > sdcardsize) {
                        sdcardsize = tempsize;
                        path = filepath;
                    }
                }
            }
        }
        return path;
    }

    /**
     * 计算指定目录所在存储上的剩余空间
     */
    public static long getSDFreeSize(String folder) {
        // The folder is created first because StatFs needs an existing path. Free space is
        // available blocks times block size; for example, 1000 blocks of 4096 bytes give
        // 4,096,000. Any failure returns -1 rather than 0.
        long freeSpace = 0;
        try {
            File path = new File(folder);
            if (!path.exists()) {
                path.mkdirs();
            }
            StatFs stat = new StatFs(folder);
            // 获取Block的Size
            long blockSize = stat.getBlockSize();
            // 获取可供程序使用的Block
            long availableBlocks = stat.getAvailableBlocks();
            freeSpace = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
            PALog.i(TAG, "httpFrame " + "threadName:" + Thread.currentThread().getName() + " getSDFreeSize  无法计算文件夹大小 folderPath:" + folder);
            return -1;
        }
        return freeSpace;
    }

    /**
     * Returns the text after the last '/'; for example, /x/y/a.png gives a.png. A path with no
     * slash comes back whole, and null or an empty string gives null.
     */
    public static String getFileName(String srcPath) {
        return srcPath != null && srcPath.length() > 0 ? srcPath.substring(srcPath.lastIndexOf("/") + 1, srcPath.length()) : null;
    }

    /**
     * Status strings that copyImageFile2SdCard returns in place of a path. Callers must compare
     * the result against these before treating it as a file path.
     */
    public static String SAVE_FILE_STATUS_MEMORY_ERROR = "MEMORY_ERROR";
    public static String SAVE_FILE_STATUS_SDCARD_ERROR = "SDCARD_ERROR";
    public static String SAVE_FILE_STATUS_SYSTEM_ERROR = "SYSTEM_ERROR";
    public static String IMAGE_TYPE_JPEG = "jpg";

    public static String copyImageFile2SdCard(String srcPath, String destDir) {
        String destPath = null;
        if (TextUtils.isEmpty(srcPath)) {
            return destPath;
        }
        if (destDir == null || "".equals(destDir.trim())) {
            destPath = SAVE_FILE_STATUS_SDCARD_ERROR;
            return destPath;
        }

        File src = new File(srcPath);
        boolean makeDirFlag = makeDir(destDir);
        // A -1 from getSDFreeSize makes this check true, so an unreadable volume also reports
        // MEMORY_ERROR.
        if (!makeDirFlag || src.length() >= getSDFreeSize(destDir)) {
            destPath = SAVE_FILE_STATUS_MEMORY_ERROR;
            return destPath;
        }

        File dest = new File(destDir + File.separator + getFileName(srcPath) + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];

            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            destPath = dest.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            destPath = SAVE_FILE_STATUS_SYSTEM_ERROR;
        } finally {
            // Closes both streams whatever happened. The output is flushed before closing so
            // buffered bytes reach the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return destPath;
    }

    /**
     * Returns true if dir is already a directory; otherwise returns the result of creating it with
     * its parents.
     */
    private static boolean makeDir(String dir) {
        File file = new File(dir);
        return file.isDirectory() ? true : file.mkdirs();
    }


    /**
     * Streams the file through MD5 in 1 KB chunks and returns 32 lowercase hex digits. A path that
     * is not a regular file, or any read error, gives null.
     */
    public static String getFileMD5(String filePath) {
        String md5 = null;
        File mFile = new File(filePath);
        if (mFile.isFile()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(mFile);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
                return md5;
            }
            // Reached only after the loop has finished and the stream is closed, because the catch
            // block returns early.
            md5 = bytesToHexString(digest.digest());
        }
        return md5;
    }

    // 字节数组转化成16进制字符串
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder("");
        String tempStr = null;
        // Null or empty input gives null, not an empty string.
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF drops sign extension, so byte -1 gives "ff" rather than
                // "ffffffff". Single-digit values get a leading zero; for example, 10 gives "0a".
                tempStr = Integer.toHexString(bytes[i] & 0xFF);
                if (tempStr.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(tempStr);
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns File.length for an existing regular file. An empty path, a path that is not a file,
     * or a failure to open the file gives 0.
     */
    public static long getFileSize(String filePath) {
        long size = 0;
        if (!TextUtils.isEmpty(filePath) && isFile(filePath)) {
            File f = new File(filePath);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                size = f.length();
                if (fis != null) {
                    fis.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Unit codes for getFileSizeFormat. Each code is the number of times the size is divided by
     * 1024.
     */
    public static class FileSizeType {
        public static final int BB = 0;
        public static final int KB = 1;
        public static final int MB = 2;
        public static final int GB = 3;
    }

    /**
     * Divides by 1024 once per unit step, then rounds to two decimals through a US-locale format
     * so the decimal point is always '.' for Double.valueOf. For example, 1536 with KB gives 1.5.
     * An unknown type returns 0.
     */
    public static double getFileSizeFormat(long size, int type) {
        double result = 0;

        double b = size;
        DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        switch (type) {
            case FileSizeType.BB:
                result = Double.valueOf(df.format(b));
                break;
            case FileSizeType.KB:
                result = Double.valueOf(df.format(b / 1024));
                break;
            case FileSizeType.MB:
                result = Double.valueOf(df.format(b / 1024 / 1024));
                break;
            case FileSizeType.GB:
                result = Double.valueOf(df.format(b / 1024 / 1024 / 1024));
                break;
        }
        return result;
    }

    /**
     * Returns the size in whole KB, truncated; for example, 2047 bytes gives 1. A missing file has
     * length 0 and gives 0.
     */
    public static int getVideoSize(String path) {
        int size = 0;
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            long realSize = file.length();
            size = (int) (realSize / 1024);
        }
        return size;
    }

    @SuppressLint("NewApi")
    public static int getVideoDuration(String path) {
        int duration = 0;
        if (!TextUtils.isEmpty(path)) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            String durationStr = null;
            try {
                retr.setDataSource(path);
                durationStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    retr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            long durations = Long.parseLong(TextUtils.isEmpty(durationStr) ? "0" : durationStr) / 1000;
            long hours = durations / (60 * 60);
            long minutes = (durations - hours * (60 * 60)) / 60;
            // The whole duration is returned in seconds. For example, 3725 s gives 3725.
            duration = (int) durations;
        }
        return duration;
    }

    /**
     * Reads the whole file into memory and treats it as a GIF when Movie.decodeByteArray can
     * decode it. An empty path, a path that is not a file, or an IO error gives false. Memory use
     * grows with the file size.
     */
    public static boolean isGifFile(String path) {
        boolean result = false;
        if (!TextUtils.isEmpty(path) && isFile(path)) {
            InputStream in = null;
            ByteArrayOutputStream out = null;
            try {
                in = new BufferedInputStream(new FileInputStream(new File(path)), 16 * 1024);
                out = new ByteArrayOutputStream(1024);
                byte[] temp = new byte[1024];
                int size = 0;
                while ((size = in.read(temp)) >= 0) {
                    out.write(temp, 0, size);
                }
                byte[] gifData = out.toByteArray();
                Movie movie = Movie.decodeByteArray(gifData, 0, gifData.length);
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                return movie != null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return result;
    }

}
