/*
 * Base dialog that applies AlertDialogStyle in its constructor and, in onCreate, sets the layout
 * resource id returned by the subclass's getContentView as its whole content.
 */
package com.garnonia.mo.client.module.mochat.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.garnonia.mo.client.R;

public abstract class SimpleRoundBaseDialog extends Dialog {

    public SimpleRoundBaseDialog(Context context) {
        super(context);
        getContext().setTheme(R.style.AlertDialogStyle);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(getContentView());
    }

    /**
     * Returns a layout resource id, not a View.
     */
    protected abstract int getContentView();

}
