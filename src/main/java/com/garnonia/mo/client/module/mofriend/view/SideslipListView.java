/*
 * List that can be told to stop intercepting touches, and that keeps the SideslipView rows
 * registered with it so that one row can reset the rest. Rows join through addSideslipView.
 * resetOtherScreen then calls switchToScreen(0, true, 250) on every registered row except the one
 * passed in.
 */
package com.garnonia.mo.client.module.mofriend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.HashSet;

/**
 * 侧滑列表
 * 
 * 
 *
 */
public class SideslipListView extends ListView {
    private boolean touchEnabled = true;
    /**
     * A HashSet, so adding the same row twice keeps only one entry.
     */
    private HashSet<SideslipView> views = new HashSet<SideslipView>();
    public SideslipListView(Context context) {
        super(context);
    }

    public SideslipListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            // Returning false here never takes the gesture away from a child that is handling it.
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * @param canTouchEnabled the canTouchEnabled to set
     */
    public void canTouchEnabled(boolean canTouchEnabled) {
        touchEnabled = canTouchEnabled;
    }

    /**
     * 重置其它item的显示界面为第一屏
     */
    public void resetOtherScreen(SideslipView sideslipView) {
        for (SideslipView child : views) {
            if (child != sideslipView) {
                child.switchToScreen(0, true, 250);
            }
        }
    }

    /**
     * 添加子视图，用于调度处理全局侧滑事务
     * @param sideslipView 子视图
     */
    public void addSideslipView(SideslipView sideslipView) {
        views.add(sideslipView);
    }
}
