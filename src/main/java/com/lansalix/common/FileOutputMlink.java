/*
 * Writes file bytes after passing them through MYBase64.encrypt with a fixed key string; only
 * write(byte[]) is overridden, so the offset and single-byte write overloads store bytes
 * unchanged.
 */
package com.lansalix.common;

import android.view.Window;

import com.lansalix.common.AES.MYBase64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileOutputMlink extends FileOutputStream {

	private static Window window;

	public FileOutputMlink(File file) throws FileNotFoundException {
		super(file);
		
	}

	@Override
	public void write(byte[] data) throws IOException {
		byte[] en = null;
		try {
			en = MYBase64.encrypt("ENCRYPTION_KEY_PLACEHOLDER", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.write(en);
	}

}
