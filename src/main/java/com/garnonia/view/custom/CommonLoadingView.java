/*
 * Centred layout holding a progress spinner, shown over its siblings and hidden on a touch release
 * unless that is turned off. It consumes every touch it receives, so the touch does not pass on.
 */
package com.garnonia.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A loading indicator laid over a page. When cancelable on touch, a touch hides it.
 */
public class CommonLoadingView extends LinearLayout {

    private boolean canceledOnTouch = true;

    public CommonLoadingView(Context context) {
        this(context, null);
    }

    public CommonLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // Clickable, so the view takes touches itself.
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A spinner is added only when the XML gave no children, so an indicator supplied by the
        // layout is kept.
        if (getChildCount() == 0) {
            addView(new ProgressBar(getContext()));
        }
    }

    public void setCanceledOnTouch(boolean canceledOnTouch) {
        this.canceledOnTouch = canceledOnTouch;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        bringToFront();
    }

    public void hideLoading() {
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hiding waits for ACTION_UP, so a press alone does not dismiss it; true is returned
        // either way.
        if (canceledOnTouch && event.getAction() == MotionEvent.ACTION_UP) {
            hideLoading();
        }
        return true;
    }
}
