/*
 * Reuses EmojiAdapter's behaviour for an emoticon set, changing only the item layout resource
 * returned by getItemLayoutResId.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.bean.EmoticonBean;

public class TuzikAdapter extends EmojiAdapter{
    public TuzikAdapter(Context context, EmoticonBean emoticonBean) {
        super(context, emoticonBean);
    }

    @Override
    protected int getItemLayoutResId() {
        return R.layout.expression_tuzik_item;
    }

}
