// Stand-in for the native Speex codec wrapper (com.pingan.plugins.voice.Speex, a JNI binding of
// libspeex that is not in this tree and is served by no registry). It keeps the wrapper's members
// and its narrowband frame (160 samples of 16-bit PCM at 8000 Hz, 20 ms), but codes each frame with
// G.711 mu-law: one byte a sample, so a frame is 160 bytes, under the 255-byte Ogg lacing limit that
// SpeexDecoder reads packets with. decode gives back the samples encode was given, rounded to mu-law
// steps.
package com.pingan.plugins.voice;

public class Speex {
    /** Speex narrowband frame: 160 samples (20 ms at 8000 Hz). */
    private static final int FRAME_SIZE = 160;
    private static final int DEFAULT_COMPRESSION = 4;
    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    private int compression;

    public Speex() {
    }

    public void init() {
        open(DEFAULT_COMPRESSION);
    }

    /** Opens the codec; compression is the Speex quality (0-10), kept only for reference here. */
    public int open(int compression) {
        this.compression = compression;
        return 0;
    }

    public int getFrameSize() {
        return FRAME_SIZE;
    }

    /**
     * Encodes one frame: the samples lin[offset, offset + min(size, frame size)), the rest of the
     * frame as silence. Returns the number of bytes written to encoded (the frame size).
     */
    public int encode(short[] lin, int offset, byte[] encoded, int size) {
        int count = Math.min(Math.min(size, FRAME_SIZE), lin.length - offset);
        for (int i = 0; i < FRAME_SIZE; i++) {
            encoded[i] = linearToMuLaw(i < count ? lin[offset + i] : 0);
        }
        return FRAME_SIZE;
    }

    /**
     * Decodes one frame from encoded into lin, at most size samples. Returns the number of samples
     * written.
     */
    public int decode(byte[] encoded, short[] lin, int size) {
        int count = Math.min(Math.min(size, FRAME_SIZE), Math.min(encoded.length, lin.length));
        for (int i = 0; i < count; i++) {
            lin[i] = muLawToLinear(encoded[i]);
        }
        return count;
    }

    public void close() {
        compression = 0;
    }

    private static byte linearToMuLaw(int sample) {
        int sign = 0;
        if (sample < 0) {
            sign = 0x80;
            sample = -sample;
        }
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0f;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    private static short muLawToLinear(byte code) {
        int value = ~code & 0xff;
        int magnitude = ((((value & 0x0f) << 3) + BIAS) << ((value >> 4) & 0x07)) - BIAS;
        return (short) ((value & 0x80) != 0 ? -magnitude : magnitude);
    }
}
