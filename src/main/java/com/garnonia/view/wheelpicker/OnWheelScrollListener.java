package com.garnonia.view.wheelpicker;

/**
 * Interface describes listener for that happens throughout the wheel scroll
 */
public interface OnWheelScrollListener {

    /**
     * Scrolling is started.
     * 
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(final WheelView wheel);

    /**
     * Scrolling is ended.
     * 
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(final WheelView wheel);
}
