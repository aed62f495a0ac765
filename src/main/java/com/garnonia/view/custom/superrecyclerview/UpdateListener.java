package com.garnonia.view.custom.superrecyclerview;

/**
 * Told whenever the wrapped adapter's data changes.
 */
public interface UpdateListener {
    void update();
}
