/*
 * Sends packets on a dedicated thread. Callers enqueue packets with sendIMProtocol, and the writer
 * thread takes them one at a time in FIFO order, writes their bytes, flushes, and reports success
 * to the listener. The queue holds up to 500 packets, and put blocks the caller while it is full.
 * The first write failure ends the thread and reports that packet as failed. shutdown sets the
 * flag and interrupts the thread to wake it from take().
 */
package com.pingan.core.im.protocol;

import android.util.Log;

import com.pingan.core.im.log.PALog;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * 写入协议队列
 */
public class MessageWriterProtocol {

    public static final String TAG = MessageWriterProtocol.class.getSimpleName();

    private OutputStream outputStream;
    private final BlockingQueue<IMProtocol> queue;
    private boolean done = false;

    private WriterProtocolListener writerProtocolListener;
    private Thread writerThread;


    public MessageWriterProtocol(OutputStream outputStream, WriterProtocolListener writerProtocolListener) {
        done = false;
        // Fair mode gives blocked put callers their turn in arrival order, so packets from
        // different threads keep that order.
        this.queue = new ArrayBlockingQueue<IMProtocol>(500, true);
        this.outputStream = outputStream;
        this.writerProtocolListener = writerProtocolListener;
        writerThread = new Thread() {
            @Override
            public void run() {
                doSend();
            }
        };
        writerThread.setName("MessageWriterProtocol");
        writerThread.start();
    }


    private void doSend() {
        // An interrupt during take yields null, which is skipped, and the loop then checks done
        // again.
        while (!done) {
            IMProtocol message = null;
            try {
                message = nextIMProtocol();
                if (message != null) {
                    PALog.i("doConnection", "写入输出流:" + message.getIMProtocolBytes());
                    outputStream.write(message.getIMProtocolBytes());
                    // Flushes after every packet so that its bytes are handed on before the
                    // success callback runs.
                    outputStream.flush();
                    onIMProtocolWriterSucess(message);
                }
            } catch (Exception e) {
                PALog.e(TAG, "Socket写入流报错    Socket即将断开：" + Log.getStackTraceString(e),
                        PALog.FILE_NAME_SOCKET_AND_DEFAULT);
                // A failed write ends the loop for good; any packets still in the queue are not
                // sent.
                done = true;
                e.printStackTrace();
                onIMProtocolWriterError(message, e);
                break;
            }
        }
    }


    /**
     * Blocks while the queue holds 500 packets; an interrupt while waiting reports the message as
     * failed instead of queuing it.
     */
    public void sendIMProtocol(IMProtocol message) {
        try {
            queue.put(message);
        } catch (InterruptedException e) {
            PALog.e(TAG, "正在处理发送给服务器的报文    发送时出错：" + e.toString(), PALog.FILE_NAME_SOCKET_AND_DEFAULT);
            e.printStackTrace();
            onIMProtocolWriterError(message, e);
        }

    }

    private IMProtocol nextIMProtocol() {
        IMProtocol message = null;
        try {
            message = queue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return message;
    }

    public boolean isDone() {
        return done;
    }

    public void shutdown() {
        done = true;
        // The interrupt wakes the thread from take(); nextIMProtocol then returns null and the
        // loop sees done.
        writerThread.interrupt();
    }


    void onIMProtocolWriterSucess(IMProtocol protocol) {
        PALog.i(TAG, "正在处理发送给服务器的报文   报文发送成功 [V:" + protocol.getVersion() + " , T:" + protocol.getType() + " , L:"
                + protocol.getDataLength() + "]", PALog.FILE_NAME_SOCKET_AND_DEFAULT);
        if (writerProtocolListener != null) {
            writerProtocolListener.onIMProtocolWriterSucess(protocol);
        }
    }

    void onIMProtocolWriterError(IMProtocol protocol, Exception e) {
        PALog.e(TAG, "正在处理发送给服务器的报文    发送时出错：" + e.toString(), PALog.FILE_NAME_SOCKET_AND_DEFAULT);
        if (writerProtocolListener != null) {
            writerProtocolListener.onIMProtocolWriterError(protocol);
        }
    }

}
