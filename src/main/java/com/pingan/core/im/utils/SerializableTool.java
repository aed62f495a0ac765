/*
 * Writes Serializable objects to uniquely named files under a configurable directory and reads
 * them back, using the file path as the handle. saveObject names each file from the current time
 * and the SEQ counter, creating any missing parent directories, and getSerializable deserializes
 * from such a path. With the default empty directory, paths start at the file separator. Failures
 * are printed and not rethrown: saveObject still returns its path and getSerializable returns
 * null.
 */
package com.pingan.core.im.utils;

import android.text.TextUtils;

import com.pingan.core.im.log.PALog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 对象序列化工具
 */
public class SerializableTool {
    private static final String TAG = SerializableTool.class.getSimpleName();

    public static String getSerializDir() {
        return serializDir;
    }

    /**
     * @param dir 序列化对象的存放目录
     */
    public static void setSerializDir(String dir) {
        serializDir = dir;
    }

    /**
     * Starts empty; it is shared by all callers and read on every save.
     */
    private static String serializDir = "";

    /**
     * Counter that keeps names distinct when two saves happen in the same millisecond, giving
     * T_0.ser and T_1.ser for the same time T.
     */
    private static final AtomicLong SEQ = new AtomicLong();

    /**
     * 存储Serializable对象数据
     */
    public static String saveObject(Serializable object) {
        // With directory "/data/x", the path is /data/x/<millis>_<seq>.ser.
        StringBuilder path = new StringBuilder(serializDir).append(File.separator).append(System.currentTimeMillis()).append('_').append(SEQ.getAndIncrement()).append(".ser");
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            File file = newFileWithPath(path.toString());
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(object);
            // Closed here so buffered object data is flushed to the file.
            oos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null)
                    oos.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        // The path is returned even when writing failed, so this value alone does not show
        // success.
        return path.toString();
    }

    /**
     * 获取存储在文件中的Serializable对象数据
     */
    public static Serializable getSerializable(String path) {
        Serializable object = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = new FileInputStream(path);
            ois = new ObjectInputStream(fis);
            // Any failure, including a missing file or an unknown class, is caught and leaves the
            // result null.
            object = (Serializable) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null)
                    ois.close();
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * 建立指定文件的父文件, 并返回文件
     */
    private static File newFileWithPath(String filePath) {
        if (TextUtils.isEmpty(filePath)) return null;
        File file;
        int lastSplit = filePath.lastIndexOf(File.separator);
        if (lastSplit != -1) {
            String parPath = filePath.substring(0, lastSplit);
            if (!TextUtils.isEmpty(parPath)) {
                File parFile = new File(parPath.toString());
                if (!parFile.exists() && !parFile.isDirectory()) {
                    if (parFile.mkdirs()) {
                        PALog.d(TAG, "创建文件夹成功：" + parFile.getPath());
                    } else {
                        PALog.e(TAG, "创建文件夹失败：" + parFile.getPath());
                    }
                }
            }
        }
        file = new File(filePath);
        return file;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String filePath) {
        // A null path, or one naming a directory or nothing, is ignored; the result of delete is
        // not checked.
        if (filePath!=null){
            File file = new File(filePath);
            if (file != null && file.isFile()) {
                file.delete();
            }
        }
    }

}
