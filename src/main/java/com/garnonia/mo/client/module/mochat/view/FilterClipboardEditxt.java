package com.garnonia.mo.client.module.mochat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garnonia.mo.client.module.mochat.view.clipboard.ClipboardEditText;

/**
 * The note line of the forward and card dialogs: copy, cut and paste go through the app's own
 * clipboard, as in the chat input.
 */
public class FilterClipboardEditxt extends ClipboardEditText {

    public FilterClipboardEditxt(Context context) {
        super(context);
    }

    public FilterClipboardEditxt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
