/*
 * Wheel adapter that derives each item from its index instead of storing a list: item i is
 * minValue + i, formatted by a pattern built once in the constructor.
 */
package com.garnonia.view.custom.calendar.widget.adapter;

import android.content.Context;

import com.garnonia.view.wheelpicker.adapters.AbstractWheelTextAdapter;

import java.util.Locale;

/**
 * The numbers from minValue to maxValue, zero-padded to the given number of digits.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, 0);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int digits) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        // Two digits give "%02d", so 7 shows as "07"; zero or fewer digits give plain "%d".
        this.format = digits > 0 ? "%0" + digits + "d" : "%d";
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indexes outside 0 to count - 1 return null.
        if (index >= 0 && index < getItemsCount()) {
            return String.format(Locale.US, format, minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Both ends are counted, so 1 to 12 gives 12 items.
        return maxValue - minValue + 1;
    }
}
