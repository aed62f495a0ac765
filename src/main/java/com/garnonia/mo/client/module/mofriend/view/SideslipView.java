/*
 * A horizontal row of child views that the user drags sideways inside a list row, settling on one
 * "screen" at a time with a Scroller animation. Measure and layout place children end to end from
 * x = 0 and record their summed width, which snapToScreen uses to turn a screen index into a
 * scroll offset. Touch handling intercepts a horizontal drag once it passes the touch slop and
 * scrolls by each finger delta. On release it flings or snaps to the nearest screen, or treats a
 * motionless release as a tap that becomes a list item click. Around each gesture it calls back
 * into the SideslipListView set through setListView, so that reference must be set before any
 * touch arrives.
 */
package com.garnonia.mo.client.module.mofriend.view;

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
 * 列表项“向左横向滑动，同时纵向列表滚动”效果实现类
 * 
 * 外部可以设置本对象是否允许横向滑动
 */
public class SideslipView extends ViewGroup {

	/**
	 * Scroller animation length in milliseconds, used for every snap started by a touch or by
	 * scrollBack.
	 */
	private static final int DEFAULT_DURATION = 250;

	// 最小子View个数，少于该值时不响应触摸
	private static final int MIN_CHILD_COUNT = 2;

	// 滚动速度临界点
	private static final int SNAP_VELOCITY = 1000;

	/**
	 * touchMode goes to DOWN on press and to TAP once CheckForTap runs after the tap timeout. It
	 * is reset to NONE only on cancel.
	 */
	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_TAP = 2;

	// 异步滚动的内部对象
	private Scroller scroller;

	/**
	 * Obtained lazily on the first handled touch event and recycled by releaseTracker on up or
	 * cancel.
	 */
	private VelocityTracker velocityTracker;

	/**
	 * Rebuilt on every measure pass, holding the children whose height is match_parent so they can
	 * be measured a second time.
	 */
	private final ArrayList<View> matchParentChildren = new ArrayList<View>(1);

	// 本对象子View总宽度，和当前屏ID；用于滚动位置参考
	private int totalWidth;
	/**
	 * Index of the screen last targeted by snapToScreen. It is updated before the animation
	 * starts, so it already names the destination while scrolling.
	 */
	private int currentScreen = 0;

	/**
	 * Both values are scaled to screen density by ViewConfiguration in initSlideView.
	 */
	private int touchSlop;
	private int maximumVelocity;

	// 点击事件反馈
	private CheckForTap pendingCheckForTap;
	private PerformClick performClick;
	
	// 触摸状态，是否移动
	private int touchMode = TOUCH_MODE_NONE;
	/**
	 * True once the active pointer has moved at least touchSlop horizontally in the current
	 * gesture. After that, every move scrolls and the release cannot count as a tap.
	 */
	private boolean scrolled;

	// 上次触摸X坐标，以及当前活动触点ID
	private float lastMotionX;
	/**
	 * The pointer whose X drives scrolling. It moves to the new pointer on a secondary down and to
	 * the other pointer when it lifts.
	 */
	private int activePointerId;

	// 是否允许横向滑动功能
	private boolean needSlide = true;

	private Callback callback;

	/**
	 * Position within the adapter data. PerformClick adds the header count before reporting the
	 * click.
	 */
	private SideslipListView listView;
	private int listItemPosition;

	public SideslipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSlideView();
	}

	public SideslipView(Context context) {
		super(context);
		initSlideView();
	}

	// 初始化滚动内部对象，触摸非敏感距离和最大速度
	private void initSlideView() {
		scroller = new Scroller(getContext());
		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		touchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * 子View宽度横向累加，高度取最大值；高度为match_parent的子View再按本View高度重新测量
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Cleared first so children collected in an earlier pass are not measured twice.
		matchParentChildren.clear();

		final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		final int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		
		final int count = getChildCount();
		int widthSize = 0;
		int finalHeight = height;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);// 单个子View测量，已用宽高均为0
			final LayoutParams childParams = (LayoutParams) child.getLayoutParams();
			
			if (childParams.height == LayoutParams.MATCH_PARENT) {
				matchParentChildren.add(child);
			}
			// Widths add up because children sit side by side. Height is the tallest child, but
			// never less than the default height from the spec.
			widthSize += child.getMeasuredWidth();
			finalHeight = Math.max(finalHeight, child.getMeasuredHeight());
		}

		// Width is at least the sum of child widths, so the content is wider than the parent spec
		// when the children overflow it.
		setMeasuredDimension(Math.max(width, widthSize), finalHeight);// 设置本SlideView最终宽高

		/*
		 * 按匹配父类高度进行第二次测量，排版修正
		 */
		final int childCount = matchParentChildren.size();
		for (int i = 0; i < childCount; i++) {
			final View child = matchParentChildren.get(i);
			final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			
			final int childWidthMeasureSpec = getChildMeasureSpec(
                		widthMeasureSpec, getPaddingLeft() + getPaddingRight() 
                		+ lp.leftMargin + lp.rightMargin, lp.width);
            
            final int childHeightMeasureSpec;
            if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight() -
                		getPaddingTop() - getPaddingBottom() -lp.topMargin -   
                        lp.bottomMargin, MeasureSpec.EXACTLY);
            } else {
            	childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec, 
            			getPaddingTop() + getPaddingBottom() + lp.topMargin +
            			lp.bottomMargin, lp.height);
            }
			
			// The second pass gives match_parent children an EXACTLY spec equal to this view's
			// final height minus padding and margins. Without it they keep the height from the
			// first pass, which may be shorter than the tallest sibling.
			child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final int count = getChildCount();
		int left = 0;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				// All children share top 0. Scrolling, not layout, decides which part of the row
				// is visible.
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());

				left += childWidth;
			}
		}
		// With visible children 480 and 120 wide, totalWidth becomes 600.
		this.totalWidth = left;
	}

	// 允许滑动时，横向移动超过触摸阈值则拦截事件
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When sliding is disabled the default decision is returned untouched and lastMotionX is
		// not updated.
		boolean preResult = super.onInterceptTouchEvent(ev);
		if (!needSlide) {
			return preResult;
		}
		final int action = ev.getAction();
		final float x = ev.getX();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = x;
			listView.canTouchEnabled(true);
			break;	
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance counts, so a vertical drag never reaches the slop here and
			// stays with the list.
			final int xDiff = (int) Math.abs(x - lastMotionX);
			final boolean xMoved = xDiff >= touchSlop;
			if (xMoved) {
				listView.canTouchEnabled(false);
				// Returning true sends the rest of the gesture to onTouchEvent on this view.
				return true;
			}
			break;
		}

		return preResult;
	}

	// 只有子View个数≥2时接管用户触摸事件，否则不响应
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed. With a single child there is no second
		// screen to reveal.
		if (getChildCount() < MIN_CHILD_COUNT) {
			return false;
		}
		
		if (!needSlide) {
			return super.onTouchEvent(event);
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastMotionX = event.getX();
			activePointerId = event.getPointerId(0);
			
			// 开始触摸、初始化touchMode，准备CheckForTap任务
			scrolled = false;
			touchMode = TOUCH_MODE_DOWN;
			
			if (pendingCheckForTap == null) {
				pendingCheckForTap = new CheckForTap();
			}
			listView.resetOtherScreen(this);
			// If the finger is still down and unmoved after the tap timeout, CheckForTap shows the
			// pressed state.
			postDelayed(pendingCheckForTap, ViewConfiguration.getTapTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			final int activePointerIndex = event.findPointerIndex(activePointerId);

			if (activePointerIndex == -1) {
				PALog.w("yy", "Invalid pointerId=" + activePointerIndex
						+ " in onTouchEvent");
				break;
			}

			final float x = event.getX(activePointerIndex);
			
			if (scrolled) {
				// Finger moving left makes deltaX positive. For example, lastMotionX 200 and x 170
				// give scrollBy(30), moving the row toward later children.
				final int deltaX = (int) (lastMotionX - x);
				lastMotionX = x;
				scrollBy(deltaX, 0);
			} else {
				final int xDiff = (int) Math.abs(x - lastMotionX);
				final boolean xMoved = xDiff >= touchSlop;
				if (xMoved) {
					scrolled = true;
					listView.canTouchEnabled(false);
					
					final int deltaX = (int) (lastMotionX - x);
					lastMotionX = x;
					scrollBy(deltaX, 0);
					
					setPressed(false);
					// A drag cancels any pending pressed feedback, so a sideways swipe does not
					// flash the row as pressed.
					removeCallbacks(pendingCheckForTap);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(pendingCheckForTap);
			
			touchMode = TOUCH_MODE_NONE;
			setPressed(false);
			refreshDrawableState();
			
			listView.canTouchEnabled(true);
			releaseTracker();
			// A cancel never counts as a click. It only settles the row on the nearest screen
			// without firing the callback.
			snapToDestination(false);
			break;
		case MotionEvent.ACTION_UP:
			final int pointerIndex = event.findPointerIndex(activePointerId);
			
			if (pointerIndex == -1) {
				PALog.w("yy", "Invalid pointerId=" + pointerIndex
						+ " in onTouchEvent");
				break;
			}
			final float endX = event.getX(pointerIndex);
			final float endY = event.getY(pointerIndex);
			
			removeCallbacks(pendingCheckForTap);
			if (touchMode == TOUCH_MODE_TAP) {
				setPressed(false);
				refreshDrawableState();
			}
			
			final VelocityTracker velocityTracker = this.velocityTracker;
			// Velocity is in pixels per second, capped at the platform's maximum fling velocity.
			velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
			int xVelocity = (int) velocityTracker.getXVelocity();
			
			final int startScreen = currentScreen;
			PALog.d("yy", "velocityX:" + xVelocity + ",scrolled:" + scrolled);
			// A positive velocity means the finger moved right, which goes back one screen. Both
			// branches require more than 1000 px/s and a neighbouring screen in that direction.
			if (xVelocity > SNAP_VELOCITY && startScreen > 0) {// fling to left
				snapToScreen(startScreen - 1, true, DEFAULT_DURATION);
			} else if (xVelocity < -SNAP_VELOCITY
					&& startScreen < getChildCount() - 1) {// fling to right
				snapToScreen(startScreen + 1, true, DEFAULT_DURATION);
			} else if (scrolled) {
				snapToDestination(true);
			} else {
				// A release with no horizontal drag re-snaps silently. It then counts as a click
				// only if the up point lies inside the view, widened by touchSlop on every side.
				snapToDestination(false);
				
				// 无滚动刷新，并且抬起事件发生于View内部，就判定为点击事件
				if (pointInView(endX, endY, touchSlop)) {
					performItemClick();
				}
			}
			
			listView.canTouchEnabled(true);
			releaseTracker();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			final int index = event.getActionIndex();
			lastMotionX = event.getX(index);
			activePointerId = event.getPointerId(index);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(event);
			final int pointerIndex2 = event.findPointerIndex(activePointerId);
			// Re-reads X from whichever pointer is active after onSecondaryPointerUp, so the next
			// move delta does not jump.
			lastMotionX = event.getX(pointerIndex2);
			break;
		}
		return true;
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		// Extracts the index of the pointer that lifted from the action bits.
		final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastMotionX = (int) ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				// Clears the samples gathered from the old pointer so the release velocity
				// reflects only the new one.
				velocityTracker.clear();
			}
		}
	}

	private class CheckForTap implements Runnable {
		@Override
		public void run() {
			// This runs only when no move past the slop and no up or cancel removed it first.
			touchMode = TOUCH_MODE_TAP;
			setPressed(true);
			refreshDrawableState();
		}
	}

	private class PerformClick implements Runnable {
		@Override
		public void run() {
			setPressed(false);
			refreshDrawableState();
			
			// A tap on screen 0 is forwarded to the list as an item click with id -1. A tap on any
			// other screen instead slides the row back to screen 0.
			if (currentScreen == 0) {
				listView.performItemClick(listView,
						listItemPosition + listView.getHeaderViewsCount(), -1);
			} else {
				snapToScreen(0, true, DEFAULT_DURATION);
			}
		}
	}

	private void releaseTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/*
	 * 根据本地坐标判定是否在当前View范围内（含容差slop）
	 */
	public boolean pointInView(float localX, float localY, float slop) {
		// With width 600 and slop 8, x is accepted from -8 up to, but not including, 608.
		return localX >= -slop && localY >= -slop
				&& localX < ((getRight() - getLeft()) + slop)
				&& localY < ((getBottom() - getTop()) + slop);
	}

	public void performItemClick() {
		// If the tap came faster than the tap timeout, CheckForTap never ran. In that case the
		// pressed state is set here so it shows until PerformClick clears it.
		if (touchMode == TOUCH_MODE_DOWN) {
			setPressed(true);
			refreshDrawableState();
		}
		
		if (performClick == null) {
			performClick = new PerformClick();
		}
		// 延迟TapTimeout后触发点击事件
		postDelayed(performClick, ViewConfiguration.getTapTimeout());
	}

	public void computeScroll() {
		// The framework calls this while drawing. Each call applies the Scroller's current
		// position and requests another frame until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	// 根据当前位置滑动
	private void snapToDestination(boolean withAnimation) {
		final int whichScreen;
		final int x = getScrollX();
		// This holds the current screen index, not a width.
		final int width = currentScreen;
		
		final int nextScreen = Math.min(getChildCount() - 1, width + 1);
		final int preScreen = Math.max(0, width - 1);
		final int nextScreenX = getChildAt(nextScreen).getWidth();
		final int preScreenX = getChildAt(preScreen).getWidth();
		
		// The thresholds are half the neighbours' child widths, compared with the scroll position.
		// For children 480 and 120 on screen 0, a scroll of 60 or more picks screen 1, and
		// anything less picks screen 0.
		if (x < nextScreenX / 2) {
			if (x > preScreenX / 2) {
				
				whichScreen = width;
			} else {
				
				whichScreen = preScreen;
			}
		} else {
			whichScreen = nextScreen;
		}
		PALog.d("yy", "snapToDestination x:" + x + ",whichScreen:" + whichScreen);
		snapToScreen(whichScreen, withAnimation, DEFAULT_DURATION);
	}

	// 向指定位置滑动
	private void snapToScreen(int whichScreen, boolean withAnimation,
			int animationDuration) {
		// Clamps out-of-range targets. With two children, 5 becomes 1 and -1 becomes 0.
		whichScreen = Math.min(getChildCount() - 1, Math.max(0, whichScreen));

		// 计算指定位置的滚动绝对x
		int dx = 0;
		for (int i = 1; i <= whichScreen; i++) {
			// Offset of screen i is the sum of (totalWidth - width of child k) for k < i. With
			// children 480 and 120 wide, totalWidth is 600 and screen 1 scrolls to 600 - 480 =
			// 120, showing the whole second child. Screen 1 already shows every child after the
			// first, so later screens stop there rather than scroll past the content.
			dx = Math.min(dx + totalWidth - getChildAt(i - 1).getWidth(), totalWidth - getChildAt(0).getWidth());
		}

		currentScreen = whichScreen;

		// 异步，滚动动画，刷新界面
		final int sx = getScrollX();
		final int subsequentX = dx - sx;
		
		// The animation starts from wherever a drag left the row, so the duration stays the same
		// for both short and long distances.
		scroller.startScroll(sx, 0, subsequentX, 0,
				animationDuration);
		invalidate();

		// 回调外界，已进入指定位置
		if (withAnimation && callback != null) {
			callback.onScreenChange(this, currentScreen);
		}
	}

	// 获取当前屏ID，供外界逻辑参考
	public int getCurrentScreen() {
		return currentScreen;
	}

	public void setListView(SideslipListView listView, int listItemPosition) {
		this.listView = listView;
		this.listItemPosition = listItemPosition;
	}

	public void setSlide(boolean needSlide) {
		this.needSlide = needSlide;
	}

	public void switchToScreen(int whichScreen, boolean withAnimation,
			int animationDuration) {
		// Asking for the screen already targeted does nothing, even if a drag has moved the scroll
		// position away from it.
		if (whichScreen != currentScreen) {
			snapToScreen(whichScreen, withAnimation, animationDuration);
		}
	}

	// 供外界切换界面
	public void switchToScreen(int whichScreen, int animationDuration) {
		// With withAnimation false no callback fires.
		switchToScreen(whichScreen, false, animationDuration);
	}

	public void switchToScreen(int whichScreen) {
		// A duration of 0 makes the next computeScroll jump straight to the target offset.
		switchToScreen(whichScreen, 0);
	}
	
	// 设置回调接口
	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	// 回调接口
	public interface Callback {
		void onScreenChange(View view, int currentScreen);
	}

	@Override
	protected boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) {
		// Children with any other params type are converted through generateLayoutParams(p), which
		// keeps the casts in onMeasure valid.
		return p instanceof LayoutParams;
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
	    // Children added without params fill this view in both directions.
	    return new LayoutParams(
	            LayoutParams.MATCH_PARENT,
	            LayoutParams.MATCH_PARENT);
	}

	public static class LayoutParams extends MarginLayoutParams {

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int width, int height, int index) {
			super(width, height);
		}

		public LayoutParams(int width, int height) {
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

	public void scrollBack() {
		// This returns the row to its first child, animated and with the callback fired.
		snapToScreen(0, true, DEFAULT_DURATION);
	}
}
