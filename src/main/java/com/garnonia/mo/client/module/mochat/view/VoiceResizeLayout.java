/*
 * A LinearLayout that detects when the soft keyboard shows or hides by watching its bottom edge
 * across layout passes, and reports each change once to an OnKbChangeListener. It also paints an
 * optional bitmap background behind its children. That background is sized to the largest width
 * and height the layout has had, so a keyboard shrinking the layout does not squash it.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class VoiceResizeLayout extends LinearLayout {

    /**
     * The state codes are negative byte values that reach the listener as int.
     */
    public static final byte KEYBOARD_STATE_HIDE = -2;

    public static final byte KEYBOARD_STATE_INIT = -1;

    public static final byte KEYBOARD_STATE_SHOW = -3;

    private boolean mHasKeybord;

    private boolean mHasInit;

    private int mState;

    private BitmapDrawable backgroudDrawable;

    private int maxHeight;

    private int maxWidth;

    public VoiceResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnKbChangeListener {
        void onKeyBoardStateChange(int state);
    }

    private int lastBottom;

    private OnKbChangeListener mListener;

    public void setOnKbStateListener(OnKbChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The widths and heights only grow, which keeps the background at full size when the
        // layout shrinks.
        maxWidth = Math.max(maxWidth, r - l);
        maxHeight = Math.max(maxHeight, b - t);

        // The first layout sets the reference bottom and reports INIT. A listener registered after
        // that first pass never receives INIT.
        if (!mHasInit) {
            mHasInit = true;
            lastBottom = b;
            mState = KEYBOARD_STATE_INIT;
            if (mListener != null) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_INIT);
            }
        } else {
            // lastBottom only ever increases, so it holds the tallest bottom seen so far.
            lastBottom = lastBottom < b ? b : lastBottom;
        }

        // A bottom above the tallest one means the keyboard is showing. For example, going from
        // b=1800 to b=1000 reports SHOW. Comparing against mState stops repeated layouts from
        // reporting it again.
        if (mHasInit && lastBottom > b) {
            mHasKeybord = true;
            if (mListener != null && mState != KEYBOARD_STATE_SHOW) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_SHOW);
            }
            mState = KEYBOARD_STATE_SHOW;
        }

        // The keyboard counts as hidden once the bottom returns to the tallest value after a SHOW.
        // In the example above, b going back to 1800 reports HIDE.
        if (mHasInit && mHasKeybord && lastBottom == b) {
            mHasKeybord = false;
            if (mListener != null && mState != KEYBOARD_STATE_HIDE) {
                mListener.onKeyBoardStateChange(KEYBOARD_STATE_HIDE);
            }
            mState = KEYBOARD_STATE_HIDE;
        }
    }

    /**
     * 设置背景
     */
    public void setBackground2(BitmapDrawable bd) {
        // The previous bitmap is recycled unless the new drawable shares it, so it must not be
        // drawn anywhere else afterwards.
        if (backgroudDrawable != null && backgroudDrawable.getBitmap() != null
                && (bd == null || bd.getBitmap() != backgroudDrawable.getBitmap())) {
            backgroudDrawable.getBitmap().recycle();
        }
        backgroudDrawable = bd;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (backgroudDrawable != null) {
            // The bounds use the largest size seen, and the background is drawn before the
            // children so that it sits under them.
            backgroudDrawable.setBounds(0, 0, maxWidth, maxHeight);
            backgroudDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }
}
