/*
 * Fills an AdapterView list of colleagues, where each row shows a head image, nickname, job, a
 * category header and a divider. Row views are reused through a ViewHolder kept in the view's tag.
 * getView compares each bean's department-manager flag with its neighbours. Adjacent rows with
 * equal flags form a group: the header shows only at a group's start, and the divider only at its
 * end. setData swaps the backing list and refreshes every row.
 */
package com.garnonia.mo.client.module.myorganize.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.myorganize.bean.MyOrganizeInfoBean;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class MyOrganizeListAdapter extends BaseAdapter {

    private List<MyOrganizeInfoBean> data = new ArrayList<MyOrganizeInfoBean>();
    private Context context;

    public MyOrganizeListAdapter(Context context, List<MyOrganizeInfoBean> list) {
        this.context = context;
        this.data = list;
    }

    /**
     * The list object held until now, which may be the caller's own, is emptied before the new one
     * is stored.
     */
    public void setData(List<MyOrganizeInfoBean> data) {
        this.data.clear();
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list. Otherwise the position must be within range.
        return data != null && data.size() > 0 ? data.get(position) : null;
    }

    /**
     * The id is the position, capped at the list size. With 3 items, position 5 gives id 3, and an
     * empty or null list always gives 0.
     */
    @Override
    public long getItemId(int position) {
        long id = 0;
        if (data != null && data.size() > 0) {
            if (position >= data.size()) {
                id = data.size();
            } else {
                id = position;
            }
        }
        return id;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= data.size()) return null;
        if (data.get(position) == null) return null;
        ViewHolder holder;
        if (convertView == null) {
            // First use inflates the layout and caches its child views in a holder stored as the
            // tag. Recycled views read that holder back, which avoids repeated findViewById calls.
            convertView = View.inflate(context, R.layout.activity_my_organize_list_item, null);
            holder = new ViewHolder();
            holder.tvOrganizeCategory = (TextView) convertView.findViewById(R.id.tv_category);
            holder.categoryContainer = (LinearLayout) convertView.findViewById(R.id.ll_category_container);
            holder.ivOrganizePersonIcon = (RoundImageView) convertView.findViewById(R.id.iv_organize_person_head);
            holder.ivOrganizePersonIcon.setType(0);
            holder.tvOrganizePersonName = (TextView) convertView.findViewById(R.id.tv_organize_person_name);
            holder.tvOrganizePersonDesc = (TextView) convertView.findViewById(R.id.tv_organize_person_desc);
            holder.departmentDivider = convertView.findViewById(R.id.view_department_divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (holder == null) return null;

        MyOrganizeInfoBean entity = data.get(position);
        if (entity == null) return null;

        PAImage.getInstance(context).loadImageUrl(entity.getImgUrl(),
                holder.ivOrganizePersonIcon, R.drawable.ic_contact_head_default);

        holder.tvOrganizePersonName.setText(entity.getNickname());
        int manager = entity.getDeptManager();
        // A flag of exactly 1 selects the manager label. Any other value selects the colleague
        // label.
        if (1 == manager) {
            holder.tvOrganizeCategory.setText(R.string.my_organize_department_manager);
        } else {
            holder.tvOrganizeCategory.setText(R.string.my_organize_department_colleague);
        }
        // The header shows on the first row and wherever the flag differs from the row above. With
        // flags [1, 1, 0, 0] it shows on rows 0 and 2. Visibility is set explicitly because a
        // recycled view may carry the state of another row.
        if (position != 0) {
            MyOrganizeInfoBean last = data.get(position-1);
            if (last != null) {
                if (manager == last.getDeptManager()) {
                    UiUtilities.setVisibilitySafe(holder.categoryContainer, View.GONE);
                } else {
                    UiUtilities.setVisibilitySafe(holder.categoryContainer, View.VISIBLE);
                }
            }
        } else {
            UiUtilities.setVisibilitySafe(holder.categoryContainer, View.VISIBLE);
        }
        // The divider marks the last row of a group. With flags [1, 1, 0, 0] only row 1 gets it,
        // and the final row of the list never does.
        if (position < data.size() - 1) {
            MyOrganizeInfoBean next = data.get(position + 1);
            if (next != null) {
                UiUtilities.setVisibilitySafe(holder.departmentDivider, manager != next.getDeptManager() ? View.VISIBLE : View.GONE);
            }
        } else {
            UiUtilities.setVisibilitySafe(holder.departmentDivider, View.GONE);
        }
        holder.tvOrganizePersonDesc.setText(entity.getJob());
        return convertView;
    }

    private static class ViewHolder {
        private LinearLayout categoryContainer;
        private TextView tvOrganizeCategory;
        private RoundImageView ivOrganizePersonIcon;
        private TextView tvOrganizePersonName;
        private TextView tvOrganizePersonDesc;
        private View departmentDivider;
    }

}
