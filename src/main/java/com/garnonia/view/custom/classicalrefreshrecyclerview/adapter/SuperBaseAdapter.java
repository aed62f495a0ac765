package com.garnonia.view.custom.classicalrefreshrecyclerview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * An adapter over a list whose rows may use different layouts: the layout id of a row is its
 * view type. Subclasses bind rows in {@link #convert}.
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
        return getItemViewLayoutId(position, mData.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
