// Stand-in for the gghl WheelView library's item source (com.gghl.view.wheelview.WheelAdapter).
package com.gghl.view.wheelview;

public interface WheelAdapter {
    int getItemsCount();

    String getItem(int index);

    /** Length in characters of the longest item, used to size the wheel. */
    int getMaximumLength();
}
