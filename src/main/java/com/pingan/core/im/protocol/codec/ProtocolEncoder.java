/*
 * Turns a byte array into encoded bytes; implementations may throw any Exception.
 */
package com.pingan.core.im.protocol.codec;

/**
 * 编码接口
 */
public interface ProtocolEncoder {

    byte[] encode(byte[] data) throws Exception;
}
