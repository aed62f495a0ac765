/*
 * Wraps another RecyclerView adapter and places it between fixed extra rows. For n inner items,
 * position 0 is the header, positions 1..n are inner rows shifted by one, n+1 is the footer and
 * n+2 is the load-more footer. An observer registered in the constructor forwards inner change
 * events with the same shift and calls updateListener after each one. Header and footer contents
 * are bound through optional listeners, using data held in this class. Grid and staggered layouts
 * give the extra rows the full width.
 */
package com.garnonia.view.custom.superrecyclerview.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garnonia.view.custom.superrecyclerview.HeadAndFooterDataBindListener;
import com.garnonia.view.custom.superrecyclerview.UpdateListener;
import com.garnonia.view.custom.superrecyclerview.viewholder.BaseRecyclerViewHolder;

/**
 * This class wraps your list adapter to support an additional header, footer and load-more footer.
 * This is achieved using concatenation: header + list + footer + load-more footer.
 */
public class WrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected static final int REFRESH_HEADER = Integer.MIN_VALUE;
	/**
	 * These types sit at the extremes of the int range. If the inner adapter returns one of these
	 * values, that row is handled as a header or footer.
	 */
	protected static final int HEADER = Integer.MIN_VALUE + 1;
	protected static final int FOOTER = Integer.MAX_VALUE - 1;
	protected static final int LOAD_MORE_FOOTER = Integer.MAX_VALUE;

	private final RecyclerView.Adapter mAdapter;
	private final LinearLayout mHeaderContainer;
	private final LinearLayout mFooterContainer;
	private final FrameLayout mLoadMoreFooterContainer;

	/**
	 * 头部或者尾部填充数据监听器
	 */
	private HeadAndFooterDataBindListener headerBindListener;
	private HeadAndFooterDataBindListener footerBindListener;

	/**
	 * 请求头部或者尾部填充数据
	 */
	private Object headerData;
	private Object footerData;
	private UpdateListener updateListener;

	/**
	 * updateListener must be non-null by the time the inner adapter sends any notification,
	 * because every callback calls it.
	 */
	private RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
		@Override
		public void onChanged() {
			WrapperAdapter.this.notifyDataSetChanged();
			updateListener.update();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount) {
			// shifted by 1 because of header
			WrapperAdapter.this.notifyItemRangeChanged(positionStart + 1, itemCount);
			updateListener.update();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			// shifted by 1 because of header
			WrapperAdapter.this.notifyItemRangeChanged(positionStart + 1, itemCount, payload);
			updateListener.update();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			// shifted by 1 because of header
			WrapperAdapter.this.notifyItemRangeInserted(positionStart + 1, itemCount);
			updateListener.update();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			// shifted by 1 because of header
			WrapperAdapter.this.notifyItemRangeRemoved(positionStart + 1, itemCount);
			updateListener.update();
		}

		@Override
		public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			// Moves are not shifted and reported as moves. The whole wrapper is refreshed instead.
			WrapperAdapter.this.notifyDataSetChanged();
			updateListener.update();
		}

	};

	public WrapperAdapter(RecyclerView.Adapter adapter, LinearLayout headerContainer, LinearLayout
								  footerContainer, FrameLayout loadMoreFooterContainer, UpdateListener listener) {
		mAdapter = adapter;
		mHeaderContainer = headerContainer;
		mFooterContainer = footerContainer;
		mLoadMoreFooterContainer = loadMoreFooterContainer;
		updateListener = listener;
		mAdapter.registerAdapterDataObserver(mObserver);
	}

	public boolean hasFooter() {
		// This is true only when the footer container has at least one child view. The footer row
		// is counted in getItemCount either way.
		return mFooterContainer != null && mFooterContainer.getChildCount() > 0;
	}

	public RecyclerView.Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
		// 获取布局管理器
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		// 判断是否是GridLayoutManager类型
		if (manager instanceof GridLayoutManager) {
			// 强制类型转换
			final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
			// 保存原有的SpanSizeLookup
			final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
			// This replaces the existing lookup but keeps it for inner rows. Header, footer and
			// load-more rows take the whole span count. Other positions go to the old lookup with
			// position - 1, so it sees inner positions, and the span defaults to 1 when there was
			// no lookup. Example: with spanCount 3 and 5 inner items, position 6 is the footer and
			// returns 3, while position 2 asks the old lookup for 1.
			gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// This cast requires that the RecyclerView still holds this wrapper as its
					// adapter when spans are measured.
					int type = ((WrapperAdapter) recyclerView.getAdapter()).getItemViewType(position);
					if (isFullSpanType(type)) {
						return gridLayoutManager.getSpanCount();
					}
					return spanSizeLookup != null ? spanSizeLookup.getSpanSize(position - 1) : 1;
				}
			});
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		// 此处调用父类
		super.onViewAttachedToWindow(holder);
		// 此处使用视图持有者自身的类型，以免位置超出界限
		if (isFullSpanType(holder.getItemViewType())) {
			// Staggered grids have no span lookup, so full width is set on the item's layout
			// params each time a header or footer row attaches.
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
				StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
				p.setFullSpan(true);
			}
		}
	}

	private boolean isFullSpanType(int type) {
		return type == HEADER || type == LOAD_MORE_FOOTER || type == FOOTER;
	}

	@Override
	public int getItemCount() {
		// 1 for header + list size + 1 for footer + 1 for load-more footer
		return mAdapter.getItemCount() + 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with 4 inner items there are 7 rows. Position 0 is HEADER, 1 to 4 return the
		// inner types for 0 to 3, 5 is FOOTER and 6 is LOAD_MORE_FOOTER. Any other position
		// throws.
		if (position == 0) {
			return HEADER;
		} else if (position > 0 && position < mAdapter.getItemCount() + 1) {
			return mAdapter.getItemViewType(position - 1);
		} else if (position == mAdapter.getItemCount() + 1) {
			return FOOTER;
		} else if (position == mAdapter.getItemCount() + 2) {
			return LOAD_MORE_FOOTER;
		} else {
			throw new IllegalArgumentException("Wrong type! Position = " + position);
		}
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Each wrapper type wraps its single pre-built container view rather than inflating a new
		// one.
		if (viewType == HEADER) {
			return new BaseRecyclerViewHolder(mHeaderContainer);
		} else if (viewType == FOOTER) {
			return new BaseRecyclerViewHolder(mFooterContainer);
		} else if (viewType == LOAD_MORE_FOOTER) {
			return new BaseRecyclerViewHolder(mLoadMoreFooterContainer);
		} else {
			return mAdapter.onCreateViewHolder(parent, viewType);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Inner rows are bound at position - 1. The load-more row is never bound here. The header
		// and footer are bound only when a listener is set, and they receive the last value passed
		// to the matching setter, or null if none was set.
		if (position > 0 && position < mAdapter.getItemCount() + 1) {
			mAdapter.onBindViewHolder(holder, position - 1);
		} else if (position == 0) {
			// 处理头部数据
			if (headerBindListener != null) {
				headerBindListener.onBindData((BaseRecyclerViewHolder) holder, headerData, position);
			}
		} else if (position == (mAdapter.getItemCount() + 1)) {
			// 处理尾部数据
			if (footerBindListener != null) {
				footerBindListener.onBindData((BaseRecyclerViewHolder) holder, footerData, position);
			}
		}
	}

	/**
	 * 赋值头部数据
	 *
	 * @param headerData
	 */
	public void setHeaderData(Object headerData) {
		// The value is only stored. It reaches the header at its next bind, so the row must be
		// notified for it to show at once.
		this.headerData = headerData;
	}

	/**
	 * 赋值尾部数据
	 *
	 * @param footerData
	 */
	public void setFooterData(Object footerData) {
		this.footerData = footerData;
	}

	/**
	 * 设置头部数据绑定事件
	 *
	 * @param l
	 */
	public void setHeaderDataBindListener(HeadAndFooterDataBindListener l) {
		this.headerBindListener = l;
	}

	/**
	 * 设置尾部数据绑定事件
	 *
	 * @param l
	 */
	public void setFooterDataBindListener(HeadAndFooterDataBindListener l) {
		this.footerBindListener = l;
	}

}
