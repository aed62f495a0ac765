/*
 * TextView subclass whose four constructors pass straight to TextView and whose onDraw only
 * delegates, so it draws like a plain TextView.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class LevelTextView extends TextView{

	public LevelTextView(Context context) {
		super(context);
	}

	public LevelTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LevelTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The four-argument TextView constructor exists only from API level 21 on.
	 */
	public LevelTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
