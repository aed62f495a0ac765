/*
 * Shows a non-cancellable progress dialog while a friend deletion runs, then a long toast that
 * reports success or failure.
 */
package com.garnonia.mo.client.module.mofriend.httpmanger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochat.listener.TaskCallback;

public class DeleteFriendTaskCallback implements TaskCallback {
    private ProgressDialog pd;
    private Activity activity;

    public DeleteFriendTaskCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreExecute() {
        pd = new ProgressDialog(activity);
        pd.setMessage(activity.getString(R.string.im_friend_deletting));
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    public void onSuccess(boolean result) {
        // The dialog and toast are handled only while the activity is alive and has a window.
        // After that, both references are dropped, so one instance serves a single task.
        if (!activity.isFinishing() && activity.getWindow() != null) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }

            if(result){
                Toast.makeText(activity, R.string.im_friend_delete_successful, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(activity, R.string.im_friend_delete_failed, Toast.LENGTH_LONG).show();
            }
            pd = null;
            activity = null;
        }
    }
}
