/*
 * Computes the checksum used by Ogg pages with a 256-entry table built once at class load. Callers
 * chain calls by passing the previous result as crc.
 */
package com.pingan.plugins.voice;

/**
 * Ogg页面使用的CRC校验
 *
 */
public class OggCrc {
    private static int[] crc_lookup = new int[256];

    static {
        for (int i = 0; i < crc_lookup.length; i++) {
            // Each byte index is placed in the top 8 bits and divided bitwise by the polynomial.
            int r = (i << 24);
            for (int j = 0; j < 8; j++) {
                if ((r & 0x80000000) != 0) {
                    r = (r << 1) ^ 0x4c11db7;
                } else {
                    r = (r << 1);
                }
            }
            crc_lookup[i] = (r & 0xffffffff);
        }
    }

    public static int checksum(int crc, byte[] data, int offset, int len) {
        int end = offset + len;
        for (int i = offset; i < end; i++) {
            // Worked example: with crc 0 and byte 0x01, the index is 1 and table[1] is 0x04c11db7.
            crc = (crc << 8) ^ crc_lookup[((crc >>> 24) & 0xff) ^ (data[i] & 0xff)];
        }
        return crc;
    }
}
