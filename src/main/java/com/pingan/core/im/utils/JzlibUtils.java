package com.pingan.core.im.utils;

import com.jcraft.jzlib.ZStream;

import java.util.ArrayList;
import java.util.List;

public class JzlibUtils {
	public JzlibUtils() {
	}

	public static byte[] compressfile(byte[] input) throws Exception {
		ZStream t = new ZStream();
		t.deflateInit(9);
		// The output buffer is the input length plus 0.1%, plus 13 bytes. For example, 1000 input
		// bytes give round(1001.0) + 13 = 1014.
		byte[] compress = new byte[(int) Math.round(input.length * 1.001) + 1
				+ 12];
		t.next_in = input;
		t.next_in_index = 0;
		t.avail_in = input.length;
		t.next_out = compress;
		t.next_out_index = 0;
		t.avail_out = compress.length;
		int err = t.deflate(2);
		if (err != 0) {
			throw new Exception("Compression failed with return value : " + err);
		}
		// Only the first t.next_out_index bytes of the buffer are copied into the returned array.
		byte[] returnstream = new byte[t.next_out_index];
		for (int i = 0; i < t.next_out_index; i++) {
			returnstream[i] = compress[i];
		}
		return returnstream;
	}

	public static byte[] uncompressfile(byte[] input) throws Exception {
		ZStream t = new ZStream();
		t.inflateInit();
		// The chunk buffer is twice the input length. Larger output is gathered chunk by chunk in
		// the list, so it is not limited by this size.
		byte[] uncompress = new byte[input.length * 2];
		t.next_in = input;
		t.next_in_index = 0;
		t.avail_in = input.length;
		t.next_out = uncompress;
		t.next_out_index = 0;
		t.avail_out = uncompress.length;
		List bytes = new ArrayList();
		do {
			int err = t.inflate(2);
			switch (err) {
			// Z_BUF_ERROR / Z_OK / Z_STREAM_END: collect output and continue while input remains
			case -5:
			case 0:
			case 1:
				int i;
				for (i = 0; i < t.next_out_index; i++) {
					bytes.add(Byte.valueOf(uncompress[i]));
				}
				t.next_out_index = 0;
				t.avail_out = uncompress.length;
				// The loop returns once t.avail_in is zero or below, or the stream has ended, unboxing
				// the collected bytes into one array.
				if (t.avail_in <= 0 || err == 1) {
					byte[] returnstream = new byte[bytes.size()];
					for (i = 0; i < bytes.size(); i++) {
						returnstream[i] = ((Byte) bytes.get(i)).byteValue();
					}
					return returnstream;
				}
				continue;
			// Any other return code discards the collected output and throws. t.msg is added to the
			// message when it is non-null.
			default:
				bytes.clear();
				if (t.msg == null) {
					throw new Exception("Unknown error. Error code : " + err);
				}
				throw new Exception("Unknown error. Error code : " + err
						+ " and message : " + t.msg);
			}
		} while (true);
	}
}
