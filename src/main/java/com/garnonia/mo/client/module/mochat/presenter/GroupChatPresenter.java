package com.garnonia.mo.client.module.mochat.presenter;

import android.os.AsyncTask;

import com.garnonia.mo.client.module.mochat.bean.GroupInfoBean;
import com.google.gson.Gson;
import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.module.chat.http.GroupHttpManager;

/**
 * 群聊信息: asks the server about a group the user may not belong to (scanned group QR code).
 */
public class GroupChatPresenter {

    private static final String TAG = GroupChatPresenter.class.getSimpleName();
    private static GroupChatPresenter instance;

    public interface GroupChatInfoListener {
        void queryGroupInfoSuccess(GroupInfoBean groupInfoBean);

        void queryGroupInfoError();
    }

    public static synchronized GroupChatPresenter getInstance() {
        if (instance == null) {
            instance = new GroupChatPresenter();
        }
        return instance;
    }

    /**
     * Queries UserHost + group_groupInfo off the UI thread; the listener is called on the UI thread
     * with the parsed reply, or with an error when there is no readable reply.
     */
    public void getGroupInfoByGroupId(final String groupId, final GroupChatInfoListener listener) {
        new AsyncTask<Void, Void, GroupInfoBean>() {
            @Override
            protected GroupInfoBean doInBackground(Void... params) {
                try {
                    HttpResponse response = new GroupHttpManager().queryGroupInfo(groupId);
                    if (response instanceof HttpActionResponse && response.getStateCode() == HttpResponse.STATE_SUCCESS) {
                        Object data = ((HttpActionResponse) response).getResponseData();
                        return new Gson().fromJson(String.valueOf(data), GroupInfoBean.class);
                    }
                } catch (Exception e) {
                    PALog.e(TAG, "queryGroupInfo failed " + e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(GroupInfoBean bean) {
                if (listener == null) {
                    return;
                }
                if (bean != null) {
                    listener.queryGroupInfoSuccess(bean);
                } else {
                    listener.queryGroupInfoError();
                }
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }
}
