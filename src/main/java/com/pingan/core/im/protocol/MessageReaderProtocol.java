/*
 * Turns a blocking input stream into a series of packet objects on a thread that the constructor
 * starts. Each loop reads one byte, copies whatever the stream reports as available into an
 * IMByteBuffer, and then parses as many whole packets as the buffer holds. For each packet, a
 * version byte picks the implementation, its head gives the data length, and then the data is
 * taken. A packet whose head or data is still short stays in currentIMProtocol and is resumed
 * after the next read; each finished packet goes to the listener. End of stream or a read failure
 * stops the loop with an error code, except a SocketException after shutdown().
 */
package com.pingan.core.im.protocol;

import android.util.Log;

import com.pingan.core.im.log.PALog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketException;

/**
 * 协议解析类，可以接收输入流并且将输入流解析成指定的协议类型，方便使用者直接获取有用的数据
 */
public class MessageReaderProtocol {
    private static final String TAG = MessageReaderProtocol.class.getSimpleName();

    private InputStream inputStream;
    /**
     * Packet being assembled across reads; null means the next buffered byte is the version byte
     * of a new packet.
     */
    private IMProtocol currentIMProtocol = null;
    /**
     * Volatile because shutdown() sets it from another thread while the reader thread polls it
     * between reads.
     */
    private volatile boolean done = false;
    private ReaderProtocolListener readerProtocolListener;
    private Thread readerThread;


    public MessageReaderProtocol(InputStream inputStream, ReaderProtocolListener readerProtocolListener) {
        done = false;
        this.inputStream = inputStream;
        this.readerProtocolListener = readerProtocolListener;

        // Parsing starts inside the constructor, so listener callbacks can arrive before the
        // caller has stored the new object.
        readerThread = new Thread() {
            public void run() {
                parse();
            }
        };
        readerThread.setName("MessageReaderProtocol");
        readerThread.start();
    }


    /**
     * 解析后台报文
     * <p>
     * TODO 解析后台报文需要改进，可能回出现报文重连截断的情况
     */
    private void parse() {
        int firstByte = 0;
        // Keeps bytes between reads so that a packet split across several reads can be completed
        // later; its capacity is 100 * 1024 = 102400 bytes.
        IMByteBuffer byteBuffer = new IMByteBuffer(100 * 1024);
        while (!done) {
            try {
                PALog.i(TAG, "doConnection waiting for receive data...");
                // A blocking one-byte read waits for traffic; after it, available() tells how many
                // more bytes can be taken without blocking.
                firstByte = inputStream.read();     // 读取输入流
                PALog.w(TAG, "doConnection firstByte:" + firstByte);
                // -1 表示 read() 的end-of-file（文件末尾）,说明连接已被对端关闭
                if (firstByte != -1) {
                    byteBuffer.put((byte) firstByte);
                    byte[] dataBytes;
                    int inputAvailableLength = inputStream.available();
                    // If available() reports 0, the buffer is parsed with only this one new byte,
                    // and parsing resumes after later reads.
                    if (inputAvailableLength != 0) {
                        dataBytes = readCountFromInputStream(inputAvailableLength); // 读取指定输入流的byte长度
                        byteBuffer.put(dataBytes);
                    }
                    parseNextProtocol(byteBuffer);
                } else {
                    PALog.e(TAG, "inputStream read end ~!     " + inputStream.toString());
                    done = true;
                    onIMProtocolReaderError(2);
                }
            } catch (ConnectException ce) {
                done = true;
                onIMProtocolReaderError(16);
            } catch (SocketException se) {
                // Records whether shutdown() had already set done, so a socket closed on purpose
                // ends the loop silently while an unexpected close reports code 2.
                boolean shutdownRequested = done;
                done = true;
                PALog.i(TAG, Log.getStackTraceString(se));
                if (!shutdownRequested)
                    onIMProtocolReaderError(2);
            } catch (Exception e) {
                done = true;
                e.printStackTrace();
                PALog.i(TAG, Log.getStackTraceString(e));
                onIMProtocolReaderError(2);
            }
        }
    }

    /**
     * 读取指定输入流的byte长度
     *
     * @param length
     * @return
     * @throws IOException
     */
    private byte[] readCountFromInputStream(int length) throws IOException {
        byte[] rLength = new byte[length];
        // read may return fewer bytes than asked for, so offset advances until all length bytes
        // are filled. For example, length 10 with reads of 6 and then 4 takes two passes.
        for (int offset = 0; offset < length;) {
            int count = inputStream.read(rLength, offset, length - offset);
            offset = offset + count;
        }
        return rLength;
    }

    private byte[] getByteFromBuffer(IMByteBuffer byteBuffer, int length) {
        // 如果剩余的字节长度小于规定长度，直接返回，退出
        if (byteBuffer.availableCount() < length) {
            return null;
        }
        byte[] result = new byte[length];
        byteBuffer.get(result);
        return result;
    }

    /**
     * 解析后台报文
     *
     * @param byteBuffer
     * @return
     */
    private boolean parseNextProtocol(IMByteBuffer byteBuffer) {
        boolean resultStatus = false;
        // Only a new packet reads a version byte; a partly parsed packet keeps its object and goes
        // straight to the body.
        if (currentIMProtocol == null) {
            currentIMProtocol = parseProtocolVersion(byteBuffer);
            // Null means either the buffer was empty or Factory rejected the version; in the
            // second case that byte has already been consumed.
            if (currentIMProtocol == null)
                return resultStatus;
        }
        if (parseProtocolBody(currentIMProtocol, byteBuffer)) {
            PALog.i(TAG, "接收到后台报文 [V:" + currentIMProtocol.getVersion() + " T:" + currentIMProtocol.getType() + " L:"
                    + currentIMProtocol.getDataLength() + "]");
            onIMProtocolReaderSucess(currentIMProtocol);// 回调处理
            // Reset so that the next buffered byte is read as the version of a new packet.
            currentIMProtocol = null;
            // 缓冲区还有剩余内容时接着解析
            if (byteBuffer.availableCount() > 0) {
                if (parseNextProtocol(byteBuffer)) {
                    parseNextProtocol(byteBuffer);
                    resultStatus = true;
                }
            } else {
                byteBuffer.clear();
            }
        }
        return resultStatus;
    }

    /**
     * 获取协议解析的版本
     *
     * @param byteBuffer
     * @return
     */
    private IMProtocol parseProtocolVersion(IMByteBuffer byteBuffer) {
        byte[] result = getByteFromBuffer(byteBuffer, IMProtocol.PROTOCOL_VERSION_LENGTH);
        if (result == null)
            return null;
        byte version = result[0];
        IMProtocol imProtocol = IMProtocol.Factory.create(version);
        return imProtocol;
    }

    /**
     * 解析协议的消息体
     *
     * @param protocol
     * @param byteBuffer
     * @return
     */
    private boolean parseProtocolBody(IMProtocol protocol, IMByteBuffer byteBuffer) {
        boolean result = false;
        // A value of -1 means the head is not parsed yet. Once it is parsed, a retry after a short
        // data read skips the head and only waits for the data. For example, with a data length of
        // 50 and only 30 bytes buffered, null comes back, nothing is consumed, and the next call
        // asks for 50 again.
        if (protocol.getDataLength() == -1) {
            byte[] headBuffer = getByteFromBuffer(byteBuffer, protocol.getHeadLength());
            if (headBuffer == null)
                return result;
            protocol.parseProtocolHead(headBuffer);
        }
        byte[] dataBytes = getByteFromBuffer(byteBuffer, protocol.getDataLength());
        if (dataBytes != null) {
            protocol.setData(dataBytes);
            result = true;
        }
        return result;
    }

    public boolean isDone() {
        return done;
    }

    /**
     * Only sets the flag; a reader thread blocked in read() keeps waiting until data, end of
     * stream or an exception arrives.
     */
    public void shutdown() {
        done = true;
    }


    void onIMProtocolReaderSucess(IMProtocol protocol) {
        if (readerProtocolListener != null)
            readerProtocolListener.onIMProtocolReaderSucess(protocol);
    }

    void onIMProtocolReaderError(int errorCode) {
        if (readerProtocolListener != null)
            readerProtocolListener.onIMProtocolReaderError(errorCode);
    }
}
