/*
 * Turns an image URL plus an ImageConfig into the request URL, adding width, height, crop mode and
 * format for the two recognised storage URL types. The final size is limited to 85% of the screen
 * and written back into the shared ImageConfig.
 */
package com.garnonia.module.paimageload;

import android.text.TextUtils;

import com.garnonia.module.utils.PAImageLoadUtils;

/***
 * @describe：默认实现,根据尺寸生成图片请求地址
 *
 */
public class PAImageSizeModeImpl implements IPAImageSizeModel {

	/**
	 * Fixed once, at class load, from PAImage.applicationContext, so PAImage.init must run before
	 * this class is first used. On a 1080-wide screen this gives 918.
	 */
	private static final int MAX_WDITH = (int) (PAImageLoadUtils.getScreenWidth(
			PAImage.applicationContext)*0.85);
	private static final int MAX_HEIGHT = (int) (PAImageLoadUtils.getScreenHeight(
			PAImage.applicationContext)*0.85);

	private String mUrl;// 图片地址
	private int mWidht = 0;
	private int mHeight = 0;
	private boolean mIsCut = false;
	private ImageConfig imageConfig;

	public PAImageSizeModeImpl(String url,ImageConfig imageConfig) {
		mUrl = url;
		this.mWidht = imageConfig.mWidht;
		this.mHeight = imageConfig.mHeight;
		this.imageConfig = imageConfig;
	}

	public PAImageSizeModeImpl(String url, boolean isCut, ImageConfig imageConfig) {
		mUrl = url;
		this.mWidht = imageConfig.mWidht;
		this.mHeight = imageConfig.mHeight;
		mIsCut = isCut;
		this.imageConfig = imageConfig;
	}

    @Override
    public ImageConfig getImageConfig() {
        return this.imageConfig;
    }


	@Override
	public String requestImageSizeUrl(int width, int height) {
		if (mWidht == 0 || mHeight == 0) {
			mWidht = width;
			mHeight = height;
		}
		mWidht = (mWidht <= MAX_WDITH && mWidht >= 0) ? mWidht : MAX_WDITH;
		mHeight = (mHeight <= MAX_HEIGHT&& mHeight >= 0) ? mHeight : MAX_HEIGHT;
		imageConfig.mWidht = this.mWidht;
		imageConfig.mHeight = this.mHeight;
		if (TextUtils.isEmpty(mUrl)) {
			return null;
		}

		// 七牛云存储上面的图片,去掉参数后拼接裁剪参数
		if (PAImageLoadUtils.isQiNiuImageUrl(mUrl)) {
			if(mUrl.contains("?")){
				int index = mUrl.indexOf("?");
				mUrl = mUrl.substring(0, index);
			}
			if(mIsCut){
				//固定分辨率
				mUrl = mUrl + "?imageView2/1/w/" + mWidht + "/h/" + mHeight + "/format/webp";
			}else{
				//固定宽高比
				mUrl = mUrl + "?imageView2/2/w/" + mWidht + "/h/" + mHeight + "/format/webp";
			}

		}
		// 云存储上面的图片,去掉参数后拼接裁剪参数并替换域名
		if (PAImageLoadUtils.isPinganYunImageUrl(mUrl)) {
			if(mUrl.contains("?")){
				int index = mUrl.indexOf("?");
				mUrl = mUrl.substring(0, index);
			}
			if(mIsCut){
				//固定分辨率
				mUrl = mUrl + "/imageView/1/w/" + mWidht + "/h/"
						+ mHeight + "/format/png";
			}else{
				//固定宽高比
				mUrl = mUrl + "/imageView/2/w/" + mWidht + "/h/"
						+ mHeight + "/format/png";
			}
			mUrl = mUrl.replaceFirst("upload.imagestore.example", "imagestore.example");
		}
		// A true result from checkMoImageUrlNull turns the request into null, even after the size
		// rewriting.
		if(PAImageLoadUtils.checkMoImageUrlNull(mUrl)){
			return null;
		}else{
			return mUrl;
		}
	}

}
