/*
 * Shows a list of organisation units as RecyclerView rows of a single text view, with one row
 * drawn as selected. The owner supplies the list through the constructor or setData and picks the
 * highlighted row with setSelect. onBindViewHolder compares each position with that shared index
 * to choose the background and text colour. A tap on a row's text passes its position and bean to
 * the registered DepartmentItemClickListener.
 */
package com.garnonia.mo.client.module.myorganize.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeInfoBean;

import java.util.ArrayList;
import java.util.List;

public class DepartmentListAdapter extends RecyclerView.Adapter<DepartmentListAdapter.ViewHolder> {

    private Context mContext;
    private List<MyOrganizeInfoBean> data = new ArrayList<MyOrganizeInfoBean>();

    private DepartmentItemClickListener mListener;

    /**
     * Position of the highlighted row, first row by default. A value outside the list leaves every
     * row unhighlighted.
     */
    private int index = 0;

    public DepartmentListAdapter(Context context, List<MyOrganizeInfoBean> data) {
        mContext = context;
        this.data = data;
    }

    /**
     * The list object held until now is emptied before it is replaced. If that object is the one
     * the caller passed in, the caller's list ends up empty as well.
     */
    public void setData(List<MyOrganizeInfoBean> data) {
        this.data.clear();
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index. Rows change colour the next time they are bound, so a refresh such as
     * notifyDataSetChanged is needed to see it.
     */
    public void setSelect(int index) {
        this.index = index;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the row root's layout parameters from the XML are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.activity_my_department_list_item, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        if (position < data.size()) {
            if (data.get(position) == null) return;
            final MyOrganizeInfoBean infoBean = data.get(position);
            if (infoBean == null) return;
            String depName = infoBean.getOrgName();
            if (!TextUtils.isEmpty(depName)) {
                // Names longer than 20 characters keep their first 19 characters plus "...". For
                // example, a 25-character name becomes 22 characters. Empty or null names go to
                // setText unchanged.
                if (depName.length() > 20) {
                    depName = infoBean.getOrgName().substring(0, 19) + "...";
                }
            }

            viewHolder.tvDepartmentName.setText(depName);
            if (index == position) {
                viewHolder.tvDepartmentName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_department_item_select));
                viewHolder.tvDepartmentName.setTextColor(mContext.getResources().getColor(R.color.color_FFFFFF));
            } else {
                viewHolder.tvDepartmentName.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_department_item_unselect));
                viewHolder.tvDepartmentName.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            }
            viewHolder.tvDepartmentName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tap to CrashTrail before forwarding it. The position is the one
                    // captured when the row was bound.
                    CrashTrail.getInstance().onClickEventEnter(v, DepartmentListAdapter.class);
                    if (mListener != null) {
                        mListener.onDepartmentItemClick(position, infoBean);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDepartmentName;

        public ViewHolder(View view) {
            super(view);
            tvDepartmentName = (TextView) view.findViewById(R.id.tv_department_name);
        }
    }

    public void setItemClickListener(DepartmentItemClickListener listener) {
        this.mListener = listener;
    }

    public interface DepartmentItemClickListener {
        void onDepartmentItemClick(int position, MyOrganizeInfoBean bean);
    }
}
