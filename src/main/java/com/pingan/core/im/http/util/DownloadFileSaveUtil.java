package com.pingan.core.im.http.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 记录下载地址对应的本地文件, 用于缓存命中与断点续传.
 */
public class DownloadFileSaveUtil {

	private static final String PREFS = "http_download_file_save";

	/**
	 * 一条下载记录: 本地路径, 已下载长度与网络文件长度
	 */
	public static class DownloadFileSave {

		public String mFilePath;

		public long mFileLength;

		public long mNetworkFileLength;

		/**
		 * 已完整保存的文件
		 */
		public DownloadFileSave(String filePath) {
			this(filePath, -1L);
		}

		public DownloadFileSave(String filePath, long networkFileLength) {
			mFilePath = filePath;
			File file = filePath == null ? null : new File(filePath);
			mFileLength = file != null && file.exists() ? file.length() : 0;
			mNetworkFileLength = networkFileLength < 0 ? mFileLength : networkFileLength;
		}

		/**
		 * 200 已下载完成, 300 部分下载可续传, -1 没有本地文件
		 */
		public int getDownloaStatus() {
			if (mFilePath == null || !new File(mFilePath).exists()) {
				return -1;
			}
			return mFileLength >= mNetworkFileLength ? 200 : 300;
		}
	}

	public static void saveFile(Context context, String url, DownloadFileSave save) {
		if (url == null || save == null || save.mFilePath == null) {
			return;
		}
		prefs(context).edit().putString(url, save.mFilePath + "|" + save.mNetworkFileLength).apply();
	}

	/**
	 * 取下载记录, 本地文件已不存在时为 null
	 */
	public static DownloadFileSave getFile(Context context, String url) {
		if (url == null) {
			return null;
		}
		String value = prefs(context).getString(url, null);
		if (value == null) {
			return null;
		}
		int sep = value.lastIndexOf('|');
		String path = value.substring(0, sep);
		long networkLength = Long.parseLong(value.substring(sep + 1));
		if (!new File(path).exists()) {
			return null;
		}
		return new DownloadFileSave(path, networkLength);
	}

	/**
	 * 已完整下载的本地文件路径, 没有时为 null
	 */
	public static String getUsableCachePath(Context context, String url) {
		DownloadFileSave save = getFile(context, url);
		return save != null && save.getDownloaStatus() == 200 ? save.mFilePath : null;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
