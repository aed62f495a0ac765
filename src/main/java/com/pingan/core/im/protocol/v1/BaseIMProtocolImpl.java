/*
 * Encodes and decodes IM frames made of a version byte, a 2-byte type, a 4-byte length field and
 * the payload. getIMProtocolBytes fills in the length from the payload, shifts it by 5 with
 * Utils.cycleShift and writes the version, type, length and payload in that order.
 * parseProtocolHead takes only the 6 bytes after the version byte and sets type and length,
 * shifting the length back by -5. The length stays -1 until one of those two methods sets it.
 */
package com.pingan.core.im.protocol.v1;

import com.pingan.core.im.log.PALog;
import com.pingan.core.im.protocol.IMProtocol;
import com.pingan.core.im.protocol.MessageWriterProtocol;
import com.pingan.core.im.utils.ByteUtility;
import com.pingan.core.im.utils.Utils;

import java.nio.ByteBuffer;

/**
 * 
* @ClassName: BaseIMProtocolImpl 
* IM自定义协议结构
* 由【版本号 类型 长度 数据】组成
* 版本号 -- 1字节
* 类型 -- 2字节
* 长度 -- 4字节，数据长度循环移位5位后存放
* 数据 -- 长度所指的字节数
*
 */
public abstract  class BaseIMProtocolImpl  implements IMProtocol {
	public BaseIMProtocolImpl() {
	}
	/**
	 * 版本
	 */
	private byte version;
	/**
	 * 类型
	 */
	private short type;
	/**
	 * 内容
	 */
	private byte[] dataBytes;
	
	/**
	 * -1 marks "not yet known": getDataLength returns it until parseProtocolHead succeeds or
	 * getIMProtocolBytes runs.
	 */
	private int length = -1;
	
	public byte getVersion() {
		return version;
	}

	public void setVersion(byte value) {
			this.version = value;
	}

	public void setType(short value) {
		this.type = value;
	}

	public short getType() {
		return type;
	}

	public int getDataLength() {
		return length;
	}

	/**
	 * 2 type bytes plus 4 length bytes; the version byte is not counted, so the bytes given to
	 * parseProtocolHead must start at the type.
	 */
	public int getHeadLength() {
		return 6;
	}

	public boolean parseProtocolHead(byte[] datas) {
		boolean ret=true;
		// A null array or any length other than 6 returns false and leaves type and length as they
		// were.
		if (datas != null && datas.length ==getHeadLength()) {
			byte[] bs1 = new byte[2] , bs2 = new byte[4];
			/* 协议头1 存放协议类型值 */
			bs1[0] = datas[0];
			bs1[1] = datas[1];
			/* 协议头2 存放循环移位后的数据长度 */
			bs2[0] = datas[2];
			bs2[1] = datas[3];
			bs2[2] = datas[4];
			bs2[3] = datas[5];

			int dataFormatShiftNumber = 5;
			PALog.i(MessageWriterProtocol.TAG,"CYCLE_SHIFT_NUMBER:"+dataFormatShiftNumber);
			this.type = ByteUtility.byte2Short(bs1);
			// Shifting by -5 reverses the +5 shift done in getIMProtocolBytes, so a frame encoded
			// here decodes to the original payload length.
			this.length = Utils.cycleShift(ByteUtility.byte2Int(bs2), -dataFormatShiftNumber);
		}else
			ret=false;
		return ret;
	}

	public void setData(byte[] data){
		this.dataBytes=data;
	}

	public byte[] getData(){
		return this.dataBytes;
	}

	public byte[] getIMProtocolBytes() {
		byte[] lengthBytes;
		int capacity = 0;
		/* 版本号 */
		capacity ++;
		/* 类型和数据长度 */
		capacity += getHeadLength();
		/* 数据长度 */
		if (this.dataBytes == null) {
			// A null payload is encoded as length 0 with no data bytes; a 10-byte payload gives
			// capacity 1 + 6 + 10 = 17.
			this.length = 0;
		} else {
			this.length = dataBytes.length;
		}
		capacity += this.length;
		
		/* 数据长度，循环移位后存放 */
		int dataFormatShiftNumber = 5;
		lengthBytes = ByteUtility.int2Byte(Utils.cycleShift(this.length, dataFormatShiftNumber));
		ByteBuffer buffer = ByteBuffer.allocate(capacity);
		/* 组合 */
		buffer.put(this.getVersion());    // 0
		buffer.put(ByteUtility.short2Byte(this.type));    // 1, 2
		buffer.put(lengthBytes);          // 3, 4, 5, 6
		if (dataBytes != null) {
			buffer.put(dataBytes);   // 7~n
		}
		// The buffer is filled exactly to capacity, so the whole backing array is the frame.
		return buffer.array();
	}
}
