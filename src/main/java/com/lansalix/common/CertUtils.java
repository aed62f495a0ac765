package com.lansalix.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 证书管理
 */
public class CertUtils {
	
	/**
	 * certificate list
	 */
	private static List<byte[]> CERTIFICATES_DATA = new ArrayList<>();

	/**
	 * add certificate input stream to the certificates list.

	 * @param certificate
	 *            must be an InputStream, if using assets to get certificate, use <code>Context#getAssets#open(String)</code>
	 */
	public synchronized static void addCertificate(InputStream certificate) {
		if (null != certificate) {
			try {
				List<byte[]> lists = new ArrayList<byte[]>();
				int i = 0;
				int len = 0;
				byte[] buffer = new byte[4096];
				while ((i = certificate.read(buffer)) != -1) {
					byte[] container = new byte[i];
					System.arraycopy(buffer, 0, container, 0, i);
					lists.add(container);
					len += container.length;
				}
				byte[] certBytes = new byte[len];
				int begin = 0;
				for (byte[] bs : lists) {
					System.arraycopy(bs, 0, certBytes, begin, bs.length);
					begin += bs.length;
				}
				CERTIFICATES_DATA.add(certBytes);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获得设置的证书
	 * @return
	 */
	public static List<byte[]> getCertificatesData() {
		return CERTIFICATES_DATA;
	}
}
