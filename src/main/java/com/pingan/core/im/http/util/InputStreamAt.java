package com.pingan.core.im.http.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传内容: 文件或字节数组, 长度已知, 可以多次打开读取.
 */
public class InputStreamAt {

	private final File file;
	private final byte[] bytes;
	private final boolean deleteOnClose;

	private InputStreamAt(File file, byte[] bytes, boolean deleteOnClose) {
		this.file = file;
		this.bytes = bytes;
		this.deleteOnClose = deleteOnClose;
	}

	/**
	 * @param deleteOnClose 上传结束 (close) 后是否删除文件
	 */
	public static InputStreamAt fromFile(File file, boolean deleteOnClose) {
		return new InputStreamAt(file, null, deleteOnClose);
	}

	public static InputStreamAt fromString(byte[] bytes) {
		return new InputStreamAt(null, bytes, false);
	}

	public long length() {
		return file != null ? file.length() : bytes.length;
	}

	public InputStream open() throws IOException {
		return file != null ? new FileInputStream(file) : new ByteArrayInputStream(bytes);
	}

	public void close() {
		if (file != null && deleteOnClose) {
			file.delete();
		}
	}
}
