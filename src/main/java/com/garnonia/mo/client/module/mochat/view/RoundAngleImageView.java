/*
 * Holds a corner radius and a round-versus-rounded-corner flag for an ImageView, read from styled
 * attributes or set in code. Every constructor path forces FIT_XY scaling, so the image fills the
 * view bounds.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garnonia.mo.client.R;

/**
 * 一个圆角的ImageView，这个圆角的矩线弧度可以设置同时也可以多RoundAngleImageView进行扩展
 */
public class RoundAngleImageView extends ImageView {


	/**
	 * 默认圆角的弧度
	 */
	private final static int DEFAULT_RADIUS = 4;

	/**
	 * 默认模式为false,即圆角模式
	 */
	private final static boolean DEFAULT_MODEL = false;

	/**
	 * 圆角的弧度
	 */
	private float cornerRadius = DEFAULT_RADIUS;

	/**
	 * 图片的类型，圆形or圆角
	 */
	private boolean mIsOval = DEFAULT_MODEL;

	
	public RoundAngleImageView(Context context) {
		super(context);
		this.setScaleType(ScaleType.FIT_XY);
	}

	public RoundAngleImageView(Context mContext, AttributeSet attrs,
                               int defStyle) {
		super(mContext, attrs, defStyle);
		// 获取自定义的属性
		TypedArray a = mContext.obtainStyledAttributes(attrs,R.styleable.RoundedImageView, defStyle, 0);
		// Index 1 of the RoundedImageView styleable supplies the radius in pixels and index 9 the
		// oval flag; when they are absent, 4 and false are used.
		cornerRadius = a.getDimensionPixelSize(1, DEFAULT_RADIUS);
		mIsOval = a.getBoolean(9,DEFAULT_MODEL);
		a.recycle();
		this.setScaleType(ScaleType.FIT_XY);
	}
	
	
	public RoundAngleImageView(Context mContext, AttributeSet attrs) {
		this(mContext, attrs, 0);
	}
	

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

	public boolean ismIsOval() {
		return mIsOval;
	}

	public float getCornerRadius() {
		return cornerRadius;
	}
}
