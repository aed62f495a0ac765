/*
 * Lists the user's subscribed public accounts and opens a chat for the tapped one. loadData reads
 * subscriptions through SubscriptionUiSessionUtil, sorts them, and either fills the adapter or
 * shows an empty panel. It runs on every resume, when the ContentObserver on
 * SubscriptionColumns.CONTENT_URI fires, and on each RefreshSessionListEvent from EventBus. The
 * observer and EventBus registrations are made during onCreate and undone in onDestroy. Tapping
 * the search row opens PublicAccountSearchActivity.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.adapter.PublicAccountSubscribeAdapter;
import com.garnonia.mo.client.module.mochatsession.event.RefreshSessionListEvent;
import com.garnonia.mo.client.module.mochatsession.util.SubscriptionUiSessionUtil;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.pingan.paimkit.common.UiSession;
import com.pingan.paimkit.module.conversation.dao.SubscriptionColumns;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 公共账户订阅列表界面
 */

@Instrumented
public class PublicAccountSubscribeActivity extends BackActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private PublicAccountSubscribeAdapter adapter;

    private View mPublicAccountSubscribeEmptyContainer; //订阅为空时显示提示
    private SideslipListView mLvSubscribeList;

    /**
     * 启动订阅列表界面
     *
     * @param context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PublicAccountSubscribeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_public_account);
        initView();
        initData();
        EventBus.getDefault().register(this);
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {
        setTitle(R.string.public_account_subscribe);
        RelativeLayout rlSearchContainer = (RelativeLayout) findViewById(R.id.rl_public_account_search_container);
        rlSearchContainer.setOnClickListener(this);
        mLvSubscribeList = (SideslipListView) findViewById(R.id.lv_public_account_subscribe);
        mLvSubscribeList.setOnItemClickListener(this);
    }

    /**
     * Built with mHandler, so onChange runs on that handler's thread. It is registered with
     * notifyForDescendants set to true, so changes under child URIs also trigger a reload.
     */
    private ContentObserver observer = new ContentObserver(mHandler) {
        @Override
        public void onChange(boolean selfChange) {
            loadData();
        }
    };

    private void initData() {
        // The adapter starts with an empty ArrayMap. Real rows arrive only through loadData.
        adapter = new PublicAccountSubscribeAdapter(this, mLvSubscribeList, new ArrayMap<>());
        mLvSubscribeList.setAdapter(adapter);
        getContentResolver().registerContentObserver(SubscriptionColumns.CONTENT_URI, true, observer);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.rl_public_account_search_container:
                PublicAccountSearchActivity.actionStart(this);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrashTrail.getInstance().onItemClickEnter(view, position, this);
        // Adapter items are UiSession objects. A null item is skipped. Otherwise the chat opens
        // with the item's jid and name, the type "public" and false.
        UiSession uiSession = (UiSession) parent.getAdapter().getItem(position);
        if (uiSession != null) {
            ChatActivity.actionStart(this, uiSession.jid, "public", uiSession.name, false);
        }
    }


    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        // Reloading on each resume picks up changes made while another screen was on top, such as
        // subscribing from the search screen.
        loadData();
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getContentResolver().unregisterContentObserver(observer);
    }

    @Subscribe
    public void onRefreshSessionListEvent(RefreshSessionListEvent event) {
        // EventBus may call this subscriber on the poster's thread. loadData changes views, so it
        // is posted to the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }


    private void loadData() {
        // The list is raw. Collections.sort below uses the elements' natural ordering, so the
        // elements must be Comparable or sorting throws ClassCastException.
        List subscriptionList = SubscriptionUiSessionUtil.getInstance()
            .getAllSubscriptionsByType(MoEnvironment.getInstance().getContext(), true);
        if (subscriptionList != null && subscriptionList.size() > 0) {
            Collections.sort(subscriptionList);
            adapter.setData(subscriptionList);
            UiUtilities.setVisibilitySafe(mLvSubscribeList, View.VISIBLE);
            setEmptyContainerVisibility(View.GONE);
        } else {//为空时显示空界面提示
            UiUtilities.setVisibilitySafe(mLvSubscribeList, View.GONE);
            setEmptyContainerVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置空界面可见性
     *
     * @param visibility
     */
    private void setEmptyContainerVisibility(int visibility) {
        // The ViewStub is inflated lazily on the first call. After inflation the stub is gone from
        // the hierarchy, so the inflated container is kept in the field and later calls only
        // change its visibility.
        if (mPublicAccountSubscribeEmptyContainer == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.vs_public_account_subscribe_empty_container);
            if (viewStub != null) {
                viewStub.inflate();
                mPublicAccountSubscribeEmptyContainer = findViewById(R.id.rl_public_account_list_empty_container);
                TextView emptyText = (TextView) findViewById(R.id.tv_public_account_empty);
                ImageView emptyImg = (ImageView) findViewById(R.id.iv_public_account_empty);
                emptyText.setText(R.string.public_account_subscribe_message_empty);
                emptyImg.setBackgroundResource(R.drawable.search_default_empty);
            }
        }
        UiUtilities.setVisibilitySafe(mPublicAccountSubscribeEmptyContainer, visibility);
    }
}
