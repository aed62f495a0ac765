/*
 * Plays a Speex stream stored in an Ogg file on the calling thread. decode reads each page header
 * and its lacing table, and verifies the page checksum with OggCrc. Within a page, the first
 * packet that is a valid Speex header opens the AudioTrack, the next packet is skipped and every
 * later packet is decoded into PCM and written to the track. The lock guards the track, so
 * switchPlayMode can replace it from another thread while decode is writing to it.
 */
package com.pingan.plugins.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.RecoverySystem;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * speex音频文件解码器
 *
 */
public class SpeexDecoder {
    /**
     * Every AudioTrack is opened at this rate, whatever rate the Speex header holds.
     */
    private static final int DEFAULT_SAMPLERATE = 8000;
    private String tag = getClass().getSimpleName();
    protected Speex speexDecoder;
    protected boolean enhanced = false;
    private AudioTrack track;
    private Lock lock;
    private List<RecoverySystem.ProgressListener> listenerList = new ArrayList<RecoverySystem.ProgressListener>();
    private int streamType;
    private SpeexDecoderFinish speexDecoderFinish;

    /**
     * Nothing changes if the buffer size query returns a negative error code. The stored stream
     * type is also used when a later Speex header reopens the track.
     */
    public void switchPlayMode(int streamType) {
        int minBufferSize = AudioTrack.getMinBufferSize(DEFAULT_SAMPLERATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize >= 0) {
            try {
                lock.lock();
                releaseTrack();
                this.streamType = streamType;
                track = newAudioTrack(minBufferSize, streamType);
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Every constructor goes through this one, so the lock is always created.
     */
    public SpeexDecoder(int streamType) {
        this.streamType = streamType;
        lock = new ReentrantLock();
    }

    public SpeexDecoder() {
        this(AudioManager.STREAM_MUSIC);
    }

    /**
     * Throws when the platform rejects the format, before the current track is touched.
     */
    private void initializeAndroidAudio(int sampleRate) throws Exception {
        int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize < 0) {
            throw new Exception("Failed to get minimum buffer size: " + Integer.toString(minBufferSize));
        }
        try {
            lock.lock();
            releaseTrack();
            track = newAudioTrack(minBufferSize, streamType);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Builds a streaming track of 16-bit mono samples at the default rate and sets both channel
     * volumes to the maximum.
     */
    private AudioTrack newAudioTrack(int minBufferSize, int streamType) {
        AudioTrack audioTrack =
                new AudioTrack(streamType,
                        DEFAULT_SAMPLERATE,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize,
                        AudioTrack.MODE_STREAM
                );
        float maxVolume = AudioTrack.getMaxVolume();

        audioTrack.setStereoVolume(maxVolume, maxVolume);
        return audioTrack;
    }

    public void addOnMetadataListener(RecoverySystem.ProgressListener listener) {
        this.listenerList.add(listener);
    }

    /**
     * 在当前线程对音频进行解码并播放
     *
     * @param oggFile  ogg文件
     *
     */
    public void decode(File oggFile) throws Exception {
        // 27 fixed header bytes plus at most 255 lacing bytes fit in this buffer. Because one byte
        // counts the lacing values and segments of size 255 are refused, every payload is under
        // 255 bytes.
        byte[] header = new byte[2048];
        byte[] payload = new byte[65536];

        speexDecoder = new Speex();
        speexDecoder.init();

        RandomAccessFile file = new RandomAccessFile(oggFile, "r");

        // packetNo decides how each packet is handled: 0 means the Speex header, 1 the comment
        // packet, and any higher value audio.
        int segments = 0;
        int curseg = 0;
        int chksum = 0;
        int packetNo = 0;

        try {
            // Thread.interrupted clears the flag, so one interrupt stops one decode call.
            while (!Thread.interrupted()) {
                file.readFully(header, 0, 27); // read in the fixed header
                // The stored CRC is read from bytes 22-25 and then zeroed, because the checksum is
                // computed with that field set to zero.
                chksum = readInt(header, 22);

                readLong(header, 6);
                header[22] = 0;
                header[23] = 0;
                header[24] = 0;
                header[25] = 0;

                // get the page checksum
                int _crc = OggCrc.checksum(0, header, 0, 27);

                if (!"OggS".equals(new String(header, 0, 4))) {
                    System.err.println("missing ogg id!");
                    return;
                }

                // Byte 26 is the number of lacing values, which follow at offset 27; each value is
                // the length of one segment.
                segments = header[26] & 0xff;
                file.readFully(header, 27, segments);// read in the segments
                _crc = OggCrc.checksum(_crc, header, 27, segments);

                for (int i = 0; i < segments; i++) {
                    if (Thread.interrupted()) {
                        file.close();
                        this.releaseTrack();
                        return;
                    }
                    curseg = header[27 + i] & 0xff;
                    if (curseg == 255) {
                        System.err.println("sorry, don't handle 255 sizes!");
                        return;
                    }

                    file.readFully(payload, 0, curseg);
                    // The CRC runs on across the header, the lacing table and each payload, so it
                    // covers the whole page.
                    _crc = OggCrc.checksum(_crc, payload, 0, curseg);

                    // packetNo stays at 0 until a packet is accepted as a Speex header, so earlier
                    // packets are each tested as headers.
                    if (packetNo == 0) {
                        if (this.readSpeexHeader(payload, 0, curseg, true)) {
                            packetNo++;
                        }
                    } else if (packetNo == 1) {
                        // comment packet is skipped
                        packetNo++;
                    } else {
                        // ret is the number of samples produced; only positive counts are written,
                        // and play is called after each write.
                        short[] output = new short[160];
                        int ret = speexDecoder.decode(payload, output, 160);
                        if (ret > 0) {
                            try {
                                lock.lock();
                                track.write(output, 0, ret);
                                track.play();
                            } finally {
                                lock.unlock();
                            }
                        }
                        packetNo++;
                    }
                }

                // verify the page checksum
                if (_crc != chksum) {
                    // This check runs only after every segment of the page has already been
                    // decoded and played.
                    throw new IOException("Ogg CheckSums do not match");
                }
            }
            file.close();
            this.releaseTrack();
        } catch (EOFException e) {
            e.printStackTrace();
            this.releaseTrack();
        } finally {
            // The file is closed on every path out of the try block.
            file.close();
        }
    }

    /**
     * Returns true only for an 80-byte packet whose first 8 bytes match the Speex magic; the track
     * is then opened at the default rate.
     */
    private boolean readSpeexHeader(byte[] data, int offset, int len, boolean isDebug) throws Exception {
        boolean flag = false;
        if (len == 80) {
            String magic = new String(data, offset, 8);
            if ("Speex   ".equals(magic)) {
                int mode = data[(offset + 40)] & 0xff;
                int rate = readInt(data, offset + 36);

                int modeBitstreamVersion = readInt(data, offset + 48);

                int nb_frame_size = readInt(data, offset + 64);
                int numberOfChannels = readInt(data, offset + 56);

                this.initializeAndroidAudio(SpeexDecoder.DEFAULT_SAMPLERATE);

                flag = true;
            }
        }
        return flag;
    }

    /**
     * Reads a little-endian int: the bytes 01 02 03 04 give 0x04030201. The top byte needs no
     * mask, because shifting it by 24 discards the sign extension.
     */
    protected static int readInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8) | ((data[offset + 2] & 0xff) << 16) | (data[offset + 3] << 24);
    }

    /**
     * Reads a little-endian 64-bit value in the same way, with byte 7 in the top position.
     */
    protected static long readLong(byte[] data, int offset) {
        return (data[offset] & 0xffL) | ((data[offset + 1] & 0xffL) << 8) | ((data[offset + 2] & 0xffL) << 16) | ((data[offset + 3] & 0xffL) << 24) | ((data[offset + 4] & 0xffL) << 32) | ((data[offset + 5] & 0xffL) << 40) | ((data[offset + 6] & 0xffL) << 48) | (((long) data[offset + 7]) << 56);
    }

    /**
     * Reads a little-endian 16-bit value. The high byte keeps its sign, so the result ranges from
     * -32768 to 32767.
     */
    protected static int readShort(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] << 8);
    }

    public SpeexDecoderFinish getSpeexDecoderFinish() {
        return speexDecoderFinish;
    }

    public void setSpeexDecoderFinish(SpeexDecoderFinish speexDecoderFinish) {
        this.speexDecoderFinish = speexDecoderFinish;
    }

    /**
     * Stops and frees the track, then clears the field, so repeated calls do nothing.
     */
    public void releaseTrack(){
        if(track!=null){
            this.track.stop();
            this.track.release();
            track = null;
        }

    }
}
