/*
 * Downloads a file address into a save directory and records the result under a cache key so later
 * requests can be served from disk. onPreExecute either returns a cached path or sets the URL: the
 * address (plus "/style") if it has a protocol, or a token value otherwise. The connection hook
 * loads the saved record and may add a Range header. onDoingExecute streams the body to a file, or
 * to memory for bitmap requests short on storage, and executeContent records the path.
 * mCacheXmlUrl is the key every step shares.
 */
package com.pingan.core.im.http.download;

import android.content.Context;

import com.pingan.core.im.http.HttpHelper;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.bitmap.HttpBitmapRequest;
import com.pingan.core.im.http.listener.TokenCallback;
import com.pingan.core.im.http.upload.AuthPolicy;
import com.pingan.core.im.http.util.DownloadFileSaveUtil;
import com.pingan.core.im.http.util.DownloadFileSaveUtil.DownloadFileSave;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.HashMap;

import javax.net.ssl.SSLException;

/**
 * 普通图片的下载请求，
 * 注意也可以作为文件下载和图片下载的父类 
 * 目前代码主要用于获取含分隔样式的图片下载地址，或含分隔样式的文件下载地址
 */
public class HttpDownloadRequest extends HttpRequest {

	private final String TAG = "HttpDownloadRequest";

	private final String mFileName;// 要下载的地址
	private final String mStyleName;// 样式名称
	private final String mSavePath;// 保存的父路径
	private final TokenCallback mTokenCallback;// 获取Token的接口
	protected Context mContext;// 上下文

	public static final String STYLE_NAME_VIDEO_NORMAL = "android";// 普通的视频分辨率 
	public static final String STYLE_NAME_VIDEO_LOW = "android_low";// 低分辨率的视频分辨率 
	public static final String STYLE_NAME_VIDEO_HIGH = "android_high";// 高分辨率的视频分辨率 
	
	/**
	 * Built from the address plus the style name, with the custom save file name appended by
	 * setSaveFileName.
	 */
	protected String mCacheXmlUrl;// 下载记录的缓存键
	 
	/**
	 * 下载后文件的名字,注意:形参传了才会生效，不传的话路径会自动取时间戳作为文件名称
	 */
	private String mSaveFileName;

	private DownloadFileSave mDownloadFileSave;

	private boolean isNeedContinueDownload = false;

    private String mSaveFilePath;

	protected long mContentLength = -1;

	/**
	 * @param context
	 *            上下文
	 * @param fileName
	 *            需要下载的文件地址
	 * @param savePath
	 *            下载完成后的保存文件的路径
	 */
	public HttpDownloadRequest(Context context, String fileName, String savePath) {
		// The URL stays null until onPreExecute sets it.
		super(null, "GET");
		this.mContext = context;
		this.mSavePath = savePath == null ? "" : savePath;
		this.mFileName = fileName == null ? "" : fileName;
		this.mStyleName = "";
		mTokenCallback = null;
		mCacheXmlUrl = mFileName;
	}

	/**
	 * @param context
	 *            上下文
	 * @param fileName
	 *            需要下载的文件地址
	 * @param savePath
	 *            下载完成后的保存文件的路径
	 * @param styleName
	 *            样式地址
	 */
	public HttpDownloadRequest(Context context, String fileName, String savePath, String styleName, TokenCallback tokenCallback) {
		super(null, "GET");
		this.mContext = context;
		this.mSavePath = savePath == null ? "" : savePath;
		this.mFileName = fileName == null ? "" : fileName;
		this.mStyleName = styleName == null ? "" : styleName;
		mTokenCallback = tokenCallback;

		if (!Tools.isEmpty(styleName)) {
			mCacheXmlUrl = mFileName + styleName;
		} else {
			mCacheXmlUrl = "" + mFileName;
		}
	}

	public HttpDownloadRequest(Context context, String fileName, String savePath, TokenCallback tokenCallback) {
		super(null, "GET");
		this.mContext = context;
		this.mSavePath = savePath == null ? "" : savePath;
		this.mFileName = fileName == null ? "" : fileName;
		this.mStyleName = "";
		mTokenCallback = tokenCallback;
		mCacheXmlUrl = mFileName;
	}

	public String getStyleName() {
		return mStyleName;
	}

	public String getSavePath() {
		return mSavePath;
	}

	public String getFileName() {
		return mFileName;
	}

	@Override
	public boolean isComplete() {
		boolean b = false;
		// The constructors turn null into "", so this rejects both missing and empty address or
		// save path.
		if (Tools.isEmpty(mFileName)) {
			PALog.e(TAG, "httpFrame 下载地址不能为空");
		} else if (Tools.isEmpty(mSavePath)) {
			PALog.e(TAG, "httpFrame 下载完成后的保存地址不能为空");
		} else {
			b = true;
		}
		return b;
	}

	@Override
	public long getReadTimeout() {
		return 40000;
	}

	@Override
	public long getConnectTimeout() {
		return 40000;
	}

	@Override
	public Object getParamData() {
		return null;
	}

	@Override
	public int getFirstLevel() {
		return mFirstLevel;
	}

	@Override
	public int getRequestType() {
		return REQUEST_TYPE_DOWNLOAD;
	}

	@Override
	public HttpResponse createErrorResponse(int code, HttpRequest request) {
		return new HttpDownloadResponse(code, request);
	}

	@Override
	public HttpResponse onPreExecute() throws Exception {
		// Bitmap requests skip this cache lookup and always build the URL.
		if (!(this instanceof HttpBitmapRequest)) {
			String localFileUrl = DownloadFileSaveUtil.getUsableCachePath(mContext,
					mCacheXmlUrl);// 取缓存
			if (null != localFileUrl) {
				PALog.i(TAG, "httpFrame  " + this.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName()
						+ " 已经找到本地路径的文件无需下载", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
				return new HttpDownloadResponse(200, this, localFileUrl);
			}
		}
		// An address with a protocol is used directly; otherwise the URL-decoded "Token" value of
		// the token map becomes the URL.
		if (HttpHelper.hasProtocol(mFileName)) {
			if (mStyleName != null && mStyleName.length() > 0) {
				setUrl(mFileName + "/" + mStyleName);
			} else {
				setUrl(mFileName);
			}
		} else {
			setUrl(URLDecoder.decode(getTokenStr()));
		}
		return null;
	}

	protected HashMap<String, String> getToken() throws Exception {
		HashMap<String, String> mToken;
		// With no callback the default token is used; a callback that returns null makes the
		// request fail with an exception.
		if (mTokenCallback == null) {
			mToken = AuthPolicy.getDefaultToken();// 获取默认token
		} else {
			mToken = mTokenCallback.getToken(this);// 通过回调获取token
			if (mToken == null) {
				PALog.e(TAG, "httpFrame  " + this.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName()
						+ "  threadName:" + Thread.currentThread().getName() + " getToken  token 获取失败", PALog.FILE_NAME_DEFAULT,
						Tools.getHttpFileLogName(this));
				throw new Exception("httpFrame getToken  token 获取失败");
			}
		}
		return mToken;
	}

	protected String getTokenStr() throws Exception {
		HashMap<String, String> token = getToken();
		String tokenStr = null;
		if (token != null) {
			tokenStr = token.get("Token");
		} else {
			PALog.e(TAG, "httpFrame  " + this.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName()
					+ " getTokenStr  token 获取失败", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
		}
		return tokenStr;
	}

	public String getCacheUrl() {
		return mCacheXmlUrl;
	}

	/**
	 * 获取下载文件的扩展名
	 */
	public String getExtension(HttpURLConnection mUrlCollection) {
		String contentDisposition = mUrlCollection.getHeaderField("Content-Disposition");
		String fileName = getFileName();
		int nameIndex = contentDisposition == null ? -1 : contentDisposition.indexOf("filename=");
		if (nameIndex >= 0) {
			// Takes the value after "filename=" and drops surrounding quotes, if any. For example,
			// filename="a.jpg" and filename=a.jpg both yield a.jpg.
			fileName = contentDisposition.substring(nameIndex + 9).trim();
			if (fileName.length() > 1 && fileName.startsWith("\"") && fileName.endsWith("\"")) {
				fileName = fileName.substring(1, fileName.length() - 1);
			}
		}
		return FileUtil.getExtensionName(fileName);
	}

	@Override
	public HttpResponse onDoingExecute(HttpURLConnection mUrlCollection) throws Exception {
		int len = 0;
		long progress = 0;
		InputStream in = mUrlCollection.getInputStream();
		mContentLength = mUrlCollection.getContentLength();
		// The buffer is 1% of the content length, clamped to 10 KB–100 KB. For example, 2,000,000
		// bytes gives 20,000, while an unknown length of -1 gives 0 and is raised to 10,240.
		int len_before = (int) mContentLength / 100;
		if (len_before > 1024 * 100) {
			len_before = 1024 * 100;
		} else if (len_before < 1024 * 10) {
			len_before = 1024 * 10;
		}
		byte[] buf = new byte[len_before];
		String mFileFormat = getExtension(mUrlCollection);
		// 先判断手机SD卡空间有无足够容量，如够一定存SD卡，不够就存手机内存
		if (FileUtil.getSDFreeSize(mSavePath) > mContentLength) {

			PALog.i(TAG, "httpFrame  " + this.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName()
					+ " onDoingExecute 手机拥有足够内存，先保存进内存卡中", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
			int code = mUrlCollection.getResponseCode();
			// A resume reuses the saved partial file's path; otherwise the name is a timestamp
			// plus the extension, or the custom save file name.
			if (isNeedContinueDownload && code == 206) {// 断点续传写回上次的部分文件
				mSaveFilePath = mDownloadFileSave.mFilePath;
			} else if (mSaveFileName == null || "".equals(mSaveFileName.trim())) {// 没有自定义文件名称的，都默认用时间戳作为文件名称
				mSaveFilePath = mSavePath + File.separator + FileUtil.getTimeMillisFileName();
				if (mFileFormat != null && mFileFormat.length() > 0) {
					mSaveFilePath = mSaveFilePath + "." + mFileFormat;
				}
			} else {// 自定义了名称的
				mSaveFilePath = mSavePath + File.separator + mSaveFileName;
			}
			File mFileName = new File(mSaveFilePath);
			// createNewFile leaves an existing file as it is, so a resumed partial file keeps its
			// bytes.
			mFileName.createNewFile();

			// Resuming needs both the flag and a 206 reply. The saved partial file is written on,
			// progress then starts at the saved length, and the total comes from the saved network
			// length. Otherwise writing starts at offset 0.
			if (isNeedContinueDownload) {// 断点续传
				if (code == 206) {// 这个是断点
					long length = mDownloadFileSave.mFileLength;
					mContentLength = mDownloadFileSave.mNetworkFileLength;
					progress = length;
				}
			}
			RandomAccessFile mRandomAccessFile = new RandomAccessFile(mFileName, "rw");
			mRandomAccessFile.seek(progress);

			try {
				while ((len = in.read(buf)) != -1) {
					progress += len;
					mRandomAccessFile.write(buf, 0, len);
					// postTo主线程
					postUploadProgress(progress, mContentLength);
				}
			} catch (SocketTimeoutException e) {
				// On a timeout or SSL error, a record with the path and total length is saved
				// under the cache key before failing, so a later resume can find the partial file;
				// other errors save nothing.
				DownloadFileSave DownloadFileSave = new DownloadFileSave(mSaveFilePath, mContentLength);
				DownloadFileSaveUtil.saveFile(mContext, mCacheXmlUrl, DownloadFileSave);

				throw new Exception("连接TimeOut");
			} catch (SSLException e) {
				DownloadFileSave DownloadFileSave = new DownloadFileSave(mSaveFilePath, mContentLength);
				DownloadFileSaveUtil.saveFile(mContext, mCacheXmlUrl, DownloadFileSave);

				throw new Exception("网络断开了？");
			} catch (Exception e) {
				throw new Exception("下载失败   IO流处理出错:" + e);
			} finally {
				if (mRandomAccessFile != null) {
					mRandomAccessFile.close();
				}
			}
			return executeContent(mSaveFilePath, mFileFormat, progress);
		} else {// 内存中取
			// 只有图片下载才会改用内存
			if (this instanceof HttpBitmapRequest) {
				PALog.i(TAG, "httpFrame  " + this.getClass().getSimpleName() + "  threadName:" + Thread.currentThread().getName()
						+ " onDoingExecute 手机内存卡空间不足，只能采用内存", PALog.FILE_NAME_DEFAULT, Tools.getHttpFileLogName(this));
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				progress = 0;// 重新把progress置为0
				while ((len = in.read(buf)) != -1) {
					progress += len;
					// postTo主线程
					postUploadProgress(progress, mContentLength);
					bao.write(buf, 0, len);
				}
				byte[] ba = bao.toByteArray();
				bao.flush();
				bao.close();
				// The in-memory bytes are first written to the save directory, then recorded like
				// a file download.
				return executeContent(ba, mFileFormat, progress);
			} else {
				return new HttpDownloadResponse(4, this);// 存储空间不足
			}
		}

	}

	protected HttpResponse executeContent(byte[] ba, String mFileFormat, long mLength) {
		// 保存在制定内存卡中
		String mFilePath = FileUtil.saveFile(mSavePath, mFileFormat, ba);
		return executeContent(mFilePath,mFileFormat,mLength);
	}

	/**
	 * @param mFilePath
	 *            下载位置
	 * @param mFileFormat
	 *            文件扩展名
	 * @param mLength
	 *            内容长度
	 */
	protected HttpResponse executeContent(String mFilePath, String mFileFormat, long mLength) {
		// Stores a record for the finished path under mCacheXmlUrl, the same key that onPreExecute
		// looks up.
		DownloadFileSave mDownloadFileSave = new DownloadFileSave(mFilePath);
		DownloadFileSaveUtil.saveFile(mContext, mCacheXmlUrl, mDownloadFileSave);// 存本地
		return new HttpDownloadResponse(200, this, mFilePath);
	}

	@Override
	public void onPostExecute(boolean isSuccess) {

	}

	/**
	 * Equality compares only the address, style and save directory; the custom save file name and
	 * the resume flag are ignored.
	 */
	public boolean equals(Object o) {
		boolean b = false;
		if (o instanceof HttpDownloadRequest) {
			HttpDownloadRequest request = ((HttpDownloadRequest) o);
			if (mFileName.equals(request.getFileName()) && mStyleName.equals(request.getStyleName()) && mSavePath.equals(request.getSavePath())) {
				b = true;
			}
		}
		return b;
	}

	public void setSaveFileName(String fileName) {
		this.mSaveFileName = fileName;
		// Each call appends to the cache key, so calling it twice adds both names.
		mCacheXmlUrl = mCacheXmlUrl + mSaveFileName;
	}

	public void setNeedContinueDownload(boolean isNeedContinueDownload) {
		this.isNeedContinueDownload = isNeedContinueDownload;
	}

	@Override
	public void onPreExecute(HttpURLConnection mUrlCollection) throws Exception {
		// This sets mDownloadFileSave, which onDoingExecute reads on the 206 resume path, so this
		// hook must run first.
		mDownloadFileSave = DownloadFileSaveUtil.getFile(mContext, mCacheXmlUrl);// 取缓存
		if (null != mDownloadFileSave) {
			// A Range header is sent only when resuming and the saved record has status 300.
			if (isNeedContinueDownload && mDownloadFileSave.getDownloaStatus() == 300) {// 部分已下载，从断点处续传
				mUrlCollection.setRequestProperty("Range", "bytes=" + mDownloadFileSave.mFileLength + "-");
			}
		}
	}
}
