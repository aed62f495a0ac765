/*
 * Row holder that embeds a horizontal RecyclerView of advert tiles. setData ignores the passed
 * NavigationProxy and rebuilds the tile list from two parallel resource arrays, descriptions and
 * icons, read by the same index. The inner adapter reads the holder's mAdList and sizes each tile
 * so that three tiles and two gaps fill the visible width. A tile click goes to the outer fragment
 * adapter's listener with that tile's AdvertData, while the row's own click is switched off.
 */
package com.garnonia.mo.client.module.moworkmain.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.DeviceTool;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.module.moworkmain.bean.AdvertData;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragment;
import com.garnonia.mo.client.module.moworkmain.listener.OnWorkItemClickListener;
import com.garnonia.mo.client.plugin.navigation.NavigationProxy;
import com.garnonia.module.paimageload.ImageConfig;
import com.garnonia.module.paimageload.PAImage;

import java.util.ArrayList;
import java.util.List;

public class CommonAdOfficeHolder extends CommBaseHolder {

    public CommonAdOfficeHolder(View itemView, WorkMainFragment workMainFragment) {
        super(itemView, workMainFragment);

        mRecyclerView = (RecyclerView) itemView.findViewById(R.id.work_ad_office);
        this.workMainFragment = workMainFragment;
        // The inner list and its adapter are built once per holder and reused on every bind.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(workMainFragment.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerViewAdapter = new RecyclerViewAdapter(workMainFragment.getContext());
        mRecyclerView.setAdapter(mRecyclerViewAdapter);

        // Removes the row-level click listener set by the base constructor, so only the tiles
        // react to taps.
        mItemView.setOnClickListener(null);
    }

    @Override
    public void setData(NavigationProxy data) {
        super.setData(data);


        // Descriptions and icons are matched by index, and the loop length comes from the
        // description array.
        String[] descArray = workMainFragment.getResources().getStringArray(R.array.work_ad_office_desc);
        TypedArray iconArray = workMainFragment.getResources().obtainTypedArray(R.array.work_ad_office_res);

        // Each bind replaces the list with a fresh one; the inner adapter sees it because it reads
        // the field directly.
        mAdList = new ArrayList<>();
        for (int i = 0; i < descArray.length; i++) {
            AdvertData advertData = new AdvertData();
            // getResourceId falls back to 0, which AdViewHolder later replaces with a default
            // drawable.
            advertData.setResId(iconArray.getResourceId(i, 0));

            advertData.setDesc(descArray[i]);
            mAdList.add(advertData);
        }
        // A TypedArray from obtainTypedArray must be recycled once read; the ids have already been
        // copied out.
        iconArray.recycle();

        mRecyclerViewAdapter.notifyDataSetChanged();

    }

    /**
     * This private field hides the base class's protected field of the same name; both hold the
     * same fragment, assigned in the constructor.
     */
    private WorkMainFragment workMainFragment;
    private List<AdvertData> mAdList;

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mRecyclerViewAdapter;

    /**
     * Integer division of the inner width less two gaps; for example, width 1080, no padding and a
     * 21 px gap give (1080 − 42) / 3 = 346 px per tile.
     */
    private int calculateItemWidth() {
        return (mRecyclerView.getWidth() - mRecyclerView.getPaddingLeft() - mRecyclerView.getPaddingRight() - getItemGap() * 2) / 3;
    }

    private int getItemGap() {
        // Converts 7 dp to pixels on every call, so the gap follows screen density, e.g. 21 px at
        // density 3.
        return DeviceTool.getInstance().dipToPX(workMainFragment.getContext(), 7.0F);
    }

    /**
     * Non-static inner adapter, so it reads the enclosing holder's mAdList and its sizing helpers
     * directly.
     */
    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;

        RecyclerViewAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.work_item_ad_office_child, parent, false);
            return new AdViewHolder(view);
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof AdViewHolder) {
                AdViewHolder adViewHolder = (AdViewHolder) holder;

                adViewHolder.setData(mAdList.get(position));

                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(calculateItemWidth(), RecyclerView.LayoutParams.MATCH_PARENT);
                // Only tiles after the first get a left gap, so three tiles add up to one width
                // and two gaps, matching calculateItemWidth.
                if (position > 0) {
                    layoutParams.setMargins(getItemGap(), 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, 0, 0, 0);
                }

                // Layout params are rebuilt on every bind because the width depends on the inner
                // RecyclerView's current size.
                adViewHolder.mView.setLayoutParams(layoutParams);
            }
        }

        @Override
        public int getItemCount() {
            // Reports 0 items until setData has built the list.
            return mAdList != null ? mAdList.size() : 0;
        }

        public AdvertData getItemData(int pos) {
            // Out-of-range positions, including −1 from getAdapterPosition, return null instead of
            // throwing.
            if (mAdList != null && pos >= 0 && pos < mAdList.size()) {
                return mAdList.get(pos);
            }
            return null;
        }
    }

    @Instrumented
    class AdViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AdViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
            mAdIv = (ImageView) itemView.findViewById(R.id.iv_ad_office_ic);
            mTvDesc = (TextView) itemView.findViewById(R.id.iv_ad_office_desc);

            mView.setOnClickListener(this);
        }

        public void setData(AdvertData data) {
            if (data != null) {
                mTvDesc.setText(data.getDesc());

                ImageConfig config = new ImageConfig();
                config.isCut = false;
                // A resource id of 0 means no icon, so the shared default advert drawable is used
                // instead.
                config.mDefaultResId = data.getResId() == 0 ? R.drawable.advert_defualt_bg : data.getResId();
                mAdIv.setScaleType(ImageView.ScaleType.FIT_XY);
                String url = MoEnvironment.getInstance().getImageAction();
                // The item's image is appended, encoded, as the imageUrl query parameter of the
                // environment's image action.
                url = url + "?imageUrl=" + Uri.encode(data.getImage());
                // The image loader instance is taken from the fragment.
                PAImage.getInstance(workMainFragment).loadImageUrl(url, config, mAdIv);
            }
        }

        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v, CommonAdOfficeHolder.class);
            // This is the package-level adapter of the fragment, not the inner class of the same
            // simple name, which is why it is fully qualified.
            com.garnonia.mo.client.module.moworkmain.adapter.RecyclerViewAdapter adapter = workMainFragment.getAdapter();
            if (adapter != null) {

                OnWorkItemClickListener listener = adapter.getOnWorkItemClickListener();
                if (listener != null) {
                    // The clicked tile view and its own AdvertData from the inner adapter are
                    // sent, not the row's data.
                    listener.onItemClick(v, mRecyclerViewAdapter.getItemData(getAdapterPosition()));
                }
            }
        }

        View mView;
        ImageView mAdIv;
        TextView mTvDesc;
    }

}
