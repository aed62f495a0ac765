/*
 * Download request whose URL is always the token's "Token" value, even when the address has a
 * protocol. onPreExecute first returns a cached path stored under the shared cache key, and only
 * sets the URL if there is none. The parent's connection hook and body handling do the rest.
 */
package com.pingan.core.im.http.download;

import android.content.Context;

import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.listener.TokenCallback;
import com.pingan.core.im.http.util.DownloadFileSaveUtil;
import com.pingan.core.im.http.util.Tools;
import com.pingan.core.im.log.PALog;

/**
 * 文件的下载请求，下载地址由token接口获取
 */
public class HttpFileDownloadRequest extends HttpDownloadRequest {
	
	private static final String TAG = HttpFileDownloadRequest.class.getSimpleName();
	/**
	 * @param context
	 *            上下文
	 * @param fileName
	 *            需要下载的文件地址
	 * @param savePath
	 *            下载完成后的保存文件的路径
	 * @param tokenCallback
	 *            token获取接口
	 */
	public HttpFileDownloadRequest(Context context, String fileName, String savePath,TokenCallback tokenCallback) {
		super(context,fileName,savePath,tokenCallback);
	}
	
	@Override
	public HttpResponse onPreExecute() throws Exception {
		//取缓存
		String localFileUrl = DownloadFileSaveUtil.getUsableCachePath(mContext,mCacheXmlUrl);
		if(null!=localFileUrl){
			PALog.i(TAG, "httpFrame  "+this.getClass().getSimpleName()+"  threadName:"+Thread.currentThread().getName()+" 已经找到本地路径的文件无需下载", PALog.FILE_NAME_DEFAULT,Tools.getHttpFileLogName(this));
			return new HttpDownloadResponse(200, this, localFileUrl);
		}else{
			// The token value is used as it is, without the URL decoding that the parent applies.
			setUrl(getToken().get("Token"));
			return null;
		}
	}
}
