package com.garnonia.mo.client.module.mochat.presenter;

import com.pingan.core.im.http.HttpResponse;
import com.pingan.core.im.http.action.HttpActionResponse;
import com.pingan.core.im.http.listener.HttpSimpleListener;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.parser.PAPacketParserUtils;
import com.pingan.paimkit.connect.processor.MessagePacketAdapter;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.bean.message.ChatMessageNetData;
import com.pingan.paimkit.module.chat.http.ChatHttpManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天历史记录: pages of a chat's messages from the server archive (UserHost + message_archive),
 * newest page first, each next page older than the last.
 * Reply: {"code":200,"body":{"list":[{"createTime","content"}, ...]}}, newest first; content is the
 * message as the IM server passed it on (its XML stanza), read the way a received one is.
 */
public class ChatHistoryPresenter {

    private static final String TAG = ChatHistoryPresenter.class.getSimpleName();
    public static final int PAGE_SIZE = 20;
    /** msgState of a message that has been read */
    private static final int MSG_STATE_READ = 2;

    public interface GetMessageCallback {
        /** one page, oldest first */
        void onSuccess(List<BaseChatMessage> messageList);

        void onError(int errorCode, String errorMsg);

        /** a message of a page changed, e.g. its file was downloaded */
        void onUpdate(BaseChatMessage baseChatMessage);
    }

    private final String mTargetJid;
    private GetMessageCallback mCallback;
    /** create time of the oldest message loaded so far; 0 before the first page */
    private long mOldestCst;
    private boolean mLoading;
    private boolean mNoMore;
    /** bumped on each start over; replies of an earlier start are ignored */
    private volatile int mGeneration;

    public ChatHistoryPresenter(String targetJid) {
        mTargetJid = targetJid;
    }

    public void setCallback(GetMessageCallback callback) {
        mCallback = callback;
    }

    /**
     * Loads the newest page again, starting over.
     */
    public void getMessageFromServer() {
        mGeneration++;
        mOldestCst = 0;
        mNoMore = false;
        mLoading = false;
        getNextPageMessage();
    }

    /**
     * Loads the page before the oldest message loaded so far.
     */
    public synchronized void getNextPageMessage() {
        if (mLoading) {
            return;
        }
        if (mNoMore) {
            deliver(new ArrayList<BaseChatMessage>());
            return;
        }
        mLoading = true;
        final int generation = mGeneration;
        long end = mOldestCst > 0 ? mOldestCst - 1 : PMDataManager.getInstance().getServerTime();
        new ChatHttpManager().getChatHistoryFromServer(new HttpSimpleListener() {
            @Override
            public void onHttpFinish(HttpResponse response) {
                if (generation != mGeneration) {
                    return;
                }
                mLoading = false;
                if (!(response instanceof HttpActionResponse) || response.getStateCode() != HttpResponse.STATE_SUCCESS) {
                    fail(response == null ? -1 : response.getStateCode(), "http error");
                    return;
                }
                try {
                    Object data = ((HttpActionResponse) response).getResponseData();
                    JSONObject json = data instanceof JSONObject ? (JSONObject) data : new JSONObject(String.valueOf(data));
                    if (json.optInt("code") != 200) {
                        fail(json.optInt("code"), json.optString("message"));
                        return;
                    }
                    List<BaseChatMessage> page = parse(json.optJSONObject("body"));
                    if (page.size() < PAGE_SIZE) {
                        mNoMore = true;
                    }
                    if (page.size() > 0) {
                        mOldestCst = page.get(0).getMsgCreateCST();
                    }
                    deliver(page);
                } catch (Exception e) {
                    PALog.e(TAG, "parse history failed " + e);
                    fail(-2, e.getMessage());
                }
            }
        }, 0, end, PAGE_SIZE, mTargetJid);
    }

    /**
     * Oldest first, whatever order the server sends.
     */
    static List<BaseChatMessage> parse(JSONObject body) throws Exception {
        List<BaseChatMessage> list = new ArrayList<BaseChatMessage>();
        JSONArray array = body == null ? null : body.optJSONArray("list");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            BaseChatMessage message = MessagePacketAdapter.Create.getAdapter()
                    .parseMessage(PAPacketParserUtils.parserXmlToPAPacket(item.optString("content")));
            message.setMsgCreateCST(item.optLong("createTime"));
            message.setMsgState(MSG_STATE_READ);
            list.add(message);
        }
        java.util.Collections.sort(list, new java.util.Comparator<BaseChatMessage>() {
            @Override
            public int compare(BaseChatMessage a, BaseChatMessage b) {
                return a.getMsgCreateCST() < b.getMsgCreateCST() ? -1 : (a.getMsgCreateCST() == b.getMsgCreateCST() ? 0 : 1);
            }
        });
        return list;
    }

    private void deliver(List<BaseChatMessage> page) {
        GetMessageCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        for (BaseChatMessage message : page) {
            MessagePreProcessor.getInstance().processMessage(message);
            if (message instanceof ChatMessageNetData) {
                MessagePreProcessor.getInstance().downMessageFile((ChatMessageNetData) message,
                        new MessagePreProcessor.DownloadStateListener() {
                            @Override
                            public void notify(BaseChatMessage msg) {
                                if (mCallback != null) {
                                    mCallback.onUpdate(msg);
                                }
                            }
                        });
            }
        }
        callback.onSuccess(page);
    }

    private void fail(int code, String msg) {
        if (mCallback != null) {
            mCallback.onError(code, msg);
        }
    }
}
