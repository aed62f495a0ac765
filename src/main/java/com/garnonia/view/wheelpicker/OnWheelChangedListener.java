package com.garnonia.view.wheelpicker;

/**
 * Interface describes listener which triggers when the current wheel changed
 */
public interface OnWheelChangedListener {

    /**
     * Called when changing of the wheel.
     * @param wheel the wheel view whose state has changed.
     * @param oldValue the old wheel value.
     * @param newValue the new wheel value.
     */
    void onChanged(final WheelView wheel, final int oldValue, final int newValue);
}
