/*
 * RecyclerView that drives paging from scroll state. When scrolling settles with the last row of a
 * LinearLayoutManager visible, it calls onLoadMore once, and the loading flag blocks further calls
 * until completeLoadMore, completeRefresh, setNoMoreNoFooter or resetCanMore clears it. The
 * no-more flag blocks requests as well until resetCanMore. This class does not call onRefresh.
 */
package com.garnonia.view.custom.classicalrefreshrecyclerview.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that asks for the next page when it is scrolled to its last row. After a
 * request, no other is made until {@link #completeLoadMore()}; after
 * {@link #setNoMoreNoFooter(boolean)} with true, none until {@link #resetCanMore()}.
 */
public class SuperRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener mLoadingListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    /**
     * Set when onLoadMore fires, so later idle states at the bottom don't ask again until the
     * caller reports completion.
     */
    private boolean isLoadingData;
    /**
     * Set by setNoMoreNoFooter(true); while it is set, no page is asked for even at the bottom.
     */
    private boolean isNoMore;
    private int loadingMoreProgressStyle;

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setLoadingMoreProgressStyle(int style) {
        loadingMoreProgressStyle = style;
    }

    /** True when all pages are loaded: no further page is asked for. */
    public void setNoMoreNoFooter(boolean noMore) {
        // Also clears the loading flag, so the current request counts as finished.
        isLoadingData = false;
        isNoMore = noMore;
    }

    public void resetCanMore() {
        isNoMore = false;
        isLoadingData = false;
    }

    public void completeLoadMore() {
        isLoadingData = false;
    }

    public void completeRefresh() {
        isLoadingData = false;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Only a settled list is checked, so a fling past the bottom asks once, when it stops.
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !loadMoreEnabled || isLoadingData || isNoMore) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager passes this check as a subclass of LinearLayoutManager;
        // StaggeredGridLayoutManager does not, so with it nothing is requested.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        // With 20 items the request fires once the last visible position reaches 19. An empty list
        // never triggers, and the count includes any header row.
        if (layoutManager.getItemCount() > 0 && last >= layoutManager.getItemCount() - 1) {
            // Because the flag is set before the callback, a listener that calls completeLoadMore
            // synchronously leaves it cleared.
            isLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }
}
