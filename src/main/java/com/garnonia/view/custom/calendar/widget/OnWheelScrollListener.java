package com.garnonia.view.custom.calendar.widget;

/**
 * Told when a calendar wheel starts and stops being dragged.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
