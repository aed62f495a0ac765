/*
 * Fetches a group's detailed information by id in the background and reports it to a
 * QueryGroupDetailListener. A progress dialog is shown unless the task is silent, and it is
 * dismissed before any callback. A result counts as a success only when its code is 200 and it
 * carries no exception; any other result becomes an error message.
 */
package com.garnonia.mo.client.module.mochat.httpmanger;

import android.content.Context;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.https.mohttp.MessagingException;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.listener.QueryGroupDetailListener;

/**
 * 群聊通过群id，获取群信息（详细）
 */
public class QueryContactGroupDetailTask extends
        MoAsyncTask<String, Void, GroupDetailedResult> {
    private Context context;
    private QueryGroupDetailListener listener;
    private CommonProgressDialog dialog;
    private boolean silent = false;

    public QueryContactGroupDetailTask(Tracker tracker, Context context,
            QueryGroupDetailListener listener, boolean silent) {
        super(tracker);
        this.context = context;
        this.listener = listener;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        if (!silent) {
            dialog = new CommonProgressDialog(context);
            dialog.setMessage(R.string.contact_searching);
            dialog.show();
        }
    }

    @Override
    protected GroupDetailedResult doInBackground(String... params) {
       
        // The group id must be the first parameter; running the task with no parameters throws
        // here, outside the try block.
        String groupId = params[0];
        MessagingException me = null;
        GroupDetailedResult result = new GroupDetailedResult();
        try {
            GroupDetailInformationHttpManager groupDetailInformationHttpManager = new GroupDetailInformationHttpManager();
            result = groupDetailInformationHttpManager
                    .searchContactGroupDetail(groupId);
        } catch (Exception e) {
            // The exception is wrapped with code 4000 and attached to the result created above,
            // because the failed call left result unassigned.
            me = new MessagingException(4000, e);
            result.setE(me);
        }
        return result;
    }

    @Override
    protected void onSuccess(final GroupDetailedResult result) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (result != null) {
            if ((result.getResultCode() == 200)
                    && (result.getE() == null)) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            } else {
                String errorMsg = context
                        .getString(R.string.login_error_server_data);
                // The generic server-data message is used for every failure except code 500, which
                // gets the group-detail message; an exception-wrapped result gets the generic
                // message unless its code happens to be 500.
                if (result.getResultCode() == 500) {
                    errorMsg = context
                            .getString(R.string.query_group_detail_list_error);
                }
                if (listener != null) {
                    listener.onError(errorMsg);
                }
            }
        } else if (listener != null) {
            listener.onSuccess(result);
        }
    }
}
