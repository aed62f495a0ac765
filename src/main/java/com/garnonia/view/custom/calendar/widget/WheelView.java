/*
 * Wheel picker that adapts the calendar package's change and scroll listeners to the wheelpicker
 * ones. Each added listener is wrapped in an anonymous wheelpicker listener that forwards every
 * event with this view as the wheel.
 */
package com.garnonia.view.custom.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the calendar dialogs: a {@link com.garnonia.view.wheelpicker.WheelView} that
 * also takes the calendar package's listeners.
 */
public class WheelView extends com.garnonia.view.wheelpicker.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        addChangingListener(new com.garnonia.view.wheelpicker.OnWheelChangedListener() {
            @Override
            public void onChanged(com.garnonia.view.wheelpicker.WheelView wheel, int oldValue, int newValue) {
                // WheelView.this hands listeners this calendar-typed view instead of the
                // base-typed wheel argument, so they need no cast.
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }

    public void addScrollingListener(final OnWheelScrollListener listener) {
        addScrollingListener(new com.garnonia.view.wheelpicker.OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(com.garnonia.view.wheelpicker.WheelView wheel) {
                // Start and finish are forwarded one for one, in the order the base wheel reports
                // them.
                listener.onScrollingStarted(WheelView.this);
            }

            @Override
            public void onScrollingFinished(com.garnonia.view.wheelpicker.WheelView wheel) {
                listener.onScrollingFinished(WheelView.this);
            }
        });
    }
}
