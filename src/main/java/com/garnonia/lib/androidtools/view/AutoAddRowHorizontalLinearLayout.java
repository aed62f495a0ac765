/*
 * Lays out children left to right and starts a new row whenever the next child would cross the
 * available width, so rows keep filling until every child is placed. onMeasure measures each
 * child, sets the layout's height from the summed row heights, and stores the measured width in
 * maxWidth. onLayout reads that stored width, so it depends on a measure pass having run first.
 * The gap between children and between rows is read from a styleable attribute that the
 * two-argument constructor looks up by reflection.
 */
package com.garnonia.lib.androidtools.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garnonia.lib.androidtools.tool.DeviceTool;

/**
 * 自动添加到新行，如果用户没有指定行数的情况下，此layout会尝试尽量多的将所有元素
 *  显示于一行中，超出limit的部分会被填充于下一行。以此类推至所有元素排版完毕。
 */
public class AutoAddRowHorizontalLinearLayout extends ViewGroup{
	/**
	 * Width from the last onMeasure call; onLayout uses it to decide where rows break.
	 */
	private int maxWidth;
	/**
	 * Spacing in pixels, used both horizontally between children and vertically between rows; it
	 * stays 0 if the attribute lookup fails or the one-argument constructor is used.
	 */
	private int gap;
	
	public AutoAddRowHorizontalLinearLayout(Context context) {
		super(context);
	}
	
	public AutoAddRowHorizontalLinearLayout(Context context, AttributeSet attr){
		super(context, attr);

		int[] autoAddRowHorizontalLinearLayoutAttr = null;
		int autoAddRowHorizontalLinearLayoutAttr_gap = -1;
		Class<?> R_styleable;
		try {
			// The attribute array and index are fetched by reflection from the app's own
			// R$styleable class; any lookup failure is caught below and leaves gap at 0.
			R_styleable = Class.forName(DeviceTool.getInstance().getPackageName(context) + ".R$styleable");			
			autoAddRowHorizontalLinearLayoutAttr = (int[]) R_styleable.getField("autoAddRowHorizontalLinearLayoutAttr").get(null);
			autoAddRowHorizontalLinearLayoutAttr_gap = R_styleable.getField("autoAddRowHorizontalLinearLayoutAttr_gap").getInt(null);
	        TypedArray mTypedArray = context.obtainStyledAttributes(attr, autoAddRowHorizontalLinearLayoutAttr);  
	        // The value is read as a plain integer, not a dimension, so it is used directly as
	        // pixels.
	        gap = mTypedArray.getInt(autoAddRowHorizontalLinearLayoutAttr_gap, 0);  
	        mTypedArray.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		this.maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		// Vertical inset: the bottom padding is counted once above the first row and once below
		// the last.
		int maxHeight = this.getPaddingBottom() * 2;
		int paddingRight = 0;
		// The bottom padding also serves as the inset on each side horizontally.
		paddingRight = getPaddingBottom();
		int limitWidth = maxWidth - paddingRight - paddingRight;

		// Starting at -gap cancels the gap added before the first child of a row, so a row of n
		// children holds n-1 gaps.
		int currentWidth = -gap;
		int rowHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			LayoutParams childLayoutParams = child.getLayoutParams();
			
			child.measure
			(
				childLayoutParams.width >= 0 ?
				MeasureSpec.makeMeasureSpec(childLayoutParams.width, MeasureSpec.EXACTLY) : 
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				childLayoutParams.height >= 0 ?
				MeasureSpec.makeMeasureSpec(childLayoutParams.height, MeasureSpec.EXACTLY) :
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
			);

			// Example: maxWidth 300, bottom padding 10 gives limitWidth 280; with gap 5 and three
			// 100px children, currentWidth goes -5, 100, 205, then 310, which exceeds 280, so the
			// third child wraps.
			currentWidth += gap + child.getMeasuredWidth();

			//换行
			if (currentWidth > limitWidth) {
				//重置高宽
				currentWidth = child.getMeasuredWidth();
				// The finished row's height plus one gap is added before the new row begins.
				maxHeight += gap + rowHeight;
				rowHeight = 0;
			}
			// Each row's height comes from the tallest child in that row.
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The last row is never closed inside the loop, so its height is added here.
		maxHeight += rowHeight;

		this.setMeasuredDimension(maxWidth, maxHeight);
	}

	/**
	 * Places children left to right with the same wrap rule as onMeasure. Each new row starts one
	 * gap below the tallest child of the previous row.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();

		int paddingRight = this.getPaddingBottom();

		// x and y both start at the bottom-padding inset, matching the inset that onMeasure
		// reserved.
		int currentWidth = paddingRight;
		int currentHeight = paddingRight;

		int lastChildHeight = 0;
		for (int i = 0; i < childCount; i++) {

			View child = getChildAt(i);

			//判断是否需要换行
			if (currentWidth + child.getMeasuredWidth() + paddingRight > maxWidth) {
				currentWidth = paddingRight;
				// The row advances by the height of the tallest child on the previous row.
				currentHeight += gap + lastChildHeight;
				lastChildHeight = 0;
			}

			lastChildHeight = Math.max(lastChildHeight, child.getMeasuredHeight());

			// 为子View进行布局 
			child.layout(currentWidth, currentHeight, currentWidth + child.getMeasuredWidth(), currentHeight + child.getMeasuredHeight());

			//调整下一个view绘制x点
			currentWidth += (child.getMeasuredWidth() + gap);
		}
	}

}
