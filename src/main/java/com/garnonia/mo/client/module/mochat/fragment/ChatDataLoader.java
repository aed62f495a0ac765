/*
 * Loads chat messages for one session off the main thread and reports progress to a listener.
 * Draft, read-state and recent-photo work runs on RxJava's io scheduler. loadMessages starts a
 * LoaderMessageTask, which picks what to load from the search and first-unread CSTs and records
 * the last loaded CST on a first load. The task calls onDataRefreshing from the worker thread and
 * onDataFinishRefresh on the main thread with a scroll type. setBaseChatSession must be called
 * before loading or updateUnreadMsgAsync, because those paths call the session without a null
 * check.
 */
package com.garnonia.mo.client.module.mochat.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.chatsession.BaseChatSession;
import com.pingan.paimkit.module.chat.manager.PMChatBaseManager;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面的数据loader，采用线程池的方式去处理
 */

public class ChatDataLoader {

    private static final String TAG = "ChatDataLoader";
    private final HandlerThread thread;
    private final DataLoaderHandler handler;
    private final Handler uiHandler;
    private LoaderMessageTask mLoaderMessageTask;
    private ChatDataChangedListener dataChangedListener;

    /**
     * 初始化标记位为true，当第一次拉取消息翻页的时候设置为false
     */
    protected boolean firstLoad = true;
    /**
     * A positive value makes the next non-locate load go by this CST. onPostExecute resets it to
     * -1 after use.
     */
    protected long mSearchMsgCst = -1;// 用于跳转到查找的记录

    /**
     * 跳转到指定的消息位置
     */
    protected long mFirstUnreadMsgCst = -1;

    /**
     * 当前聊天界面中最后一条消息的CST
     */
    private long currentLastMsgCst = 0;

    private boolean isDismission = false;

    /**
     * Passed to onDataFinishRefresh. A load that used a search or first-unread position switches
     * it to 8, and it keeps that value until setScrollType changes it.
     */
    protected int scrollType = 6;

    public int getScrollType() {
        return scrollType;
    }

    public void setScrollType(int scrollType) {
        this.scrollType = scrollType;
    }

    /**聊天加载数据的监听界面*/
    public interface ChatDataChangedListener {
        public void onDataPreRefresh();
        public void onDataRefreshing(List<BaseChatMessage> chatMsgList, boolean firstLoad);
        public void onDataFinishRefresh(List<BaseChatMessage> chatMsgList, int oldChatCount, int scrollType);
        public void onUnreadMessageCountUpdate();
    }

    public void setDataChangedListener(  ChatDataChangedListener dataChangedListener){
        this.dataChangedListener =  dataChangedListener;
    }
    public boolean isDismission() {
        return isDismission;
    }
    public void setDismission(boolean isDismission) {
        this.isDismission = isDismission;
    }
    public long getFirstUnreadMsgCst() {
        return mFirstUnreadMsgCst;
    }
    public void setFirstUnreadMsgCst(long firstUnreadMsgCst) {
        this.mFirstUnreadMsgCst = firstUnreadMsgCst;
    }

    public long getCurrentLastMsgCst() {
        return currentLastMsgCst;
    }

    public void setCurrentLastMsgCst(long currentLastMsgCst) {
        this.currentLastMsgCst = currentLastMsgCst;
    }
    public void setBaseChatSession(BaseChatSession mBaseChatSession) {
        this.mBaseChatSession = mBaseChatSession;
    }
    public List<BaseChatMessage> getChatMessageList() {
        return mChatMessageList;
    }
    public void setChatMessageList(List<BaseChatMessage> mChatMessageList) {
        this.mChatMessageList = mChatMessageList;
    }
    public boolean isFirstLoad() {
        return firstLoad;
    }
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }
    public long getSearchMsgCst() {
        return mSearchMsgCst;
    }
    public void setSearchMsgCst(long mSearchMsgCst) {
        this.mSearchMsgCst = mSearchMsgCst;
    }

    /**
     * 初始化数据
     */
    protected List<BaseChatMessage> mChatMessageList;
    public BaseChatSession mBaseChatSession;


    public ChatDataLoader(){
        // The handler thread is started here and quit in onDestory, and its looper backs handler.
        thread = new HandlerThread("ChatDataLoaderThread");
        thread.start();
        handler = new DataLoaderHandler(thread.getLooper());
        uiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 销毁异步
     */
    public void onDestory(){
        mFirstUnreadMsgCst = -1;
        mLoaderMessageTask = null;
        dataChangedListener = null;
        // Because the listener was nulled above, callbacks from any task still in flight become
        // no-ops.
        thread.quit();
    }

  /**
    * @Description: 加载消息体
    * @param oldCount
    * @param isLocateMsg
    * @param action
    * @return:
    */
    public synchronized void loadMessages(int oldCount, boolean isLocateMsg,final Runnable action){
        // Each call replaces the stored task reference. synchronized serialises only creation and
        // submission, not the loads themselves, which run on ThreadPools.UI_THREAD_EXECUTOR.
        mLoaderMessageTask = new LoaderMessageTask(oldCount, isLocateMsg, action);
        // 此处用自定义线程池，异步讲加载历史消息
        mLoaderMessageTask.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    private static class DataLoaderHandler extends Handler{

        public DataLoaderHandler(Looper looper){
            super(looper);
        }

    }

    private class LoaderMessageTask extends AsyncTask<Void, Void, List<BaseChatMessage>>{
        private int oldCount = 0;
        private Runnable action = null;
        private boolean isLocateMsg = false;

        public LoaderMessageTask(int oldCount, boolean isLocateMsg, Runnable action){
            this.oldCount = oldCount;
            this.isLocateMsg = isLocateMsg;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            // 可能要对View进行清空操作
        }
        @Override
        protected List<BaseChatMessage> doInBackground(Void... params) {
            // The caller's action runs on the worker thread before any loading, so it can prepare
            // state the load then reads.
            if(action != null){
                action.run();
            }

            List<BaseChatMessage> chatMessages = new ArrayList<BaseChatMessage>();
            // This snapshot lets one value drive loadChatMessage, the last-CST record and the
            // listener for this task, even if the flag changes meanwhile.
            boolean firstLoad = isFirstLoad();
            if(!isLocateMsg){

                long msgCst = getSearchMsgCst();
                // A search position takes precedence over normal paging, and the loaded list is
                // also kept in mChatMessageList. For example, a search CST of 1500 loads by that
                // CST; a value of -1 falls through to loadChatMessage paging by firstLoad.
                if(msgCst > 0){
                    setChatMessageList(mBaseChatSession.loadMessageByCST(msgCst));
                    chatMessages.addAll(getChatMessageList());
                }else {
                    chatMessages.addAll(mBaseChatSession.loadChatMessage(firstLoad));
                }
            }else {
                long firstUnreadCst = getFirstUnreadMsgCst();
                // In locate mode with no positive first-unread CST, nothing is loaded and the task
                // returns an empty list.
                if(firstUnreadCst > 0){
                    setChatMessageList(mBaseChatSession.loadMessageByCST(firstUnreadCst));
                    chatMessages.addAll(getChatMessageList());
                }
            }

            /** 保存当前聊天界面中消息的最后CST */
            if(firstLoad) {
                // The CST of the list's last element is recorded. An empty result leaves the
                // previous value in place.
                if (null != chatMessages && chatMessages.size() > 0) {
                    setCurrentLastMsgCst(chatMessages.get(chatMessages.size() - 1).getMsgCreateCST());
                }
            }

            // Reading into a local means an onDestory that nulls the field between the check and
            // the call cannot cause a NullPointerException. This callback runs on the worker
            // thread, not the UI thread.
            ChatDataChangedListener listener = dataChangedListener;
            if (listener != null) {
                listener.onDataRefreshing(chatMessages, firstLoad);
            }

            return chatMessages;
        }

        @TargetApi(21)
        @Override
        protected void onPostExecute(List<BaseChatMessage> chatMessages) {
            // Runs on the main thread after loading. The search CST is reset to -1 so later loads
            // fall back to normal paging instead of reloading the searched position.
            if(getSearchMsgCst() > 0){
                scrollType = 8;
                setSearchMsgCst(-1);
            }
            if(isLocateMsg){
                scrollType = 8;
            }

            // oldCount arrives unchanged from loadMessages so the listener can compare it with the
            // new list size.
            if (dataChangedListener != null) {
                dataChangedListener.onDataFinishRefresh(chatMessages, oldCount, scrollType);
            }
        }
    }

    /**
     * 保存草稿
     * @param text
     */
     void saveDraft(final String text, final String userName) {
        // Fire-and-forget write on the io scheduler. The user name is passed through
        // JidManipulator's getUsername before it keys the draft.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                PMChatBaseManager.getInstace().setDraft(JidManipulator.Factory.create().getUsername(userName), text);
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

    /**
     * 加载草稿
     */
     void loadDraft(final String userName, final DraftCallback draftCallback) {
        // The draft is read on the io scheduler and delivered on the main thread, so the callback
        // gets at most one value. If the read throws, onError swallows it and the callback is
        // never called.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                e.onNext(PMChatBaseManager.getInstace().getDraft(JidManipulator.Factory.create().getUsername(userName)));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        if (draftCallback != null) {
                            draftCallback.setDraft(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

     public interface DraftCallback {
        void setDraft(String draft);
    }

     void updateUnreadMsgAsync() {
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        // Loads messages by currentLastMsgCst and marks them read, all on the io
                        // scheduler.
                        List<BaseChatMessage> unreadMsgs = mBaseChatSession
                                .loadMessageByCST(getCurrentLastMsgCst());
                        mBaseChatSession.updateMessageStateRead(unreadMsgs);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

     void showRecentPhoto(final Context context, final RecentPhotoCallback recentPhotoCallback) {
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> e) throws Exception {
                        // The recent photo path is looked up on the io scheduler and handed to the
                        // callback on the main thread. With a null callback, the result is
                        // dropped.
                        e.onNext(ChatUtil.getRecentPhoto(context));
                        e.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String path) {
                        if (recentPhotoCallback != null) {
                            recentPhotoCallback.onShowRecentPhoto(path);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

     public interface RecentPhotoCallback {
        void onShowRecentPhoto(String path);
    }

}
