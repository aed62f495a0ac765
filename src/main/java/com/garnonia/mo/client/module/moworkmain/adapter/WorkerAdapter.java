/*
 * Feeds a grid of navigation tiles from a list of NavigationProxy entries. The list given to the
 * constructor or setData is padded with placeholder entries up to a multiple of three, and the
 * adapter keeps that same list object, so padding and progress updates also change the caller's
 * list. getView binds each entry to a recycled NavigationItemView and sends taps to an optional
 * OnWorkItemClckListener. refreshProgressBySubId writes a download progress value into one entry
 * and rebinds only that tile, and only when it is on screen.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.moworkmain.view.NavigationItemView;
import com.garnonia.mo.client.plugin.navigation.Navigation;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.pingan.core.im.log.PALog;

import java.util.List;

public class WorkerAdapter extends BaseAdapter {

    Activity mActivity;

    /**
     * Null when the adapter was built with a null or empty list; getCount then reports 0.
     */
    List<NavigationProxy> data;

    /**
     * Read when a tap happens rather than when a tile is bound, so it can be set before or after
     * the grid is shown.
     */
    OnWorkItemClckListener onWorkItemClckListener;

    public WorkerAdapter(List<NavigationProxy> data, Activity activity) {
        this.data = addEmptyData(data);
        this.mActivity = activity;
    }

    /**
     * A null or empty list is ignored and the current entries stay shown; the grid is not cleared.
     */
    public void setData(List<NavigationProxy> data) {
        if (data != null && data.size() > 0) {
            this.data = addEmptyData(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 如果数据不足3的整数倍,则添加空数据补足
     */
    private List<NavigationProxy> addEmptyData(List<NavigationProxy> data) {
        // Returns null instead of an empty list, which leaves data null until a non-empty list
        // arrives.
        if (data == null || data.size() == 0) {
            return null;
        }

        // Example: 7 entries gives mod 1, so 2 placeholders are added for 9 entries, three full
        // rows; 6 entries gives mod 0 and nothing is added.
        int mod = data.size() % 3;
        if (mod != 0) {
            int needComplementCount = 3 - mod;
            for (int i = 0; i < needComplementCount; i++) {
                NavigationProxy empty = new NavigationProxy();
                // 占位用的空数据类型
                empty.type = Navigation.TYPE_EMPTY_CLICK;
                data.add(empty);
            }
        }
        return data;
    }

    public void setOnWorkItemClckListener(OnWorkItemClckListener onWorkItemClckListener) {
        this.onWorkItemClckListener = onWorkItemClckListener;
    }

    @Override
    public int getCount() {
        // Counts the placeholders too, so the grid always lays out full rows.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached in the inflated view's tag so a recycled view skips findViewById.
     */
    static class ViewHolder {
        NavigationItemView itemViewProxy;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Returns null rather than a view for a position past the end of the list.
        if (data == null || getCount() == 0 || getCount() <= position) {
            return null;
        }

        final NavigationProxy proxy = data.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            v = LayoutInflater.from(mActivity).inflate(R.layout.navigation_grid_item_proxy, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.itemViewProxy = (NavigationItemView) v.findViewById(R.id.navigation_view);
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NavigationItemView itemView = viewHolder.itemViewProxy;
        itemView.setData(proxy);
        // A new listener is set on every bind, so a recycled tile reports the entry it currently
        // shows and not the one it was first created for.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, WorkerAdapter.class);
                // The crash-tracking call runs first, so the tap is recorded even when no listener
                // is set.
                if (onWorkItemClckListener == null || !(v instanceof NavigationItemView)) {
                    return;
                }

                onWorkItemClckListener.onWorkItemClick(proxy, (NavigationItemView) v);
            }
        });
        // Reapplied on every bind so a recycled view always ends up with the white item
        // background.
        itemView.setBackground(mActivity.getResources().getDrawable(R.drawable.bg_item_white));

        return v;
    }

    /**
     * 根据子组件ID查找
     *
     * @param subId 子组件ID
     */
    public NavigationProxy getDataBySubId(String subId) {
        // An empty or null id returns null without scanning.
        if (TextUtils.isEmpty(subId)) {
            return null;
        }

        NavigationProxy navigationProxy = null;
        if (data != null) {
            int total = data.size();
            for (int i = 0; i < total; i++) {
                navigationProxy = data.get(i);
                // Linear scan that returns the first entry whose subUnit matches; later duplicates
                // are never found.
                if (subId.equals(navigationProxy.subUnit)) {
                    return navigationProxy;
                }
            }
        }

        return null;
    }

    // 该方法小范围刷新adapter
    public void refreshProgressBySubId(GridView gridView, String subId, int downloadProgress) {
        // Does nothing before any data is set.
        if (TextUtils.isEmpty(subId) || data == null) {
            return;
        }

        int total = data.size();
        NavigationProxy navigationProxy;
        for (int i = 0; i < total; i++) {
            navigationProxy = data.get(i);
            // Stores the progress on the entry itself, so a tile that is off screen picks up the
            // value the next time getView binds it.
            if (subId.equals(navigationProxy.subUnit)) {
                navigationProxy.downloadProgress = downloadProgress;
                notifyDataSetChanged(gridView, i);
                return;
            }
        }
        // No entry has this id; the update is only logged.
        PALog.i("ComponentController", "notifyDataSetChanged,没有找到对应UI:" + subId);
    }

    /**
     * 只刷新可见区域内指定位置的item,之外的item暂时不刷新
     */
    private void notifyDataSetChanged(GridView gridView, int index) {
        // Grid children exist only for visible positions, so an adapter index must be turned into
        // a child index.
        int visibleFirst = gridView.getFirstVisiblePosition();
        int visibleLast = gridView.getLastVisiblePosition();
        if (index >= visibleFirst && index <= visibleLast) {
            // Example: with first visible position 6 and index 8, the tile is child 2.
            View view = gridView.getChildAt(index - visibleFirst);
            // Passes the existing child as convertView, so it is rebound in place and nothing is
            // inflated; the result is not needed.
            getView(index, view, gridView);
        }
    }

    /**
     * Receives the tapped entry together with its view.
     */
    public interface OnWorkItemClckListener {
        void onWorkItemClick(NavigationProxy proxy, NavigationItemView v);
    }

}
