/*
 * Packs a file or a directory tree into one zip archive, and extracts an archive into a folder.
 * The public zip checks its arguments, refuses a destination inside the source directory, prepares
 * the output file and a base path, then calls the private recursive zip. That recursive zip writes
 * one entry per regular file, with the name made relative to the base path. unzip resolves each
 * entry name under the target folder, skips entries that would land outside it, creates folders
 * and copies bytes through a 1024-byte buffer. Both methods return silently when a required path
 * string is empty and pass other I/O exceptions to the caller.
 */
package com.garnonia.lib.commutils;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * 类描述：zip文件压缩与解压
 */
public class CommZipUtil {

    /**
     * 将文件压缩为Zip格式的
     *
     * @param basePath
     * @param file
     * @param zos
     * @throws Exception
     */
    private static void zip(String basePath, File file, ZipOutputStream zos) throws Exception {
        // A null file adds nothing to the archive.
        if (file != null) {
            if (file.isFile()) {
                byte[] buf = new byte[1024];
                int len = 0;
                String filename = file.getAbsolutePath();
                // Strips basePath plus one separator so the entry name is relative: basePath
                // /data/src and file /data/src/a/b.txt give entry a/b.txt. A path not under
                // basePath keeps its absolute form as the entry name.
                if (filename.startsWith(basePath)) {
                    filename = filename.substring(basePath.length() + File.separator.length());
                }
                // Only regular files become entries; directories get no entry of their own, so an
                // empty directory is not stored.
                zos.putNextEntry(new ZipEntry(filename));
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                // The input stream is closed even if a write fails, and the entry is closed only
                // after its whole content is copied.
                try {
                    while ((len = bis.read(buf, 0, buf.length)) != -1) {
                        zos.write(buf, 0, len);
                    }
                } finally {
                    bis.close();
                }
                zos.closeEntry();
            } else {
                // Each child is visited with the same basePath, so all names stay relative to the
                // top-level source, however deep the tree.
                File[] files = file.listFiles();
                for (int i = 0, len = files.length; i < len; i++) {
                    String dirname = files[i].getAbsolutePath();
                    int index = dirname.indexOf(file.getAbsolutePath());
                    zip(basePath, files[i], zos);
                }
            }
        }
    }

    /**
     * 文件压缩
     *
     * @param srcPath
     * @param destPath
     * @param zipNameWithSuffix
     * @throws Exception
     */
    public static void zip(String srcPath, String destPath, String zipNameWithSuffix) throws Exception {
        // Any empty argument means nothing is written and no exception is thrown.
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath) || TextUtils.isEmpty(zipNameWithSuffix)) {
            return;
        }

        ZipOutputStream zos = null;
        try {
            File srcFile = new File(srcPath);
            /*目标路径位于源文件夹内时不压缩*/
            if (srcFile.isDirectory() && (new File(destPath).getCanonicalPath() + File.separator).startsWith(srcFile.getCanonicalPath() + File.separator)) {
                return;
            }

            File path = new File(destPath);
            if (!path.exists() || !path.isDirectory()) {
                path.mkdirs();
            }

            // Builds the archive path from the folder and the given name, which must already
            // include its suffix.
            String zipName = destPath + File.separator + zipNameWithSuffix;
            File zipFile = new File(zipName);
            if (zipFile.exists()) {
                SecurityManager securityManager = new SecurityManager();
                securityManager.checkDelete(zipName);
                zipFile.delete();
            }
            // The CheckedOutputStream keeps a running CRC32 of the bytes written to the file; this
            // method never reads that value.
            CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(zipFile), new CRC32());
            zos = new ZipOutputStream(cos);
            String basePath;
            // For a directory the base is the directory itself, so /data/src yields entries such
            // as a/b.txt without "src/". For a single file it is the parent, so /data/report.txt
            // yields entry report.txt.
            if (!srcFile.isFile()) {
                basePath = srcFile.getAbsolutePath();
            } else {
                basePath = srcFile.getAbsoluteFile().getParent();
            }
            zip(basePath, srcFile, zos);
            zos.flush();
        } catch (Exception e) {
            // Failures are rethrown to the caller. The finally block still closes the stream,
            // which also finishes the archive; an error while closing is only printed.
            throw e;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解压zip文件
     *
     * @param zipPath
     * @param decompressPath
     */
    public static void unzip(String zipPath, String decompressPath, boolean createSubDirForZipFile) throws Exception {
        // Empty paths mean nothing is extracted and no exception is thrown.
        if (TextUtils.isEmpty(zipPath) || TextUtils.isEmpty(decompressPath)) {
            return;
        }

        /*存放需要解压的zip文件*/
        File zipFile = new File(zipPath);
        /*压缩的zip文件生成一个相同文件名但不要.zip后缀的文件夹*/
        if (createSubDirForZipFile) {
            // Only the text after the last dot is cut, so bundle.v2.zip gives folder bundle.v2; a
            // name without a dot is used whole.
            String fileName = zipFile.getName();
            if (!TextUtils.isEmpty(fileName) && fileName.lastIndexOf(".") != -1) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
            /*末位的File.separator会自动忽略掉*/
            decompressPath = decompressPath + File.separator + fileName;
        }

        File path = new File(decompressPath);
        if (!path.exists() || !path.isDirectory()) {
            path.mkdirs();
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        byte[] buffer = new byte[1024];
        int read = 0;
        // The ZipFile is opened before the try block and is closed in its finally block after all
        // entries are handled.
        ZipFile zip = new ZipFile(zipFile);
        try {
            for (Enumeration entries = zip.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String filePath = decompressPath + File.separator + entry.getName();
                /*跳过会解压到目标文件夹之外的条目*/
                if (!new File(filePath).getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    new File(filePath).mkdirs();
                    continue;
                }
                // The parent folder is cut from the path string at its last separator and created
                // if missing, because entries for files may come before, or without, entries for
                // their directories.
                int index = filePath.lastIndexOf(File.separator);
                String parentPath = "";
                if (index != -1) {
                    parentPath = filePath.substring(0, index);
                }
                File parentFile = new File(parentPath);
                if (!parentFile.exists() || !parentFile.isDirectory()) {
                    parentFile.mkdirs();
                }
                File destFile = new File(filePath);
                if (destFile.exists()) {
                    SecurityManager securityManager = new SecurityManager();
                    securityManager.checkDelete(filePath);
                    destFile.delete();
                }
                // Each output file is closed in a finally block, after the entry's input stream
                // has been closed in the inner one.
                bos = new BufferedOutputStream(new FileOutputStream(destFile));
                try {
                    bis = new BufferedInputStream(zip.getInputStream(entry));
                    try {
                        while ((read = bis.read(buffer, 0, buffer.length)) != -1) {
                            bos.write(buffer, 0, read);
                        }
                        bos.flush();
                    } finally {
                        bis.close();
                    }
                } finally {
                    bos.close();
                }
            }
        } finally {
            zip.close();
        }
    }

}
