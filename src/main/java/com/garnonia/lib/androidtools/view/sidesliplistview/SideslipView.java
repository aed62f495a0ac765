/*
 * Lays out its children side by side in one row, treating each child as a "screen", and lets the
 * user drag horizontally between them while a Scroller animates the snap to a screen. The touch
 * handlers work with the SideslipListView given through setListView, and they use it without a
 * null check, so it must be set before touches arrive. Once a horizontal move passes the touch
 * slop, the list is told to stop intercepting. Each down sends the other registered rows back to
 * screen 0. On release, fling velocity or the scroll offset picks the target screen. A tap without
 * a slide posts a delayed click that either clicks the list item (on screen 0) or slides back to
 * screen 0.
 */
package com.garnonia.lib.androidtools.view.sidesliplistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pingan.core.im.log.PALog;

import java.util.ArrayList;

/**
 * 控制侧滑
 */
public class SideslipView extends ViewGroup {

	/**
	 * Snap length in milliseconds, passed to Scroller.startScroll by gesture snaps and scrollBack.
	 */
	private static final int DEFAULT_DURATION = 250;
	/** 最少子View数量 */
	private static final int MIN_CHILD_COUNT = 2;
	/** 快速滑动速度 */
	private static final int SNAP_VELOCITY = 1000;
	/** 手势操作模式 */
	private static final int TOUCH_MODE_NONE = 0;
	/**
	 * DOWN is set on each down; TAP is set only if the finger stays put for the tap timeout, and
	 * it decides whether release must clear the pressed state.
	 */
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_TAP = 2;

	/**
	 * Fired from snapToScreen with the new index, but only when that call passes immediate as
	 * true.
	 */
	public interface Callback {
		void onScreenChange(View v, int currentScreen);
	}

	/**
	 * Children with MATCH_PARENT height, collected in the first measure pass and measured again
	 * once this view's own height is known.
	 */
	private final ArrayList<View> matchParentChildren = new ArrayList<View>(1);
	/**
	 * Index of the screen last targeted by snapToScreen, starting at 0 for the leftmost child; it
	 * changes when the snap starts, not when the animation ends.
	 */
	private int currentScreen = 0;

	private Scroller scroller;
	private int listItemPosition;
	private SideslipListView listView;
	private VelocityTracker velocityTracker;
	private int maximumVelocity;
	private int touchMode = TOUCH_MODE_NONE;
	private int touchSlop;
	private int activePointerId;
	private float lastMotionX;
	private CheckForTap pendingCheckForTap;
	private PerformClick performClick;
	/**
	 * Set once the current gesture has moved past the touch slop; on release it separates a drag
	 * from a tap.
	 */
	private boolean scrolled;
	private Callback callback;
	/**
	 * Sum of the widths of the non-GONE children at the last layout, used by snapToScreen to
	 * compute scroll offsets.
	 */
	private int totalWidth;
	private boolean needSlide = true;

	public SideslipView(Context context) {
		super(context);
		initWorkspace();
	}

	public SideslipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWorkspace();
	}

	/**
	 * 初始化
	 */
	private void initWorkspace() {
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Cleared on every pass so children from an earlier measure are not measured again.
		matchParentChildren.clear();

		int maxWidth = 0;
		int defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int maxHeight = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0,
					heightMeasureSpec, 0);
			final LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// 当子View占满父View,我们不立即对它测量
			if (lp.height == LayoutParams.MATCH_PARENT) {
				matchParentChildren.add(child);
			}
			// Width is the sum of the children's widths because they sit side by side; height is
			// the tallest child. For example, children 300 and 120 wide in a 300-wide slot give a
			// measured width of 420, and the extra 120 is reached by scrolling.
			maxWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}

		setMeasuredDimension(Math.max(defaultWidth, maxWidth), maxHeight);

		// 测量子View占满父View的子View
		count = matchParentChildren.size();
		for (int i = 0; i < count; i++) {
			final View child = matchParentChildren.get(i);

			final MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();

			final int childWidthMeasureSpec;
			// Width is derived from the parent's spec minus padding and margins, not from the
			// summed width measured above.
			childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
					getPaddingLeft() + getPaddingRight() + lp.leftMargin
							+ lp.rightMargin, lp.width);

			final int childHeightMeasureSpec;
			if (lp.height == LayoutParams.MATCH_PARENT) {
				// An exact height fills this view's measured height minus vertical padding and
				// margins.
				childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
						getMeasuredHeight() - getPaddingTop()
								- getPaddingBottom() - lp.topMargin
								- lp.bottomMargin, MeasureSpec.EXACTLY);
			} else {
				childHeightMeasureSpec = getChildMeasureSpec(
						heightMeasureSpec,
						getPaddingTop() + getPaddingBottom() + lp.topMargin
								+ lp.bottomMargin, lp.height);
			}
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				// Each child starts where the previous one ended, at top 0, so scrollX alone
				// selects which screen shows.
				child.layout(width, 0, childWidth
						+ width, child.getMeasuredHeight());
				width += childWidth;
			}
		}
		totalWidth = width;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(ev);
		// When sliding is off, the list's normal interception is left untouched.
		if (needSlide) {
			final int action = ev.getAction();
			float x = ev.getX();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastMotionX = x;
				// A new down lets the list intercept again after an earlier drag disabled it.
				listView.canTouchEnabled(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// A horizontal move past the slop takes the gesture away from both the list and
				// this view's children.
				if (Math.abs(x - lastMotionX) >= touchSlop) {
					listView.canTouchEnabled(false);
					intercepted = true;
				}
				break;
			default:
				break;
			}
		}
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;
		int childCount = getChildCount();
		// With fewer than two children there is nothing to slide to, so the event is left
		// unconsumed.
		if (childCount < MIN_CHILD_COUNT) {
			return handled;
		}
		if (!needSlide) {
			return super.onTouchEvent(ev);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Every event is fed to the tracker so the velocity on release covers the whole gesture.
		velocityTracker.addMovement(ev);
		final int action = ev.getAction();
		float x;
		int pointerIndex;
		float deltaX;
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = ev.getX();
			activePointerId = ev.getPointerId(0);
			scrolled = false;
			touchMode = TOUCH_MODE_DOWN;
			if (pendingCheckForTap == null) {
				pendingCheckForTap = new CheckForTap();
			}
			// Touching this row closes any other row that was slid open.
			listView.resetOtherScreen(this);
			// The pressed state appears only if the finger stays for the tap timeout; a slide or
			// release removes this callback first.
			postDelayed(pendingCheckForTap, ViewConfiguration.getTapTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			pointerIndex = ev.findPointerIndex(activePointerId);
			if (pointerIndex == -1) {
				PALog.w("yy", "Invalid pointerId=" + pointerIndex
						+ " in onTouchEvent");
				break;
			}
			x = ev.getX(pointerIndex);
			// deltaX is positive when the finger moves left, and scrollBy then raises scrollX and
			// reveals later screens.
			deltaX = lastMotionX - x;
			if (scrolled) {
				lastMotionX = x;
				scrollBy((int) deltaX, 0);
			} else if (Math.abs(x - lastMotionX) >= touchSlop) {
				scrolled = true;
				lastMotionX = x;
				listView.canTouchEnabled(false);
				scrollBy((int) deltaX, 0);
				setPressed(false);
				removeCallbacks(pendingCheckForTap);
			}
			break;
		case MotionEvent.ACTION_UP:
			pointerIndex = ev.findPointerIndex(activePointerId);
			if (pointerIndex == -1) {
				PALog.w("yy", "Invalid pointerId=" + pointerIndex
						+ " in onTouchEvent");
				break;
			}
			x = ev.getX(pointerIndex);
			final float y = ev.getY(pointerIndex);
			removeCallbacks(pendingCheckForTap);
			if (touchMode == TOUCH_MODE_TAP) {
				setPressed(false);
				refreshDrawableState();
			}
			// A unit of 1000 gives pixels per second, capped at the system maximum fling velocity.
			velocityTracker.computeCurrentVelocity(SNAP_VELOCITY,
					maximumVelocity);
			int velocityX = (int) velocityTracker.getXVelocity();
			int whichScreen = currentScreen;

			PALog.d("yy", "velocityX:" + velocityX + ",scrolled:" + scrolled);
			// Positive velocity means the finger moved right, which goes to the previous screen.
			// For example, 1500 px/s on screen 1 snaps to screen 0.
			if (velocityX > SNAP_VELOCITY && whichScreen > 0) {
				snapToScreen(whichScreen - 1, true, DEFAULT_DURATION);
			} else if (velocityX < -SNAP_VELOCITY
					&& whichScreen < getChildCount() - 1) {
				snapToScreen(whichScreen + 1, true, DEFAULT_DURATION);
			} else if (scrolled) {
				snapToDestination(true);
			} else {
				snapToDestination(false);
				if (pointInView(x, y, touchSlop)) {
					performItemClick();
				}
			}
			listView.canTouchEnabled(true);
			releaseTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(pendingCheckForTap);
			touchMode = TOUCH_MODE_NONE;
			setPressed(false);
			refreshDrawableState();
			listView.canTouchEnabled(true);
			releaseTracker();
			snapToDestination(false);
			break;
		// A new finger becomes the active pointer, and tracking restarts from its x.
		case MotionEvent.ACTION_POINTER_DOWN:
			int index = ev.getActionIndex();
			lastMotionX = ev.getX(index);
			activePointerId = ev.getPointerId(index);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			// After onSecondaryPointerUp may have switched pointers, x is read again from the
			// active pointer.
			lastMotionX = ev.getX(ev
					.findPointerIndex(activePointerId));
			break;
		default:
			break;
		}
		handled = true;
		return handled;
	}

	/**
	 * 活动手指抬起时，改由另一根手指继续跟踪
	 */
	private void onSecondaryPointerUp(MotionEvent ev) {
		// The index of the lifting pointer is packed into the action bits.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// The other of the first two pointers takes over, and the tracker is cleared so
			// velocity does not mix two fingers.
			final int newPointerIndex = pointerIndex == 0 ? 1
					: 0;
			lastMotionX = (int) ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	private void releaseTracker() {
		if (velocityTracker != null) {
			// Setting the field to null makes the next gesture obtain a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	public boolean pointInView(float localX, float localY, float slop) {
		// Coordinates are local to this view; slop widens the accepted area on every side.
		return localX >= -slop && localY >= -slop
				&& localX < ((getRight() - getLeft()) + slop)
				&& localY < ((getBottom() - getTop()) + slop);
	}

	private class CheckForTap implements Runnable {
		public void run() {
			touchMode = TOUCH_MODE_TAP;
			setPressed(true);
			refreshDrawableState();
		}
	}

	/**
	 * If the finger lifted before the tap timeout, the pressed state is shown now. The click is
	 * posted after the timeout so that state stays visible.
	 */
	public void performItemClick() {
		if (touchMode == TOUCH_MODE_DOWN) {
			setPressed(true);
			refreshDrawableState();
		}
		if (performClick == null) {
			performClick = new PerformClick();
		}
		postDelayed(performClick, ViewConfiguration.getTapTimeout());
	}

	private class PerformClick implements Runnable {

		public void run() {
			setPressed(false);
			refreshDrawableState();
			// On screen 0 the click goes to the list, with header views added to the position. On
			// any other screen, a tap closes the row instead.
			if (currentScreen == 0) {
				listView.performItemClick(listView,
						listItemPosition + listView.getHeaderViewsCount(), -1);
			} else {
				snapToScreen(0, true, DEFAULT_DURATION);
			}
		}
	}

	@Override
	public void computeScroll() {
		// The view calls this on each frame; the scroll position follows the Scroller until the
		// animation finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	private void snapToDestination(boolean immediate) {
		final int x = getScrollX();
		final int whichScreen = currentScreen;
		// endX and startX are screen indices for the next and previous screens. Example: on screen
		// 0 with widths 300 and 120, endX is 1 and startX is 0. A scrollX of 50 is under 60 and at
		// most 150, which gives screen 0; a scrollX of 70 gives screen 1.
		final int endX = Math.min(getChildCount() - 1, whichScreen + 1);
		final int startX = Math.max(0, whichScreen - 1);
		int snapScreen = endX;
		if (x < (getChildAt(endX).getWidth() / 2)) {
			if (x <= (getChildAt(startX).getWidth() / 2)) {
				snapScreen = startX;
			} else {
				snapScreen = whichScreen;
			}
		}
		PALog.d("yy", "snapToDestination x:" + x + ",whichScreen:"
				+ snapScreen);
		snapToScreen(snapScreen, immediate, DEFAULT_DURATION);
	}

	private void snapToScreen(int whichScreen, boolean immediate, int duration) {
		// The index is clamped to the children first, so out-of-range requests land on the first
		// or last screen.
		whichScreen = Math.min(getChildCount() - 1,
				Math.max(0, whichScreen));
		int dX = 0;
		int preWidth = 0;
		for (int i = 1; i <= whichScreen; i++) {
			// For each earlier screen, totalWidth minus that child's width is added. Example:
			// widths 300 and 120 give a total of 420, so screen 1 scrolls to 420 - 300 = 120,
			// which puts the second child flush with the right edge.
			preWidth = totalWidth - getChildAt(i - 1).getWidth() + preWidth;
		}
		dX = preWidth;
		currentScreen = whichScreen;
		final int newX = getScrollX();
		int delta = dX - newX;
		// The animation starts from the current scrollX, and computeScroll applies it frame by
		// frame.
		scroller.startScroll(newX, 0, delta, 0, duration);
		invalidate();
		if (immediate && callback != null) {
			callback.onScreenChange(this, currentScreen);
		}
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	public void setListView(SideslipListView listView, int listItemPosition) {
		this.listView = listView;
		this.listItemPosition = listItemPosition;
	}

	public void setSlide(boolean slide) {
		needSlide = slide;
	}

	public void switchToScreen(int whichScreen, boolean animate, int duration) {
		// Nothing happens when the row is already on that screen. animate reaches snapToScreen as
		// immediate, which only controls the callback; duration alone sets the scroll length.
		if (whichScreen != currentScreen) {
			snapToScreen(whichScreen, animate, duration);
		}
	}

	public void switchToScreen(int whichScreen, int duration) {
		switchToScreen(whichScreen, false, duration);
	}

	/**
	 * Uses zero duration and does not fire the callback.
	 */
	public void switchToScreen(int whichScreen) {
		switchToScreen(whichScreen, 0);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams are accepted; others are converted by
		// generateLayoutParams, so the casts in onMeasure hold.
		return p instanceof LayoutParams;
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params get MATCH_PARENT height and so take the second measure
		// pass.
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		/**
		 * The gravity argument is not stored.
		 */
		public LayoutParams(int width, int height, int gravity) {
			super(width, height);

		}

		public LayoutParams(android.view.ViewGroup.LayoutParams source) {
			super(source);
		}

		public LayoutParams(MarginLayoutParams source) {
			super(source);
		}

		public LayoutParams(LayoutParams source) {
			super(source);
		}

	}

	/**
	 * Always fires the callback, even when already on screen 0.
	 */
	public void scrollBack() {
		snapToScreen(0, true, DEFAULT_DURATION);
	}

}
