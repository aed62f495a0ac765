/*
 * Opens a file for reading; the byte-array read override only delegates to FileInputStream, so
 * reads return the file's bytes unchanged.
 */
package com.lansalix.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileInputMlink extends FileInputStream {

	public FileInputMlink(File file) throws FileNotFoundException {
		super(file);
	}
	// 重写的方法
	@Override
	public int read(byte[] buffer) throws IOException {

		return super.read(buffer);
	}
}
