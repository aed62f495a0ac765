// Stand-in for the gghl WheelView library's change callback
// (com.gghl.view.wheelview.OnWheelChangedListener).
package com.gghl.view.wheelview;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
