package com.pingan.plugins.voice;

import static org.junit.Assert.assertEquals;

import android.media.AudioTrack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A recorded voice file: the frames the recorder writes come out as upload chunks while it
 * grows, and the player reads the file as a valid Ogg Speex stream.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeexWriterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordedFileIsChunkedAndPlaysBack() throws Exception {
        final List<String> events = new ArrayList<String>();
        File file = new File(tmp.getRoot(), "voice/1.spx");
        SpeexWriter writer = new SpeexWriter(file.getPath(), new SpeexWriter.WriteListener() {
            @Override
            public void onProgress(int pageNo, int pageSize, String localPath) {
                events.add("progress " + pageNo + " " + pageSize);
            }

            @Override
            public void onFinish(int pageNo, int pageCount, int recordType, String localPath) {
                events.add("finish " + pageNo + " " + pageCount);
            }

            @Override
            public void autoNext() {
            }
        });
        Speex speex = new Speex();
        speex.init();
        short[] frame = new short[160];
        byte[] encoded = new byte[320];
        int frames = 60;
        for (int n = 0; n < frames; n++) {
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (short) (8000 * Math.sin((n * 160 + i) * 2 * Math.PI / 40));
            }
            writer.writePacket(encoded, speex.encode(frame, 0, encoded, frame.length));
        }
        writer.close(0);

        // 60 frames make a file of about 9.9 KB: chunk 0 is reported while writing, the last
        // chunk (1) on close
        assertEquals(2, (file.length() + SpeexWriter.CHUNK_SIZE - 1) / SpeexWriter.CHUNK_SIZE);
        assertEquals("[progress 0 5120, finish 1 2]", events.toString());

        // every page's checksum must match, else decode throws; an accepted Speex header opens
        // the audio track, the decoded frames play on it, and it is released when the stream ends
        final Field track = SpeexDecoder.class.getDeclaredField("track");
        track.setAccessible(true);
        final List<Integer> released = new ArrayList<Integer>();
        SpeexDecoder decoder = new SpeexDecoder() {
            @Override
            public void releaseTrack() {
                try {
                    AudioTrack open = (AudioTrack) track.get(this);
                    if (open != null) {
                        released.add(open.getPlayState());
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
                super.releaseTrack();
            }
        };
        decoder.decode(file);
        assertEquals(Arrays.asList(AudioTrack.PLAYSTATE_PLAYING), released);
    }
}
