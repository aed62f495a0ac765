/*
 * Encrypts one file into another with AES256JNCryptorOutputStream under a fixed password. It reads
 * the source in 6 MiB blocks and passes each block to the cryptor in pieces of at most 16383
 * bytes.
 */
package com.pingan.core.im.utils;

import com.pingan.core.im.cryptor.AES256JNCryptor;
import com.pingan.core.im.cryptor.AES256JNCryptorOutputStream;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CommEncryptUtil {
    
    private static String TAG = CommEncryptUtil.class.getSimpleName();
    
    private static String encryptPassword = "ENCRYPT_PASSWORD_PLACEHOLDER";
    
    /**
     * decriptFilePath is the output path; if either path is null nothing happens. The class-wide
     * lock lets only one encryption run at a time.
     */
    public synchronized static void encryptFile(String sourceFilePath,
            String decriptFilePath) throws Exception {
        if (sourceFilePath != null && decriptFilePath != null) {
            InputStream inputStream = new FileInputStream(sourceFilePath);
            DataOutputStream dataOutputStream;
            try {
                dataOutputStream = new DataOutputStream(
                        new FileOutputStream(decriptFilePath));
            } catch (Exception e) {
                // If the output file cannot be created, the already opened input is closed before
                // the exception is rethrown.
                inputStream.close();
                throw e;
            }
            AES256JNCryptor cryptor = new AES256JNCryptor();
            AES256JNCryptorOutputStream out = new AES256JNCryptorOutputStream(
                    dataOutputStream, encryptPassword.toCharArray());
            try {
                byte[] buffer = new byte[6 * 1024 * 1024];
                int temp = inputStream.read(buffer);
                // An empty source skips the loop, so the cryptor stream is never written or closed
                // and the output file is left empty.
                if (temp != -1) {
                    do {
                        byte[] readBuffer = new byte[temp];
                        System.arraycopy(buffer, 0, readBuffer, 0, temp);
                        // 分块写入，每块最多16383字节
                        int chunkSize = 16383;
                        int offset = 0;
                        while (offset < readBuffer.length) {
                            // For example, a 40000-byte block is written as 16383, 16383 and 7234
                            // bytes.
                            int safeChunk = Math.min(chunkSize, readBuffer.length
                                    - offset);
                            out.write(readBuffer, offset, safeChunk);
                            offset += safeChunk;
                        }
                    } while ((temp = inputStream.read(buffer)) != -1);
                    out.close();
                }
            } finally {
                inputStream.close();
                dataOutputStream.close();
            }
        }
    }

}
