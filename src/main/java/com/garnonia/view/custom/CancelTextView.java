/*
 * Text view that sets or clears the strike-through paint flag for a cancelled state, and remembers
 * that state for isCancel.
 */
package com.garnonia.view.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that strikes its text through when marked as cancelled (a finished to-do).
 */
public class CancelTextView extends TextView {

    private boolean isCancel;

    public CancelTextView(Context context) {
        super(context);
    }

    public CancelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CancelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsCancel(boolean isCancel) {
        this.isCancel = isCancel;
        int flags = getPaintFlags();
        // Only the strike-through bit is set or cleared, so other paint flags set earlier, such as
        // anti-aliasing, stay as they were.
        setPaintFlags(isCancel ? flags | Paint.STRIKE_THRU_TEXT_FLAG : flags & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public boolean isCancel() {
        return isCancel;
    }
}
