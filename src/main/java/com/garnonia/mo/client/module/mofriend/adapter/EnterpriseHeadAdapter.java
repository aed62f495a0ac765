/*
 * Shows a list of department levels in a RecyclerView. Each bind colours the last level dark and
 * the others blue, and hides the left arrow on the first level. Taps on any level except the last
 * go to an optional EnterpriseHeadClick listener registered through setListener.
 */
package com.garnonia.mo.client.module.mofriend.adapter;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mofriend.bean.HeadLevelBean;

import java.util.List;

public class EnterpriseHeadAdapter extends RecyclerView.Adapter<EnterpriseHeadAdapter.ViewHolder> {


    private Context mContext;
    private List<HeadLevelBean> datas;
    /**
     * Holds only the most recently inflated item view.
     */
    private View view;
    private EnterpriseHeadClick mListener;

    public EnterpriseHeadAdapter(Context mContext, List<HeadLevelBean> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent applies layout params from the item's root XML.
        view = LayoutInflater.from(mContext).inflate(R.layout.enterprise_contact_head_level_item_paec,
                parent, false);
        return new ViewHolder(view);
    }

    @Override public void onBindViewHolder(ViewHolder holder, final int position) {

        // A null entry returns early and leaves the recycled holder with whatever text and
        // listener it had before.
        if (holder == null || datas.get(position) == null) {
            return;
        }
        final HeadLevelBean headLevelBean = datas.get(position);
        holder.headChild.setText(headLevelBean.getDeptName());

        // The colour depends on the position compared with the current size, so after a level is
        // appended the previous last row must be rebound, for example through a notify call, to
        // turn blue.
        if (position == datas.size() - 1) {
            //最后一个字体黑色
            holder.headChild.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        } else {
            //其他
            holder.headChild.setTextColor(mContext.getResources().getColor(R.color.color_015FFF));
        }

        if (position == 0) {
            //第一个没有左侧小箭头
            holder.headLeftImg.setVisibility(View.GONE);
        } else {
            holder.headLeftImg.setVisibility(View.VISIBLE);
        }

        //设置左侧箭头背景的裁剪级别
        ((ClipDrawable) holder.headLeftImg.getBackground()).setLevel(5000);

        //点击事件，最后一级不响应
        holder.headChild.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v,EnterpriseHeadAdapter.class);
                // Example: with three levels, taps on positions 0 and 1 reach the listener and a
                // tap on position 2 does nothing. With no listener set, no tap does anything.
                if (position != datas.size() - 1 && mListener != null) {
                    mListener.onItemClick(headLevelBean);
                }
            }
        });

    }

    @Override public int getItemCount() {
        // A null list counts as empty.
        if (datas != null) {
            return datas.size();
        }
        return 0;
    }

    public interface EnterpriseHeadClick {
        void onItemClick(HeadLevelBean headLevelBean);
    }

    public void setListener(EnterpriseHeadClick listener) {
        this.mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView headChild;
        ImageView headLeftImg;
        ImageView headRightImg;

        public ViewHolder(View itemView) {
            super(itemView);
            headChild = (TextView) itemView.findViewById(R.id.tv_name);
            headLeftImg = (ImageView) itemView.findViewById(R.id.im_head_bg);
        }
    }
}
