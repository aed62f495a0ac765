// Stand-in for cjj MaterialRefreshLayout (com.cjj.MaterialRefreshLayout): a FrameLayout that lets
// its content be pulled down when the content is at its top; pulled far enough and released, it
// shows a spinner and calls the listener's onRefresh until finishRefresh is called.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final float triggerDistance;
    private final ProgressBar spinner;
    private MaterialRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub the AttributeSet reaches only FrameLayout, so the library's own XML attributes,
     * such as wave colour, overlay and load-more, are ignored. A plain ProgressBar replaces its
     * wave-and-circle header, and there is no pull-up load-more.
     */
    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        triggerDistance = 64 * density;
        spinner = new ProgressBar(context);
        spinner.setVisibility(View.GONE);
        int size = (int) (36 * density);
        LayoutParams params = new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        params.topMargin = (int) (12 * density);
        addView(spinner, params);
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub the content jumps back at once, with no return animation.
     */
    public void finishRefresh() {
        refreshing = false;
        spinner.setVisibility(View.GONE);
        moveContent(0);
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) != spinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void moveContent(float y) {
        View content = content();
        if (content != null) {
            content.setTranslationY(y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View content = content();
        if (refreshing || listener == null || content == null || content.canScrollVertically(-1)) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float pulled = Math.max(0, event.getY() - downY) / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveContent(Math.min(pulled, triggerDistance * 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && pulled >= triggerDistance) {
                    refreshing = true;
                    moveContent(triggerDistance);
                    spinner.setVisibility(View.VISIBLE);
                    spinner.bringToFront();
                    listener.onRefresh(this);
                } else {
                    moveContent(0);
                }
                return true;
            default:
                return true;
        }
    }
}
