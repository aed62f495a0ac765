/*
 * Shared helpers for the calendar dialogs: attaching one listener to several wheels at once, and
 * padding date parts to two digits.
 */
package com.garnonia.view.custom.calendar.dialog;

import com.garnonia.view.custom.calendar.widget.OnWheelChangedListener;
import com.garnonia.view.custom.calendar.widget.WheelView;

/**
 * Helpers shared by the calendar dialogs.
 */
public class CalendarDialogCommon {

    public static void addChangeListener(OnWheelChangedListener listener, WheelView... wheels) {
        for (WheelView wheel : wheels) {
            // Null wheels are skipped, so a dialog can pass a wheel it does not have.
            if (wheel != null) {
                wheel.addChangingListener(listener);
            }
        }
    }

    /** Two digits at least: 5 gives "05", 12 gives "12". */
    public static String convertZeroString(int value) {
        // Negative values are not padded: -5 stays "-5".
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }
}
