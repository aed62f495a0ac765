/*
 * Shows notices read from the local notice store in a list, loading them off the main thread and
 * switching between the list and an empty-state panel. onCreateView builds the views and starts a
 * load through loadData, which subclasses override to choose another status filter; the load
 * task's result then replaces the adapter data. Tapping a notice opens its URL in a web view when
 * it has one, marks it done in the store and tells the host activity, which must implement
 * OnFragmentInteractionListener or onAttach throws. The host can push read-state changes back
 * through updateCacheReadStatus, and filterData narrows the loaded list.
 */
package com.garnonia.mo.client.module.mochatsession.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.module.mochatsession.adapter.AppNoticeMessageAdapter;
import com.garnonia.mo.client.module.webview.WebViewActivity;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.manager.PMChatAppNoticeMessageManager;

import java.util.List;

/**
 * 这个Fragment加载db中的公告
 */
@Instrumented
public class AppNoticeTabFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Status codes for loadMessages; only ALL and TO_DO select a query in the load task, while
     * DONE is the value written to the store when a notice is opened.
     */
    public static final int NOTICE_STATUS_TO_DO = 0;// 待处理
    public static final int NOTICE_STATUS_DONE = 1;// 已处理
    public static final int NOTICE_STATUS_ALL = -1;// 全部

    /**
     * Marker type meaning no app filter; any other non-empty type is passed to the store as an app
     * id by the load task.
     */
    public static final String NOTICE_TYPE_ALL = "noticetype_all";

    protected ListView mNoticeListView;
    protected LinearLayout mEmptyLayout;
    protected AppNoticeMessageAdapter mAdapter;
    protected ImageView mEmptyView;
    protected TextView mEmptyText;
    /**
     * Reference to the latest load task; each loadMessages call overwrites it.
     */
    private NoticeLoadTask mLoaderMessageTask;

    /**
     * Host activity, set in onAttach; it receives read-state updates after a click and the
     * pending-count title after a to-do load.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Callbacks the host activity must supply; this class calls updateCacheData after marking a
     * notice done and setItemTitle with the pending count.
     */
    public interface OnFragmentInteractionListener {
        public void updateCacheData(String appId, String noticeId);
        public void setNewNoticeTipsVisiable(int visiable);
        public void setItemTitle(int position,String title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActivityInfo.startTraceFragment(getClass().getName());
        View view = inflater.inflate(R.layout.app_notice_tab, null);
        mNoticeListView = (ListView) view.findViewById(R.id.notice_list);
        mEmptyView = (ImageView) view.findViewById(R.id.empty_image);
        mEmptyText = (TextView) view.findViewById(R.id.empty_tips_text);
        mEmptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty_tips);
        mNoticeListView.setOnItemClickListener(this);
        mAdapter = new AppNoticeMessageAdapter(getActivity());
        // The blank header takes list position 0, so every notice sits one position after its
        // index in the adapter data. It is added before the adapter is set, as Android before 4.4
        // requires.
        mNoticeListView.addHeaderView(new View(getActivity()));
        mNoticeListView.setAdapter(mAdapter);
        // Starts the asynchronous load as soon as the views exist, so a subclass changes what is
        // shown only by overriding loadData.
        loadData();
        ActivityInfo.endTraceFragment(getClass().getName());
        return view;
    }

    /**
     * Default load: every notice, whatever its status or app.
     */
    public void loadData() {
        loadMessages(NOTICE_STATUS_ALL, NOTICE_TYPE_ALL);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Records the click with the tracing agent before any handling.
        CrashTrail.getInstance().onItemClickEnter(view, position, this);
        List<ChatAppNotice> data = mAdapter.getData();
        // position counts the blank header, so position 1 maps to data index 0 and the header
        // itself (position 0) is ignored; size >= position keeps position - 1 in range, e.g. with
        // 3 notices only positions 1 to 3 pass.
        if(position > 0 && data != null && data.size() >= position){
            ChatAppNotice notice = data.get(position - 1);  
            String url = notice.getUrl();
            if (!TextUtils.isEmpty(url)) {
                // The URL is processed and extended with the app id, then the notice id is
                // appended as one more query parameter joined with '&'.
                url = CommonUtils.processURL(url);
                url = ChatUtil.addSomethingToUrl(url, notice.getAppId());
                url += "&" + "noticeId" + "=" + notice.getNoticeID();
                WebViewActivity.actionStart(getActivity(), url, notice.getTitle(), false, false);
            }
            // The notice is marked done whether or not it had a URL to open.
            updateNoticeReadStatus(notice.getAppId(), notice.getNoticeID());
        }
        
    }

    /**
     * Writes DONE for the notice to the store and then asks the host to update its cached copies;
     * nothing happens when either id is empty.
     */
    private void updateNoticeReadStatus(String appId, String requestID) {
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(requestID)) {
            // 更新消息状态
            PMChatAppNoticeMessageManager.getInstance().updateNoticeReadState(appId, requestID,
                    NOTICE_STATUS_DONE);
            mListener.updateCacheData(appId, requestID);
        }
    }

    /**
     * 从缓存中更新某个Notice的状态
     * 
     * @param appId
     *            appId
     * @param requestID
     *            requestID
     * @param status
     *            status
     */
    public void updateCacheReadStatus(String appId, String requestID, int status) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(requestID)) {
            return;
        }

        List<ChatAppNotice> data = mAdapter.getData();
        if (data == null || data.size() == 0) {
            return;
        }

        // Ids are compared case-insensitively, and only the first matching notice in the adapter's
        // list is changed before the list is redrawn.
        for (ChatAppNotice notice : data) {
            if (appId.equalsIgnoreCase(notice.getAppId())
                    && requestID.equalsIgnoreCase(notice.getNoticeID())) {
                notice.setReadStatus(status);
                break;
            }
        }

        mAdapter.notifyDataSetChanged();
    }
    /**
     * 筛选数据
     * @param text
     */
    public void filterData(String text) {
        // Once data is loaded, the adapter's Filter narrows it in memory; before that the text is
        // used as the notice type of a fresh load, so it is read as an app id unless it equals
        // NOTICE_TYPE_ALL, and empty text loads nothing and shows the empty panel.
        if (mAdapter.getData() != null) {
            mAdapter.getFilter().filter(text);
        } else {
            loadMessages(NOTICE_STATUS_ALL, text);
        }
    }

    /**
     * Queries the notice store in doInBackground and applies the list on the main thread in
     * onPostExecute; status and type are fixed when the task is built.
     */
    private class NoticeLoadTask extends AsyncTask<Void, Void, List<ChatAppNotice>> {
        private int status;
        private String noticeType;

        public NoticeLoadTask(int status, String noticeType) {
            this.status = status;
            this.noticeType = noticeType;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<ChatAppNotice> doInBackground(Void... params) {
            // Query choice: ALL with NOTICE_TYPE_ALL gives every notice, ALL with another type
            // gives that app's notices, TO_DO gives pending ones; ALL with an empty type and any
            // other status, DONE included, return null, which leads to the empty panel.
            if (NOTICE_STATUS_ALL == status) {
                if (!TextUtils.isEmpty(noticeType)) {
                    return NOTICE_TYPE_ALL.equalsIgnoreCase(noticeType) ? PMChatAppNoticeMessageManager
                            .getInstance().getAllAppNoticeMessage()
                            : PMChatAppNoticeMessageManager.getInstance().getAppNoticeMessageByAppID(
                                    noticeType);
                }
            } else if(NOTICE_STATUS_TO_DO == status){
                return PMChatAppNoticeMessageManager.getInstance().getPendingAppNoticeMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<ChatAppNotice> result) {
            // The fragment may have been detached while the query ran; then getString and the
            // views must not be touched.
            if (!isAdded()) {
                return;
            }
            // A null or empty result only swaps in the empty panel and leaves the adapter's
            // previous data in place.
            if (result != null && result.size() > 0) {
                goneEmptyTips();
                mAdapter.setData(result);
            } else {
                showEmptyTips();
            }
            
            // Only to-do loads report a count: the host's item 1 title gets the result size, or 0
            // when the query returned null.
            if(status == 0){
                if(result != null){
                    mListener.setItemTitle(1, getString(R.string.notice_to_do, String.valueOf(result.size())));
                }else{
                    mListener.setItemTitle(1, getString(R.string.notice_to_do, String.valueOf(0)));
                }
            }
        }
    }

    /**
     * Each call builds a new task and runs it on ThreadPools.UI_THREAD_EXECUTOR; the method is
     * synchronized on the fragment instance.
     */
    public synchronized void loadMessages(int status, String noticeType) {
        mLoaderMessageTask = new NoticeLoadTask(status, noticeType);
        mLoaderMessageTask.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    /**
     * Hides the list and shows the inbox-empty image and text; subclasses override this to show
     * their own empty state.
     */
    protected void showEmptyTips() {
        mEmptyView.setImageDrawable(getResources().getDrawable(R.drawable.inbox_empty_icon));
        mEmptyText.setText(getText(R.string.inbox_is_empty));
        mEmptyLayout.setVisibility(View.VISIBLE);
        mNoticeListView.setVisibility(View.GONE);
    }

    private void goneEmptyTips() {
        mEmptyLayout.setVisibility(View.GONE);
        mNoticeListView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Position 0 is the blank header, so scrolling there brings the first notice to the top.
     */
    public void scrollToTop(){
        mNoticeListView.smoothScrollToPositionFromTop(0, 0);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time when the host does not implement the callbacks, because clicks and
        // to-do loads call mListener directly.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * These lifecycle overrides only wrap the superclass calls with the tracing agent's start,
     * end, pause, resume and stop hooks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    @Override
    public void onPause() {
        ActivityInfo.pauseActivity(this.getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        ActivityInfo.resumeActivity(this.getClass().getName(), this.getClass().getName());
        super.onResume();
        ActivityInfo.endResumeTrace(this.getClass().getName());
    }

    @Override
    public void onStart() {
        ActivityInfo.onStartTrace(this.getClass().getSimpleName());
        super.onStart();
        ActivityInfo.endStartTrace(this.getClass().getSimpleName());
    }

    @Override
    public void onStop() {
        super.onStop();
        ActivityInfo.stopActivity();
    }
}
