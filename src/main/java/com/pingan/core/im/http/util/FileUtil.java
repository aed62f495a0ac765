package com.pingan.core.im.http.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件读写工具
 */
public class FileUtil {

	/**
	 * 应用文件的根目录, initTempRootPath 之后有值
	 */
	public static String ROOT_PATH;

	public static void initTempRootPath(Context context) {
		ROOT_PATH = getAppStorageDir(context);
	}

	/**
	 * 应用存储目录: 外部存储的应用目录, 不可用时为内部 files 目录
	 */
	public static String getAppStorageDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 路径所在分区的可用字节数; 路径不存在时向上找已存在的目录
	 */
	public static long getSDFreeSize(String path) {
		File file = path == null ? null : new File(path);
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		if (file == null) {
			return 0;
		}
		StatFs stat = new StatFs(file.getAbsolutePath());
		return stat.getAvailableBytes();
	}

	public static long getBitmapLength(Bitmap bitmap) {
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}

	private static long lastFileNameMillis;

	/**
	 * 以时间 (到毫秒) 取的文件名; 同一毫秒内再取时顺延一毫秒, 两次调用不会相同
	 */
	public static synchronized String getTimeMillisFileName() {
		lastFileNameMillis = Math.max(lastFileNameMillis + 1, System.currentTimeMillis());
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(lastFileNameMillis));
	}

	/**
	 * 扩展名 (不含点), 没有时返回空串
	 */
	public static String getExtensionName(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		return dot > slash && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : "";
	}

	/**
	 * 地址或路径最后一个 "/" 之后的部分
	 */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean isExists(String path) {
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	public static boolean isFile(String path) {
		return !TextUtils.isEmpty(path) && new File(path).isFile();
	}

	public static long getFileLength(String path) {
		return isFile(path) ? new File(path).length() : 0;
	}

	/**
	 * 把图片按格式压缩保存到目录下, 返回文件路径, 失败返回 null
	 */
	public static String saveBitmap(String dirPath, Bitmap bitmap, Bitmap.CompressFormat format, String extension) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		File file = newFile(dirPath, extension);
		try {
			FileOutputStream out = new FileOutputStream(file);
			boolean ok;
			try {
				ok = bitmap.compress(format, 100, out);
			} finally {
				out.close();
			}
			if (!ok) {
				file.delete();
				return null;
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String saveFile(String dirPath, String extension, byte[] bytes) {
		return saveFile(dirPath, extension, bytes, false);
	}

	/**
	 * 保存字节到目录下的新文件, 返回文件路径, 失败返回 null
	 *
	 * @param overwrite 同名文件已存在时是否覆盖
	 */
	public static String saveFile(String dirPath, String extension, byte[] bytes, boolean overwrite) {
		if (bytes == null) {
			return null;
		}
		File file = newFile(dirPath, extension);
		if (file.exists() && !overwrite) {
			return file.getAbsolutePath();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static File newFile(String dirPath, String extension) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String name = getTimeMillisFileName();
		if (!TextUtils.isEmpty(extension)) {
			name += "." + extension;
		}
		return new File(dir, name);
	}

	/**
	 * 按 mime 子类型 (png, 其他为 jpeg) 压缩图片
	 */
	public static byte[] compressImageByte(Bitmap bitmap, String fileMimeType) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(getFormat(fileMimeType), 90, out);
		return out.toByteArray();
	}

	/**
	 * 压缩图片并写入 storePath 下的新文件, 返回文件路径
	 */
	public static String compressImagePath(Bitmap bitmap, String storePath, String fileMimeType) throws IOException {
		byte[] bytes = compressImageByte(bitmap, fileMimeType);
		if (bytes == null) {
			return null;
		}
		File file = newFile(storePath, fileMimeType);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	private static Bitmap.CompressFormat getFormat(String fileMimeType) {
		return fileMimeType != null && fileMimeType.toLowerCase(Locale.US).contains("png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
	}

	public static boolean deleteFile(String path) {
		return deleteFile(path, false);
	}

	/**
	 * @param withDirectory 路径是目录时是否连同目录内容一起删除
	 */
	public static boolean deleteFile(String path, boolean withDirectory) {
		if (TextUtils.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		if (file.isDirectory()) {
			if (!withDirectory) {
				return false;
			}
			deleteDirectoryInerFile(path);
		}
		return file.delete();
	}

	public static boolean delete(String path) {
		return deleteFile(path, true);
	}

	/**
	 * 删除目录及其内容
	 */
	public static boolean deleteDirectory(String path) {
		return deleteFile(path, true);
	}

	/**
	 * 删除目录内的所有内容, 目录本身保留
	 */
	public static void deleteDirectoryInerFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectoryInerFile(f.getAbsolutePath());
				}
				f.delete();
			}
		}
	}

	/**
	 * 清空文件内容
	 */
	public static void clearInfoForFile(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				FileWriter writer = new FileWriter(file);
				writer.write("");
				writer.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
