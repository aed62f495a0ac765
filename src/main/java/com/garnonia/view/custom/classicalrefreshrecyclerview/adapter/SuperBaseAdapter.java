package com.garnonia.view.custom.classicalrefreshrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An adapter over a list whose rows may use different layouts: the layout id of a row is its
 * view type. Subclasses bind rows in {@link #convert}. Row 0 of the list is its (empty) header:
 * a position the adapter reports or is notified with is the data index + 1.
 */
public abstract class SuperBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /** Told when a child view of a row, registered through BaseViewHolder.setOnClickListener, is clicked. */
    public interface OnRecyclerViewItemChildClickListener {
        void onItemChildClick(SuperBaseAdapter adapter, View view, int position);
    }

    /** Hands a child click on to the adapter's listener with the row's position. */
    public class OnItemChildClickListener implements View.OnClickListener {
        BaseViewHolder mViewHolder;

        @Override
        public void onClick(View v) {
            if (mChildClickListener != null && mViewHolder != null) {
                mChildClickListener.onItemChildClick(SuperBaseAdapter.this, v, mViewHolder.getAdapterPosition());
            }
        }
    }

    protected Context mContext;
    protected List<T> mData;
    private OnRecyclerViewItemChildClickListener mChildClickListener;

    public SuperBaseAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    protected abstract int getItemViewLayoutId(int position, T item);

    public void setOnItemChildClickListener(OnRecyclerViewItemChildClickListener listener) {
        mChildClickListener = listener;
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : getItemViewLayoutId(position - 1, mData.get(position - 1));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(viewType == 0 ? new View(mContext) : LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position > 0) {
            convert(holder, mData.get(position - 1), position - 1);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 1 : mData.size() + 1;
    }
}
