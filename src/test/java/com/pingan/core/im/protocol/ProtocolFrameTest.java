/*
 * Runs frames through the real writer and reader threads over in-memory streams. write queues each
 * IMProtocol on a MessageWriterProtocol and waits on a latch the success callback counts down, so
 * every frame is in the output before the writer is shut down. read starts a MessageReaderProtocol
 * on the bytes and takes its error callback, raised when the stream ends, as the sign that every
 * frame has been delivered. setUp stores the encryption key for the current user before any frame
 * is built.
 */
package com.pingan.core.im.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pingan.core.im.ImTestSupport;
import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.client.db.IMClientDBController;
import com.pingan.core.im.protocol.packet.IMProtocolPacketFactory;
import com.pingan.core.im.protocol.packet.IBaseIMProtocolPacket;
import com.pingan.core.im.protocol.packet.v2.IMProtocolPacketV2;
import com.pingan.core.im.utils.JzlibUtils;
import com.pingan.core.im.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Frames written by MessageWriterProtocol and read back by MessageReaderProtocol. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolFrameTest {

    @Before
    public void setUp() {
        IMClientDBController db = ImTestSupport.initClientDb("13800000000");
        // Stored for 13800000000, the user initClientDb made current, since config rows are per
        // user.
        db.getIMClientConfigDao().updateConfig(IMClientConfig.ENCRYPTKEY, ImTestSupport.KEY);
    }

    /** Writes the protocols through the writer thread and returns the bytes on the wire. */
    private static byte[] write(IMProtocol... protocols) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // One count per protocol; a frame whose write fails never counts down, so the wait below
        // fails instead of returning short output.
        final CountDownLatch sent = new CountDownLatch(protocols.length);
        MessageWriterProtocol writer = new MessageWriterProtocol(out, new WriterProtocolListener() {
            @Override
            public void onIMProtocolWriterSucess(IMProtocol protocol) {
                sent.countDown();
            }

            @Override
            public void onIMProtocolWriterError(IMProtocol protocol) {
            }
        });
        for (IMProtocol p : protocols) {
            writer.sendIMProtocol(p);
        }
        // Bounded so a stuck writer fails the test after 5 seconds rather than hanging it.
        assertTrue(sent.await(5, TimeUnit.SECONDS));
        // Only after every success callback, so shutting down cannot cut off a queued frame.
        writer.shutdown();
        return out.toByteArray();
    }

    /** Reads every frame the reader thread finds in the bytes, until end of stream. */
    private static List<IMProtocol> read(byte[] wire) throws Exception {
        final List<IMProtocol> frames = new ArrayList<IMProtocol>();
        final CountDownLatch end = new CountDownLatch(1);
        // The reader is never started explicitly; the test relies on the constructor starting its
        // thread.
        new MessageReaderProtocol(new ByteArrayInputStream(wire), new ReaderProtocolListener() {
            @Override
            public void onIMProtocolReaderSucess(IMProtocol protocol) {
                frames.add(protocol);
            }

            @Override
            public void onIMProtocolReaderError(int errorCode) {
                // End of stream arrives here, and the latch's countDown and await give the test
                // thread a consistent view of the frames the reader thread added.
                end.countDown();
            }
        });
        assertTrue(end.await(5, TimeUnit.SECONDS));
        return frames;
    }

    @Test
    public void encryptedMessageAndPingSurviveWriterAndReader() throws Exception {
        // A 3000-character body built by replacing the NULs of a new char array, large enough that
        // the payload spans many bytes.
        String xml = "<message id=\"m1\" type=\"chat\"><body>" + new String(new char[3000]).replace('\0', 'a')
                + "</body></message>";
        IMProtocolPacketFactory factory = new IMProtocolPacketFactory(1);
        IBaseIMProtocolPacket message = new IMProtocolPacketV2(xml);
        // The message frame is kept so its payload length can be compared with the head written on
        // the wire.
        IMProtocol messageFrame = message.formatIMProtocol();
        IMProtocol pingFrame = factory.createPing().formatIMProtocol();

        byte[] wire = write(messageFrame, pingFrame);
        // version 2 for a message, type 3, then the length rotated left by 5 bits
        ByteBuffer head = ByteBuffer.wrap(wire);
        // The head reads big-endian, ByteBuffer's default: one version byte, a two-byte type, then
        // a four-byte length.
        assertEquals(2, head.get());
        assertEquals(3, head.getShort());
        // Rotating right by 5 undoes the writer's left rotation; a 100-byte payload is written as
        // 3200 and read back as 100.
        int payload = Utils.cycleShift(head.getInt(), -5);
        assertEquals(messageFrame.getData().length, payload);
        // the ping follows as a bare 7-byte head with length 0
        assertEquals(7 + payload + 7, wire.length);

        // The reader returns both frames in order: the message with type 3, then the ping with
        // type 2 and no data.
        List<IMProtocol> frames = read(wire);
        assertEquals(2, frames.size());
        assertEquals(3, frames.get(0).getStatusType());
        assertEquals(2, frames.get(1).getStatusType());
        assertEquals(0, frames.get(1).getDataLength());

        // A packet from the same factory reverses what formatIMProtocol did, giving back the exact
        // XML.
        IBaseIMProtocolPacket received = factory.createPacket();
        received.parseIMProtocolData(frames.get(0));
        assertEquals(xml, received.getPacketData());
    }

    @Test
    public void loginSessionFrameIsCompressedOnly() throws Exception {
        IMProtocolPacketFactory factory = new IMProtocolPacketFactory(1);
        // Token T is what the expected ls attribute below is derived from.
        IMProtocol frame = factory.createLoginSeesion("YOUR_CLIENT_ID", "T").formatIMProtocol();
        List<IMProtocol> frames = read(write(frame));
        assertEquals(1, frames.size());
        IMProtocol login = frames.get(0);
        assertEquals(1, login.getVersion());
        assertEquals(0, login.getStatusType());
        // zlib only: inflating the payload gives the stream opening with the hashed token
        String text = new String(JzlibUtils.uncompressfile(login.getData()), "UTF-8");
        // The ls attribute is the token, a dash, then rotatingHash of the token with 31, all
        // inside the stream opening tag.
        assertEquals("<stream:stream id=\"YOUR_CLIENT_ID\" xmlns:stream=\"ls\" ls=\"T-"
                + Utils.rotatingHash("T", 31) + "\">", text);
    }

    @Test
    public void frameSplitAcrossReadsIsJoined() throws Exception {
        // A frame small enough to check byte for byte after being split.
        IMProtocol frame = new IMProtocolPacketV2("<presence/>").formatIMProtocol();
        // getIMProtocolBytes includes the 7-byte head, unlike getData.
        byte[] wire = frame.getIMProtocolBytes();
        // the reader only sees what is available, so a frame arriving in pieces must wait for the rest
        final byte[][] pieces = {java.util.Arrays.copyOfRange(wire, 0, 4), java.util.Arrays.copyOfRange(wire, 4, wire.length)};
        // Splitting at 4 cuts inside the head: the version byte, the two type bytes and one of the
        // four length bytes arrive first.
        java.io.InputStream slow = new java.io.InputStream() {
            int piece, pos;

            @Override
            public int read() {
                // After the last piece, -1 signals end of stream, which reaches the reader's error
                // callback.
                if (piece >= pieces.length) {
                    return -1;
                }
                // Masking gives 0 to 255 as InputStream.read must; a raw 0xFF byte would be -1 and
                // read as end of stream.
                int b = pieces[piece][pos++] & 0xff;
                if (pos == pieces[piece].length) {
                    piece++;
                    pos = 0;
                }
                return b;
            }

            @Override
            public int available() {
                // Reports only what is left of the current piece, so the reader first sees 4
                // bytes, fewer than a head, and must wait for more.
                return piece < pieces.length ? pieces[piece].length - pos : 0;
            }
        };
        final List<IMProtocol> frames = new ArrayList<IMProtocol>();
        final CountDownLatch end = new CountDownLatch(1);
        new MessageReaderProtocol(slow, new ReaderProtocolListener() {
            @Override
            public void onIMProtocolReaderSucess(IMProtocol protocol) {
                frames.add(protocol);
            }

            @Override
            public void onIMProtocolReaderError(int errorCode) {
                end.countDown();
            }
        });
        // The reader ends at end of stream, after the one joined frame.
        assertTrue(end.await(5, TimeUnit.SECONDS));
        assertEquals(1, frames.size());
        // The payload arrives whole, equal to what was written, and parses back to the same XML.
        assertArrayEquals(frame.getData(), frames.get(0).getData());
        IBaseIMProtocolPacket received = new IMProtocolPacketV2();
        received.parseIMProtocolData(frames.get(0));
        assertEquals("<presence/>", received.getPacketData());
    }
}
