/*
 * Byte queue for incoming data: put appends at writePos, get consumes from readPos, and the bytes
 * between them are the unread data; ensure makes room by first sliding unread bytes to the front,
 * then growing the array.
 */
package com.pingan.core.im.protocol;

import java.util.Arrays;

/**
 * 读取报文用的字节缓冲区: put 追加到末尾, get 从读取位置取出, 容量不够时自动扩大.
 */
public class IMByteBuffer {

    private byte[] buffer;
    private int readPos;
    private int writePos;

    public IMByteBuffer(int capacity) {
        buffer = new byte[Math.max(capacity, 16)];
    }

    public void put(byte b) {
        ensure(1);
        buffer[writePos++] = b;
    }

    public void put(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, buffer, writePos, bytes.length);
        writePos += bytes.length;
    }

    /**
     * 取出 dst.length 个字节; 调用者先用 availableCount 确认数量足够.
     */
    public void get(byte[] dst) {
        // When too few bytes are unread nothing is copied and readPos stays unchanged.
        if (dst.length > availableCount()) {
            throw new IndexOutOfBoundsException("need " + dst.length + " have " + availableCount());
        }
        System.arraycopy(buffer, readPos, dst, 0, dst.length);
        readPos += dst.length;
    }

    public int availableCount() {
        return writePos - readPos;
    }

    public void clear() {
        readPos = 0;
        writePos = 0;
    }

    private void ensure(int more) {
        if (writePos + more <= buffer.length) {
            return;
        }
        // 先丢弃已读部分, 仍不够时扩容
        int count = availableCount();
        if (readPos > 0) {
            System.arraycopy(buffer, readPos, buffer, 0, count);
            readPos = 0;
            writePos = count;
        }
        if (writePos + more > buffer.length) {
            // New size is at least double. Example: length 16, readPos 0, writePos 16, putting 10
            // bytes gives max(32, 26) = 32.
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, writePos + more));
        }
    }
}
