// Stand-in for the gghl WheelView library's number range source
// (com.gghl.view.wheelview.NumericWheelAdapter): the whole numbers from min to max.
package com.gghl.view.wheelview;

public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        return index >= 0 && index < getItemsCount() ? Integer.toString(minValue + index) : null;
    }

    @Override
    public int getMaximumLength() {
        return Math.max(Integer.toString(maxValue).length(), Integer.toString(minValue).length());
    }
}
