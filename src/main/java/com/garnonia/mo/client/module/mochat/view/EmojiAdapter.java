/*
 * An adapter that shows one emoticon set. The EmoticonBean supplies the cell count and, by
 * position, each cell's id, optional image resource and optional description. Cells reuse an
 * inflated layout through an AppItem holder kept in the view tag. A subclass can swap the cell
 * layout by overriding getItemLayoutResId.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.EmoticonBean;

/**
 * 表情适配器
 * 
 */
public class EmojiAdapter extends BaseAdapter {

    private Context context;
    private EmoticonBean emoticonBean;

    public EmojiAdapter(Context context, EmoticonBean emoticonBean) {
        this.context = context;
        this.emoticonBean = emoticonBean;
    }

    @Override
    public int getCount() {
        return emoticonBean.getLength();
    }

    @Override
    public Object getItem(int position) {
        // Every position returns the whole bean, not a single emoticon.
        return emoticonBean;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem item;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(getItemLayoutResId(), parent, false);
            item = new AppItem();
            item.mAppIcon = (ImageView) convertView.findViewById(R.id.image);
            item.mDescription = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(item);
        } else {
            item = (AppItem) convertView.getTag();
        }
        // The id array doubles as the image resource when the bean has no images array. Every
        // array read here must have at least getLength() entries.
        int dataId = emoticonBean.getIds()[position];
        int imageId = dataId;
        if (emoticonBean.getImages() != null) {
            imageId = emoticonBean.getImages()[position];
        }
        item.mAppIcon.setImageResource(imageId);
        // The description is shown or hidden on every bind, so a recycled cell never keeps text
        // from a set without descriptions.
        if (emoticonBean.getDescription() != null) {
            item.mDescription.setText(emoticonBean.getDescription()[position]);
            item.mDescription.setVisibility(View.VISIBLE);

        } else {
            item.mDescription.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holder stored in the cell's tag, so recycled cells skip the findViewById lookups.
     */
    static class AppItem {

        ImageView mAppIcon;
        TextView mDescription;
    }

    protected int getItemLayoutResId() {
        return R.layout.expression_emoji_item;
    }

}
