package com.garnonia.view.custom.calendar.dialog;

/**
 * Receives the value a calendar dialog was confirmed with.
 */
public interface OnDialogScrollEndListener {
    void onDialogScrollEnd(String result);
}
