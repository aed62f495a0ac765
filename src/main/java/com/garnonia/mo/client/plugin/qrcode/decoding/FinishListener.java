/*
 * Finishes the given activity when a dialog is cancelled, when any of its buttons is clicked, or
 * when this object is run as a Runnable; both dialog callbacks simply call run.
 */
package com.garnonia.mo.client.plugin.qrcode.decoding;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishListener implements DialogInterface.OnCancelListener,
        DialogInterface.OnClickListener, Runnable {

    private final Activity activityToFinish;

    public FinishListener(Activity activityToFinish) {
        this.activityToFinish = activityToFinish;
    }

    public void onCancel(DialogInterface dialogInterface) {
        run();
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        run();
    }

    public void run() {
        activityToFinish.finish();
    }

}
