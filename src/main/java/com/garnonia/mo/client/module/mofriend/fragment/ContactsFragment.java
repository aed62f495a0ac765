/*
 * Shows the friend list as a letter-indexed list under a header of entry points: search, group
 * chats, enterprise address book, organisation and notices. Friends come from PMContactManager by
 * two routes that run at the same time. A loader copies, sorts and indexes the whole list, and
 * reloads whenever the friends content URI changes. On a first load with more than 500 friends, a
 * background count also cuts the list into pages that pool threads copy and post to handleMessage.
 * The static isFirstLoad flag, shared by both routes, decides when paging stops, and the static
 * mIndexMaps written by the loader drives the side-bar jumps.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garverix.task.RxAsyncTask;
import com.garnonia.lib.androidtools.util.DensityUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.baseim.ImBaseFragment;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.commons.utils.Utility;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseInfo;
import com.garnonia.mo.client.module.enterprise.bean.EnterpriseResultBean;
import com.garnonia.mo.client.module.enterprise.listener.QueryEnterpriseAddressListener;
import com.garnonia.mo.client.module.enterprise.presenter.EnterprisePresenter;
import com.garnonia.mo.client.module.mochat.activity.AppNoticeActivity;
import com.garnonia.mo.client.module.mochat.activity.GroupChatListActivity;
import com.garnonia.mo.client.module.mochat.activity.PublicAccountListActivity;
import com.garnonia.mo.client.module.mochat.util.TextSizeUtil;
import com.garnonia.mo.client.module.mofriend.activity.AddContactActivity;
import com.garnonia.mo.client.module.mofriend.activity.ContactsSearchActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseContactActivity;
import com.garnonia.mo.client.module.mofriend.activity.PersonInfoActivity;
import com.garnonia.mo.client.module.mofriend.adapter.ContactsFragmentAdapter;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.module.myorganize.activity.MyOrganizeActivity;
import com.garnonia.mo.client.widgets.views.BottomPaneView;
import com.garnonia.mo.client.widgets.views.MySideBar;
import com.garnonia.mo.client.widgets.views.TitleController;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.dao.FriendsColumns;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Instrumented
public class ContactsFragment extends ImBaseFragment implements
        AdapterView.OnItemClickListener, MySideBar.OnTouchingLetterChangedListener {

    /**
     * Tag for the low-memory warning here and for the static loader's error log.
     */
    private static final String TAG = ContactsFragment.class.getSimpleName();

    /**
     * Used as the loader id passed to initLoader and destroyLoader, not as a handler message code.
     */
    private static final int HANDLER_MSG_IMCLOUD_FRIEND = 10003;

    /**
     * Message code that page tasks post through mHandler; handleMessage acts on this code alone.
     */
    private static final int HANDLER_MSG_LOADFRIENDS_DATA = 10004;


    /** Head viewHolder container. */
    private View mHeadTileContainer;

    /** The view of the header. */
    private View mSearchView;

    /** To contact items. */
    private View mToPhoneAppPeople;

    /** New people items. */
    private View mNewPeople;

    /** Group chat. */
    private View mGroupChat;
    /** Group publicaccount. */
    private LinearLayout mGroupPublicAccount;

    /** The search layout in the normal position banner. */
    private View mSerachLayoutNew;

    /** The search layout in the error position. */
    private View mSerachLayout;

    /** The title viewholder in the listview header. */
    private View mBannerTitleView;

    /** The Listview of contacts. */
    private SideslipListView mListView;

    /*** The index and position map. ***/
    public static ArrayMap<String, Integer> mIndexMaps = new ArrayMap<String, Integer>();

    /** Side letter bar. */
    private View mSideBarView;

    /** Side bubble text. */
    private TextView mSideBarText;

    /** Contact adapter. */
    private ContactsFragmentAdapter mAdapter;

    /**
     * Hidden with an animation before the search screen opens, and shown again 600 ms after any
     * activity result comes back.
     */
    private TitleController mBanner;

    private static boolean firstLoad = true;

    /**
     * Hidden on every resume.
     */
    private TextView mIm_msg_status;

    /**
     * Runs the page-copy tasks; a cached pool starts a new thread whenever no idle one is free, so
     * all pages may copy at once.
     */
    private ExecutorService mCachedThreadPool = Executors.newCachedThreadPool();

    /**
     * Set in onAttach; the page tasks and adjustImgByTextSize read resources through it, so both
     * need onAttach to have run first.
     */
    private Activity mActivity;
    /**
     * A fresh empty map on every onCreateView, handed to each adapter that updateFriendStatus
     * builds.
     */
    private ArrayMap<String, Integer> mScreens;

    /**
     * Made visible, and the progress container below hidden, once a complete friend list has
     * reached the adapter.
     */
    private RelativeLayout mRl_bg_container;
    private LinearLayout mBase_progress_container;
    /**
     * Static, so every instance shares it; onPostExecute checks it before cutting pages and
     * handleMessage checks it before taking one.
     */
    private static boolean isFirstLoad = true;
    /**
     * Friend total read in the background at activity creation; it stays 0 until onPostExecute
     * runs, and handleMessage compares the adapter count against it.
     */
    private int mFriendsCount = 0;
    /**
     * Page size for the paged first load; 1234 friends give pages of 500, 500 and 234.
     */
    private int mFriendsMaxNum = 500;
    /**
     * Number of pages, set in onPostExecute by rounding mFriendsCount / mFriendsMaxNum up.
     */
    private int mFriendsPageNum = 0;

    /**
     * Runs on the handler's thread and does nothing once the fragment is detached. While paging
     * is on, each page result is handed to the adapter with the total friend count. The progress
     * view is hidden, and paging switched off for the rest of the process, when the adapter holds
     * exactly mFriendsCount rows or the loader's whole list has arrived.
     */
    @Override
    public void handleMessage(Message msg) {
        if (getActivity() != null) {
            switch (msg.what) {
                case HANDLER_MSG_LOADFRIENDS_DATA:
                    // msg.obj is the ImUiData a page task posted; once isFirstLoad is false, any
                    // page still arriving is dropped unread.
                    if (msg.obj != null && isFirstLoad) {
                        ImUiData data = (ImUiData) msg.obj;
                        // countNum is not read here, so pages reach the adapter in arrival order
                        // rather than page order.
                        mAdapter.setData(data.datas, true, mFriendsCount);
                        // Equality only, so completion is seen at the moment the adapter count
                        // matches the total; with 1234 friends, that is when all 1234 rows are
                        // held.
                        if (mAdapter.getCount() == mFriendsCount) {
                            mBase_progress_container.setVisibility(View.GONE);
                            mRl_bg_container.setVisibility(View.VISIBLE);
                            isFirstLoad = false;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the pool threads, which cannot call getActivity safely off the main thread.
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Recreated with each view, so a rebuilt view never sees the previous screen map.
        mScreens = new ArrayMap<String, Integer>();
        View view = inflater.inflate(R.layout.fragment_main_contact_paec,
                container, false);
        mHeadTileContainer = view.findViewById(R.id.head_title_container);
        mRl_bg_container = (RelativeLayout) view.findViewById(R.id.rl_bg_container);
        mBase_progress_container = (LinearLayout) view.findViewById(R.id.base_progress_container);
        // Inflated with no parent because initView adds it to the list as a header view.
        mSearchView = inflater.inflate(R.layout.search_layout_paec, null, false);
        // A second search bar inside the main layout; initView gives it and the header's search
        // bar the same click handling.
        mSearchViewNew = view.findViewById(R.id.contact_search_layout);
        mContactEntrance = view.findViewById(R.id.contact_layout_entrance);
        mListView = (SideslipListView) view.findViewById(R.id.main_contact_list);
        // Detached footer, added to the list in initView.
        mFooterView = inflater.inflate(R.layout.contact_list_bottom, null, false);

        mBanner = new TitleController(activity, view, mHeadTileContainer);
        mSideBarView = view.findViewById(R.id.main_side_bar_container);
        mSideBarText = (TextView) view.findViewById(R.id.main_side_bar_text);

        mIm_msg_status = (TextView) view.findViewById(R.id.im_msg_status);

        // Must come after every lookup above, because initView dereferences mSearchView,
        // mSearchViewNew, mContactEntrance, mListView and mFooterView.
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PALog.d("DDDCDLTIME", "start:" + System.currentTimeMillis());

        // Counts friends off the main thread; onPostExecute then decides on the main thread
        // whether a paged first load is needed.
        new RxAsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                PALog.e("friendTime", System.currentTimeMillis() + "begin");
                // A null list counts as 0 friends, which keeps paging off and leaves the list to
                // the loader.
                if (PMContactManager.getInstance().getFriendsContactList() != null) {
                    return PMContactManager.getInstance()
                            .getFriendsContactList().size();
                } else {
                    return 0;
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                mFriendsCount = result;
                PALog.d("FFriends", "mFriendsCount:" + mFriendsCount);
                // Paging starts only on the process's first load and only above 500 friends; at
                // 500 or fewer, the loader alone fills the list.
                if (isFirstLoad && mFriendsCount > 500) {
                    // Rounds the page count up: 1000 friends give 2 pages, 1001 give 3.
                    if (mFriendsCount % mFriendsMaxNum == 0) {
                        mFriendsPageNum = mFriendsCount / mFriendsMaxNum;
                    } else {
                        mFriendsPageNum = mFriendsCount / mFriendsMaxNum + 1;
                    }
                    PALog.d("FFriends", "mFriendsPageNum:" + mFriendsPageNum);
                    PALog.e("friendTime", System.currentTimeMillis() + "begin 1");
                    // The try covers submitting the tasks only; anything thrown inside run()
                    // happens on a pool thread, outside this block.
                    try {
                        for (int i = 0; i < mFriendsPageNum; i++) {
                            final int index = i;
                            // Each page task runs on the cached pool, copies only its own page of
                            // mFriendsMaxNum friends and posts its result through mHandler. The
                            // page index goes back in countNum, so results may arrive in any order.
                            mCachedThreadPool.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ImUiData data = new ImUiData();
                                    List<FriendsContact> friends = new ArrayList<FriendsContact>();
                                    // Depends on mActivity having been set in onAttach.
                                    Resources resources = mActivity.getResources();
                                    final int color = resources.getColor(R.color.backgroud_common);
                                    String tips = resources.getString(R.string.contact_dimission);
                                    // Each task fetches the manager's list itself and keeps just
                                    // its window: page 2 of 1234 friends takes positions 1000 to
                                    // 1233.
                                    List<FriendsContact> all = PMContactManager.getInstance().getFriendsContactList();
                                    for (FriendsContact contact : all.subList(index * mFriendsMaxNum, Math.min((index + 1) * mFriendsMaxNum, all.size()))) {
                                        // A null entry ends this page early, and the rest of the
                                        // window is skipped.
                                        if (contact == null) {
                                            break;
                                        }
                                        // Builds a new FriendsContact, so the manager's own
                                        // objects are only read, never modified.
                                        FriendsContact friend = new FriendsContact();
                                        friend.setHeadImageResId(R.drawable.ic_contact_head_search);
                                        friend.setImagePath(contact.getImagePath());
                                        friend.setId(contact.getId());
                                        friend.setUsername(contact.getUserName());
                                        friend.setDisplay(contact.getNickname());
                                        SpannableStringBuilder sb = new SpannableStringBuilder();
                                        // A type other than -1 and 0 gets the bracketed tip text
                                        // appended to the name.
                                        if (-1 != contact.getType() && !(contact.getType() + "").equals("0")) {
                                            sb.append("[").append(tips)
                                                    .append("]");
                                            // Colours the first four characters of the bracketed
                                            // tip.
                                            sb.setSpan(
                                                    new ForegroundColorSpan(color),
                                                    (0),
                                                    (4),
                                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        }
                                        // The display becomes the nickname followed by the tip
                                        // text, or the nickname alone when sb is empty.
                                        String camedstr = friend.getDisplay()
                                                + sb;
                                        friend.setDisplay(camedstr);

                                        friend.setDeleteTextResId(R.string.im_session_sides_item_delete);
                                        friend.setPinyin(contact.getPinyin());
                                        // The category comes from the user name and the sort key
                                        // from the category; the loader sorts and indexes by
                                        // these.
                                        friend.setCategory(Utility
                                                .convert2Category(friend
                                                        .getUserName()));
                                        friend.setSortKey(Utility
                                                .convert2SortKey(friend
                                                        .getCategory()));
                                        friends.add(friend);
                                    }
                                    data.datas = friends;
                                    // Records the page index, so each result says which window it
                                    // holds.
                                    data.countNum = index;
                                    mHandler.obtainMessage(HANDLER_MSG_LOADFRIENDS_DATA, data).sendToTarget();
                                }
                            });
                        }
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }.execute();

        // Process date in asyc task.
        getLoaderManager().initLoader(HANDLER_MSG_IMCLOUD_FRIEND, null,
                new ImcloudFriendsLoaderCallback());

    }

    private void initView() {
        // The progress view starts hidden here, and handleMessage and onLoadFinished hide it again
        // on completion.
        mBase_progress_container.setVisibility(View.GONE);
        MyItemOnclick mItemOnclick = new MyItemOnclick();
        // The stub inside the header has to be inflated before the lookups below, which would
        // otherwise find none of its child views.
        ViewStub stub = (ViewStub) mSearchView
                .findViewById(R.id.search_sub_stub);
        stub.inflate();

        mSerachLayout = mSearchView.findViewById(R.id.head_search_layout);
        mSerachLayoutNew = mSearchViewNew.findViewById(R.id.search_layout_inout);
        mToPhoneAppPeople = mSearchView
                .findViewById(R.id.contacts_tophone_addpeople);
        mNewPeople = mSearchView
                .findViewById(R.id.contacts_new_people);
        mGroupChat = mSearchView.findViewById(R.id.group_chat_container);
        mBannerTitleView = mSearchView.findViewById(R.id.banner_title_view);
        // The banner title inside the list header is kept visible here and again around each
        // search.
        mBannerTitleView.setVisibility(View.VISIBLE);

        mGroupChatNew = mContactEntrance.findViewById(R.id.group_chat_container);
        mEnterpriseView = (TextView) mContactEntrance.findViewById(R.id.tv_orgname);

        mGroupPublicAccount = (LinearLayout) mSearchView.findViewById(R.id.group_public_account_for_friends);
        mGroupPublicAccountNew = (LinearLayout) mContactEntrance.findViewById(R.id.group_public_account_for_friends);
        //公告通知
         mContactEntrance.findViewById(R.id.ll_public_account).setOnClickListener(mItemOnclick);
        //任务通知
         mContactEntrance.findViewById(R.id.ll_task_notice).setOnClickListener(mItemOnclick);
        //我的组织架构
         mContactEntrance.findViewById(R.id.ll_my_organisation_container).setOnClickListener(mItemOnclick);

        // Makes sure the group-chat and address-book entries in the header are showing.
        UiUtilities.setVisibilitySafe(mSearchView, R.id.group_chat_container,
                View.VISIBLE);
        UiUtilities.setVisibilitySafe(mSearchView, R.id.group_public_account_for_friends, View.VISIBLE);

        // A single MyItemOnclick instance serves every entry, which tells views apart by id.
        mGroupPublicAccount.setOnClickListener(mItemOnclick);
        mGroupPublicAccountNew.setOnClickListener(mItemOnclick);
        mGroupChat.setOnClickListener(mItemOnclick);
        mGroupChatNew.setOnClickListener(mItemOnclick);

        mSerachLayout.setOnClickListener(mItemOnclick);
        mSerachLayoutNew.setOnClickListener(mItemOnclick);
        mNewPeople.setOnClickListener(mItemOnclick);
        mToPhoneAppPeople.setOnClickListener(mItemOnclick);
        // Header and footer are added here, before updateFriendStatus sets the adapter.
        mListView.addHeaderView(mSearchView);

        mFooterNumberView = (TextView) mFooterView
                .findViewById(R.id.contact_list_number);
        mListView.addFooterView(mFooterView);
        mListView.setOnItemClickListener(this);
        TextView footer = new TextView(getActivity());
        footer.setText(R.string.friendfragment_listview_empty);
        footer.setTextSize(2.1312317E09F);
        footer.setTextColor(getResources().getColor(R.color.text_color_c1c1c1));
        mListView.setEmptyView(footer);

        // Runs last, once mSearchView's icons exist.
        adjustImgByTextSize();

    }

    protected void searchContactOrGroup() {
        mBannerTitleView.setVisibility(View.VISIBLE);
        // The search screen opens only after the title bar's hide animation ends, with request
        // code 0; onActivityResult brings the bar back.
        mBanner.dismiss(new TitleController.AnimationCallback() {
            @Override
            public void onAnimationEnd() {
                ContactsSearchActivity.actionStartForResult(
                        ContactsFragment.this, 0);
            }
        });
        mBannerTitleView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onJidChange(String jid) {
    }

    /***
     * update the listview content
     *
     */
    protected void updateFriendStatus() {
        // A new adapter on every call, so rows held by the old one are dropped. handleMessage and
        // onLoadFinished call mAdapter, so showContent must have run before either delivers data.
        mAdapter = new ContactsFragmentAdapter(activity,
                mListView, mScreens, getAccountId(), false);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        PALog.w(TAG, " onLowMemory");
        // The loader is destroyed only when the fragment is detached; an attached fragment keeps
        // loading and watching.
        if (isDetached()) {
            getLoaderManager().destroyLoader(HANDLER_MSG_IMCLOUD_FRIEND);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {

        CrashTrail.getInstance().onItemClickEnter(view, position, ContactsFragment.class);

        // The adapter from parent wraps the header and footer, so position can be used as-is;
        // header and footer positions give a null item, which the check below skips.
        FriendsContact friends = (FriendsContact) parent.getAdapter()
                .getItem(position);
        if (friends != null) {
            PersonInfoActivity.actionStart(mActivity, friends.getUserName(),
                    true);
        }

    }

    @Override
    protected void showContent() {
        updateFriendStatus();
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // "?" scrolls back to the top and hides the letter bubble.
        if ("?".equals(s)) {
            mListView.setSelection(0);
            mSideBarText.setText(null);
            UiUtilities.setVisibilitySafe(mSideBarView, View.GONE);
        } else {
            // Reads the static map the loader last wrote. The +1 skips the single header view: a
            // category first seen at adapter index 0 selects list position 1.
            Integer position = mIndexMaps.get(s);
            if (position != null) {
                mListView.setSelection(position + 1);
            }

            // The bubble shows the touched letter even when no friend falls under it.
            mSideBarText.setText(s);
            UiUtilities.setVisibilitySafe(mSideBarView, View.VISIBLE);
        }
    }

    @Override
    public void onTouchingLetterEnd() {
        UiUtilities.setVisibilitySafe(mSideBarView, View.GONE);
    }

    /********************************** ImCloud Data Loader ***********************************/

    private class ImcloudFriendsLoaderCallback implements
            LoaderManager.LoaderCallbacks<ImUiData> {

        @Override
        public Loader<ImUiData> onCreateLoader(int loaderId, Bundle args) {
            // Each call builds a new loader, given the context the base class keeps.
            return new ImcloudFriendsLoader(activity);
        }

        @Override
        public void onLoadFinished(Loader<ImUiData> loader, ImUiData data) {
            // The result is dropped when the fragment is no longer attached. Otherwise it replaces
            // the adapter data and the shared static index map, which the side bar reads, and
            // switches paging off, so pages still on their way don't add the friends again.
            if (getActivity() != null) {
                PALog.d("FFriends", "DB观察者结束");
                mBase_progress_container.setVisibility(View.GONE);
                mRl_bg_container.setVisibility(View.VISIBLE);
                isFirstLoad = false;
                mAdapter.setData(data.datas, false, false);
                mIndexMaps = data.mIndexMaps;
            }
        }

        @Override
        public void onLoaderReset(Loader<ImUiData> loader) {

        }

    }

    /**
     * Data loader.
     */
    private static class ImcloudFriendsLoader extends
            AsyncTaskLoader<ImUiData> {

        /**
         * ForceLoadContentObserver reloads the data whenever a change is reported while the loader
         * is started.
         */
        private ForceLoadContentObserver observer;

        public ImcloudFriendsLoader(Context context) {
            super(context);
            observer = new ForceLoadContentObserver();
        }

        /**
         * notifyForDescendants is true, so a change to any URI beneath FriendsColumns.CONTENT_URI
         * also triggers a reload.
         */
        @Override
        protected void onStartLoading() {
            // 注册数据观察者
            getContext().getContentResolver().registerContentObserver(
                    FriendsColumns.CONTENT_URI, true, observer);
            // Loads again on every start, rather than delivering a result kept from before.
            forceLoad();
        }

        @Override
        protected void onStopLoading() {
            // Unregistered on stop, so changes that happen while stopped trigger no reload.
            getContext().getContentResolver().unregisterContentObserver(
                    observer);
        }

        @Override
        public ImUiData loadInBackground() {

            long startTime = System.currentTimeMillis();
            PALog.d("FFFTIME", "开始时间：" + startTime);

            ImUiData data = new ImUiData();
            List<FriendsContact> friends = new ArrayList<FriendsContact>();
            data.datas = friends;
            // Only a missing resource is caught; after one, the rows copied so far come back
            // without sorting or an index map.
            try {
                Resources resources = getContext().getResources();
                final int color = resources.getColor(R.color.backgroud_common);
                String tips = resources.getString(R.string.contact_dimission);
                // Copy each friend from the contact manager.
                for (FriendsContact contact : PMContactManager.getInstance().getFriendsContactList()) {
                    // As in the page tasks, a null entry ends copying and the friends after it are
                    // left out.
                    if (contact == null) {
                        break;
                    }
                    FriendsContact friend = new FriendsContact();
                    friend.setHeadImageResId(R.drawable.ic_contact_head_search);
                    friend.setImagePath(contact.getImagePath());
                    friend.setId(contact.getId());
                    friend.setUsername(contact.getUserName());
                    friend.setDisplay(contact.getNickname());
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    if (-1!=contact.getType() && !(contact.getType() + "").equals("0")) {
                        sb.append("[").append(tips).append("]");
                        sb.setSpan(new ForegroundColorSpan(color), (0),
                                (4),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    String camedstr = friend.getDisplay() + sb;
                    friend.setDisplay(camedstr);

                    friend.setDeleteTextResId(R.string.im_session_sides_item_delete);
                    friend.setPinyin(contact.getPinyin());
                    friend.setCategory(Utility.convert2Category(friend.getUserName()));
                    friend.setSortKey(Utility.convert2SortKey(friend.getCategory()));
                    friends.add(friend);
                }

                // Sort the contacts
                Collections.sort(friends);

                // Process the index and position map in the listview.
                ArrayMap<String, Integer> indexMaps = new ArrayMap<String, Integer>();
                processIndex(friends, indexMaps);
                data.mIndexMaps = indexMaps;
                PALog.d("FFFTIME", "总花费时间：" + (System.currentTimeMillis()-startTime));

            } catch (Resources.NotFoundException e) {
                PALog.e(TAG,"Failed to query imcloud friends" + e.toString());
            }

            return data;
        }

        /**
         * Process the index and postion map
         */
        private void processIndex(List<FriendsContact> friends,
                ArrayMap<String, Integer> mIndexMaps) {
            // Walks the sorted rows, recording the first position of each category and marking
            // that row to show its section header. Categories A, A, B give {A: 0, B: 2}. The
            // parameter is the local map passed in, not the static field it shadows.
            String category = null;
            int i = 0;
            for (FriendsContact friend : friends) {
                category = friend.getCategory();
                if (!mIndexMaps.containsKey(category)) {
                    mIndexMaps.put(category, i);
                    friend.setShowCategory(true);
                }
                i++;
            }
        }
    }

    /**
     * Result holder shared by both routes: datas holds the rows, mIndexMaps is filled only by the
     * loader and countNum only by the page tasks.
     */
    private static class ImUiData {
        List<FriendsContact> datas;
        ArrayMap<String, Integer> mIndexMaps;
        int countNum;
    }

    @Instrumented
    private class MyItemOnclick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CrashTrail.getInstance().onClickEventEnter(v , ContactsFragment.class);

            // The header and the entrance panel reuse the ids group_chat_container and
            // group_public_account_for_friends, so both copies of each entry take the same branch.
            switch (v.getId()) {
                case R.id.search_layout_inout:

                    searchContactOrGroup();
                    MoTCAgent.onEventWithParam(activity,
                            activity.getString(R.string.tc_contact_event_contact),
                            activity.getString(R.string.tc_contact_event_contact_search));

                    break;
                case R.id.group_chat_container:

                    GroupChatListActivity.actionStart(activity, getAccountId(),
                            getJid());
                    MoTCAgent.onEventWithParam(activity, getString(R.string.tc_contact_event_contact),
                            getString(R.string.tc_contact_event_contact_mgroupchat));

                    break;
                case R.id.head_search_layout:
                    searchContactOrGroup();
                    MoTCAgent.onEventWithParam(activity,
                            activity.getString(R.string.tc_contact_event_contact),
                            activity.getString(R.string.tc_contact_event_contact_search));
                    break;
                case R.id.contacts_tophone_addpeople:
                    // Only shows a toast; no screen opens.
                    Toast.makeText(getActivity(), "点击手机联系人", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case R.id.contacts_new_people:
                    AddContactActivity.actionStart(activity, 1);
                    MoTCAgent.onEventWithParam(activity,
                            activity.getString(R.string.tc_contact_event_contact),
                            activity.getString(R.string.tc_contact_event_contact_add));
                    break;
                case R.id.group_public_account_for_friends:
                    EnterpriseInfo info = null;
                    // Takes the first organisation from the presenter's cached root data; when
                    // there is none, the address book opens without one.
                    if(EnterprisePresenter.getInstance().getEnterpriseAddressRootData() != null && EnterprisePresenter.getInstance().getEnterpriseAddressRootData().body.size() > 0){
                        info = EnterprisePresenter.getInstance().getEnterpriseAddressRootData().body.get(0);
                    }
                    if (info == null) {
                        EnterpriseContactActivity.actionStart(getActivity());
                    } else {
                        EnterpriseContactActivity.actionStart(getActivity(),
                                info.orgId, info.orgName, false);
                    }
                    MoTCAgent.onEventWithParam(activity, getString(R.string.tc_contact_event_contact),
                            getString(R.string.event_address_book));
                    break;
                case R.id.ll_my_organisation_container://我的组织架构
                    MyOrganizeActivity.actionStart(getActivity());
                    break;
                case R.id.ll_public_account://公告通知
                    PublicAccountListActivity.actionStart(getActivity());
                    break;

                case R.id.ll_task_notice://任务通知
                    AppNoticeActivity.actionStart(getActivity());
                    break;
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Null checks cover a resume before onCreateView has assigned these fields.
        if (mIm_msg_status != null)
            mIm_msg_status.setVisibility(View.GONE);

        if (mGroupChat != null)
            mGroupChat.setClickable(true);
        if (mSearchView != null)
            mSearchView.setClickable(true);

        if (mGroupPublicAccount != null)
            mGroupPublicAccount.setClickable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Waits 600 ms on a plain thread, then shows the title bar on the UI thread. Any request
        // or result code starts this.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBanner.show();
                    }
                });
            }
        }).start();
    }

    private void loadData() {
        // Queries the enterprise address list and opens the first organisation it returns.
        EnterprisePresenter.getInstance().queryEnterpriseAddressList(true, "", new QueryEnterpriseAddressListener() {

            @Override
            public void onQueryEnterpriseAddressFinish(boolean successfully, int retCode, EnterpriseResultBean address) {
                if (successfully) {
                    List<EnterpriseInfo> body = address.body;
                    // After a successful query with an empty body, nothing opens.
                    if (body != null && body.size() > 0) {
                        EnterpriseInfo info = body.get(0);
                        EnterpriseContactActivity.actionStart(getActivity(),
                                info.orgId, info.orgName, false);
                    }
                } else {
                    // On failure, falls back to the cached root data in the same way as the
                    // address-book click.
                    EnterpriseInfo info = null;
                    if(EnterprisePresenter.getInstance().getEnterpriseAddressRootData() != null && EnterprisePresenter.getInstance().getEnterpriseAddressRootData().body.size() > 0){
                        info = EnterprisePresenter.getInstance().getEnterpriseAddressRootData().body.get(0);
                    }
                    if (info == null) {
                        EnterpriseContactActivity.actionStart(getActivity());
                    } else {
                        EnterpriseContactActivity.actionStart(getActivity(),
                                info.orgId, info.orgName, false);
                    }
                }
            }
        });

    }

    /**
     * Assigned in onCreateView and initView like the fields above.
     */
    private TextView mFooterNumberView;
    private TextView mEnterpriseView;
    private View mSearchViewNew;
    private View mGroupChatNew;
    private LinearLayout mGroupPublicAccountNew;
    private View mContactEntrance;
    private View mFooterView;

    @Override
    public void onTabSelected(BottomPaneView.Tab<?> tab, FragmentTransaction ft) {
        super.onTabSelected(tab, ft);
        // The header's own click listener is set each time the tab is selected and removed when it
        // is unselected, so tapping the header's background searches only while this tab is
        // showing.
        if (mSearchView != null)
            mSearchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, ContactsFragment.class);
                    searchContactOrGroup();
                    MoTCAgent.onEventWithParam(activity,
                            activity.getString(R.string.tc_contact_event_contact),
                            activity.getString(R.string.tc_contact_event_contact_search));
                }
            });
    }

    @Override
    public void onTabUnselected(BottomPaneView.Tab<?> tab, FragmentTransaction ft) {
        super.onTabUnselected(tab, ft);
        if (mSearchView != null)
            mSearchView.setOnClickListener(null);
    }

    /** Enlarges the header icons when the super text size is in use. */
    private void adjustImgByTextSize(){
        // With the super text size, both header icons become 43 dp square; otherwise they keep
        // their layout sizes.
        if(TextSizeUtil.isSuper(mActivity)){
            ImageView img_group_chat = (ImageView) mSearchView.findViewById(R.id.img_group_chat);
            ViewGroup.LayoutParams params = img_group_chat.getLayoutParams();
            params.width = DensityUtil.dip2px(mActivity, 43);
            params.height = DensityUtil.dip2px(mActivity, 43);
            img_group_chat.setLayoutParams(params);

            ImageView img_public_account = (ImageView) mSearchView.findViewById(R.id.img_public_account);
            ViewGroup.LayoutParams params1 = img_public_account.getLayoutParams();
            params1.width = DensityUtil.dip2px(mActivity, 43);
            params1.height = DensityUtil.dip2px(mActivity, 43);
            img_public_account.setLayoutParams(params1);
        }
    }


}
