/*
 * Turns a byte array into decoded bytes; implementations may throw any Exception.
 */
package com.pingan.core.im.protocol.codec;

/**
 * 解码接口
 */
public interface ProtocolDecoder {

    byte[] decode(byte[] data) throws Exception;
}
