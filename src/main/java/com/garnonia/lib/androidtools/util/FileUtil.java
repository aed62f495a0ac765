/*
 * Reads file facts from a path: existence, size and an MD5 digest rendered as lowercase hex.
 * getFileMD5 streams the file into MessageDigest and hands the digest to bytesToHexString.
 * Failures are folded into return values (null, 0 or false) instead of exceptions.
 */
package com.garnonia.lib.androidtools.util;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * 获取文件的MD5值.
     * @param path 文件路径
     * @return 文件的MD5值
     */
    public static String getFileMD5(String path) {
        String md5 = null;
        File file = new File(path);

        // Directories and missing paths return null before any stream is opened.
        if(!file.isFile()) {
            return md5;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);

            // Reads in 1024-byte chunks and feeds only the len bytes actually read, so a short
            // last chunk is hashed correctly; the 16-byte digest becomes 32 hex chars.
            while((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        }catch (Exception e){
            e.printStackTrace();
            // Any open, read or digest failure returns null.
            return md5;
        }
        md5 = bytesToHexString(digest.digest());
        return md5;
    }

    public static String bytesToHexString(byte[] src){
        String stmp;
        StringBuilder sb = new StringBuilder("");
        if (src != null && src.length > 0) {
            for (int n = 0; n < src.length; n++) {
                // One-digit bytes get a leading '0', and null or empty input returns null.
                stmp = Integer.toHexString(src[n] & 0xFF);
                sb.append((stmp.length() == 1) ? 0 : "");
                sb.append(stmp);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * 取得文件大小
     *
     * @param filePath 文件路径
     * @return long
     */
    public static long getFileSize(String filePath) {
        long result = 0;
        FileInputStream fis = null;
        try {
            File file = new File(filePath);
            if ((file != null) && file.exists()) {
                fis = new FileInputStream(file);
                // The size is the int from available() on a fresh stream; a missing file or a
                // failed open leaves 0, and the finally block closes the stream.
                result = fis.available();
            }
        } catch (Exception e) {
            return result;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return result;
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return boolean
     */
    public static boolean isExists(String filePath) {
        // Null or blank paths return false without touching the file system.
        if(filePath != null && !"".equals(filePath.trim())) {
            File file = new File(filePath);
            return  file.exists();
        }
        return false;
    }
}
