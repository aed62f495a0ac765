package com.garnonia.view.custom.calendar.widget;

/**
 * Told when a calendar wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
