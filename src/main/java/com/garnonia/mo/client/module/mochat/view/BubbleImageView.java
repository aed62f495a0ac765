/*
 * Draws an ImageView's bitmap clipped to a chat bubble: a rounded rectangle with a triangular
 * arrow on its left or right edge. When the image or the size changes, setup turns the current
 * bitmap into a BitmapShader scaled to cover the view. onDraw then traces the outline over the
 * padded bounds and fills it with that shader. Corner radius and arrow geometry come from XML
 * attributes or from dp defaults. With isHideAngle set, the plain ImageView drawing is used
 * instead.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.garnonia.mo.client.R;

public class BubbleImageView extends ImageView {

	/**
	 * The pixel format for bitmaps rendered from drawables that are not BitmapDrawables.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_4444;
	/**
	 * Side length in pixels used when a drawable is a ColorDrawable or has no positive intrinsic
	 * size; the shader matrix later scales it to the view.
	 */
	private static final int COLORDRAWABLE_DIMENSION = 10;

	private Bitmap mBitmap;
	private BitmapShader mBitmapShader;
	private Paint mBitmapPaint;

	private int mBitmapWidth;
	private int mBitmapHeight;

	private RectF mRectF;
	private RectF mRectFTemp;
	private Path mPath;
	// 圆角的幅度
	private int mAngle = dp2px(10);
	// 用来描述图片显示区域
	private Rect mDrawableRect;
	// 用来变换图片的变换矩阵
	private Matrix mShaderMatrix;
	// 箭头的top位置
	private int mArrowTop = dp2px(40);
	// 箭头宽高
	private int mArrowWidth = dp2px(20);
	/**
	 * Field initializers run after the super constructor, so getContext in dp2px already works
	 * here; at density 2, dp2px(20) gives 40 pixels.
	 */
	private int mArrowHeight = dp2px(20);
	// 颜色滤镜
	private ColorFilter cf;
	//箭头偏移量
	private int mArrowOffset = 0;
	//箭头位置
	private int mArrowLocation = 0;
	

	public BubbleImageView(Context context) {
		super(context);
		initView(null);
	}

	public BubbleImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initView(attrs);
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(attrs);
	}

	/**
	 * Changing this does not redraw or rebuild anything; it is read on the next setup and onDraw,
	 * and setup builds the shader only while it is false.
	 */
	private boolean isHideAngle;

	public boolean isHideAngle() {
		return isHideAngle;
	}

	public void setHideAngle(boolean isHideAngle) {
		this.isHideAngle = isHideAngle;
	}

	private void initView(AttributeSet attrs) {
		if (attrs != null) {
			// Attributes are read by position in the styleable, so the order of its attributes
			// must match the indices below.
			TypedArray ta = getContext().obtainStyledAttributes(attrs,
					R.styleable.BubbleImageView);

			// 属性下标：0 圆角，1 箭头高，2 箭头偏移，3 箭头top，4 箭头宽，5 箭头位置
			mAngle = (int) ta.getDimension(0, mAngle);
			mArrowHeight = (int) ta.getDimension(1, mArrowHeight);
			mArrowOffset = (int) ta.getDimension(2, mArrowOffset);
			mArrowTop = (int) ta.getDimension(3, mArrowTop);
			mArrowWidth = (int) ta.getDimension(4, mArrowWidth);
			mArrowLocation = ta.getInt(5, mArrowLocation);
			ta.recycle();
		}
		mRectFTemp = new RectF();
		mPath = new Path();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no drawable the method draws nothing, not even the plain image.
		if (null == getDrawable()) {
			return;
		}
		if (isHideAngle()) {
			super.onDraw(canvas);
		} else {
			// Bounds come from the current size and padding on every draw.
			if (mRectF == null) {
				mRectF = new RectF();
			}
			// The rectangle is in view-local coordinates with the padding removed, so the bubble
			// sits inside the padding.
			mRectF.set(getPaddingLeft(), getPaddingTop(), getRight()
					- getLeft() - getPaddingRight(), getBottom() - getTop()
					- getPaddingBottom());
			mPath.reset();
			if(mArrowLocation == 0){
				leftPath(mRectF, mPath); 
			}else{
				rightPath(mRectF, mPath);
			}
			// The paint's shader is the bitmap, so the bitmap shows only inside the bubble
			// outline.
			canvas.drawPath(mPath, mBitmapPaint);
		}
	}

	/**
	 * 右侧箭头的绘制路径
	 */
	private void rightPath(RectF rectF, Path path) {
		// Example with density 1 defaults (angle 10, arrow 20 by 20 at top 40, offset 0) in a 200
		// by 100 view with no padding: the body's right edge is x=180, the tip is at (200,40), and
		// the arrow's base runs from (180,40) to (180,60); mArrowTop is an absolute y and ignores
		// padding.
		path.moveTo(mAngle, rectF.top);
		path.lineTo(rectF.width(), rectF.top);
		mRectFTemp.set(rectF.right - mAngle * 2 - mArrowWidth, rectF.top, rectF.right - mArrowWidth,
				rectF.top + mAngle * 2);
		// arcTo without forceMoveTo joins the current point to the arc's start with a straight
		// line, so the edges between corners come partly from these joins.
		path.arcTo(mRectFTemp, 270, 90);
		path.lineTo(rectF.right - mArrowWidth, mArrowTop);

		path.lineTo(rectF.right, mArrowTop - mArrowOffset);
		path.lineTo(rectF.right - mArrowWidth, mArrowTop + mArrowHeight);

		path.lineTo(rectF.right - mArrowWidth, rectF.height() - mAngle);
		mRectFTemp.set(rectF.right - mAngle * 2 - mArrowWidth, rectF.bottom - mAngle * 2,
				rectF.right - mArrowWidth, rectF.bottom);
		path.arcTo(mRectFTemp, 0, 90);
		
		
		//左侧
		path.lineTo(rectF.left, rectF.bottom);
		mRectFTemp.set(rectF.left, rectF.bottom - mAngle * 2,
				rectF.left + mAngle * 2, rectF.bottom);
		path.arcTo(mRectFTemp, 90, 90);
		path.lineTo(rectF.left, rectF.top);
		mRectFTemp.set(rectF.left, rectF.top, rectF.left + mAngle * 2, rectF.top + mAngle * 2);
		path.arcTo(mRectFTemp, 180, 90);

		path.close();
		
	}

	/**
	 * 左侧箭头的绘制路径
	 */
	private void leftPath(RectF rectF, Path path) {
		// The start x ignores rectF.left, so with left padding the first point lies left of the
		// body's top-left curve.
		path.moveTo(mAngle + mArrowWidth , rectF.top);
		path.lineTo(rectF.width(), rectF.top);
		mRectFTemp.set(rectF.right - mAngle * 2, rectF.top, rectF.right, rectF.top
				+ mAngle * 2);
		path.arcTo(mRectFTemp, 270, 90);
		//右侧
		path.lineTo(rectF.right, rectF.top);
		mRectFTemp.set(rectF.right - mAngle * 2, rectF.bottom - mAngle * 2,
				rectF.right, rectF.bottom);
		path.arcTo(mRectFTemp, 0, 90);
		
		path.lineTo(rectF.left + mArrowWidth, rectF.bottom);
		mRectFTemp.set(rectF.left + mArrowWidth, rectF.bottom - mAngle * 2,
				rectF.left + mAngle  *2  + mArrowWidth, rectF.bottom);
		path.arcTo(mRectFTemp, 90, 90);
		// The arrow runs from the lower base point out to the tip at (left, mArrowTop -
		// mArrowOffset) and back to the upper base point; a positive offset raises the tip.
		path.lineTo(rectF.left + mArrowWidth, mArrowTop + mArrowHeight);
		path.lineTo(rectF.left, mArrowTop - mArrowOffset);
		path.lineTo(rectF.left + mArrowWidth , mArrowTop);
		path.lineTo(rectF.left + mArrowWidth , rectF.top);
		mRectFTemp.set(rectF.left + mArrowWidth, rectF.top, rectF.left + mAngle * 2 + mArrowWidth,
				rectF.top + mAngle * 2);

		path.arcTo(mRectFTemp, 180, 90);

		path.close();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The shader matrix depends on the view size, so it is rebuilt whenever the size changes.
		setup();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The shader is built from this field, not from the drawable kept by the superclass.
		mBitmap = bm;
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mBitmap = getBitmapFromDrawable(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// super resolves the resource first, so getDrawable returns the new drawable here.
		mBitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	/**
	 * A BitmapDrawable yields its own bitmap; any other drawable is drawn into a new bitmap at its
	 * intrinsic size, or into a 10 by 10 one when it has none. The method returns null on null
	 * input or when the allocation runs out of memory, and setup then does nothing.
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}

		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		try {
			Bitmap bitmap;

			if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
					|| drawable.getIntrinsicHeight() <= 0) {
				bitmap = Bitmap.createBitmap(COLORDRAWABLE_DIMENSION,
						COLORDRAWABLE_DIMENSION, BITMAP_CONFIG);
			} else {
				bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), BITMAP_CONFIG);
			}

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * A null bitmap leaves the previous shader and paint as they were. Otherwise a new paint is
	 * made each time, and the stored color filter is put back on it so the filter survives image
	 * changes.
	 */
	private void setup() {
		if (null != mBitmap) {
			if (isHideAngle()) {
				invalidate();
			} else {
				mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);

				mBitmapPaint = new Paint();
				if (null != cf) {
					mBitmapPaint.setColorFilter(cf);
				}
				mBitmapPaint.setAntiAlias(true);
				mBitmapPaint.setShader(mBitmapShader);

				mBitmapHeight = mBitmap.getHeight();
				mBitmapWidth = mBitmap.getWidth();

				updateShaderMatrix();
				invalidate();
			}
		}
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// The filter is stored for later setups and applied to the current paint and image now.
		this.cf = cf;
		super.setColorFilter(cf);
		if (null != mBitmapPaint) {
			mBitmapPaint.setColorFilter(cf);
		}
		invalidate();
	}

	/**
	 * Scales the bitmap to cover the whole view, padding included, and centers the overflow. For
	 * example, a 100 by 50 bitmap in a 200 by 200 view gives 20000 > 10000, so scale = 200/50 = 4,
	 * the scaled width is 400, and dx = -100. The cast truncates toward zero, so (int)(-99.5)
	 * gives -99.
	 */
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;

		mShaderMatrix = new Matrix();
		mShaderMatrix.set(null);
		// Before layout the view size is zero, so scale is 0 until onSizeChanged calls setup
		// again.
		mDrawableRect = new Rect(0, 0, getRight()-getLeft(), getBottom()-getTop());

		if (mBitmapWidth * mDrawableRect.height() > mDrawableRect.width()
				* mBitmapHeight) {
			// 缩放bitmap, 使其宽度或者高度刚好等于view
			scale = mDrawableRect.height() / (float) mBitmapHeight;
			dx = (mDrawableRect.width() - mBitmapWidth * scale) * 0.5f;
		} else {
			scale = mDrawableRect.width() / (float) mBitmapWidth;
			dy = (mDrawableRect.height() - mBitmapHeight * scale) * 0.5f;
		}

		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

		mBitmapShader.setLocalMatrix(mShaderMatrix);
	}

	private int dp2px(int dip) {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, dm);
		return px;
	}

	/**
	 * 设置箭头方向
	 * @param location 0：左 ，1：右
	 */
	public void setArrowLocation(int location){
		// This does not redraw; onDraw treats 0 as left and any other value as right.
		mArrowLocation = location;
	}
}
