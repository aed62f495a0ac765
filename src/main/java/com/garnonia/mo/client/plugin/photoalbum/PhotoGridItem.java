/*
 * A grid cell view: it inflates the item layout, sizes its image and selection overlay to the
 * given width and height, and shows a serial-number badge when checked. mCheck is only this view's
 * own flag, kept in step by setChecked.
 */
package com.garnonia.mo.client.plugin.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;

/**
 * 自定义相册布局
 */
public class PhotoGridItem extends RelativeLayout {
	private Context mContext;
	private ImageView mImageView;
	private TextView mSerialNumber;
	private View mSelect;
	private boolean mCheck;

	/**
	 * The casts to FrameLayout.LayoutParams need both views to sit inside a FrameLayout in the
	 * inflated layout; otherwise the cast throws ClassCastException.
	 */
	public PhotoGridItem(Context context, int gridItemWidth, int gridItemHeight) {
		super(context, null, 0);
		mContext = context;
		LayoutInflater.from(mContext).inflate(R.layout.photoalbum_gridview_item, this);
		mImageView = (ImageView) findViewById(R.id.photo_img_view);
		mSerialNumber = (TextView) findViewById(R.id.serial_number);
		mSelect = findViewById(R.id.photo_bg_select);

		FrameLayout.LayoutParams selectParams = (FrameLayout.LayoutParams) mSelect
				.getLayoutParams();
		selectParams.width = gridItemWidth;
		selectParams.height = gridItemHeight;
		mSelect.setLayoutParams(selectParams);

		// CENTER_CROP fills the fixed cell size without distortion by cropping the image's edges.
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams iamgeViewParamrs = (FrameLayout.LayoutParams) mImageView
				.getLayoutParams();
		iamgeViewParamrs.width = gridItemWidth;
		iamgeViewParamrs.height = gridItemHeight;
		mImageView.setLayoutParams(iamgeViewParamrs);
	}

	/**
	 * Checked shows the given number on the selected background. Unchecked clears the text and
	 * shows the not-selected icon.
	 */
	public void setChecked(boolean check, String serialNumber) {
		mCheck = check;
		if (mCheck) {
			mSerialNumber.setText(serialNumber);
			mSerialNumber.setBackgroundResource(R.drawable.album_select_bg);
		} else {
			mSerialNumber.setText("");
			mSerialNumber.setBackgroundResource(R.drawable.album_notselect_icon);
		}
	}
	
	public TextView getSerialNumber(){
		return mSerialNumber;
	}

	public boolean isChecked() {
		return mCheck;
	}

	/**
	 * Both image setters do nothing when no image view was found in the layout.
	 */
	public void setImgResID(int ResID) {
		if (mImageView != null) {
			mImageView.setImageResource(ResID);
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		if (mImageView != null) {
			mImageView.setImageBitmap(bitmap);
		}
	}

	public ImageView getImageView() {
		return mImageView;
	}

}
