/*
 * Shows the session list and keeps it current. onCreate subscribes to EventBus, the conversation
 * manager and the IM status proxy. onCreateView builds the status line, search bar and list, and
 * onResume redraws the status and reloads. onDestroy undoes the three subscriptions and cancels a
 * running load. Every reload trigger ends in reload() on the UI thread. It runs
 * PMConversationManagerExt.getSessions on a pool thread and hands the result to the adapter and
 * the tab badge. mLoadTask and mReloadPending fold overlapping triggers into at most one follow-up
 * load.
 */
package com.garnonia.mo.client.module.mochatsession.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseFragment;
import com.garnonia.mo.client.module.main.ImStatusProxy;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountSubscribeActivity;
import com.garnonia.mo.client.module.mochat.activity.ToDoListActivity;
import com.garnonia.mo.client.module.mochatsession.activity.MessSearchActivity;
import com.garnonia.mo.client.module.mochatsession.adapter.SessionFragmentAdapter;
import com.garnonia.mo.client.module.mochatsession.db.PMConversationManagerExt;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.garnonia.mo.client.module.mochatsession.util.SubscriptionUiSessionUtil;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.pingan.core.im.server.IMRemoteServiceRequest;
import com.pingan.core.im.utils.NetworkTool;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.module.conversation.listerner.IConversationListener;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * 会话列表 (main tab 0): recent chats, the subscription folder and the to-do session, with unread
 * counts and the IM connection line; reloaded whenever a conversation changes, the line redrawn
 * whenever the IM connection state changes.
 */
public class SessionFragment extends ImBaseFragment implements AdapterView.OnItemClickListener {

    private TextView mImStatusView;
    private SideslipListView mListView;
    private SessionFragmentAdapter mAdapter;
    private final ArrayMap<String, Integer> mScreens = new ArrayMap<String, Integer>();
    /**
     * The running load, or null. While it is non-null, a new reload only sets mReloadPending.
     */
    private AsyncTask<Void, Void, List<UiSession>> mLoadTask;
    /**
     * Set when a reload is asked for during a load; any number of requests in that time still give
     * a single extra load.
     */
    private boolean mReloadPending;

    /**
     * Every kind of conversation change leads to a full reload. postReload moves the work to the
     * UI thread, where the load-task fields are read and written.
     */
    private final IConversationListener mConversationListener = new IConversationListener() {
        @Override
        public void onUpdate() {
            postReload();
        }

        @Override
        public void onReceive(String id) {
            postReload();
        }

        @Override
        public void onUpdateForCommand(String fromId, String command, Object data) {
            postReload();
        }

        @Override
        public void onTodoNotifyReceive() {
            postReload();
        }
    };

    /** The IM connection state: the status line follows it. */
    private final ImStatusProxy.Observer mStatusObserver = new ImStatusProxy.Observer() {
        @Override
        public void onStatusChange(int state) {
            // With no activity the change is dropped; onResume redraws the line later.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImStatus();
                    }
                });
            }
        }

        // Only the connection state matters here; jid and token changes need no redraw.
        @Override
        public void onJidChange(String jid) {
        }

        @Override
        public void onDownTokenChange() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so changes still reach the fragment while it
        // is paused. reload() checks the activity and adapter before use.
        EventBus.getDefault().register(this);
        PMConversationManager.getInstance().addListener(mConversationListener);
        ImStatusProxy.Factory.getInstance().addObserver(mStatusObserver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        mImStatusView = new TextView(context);
        mImStatusView.setGravity(Gravity.CENTER);
        // 8 dp in pixels; density 2 gives 16 px on each side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        mImStatusView.setPadding(pad, pad, pad, pad);
        mImStatusView.setBackgroundColor(0xFFFFF3E0);
        // Hidden until showImStatus finds a problem.
        mImStatusView.setVisibility(View.GONE);
        root.addView(mImStatusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // the search over messages, contacts and groups
        View search = inflater.inflate(R.layout.search_layout, root, false);
        search.findViewById(R.id.layout_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with request code 1 for its result.
                MessSearchActivity.actionStartForResult(SessionFragment.this, 1);
            }
        });
        root.addView(search);
        mListView = new SideslipListView(context);
        mListView.setOnItemClickListener(this);
        // Height 0 with weight 1 lets the list fill what the status line and search bar leave.
        root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The adapter is created here, so reload() does nothing until the view exists.
        mAdapter = new SessionFragmentAdapter(context, mListView, mScreens);
        mListView.setAdapter(mAdapter);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status and list are refreshed on every return, catching changes dropped while no
        // activity was attached.
        showImStatus();
        reload();
    }

    /**
     * Shows why messages may not arrive: no network, or no connection to the IM server; hides the
     * line when connected.
     */
    public void showImStatus() {
        if (mImStatusView == null || getActivity() == null) {
            return;
        }
        int textResId = 0;
        // No network takes precedence; with both down, only the network message shows.
        if (!NetworkTool.isConnected(getActivity())) {
            textResId = R.string.network_error_notice;
        } else if (!IMRemoteServiceRequest.getInstance().isSocketConnection()) {
            textResId = R.string.login_error_im_not_connect;
        }
        // Zero means neither problem was found.
        if (textResId == 0) {
            mImStatusView.setVisibility(View.GONE);
        } else {
            mImStatusView.setText(textResId);
            mImStatusView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshSessionList(RefreshSessionListEvent event) {
        reload();
    }

    /**
     * With no activity the request is dropped; onResume reloads anyway.
     */
    private void postReload() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reload();
                }
            });
        }
    }

    /**
     * Loads the sessions off the UI thread; a reload asked for while one runs follows it.
     */
    private void reload() {
        // Nothing to fill yet without an activity or list; onResume or the next change reloads.
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        if (mLoadTask != null) {
            mReloadPending = true;
            return;
        }
        // Takes the application context so the background query does not hold the activity.
        final Context context = getActivity().getApplicationContext();
        mLoadTask = new AsyncTask<Void, Void, List<UiSession>>() {
            @Override
            protected List<UiSession> doInBackground(Void... params) {
                return PMConversationManagerExt.getInstance().getSessions(context);
            }

            @Override
            protected void onPostExecute(List<UiSession> sessions) {
                // Cleared first so the follow-up below, or any later reload, can start a new task.
                mLoadTask = null;
                // The fragment may have lost its activity during the load. The result is then
                // dropped, and a pending reload returns at once in reload().
                if (mAdapter != null && getActivity() != null) {
                    mAdapter.setData(sessions);
                    showUnreadOnTab(sessions);
                }
                // Runs the load asked for during this one, so it reads data newer than what was
                // just shown.
                if (mReloadPending) {
                    mReloadPending = false;
                    reload();
                }
            }
        }.executeOnExecutor(ThreadPools.THREAD_POOL_EXECUTOR);
    }

    /**
     * The unread messages of the chats that are not muted, on this tab's button of the main
     * screen (its message_tip); hidden when all are read.
     */
    private void showUnreadOnTab(List<UiSession> sessions) {
        // Looks up the tab button across the whole window by a tag equal to this class's simple
        // name. Without it, or without its message_tip, nothing is shown.
        View tab = getActivity().getWindow().getDecorView().findViewWithTag(SessionFragment.class.getSimpleName());
        TextView tip = tab == null ? null : (TextView) tab.findViewById(R.id.message_tip);
        if (tip == null) {
            return;
        }
        int unread = 0;
        for (UiSession session : sessions) {
            // Muted chats add nothing. For example, sessions with 5, 120 and a muted 30 sum to
            // 125, shown as "99+".
            unread += session.isDisturb ? 0 : session.unReadTotalCount;
        }
        tip.setText(unread > 99 ? "99+" : String.valueOf(unread));
        tip.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof UiSession)) {
            return;
        }
        UiSession session = (UiSession) item;
        // Chat rows with a jid open the chat. The subscription folder and the to-do row are told
        // apart by systemName, and any other row does nothing.
        if (session.msgType == UiSession.MSG_TYPE_CHAT && !TextUtils.isEmpty(session.jid)) {
            ChatActivity.actionStart(getActivity(), session.jid, session.chatType, session.name, session.headUrl, "");
        } else if (SubscriptionUiSessionUtil.SUBSCRIBE_SYS_NAME.equals(session.systemName)) {
            PublicAccountSubscribeActivity.start(getActivity());
        } else if ("PN_NOT_TODO_LIST".equals(session.systemName)) {
            ToDoListActivity.actionStart(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the three registrations made in onCreate so those sources stop calling into this
        // fragment.
        PMConversationManager.getInstance().removeListener(mConversationListener);
        ImStatusProxy.Factory.getInstance().removeObserver(mStatusObserver);
        EventBus.getDefault().unregister(this);
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so the finished load
        // does not touch the destroyed fragment.
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
    }
}
