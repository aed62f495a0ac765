package com.garnonia.view.wheelpicker.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel Adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count.
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the
     * parent View (GridView, ListView...) will apply layout parameters defined in the cell's
     * layout file to the View.
     *
     * @param index  The data set position of the item whose data we want within the adapter's
     *               data set.
     * @param cachedView The old view to reuse, if possible. Note: You should check that this view
     *                   is non-null and of an appropriate type before using. If it is not possible
     *                   to convert this view to display the correct data, this method can create a
     *                   new view.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Gets a View that displays an empty wheel position in the data set. You can either create a
     * View manually or inflate it from an XML layout file. When the View is inflated, the parent
     * View (GridView, ListView...) will apply layout parameters defined in the cell's layout file
     * to the View.
     *
     * @param cachedView  The old view to reuse.
     *                Note: You should check that this view is non-null before
     *                using. If it is not possible to convert this view to
     *                display the correct data, this method can create a new
     *                view.
     * @param parent  The parent that this view will eventually be attached to
     * @return A View that displays an empty wheel position
     */
    View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set
     *               changes
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with
     * this adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
