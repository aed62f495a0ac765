package com.garnonia.mo.client.widgets.views;

import android.content.Context;

/**
 * The bottom menu of the mail and feedback pages (take a photo or pick one); the menus and their
 * events are PupDialog's.
 */
public class MoMailPupDialog extends PupDialog {

    public MoMailPupDialog(Context context) {
        super(context);
    }
}
