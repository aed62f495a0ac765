/*
 * Callback for a read: the parsed IMProtocol on success, otherwise an int error code.
 */
package com.pingan.core.im.protocol;

/**
 * 协议读取监听
 */
public interface ReaderProtocolListener {

    void onIMProtocolReaderSucess(IMProtocol protocol);

    void onIMProtocolReaderError(int errorCode);
}
