/*
 * A PAWhiteSearchView that returns the gray search layout from getLayoutResource; the constructors
 * only pass their arguments up.
 */
package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garnonia.mo.client.R;

/**
 * Search view using the gray layout
 *
 */
public class PAGraySearchView extends PAWhiteSearchView {
    public PAGraySearchView(Context context) {
        super(context);
    }

    public PAGraySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.chat_gray_search_layout;
    }
}
