/*
 * Converts between Base64 text and raw bytes using Android's Base64 with DEFAULT flags, which
 * line-wraps the output. Encoding reads whole files through FileTool. Decoding writes the decoded
 * bytes to the given path with a FileOutputStream. Decoding errors are printed and swallowed.
 */
package com.garnonia.lib.androidtools.tool;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

public class Base64Tool {
    /**
     * Shared instance; the private constructor leaves it as the only one.
     */
    public static Base64Tool instance = new Base64Tool();

    private Base64Tool() {
    }

    public String encode(String _info) {
        if (!StringTool.isNull(_info)) {
            // Returns null when StringTool reports the input as null.
            return new String(Base64.encode(_info.getBytes(), Base64.DEFAULT));
        }
        return null;
    }

    public String encodeFile(String filePath) {
        // Stays null when the input file does not exist.
        String deInfo = null;
        if (FileTool.getInstance().isFileExist(filePath)) {
            byte[] data = FileTool.getInstance().readContent(filePath);
            deInfo = new String(Base64.encode(data, Base64.DEFAULT));
        }
        return deInfo;
    }

    public void encodeFile(String infilePath, String outFilePath) {
        if (FileTool.getInstance().isFileExist(infilePath)) {
            byte[] data = FileTool.getInstance().readContent(infilePath);
            FileTool.getInstance().writeData(outFilePath, Base64.encode(data, Base64.DEFAULT));
        }

    }

    /**
     * A null info throws inside the try and is only printed, so nothing is written.
     */
    public void decode(String info, String filePath) {

        try {
            // Base64解码
            byte[] bfile = Base64.decode(info.getBytes(), Base64.DEFAULT);
            // 写到本地
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            try {
                fos.write(bfile);
                fos.flush();
            } finally {
                // Closing in finally releases the file even when the write fails.
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void decodeFile(File file, String filePath) {

        try {
            // The whole file content is decoded; any error here is printed and swallowed.
            String info = new String(FileTool.getInstance().readContent(file.getAbsolutePath()));
            // Base64解码
            byte[] bfile = Base64.decode(info.getBytes(), Base64.DEFAULT);
            // 写到本地
            FileOutputStream fos = new FileOutputStream(new File(filePath));
            try {
                fos.write(bfile);
                fos.flush();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
