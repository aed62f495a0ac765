/*
 * Carries a decoded image back to the caller, with the local path it was saved to, if any.
 * createSameResponse gives another request the same state code, path and Bitmap reference, so both
 * responses share one Bitmap instance.
 */
package com.pingan.core.im.http.bitmap;

import android.graphics.Bitmap;

import com.pingan.core.im.http.HttpRequest;
import com.pingan.core.im.http.HttpResponse;

/**
 * httpFrame请求的回调类
 * 主要是用来返回下载的图片数据
 *
 */
public class HttpBitmapResponse extends HttpResponse {

	/**
	 * 视频高清
	 */
	public static final String STYLE_NAME_VIDEO_HIGHT = "android_high";
	/**
	 * 视频普清
	 */
	public static final String STYLE_NAME_VIDEO_NORMAL = "android";
	/**
	 * 视频低清
	 */
	public static final String STYLE_NAME_VIDEO_LOW = "android_low";

	/**
	 * Null on responses built by the two-argument constructor, as used for errors.
	 */
	private Bitmap mBitmap;
	private String mImagePath;

	protected HttpBitmapResponse(int stateCode, HttpRequest request) {
		super(stateCode, request);
	}

	protected HttpBitmapResponse(int stateCode, HttpRequest request,
			Bitmap bitmap, String imagePath) {
		super(stateCode, request);
		mBitmap = bitmap;
		mImagePath = imagePath;
	}

	/**
	 * 获取bitmap对象
	 */
	public Bitmap getBitmap() {
		return mBitmap;
	}

	/**
	 * 获取文件本地的路径
	 */
	public String getImageLocalPath() {
		return mImagePath;
	}

	@Override
	public String toString() {
		if (getStateCode() == 200) {
			return "图片下载成功     保存到地址:" + mImagePath;
		} else {
			return "图片下载失败";
		}
	}

	@Override
	public HttpResponse createSameResponse(HttpRequest request) {
		// Passing mBitmap shares the same Bitmap object rather than a copy, so recycling it
		// affects both responses.
		return new HttpBitmapResponse(getStateCode(), request, mBitmap,
				mImagePath);
	}

}
