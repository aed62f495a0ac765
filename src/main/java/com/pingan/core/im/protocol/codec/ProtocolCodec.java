/*
 * Pairs an encoder and a decoder that wrap packet data. Encoding compresses the data with
 * JzlibUtils and then encrypts it with Triple DES in ECB mode using the configured key. Decoding
 * undoes both steps in reverse order. Factory returns this same V1 codec for every version byte.
 */
package com.pingan.core.im.protocol.codec;

import com.pingan.core.im.client.IMClientConfig;
import com.pingan.core.im.protocol.IMProtocol;
import com.pingan.core.im.utils.DesecbUtil;
import com.pingan.core.im.utils.JzlibUtils;

/**
 * 封装编码和解码对象
 *
 */
public interface ProtocolCodec {

    /**
     * 编码对象
     *
     * @return
     */
    ProtocolEncoder getEncoder();

    /**
     * 解码对象
     *
     * @return
     */
    ProtocolDecoder getDecoder();


    /**
     * 编解码的创建工厂类
     *
     */
    class Factory {

        /**
         * Builds a new codec on each call; the V1 case and the default yield the same
         * implementation, so the version byte does not change behaviour.
         */
        public static ProtocolCodec create(byte ver) {
            switch (ver) {
                case IMProtocol.Version.V1:
                    return new ProtocolCodecImpl_V1();
                default:
                    return new ProtocolCodecImpl_V1();
            }
        }


        private static class ProtocolCodecImpl_V1 implements ProtocolCodec {
            private ProtocolEncoder encoder = new ProtocolEncoderImpl();
            private ProtocolDecoder decoder = new ProtocolDecoderImpl();

            @Override
            public ProtocolEncoder getEncoder() {
                return encoder;
            }

            @Override
            public ProtocolDecoder getDecoder() {
                return decoder;
            }

            /**
             * 解码类
             *
             */
            static class ProtocolDecoderImpl implements ProtocolDecoder {
                @Override
                public byte[] decode(byte[] data) throws Exception {
                    // Decrypts first and then decompresses, the reverse of encode. The key is read
                    // from IMClientConfig on every call, so a changed key applies from the next
                    // packet.
                    return JzlibUtils.uncompressfile(DesecbUtil.decryptThreeDESECBByte(data, IMClientConfig.getInstance().getEncryptkey()));
                }
            }

            /**
             * 编码类
             *
             */
            class ProtocolEncoderImpl implements ProtocolEncoder {
                @Override
                public byte[] encode(byte[] data) throws Exception {
                    // Compresses and then encrypts; decode can only recover the data with the same
                    // key, applying the steps in reverse order.
                    return DesecbUtil.encryptThreeDESECB(JzlibUtils.compressfile(data), IMClientConfig.getInstance().getEncryptkey());
                }
            }
        }
    }




}
