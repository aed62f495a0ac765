/*
 * Base layout for avatar views: a subclass constructor inflates its own layout into inflate, binds
 * that layout's RoundImageView to head_image_view, then calls initView, which sets the image type
 * to 0 and adds the inflated layout to this RelativeLayout. Every load method works on
 * head_image_view, so these methods need the subclass constructor to have run first. URL, file and
 * resource loads go through PAImage, while setImageBitmap decodes a local file on the calling
 * thread with BitmapTool. An OnMyClickListen callback is stored here for subclasses to fire.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garnonia.lib.androidtools.tool.BitmapTool;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.mo.client.R;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.paimkit.common.userdata.PMDataManager;

public abstract class BaseHeadImageView extends RelativeLayout{
	
	protected Context context;
	public static final int HEADIMAGESIZETHIRTYSIX = 0;
	public static final int HEADIMAGESIZEFORTY = 1;
	public static final int HEADIMAGESIZEFIFTY = 2;
	public static final int HEADIMAGESIZESIXTY = 3;
	public static final int CROWNIMAGESIZETWENTY = 0;
	public static final int CROWNIMAGESIZETHIRTY = 1;
	
	protected View inflate;
	protected RoundImageView head_image_view;

	private int headImageViewSize;
	private int crownWidthDimension;
	private int crownHeightdimension;
	private int widthDimension;
	private int heightdimension;
	
	public BaseHeadImageView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		// The context argument goes only to super; the field holds PMDataManager's context
		// instead, and every PAImage call below uses that field.
		this.context = PMDataManager.getInstance().getContext();
		// attributes are read through the application context held by PMDataManager
		TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.RightAngleImageView);
		// -1 when the attribute is not set.
		headImageViewSize = a.getInt(R.styleable.RightAngleImageView_headImageViewSize, -1);
		a.recycle();
	}
	
	public BaseHeadImageView(Context context,AttributeSet attrs) {
		this(context, attrs,0);
	}
	
	public BaseHeadImageView(Context context) {
		this(context, null);
	}
	
	/**
	 * Must run once, after inflate and head_image_view are set, because it dereferences
	 * head_image_view and attaches inflate as a child.
	 */
	public void initView(){
		head_image_view.setType(0);
		addView(inflate);
	}
	
	public void loadImage(String downloadUrl,int placeholderImage) {
		PAImage.getInstance(context).loadImageUrl(downloadUrl, head_image_view, placeholderImage);
	}

	public void loadImage(ImageData imageData) {
		PAImage.getInstance(context).loadImageUrl(imageData.downloadUrl, head_image_view, imageData.resId);
	}
	
	/**
	 * A null or empty path skips the file load and shows the placeholder resource through PAImage
	 * instead.
	 */
	public void loadImageFile(String imageUrl,int placeholderImage){
		if(TextUtils.isEmpty(imageUrl)) {
			PAImage.getInstance(context).loadImageReource(placeholderImage, head_image_view);
		} else {
			PAImage.getInstance(context).loadImageFile(imageUrl, head_image_view, placeholderImage);
		}
	}
	
	/**
	 * Unlike the PAImage methods, this decodes synchronously; a null or empty path, or one
	 * FileUtil reports as absent, shows the placeholder resource.
	 */
	public void setImageBitmap(String downloadUrl,int placeholderImage) {
		if (TextUtils.isEmpty(downloadUrl) || !FileUtil.isExists(downloadUrl)) {
			head_image_view.setImageResource(placeholderImage);
		} else {
			Bitmap bm = BitmapTool.getBitmap(downloadUrl);
			head_image_view.setImageBitmap(bm);
		}
	}
	
	public void loadImageView(int placeholderImage) {
		PAImage.getInstance(context).loadImageReource(placeholderImage, head_image_view);
	}
	
	public void loadImageViewUrl(String url,ImageConfig config) {
		PAImage.getInstance(context).loadImageUrl(url, config, head_image_view);
	}
	
	public void stopLoadImage() {
		PAImage.stopLoadImage(head_image_view);
	}
	
	/**
	 * Takes no arguments; this class only stores it through setOnMyClickListen and never calls it,
	 * so subclasses read the protected field.
	 */
	public interface OnMyClickListen{
		public void onClick();
	}
	
	protected OnMyClickListen onMyClickListen;
	
	public void setOnMyClickListen(OnMyClickListen onMyClickListen) {
		this.onMyClickListen = onMyClickListen;
	}
}
