/*
 * Singleton image loader built on ImageResizer that turns LoadImage requests into Bitmaps from
 * local files, app raw resources, MediaStore thumbnails or HTTP URLs. init must run before
 * getInstance returns anything but null, and the constructor registers a shared ImageCache under
 * the "thumbs" directory with 35% of memory for its memory cache. processBitmap dispatches on the
 * request's runtime type. URL loads run one at a time under a lock: they check the disk cache
 * first, then either download into a DiskLruCache editor file and commit it, or stream the image
 * into memory when storage caching is off. The remaining public methods query or touch the same
 * mImageCache for paths, cached thumbnails, cached sizes and workspace start and stop.
 */
package com.pingan.bitmapfun.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.HttpInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.pingan.bitmapfun.entity.ImageWorkspace;
import com.pingan.bitmapfun.entity.LoadImage;
import com.pingan.bitmapfun.entity.LoadImageFile;
import com.pingan.bitmapfun.entity.LoadImageResource;
import com.pingan.bitmapfun.entity.LoadImageThumb;
import com.pingan.bitmapfun.entity.LoadImageUrl;
import com.pingan.core.im.AppGlobal;
import com.pingan.core.im.http.HttpConnector;
import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.bitmapfun.HttpBitmapFunRequest;
import com.pingan.core.im.http.bitmapfun.HttpBitmapFunResponse;
import com.pingan.core.im.http.listener.HttpProgressListener;
import com.pingan.core.im.http.listener.TokenCallback;
import com.pingan.core.im.http.util.BitmapUtils;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.PATokenManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 加载图片
 * 
 */
@Instrumented
public class PAImageFetcher extends ImageResizer {

	private static final String TAG = "PAImageFetcher";
	// 缓存地址
	private static final String IMAGE_HEAD_ICON_CACHE_DIR = "thumbs";
	// 头像缓存参数
	private ImageCache.ImageCacheParams headIconCacheParams;
	// 单例类
	private static PAImageFetcher mPAImageFetcher;
	// Token获取回调
	private TokenCallback mTokenCallback;
	// 对HTTP请求进行加锁
	private Object mObjectHttpLock = new Object();
	// 缓存设置
	private static final float MEM_CACHE_SIZE_PERCENT = 0.35f;

	/**
	 * The token callback is kept so processUrlBitmap can build download URLs through
	 * loadImageUrl.getDownloadUrl.
	 */
	private PAImageFetcher(Context context,TokenCallback tokenCallback) {
		super(context);
		this.mTokenCallback = tokenCallback;
		headIconCacheParams = new ImageCache.ImageCacheParams(context,IMAGE_HEAD_ICON_CACHE_DIR);
		headIconCacheParams.setMemCacheSizePercent(MEM_CACHE_SIZE_PERCENT);
		addImageCache(headIconCacheParams);
	}

	/**
	 * 获取其实例
	 */
	public static void init(Context context) {
		// Only the first call creates the instance; later calls, even with another context, leave
		// it unchanged. PATokenManager is initialised first because the fetcher uses it as its
		// TokenCallback.
		if (mPAImageFetcher == null) {
			if (PATokenManager.getInstance() == null) {
				PATokenManager.init(context);
			}
			mPAImageFetcher = new PAImageFetcher(context,
					PATokenManager.getInstance());
		}
	}

	/**
	 * Returns null until init has been called.
	 */
	public static PAImageFetcher getInstance() {
		return mPAImageFetcher;
	}

	
	/**
	 * Returns the clean file path of the entry that getMostBigImage reports for url, or null when
	 * url is empty, there is no disk cache or no entry matches.
	 */
	public String getLocalPathByUrl(String url){
		String filePath = null;
		if(!TextUtils.isEmpty(url) && mImageCache.mDiskLruCache != null){
			DiskLruCache.Entry entry = mImageCache.mDiskLruCache.getMostBigImage(url);
			if(entry != null){
				File file = entry.getCleanFile();
				filePath = file.getPath();
			}
		}
		
		return filePath;
	}
	
	/**
	 * 获取小图，不会进行从网络下载
	 * @param url
	 * @param workapce
	 * @return
	 */
	public Bitmap getThumbsBitmap(String url,ImageWorkspace workapce){
		Bitmap bitmap = null;
		if(!TextUtils.isEmpty(url) && mImageCache.mDiskLruCache != null){
			// Walks every disk entry recorded for the source URL and returns the first one whose
			// key is already in the memory cache, registering that key with the workspace. Nothing
			// is decoded from disk or fetched, so a null result only means no variant is in
			// memory.
			List<DiskLruCache.Entry> entryList = mImageCache.mDiskLruCache.getAllImageByScrUrl(url);
			if(entryList != null && entryList.size()>0){
				for(int i=0;i<entryList.size();i++){
					DiskLruCache.Entry entry = entryList.get(i);
					BitmapDrawable drawable = mImageCache.getBitmapFromMemCache(entry.getKey());
					if(drawable != null){
						mImageCache.addImageToWorkspace(entry.getKey(), workapce);
						return drawable.getBitmap();
					}
				}
			}
		}
		
		return bitmap;
	}
	
	/**
	 * Any request that is not a file, resource or thumb is treated as a URL request. Exceptions
	 * and OutOfMemoryError are caught and printed, so a failed or oversized decode yields null
	 * instead of ending the worker thread.
	 */
	@Override
	public Bitmap processBitmap(LoadImage loadImage) {
		Bitmap resultResidee = null;
		try {
			if (loadImage instanceof LoadImageFile) {
				resultResidee = processFileBitmap((LoadImageFile) loadImage);
			} else if (loadImage instanceof LoadImageResource) {
				resultResidee = processResourceBitmap((LoadImageResource) loadImage);
			} else if (loadImage instanceof LoadImageThumb) {
				resultResidee = processThumbBitmap((LoadImageThumb) loadImage);
			} else {
				resultResidee = processUrlBitmap((LoadImageUrl) loadImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}catch(OutOfMemoryError error){
			error.printStackTrace();
		}
		return resultResidee;
	}

	/**
	 * 加载缩图
	 * 
	 * @param loadImageThumb
	 * @return
	 */
	private Bitmap processThumbBitmap(LoadImageThumb loadImageThumb) {
		// Fetches the MediaStore thumbnail by source id and kind, then rotates it by the degree
		// read from the original file's local path.
		Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(loadImageThumb
				.getApplication().getContentResolver(), loadImageThumb.getSourceId(),
				loadImageThumb.getTyle(), null);
		int readPictureDegree = BitmapUtils
				.readPictureDegree(loadImageThumb.getLocalPath());
		if (readPictureDegree > 0) {
			return BitmapUtils.rotaingImageView(readPictureDegree, bitmap);
		}
		return bitmap;
	}

	/**
	 * 加载应用程序资源图
	 * 
	 * @param loadImageResource
	 * @return
	 */
	private Bitmap processResourceBitmap(LoadImageResource loadImageResource) {
		// Raw resources are decoded at full size with no sampling; the stream is closed in finally
		// even when decoding throws.
		InputStream inputStream = AppGlobal.getInstance()
				.getApplicationContext().getResources()
				.openRawResource(loadImageResource.getResource());
		try {
			return  BitmapFactoryInstrumentation.decodeStream(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
		
	}

	/**
	 * 从文件中加载图片
	 * 
	 * @param loadImageFile
	 * @return
	 */
	private Bitmap processFileBitmap(LoadImageFile loadImageFile) {
		String localPath = loadImageFile.getLocalPath();
		File file = new File(localPath);
		// Missing paths and directories return null before any decoding.
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = getFileBitmap(loadImageFile, file);

		// Rotation happens before caching, so the stored bitmap is already upright.
		int readPictureDegree = BitmapUtils
				.readPictureDegree(localPath);
		if (readPictureDegree > 0) {
			bitmap = BitmapUtils.rotaingImageView(readPictureDegree, bitmap);
		}

		//直接将图片加入缓存中去
		if(loadImageFile.isCacheStoregeAvailable()){
			// Storing the decoded bitmap lets later requests for the same load find it without
			// reading the file again.
			mImageCache.addBitmapToStoregeCache(bitmap, loadImageFile,false);
		}
		return bitmap;
	}

	/**
	 * 从内存卡中获取图片
	 * 
	 * @param loadImageFile
	 * @param file
	 * @return
	 */
	private Bitmap getFileBitmap(LoadImageFile loadImageFile,
			File file) {
		Bitmap bitmap = null;

		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			// Decodes through ImageResizer's sampled decode toward the requested width and height,
			// then changeBitmapSize brings it to those dimensions, cutting when isCut is set.
			// Errors are logged and leave bitmap null or half-processed.
			bitmap = decodeSampledBitmapFromDescriptor(fileInputStream.getFD(),
					loadImageFile.getWidth(), loadImageFile.getHeight(),
					getImageCache());
			bitmap = BitmapUtils.changeBitmapSize(loadImageFile.getWidth(),
					loadImageFile.getHeight(), loadImageFile.isCut(), bitmap);
		} catch (Exception e) {
			PALog.e(TAG,"imagecache manager "+loadImageFile.getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+"  获取本地图片出错");
			e.printStackTrace();
		}finally{
			if(fileInputStream != null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * 通过URl加载图片、 在HTTP请求进行控制，不能进行同步调用。
	 * 
	 * @param loadImageUrl
	 * @return
	 */

	public Bitmap processUrlBitmap(LoadImageUrl loadImageUrl) {
		// All URL loads on this fetcher share one lock, so downloads run one after another and a
		// second request for the same image checks the disk cache only after the first one has
		// committed.
		synchronized (mObjectHttpLock) {
			// 先从缓存中取出
			Bitmap bitmap = mImageCache.getBitmapFromDiskCache(loadImageUrl, true, false);
			if (bitmap == null) {
				// 通过URL下载
				String downloadUrl = loadImageUrl.getDownloadUrl(mTokenCallback);
				if (downloadUrl != null) {
					// The disk-backed path needs both permission on the request and an existing
					// DiskLruCache; otherwise the image is only downloaded into memory.
					if (loadImageUrl.isCacheStoregeAvailable() && mImageCache.mDiskLruCache != null) {
						bitmap = saveUrlBitmapToCache(loadImageUrl, downloadUrl);
					}else{
						bitmap = getUrlBitmap(loadImageUrl,downloadUrl);
					}

				}else {
					mImageCache.addBitmapToStoregeCache(bitmap, loadImageUrl,false);			
				}
			}
			return bitmap;
		}
	}

	/**
	 * 保存URLbitmap到缓存 后面不进行比例加载
	 * 
	 * @param loadImageUrl
	 * @param downloadUrl
	 * @return
	 */
	private Bitmap saveUrlBitmapToCache(LoadImageUrl loadImageUrl,
			String downloadUrl) {
		Bitmap bitmap = null;
		FileInputStream fileInputStream = null;
		try {
			//判断是否是七牛的图片
			boolean isQiNiuImg = LoadImageUrl.isQiNiuImageUrl(downloadUrl);
			//不是七牛的图片需要进行缓存操作
			boolean canSaveToDisk = !isQiNiuImg;
			// URLs for which isQiNiuImageUrl is true are opened with canSaveToDisk false; all
			// others are marked for saving.
			DiskLruCache.Editor editor = mImageCache.mDiskLruCache.edit(loadImageUrl,canSaveToDisk);
			// When the cache hands back no editor, nothing is downloaded and null is returned.
			if (editor != null) {
				HttpBitmapFunRequest request = new HttpBitmapFunRequest(
						downloadUrl, editor.getFile(), loadImageUrl.getHandler(),
						"GET");
				request.setRepeatCount(1);
				final LoadImageUrl loadImageUrl1=loadImageUrl;
				// The listener only forwards download progress to the request; begin and finish
				// are ignored.
				request.setHttpListener(new HttpProgressListener() {
					@Override
					public void onHttpFinish(HttpResponse response) {
					}
					@Override
					public void onHttpBegin(HttpRequest request) {
					}
					@Override
					public void onProgress(HttpRequest request, float progress,
							long total, long current) {
						LoadImageUrl.updateDownloadProgress(loadImageUrl1,progress, total, current);//回调进度
					}
				});

				final HttpBitmapFunResponse response = (HttpBitmapFunResponse) HttpConnector
						.sendSynHttpRequest(request);
				// A timeout is treated like success for the commit step: the editor is committed
				// with downloaded and content lengths and the dimensions read from the file. For
				// example, a timeout after 40960 of 102400 bytes commits those two numbers, but
				// bitmap stays null because only STATE_SUCCESS decodes.
				if (response.getStateCode() == HttpResponse.STATE_DOWNLOAD_TIME_OUT || response.getStateCode() == HttpResponse.STATE_SUCCESS) {
					int[] sizes = BitmapUtils.getBitmapSize(editor.getFile().getPath());
					try {
						editor.commit(response.getDonwloadLength(),response.getContentLength(),sizes[0],sizes[1]);
					} catch (IOException e) {
						e.printStackTrace();
						PALog.e(TAG,"imagecache manager editor.commit捕获异常！！！！"+e.getMessage());
					}
					if (response.getStateCode() == HttpResponse.STATE_SUCCESS) {
						// The bitmap is read back through the disk cache after the commit, so it
						// comes from the committed entry.
						bitmap = mImageCache.getBitmapFromDiskCache(loadImageUrl,
								!isQiNiuImg, canSaveToDisk);
						//直接将图片加入缓存中去
						if(canSaveToDisk){
							mImageCache.addBitmapToStoregeCache(bitmap, loadImageUrl,false);
						}
					} else {
						PALog.w(TAG,"imagecache manager "+loadImageUrl.getClass().getSimpleName()+" threadName:"+Thread.currentThread().getName()+" 从网络下载图片超时，当前进度："+response.getDonwloadLength()+"  总进度："+response.getContentLength());
					}
				} else {
					PALog.e(TAG,"imagecache manager  从网络下载图片失败");
					try {
						// On any other failure the editor is aborted so the partly written file is
						// not kept as an entry.
						editor.abort();
					} catch (IOException e) {
						e.printStackTrace();
						PALog.e(TAG,"imagecache manager 捕获异常！！！！"+e.getMessage());
					}

					// Only a memory shortage falls back to the in-memory download; other failures
					// return null.
					if (response.getStateCode() == HttpResponse.STATE_MEMORY_NOT_ENOUGH) {
						//直接通过网络加载图片
						bitmap = getUrlBitmap(loadImageUrl, downloadUrl);
					}
				}
			}
		}finally{
			if(fileInputStream != null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * 存储卡添加一个新项
	 * @param key
	 * @param file
	 * @param width
	 * @param height
	 * @param isCut
	 * @param workespace
	 */
	public void addCacheToStorage(String key,File file,int width,int height,boolean isCut,ImageWorkspace workespace){
		// The file is registered under key with Integer.MAX_VALUE width and height, the size used
		// here for the full-size entry.
		LoadImageUrl loadImageUrl =new LoadImageUrl(workespace, key, Integer.MAX_VALUE, Integer.MAX_VALUE);
		mImageCache.addBitmapToStoregeCache(file, loadImageUrl,true);
		if(width > 0 && height > 0){
			LoadImageUrl loadImageUrl1 = new LoadImageUrl(workespace, key, width, height, isCut);
		}
	}
	
	
	/**
	 * 制定添加一个缓存
	 * @param key URL或文件地址
	 * @param isCut
	 * @param workespace
	 */
	public void addCacheToStorage(String key,boolean isCut,ImageWorkspace workespace){
		LoadImage loadImage = null;
		// A key that names an existing file becomes a LoadImageFile; anything else is treated as a
		// URL. Only the memory cache is read afterwards, so this changes access order and adds no
		// data.
		if(new File(key).exists()){
			loadImage = new LoadImageFile(workespace, key);
		}else{
			loadImage = new LoadImageUrl(workespace, key,true,true);
		}
		/* 更新缓存访问顺序 **/
		mImageCache.getBitmapFromMemCache(loadImage.getCacheKey());
	}
	
	
	/**
	 * 获取缓存中图片的宽高，如果缓存中无缓存，则返回null
	 * @param loadImage
	 * @return
	 */
	public int[] getCacheImageSize(LoadImage loadImage){
		// Returns {width, height} as recorded on the clean disk entry, or null when the key has no
		// clean entry.
		DiskLruCache.Entry diskLruEntry = mImageCache.getCleanEntry(loadImage.getCacheKey());
		if(diskLruEntry != null){
			return new int[]{diskLruEntry.getWidth(),diskLruEntry.getHegiht()}; 
		}
		return null;
	}
	
	
	
	/**
	 * 在Froyo之前的版本中使用http.keepAlive会有bug，
	 * 所以在这些版本关闭keepAlive.
	 */
	public static void disableConnectionReuseIfNecessary() {
		// HTTP connection reuse which was buggy pre-froyo
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Setting this system property affects every HttpURLConnection in the process, not
			// just this fetcher.
			System.setProperty("http.keepAlive", "false");
		}
	}

	
	/**
	 * 直接通过网络下载图片不进行缓存
	 * @param loadImageUrl
	 * @param downLoadUrl 下载地址，由于收到用户授权的影响，地址在调用前就已经拼好，需要另外传，不然在网络线程中获取 会出错
	 * @return
	 */
	private Bitmap getUrlBitmap(LoadImageUrl loadImageUrl,String downLoadUrl){
		Bitmap bitmap = null;

		final String urlString = downLoadUrl;
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		disableConnectionReuseIfNecessary();
		ByteArrayOutputStream out = null;
		try {

			urlConnection = (HttpURLConnection) HttpInstrumentation.openConnection(new URL(urlString).openConnection());
			// modify value here to handle slow connevtion
			urlConnection.setConnectTimeout(40 * 1000);
			urlConnection.setReadTimeout(40 * 1000);
			inputStream = urlConnection.getInputStream();

			int contentLength = urlConnection.getContentLength();
			long current = 0;
			out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			float progress;
			int readLen = 0;
			// Reads in 1024-byte chunks and reports progress as a percentage: with a 2048-byte
			// body, the first chunk gives 1024 / 2048 × 100 = 50.
			while ((readLen = inputStream.read(buffer)) > 0) {
				current += readLen;
				out.write(buffer, 0, readLen);

				progress = (float) current / (float) contentLength;
				progress = progress * 100;
				LoadImageUrl.updateDownloadProgress(loadImageUrl,progress,current,contentLength);//回调进度
			}

			byte[] datas=out.toByteArray();
			// Matching images are decoded from the bytes at full size; the rest go through
			// BitmapUtils.getBitmap with the request's width, height and isCut.
			if(LoadImageUrl.isQiNiuImageUrl(urlString)){
				//如果是七牛的图直接取出流进行解析
				bitmap = BitmapFactoryInstrumentation.decodeByteArray(datas, 0, datas.length);
			}else{
				//进行压缩与截取
				bitmap = BitmapUtils.getBitmap(datas, loadImageUrl.getWidth(), loadImageUrl.getHeight(), loadImageUrl.isCut());
			}

		} catch (final IOException e) {
			// Network or read errors are printed and the method returns null; the connection and
			// streams are still closed in finally.
			e.printStackTrace();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}

			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bitmap;
	}
	
	/**
	 * 直接通过缓存获取图片缓存
	 * @param key
	 * @return
	 */
	public Bitmap getBitmapFromMemCache(String key){
		// Reads only the memory cache; a null result does not mean the image is absent from disk.
		BitmapDrawable drawable = mImageCache.getBitmapFromMemCache(key);
		Bitmap bitmap = null;
		if(drawable != null){
			bitmap = drawable.getBitmap();
		}
		return bitmap;
	}
	
	
	/**
	 * Workspace stop and start are passed straight to the shared ImageCache.
	 */
	public void destoryWorkspace(ImageWorkspace ass){
		mImageCache.destoryImageWorksapce(ass);
	}

	public void startWorkspace(ImageWorkspace workspace) {
		mImageCache.startImageWorkspace(workspace);
	}
}
