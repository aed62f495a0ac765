/*
 * Shows group chats for selection, one row per GroupContact with its name, an optional category
 * header and an avatar fetched through the app's image action. setData swaps the list and
 * refreshes it. needTitle, fixed in the constructor, decides whether any header may appear at all.
 */
package com.garnonia.mo.client.module.mochat.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.module.paimageload.PAImage;
import com.pingan.paimkit.module.chat.bean.GroupContact;

import java.util.List;

public class OrganiseSelectGroupAdapter extends BaseAdapter {
    private Activity context;
    private boolean needTitle;
    private List<GroupContact> groups;

    public OrganiseSelectGroupAdapter(Activity context, boolean needTitle)
    {
        super();
        this.context = context;
        this.needTitle = needTitle;
    }

    public void setData(List<GroupContact> groups)
    {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {

        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {

        // An empty or missing list gives null instead of an index error.
        return groups == null || groups.isEmpty() ? null : groups.get(position);
    }

    @Override
    public long getItemId(int position)
    {

        // Row ids come from the group's own id, with 0 when the list or the entry is missing.
        return groups == null || groups.isEmpty() || groups.get(position) == null ? 0 : groups.get(position).getId();
    }

    private int getLayoutResId() {

        return R.layout.fragment_friends_list_organise_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            // Passing the parent with attach false gives the row layout params from the list
            // without adding it.
            convertView = LayoutInflater.from(context).inflate(getLayoutResId(), parent, false);
            holder.view = convertView;
            holder.iconView = (ImageView) (convertView.findViewById(R.id.main_contact_item_icon));
            holder.line1View = (TextView) (convertView.findViewById(R.id.main_contact_item_line1));
            holder.catalogView = (TextView) (convertView.findViewById(R.id.tv_category));
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) (convertView.getTag());
        }
        GroupContact data = groups.get(position);

        holder.line1View.setText(data.getNickname());
        // The header follows the group type: "limit" shows the secret-chat title, "no_limit" shows
        // the group-chat title, and any other type falls back to the group's nickname.
        if ("limit".equals(data.getGroupType())) {
            holder.catalogView.setText(context.getResources().getString(R.string.chat_secret_title));
        } else if ("no_limit".equals(data.getGroupType())) {
            holder.catalogView.setText(context.getResources().getString(R.string.text_head_groupChat));
        } else {
            holder.catalogView.setText(data.getNickname());
        }
        // A header shows only when titles are allowed and this group starts a category; needTitle
        // false hides every header.
        UiUtilities.setVisibilitySafe(holder.catalogView, needTitle && data.isShowCategory() ? View.VISIBLE : View.GONE);


        // The image path is URL-encoded into the imageUrl parameter of the image action, with the
        // group's own placeholder resource as fallback.
        PAImage.getInstance(context).loadImageUrl(MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(data.getImagePath()),
                holder.iconView, data.getHeadImageResId());
        return convertView;
    }

    static class ViewHolder
    {
        View view;
        ImageView iconView;
        TextView line1View;
        TextView catalogView;
    }
}
