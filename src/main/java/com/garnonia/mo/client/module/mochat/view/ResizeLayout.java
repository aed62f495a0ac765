/*
 * Watches its own layout passes to infer whether the soft keyboard is shown, and paints a
 * background bitmap at a fixed size. onLayout keeps the tallest bottom edge seen so far. When the
 * current bottom falls more than filterHeight below that edge, it reports a show event, and when a
 * shown state returns to the full height it reports a hide event. Events go to a single
 * OnKbChangeListener, and mState suppresses repeats of the same state. The largest portrait width
 * and height feed dispatchDraw, so the background keeps its full size while the keyboard shrinks
 * the layout.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garnonia.mo.client.R;

public class ResizeLayout extends RelativeLayout {
	/**
	 * The values are negative so they differ from mState's initial 0, which lets the first INIT
	 * event through.
	 */
	public static final byte KEYBOARD_STATE_INIT = -0x1;
	public static final byte KEYBOARD_STATE_HIDE = -0x2;
	public static final byte KEYBOARD_STATE_SHOW = -0x3;

	private int mHeight;
	private boolean mHasInit;
	private boolean mHasKeybord;
	private int mState;
	/**
	 * Shrink threshold in pixels. Only the (Context, AttributeSet) constructor loads it from
	 * resources; the other constructors leave it 0 unless setFilterHeight is called.
	 */
	private int filterHeight;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		filterHeight=getResources().getDimensionPixelSize(R.dimen.main_footer_height);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnKbChangeListener mListener;

	public void setOnkbdStateListener(OnKbChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 竖屏才获取最大值
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			maxWidth = Math.max(maxWidth, r - l);
			maxHeight = Math.max(maxHeight, b - t);
		}
		// The first pass records the full height and fires INIT only if a listener is already set;
		// mHasInit becomes true either way.
		if (!mHasInit) {
			mHasInit = true;
			mHeight = b;
			if (mListener != null && mState != KEYBOARD_STATE_INIT) {
				mState = KEYBOARD_STATE_INIT;
				mListener.onKeyBoardStateChange(mState);
			}
		} else {
			mHeight = mHeight < b ? b : mHeight;
		}
		// Example: full height 1920, filterHeight 150 and a keyboard-shrunk bottom of 1100 give
		// 1920 > 1250, so SHOW fires once.
		if (mHasInit && mHeight > b +filterHeight) {
			mHasKeybord = true;
			if (mListener != null && mState != KEYBOARD_STATE_SHOW) {
				mState = KEYBOARD_STATE_SHOW;
				mListener.onKeyBoardStateChange(mState);
			}
		}
		// Hide needs an exact return to the recorded maximum, and only after a show has been seen.
		if (mHasInit && mHasKeybord && mHeight == b) {
			mHasKeybord = false;
			if (mListener != null && mState != KEYBOARD_STATE_HIDE) {
				mState = KEYBOARD_STATE_HIDE;
				mListener.onKeyBoardStateChange(mState);
			}
		}
	}

	public interface OnKbChangeListener {
		public void onKeyBoardStateChange(int state);
	}

	public void setFilterHeight(int filterHeight) {
		this.filterHeight = filterHeight;
	}
	private BitmapDrawable backgroudDrawable;
	private int maxWidth;
	private int maxHeight;
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (backgroudDrawable != null) {
			backgroudDrawable.setBounds(0, 0, maxWidth, maxHeight);
			backgroudDrawable.draw(canvas);
		}
		super.dispatchDraw(canvas);
	}

	public void setBackground(BitmapDrawable drawable) {
		// The previous bitmap is recycled before the reference is replaced, then a redraw is
		// requested.
		if (backgroudDrawable != null && backgroudDrawable.getBitmap() != null) {
			backgroudDrawable.getBitmap().recycle();
		}
		this.backgroudDrawable = drawable;
		invalidate();
	}

	public void recycleBitmap() {
		if (backgroudDrawable != null && backgroudDrawable.getBitmap() != null) {
			backgroudDrawable.getBitmap().recycle();
		}
	}
}
