package com.garnonia.view.wheelpicker;

/**
 * Interface describes listener which triggers when a wheel item is clicked
 */
public interface OnWheelClickedListener {

    /**
     * Called when wheel item is clicked
     * 
     * @param wheel the wheel view
     * @param itemIndex the index clicked item
     */
    void onItemClicked(final WheelView wheel, final int itemIndex);
}
