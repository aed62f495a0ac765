/*
 * Defines the packet contract shared by the stream reader and writer: a version byte, a head that
 * fixes the type and data length, then the data itself. It also holds the constant codes for
 * versions and packet types. Factory maps a version byte to a fresh packet object, so the reader
 * can pick an implementation after taking only the first byte of a packet. The reader then relies
 * on getDataLength returning -1 until parseProtocolHead has filled the head.
 */
package com.pingan.core.im.protocol;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.protocol.v1.IMProtocolImpl_V1;
import com.pingan.core.im.protocol.v1.IMProtocolImpl_V3;

/**
 * 协议传输接口
 *
 */
public interface IMProtocol {

    short PROTOCOL_TYPE_DEF = 3;         //协议类型(2字节)

    /**
     * Default used by Factory.create() with no argument, so callers that give no version get the
     * V1 implementation.
     */
    byte PROTOCOL_VERSION_DEF = Version.V1;              //协议版本类型(1字节)
    /**
     * The reader takes exactly this many bytes from its buffer before the head, and passes the
     * first one to Factory.create to choose the implementation.
     */
    int PROTOCOL_VERSION_LENGTH = 1;    //数据协议版本长度

    int CYCLE_SHIFT_NUMBER = 5;                          //数据包得分段计数器的位数

    /**
     * 协议版本接口
     *
     */
    public static interface Version {
        byte V1 = 1;
        byte V2 = 2;
        byte V3 = 3;
    }

    /**
     * 协议类型类
     *
     */
    public static final class Type {
        public static final byte LOGIN_SESSION = 0;          //用户登录报文---- [UTF-8]
        public static final byte LOGIN_SESSION_FAIL = -1;    //用户登录失败
        public static final byte CLOSE = 1;                  //连接关闭报文 ---- [UTF-8]
        public static final byte PING = 2;                   //心跳包  ---- [UTF-8]
        public static final byte MESSAGE = 3;                //传输协议解释  ---- [UTF-8]
    }


    /**
     * 获取协议类型
     *
     * @return
     */
    public short getType();

    /**
     * 设置协议类型
     *
     */
    public void setType(short type);


    /**
     * 获取协议长度信息
     *
     * @return
     */
    public int getDataLength();

    /**
     * 获取协议数据
     *
     * @return
     */
    public byte[] getData();

    /**
     * 设置协议数据
     *
     * @param data
     */
    public void setData(byte[] data);

    /**
     * 获取协议数据类型
     *
     * @return
     */
    public byte getVersion();

    /**
     * 设置协议版本
     *
     * @param version
     */
    public void setVersion(byte version);

    /**
     * 获取协议数据内容,根据Type类型和长度封装报文
     *
     * @return
     */
    public byte[] getIMProtocolBytes();

    /**
     * 获取协议头长度
     *
     * @return
     */
    public int getHeadLength();

    /**
     * 获取协议状态类型
     *
     * @return
     */
    public int getStatusType();

    /**
     * 解析头协议部分的数据
     *
     * @param buf
     * @return
     */
    public boolean parseProtocolHead(byte[] buf);

    /**
     * 协议的创建工厂类
     *
     */
    public class Factory {
        /**
         * Goes through PROTOCOL_VERSION_DEF, so changing that constant switches the default
         * implementation for every caller of this method.
         */
        public static IMProtocol create() {
            return create(PROTOCOL_VERSION_DEF);
        }

        /**
         * Returns a new object on each call, so each packet being read or written owns its own
         * instance. V1 and V2 both yield IMProtocolImpl_V1, and V3 yields IMProtocolImpl_V3. Any
         * other byte logs a warning and returns null, which MessageReaderProtocol handles the same
         * way as having too few buffered bytes.
         */
        public static IMProtocol create(byte version) {
            IMProtocol result = null;
            switch (version) {
                case Version.V1:
                    result = new IMProtocolImpl_V1();
                    break;
                case Version.V2:
                    result = new IMProtocolImpl_V1();
                    break;
                case Version.V3:
                    result = new IMProtocolImpl_V3();
                    break;
                default:
                    PALog.w("error", "协议不支持 ：" + version);
                    break;
            }
            return result;
        }
    }


}
