/*
 * Callback telling whether writing a given IMProtocol succeeded or failed.
 */
package com.pingan.core.im.protocol;

/**
 * 协议写入监听
 */
public interface WriterProtocolListener {

    void onIMProtocolWriterSucess(IMProtocol protocol);

    void onIMProtocolWriterError(IMProtocol protocol);
}
