/*
 * Wraps Glide so callers can load images from a URL, a local file or a resource, either into an
 * ImageView or as a Bitmap or File. Every loader picks one Glide RequestManager in the same order:
 * the Fragment given to the constructor, then the Context, then the static applicationContext,
 * which init must set first. Most URL loads go through a PAImageSizeModeImpl built from the
 * ImageConfig, and that object writes the final size back into the same config. The config is also
 * changed in place when dp sizes are turned into px. The static helpers forward Glide's pause,
 * resume, clear and trim calls.
 */
package com.garnonia.module.paimageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.garnonia.module.utils.PABitmapTransformation;
import com.garnonia.module.utils.PAImageLoadUtils;
import com.garnonia.module.widget.PARoundedImageView;
import com.pingan.core.im.log.PALog;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 *
 * @describe：图片管理类,提供图片加载功能
 */
public class PAImage {

	public static final String TAG = "PAImage";
	private Fragment mFragment;
	private Context mContext;
	/**
	 * Set only by init. Constructor-less instances and the rounded transformations rely on it, and
	 * PAImageSizeModeImpl reads it once, when that class is first loaded, to fix its size limits.
	 */
	public static Context applicationContext;

	public static String mEnvironment;

	public static void init(Context mContext){
		applicationContext = mContext.getApplicationContext();
	}

	public PAImage(Context context){
		mContext = context;
	}

	public PAImage(Fragment fragment){
		mFragment = fragment;
	}
	public PAImage() {
	}

	/**
	 * When PAImageLoadUtils.checkMain() is false, the instance is bound to the application context
	 * instead of the Fragment, so requests are not tied to that Fragment's lifecycle.
	 */
	public static PAImage getInstance(Fragment fragment){
		if(!PAImageLoadUtils.checkMain()){
			return new PAImage(fragment.getActivity().getApplicationContext());
		}
		return new PAImage(fragment);
	}

	public static PAImage getInstance(Context context){
		if(!PAImageLoadUtils.checkMain()){
			return new PAImage(context.getApplicationContext());
		}
		return new PAImage(context);
	}

	/**
	 * @return 单独资源下用于异步加载图片等
	 */
	public static PAImage getInstance(){
		return new PAImage();
	}


	/**
	 * 在View中显示图片,自动压缩具体大小为当前view item的大小
	 *@param url
	 * @param view
	 * @param defaultResId--自定义默认图id
	 */
	public void loadImageUrl(String url, ImageView view, int defaultResId) {
		ImageConfig imageConfig = new ImageConfig();
		imageConfig.mDefaultResId = defaultResId;
		loadImageUrl(url, imageConfig, view);
	}

	/**
	 * 在View中显示图片,自动压缩具体大小为当前view item的大小
	 *@param url
	 * @param view
	 * @param defDefaultBitmap--自定义默认图bitmap
	 */
	public void loadImageUrl(String url, ImageView view, Bitmap defDefaultBitmap) {
		ImageConfig imageConfig = new ImageConfig();
		imageConfig.mDefaultBitmap = defDefaultBitmap;
		loadImageUrl(url, imageConfig, view);
	}

	/**
	 * 根据imageConfig大小显示图片
	 *
	 * @param url
	 * @param imageConfig
	 * @param view
	 */
	public void loadImageUrl(String url, final ImageConfig imageConfig, ImageView view) {
		if (null == imageConfig || view==null) {
			return;
		}

		try {
			//根据单位要求,转换dp到px
			if(1 == imageConfig.sizeUnit){
				imageConfig.mWidht = PAImageLoadUtils.dip2px(view.getContext(), imageConfig.mWidht);
				imageConfig.mHeight = PAImageLoadUtils.dip2px(view.getContext(), imageConfig.mHeight);
				imageConfig.sizeUnit = ImageConfig.PX;
			}

			// 根据Context获取RequestManager
			RequestManager requestManager = null;
			if(mFragment!=null){
				// 根据Fragment获取RequestManager
				requestManager = Glide.with(mFragment);
			}else if(mContext!=null){
				requestManager = Glide.with(mContext);
			}else{
				requestManager = Glide.with(applicationContext);
			}
			DrawableRequestBuilder drawableRequestBuilder = null;
			// The match is on the exact simple class name, so a subclass of PARoundedImageView
			// takes the plain path. Rounded views always ask the size model for a cut, whatever
			// isCut says.
			if("PARoundedImageView".equals(view.getClass().getSimpleName())){
				drawableRequestBuilder = requestManager.load(new PAImageSizeModeImpl(url, true,imageConfig));
			}else{
				drawableRequestBuilder = requestManager.load(new PAImageSizeModeImpl(url, imageConfig.isCut,imageConfig));
			}

			// skipMemoryCache takes the inverse of isCacheMemory. A false isCacheDisk turns off
			// disk caching for both source and result.
			drawableRequestBuilder.skipMemoryCache(imageConfig.isCacheMemory ? false:true)
					.diskCacheStrategy(imageConfig.isCacheDisk ? DiskCacheStrategy.ALL: DiskCacheStrategy.NONE);

			// A default bitmap wins over mDefaultResId. Whichever is chosen is used for both the
			// placeholder and the error image.
			if(null==imageConfig.mDefaultBitmap){
				drawableRequestBuilder.placeholder(imageConfig.mDefaultResId).error(imageConfig.mDefaultResId);
			}else{
				drawableRequestBuilder.placeholder(new BitmapDrawable(imageConfig.mDefaultBitmap))
				   .error(new BitmapDrawable(imageConfig.mDefaultBitmap));
			}
			// Rounded views get only the corner or oval transform, so isStopLoadAnim and the crop
			// mode in the config are not applied to them.
			if("PARoundedImageView".equals(view.getClass().getSimpleName())){
				PARoundedImageView roundedImageView = (PARoundedImageView)view;
				if(roundedImageView.ismIsOval()){
					drawableRequestBuilder.transform(new PABitmapTransformation(applicationContext));
				}else{
					drawableRequestBuilder.transform(new PABitmapTransformation(applicationContext,roundedImageView.getCornerRadius()));
				}
			}else{
				if(imageConfig.isStopLoadAnim){
					drawableRequestBuilder.dontAnimate();
				}

				if(imageConfig.isCut){
					drawableRequestBuilder.centerCrop();
				}else{
					drawableRequestBuilder.fitCenter();
				}
			}

			// Both callbacks return false, so Glide still places the loaded image or the error
			// drawable into the view after the listener runs.
			drawableRequestBuilder.listener(new RequestListener<IPAImageSizeModel, GlideDrawable>() {
				@Override
				public boolean onException(Exception e, IPAImageSizeModel iImageSizeModel, Target<GlideDrawable> target, boolean isFirstResource) {
					if(null!=imageConfig.loadStatusListener){
						imageConfig.loadStatusListener.imageLoadFaild(e);
					}
					return false;
				}

				@Override
				public boolean onResourceReady(GlideDrawable resource, IPAImageSizeModel iImageSizeModel, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
					if(null!=imageConfig.loadStatusListener){
						imageConfig.loadStatusListener.imageLoadSuccess();
					}
					return false;
				}
			}).into(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 在View中显示圆角图片
	 * @param url
	 * @param view
	 */
	public void loadImageUrl(String url, ImageView view, int defResId,float cornerRadius) {
		try {
			RequestManager requestManager = null;
			if(mFragment!=null){
				requestManager = Glide.with(mFragment);
			}else if(mContext!=null){
				requestManager = Glide.with(mContext);
			}else{
				requestManager = Glide.with(applicationContext);
			}
			if(cornerRadius<=0.0f){
				cornerRadius = 0.f;
			}

			requestManager.load(url)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.bitmapTransform(new Transformation[]{new PABitmapTransformation(applicationContext,cornerRadius)})
					.placeholder(defResId).error(defResId).into(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 申请图片加载
	 * @param url
	 * @param imageConfig
	 * @param callback
	 */
	public void loadImageUrl(String url,ImageConfig imageConfig, SimpleTarget<Bitmap> callback) {
		if (null == imageConfig) {
			imageConfig = new ImageConfig();
		}
		try {
			BitmapRequestBuilder beforeRequestBuilder = null;
			PAImageSizeModeImpl mode = new PAImageSizeModeImpl(url, imageConfig.isCut, imageConfig);
			if(mFragment!=null){
				beforeRequestBuilder = Glide.with(mFragment).load(mode).asBitmap();
			}else if(mContext!=null){
				beforeRequestBuilder = Glide.with(mContext).load(mode).asBitmap();
			}else{
				beforeRequestBuilder = Glide.with(applicationContext).load(mode).asBitmap();
			}
			beforeRequestBuilder.skipMemoryCache(imageConfig.isCacheMemory?false:true)
					.diskCacheStrategy(imageConfig.isCacheDisk ?DiskCacheStrategy.ALL:DiskCacheStrategy.NONE
							);
			beforeRequestBuilder.into(callback);
			PALog.e("IMAGE_loadImageUrl","imageConfig_width="+imageConfig.mWidht+"imageConfig_heigh="+imageConfig.mHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 申请图片加载
	 * @param url
	 * @param imageConfig
	 * @param callback
	 */
	public void loadImageUrlByConfig(String url,ImageConfig imageConfig, SimpleTarget<Bitmap> callback) {
		if (null == imageConfig) {
			imageConfig = new ImageConfig();
		}
		try {
			BitmapRequestBuilder beforeRequestBuilder = null;
			PAImageSizeModeImpl mode = new PAImageSizeModeImpl(url, imageConfig.isCut, imageConfig);
			if(mFragment!=null){
				beforeRequestBuilder = Glide.with(mFragment).load(mode).asBitmap();
			}else if(mContext!=null){
				beforeRequestBuilder = Glide.with(mContext).load(mode).asBitmap();
			}else{
				beforeRequestBuilder = Glide.with(applicationContext).load(mode).asBitmap();
			}
			beforeRequestBuilder.skipMemoryCache(imageConfig.isCacheMemory?false:true)
					.diskCacheStrategy(imageConfig.isCacheDisk ? DiskCacheStrategy.ALL
							: DiskCacheStrategy.NONE).override(imageConfig.mWidht,imageConfig.mHeight).into(callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据本地文件显示图片
	 *
	 * @param path
	 * @param view
	 */
	public void loadImageFile(String path, ImageView view,int mDefaultResId) {
		ImageConfig imageConfig = new ImageConfig();
		imageConfig.mDefaultResId = mDefaultResId;
		loadImageFile(path,imageConfig,  view);
	}

	/**
	 * 根据本地文件显示图片
	 *
	 * @param path
	 * @param view
	 */
	public void loadImageFile(String path, ImageView view,Bitmap mDefaultBitmap) {
		ImageConfig imageConfig = new ImageConfig();
		imageConfig.mDefaultBitmap = mDefaultBitmap;
		loadImageFile(path,imageConfig,  view);
	}

	/**
	 * 根据本地文件显示图片
	 *
	 * @param path
	 * @param imageConfig
	 * @param view
	 */
	public void loadImageFile(String path, ImageConfig imageConfig,
	                          ImageView view) {
		if (null != view) {
			final File file;
			// An empty or null path becomes an empty File, so the load fails and shows the error
			// image, if one is set.
			if (TextUtils.isEmpty(path)) {
				file = new File("");
			} else {
				file = new File(path);
			}
			if(1 == imageConfig.sizeUnit){
				imageConfig.mWidht = PAImageLoadUtils.dip2px(view.getContext(), imageConfig.mWidht);
				imageConfig.mHeight = PAImageLoadUtils.dip2px(view.getContext(), imageConfig.mHeight);
				imageConfig.sizeUnit = ImageConfig.PX;
			}

			// 根据Context获取RequestManager
			RequestManager requestManager = null;
			if(mFragment!=null){
				requestManager = Glide.with(mFragment);
			}else if(mContext!=null){
				requestManager = Glide.with(mContext);
			}else{
				requestManager = Glide.with(applicationContext);
			}
			PALog.e("IMAGE_loadImageFile","imageConfig.mWidht="+imageConfig.mWidht+">>imageConfig.mHeight="+imageConfig.mHeight);
			// Local files always use DiskCacheStrategy.NONE. A default bitmap takes precedence over
			// mDefaultResId as the default image.
			DrawableRequestBuilder drawableRequestBuilder = requestManager
					.load(file)
					.skipMemoryCache(imageConfig.isCacheMemory ? false:true)
					.diskCacheStrategy(DiskCacheStrategy.NONE);
			// With only a resource id, no placeholder is set, so the view keeps its old content
			// until the file loads or fails.
			if(null==imageConfig.mDefaultBitmap){
				drawableRequestBuilder.error(imageConfig.mDefaultResId);
			}else{
				drawableRequestBuilder.placeholder(new BitmapDrawable(imageConfig.mDefaultBitmap))
				   .error(new BitmapDrawable(imageConfig.mDefaultBitmap));
			}

			// The size is only forced when both sides are positive. A config with a zero side lets
			// Glide size to the view.
			if(imageConfig.mWidht>0&&imageConfig.mHeight>0){
				drawableRequestBuilder.override(imageConfig.mWidht, imageConfig.mHeight);
			}
			if(imageConfig.isStopLoadAnim){
				drawableRequestBuilder.dontAnimate();
			}

			// Rounded views use a fixed radius of 10 rather than the view's own radius. When isCut
			// is true on a plain view, neither crop nor fit is called.
			if("PARoundedImageView".equals(view.getClass().getSimpleName())){
				drawableRequestBuilder.transform(new PABitmapTransformation(applicationContext,10.0f));
			}else if(!imageConfig.isCut){
				drawableRequestBuilder.fitCenter();
            }

			drawableRequestBuilder.into(view);
		}
	}


	/****
	 * 同步获取URL标识的图片文件
	 * @param url
	 * @param imageConfig
	 * @return
	 */
	public File loadImageUrlToFile(String url,ImageConfig imageConfig) {
		try {
			if(TextUtils.isEmpty(url)){
				return null;
			}
			if (null == imageConfig) {
				imageConfig = new ImageConfig();
			}
			//根据单位要求,转换dp到px
			if(1 == imageConfig.sizeUnit){
				imageConfig.mWidht = PAImageLoadUtils.dip2px(applicationContext, imageConfig.mWidht);
				imageConfig.mHeight = PAImageLoadUtils.dip2px(applicationContext, imageConfig.mHeight);
				imageConfig.sizeUnit = ImageConfig.PX;
			}
			DrawableTypeRequest drawableRequestBuilder = null;
			// The size model copies width and height now, before the screen-size fallback below.
			// If either was zero, it keeps zeros and takes its size from the values Glide passes
			// to requestImageSizeUrl.
			PAImageSizeModeImpl mode = new PAImageSizeModeImpl(url, imageConfig.isCut, imageConfig);
			if(mFragment!=null){
				drawableRequestBuilder = Glide.with(mFragment).load(mode);
			}else if(mContext!=null){
				drawableRequestBuilder = Glide.with(mContext).load(mode);
			}else{
				drawableRequestBuilder = Glide.with(applicationContext).load(mode);
			}
			// 未指定宽高时使用屏幕宽高
			if(imageConfig.mWidht == 0 || imageConfig.mHeight==0 ){
				imageConfig.mWidht = PAImageLoadUtils.getScreenWidth(applicationContext);
				imageConfig.mHeight= PAImageLoadUtils.getScreenHeight(applicationContext);
			}
			FutureTarget<File> futureTarget = drawableRequestBuilder
					.downloadOnly(imageConfig.mWidht, imageConfig.mHeight);

			if (futureTarget != null) {
				File file = futureTarget.get();
				return file;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /***
     * 异步下载URL标识的图片文件,结果通过listener回调
     * @param uri
     * @param imageConfig
	 * @param listener
	 * @return
     */
    public File loadImageUrlToFile(String uri,ImageConfig imageConfig,SimpleTarget<File> listener) {
        try {
            if (!TextUtils.isEmpty(uri)) {
                if (null == imageConfig) {
                    imageConfig = new ImageConfig();
                }
                //根据单位要求,转换dp到px
                if(1 == imageConfig.sizeUnit){
                    imageConfig.mWidht = PAImageLoadUtils.dip2px(applicationContext, imageConfig.mWidht);
                    imageConfig.mHeight = PAImageLoadUtils.dip2px(applicationContext, imageConfig.mHeight);
                    imageConfig.sizeUnit = ImageConfig.PX;
                }
				PAImageSizeModeImpl mode = new PAImageSizeModeImpl(uri, imageConfig.isCut, imageConfig);
				DrawableTypeRequest drawableRequestBuilder = null;
				if(mFragment!=null){
					drawableRequestBuilder = Glide.with(mFragment).load(mode);
				}else if(mContext!=null){
					drawableRequestBuilder = Glide.with(mContext).load(mode);
				}else{
					drawableRequestBuilder = Glide.with(applicationContext).load(mode);
				}
                // 未指定宽高时使用屏幕宽高
                if(imageConfig.mWidht == 0 || imageConfig.mHeight==0 ){
                    imageConfig.mWidht = PAImageLoadUtils.getScreenWidth(applicationContext);
                    imageConfig.mHeight= PAImageLoadUtils.getScreenHeight(applicationContext);
                }
				drawableRequestBuilder.downloadOnly(listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

	/***
	 * 同步获取某一个路径下的图片
	 * @param uri
	 * @return
	 */
	public Bitmap loadImageUrlToBitmap(String uri,ImageConfig imageConfig) {
		Bitmap bitmap = null;
		try{
			if(TextUtils.isEmpty(uri)){
				return null;
			}
			//申请更新图片bitmap
			if(null==imageConfig){
				imageConfig = new ImageConfig();
			}
			//根据单位要求,转换dp到px
			if(1 == imageConfig.sizeUnit){
				imageConfig.mWidht = PAImageLoadUtils.dip2px(applicationContext, imageConfig.mWidht);
				imageConfig.mHeight = PAImageLoadUtils.dip2px(applicationContext, imageConfig.mHeight);
				imageConfig.sizeUnit = ImageConfig.PX;
			}
			PAImageSizeModeImpl impl = new PAImageSizeModeImpl(uri, imageConfig.isCut, imageConfig);
			DrawableTypeRequest _bMDrawableRequestBuilder = null;
			if(mFragment!=null){
				_bMDrawableRequestBuilder = Glide.with(mFragment).load(impl);
			}else if(mContext!=null){
				_bMDrawableRequestBuilder = Glide.with(mContext).load(impl);
			}else{
				_bMDrawableRequestBuilder = Glide.with(applicationContext).load(impl);
			}
			BitmapRequestBuilder bMRequestBuilder = _bMDrawableRequestBuilder.asBitmap();
			bMRequestBuilder	.skipMemoryCache(imageConfig.isCacheMemory ? false:true)
					.diskCacheStrategy(imageConfig.isCacheDisk ? DiskCacheStrategy.ALL: DiskCacheStrategy.NONE);
			if(imageConfig.isCut){
				bMRequestBuilder.centerCrop();
			}else{
				bMRequestBuilder.fitCenter();
			}
			// 未指定宽高时使用屏幕宽高
			if(imageConfig.mWidht == 0 || imageConfig.mHeight==0 ){
				imageConfig.mWidht = PAImageLoadUtils.getScreenWidth(applicationContext);
				imageConfig.mHeight= PAImageLoadUtils.getScreenHeight(applicationContext);
			}
			// The bitmap is decoded at the config size, which is the screen size when either side
			// was 0. The crop mode follows isCut.
			bitmap = (Bitmap) bMRequestBuilder.into(imageConfig.mWidht, imageConfig.mHeight ).get(5, TimeUnit.SECONDS);
		}catch (Exception e){
			e.printStackTrace();
		}
		return bitmap;
	}

	/***
	 * 显示本地资源下的图片到view上面
	 * @param resId--资源id
	 * @param view
	 */
	public void loadImageReource(int resId, ImageView view) {
		ImageConfig imageConfig = new ImageConfig();
		loadImageReource(resId,imageConfig,view);
	}

	/***
	 * 显示本地资源下的图片到view上面
	 * @param resId--图片id
	 * @param imageConfig
	 * @param view
	 */
	public void loadImageReource(int resId,ImageConfig imageConfig,ImageView view){
		PALog.i(TAG, "loadImageReource:"+resId+",ImageConfig:"+imageConfig+",ImageView:"+view);
		if(null!=view){
			//根据单位要求,转换dp到px
			if(1 == imageConfig.sizeUnit){
				imageConfig.mWidht = PAImageLoadUtils.dip2px(view.getContext(), imageConfig.mWidht);
				imageConfig.mHeight = PAImageLoadUtils.dip2px(view.getContext(), imageConfig.mHeight);
				imageConfig.sizeUnit = ImageConfig.PX;
			}

			// 根据Context获取RequestManager
			RequestManager requestManager = null;
			if(mFragment!=null){
				requestManager = Glide.with(mFragment);
			}else if(mContext!=null){
				requestManager = Glide.with(mContext);
			}else{
				requestManager = Glide.with(applicationContext);
			}
			DrawableRequestBuilder drawableRequestBuilder = requestManager.load(Integer.valueOf(resId))
					.skipMemoryCache(false)
					.diskCacheStrategy(DiskCacheStrategy.NONE);

			if(imageConfig.mWidht>0&&imageConfig.mHeight>0){
				drawableRequestBuilder.override(imageConfig.mWidht, imageConfig.mHeight);
			}
			if(imageConfig.isStopLoadAnim){
				drawableRequestBuilder.dontAnimate();
			}
			// Same exact-name test as loadImageUrl. Here isStopLoadAnim and override still apply
			// to rounded views.
			if("PARoundedImageView".equals(view.getClass().getSimpleName())){
				PARoundedImageView roundedImageView = (PARoundedImageView)view;
				if(roundedImageView.ismIsOval()){
					drawableRequestBuilder.transform(new PABitmapTransformation(applicationContext));
				}else{
					drawableRequestBuilder.transform(new PABitmapTransformation(applicationContext,roundedImageView.getCornerRadius()));
				}
			}else if(imageConfig.isCut){
				drawableRequestBuilder.centerCrop();
			}else{
				drawableRequestBuilder.fitCenter();
			}
			drawableRequestBuilder.into(view);
		}
	}

	/***
	 * 暂停加载图片
	 * @param context
	 */
	public static void pauseLoadImage(Context context){
		Glide.with(context).pauseRequests();
	}

	/***
	 * 继续加载图片
	 * @param context
	 */
	public static void reStartLoadImage(Context context){
		Glide.with(context).resumeRequests();
	}

	/**
	 * 取消图片加载
	 * @param view
	 */
	public static void stopLoadImage(ImageView view){
		Glide.clear(view);
	}

	/***
	 * 清理图片缓存
	 * @param context
	 */
	public static void clearMemoryCache(Context context){
		Glide.get(context).clearMemory();
	}
	
	/***
	 * 删除磁盘内缓存的图片
	 * @param context
	 */
	public static void clearDiskCache(Context context){
		Glide.get(context).clearDiskCache();
	}

	/**
	 * 按内存级别释放内存,可在onTrimMemory()回调中调用
	 * @param context
	 * @param level
	 */
	public static void onTriMemory(Context context,int level){
		Glide.get(context).trimMemory(level);
	}
	
	/***
	 * 低内存时释放内存
	 * @param context
	 */
	public static void onLowMemory(Context context){
		Glide.with(context).onLowMemory();
	}
}
