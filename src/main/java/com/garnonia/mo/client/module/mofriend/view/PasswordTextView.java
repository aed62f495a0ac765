/*
 * Text view for a short code of maxLength characters, drawn as fixed slots: each typed character
 * is centred over its slot and each empty slot shows a dot bitmap. initView decodes the bitmap and
 * sets the minimum width from bitmap width, slot count and gap. onDraw replaces TextView's own
 * text drawing, and append stops adding input once the text fills every slot.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bonree.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;

@Instrumented
public class PasswordTextView extends TextView{
	private Bitmap bitmap;
	private int maxLength = 4;
	private int imageId = R.drawable.face_to_face_password_dot;
	private int between = 30;
	
	public PasswordTextView(Context context) {
		super(context);
		initView();
	}
	
	public PasswordTextView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
	}
	
	public PasswordTextView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		initView();
	}
	
	private void initView(){
		bitmap = BitmapFactoryInstrumentation.decodeResource(getContext().getResources(), imageId);
		setMaxEms(maxLength);
		// Width is n bitmaps plus n + 1 gaps; a 20px dot with 4 slots and a gap of 30 gives 20 * 4
		// + 5 * 30 = 230px.
		setMinWidth( bitmap.getWidth() * maxLength + ( (maxLength + 1) * between ) );
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getText().length();
		// Slot i starts at itemWidth * i + between, so with a 20px dot and a gap of 30 the slots
		// start at x = 30, 80, 130 and 180.
		int itemWidth = bitmap.getWidth() + between;
		// Half of this leftover height becomes the dot's top edge, which centres the dot
		// vertically.
		int paddingTop = getHeight() - bitmap.getHeight();
		final int drawableState = getTextColors().getColorForState(getDrawableState(), 0);
		getPaint().setColor(drawableState);
		// typed characters are drawn centred in their slots, remaining slots show the dot bitmap
		for (int i = 0; i < count; i++) {
			String text = String.valueOf(getText().charAt(i));
			
			float textWidth = getPaint().measureText(text);
			
			canvas.drawText(text, itemWidth * i + between
					+ (bitmap.getWidth() - textWidth) / 2, getFontHeight(), getPaint());
			
		}
		for (int i = count; i < maxLength; i++) {
			
			canvas.drawBitmap(bitmap, itemWidth * i + between, paddingTop/2, getPaint());
			
		}
	}
	
	@Override
	public void append(CharSequence text, int start, int end) {
		// Length is checked before appending, so whenever one slot is free the whole appended
		// range is added.
		if (getText().length() < maxLength) {
			super.append(text, start, end);
		}
	}
	
	public int getFontHeight(){
		FontMetrics fm = getPaint().getFontMetrics();
		// Minus top is the distance from the baseline up to the font's top, so drawing text at
		// this y puts the glyph tops at the view's top edge.
		return (int) -fm.top;
	}
	
	public int getMaxLength() {
		return maxLength;
	}

	/**
	 * Only onDraw, append and isMax read the new count; the minimum width is recomputed only in
	 * setBetween.
	 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getImageId() {
		return imageId;
	}

	/**
	 * The bitmap is decoded once in initView from the id held at construction, so a value set here
	 * is only stored and returned.
	 */
	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public int getBetween() {
		return between;
	}

	public void setBetween(int between) {
		this.between = between;
		setMinWidth( bitmap.getWidth() * maxLength + ( (maxLength + 1) * between ) );
	}
	
	public boolean isMax(){
		return getText().length() >= maxLength;
	}
}
