/*
 * Shows app notices in two tabs, an inbox and a to-do list, each backed by a fragment in a
 * ViewPager. The inbox tab has a custom view whose filter icon opens a popup of notice types
 * loaded from the workbench list; picking one maps the name to a work id and filters the inbox
 * fragment. A conversation callback for "app_notice" clears the unread count and posts a handler
 * message that raises a new-notices banner, and tapping the banner reloads every fragment. The
 * listeners registered with the conversation and app notice managers in onCreate are removed in
 * onDestroy.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.module.mochat.adapter.AppNoticeFragmentAdapter;
import com.garnonia.mo.client.module.mochat.view.dialog.AppNoticePupDialog;
import com.garnonia.mo.client.module.mochatsession.fragment.AppNoticeInboxFragment;
import com.garnonia.mo.client.module.mochatsession.fragment.AppNoticeTabFragment;
import com.garnonia.mo.client.module.mochatsession.fragment.PendingMessageFragment;
import com.pingan.paimkit.common.util.CommonUtils;
import com.pingan.paimkit.module.chat.bean.message.WorkbenchBean;
import com.pingan.paimkit.module.chat.listener.WorkbenchResponseListener;
import com.pingan.paimkit.module.chat.bean.message.ChatAppNotice;
import com.pingan.paimkit.module.chat.manager.AppNoticeListener;
import com.pingan.paimkit.module.chat.manager.PMChatAppNoticeMessageManager;
import com.pingan.paimkit.module.chat.manager.PMWorkbenchManager;
import com.pingan.paimkit.module.conversation.listerner.IConversationListener;
import com.pingan.paimkit.module.conversation.manager.PMConversationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Instrumented
public class AppNoticeActivity extends BackActivity implements TabLayout.OnTabSelectedListener, View.OnClickListener, AppNoticeTabFragment.OnFragmentInteractionListener, AppNoticeListener, IConversationListener {

    /**
     * Label of the first popup entry; a selection equal to it is mapped to "noticetype_all"
     * instead of a work id.
     */
    private static final String ALL_NOTICE = "全部通知";
    private TabLayout mTabLayout;
    /**
     * Order matches the fragments added in onCreate: inbox at index 0, pending at index 1.
     */
    private String[] titles = { "收件箱", "待处理" };
    private ViewPager mViewPager;
    private AppNoticeFragmentAdapter adapter;
    private List<AppNoticeTabFragment> mFragments;
    private TextView newMsgTips;
    /**
     * Number of new notices since the banner was last tapped.
     */
    private int mUnreadNum = 0;
    private final int TAB_POSITION_INBOX = 0;
    private final int TAB_POSITION_TO_DO = 1;
    private TabLayout.Tab inboxTab;
    private View view = null;
    private TextView tv;
    private ImageView img;
    private AppNoticePupDialog mMenuWindowDialog;
    private final int HANDLER_NEW_MESSAGE = 1001;
    /**
     * 0 is the first popup entry (all notices); any other value means a filter is active, which
     * shows the highlighted filter icon.
     */
    private int mCurrentSelectMenuId = 0;
    private List<String> noticeTypes;
    private List<WorkbenchBean> appList;

    private AppNoticePupDialog.AppNoticePupEvent menuPupEvent = new AppNoticePupDialog.AppNoticePupEvent() {

        @Override
        public void itemOnClick(AppNoticePupDialog pw, View clickView, int id, String selectText) {
            // These two ids only refresh the icon, leaving the dialog open and the filter
            // unchanged.
            if (Integer.MAX_VALUE == id || 2147483646 == id) {
                switchMenuIcon();
                return;
            }
            if (mMenuWindowDialog != null) {
                mMenuWindowDialog.dismiss();
            }
            mViewPager.setCurrentItem(TAB_POSITION_INBOX);
            mCurrentSelectMenuId = id;
            switchMenuIcon();

            // Example: choosing "全部通知" filters by "noticetype_all"; any other name becomes its
            // work id, or null if no bean matches or the list has not loaded.
            if (ALL_NOTICE.equalsIgnoreCase(selectText)) {
                selectText = "noticetype_all";
            } else {
                selectText = findAppIdByAppName(selectText);
            }
            // The filter always targets the inbox fragment, which the pager was just moved to.
            mFragments.get(TAB_POSITION_INBOX).filterData(selectText);
        }
    };

    public static void actionStart(Context context) {
        context.startActivity(new Intent(context, AppNoticeActivity.class));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_notice_main);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.tablayout);
        newMsgTips = (TextView) findViewById(R.id.new_notice_tips);
        newMsgTips.setOnClickListener(this);
        List<String> titleList = new ArrayList<>(Arrays.asList(titles));
        mFragments = new ArrayList<>();
        AppNoticeTabFragment inbox = new AppNoticeInboxFragment();
        mFragments.add(inbox);
        AppNoticeTabFragment unInbox = new PendingMessageFragment();
        mFragments.add(unInbox);

        adapter = new AppNoticeFragmentAdapter(getSupportFragmentManager(), mFragments, titleList);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // onTabSelected moves the pager itself, so tab taps still change the page through this
        // listener.
        mTabLayout.setOnTabSelectedListener(this);
        setRightImage(R.drawable.notice_set_icon);
        setRightImageVisibility(View.VISIBLE);
        setTitle(getResources().getString(R.string.task_notice));
        setTitleColor(getResources().getColor(R.color.color_333333));
        PMConversationManager.getInstance().addListener(this);
        // Opening the screen clears the app notice unread count.
        PMConversationManager.getInstance().clearUnreadCount("app_notice");
        PMChatAppNoticeMessageManager.getInstance().addListener(this);

        // The tabs exist only after setupWithViewPager, so the custom inbox view can be attached
        // only at this point.
        inboxTab = mTabLayout.getTabAt(TAB_POSITION_INBOX);
        inboxTab.setCustomView(getInboxTabView(true));

        loadWorkbenchList();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void loadWorkbenchList() {
        noticeTypes = new ArrayList<String>();
        // Until the network answers, the list holds only the "all" entry, and it keeps just that
        // entry if the request fails, since onExecuteError does nothing.
        noticeTypes.add(TAB_POSITION_INBOX, ALL_NOTICE);
        PMWorkbenchManager.getInstance().getWorkbenchNetWorkList(new WorkbenchResponseListener() {

            @Override
            public void onExecuteSuccess(int messageCount, List<WorkbenchBean> workbenchBeans) {
                noticeTypes.clear();
                for (WorkbenchBean bean : workbenchBeans) {
                    // Beans of type "0" are left out of the popup, and "all" is then put in front.
                    // Example: A (type 1), B (type 0), C (type 2) gives [全部通知, A, C]. appList
                    // keeps every bean, including type 0.
                    if (!"0".equalsIgnoreCase(bean.getType())) {
                        noticeTypes.add(bean.getWorkName());
                    }
                }
                noticeTypes.add(TAB_POSITION_INBOX, ALL_NOTICE);
                appList = workbenchBeans;
            }

            @Override
            public void onExecuteError(int errorCode, int errorMessage) {

            }
        });

    }

    @Override public void onClickRightImage(View rightView) {
        startActivity(new Intent(this, AppNoticeSetActivity.class));
    }

    /**
     * The count is not changed here; a message is posted so that handleMessage increments it and
     * shows the banner.
     */
    @Override public void onReceive(String chatId) {
        if ("app_notice".equalsIgnoreCase(chatId)) {
            PMConversationManager.getInstance().clearUnreadCount("app_notice");
            mHandler.sendEmptyMessage(HANDLER_NEW_MESSAGE);
        }
    }

    @Override public void onUpdateForCommand(String command, String from, Object object) {

    }

    @Override public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLER_NEW_MESSAGE:
                // Each message adds one, so three notices show the banner with "3".
                mUnreadNum = mUnreadNum + 1;
                setNewNoticeTipsVisiable(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * New notices are counted through onReceive("app_notice").
     */
    @Override public void onReceivedAppNoticeMsg(ChatAppNotice chatAppNotice) {
    }

    @Override public void onTodoNotifyReceive() {

    }

    @Override public void onUpdate() {

    }

    @Override protected void onDestroy() {
        PMConversationManager.getInstance().removeListener(this);
        PMChatAppNoticeMessageManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private void showFiltratePupWindow() {
        List<String> notices = new ArrayList<String>();
        for (int i = 0; i < noticeTypes.size(); i++) {
            String type = noticeTypes.get(i);
            if (!TextUtils.isEmpty(type)) {
                notices.add(type);
            }
        }
        mMenuWindowDialog = new AppNoticePupDialog(this, CommonUtils.list2Array(notices), menuPupEvent, getString(R.string.app_notice_select_type), mCurrentSelectMenuId);
        mMenuWindowDialog.showAtLocation(mViewPager, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void switchMenuIcon() {
        if (img == null) {
            return;
        }

        if (mCurrentSelectMenuId == 0) {
            img.setImageResource(R.drawable.notice_filtrate_un_select);
        } else {
            img.setImageResource(R.drawable.notice_filtrate_selected);
        }
    }

    /**
     * VISIBLE shows the banner only when the count is above 0, GONE always hides it, and other
     * values are ignored.
     */
    @Override public void setNewNoticeTipsVisiable(int visible) {
        if (visible == View.VISIBLE) {
            if (mUnreadNum > 0) {
                newMsgTips.setText(getString(R.string.app_notice_new_msg, "" + mUnreadNum));
                newMsgTips.setVisibility(visible);
            }
        } else if (visible == View.GONE) {
            newMsgTips.setVisibility(View.GONE);
        }
    }

    /**
     * Marks the matching tab and appid as read (status 1) in every fragment's cache.
     */
    @Override public void updateCacheData(String tab, String appid) {
        for (AppNoticeTabFragment fragment : mFragments) {
            fragment.updateCacheReadStatus(tab, appid, 1);
        }
    }

    /**
     * Returns the work id of the first bean whose name matches case-insensitively; null for empty
     * text, a missing or empty list, or no match.
     */
    private String findAppIdByAppName(String selectText) {
        if (TextUtils.isEmpty(selectText) || appList == null || appList.size() <= 0) {
            return null;
        }
        for (WorkbenchBean bean : appList) {
            if (selectText.equalsIgnoreCase(bean.getWorkName())) {
                return bean.getWorkid();
            }
        }
        return null;
    }

    @Override public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.new_notice_tips:
                // Tapping the banner resets the count, shows the inbox, reloads both fragments,
                // scrolls the inbox to the top and clears the filter back to entry 0.
                mUnreadNum = 0;
                mViewPager.setCurrentItem(TAB_POSITION_INBOX);
                setNewNoticeTipsVisiable(View.GONE);
                for (AppNoticeTabFragment fragment : mFragments) {
                    fragment.loadData();
                }
                mFragments.get(TAB_POSITION_INBOX).scrollToTop();
                mCurrentSelectMenuId = 0;
                switchMenuIcon();
                break;

            case R.id.rl_app_notice_selected_container:
                // inboxTab holds the last selected tab (set in onTabSelected), so a nonzero
                // position means the to-do tab is showing. The first tap then switches to the
                // inbox, and a tap while the inbox is showing opens the popup.
                if (inboxTab.getPosition() != 0) {
                    mViewPager.setCurrentItem(TAB_POSITION_INBOX);

                } else {
                    switchMenuIcon();
                    if (noticeTypes != null) {
                        showFiltratePupWindow();
                    }
                }
                break;
        }
    }

    @Override public void setItemTitle(int position, String title) {
        adapter.setTitle(position, title);
        mTabLayout.getTabAt(position).setText(title);

    }

    /**
     * The view is inflated once and reused. When selected, the icon reflects whether a filter is
     * active; when unselected, the plain icon is shown regardless of the filter.
     */
    public View getInboxTabView(boolean isSelected) {
        if (view == null) {
            view = LayoutInflater.from(this).inflate(R.layout.tab_item_layout, null);
            tv = (TextView) view.findViewById(R.id.textView);
            img = (ImageView) view.findViewById(R.id.inbox_filtrate_icon);
            view.findViewById(R.id.rl_app_notice_selected_container).setOnClickListener(this);
            tv.setText(getResources().getString(R.string.notice_inbox));
        }

        if (isSelected) {
            tv.setTextColor(getResources().getColor(R.color.color_015FFF));
            if (mCurrentSelectMenuId == 0) {
                img.setImageResource(R.drawable.notice_filtrate_un_select);
            } else {
                img.setImageResource(R.drawable.notice_filtrate_selected);
            }
        } else {
            tv.setTextColor(getResources().getColor(R.color.color_333333));
            img.setImageResource(R.drawable.notice_filtrate_icon);
        }
        return view;
    }

    /**
     * Called when a tab enters the selected state.
     *
     * @param tab The tab that was selected
     */
    @Override public void onTabSelected(TabLayout.Tab tab) {
        // Stores whichever tab was chosen, including the to-do tab; onClick relies on this to know
        // which tab is showing.
        this.inboxTab = tab;
        int pos = tab.getPosition();
        mViewPager.setCurrentItem(pos);
        if (pos == TAB_POSITION_INBOX) {
            inboxTab.setCustomView(getInboxTabView(true));
        }
    }

    /**
     * Called when a tab exits the selected state.
     *
     * @param tab The tab that was unselected
     */
    @Override public void onTabUnselected(TabLayout.Tab tab) {
        // A deselected inbox falls back to grey text and the plain filter icon.
        if (tab.getPosition() == TAB_POSITION_INBOX) {
            inboxTab.setCustomView(getInboxTabView(false));
        }
    }

    /**
     * Called when a tab that is already selected is chosen again by the user.
     *
     * @param tab The tab that was reselected.
     */
    @Override public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Reloading resets noticeTypes to the "all"-only placeholder until the new response arrives.
     */
    @Override public void onWorkbenchUpdate() {
        loadWorkbenchList();
    }
}
