/*
 * Base LinearLayout for one item in a merged chat record. Subclasses inflate their own layout and
 * override refreshMessageView, which here does nothing.
 */
package com.garnonia.mo.client.module.mochat.view.chatmerageitem;

import android.content.Context;
import android.widget.LinearLayout;

import com.pingan.paimkit.module.chat.bean.message.MergeMessageUnit;

public class MergeItemView extends LinearLayout {
    public MergeItemView(Context context) {
        super(context);
    }

    public void refreshMessageView(MergeMessageUnit mergeMessageUnit) {
    }
}
