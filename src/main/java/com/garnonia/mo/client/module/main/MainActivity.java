/*
 * Main screen that hosts four bottom-pane tabs (session, contacts, workbench, mine), each a
 * fragment in main_content_container. onCreate builds the tabs, picks the starting tab from saved
 * state or intent extras, registers the kick, account-lock and data-sync listeners plus EventBus,
 * schedules background jobs and posts a delayed data sync. onDestroy undoes each of those
 * registrations. Each onResume checks external storage on a background task and routes the result
 * through mHandler to handleMessage, and also runs the root warning check. Tab changes flow from
 * BottomPaneView into onTabSelected/onTabUnselected, which update selectedTabIndex, persist the
 * index through ProRestartUtil and forward the event to the tab's fragment.
 */
package com.garnonia.mo.client.module.main;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.lansalix.pingan.MLinkUtils;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MainApplication;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.business.preference.Preferences;
import com.garnonia.mo.client.commons.keeplive.foreground.DaemonService;
import com.garnonia.mo.client.commons.keeplive.timer.ScheduleService;
import com.garnonia.mo.client.commons.utils.AppBudgeNumberUtils;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.activity.ShareMessageActivity;
import com.garnonia.mo.client.module.mochat.presenter.PublicAccountPresenter;
import com.garnonia.mo.client.module.mochat.util.ProRestartUtil;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mochat.view.dialog.MessageDialog;
import com.garnonia.mo.client.module.mochatsession.event.UpgradeActivityCloseEvent;
import com.garnonia.mo.client.module.mochatsession.fragment.SessionFragment;
import com.garnonia.mo.client.module.mofriend.fragment.ContactsFragment;
import com.garnonia.mo.client.module.mologin.accountlogin.LoginActivity;
import com.garnonia.mo.client.module.mologin.presenter.LoginPresenter;
import com.garnonia.mo.client.module.mologin.util.OutSideShareUtil;
import com.garnonia.mo.client.module.momycenter.fragment.MineFragment;
import com.garnonia.mo.client.module.moworkmain.fragment.WorkMainFragmentNew;
import com.garnonia.mo.client.module.moworkmain.httpmanger.ComponentController;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.garnonia.mo.client.widgets.views.BottomPaneView.OnDoubleClickListener;
import com.garnonia.mo.client.widgets.views.BottomPaneView.Tab;
import com.garnonia.mo.client.widgets.views.BottomPaneView.TabListener;
import com.garnonia.mo.client.widgets.views.TabBarItem;
import com.pingan.core.im.log.PALog;
import com.pingan.core.im.utils.DeviceUtil;
import com.pingan.paimkit.module.chat.manager.PMWorkbenchManager;
import com.pingan.paimkit.module.contact.manager.PMNewFriendManager;
import com.pingan.paimkit.module.datasysnc.manager.DataSyncManager;
import com.pingan.paimkit.module.datasysnc.manager.DataSyncManager.IDataSyncListener;
import com.pingan.paimkit.module.login.listener.OnAccountLockListener;
import com.pingan.paimkit.module.login.listener.OnKickListener;
import com.pingan.paimkit.module.login.manager.PMLoginManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Instrumented
public class MainActivity extends BaseActivity implements OnDoubleClickListener,TabListener,IDataSyncListener,OnAccountLockListener,OnKickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Key for the selected tab, used both as an intent extra and as the saved-instance-state key,
     * so setDefaultTab reads it the same way from either source.
     */
    private static final String BUNDLE_TAB_INDEX = "bundle_tab_index";

    public static final String BUNDLE_NEED_RECOVERY = "bundle_need_recovery";

    public static final int TAB_MESSAGE = 0;

    public static final int TAB_FRIENDS = 1;

    public static final int TAB_WORK = 2;

    private static final int DEFAULT_TAB_INDEX = TAB_MESSAGE;

    private static final int MSG_PERMISION_STORE = 5;

    /**
     * Public static flag that none of the code shown here reads or writes.
     */
    public static int mRecoveryLeap = 0;

    /**
     * Set to true when a 409 kick arrives while the app is in the background, instead of showing
     * KickActivity at once.
     */
    public static boolean isKick = false;

    /**
     * Updated only in onTabSelected; tabs 0 to 2 use the TAB_ constants and the mine tab uses 3.
     */
    private int selectedTabIndex = DEFAULT_TAB_INDEX;

    private BottomPaneView bottomPane;

    private JobScheduler jobScheduler;

    private Tab<SessionFragment> mSessionTab;

    private Tab<ContactsFragment> mFriendsTab;

    private Tab<WorkMainFragmentNew> mMainTab;

    private Tab<MineFragment> mUserCenterTab;

    private FrameLayout mMain_content_container;


    static {
        try {
            // Loads the native library named "sdk" once, when the class is first initialised,
            // before any instance exists.
            System.loadLibrary("sdk");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void actionStart(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        // Without SINGLE_TOP, this variant does not ask the platform to deliver the intent to an
        // existing instance through onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void actionStart2(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TOP together with SINGLE_TOP lets an existing MainActivity receive the intent in
        // onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void actionStart(Context context,int index){
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(BUNDLE_TAB_INDEX, index);
        // onNewIntent reads BUNDLE_TAB_INDEX and switches tabs; a negative index is ignored there.
        intent.putExtra(BUNDLE_NEED_RECOVERY,false);
        context.startActivity(intent);
    }
    public static void actionStartForLogin(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK with CLEAR_TASK empties the task, so MainActivity becomes its root after login.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setDefaultTab gives this "TabIndex" extra priority over BUNDLE_TAB_INDEX and saved
        // state, which restores the tab stored by ProRestartUtil.
        intent.putExtra("TabIndex",ProRestartUtil.getTabIndex(context));
        context.startActivity(intent);
    }

    /**
     * Returns the intent without starting it; the flags match actionStartForLogin, but no tab
     * index extra is added.
     */
    public static Intent getLoginNofityIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    @Override
    public void handleMessage(Message msg) {
        // Handles MSG_PERMISION_STORE, which PermisionStoreTask sends through mHandler with its
        // Boolean result in obj.
        switch (msg.what) {
            case MSG_PERMISION_STORE:
                // external storage not mounted: ask the user to check the settings
                if (!(Boolean) msg.obj && DialogFactory.getPermissionDialog() == null) {
                    DialogFactory.showPermissionWarningDialog(this,
                            getString(R.string.permision_store_title),
                            getString(R.string.permision_store_message),
                            getString(R.string.sure),
                            getString(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashTrail.getInstance().onClickEventEnter(v, MainActivity.class);
                                    // Opens the general system settings screen rather than a
                                    // storage-specific page.
                                    Intent intent = new Intent("android.settings.SETTINGS");
                                    startActivity(intent);
                                }
                            }, null, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each of the four resource arrays holds six entries in the same order (item layout, two
     * drawables, two colors, label string), so TabBarItem finds each value at the same position
     * for every tab.
     */
    private static int[] SESSION_RES_IDS = {
            R.layout.bottom_pane_session_item,
            R.drawable.ic_nav_chat,
            R.drawable.ic_nav_chat_h,
            R.color.color_949BB7,
            R.color.color_015FFF,
            R.string.main_space };
    private static int[] FRIENDS_RES_IDS = {
            R.layout.bottom_pane_friends_item,
            R.drawable.ic_nav_contact,
            R.drawable.ic_nav_contact_h,
            R.color.color_949BB7,
            R.color.color_015FFF,
            R.string.show_contact
    };
    private static int[] WORK_RES_IDS = {
            R.layout.bottom_pane_workspace_item,
            R.drawable.ic_nav_workspace,
            R.drawable.ic_nav_workspace_h,
            R.color.color_949BB7,
            R.color.color_015FFF,
            R.string.main_workspace
    };

    private static int[] MINE_RES_IDS = {
            R.layout.bottom_pane_user_center_item,
            R.drawable.ic_nav_me,
            R.drawable.ic_nav_me_h,
            R.color.color_949BB7,
            R.color.color_015FFF,
            R.string.show_me
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Trace start and end wrap the whole method, so the onCreate timing includes tab setup and
        // job scheduling.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        CommScreenUtil.initScreen(this);
        com.garnonia.lib.commutils.CommScreenUtil.initScreen(this);
        MoTCAgent.init(getApplicationContext());
        // Screen and analytics init run before super.onCreate, so they are ready before any
        // base-class setup or fragment restore.
        super.onCreate(savedInstanceState);
        // Must be paired with the unregister in onDestroy; registration needs at least one
        // @Subscribe method, which onUpgradeActivityCloseEvent provides.
        EventBus.getDefault().register(this);
        // The extra service runs only on devices whose model string contains the given text;
        // serviceIntent stays null elsewhere, and onDestroy checks for that.
        if(DeviceUtil.getModel().contains("Redmi Note")){
            serviceIntent = new Intent(this, UpPriorityService.class);
            startService(serviceIntent);
        }
        // UI recovery runs before setContentView and is skipped when an outside share is pending,
        // because the share screen is launched further down instead.
        if(ProRestartUtil.isCanRecovery(this)){
            PALog.d("ProRestartUtil","进入了");
            PALog.i("testNotifyLog","MainActivity isCanRecovery");
            if(!OutSideShareUtil.isNeedShare()){
                PALog.i("testNotifyLog","MainActivity recoveryUI");
                ProRestartUtil.recoveryUI(this);
            }
        }
        setContentView(R.layout.activity_main);

        mMain_content_container = (FrameLayout) findViewById(R.id.main_content_container);
        // bottomPane must be found before initTabs, because addTabView calls bottomPane.addTab
        // without a null check.
        bottomPane = (BottomPaneView) findViewById(R.id.main_bottom_container);
        bottomPane.setOnDoubleClickListener(this);
        initTabs();
        // Tabs have to exist before one can be selected, so this runs after initTabs.
        setDefaultTab(savedInstanceState);
        //注册踢出事件
        PMLoginManager.getInstance().setKickListener(this);

        PMLoginManager.getInstance().setAccountLockListener(this);
        DataSyncManager.getInstace().addListener(this);
        // Delays the first data sync by 1000 ms, so it does not run while the layout is still
        // being built.
        mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                syncData();
            }},1000);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Job id 512 with a 60-second minimum latency and any network. Scheduling under the
            // same id again replaces the pending job.
            JobInfo.Builder heartBeat = new JobInfo.Builder(512, new ComponentName(getPackageName(), ScheduleService.class.getName()));
            heartBeat.setMinimumLatency(1000 * 60);
            heartBeat.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);//设置什么网络下运行
            jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Starts at 0, so a thrown exception also falls through to the schedule <= 0 check and
            // logs the warning twice.
            int schedule = 0;
            try {
                schedule = jobScheduler.schedule(heartBeat.build());
            } catch (Exception e){
                PALog.w(TAG, "heart beat schedule error！");
            }
            // JobScheduler.schedule returns RESULT_FAILURE (0) when the job is rejected; a
            // positive value means success.
            if (schedule <= 0) {
                PALog.w(TAG, "heart beat schedule error！");
            }
            PALog.d(TAG, "heart beat scheduled finish");
        }
        startDeleteMsgScheduleService();
        if(OutSideShareUtil.isNeedShare()){
            ShareMessageActivity.actionStart(this);
        }

        setMainStatusBar();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Applied after setMainStatusBar, so the black status bar color overrides whatever
            // that call set on Lollipop and above.
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }

        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    private Intent serviceIntent;

    private void initTabs() {
        try {

            // Defaults to -1 when the launching intent has no session index; the value is passed
            // on to every tab fragment.
            int sessionIndex = getIntent().getIntExtra("bundle_session_index", -1);
            Bundle bundle = new Bundle();
            bundle.putInt("bundle_session_index", sessionIndex);
            initDefaultTabRes(bundle);
        } catch (Exception e) {
            // Any failure while building tabs is rethrown unchecked, which aborts onCreate instead
            // of leaving a screen without tabs.
            throw new RuntimeException("IllegalArgumentException...", e);
        }
    }

    /**
     * data sync
     */
    private void syncData() {
        EnterprisePresenter.getInstance().queryEnterpriseAddressList(true, "", null);
        PublicAccountPresenter.getInstance()
                .syncPublicAccountType();
        PMWorkbenchManager.getInstance().getWorkbenchNetWorkList(null);
    }

    @Override
    public void onLockLogoutResult() {
        PALog.d("logout", "MainActivity 回调了IM账号被锁了");
        if (!isFinishing()) {
            AppBudgeNumberUtils.addNumShortCut(getApplicationContext(), MainActivity.class, 0);
            LoginActivity.actionLoginClean(MoEnvironment.getInstance().getContext());
        }
        finish();
    }

    @Override
    public void onKickLogoutResult(boolean succ, String msg) {
        // Only a successful callback acts. msg is read as a numeric code: 603 clears the badge,
        // logs out and opens login; 409 shows KickActivity or defers it through isKick; any other
        // value, empty included, refreshes the IM status if the session tab is selected.
        PALog.d("logout", "MainActivity 回调了IM被踢 : " + msg);
        if (succ) {
            if(!TextUtils.isEmpty(msg) && 603==Integer.parseInt(msg)){
                AppBudgeNumberUtils.addNumShortCut(getApplicationContext(), MainActivity.class, 0);
                PMLoginManager.getInstance().loginOut();
                LoginActivity.actionLoginClean(this);
            }else if(!TextUtils.isEmpty(msg) && 409 == Integer.parseInt(msg)) {
                if (isAppOnForeground()) {
                    KickActivity.actionStart(this);
                } else {
                    isKick = true;
                }
            } else {
                Tab<?> tab = bottomPane.getSelectedTab();
                if(tab.mFragment instanceof SessionFragment) {
                    ((SessionFragment) tab.mFragment).showImStatus();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        PALog.i(TAG, " onNewIntent");
        // setIntent makes later getIntent calls (for example in initTabs or setDefaultTab) see the
        // new extras instead of the first launch intent.
        setIntent(intent);
        int tabIndex = intent.getIntExtra(BUNDLE_TAB_INDEX,-1);
        if(tabIndex >= 0){
            // An intent without BUNDLE_TAB_INDEX yields -1 and keeps the current tab.
            bottomPane.setSelectedTab(tabIndex);
        }
        if(OutSideShareUtil.isNeedShare()){
            ShareMessageActivity.actionStart(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the activity and its
        // tabs stay alive.
        moveTaskToBack(true);
    }

    public boolean isChatTabSelected() {
        // Reflects the last onTabSelected call; it stays TAB_MESSAGE (the initial value) until a
        // tab is selected.
        return selectedTabIndex == TAB_MESSAGE;
    }

    private void setDefaultTab(Bundle savedInstanceState) {
        int tabIndex;
        // On a fresh start the intent extra is used; after recreation the saved index wins. Either
        // way both default to TAB_MESSAGE.
        if (savedInstanceState == null) {
            tabIndex = getIntent().getIntExtra(BUNDLE_TAB_INDEX, DEFAULT_TAB_INDEX);
        } else {
            tabIndex = savedInstanceState.getInt(BUNDLE_TAB_INDEX, DEFAULT_TAB_INDEX);
        }
        int muiIndex = getIntent().getIntExtra("TabIndex",-1);
        // Example: TabIndex=2 selects the work tab, while an absent extra (-1) falls back to
        // tabIndex from the branch above.
        if (muiIndex!=-1){
            // index 3 falls back to the message tab
            bottomPane.setSelectedTab(3 == muiIndex ? TAB_MESSAGE : muiIndex);
        }else{
            bottomPane.setSelectedTab(tabIndex);
        }
    }

    /**
     * 初始化默认tab资源
     *
     * @param bundle
     */
    private void initDefaultTabRes(Bundle bundle) {
        PALog.i(TAG, "初始化默认tab资源");
        if (null != bottomPane) {
            // Clears existing tabs first, so building them again does not add duplicates.
            bottomPane.clearTabs();
        }
        addTabView(bundle);
    }

    private void addTabView(Bundle bundle) {
        // Tabs are added in the same order as the TAB_ constants, and all four fragments receive
        // the same Bundle instance.
        TabBarItem sessionTabBarItem = new TabBarItem(SESSION_RES_IDS);
        mSessionTab = new Tab<SessionFragment>(this,
                getContentId(), SessionFragment.class.getSimpleName(),
                SessionFragment.class, bundle,
                sessionTabBarItem, this);
        bottomPane.addTab(this, mSessionTab);

        TabBarItem friendsTabBarItem = new TabBarItem(FRIENDS_RES_IDS);
        mFriendsTab = new Tab<ContactsFragment>(this,
                getContentId(), ContactsFragment.class.getSimpleName(),
                ContactsFragment.class, bundle,
                friendsTabBarItem, this);
        bottomPane.addTab(this, mFriendsTab);

        TabBarItem workTabBarItem = new TabBarItem(WORK_RES_IDS);
        mMainTab = new Tab<WorkMainFragmentNew>(this,
                getContentId(), WorkMainFragmentNew.class.getSimpleName(),
                WorkMainFragmentNew.class, bundle,
                workTabBarItem, this);
        bottomPane.addTab(this, mMainTab);

        TabBarItem userCenterTabBarItem = new TabBarItem(MINE_RES_IDS);
        mUserCenterTab = new Tab<MineFragment>(this,
                getContentId(), MineFragment.class.getSimpleName(),
                MineFragment.class, bundle, userCenterTabBarItem, this);
        bottomPane.addTab(this, mUserCenterTab);
    }

    private int getContentId() {
        // Every tab uses the same container id, so selecting a tab replaces the fragment shown in
        // main_content_container.
        return R.id.main_content_container;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the pane's current index under the key that setDefaultTab reads back on
        // recreation.
        outState.putInt(BUNDLE_TAB_INDEX, bottomPane.getSelectedTabIndex());
    }

    @Override
    public void onTabSelected(Tab<?> tab, FragmentTransaction ft) {
        // Tabs are matched by tag, which addTabView sets to the fragment's simple class name.
        if (tab.mTag.equals(SessionFragment.class.getSimpleName())) {
            selectedTabIndex = TAB_MESSAGE;

            ArrayMap<String, Object> map = new ArrayMap<>();
            map.put(getString(R.string.label_navigation_notification), MoTCAgent.getUmValue());
            MoTCAgent.onEvent(this, getString(R.string.event_navigation), getString(R.string.label_navigation_notification), map);
        } else if (tab.mTag.equals(ContactsFragment.class.getSimpleName())) {
            selectedTabIndex = TAB_FRIENDS;

            ArrayMap<String, Object> map = new ArrayMap<>();
            map.put(getString(R.string.label_navigation_enterprise_app), MoTCAgent.getUmValue());
            MoTCAgent.onEvent(this, getString(R.string.event_navigation), getString(R.string.label_navigation_enterprise_app), map);
        } else if (tab.mTag.equals(WorkMainFragmentNew.class.getSimpleName())) {
            selectedTabIndex = TAB_WORK;

            ArrayMap<String, Object> map = new ArrayMap<>();
            map.put(getString(R.string.label_navigation_workbench), MoTCAgent.getUmValue());
            MoTCAgent.onEvent(this, getString(R.string.event_navigation), getString(R.string.label_navigation_workbench), map);
        } else if (tab.mTag.equals(MineFragment.class.getSimpleName())) {
            // The mine tab has no TAB_ constant and uses 3 directly; selecting it also hides the
            // unread marker on the bottom pane.
            selectedTabIndex = 3;
            UiUtilities.setVisibilitySafe(bottomPane.findViewById(R.id.unread_sign_view), View.GONE);

            ArrayMap<String, Object> map = new ArrayMap<>();
            map.put(getString(R.string.label_navigation_user_center), MoTCAgent.getUmValue());
            MoTCAgent.onEvent(this, getString(R.string.event_navigation), getString(R.string.label_navigation_user_center), map);
        }

        // tabTagChangeToTabIndex has no branch for the mine tag, so selecting the mine tab stores
        // 0 here, while selectedTabIndex becomes 3.
        ProRestartUtil.saveTabIndex(this,tabTagChangeToTabIndex(tab.mTag));
        BaseFragment fragment = tab.getCurrentFragment();
        if (fragment != null) {
                // Forwarded only when the tab already has a fragment instance.
                fragment.onTabSelected(tab, ft);
        }
        // Resets the content root background on every tab switch, whichever tab was chosen.
        getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundResource(R.drawable.bg_status_bar_me);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onTabUnselected(Tab<?> tab, FragmentTransaction ft) {
        // Gives the outgoing fragment the same transaction that the incoming tab receives in
        // onTabSelected.
        BaseFragment fragment = tab.getCurrentFragment();
        if (fragment != null) {
            fragment.onTabUnselected(tab, ft);
        }
    }

    @Override
    public void onTabReselected(Tab<?> tab, FragmentTransaction ft) {
        // do nothing.
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(this.getClass().getName(),getClass().getName());
        super.onResume();
        // Each resume refreshes the restart data, starts a new storage check task and runs the
        // root check, which shows at most once per instance.
        ProRestartUtil.initRestartData(this);
        new PermisionStoreTask().execute();
        isCheckRootTip(this);
        checkUpgradeInfo();
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases, in order, what onCreate set up: EventBus, the login listeners (set back to
        // null) and the data-sync listener.
        EventBus.getDefault().unregister(this);

        ComponentController.getInstance().release();
        LoginPresenter.remove();
        PMLoginManager.getInstance().setKickListener(null);
        PMLoginManager.getInstance().setAccountLockListener(null);
        DataSyncManager.getInstace().removeListener(this);

        // Non-null only when onCreate started the extra service for the matched device model.
        if(serviceIntent != null) {
            stopService(serviceIntent);
        }
        stopDeleteMsgScheduleService();
        //注销所有注册了接口
        PMNewFriendManager.getInstance().removeAllListener();

        // Skipped when the app is restarting. Otherwise the container's background is detached and
        // its callback cleared, so the drawable no longer refers to the view.
        if (mMain_content_container!=null&&!MainApplication.isRestartApp){
            // The cast assumes the container's background is a BitmapDrawable, or null.
            BitmapDrawable background = (BitmapDrawable)mMain_content_container.getBackground();
            mMain_content_container.setBackgroundResource(0);
            mMain_content_container.setBackgroundDrawable(null);
            if(background!=null){
                background.setCallback(null);
                Bitmap bitmap = background.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()){
                }
                System.gc();
            }
        }
        // Stops DaemonService on every destroy, whether or not this activity started it.
        stopService(new Intent(this,DaemonService.class));

    }

    /**
     * Starts the periodic removal of expired secret-chat messages, undone in onDestroy.
     */
    private void startDeleteMsgScheduleService() {
        // Lollipop and above use a scheduled job; older versions use a started service.
        // stopDeleteMsgScheduleService makes the same version check, so each path is undone by its
        // own counterpart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DeleteExpiredMsgJobService.scheduleJob(this);
        } else {
            DeleteExpiredMsgService.startAction(this);
        }
    }

    private void stopDeleteMsgScheduleService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DeleteExpiredMsgJobService.cancelScheduleJob(this);
        } else {
            DeleteExpiredMsgService.stopAction(this);
        }
    }

    /**
     * Matches with constant.equals(tag), so a null tag returns 0 without throwing. Any tag that
     * matches no branch, the mine tab's included, also returns 0.
     */
    public static int tabTagChangeToTabIndex(String tag){
        int index = 0;
        if (SessionFragment.class.getSimpleName().equals(tag)) {
            index = TAB_MESSAGE;
        } else if (ContactsFragment.class.getSimpleName().equals(tag)) {
            index = TAB_FRIENDS;
        } else if (WorkMainFragmentNew.class.getSimpleName().equals(tag)) {
            index = TAB_WORK;
        }
        return index;
    }

    public boolean isCheckRoot = false;
    public void isCheckRootTip(Context context){
        // The flag is set before the check, so the check runs once per activity instance even when
        // no warning is shown.
        if(isCheckRoot == false) {
            isCheckRoot = true;
            if (MLinkUtils.getRootAhth() && context != null) {
                // The dialog is built once and reused; later calls only show it again.
                if (rootWarin == null) {
                    rootWarin = DialogFactory.warningDialogs(context,R.string.mdm_is_root_tips, context.getString(R.string.mdm_is_root_i_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, MainActivity.class);
                        }
                    });
                }
                rootWarin.show();
            }
        }
    }

    /**
     * Created lazily by isCheckRootTip.
     */
    private MessageDialog rootWarin ;

    /**
     * Reads the external storage state off the main thread. onPostExecute runs on the UI thread
     * and posts the result to mHandler.
     */
    private class PermisionStoreTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            String status = Environment.getExternalStorageState();
            // True only for MEDIA_MOUNTED; read-only, removed or shared states all count as
            // unavailable.
            return status.equals(Environment.MEDIA_MOUNTED);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Message msg = mHandler.obtainMessage(MSG_PERMISION_STORE, result);
            msg.sendToTarget();
        }
    }

    @Override
    public void onUpdate() {
        // Notifications are enabled once progress reaches 100; lower values leave the preference
        // unchanged, so it is never turned off here.
        int percent = DataSyncManager.getInstace().getSyncProgress();
        if(percent>=100){
            Preferences.Factory.getInstance(this).setNotifyEnable(true);
        }
    }

    /**响应双击事件*/
    @Override
    public boolean onDoubleClick(View view) {
        // Returns true only when a selected tab with a fragment takes the double-click, so the
        // caller knows it was handled.
        Tab<?> tab = bottomPane.getSelectedTab();
        if(tab != null){
            BaseFragment fragment = tab.getCurrentFragment();
            if(fragment != null){
                fragment.onDoubleClick(view);
                return true;
            }
        }
        return false;
    }

    @Subscribe
    public void onUpgradeActivityCloseEvent(UpgradeActivityCloseEvent event){
    }

}
