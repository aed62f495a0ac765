package com.garnonia.lib.androidtools.view.listview.touchhandler;

import com.garnonia.lib.androidtools.view.listview.MyAdapter;
import com.garnonia.lib.androidtools.view.listview.MyListView;

/**
 * Callbacks of DragSortTouchHandler. onFirstTouch returns the position to drag, or -1 to use the
 * item under the finger. onExchange must move the dragged entity one step in the list's underlying
 * entities, or the exchange loop never ends.
 */
public interface DragSortTouchHandlerListener {

    /**
     * 第一次按下时
     * @param listView
     * @return
     */
    int onFirstTouch(MyListView listView);

    /**
     * 按下
     * @param holder
     * @param entity
     * @param position
     * @param listView
     * @param x
     * @param y
     */
    void onDown(MyAdapter.ViewHolder holder, Object entity, int position, MyListView listView, float x, float y);

    /**
     * 交换
     * @param holder
     * @param entity
     * @param position
     * @param nextDown
     * @param listView
     */
    void onExchange(MyAdapter.ViewHolder holder, Object entity, int position, boolean nextDown, MyListView listView);

    /**
     * 移动
     * @param distanceToTop
     * @param position
     * @param nextDown
     * @param listView
     * @param x
     * @param y
     */
    void onMove(float distanceToTop, int position, boolean nextDown, MyListView listView, float x, float y);

    /**
     * 抬起
     * @param listView
     */
    void onUp(MyListView listView);
}
