package com.pingan.plugins.voice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Writes encoded voice frames as an Ogg Speex file (the format {@link SpeexDecoder} plays): a
 * page with the 80-byte Speex header, a page with the comment, then pages of up to
 * {@link #PACKETS_PER_PAGE} frames. While the file grows it is cut into chunks of
 * {@link #CHUNK_SIZE} bytes for upload: each chunk that is complete and followed by more data is
 * reported to {@link WriteListener#onProgress}; {@link #close} reports the last one.
 */
public class SpeexWriter {

    /** Told of the file's upload chunks. */
    public interface WriteListener {
        /** Chunk pageNo (from 0), of pageSize bytes, is complete in the file at localPath. */
        void onProgress(int pageNo, int pageSize, String localPath);

        /** The file is complete: pageNo is its last chunk, of pageCount chunks. */
        void onFinish(int pageNo, int pageCount, int recordType, String localPath);

        /** A new file has been started after the previous one was finished. */
        void autoNext();
    }

    /** Upload chunk size, the page size of VoiceUploaderManager. */
    public static final int CHUNK_SIZE = 5120;
    static final int PACKETS_PER_PAGE = 10;
    static final int SAMPLE_RATE = 8000;
    static final int FRAME_SIZE = 160;

    private final String path;
    private final WriteListener listener;
    private final FileOutputStream out;
    private final int serial = new Random().nextInt();
    private int pageSeq;
    private long granule;
    private long written;
    private int reportedChunks;
    private final byte[][] packets = new byte[PACKETS_PER_PAGE][];
    private int packetCount;

    public SpeexWriter(String path, WriteListener listener) throws IOException {
        this.path = path;
        this.listener = listener;
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        out = new FileOutputStream(path);
        writePage(new byte[][]{speexHeader()}, 1, 0x02, 0);
        writePage(new byte[][]{comment()}, 1, 0, 0);
    }

    public String getPath() {
        return path;
    }

    /** Adds one encoded frame (at most 254 bytes). */
    public void writePacket(byte[] data, int length) throws IOException {
        byte[] packet = new byte[length];
        System.arraycopy(data, 0, packet, 0, length);
        packets[packetCount++] = packet;
        granule += FRAME_SIZE;
        if (packetCount == PACKETS_PER_PAGE) {
            flushPage(0);
        }
    }

    /** Writes the last page and reports the last chunk. */
    public void close(int recordType) throws IOException {
        try {
            flushPage(0x04);
        } finally {
            out.close();
        }
        int chunks = (int) ((written + CHUNK_SIZE - 1) / CHUNK_SIZE);
        if (listener != null) {
            listener.onFinish(chunks - 1, chunks, recordType, path);
        }
    }

    private void flushPage(int headerType) throws IOException {
        writePage(packets, packetCount, headerType, granule);
        packetCount = 0;
        while (listener != null && written > (long) (reportedChunks + 1) * CHUNK_SIZE) {
            listener.onProgress(reportedChunks++, CHUNK_SIZE, path);
        }
    }

    private void writePage(byte[][] data, int count, int headerType, long granulePos) throws IOException {
        int bodyLength = 0;
        for (int i = 0; i < count; i++) {
            bodyLength += data[i].length;
        }
        byte[] page = new byte[27 + count + bodyLength];
        page[0] = 'O';
        page[1] = 'g';
        page[2] = 'g';
        page[3] = 'S';
        page[4] = 0;
        page[5] = (byte) headerType;
        writeLong(page, 6, granulePos);
        writeInt(page, 14, serial);
        writeInt(page, 18, pageSeq++);
        page[26] = (byte) count;
        int pos = 27;
        for (int i = 0; i < count; i++) {
            page[pos++] = (byte) data[i].length;
        }
        for (int i = 0; i < count; i++) {
            System.arraycopy(data[i], 0, page, pos, data[i].length);
            pos += data[i].length;
        }
        writeInt(page, 22, OggCrc.checksum(0, page, 0, page.length));
        out.write(page);
        out.flush();
        written += page.length;
    }

    private static byte[] speexHeader() {
        byte[] header = new byte[80];
        byte[] magic = "Speex   ".getBytes();
        System.arraycopy(magic, 0, header, 0, 8);
        byte[] version = "speex-1.2".getBytes();
        System.arraycopy(version, 0, header, 8, version.length);
        writeInt(header, 28, 1);          // version id
        writeInt(header, 32, 80);         // header size
        writeInt(header, 36, SAMPLE_RATE);
        writeInt(header, 40, 0);          // narrowband mode
        writeInt(header, 44, 4);          // mode bitstream version
        writeInt(header, 48, 1);          // channels
        writeInt(header, 52, -1);         // bitrate
        writeInt(header, 56, FRAME_SIZE);
        writeInt(header, 60, 0);          // vbr
        writeInt(header, 64, 1);          // frames per packet
        return header;
    }

    private static byte[] comment() {
        byte[] vendor = "Encoded with Speex".getBytes();
        byte[] comment = new byte[8 + vendor.length];
        writeInt(comment, 0, vendor.length);
        System.arraycopy(vendor, 0, comment, 4, vendor.length);
        writeInt(comment, 4 + vendor.length, 0);
        return comment;
    }

    private static void writeInt(byte[] buf, int offset, int value) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
        buf[offset + 2] = (byte) (value >> 16);
        buf[offset + 3] = (byte) (value >> 24);
    }

    private static void writeLong(byte[] buf, int offset, long value) {
        for (int i = 0; i < 8; i++) {
            buf[offset + i] = (byte) (value >> (8 * i));
        }
    }
}
