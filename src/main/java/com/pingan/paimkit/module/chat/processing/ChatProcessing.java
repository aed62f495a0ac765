/*
 * Adds message search and the single-chat do-not-disturb switch on top of BaseProcessing's storage
 * calls. The switch first checks the jid, then on a background task sends the change to the server
 * and checks both the HTTP status and the JSON "code". Only after both pass does it write the
 * state to the friends table. Each outcome is reported to the listener with operation code 1.
 */
package com.pingan.paimkit.module.chat.processing;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.common.util.IMSpfUtils;
import com.pingan.paimkit.module.chat.bean.ChatProcessResult;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.dao.chatdao.ChatMessgeDao;
import com.pingan.paimkit.module.chat.http.ChatHttpManager;
import com.pingan.paimkit.module.chat.manager.PMChatManager;
import com.pingan.paimkit.module.contact.dao.FriendsDao;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatProcessing extends BaseProcessing {


    public List<BaseChatMessage> searchChatMsg(String currentJid, String keyword) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).searchMsg(keyword);
    }

    /**
     * Same as searchChatMsg, but through the DAO's case-insensitive search.
     */
    public List<BaseChatMessage> searchChatMsgIgnoreCase(String currentJid, String keyword) {
        return new ChatMessgeDao(PMDataManager.defaultDbHelper(), currentJid).searchMsgIgnoreCase(keyword);
    }

    public void setMsgDisturbSwitch(final String jid, final boolean flag,
                                    final PMChatManager.SingleChatListener disturbListener) {
        // An empty or null jid fails at once on the calling thread with result code 250, and no
        // task starts.
        if (TextUtils.isEmpty(jid)) {
            if (disturbListener != null) {
                disturbListener.onExecuteError(1, new ChatProcessResult(
                        250, "参数错误"));
            }
            return;
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ChatHttpManager chatHttpManager = new ChatHttpManager();
                    // The server flag is the inverse of the local one. Flag true sends "0" here
                    // and stores "1" below; flag false sends "1" and stores "0".
                    String turnOff = flag ? "0" : "1";
                    HttpResponse httpResponse = chatHttpManager.setMsgDisturbSwitch(jid,
                                                                                    turnOff);
                    // Any response that is not an HttpActionResponse, or whose status is not 200,
                    // ends with result code 253 before the body is read.
                    if (!(httpResponse instanceof HttpActionResponse) || httpResponse.getStateCode() != 200) {
                        if (disturbListener != null) {
                            disturbListener.onExecuteError(1, new ChatProcessResult(
                                    253, "服务器错误"));
                        }
                        return null;
                    }
                    String response = (String) ((HttpActionResponse) httpResponse).getResponseData();
                    JSONObject resultObj = null;
                    try {
                        resultObj = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A body that fails to parse leaves resultObj null, and a missing "code" reads
                    // as 0. Both count as server errors, the same as any code other than 200.
                    if (resultObj == null || 200 != resultObj.optInt("code", 0)) {
                        if (disturbListener != null) {
                            disturbListener.onExecuteError(1, new ChatProcessResult(
                                    253, "服务器错误"));
                        }
                        return null;
                    }

                    FriendsDao friendsDao = new FriendsDao(PMDataManager.defaultDbHelper());
                    String disturbStatus = flag ? "1" : "0";
                    boolean dbState = friendsDao.updateFriendDisturbState(jid, disturbStatus);
                    // When the server accepted the change but the friends row was not updated, the
                    // flag is kept through IMSpfUtils instead. The listener is still told of a
                    // storage error.
                    if (!dbState) {// 网络成功，本地存储失败。
                        IMSpfUtils.setSingleChatNotifySwitch(PMDataManager.getInstance().getContext(), flag);
                    }
                    // These callbacks run from doInBackground, on whatever thread
                    // ThreadPools.UI_THREAD_EXECUTOR uses, not through onPostExecute.
                    if (disturbListener != null) {
                        if (dbState) {
                            disturbListener.onExecuteSuccess(1);
                        } else {
                            disturbListener.onExecuteError(1, new ChatProcessResult(
                                    253, "数据存储错误"));
                        }
                    }
                    return null;
                }
            }.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
        }
    }
}
