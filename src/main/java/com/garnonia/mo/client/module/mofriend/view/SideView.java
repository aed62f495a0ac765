/*
 * Row container that lines its children up from left to right, so every child after the first sits
 * past the right edge until the row is scrolled. onMeasure sizes the row to at least the sum of
 * the child widths, and onLayout places the children edge to edge. The scrolling methods show or
 * hide the second child: scrollTo while dragging, scrollByDistanceX on release, and computeScroll
 * to advance each 150 ms Scroller animation frame by frame.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 侧滑布局
 * 
 * 
 */
public class SideView extends ViewGroup implements SideListItem {
	private static final int ANIMATION_TIME = 150;
	private boolean slided;
	private Scroller scroller;
	/**
	 * Cleared and refilled on each measure pass with the children whose height is MATCH_PARENT.
	 * Those children need a second measure once the row's own height is known.
	 */
	private final ArrayList<View> matchParentChildren = new ArrayList<View>(1);

	public SideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new AccelerateDecelerateInterpolator());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		matchParentChildren.clear();

		int measuredWidth = 0;
		int measuredHeight = 0;

		int maxWidth = 0;
		int maxHeight = 0;

		maxWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		maxHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

		// Find out how big everyone wants to be
		final int count = getChildCount();

		for (int i = 0; i < count; ++i) {
			final View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.height == LayoutParams.MATCH_PARENT) {
				matchParentChildren.add(child);
			}
			measuredWidth += child.getMeasuredWidth();
			measuredHeight = Math.max(measuredHeight, child.getMeasuredHeight());

		}
		// The width is the larger of the default size and the summed child widths. For example, a
		// 360 px spec with children of 360 and 120 gives 480.
		int xWidth = Math.max(maxWidth, measuredWidth);
		int xHeight = Math.max(maxHeight, measuredHeight);

		setMeasuredDimension(xWidth, xHeight);

		int size = matchParentChildren.size();

		// 高度为MATCH_PARENT的子视图按最终高度重新测量
		for (int i = 0; i < size; ++i) {

			final View child = matchParentChildren.get(i);

			final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

			int childWidthMeasureSpec;
			final int childHeightMeasureSpec;
			childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
					getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin, lp.width);

			if (lp.height == LayoutParams.MATCH_PARENT) {
				// The exact height is the row height minus padding and margins, so such a child
				// fills the height set by its tallest sibling.
				childHeightMeasureSpec = MeasureSpec
						.makeMeasureSpec(
								getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - lp.topMargin
										- lp.bottomMargin, MeasureSpec.EXACTLY);
			} else {
				childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
						getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin, lp.height);
			}

			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();

		int left = 0;
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				// Children are placed one after another from x 0 and y 0, and a GONE child takes
				// no space here.
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams pass the check, and other params are converted through
		// generateLayoutParams.
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params fill both dimensions.
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(int width, int height, int gravity) {
			super(width, height);
		}

		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(LayoutParams source) {
			super(source);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 获取侧滑控件的宽度
	 */
	public int getRightWidth() {
		// The menu width is the laid-out width of the second child. It is 0 before layout, and
		// scrollByDistanceX then always snaps back.
		View v = getChildAt(1);
		int w = v.getWidth();
		return w;
	}

	/**
	 * 滚动出划出宽度 1/2
	 */
	public void scrollByDistanceX() {
		int absScrollX = getScrollX();
		int width = getRightWidth();
		if (absScrollX > 0 && width > 0) {
			// With a 120 px menu, releasing at scrollX 70 opens fully because 70 >= 60, while
			// releasing at 50 closes.
			if (absScrollX >= width / 2) {
				scrollLeft();
			} else {
				scrollBack();
			}
		} else {
			scrollBack();
		}
	}

	/**
	 * 滚动出划出
	 */
	public void scrollLeft() {
		slided = true;
		// Animates from the current offset to the menu width. From 70, for example, it moves a
		// further 50 px to reach 120.
		int scrollDistance = getRightWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, scrollDistance, 0, ANIMATION_TIME);
		postInvalidate();
	}

	/**
	 * 滚动归位
	 */
	public void scrollBack() {
		slided = false;
		// The negative distance brings scrollX back to 0 from wherever the drag left it.
		int scrollDistance = 0 - getScrollX();
		scroller.startScroll(getScrollX(), 0, scrollDistance, 0, ANIMATION_TIME);
		postInvalidate();
	}

	public boolean isSlided() {
		return slided;
	}
}
