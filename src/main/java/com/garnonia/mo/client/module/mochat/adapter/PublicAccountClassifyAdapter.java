/*
 * Lists public account categories as text rows and marks one of them as selected. The selected
 * position is kept in index and starts at 0, so the first row is highlighted. It changes through
 * setSelect. Because setSelect does not refresh, the caller must redraw the list for the change to
 * show.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.pingan.paimkit.module.chat.bean.PublicAccountClassifyBean;

import java.util.List;

public class PublicAccountClassifyAdapter extends BaseAdapter {

    private List<PublicAccountClassifyBean.PublicAccountClassifyContentBean> data;
    private Context context;

    private int index = 0;

    public PublicAccountClassifyAdapter(Context context, List<PublicAccountClassifyBean.PublicAccountClassifyContentBean> datas) {
        this.data = datas;
        this.context = context;
    }

    public void setSelect(int position) {
        index = position;
    }

    public void setData(List<PublicAccountClassifyBean.PublicAccountClassifyContentBean> datas) {
        this.data = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null && data.size() > 0 ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions capped at the list size, e.g. size 3 and position 5 give 3; an empty
        // or missing list gives 0.
        return data != null && data.size() > 0 ? position >= data.size() ? data.size() : position : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An out-of-range position or a null entry gives no view at all.
        if (position >= data.size() || data.get(position) == null) {
            return null;
        }
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_public_account_classify, null);
            viewHolder = new ViewHolder();
            viewHolder.tvClassify = (TextView) convertView.findViewById(R.id.tv_public_account_classify);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PublicAccountClassifyBean.PublicAccountClassifyContentBean bean = data.get(position);
        viewHolder.tvClassify.setText(bean.content);

        // Both branches set the background and text color because a recycled row may still carry
        // the selected row's colors: blue with white text when selected, white with black
        // otherwise.
        if (index == position) {
            viewHolder.tvClassify.setBackgroundColor(context.getResources().getColor(R.color.color_2D81FF));
            viewHolder.tvClassify.setTextColor(context.getResources().getColor(R.color.white));
        }else{
            viewHolder.tvClassify.setBackgroundColor(context.getResources().getColor(R.color.white));
            viewHolder.tvClassify.setTextColor(context.getResources().getColor(R.color.black));
        }

        return convertView;
    }

    private static class ViewHolder {
        private TextView tvClassify;
    }
}
