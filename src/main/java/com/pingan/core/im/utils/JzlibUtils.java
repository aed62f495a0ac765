package com.pingan.core.im.utils;

import com.jcraft.jzlib.k;

import java.util.ArrayList;
import java.util.List;

public class JzlibUtils {
	public JzlibUtils() {
	}

	public static byte[] compressfile(byte[] input) throws Exception {
		k t = new k();
		t.c(9);
		// The output buffer is the input length plus 0.1%, plus 13 bytes. For example, 1000 input
		// bytes give round(1001.0) + 13 = 1014.
		byte[] compress = new byte[(int) Math.round(input.length * 1.001) + 1
				+ 12];
		t.a = input;
		t.b = 0;
		t.c = input.length;
		t.e = compress;
		t.f = 0;
		t.g = compress.length;
		int err = t.d(2);
		if (err != 0) {
			throw new Exception("Compression failed with return value : " + err);
		}
		// Only the first t.f bytes of the buffer are copied into the returned array.
		byte[] returnstream = new byte[t.f];
		for (int i = 0; i < t.f; i++) {
			returnstream[i] = compress[i];
		}
		return returnstream;
	}

	public static byte[] uncompressfile(byte[] input) throws Exception {
		k t = new k();
		t.a();
		// The chunk buffer is twice the input length. Larger output is gathered chunk by chunk in
		// the list, so it is not limited by this size.
		byte[] uncompress = new byte[input.length * 2];
		t.a = input;
		t.b = 0;
		t.c = input.length;
		t.e = uncompress;
		t.f = 0;
		t.g = uncompress.length;
		List bytes = new ArrayList();
		do {
			int err = t.b(2);
			switch (err) {
			// Z_BUF_ERROR / Z_OK: collect output and continue while input remains
			case -5:
			case 0:
				int i;
				for (i = 0; i < t.f; i++) {
					bytes.add(Byte.valueOf(uncompress[i]));
				}
				t.f = 0;
				t.g = uncompress.length;
				// The loop returns once t.c is zero or below, unboxing the collected bytes into
				// one array.
				if (t.c <= 0) {
					byte[] returnstream = new byte[bytes.size()];
					for (i = 0; i < bytes.size(); i++) {
						returnstream[i] = ((Byte) bytes.get(i)).byteValue();
					}
					return returnstream;
				}
				continue;
			// Any other return code discards the collected output and throws. t.i is added to the
			// message when it is non-null.
			default:
				bytes.clear();
				if (t.i == null) {
					throw new Exception("Unknown error. Error code : " + err);
				}
				throw new Exception("Unknown error. Error code : " + err
						+ " and message : " + t.i);
			}
		} while (true);
	}
}
