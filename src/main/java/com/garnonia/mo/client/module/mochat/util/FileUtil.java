/*
 * Provides static file helpers for the chat module. They compute an MD5 fingerprint of a file as
 * lowercase hex, look up a file's size, and delete single files or every file under a directory
 * tree. Failures come back as return values (null, 0 or false) rather than exceptions, and the
 * delete helpers log each outcome through PALog.
 */
package com.garnonia.mo.client.module.mochat.util;

import com.pingan.core.im.log.PALog;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * 文件操作类
 */
public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();

    /**
     * 获取文件的MD5值
     * @param filePath
     * @return String
     */
    public static String getFileMD5(String filePath) {
        File file = new File(filePath);
        String md5Value = null;
        // Only regular files are read, so a missing path or a directory returns null.
        if (file.isFile()) {
            MessageDigest digest;
            FileInputStream in = null;
            // The file is read in 1 KB chunks so memory use does not grow with file size.
            byte buffer[] = new byte[1024];
            int len;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                // len is the count actually read, which can be less than 1024 on the last chunk,
                // and only that many bytes enter the digest.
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
                // Returning here on any failure also keeps digest from being used while possibly
                // unassigned below.
                return md5Value;
            }
            // MD5 yields 16 bytes, so a successful result is 32 hex characters.
            md5Value = bytesToHexString(digest.digest());
        }
        return md5Value;
    }

    /**
     * 将字节数组转换为十六进制字符串
     * @param src
     * @return String
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes 255 and
            // prints as ff instead of ffffffff.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero so each byte takes two characters; 10 prints
            // as 0a.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 获取文件大小
     * @param path
     * @return long
     */
    public static long getFileSize(String path) {
        // Stays 0 when the path does not exist or when opening or querying fails. A directory
        // exists but cannot be opened as a stream, so it also gives 0.
        long size = 0;

        try {
            File file = new File(path);
            if (file != null && file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                try {
                    // On a freshly opened file stream, available() reports the bytes left to read,
                    // which here is the whole file.
                    size = fis.available();
                } finally {
                    fis.close();
                }
            }
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * 删除指定目录下的所有文件（包括子目录中的文件）
     *
     * @param sPath
     *            目录路径
     * @return 删除成功返回 true，否则返回 false。
     */
    public static boolean deleteDirectoryInerFile(String sPath) {
        // Rejects null, the empty string, and the literal text "null" in any letter case.
        if ((sPath == null) || ("null".equalsIgnoreCase(sPath)) || (sPath.length() == 0)
                || (sPath.isEmpty()) || ("".equals(sPath))) {
            return false;
        } else {
            // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
            if (!sPath.endsWith(File.separator)) {
                sPath = sPath + File.separator;
            }

            File dirFile = new File(sPath);
            // 如果dir对应的文件不存在，或者不是一个目录，则退出
            if (!dirFile.exists() || !dirFile.isDirectory()) {
                // A missing path, or one that is a plain file, is refused with false.
                PALog.e(TAG, "httpFrame  threadName:"
                        + Thread.currentThread().getName() + " 删除目录失败"   + sPath + "目录不存在！");
                return false;
            }
            boolean flag = true;
            // 删除文件夹下的所有文件(包括子目录中的文件)
            File[] files = dirFile.listFiles();
            // Only files are deleted. Subdirectories are descended into but left in place, and so
            // is sPath itself. The loop stops at the first failure, leaving later entries
            // untouched. An empty directory returns true.
            for (int i = 0; i < files.length; i++) {
                // 删除子文件
                if (files[i].isFile()) {
                    flag = deleteFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                } // 递归处理子目录
                else {
                    flag = deleteDirectoryInerFile(files[i].getAbsolutePath());
                    if (!flag)
                        break;
                }
            }
            if (!flag) {
                PALog.e(TAG, "httpFrame  threadName:"
                        + Thread.currentThread().getName() + " 删除目录失败");
                return false;
            }
        }
        return true;
    }
    
    public static boolean deleteFile(String filePath) {
    	// The log labels the item as an ordinary file rather than a temporary one.
    	return deleteFile(filePath, false);
    }

    /**
     * 删除单个文件
     *
     * @param filePath
     *            被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteFile(String filePath, boolean isTemp) {
    	boolean result = false;
    	// A null path returns false without logging anything.
    	if(filePath != null){
    		String typeName = "文件";
    		// isTemp only changes the wording of the log message.
    		if(isTemp){
    			typeName = "临时文件";
    		}
    		File file = new File(filePath);
        	// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        	if (file.isFile() && file.exists() && file.delete()) {
        		PALog.i(TAG, "httpFrame  threadName:"
        				+ Thread.currentThread().getName() + " 删除单个"
        				+ typeName + ":" + filePath + "成功！");
        		result = true;
        	} else {
        		PALog.e(TAG, "httpFrame  threadName:"
        				+ Thread.currentThread().getName() + " 删除单个"
        				+ typeName + ":" + filePath + "失败！");
        		result = false;
        	}
    	}

        return result;
    }
}
