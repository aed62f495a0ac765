package com.pingan.core.im.http.util;

import android.content.Context;

import com.pingan.core.im.http.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * multipart/form-data 请求体: 文本字段与文件, 长度可预先计算 (定长流式上传).
 */
public class MultipartEntity {

	private static final String CRLF = "\r\n";

	private final String boundary = "----PAIM" + Long.toHexString(System.currentTimeMillis());

	private final List<Object[]> parts = new ArrayList<Object[]>();

	private HttpURLConnection connection;

	private final HttpRequest request;

	private final boolean withToken;

	public MultipartEntity(HttpRequest request, Context context) {
		this(request, context, false);
	}

	/**
	 * @param withToken 上传地址为 UP_HOST_URL, 凭证作为 token 字段提交
	 */
	public MultipartEntity(HttpRequest request, Context context, boolean withToken) {
		this.request = request;
		this.withToken = withToken;
	}

	public void addField(String name, String value) {
		String head = "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
				+ (value == null ? "" : value) + CRLF;
		parts.add(new Object[]{utf8(head), null});
	}

	public void addFile(String name, String mimeType, String fileName, InputStreamAt content) {
		String head = "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ fileName + "\"" + CRLF + "Content-Type: " + mimeType + CRLF + CRLF;
		parts.add(new Object[]{utf8(head), content});
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	public long getContentLength() {
		long length = 0;
		for (Object[] part : parts) {
			length += ((byte[]) part[0]).length;
			if (part[1] != null) {
				length += ((InputStreamAt) part[1]).length() + CRLF.length();
			}
		}
		return length + utf8(end()).length;
	}

	public void setHttpUrlConnection(HttpURLConnection connection) {
		this.connection = connection;
	}

	public HttpURLConnection getHttpUrlConnection() {
		return connection;
	}

	public void writeTo(OutputStream out) throws IOException {
		for (Object[] part : parts) {
			out.write((byte[]) part[0]);
			InputStreamAt content = (InputStreamAt) part[1];
			if (content != null) {
				InputStream in = content.open();
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
					content.close();
				}
				out.write(utf8(CRLF));
			}
		}
		out.write(utf8(end()));
		out.flush();
	}

	private String end() {
		return "--" + boundary + "--" + CRLF;
	}

	private static byte[] utf8(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
