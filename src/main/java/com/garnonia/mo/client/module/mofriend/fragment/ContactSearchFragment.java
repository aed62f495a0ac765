/*
 * A search screen fragment that takes a query from its arguments or its search box, saves it to
 * search history, and looks up matching friends and group chats on a background task.
 * SearchGroupTask calls searchNewImFrinds and searchNewImGroup and wraps each non-empty result in
 * a GroupData section. onSuccess hands the sections to setDatas on the main page, which shows at
 * most three rows per section above an enterprise-search entry, or to setDataMore on the expanded
 * page, which shows every row of the section chosen by chat_type. The query, is_more, chat_type
 * and the result list are fields shared by the task and the rendering code, and startSearch resets
 * them before each run. Row clicks open a chat, a message-detail list or a further search screen.
 */
package com.garnonia.mo.client.module.mofriend.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.lib.commutils.CommScreenUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.baseim.BaseFragment;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.commons.utils.MoAsyncTask.Tracker;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.activity.GroupDetailSearchActivity;
import com.garnonia.mo.client.module.mochat.activity.MessSearchDetailListActivity;
import com.garnonia.mo.client.module.mochat.view.PAGraySearchView;
import com.garnonia.mo.client.module.mochat.view.PAWhiteSearchView.SearchStateCallback;
import com.garnonia.mo.client.module.mochatsession.activity.MessSearchActivity;
import com.garnonia.mo.client.module.mochatsession.bean.ChatSearchDetailResultBean;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask.OnFinishListener;
import com.garnonia.mo.client.module.mofriend.activity.AddContactSearchActivity;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSearchActivity;
import com.garnonia.mo.client.module.mofriend.db.SearchHistory;
import com.garnonia.mo.client.module.mofriend.view.HeadRightAngleThirtySixImageView;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Instrumented
public class ContactSearchFragment extends BaseFragment implements OnClickListener, SearchStateCallback {

    /**
     * At most one search runs at a time: startSearch and cancelTasks cancel this task and set the
     * field to null before a new one is created.
     */
    private SearchGroupTask mSearchGroupTask;
    private LinearLayout mSearchListView;
    private PAGraySearchView mSearchView;
    private Button mCancelBtn;
    /**
     * Current query. It is read from the arguments, overwritten by startSearch on each search, and
     * read later by click handlers that open follow-up search screens with it.
     */
    private String queryFiter;
    private LinearLayout errorView;
    private ScrollView scrollView;
    private View root;
    /**
     * True on the expanded page. The search then covers only the section named by chat_type, and
     * results go to setDataMore. False shows every section together with the enterprise entry, via
     * setDatas.
     */
    private Boolean is_more;
    private String userName;
    private boolean isImSearchFinished;
    private boolean isGroupSearchFinished;
    private Tracker tracker;
    /**
     * Section selector for the expanded page: 1 searches friends and 3 searches group chats, and
     * it is -1 when the argument is absent. setDataMore also shows the hint line when it is 5.
     */
    private int chat_type = -1;
    private static final String EXTRA_QUERY = "query";
    private static final String EXTRA_QUERY_MORE = "query_more";
    private static final String EXTRA_CHAT_TYPE = "chat_type";
    /**
     * Recreated empty by startSearch and then filled by onSuccess with the task's sections.
     */
    private List<GroupData> searchResultList;
    private List<GroupData> imSearchResultList;
    /**
     * This view and white_background are toggled by onSearch: the divider shows with results, and
     * the white background shows when the query is empty.
     */
    private View layout_divider_yellowline;
    private View white_background;

    /**
     * Create the fragment through this method, because onCreateView reads all three values back
     * from this arguments bundle.
     */
    public static ContactSearchFragment newInstance(int chatType, Boolean query_more, String query) {
        ContactSearchFragment f = new ContactSearchFragment();
        Bundle b = new Bundle();
        b.putBoolean(EXTRA_QUERY_MORE, query_more);
        b.putInt(EXTRA_CHAT_TYPE, chatType);
        b.putString(EXTRA_QUERY, query);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.fragment_contact_search, container, false);
        // The query and both flags come from the bundle set in newInstance, and chat_type falls
        // back to -1 when its key is missing.
        queryFiter = this.getArguments().getString(EXTRA_QUERY);
        is_more = this.getArguments().getBoolean(EXTRA_QUERY_MORE);
        chat_type = this.getArguments().getInt(EXTRA_CHAT_TYPE, -1);
        userName = PMDataManager.getInstance().getUsername();
        initView(root);
        userName = PMDataManager.getInstance().getUsername();
        tracker = new Tracker();
        // A non-empty query from the arguments starts a search at once. This needs the views found
        // by initView and the tracker created just above, because startSearch passes that tracker
        // to the task.
        if (!TextUtils.isEmpty(queryFiter)) {
            onSearch(queryFiter);
        }
        return root;
    }

    /**
     * Finds the result container, the error panel, the scroll view and the two views that onSearch
     * toggles. It then sets up the gray search view with the hint text, this fragment as its
     * search callback, the initial query and the cancel button.
     */
    private void initView(View root) {
        layout_divider_yellowline = root.findViewById(R.id.layout_divider_yellowline);
        white_background = root.findViewById(R.id.white_background);
        errorView = (LinearLayout) root.findViewById(R.id.error_panel);
        scrollView = (ScrollView) root.findViewById(R.id.scroll_view);
        mSearchListView = (LinearLayout) root.findViewById(R.id.search_ll);
        mSearchView = (PAGraySearchView) root.findViewById(R.id.searchView);

        EditText mSearchEt = (EditText) mSearchView.findViewById(R.id.search_et);
        mSearchEt.setHint(getString(R.string.text_head_search_hint));

        mSearchView.setSearchStateCallback(this);
        mSearchView.setmSearchEditText(queryFiter);
        mCancelBtn = (Button) mSearchView.findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(this);
    }

    @Override
    public void onChange(int state) {
    }

    /**
     * Called for the initial query and by the search view. A non-empty query shows the result list
     * and divider, hides the white background and starts a search. An empty query removes all rows
     * and restores the empty state. Views are touched only when initView has already found them.
     */
    @Override
    public void onSearch(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (mSearchListView != null) {
                mSearchListView.setVisibility(View.VISIBLE);
                layout_divider_yellowline.setVisibility(View.VISIBLE);
                white_background.setVisibility(View.GONE);
            }
            startSearch(content);
        } else {
            if (mSearchListView != null) {
                mSearchListView.removeAllViews();
                mSearchListView.setVisibility(View.GONE);
                layout_divider_yellowline.setVisibility(View.GONE);
                white_background.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Records the click with the crash-trail agent before handling it; every click handler in
        // this class does the same.
        CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
        switch(v.getId())
        {
        case R.id.cancel_btn:
            // The running search is cancelled first so that its onSuccess does not render into a
            // screen that is being left.
            cancelTasks();
            getActivity().onBackPressed();
            break;
        default:
            break;
        }
    }

    /**
     * cancel(true) may interrupt the background search. Clearing the field lets startSearch create
     * a fresh task.
     */
    private void cancelTasks() {
        if (mSearchGroupTask != null) {
            mSearchGroupTask.cancel(true);
            mSearchGroupTask = null;
        }
    }

    private void startSearch(String key) {
        // Every search, including a repeated one, is saved to SearchHistory with the user name and
        // the current time. The rows and result lists are then cleared, so the new task's
        // onSuccess starts from empty.
        isImSearchFinished = false;
        isGroupSearchFinished = false;
        queryFiter = key;
        SearchHistory history = new SearchHistory();
        history.setUserName(userName);
        history.setContent(queryFiter);
        history.setLastModification(System.currentTimeMillis());
        history.save(getActivity());

        searchResultList = new ArrayList<GroupData>();
        imSearchResultList = new ArrayList<GroupData>();

        if (mSearchListView != null) {
            mSearchListView.removeAllViews();
        }

        // On the main page the enterprise entry and a spacer are added first. setDatas relies on
        // these two being the last children when it inserts at getChildCount() - 2.
        if (!is_more) {
            showSearchSearchLayout();
        }

        // cancelTasks leaves the field null in both of its cases, so the null check below always
        // creates a new task, which runs with the key.
        cancelTasks();
        isGroupSearchFinished = false;
        isImSearchFinished = false;

        if (mSearchGroupTask == null) {
            mSearchGroupTask = new SearchGroupTask(tracker, getActivity(), userName);
            mSearchGroupTask.executeParallel(key);
        }
    }

    /**
     * Colors the range of the matcher's current match in the builder. Both use the same offsets,
     * so the builder must wrap the very text the matcher scans. For key "an" and nickname "Anna",
     * the span covers offsets 0 to 2.
     */
    private void createFindText(Matcher machs, SpannableStringBuilder br) {
        ForegroundColorSpan mSpan = new ForegroundColorSpan(Color.parseColor("#2d81ff"));
        int start = machs.start();
        int end = machs.end();
        br.setSpan(mSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * 查找好友
     */
    public List<UiSearchData> searchNewImFrinds(String key) {
        // Asks the contact manager for friends that match the key, then keeps only those whose own
        // nickname contains the key, ignoring case, with every occurrence colored. A returned
        // contact with an empty nickname, or with no match in it, is dropped. Each kept row has
        // chatType 1 and conversationType "friends", and the user name serves as both uid and jid.
        List<UiSearchData> uiSearchDatas = new ArrayList<UiSearchData>();

        List<FriendsContact> friendsContacts = PMContactManager.getInstance().getFriendsListByKey(key, true);
        // LITERAL makes characters such as '.' or '*' in the key match themselves, so any typed
        // query compiles as plain text.
        Pattern pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);

        for (FriendsContact contact : friendsContacts) {
            UiSearchData uiSearchData = new UiSearchData();
            uiSearchData.chatType = 1;
            uiSearchData.uid = contact.getUserName();
            uiSearchData.headResId = R.drawable.ic_contact_head_search;
            uiSearchData.keyword = key;
            uiSearchData.conversationType = "friends";
            uiSearchData.headUrl = contact.getImagePath();
            uiSearchData.jid = contact.getUserName();
            String nickName = contact.getNickname();
            SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(nickName);
            boolean isFindItem = false;
            Matcher matcher;
            if (!TextUtils.isEmpty(nickName)) {
                matcher = pattern.matcher(nickName);
                while (matcher.find()) {
                    createFindText(matcher, mSpannableStringBuilder);
                    isFindItem = true;
                }
            }
            // line1 is set only on kept rows. It is the highlighted nickname that is displayed and
            // later passed to ChatActivity as the title.
            if (isFindItem) {
                uiSearchData.line1 = mSpannableStringBuilder;
                uiSearchDatas.add(uiSearchData);
            }
        }
        return uiSearchDatas;
    }

    /**
     * 查找群聊
     */
    public List<UiSearchData> searchNewImGroup(String key) {
        // Applies the same nickname filter and highlighting as searchNewImFrinds to the group
        // manager's keyword results. Both branches give chatType 3 and the default group head.
        // They differ only in conversationType: "secret" for groups of that type and "room" for
        // all others, which later selects the avatar handling and the lock icon.
        List<UiSearchData> uiSearchDatas = new ArrayList<UiSearchData>();

        List<GroupContact> groupContacts = PMGroupManager.getInstance().getGroupsListByKeyword(key);
        boolean isFindItem = false;

        Pattern pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
        Matcher matcher;

        for (GroupContact group : groupContacts) {
            UiSearchData uiSearchData = new UiSearchData();
            if ("secret".equals(group.getGroupType())) {
                uiSearchData.chatType = 3;
                uiSearchData.headResId = R.drawable.photo_default_group;
                uiSearchData.conversationType = "secret";
            } else {
                uiSearchData.chatType = 3;
                uiSearchData.headResId = R.drawable.photo_default_group;
                uiSearchData.conversationType = "room";

            }

            uiSearchData.jid = group.getGroupId();
            uiSearchData.headUrl = group.getImagePath();
            uiSearchData.ownerId = group.getOwnerId();  //创造者ID
            uiSearchData.keyword = key;
            // encrypted is true whenever the group has a non-empty password.
            uiSearchData.encrypted = !TextUtils.isEmpty(group.getPassword());    //密码锁

            String nickName = group.getNickname();
            SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(nickName);

            // The flag is declared outside the loop, so it must be reset for each group, or a
            // match in one group would keep the next group too.
            isFindItem = false;  //标志查询结果 是否找到显示的item
            if (!TextUtils.isEmpty(nickName)) {
                matcher = pattern.matcher(nickName);
                while (matcher.find()) {
                    createFindText(matcher, mSpannableStringBuilder);
                    isFindItem = true;
                }
            }

            if (isFindItem) {
                uiSearchData.line1 = mSpannableStringBuilder;
                uiSearchDatas.add(uiSearchData);
            }
        }
        return uiSearchDatas;
    }

    /**
     * @return return a spannable
     */
    private SpannableStringBuilder createColorText(String key, SpannableStringBuilder mSpannableStringBuilder, String value) {
        // Builds a new builder from value when none is given. The key must occur in value, because
        // the span starts at the key's first occurrence and runs to the end of value. For key "ab"
        // and value "xxabyy", offsets 2 to 6 are colored, not only the key.
        if (null == mSpannableStringBuilder) {
            mSpannableStringBuilder = new SpannableStringBuilder(value);
        }
        ForegroundColorSpan mSpan = new ForegroundColorSpan(Color.parseColor("#2d81ff"));
        int start = value.indexOf(key);
        int end = value.length();
        mSpannableStringBuilder.setSpan(mSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return mSpannableStringBuilder;
    }

    /**
     * doInBackground builds the result sections from the two search methods, and onSuccess renders
     * them. The task is created with the fragment's shared tracker and keeps the context and user
     * name it was built with.
     */
    private class SearchGroupTask extends MoAsyncTask<String, Void, List<GroupData>> {
        private Context context;
        private String userName;

        public SearchGroupTask(Tracker tracker, Context context, String userName) {
            super(tracker);
            this.context = context;
            this.userName = userName;
        }

        @Override
        protected List<GroupData> doInBackground(String... params) {
            // Sections are added only when non-empty, friends before groups. On the main page both
            // searches run. On the expanded page only the section matching chat_type runs: 1 gives
            // at most a friends section, 3 at most a groups section, and any other value an empty
            // list. An exception is printed, and the sections built up to that point are returned.
            List<GroupData> groups = new ArrayList<GroupData>();
            try {
                String key = params[0];
                // 搜索好友: on the main page, or on the "more" page of chat type 1.
                if (!is_more || chat_type == 1) {
                    GroupData friends = new GroupData();
                    friends.name = getString(R.string.show_contact);
                    friends.chatType = 1;
                    friends.datas = searchNewImFrinds(key);
                    if (friends.datas.size() > 0) {
                        groups.add(friends);
                    }
                }
                if (!is_more || chat_type == 3) {
                    List<UiSearchData> datas = searchNewImGroup(key);
                    GroupData group = new GroupData();
                    group.name = getString(R.string.text_head_groupChat);
                    group.chatType = 3;
                    group.datas = datas;

                    if (datas != null &&
                            datas.size() > 0) {
                        groups.add(group);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return groups;
        }

        @Override
        protected void onSuccess(List<GroupData> t) {
            // Nothing happens once the fragment is detached. Results are appended to
            // searchResultList, which startSearch reset. The expanded page always renders, so an
            // empty result there shows the error panel. The main page renders only when there is
            // at least one section; otherwise only the enterprise entry remains.
            if (getActivity() != null) {
                isGroupSearchFinished = true;

                searchResultList.addAll(t);
                if (isGroupSearchFinished) {
                    if (is_more) {
                        if (searchResultList != null) {
                            setDataMore(context, searchResultList);
                        }
                    } else {
                        if (searchResultList != null && searchResultList.size() > 0) {
                            setDatas(context, searchResultList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders every row of every section, each section under a bold title, appending to the end of
     * the list. Afterwards an empty list shows the error panel and hides the scroll view, and a
     * non-empty list does the reverse. On this page showSearchSearchLayout was not called, so no
     * other children are present.
     */
    public void setDataMore(Context mContext, final List<GroupData> datas) {

        for (final GroupData data : datas) {
            TextView textView = getTitleTextView(data.name);
            mSearchListView.addView(textView);
            for (final UiSearchData data2 : data.datas) {
                LinearLayout mSearchResultItem = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.chat_mess_search_item, null);
                ContactViewHolder mViewHolder = new ContactViewHolder();

                mViewHolder.tvNickName = (TextView) mSearchResultItem.findViewById(R.id.tv_nick);
                mViewHolder.ivHead = (HeadRightAngleThirtySixImageView) mSearchResultItem.findViewById(R.id.image_item_avatar_iv);
                mViewHolder.tvHint = (TextView) mSearchResultItem.findViewById(R.id.tv_content);
                mViewHolder.tvRemarkName = (TextView) mSearchResultItem.findViewById(R.id.tv_remarkname);
                mViewHolder.tvRemarkName.setVisibility(View.GONE);
                // The hint line is visible only when the page's chat_type is 5.
                if (chat_type == 5) {
                    mViewHolder.tvHint.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.tvHint.setVisibility(View.GONE);
                }
                mViewHolder.tvNickName.setText(data2.line1);

                // Secret and private conversations get a lock icon to the right of the name, with
                // 28 px padding. Other rows have every compound drawable cleared.
                if ("secret".equals(data2.conversationType) || "private".equals(data2.conversationType)) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.chat_secret_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mViewHolder.tvNickName.setCompoundDrawables(null, null, drawable, null);
                    mViewHolder.tvNickName.setCompoundDrawablePadding(28);
                } else {
                    mViewHolder.tvNickName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                // With one matched message the hint shows line2. With more, it shows a formatted
                // count; for example, 3 messages fill the count string with "3".
                if (data2.msgs != null) {
                    if (data2.msgs.size() == 1) {
                        mViewHolder.tvHint.setText(data2.line2);
                    } else if (data2.msgs.size() > 1) {
                        String msg_hint = mContext.getResources().getString(R.string.chat_session_search_msg_hint, "" + data2.msgs.size());
                        mViewHolder.tvHint.setText(msg_hint);
                    }
                }
                // The proxied URL is built from the image action plus the encoded headUrl as the
                // imageUrl parameter, except for "public" conversations. Only conversation types
                // other than "secret" and "room" use it; group rows load the raw headUrl below.
                String headUrl = data2.conversationType.equals("public") ? data2.headUrl :
                        (MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(data2.headUrl));
                // Secret groups switch to the secret-group resource in place of the default group
                // one before the image is requested.
                if ("secret".equals(data2.conversationType)) {
                    data2.headResId = R.drawable.photo_default_secret_group_chat;
                }
                if ("secret".equals(data2.conversationType) || "room".equals(data2.conversationType)) {
                    ImageData mImageData = new ImageData();
                    mImageData.url = data2.headUrl;
                    mImageData.downloadUrl = mImageData.url;
                    mImageData.resId = data2.headResId;
                    mImageData.needCookie = true;
                    if (null != mViewHolder.ivHead) {
                        mViewHolder.ivHead.loadImage(mImageData);
                    }
                } else {
                    ImageData mImageData = new ImageData();
                    mImageData.url = headUrl;
                    mImageData.downloadUrl = mImageData.url;
                    mImageData.resId = data2.headResId;
                    mImageData.needCookie = true;
                    if (null != mViewHolder.ivHead) {
                        mViewHolder.ivHead.loadImage(mImageData);
                    }
                }
                // Friend rows (chatType 1) always open the chat. Other rows open the chat when
                // lastMessId is 0, which holds for every row built by searchNewImGroup. With a
                // message id, one matched message opens the chat with that message's
                // getMsgCreateCST value. Several matched messages open
                // MessSearchDetailListActivity with showCotents serialized to JSON by Gson.
                mSearchResultItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                        switch (data2.chatType) {
                        case 1:
                            ChatActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.headUrl, data2.uid, false);
                            break;
                        default:
                            if (data2.lastMessId == 0) {
                                ChatActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.headUrl, data2.uid, false);
                            } else {
                                if (data2.msgs.size() == 1) {
                                    ChatActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.headUrl, data2.uid, data2.msgs.get(0).getMsgCreateCST());
                                } else if (data2.msgs.size() > 1) {
                                    String gson = new Gson().toJson(data2.showCotents);
                                    MessSearchDetailListActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.lastMessId, data2.headUrl, data2.uid, data2.headResId, queryFiter, gson);
                                }
                            }
                            break;
                        }
                    }
                });
                // Groups without an image URL ask for a composed square avatar, which
                // onFinishListener loads into this row when it is ready.
                if ("secret".equals(data2.conversationType) || "room".equals(data2.conversationType)) {
                    if (TextUtils.isEmpty(data2.headUrl)) {
                        handleGroupAvatar(data2.jid, data2.ownerId, mSearchResultItem);
                    }
                }
                mSearchListView.addView(mSearchResultItem);
            }
        }

        if (mSearchListView.getChildCount() <= 0) {
            errorView.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        } else {
            errorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a section header that spans the full width and is 30 dp tall, with bold 16 sp black
     * text on white, 20 dp of left padding and vertical centering. It uses getActivity(), so the
     * fragment must be attached.
     */
    private TextView getTitleTextView(String content) {
        TextView textView = new TextView(getActivity());
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommScreenUtil.dp2px(30));
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setPadding(CommScreenUtil.dp2px(20), 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(mLayoutParams);
        textView.setText(content);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextSize(16);
        textView.setBackgroundColor(Color.WHITE);
        return textView;
    }

    /**
     * Main-page renderer. For each section it inserts a title, up to three rows and a see-more
     * row, each at getChildCount() - 2 so they stay above the enterprise entry and spacer. With
     * only those two children the title goes in at index 0. The first row then goes in at index 1,
     * and so on, so the two trailing views always remain last.
     */
    public void setDatas(Context mContext, final List<GroupData> mSearchResultList) {

        for (final GroupData data : mSearchResultList) {
            TextView textView = getTitleTextView(data.name);
            mSearchListView.addView(textView, mSearchListView.getChildCount() - 2);
            final int chatType = data.chatType;
            // The number of rows is capped at three: 2 results show 2 rows and 5 results show 3.
            int count = 0;
            if (data.datas == null) {
                count = 0;
            } else {
                if (data.datas.size() > 2) {
                    count = 3;
                } else {
                    count = data.datas.size();
                }
            }

            // Logs a timestamp before the rows are built. The matching log at the end of the
            // method brackets the rendering time.
            PALog.i("shijian....", "33333...." + System.currentTimeMillis());
            for (int i = 0; i < count; i++) {

                final UiSearchData data2 = data.datas.get(i);

                LinearLayout mSearchResultItem = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.chat_mess_search_item, null);
                ContactViewHolder mViewHolder = new ContactViewHolder();

                mViewHolder.tvNickName = (TextView) mSearchResultItem.findViewById(R.id.tv_nick);
                mViewHolder.ivHead = (HeadRightAngleThirtySixImageView) mSearchResultItem.findViewById(R.id.image_item_avatar_iv);
                mViewHolder.tvHint = (TextView) mSearchResultItem.findViewById(R.id.tv_content);
                mViewHolder.tvRemarkName = (TextView) mSearchResultItem.findViewById(R.id.tv_remarkname);
                mViewHolder.tvRemarkName.setVisibility(View.GONE);
                mViewHolder.tvNickName.setText(data2.line1);

                if ("secret".equals(data2.conversationType) || "private".equals(data2.conversationType)) {
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.chat_secret_icon);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mViewHolder.tvNickName.setCompoundDrawables(null, null, drawable, null);
                    mViewHolder.tvNickName.setCompoundDrawablePadding(28);
                }
                if (data2.msgs != null) {
                    if (data2.msgs.size() == 1) {
                        mViewHolder.tvHint.setText(data2.line2);
                    } else if (data2.msgs.size() > 1) {
                        String msg_hint = mContext.getResources().getString(R.string.chat_session_search_msg_cnt_hint1);
                        mViewHolder.tvHint.setText(String.valueOf(data2.msgs.size()) + msg_hint);
                    }
                }
                boolean is5 = data2.chatType == 5;
                // The hint is visible only for chatType 5 rows, so any hint text set just above
                // stays hidden on friend and group rows.
                UiUtilities.setVisibilitySafe(mViewHolder.tvHint, is5 ? View.VISIBLE : View.GONE);

                // Avatars load only for rows with a non-empty conversation type, from headUrl as
                // stored, with the row's head resource.
                if (!TextUtil.isEmpty(data2.conversationType)) {
                    String headUrl = data2.headUrl;
                    if ("secret".equals(data2.conversationType)) {
                        data2.headResId = R.drawable.photo_default_secret_group_chat;
                    }
                    if ("secret".equals(data2.conversationType) || "room".equals(data2.conversationType)) {
                        ImageData mImageData = new ImageData();
                        mImageData.url = data2.headUrl;
                        mImageData.downloadUrl = mImageData.url;
                        mImageData.resId = data2.headResId;
                        mImageData.needCookie = true;
                        if (null != mViewHolder.ivHead) {
                            mViewHolder.ivHead.loadImage(mImageData);
                        }
                    } else {
                        ImageData mImageData = new ImageData();
                        mImageData.url = headUrl;
                        mImageData.downloadUrl = mImageData.url;
                        mImageData.resId = data2.headResId;
                        mImageData.needCookie = true;
                        if (null != mViewHolder.ivHead) {
                            mViewHolder.ivHead.loadImage(mImageData);
                        }
                    }
                }

                // Routes clicks like setDataMore and also logs an analytics event for each kind of
                // row: contact, chat record or group chat. A single matched message in a secret
                // conversation opens the chat without passing that message's value.
                mSearchResultItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                        switch (data2.chatType) {
                        case 1:
                            MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_contact));
                            ChatActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.headUrl, data2.uid, false);
                            break;
                        default:
                            if (data2.chatType == 5) {
                                MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_chat_record));
                            } else {
                                MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_groupchat));
                            }
                            if (data2.lastMessId == 0) {
                                ChatActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.headUrl, data2.uid, false);
                            } else {
                                if (data2.msgs.size() == 1) {
                                    if ("secret".equals(data2.conversationType)) {
                                        ChatActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.headUrl, data2.uid, false);
                                    } else {
                                        ChatActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.headUrl, data2.uid, data2.msgs.get(0).getMsgCreateCST());
                                    }
                                } else if (data2.msgs.size() > 1) {
                                    String gson = new Gson().toJson(data2.showCotents);
                                    MessSearchDetailListActivity.actionStart(getActivity(), data2.jid, data2.conversationType, String.valueOf(data2.line1), data2.lastMessId, data2.headUrl, data2.uid, data2.headResId, queryFiter, gson);
                                }
                            }
                            break;
                        }
                    }
                });
                // Unlike setDataMore, every secret or room row here requests a composed avatar,
                // even when headUrl is set.
                if ("secret".equals(data2.conversationType) || "room".equals(data2.conversationType)) {
                    handleGroupAvatar(data2.jid, data2.ownerId, mSearchResultItem);
                }
                mSearchListView.addView(mSearchResultItem, mSearchListView.getChildCount() - 2);
            }

            LinearLayout mSearchResultItem = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.chat_mess_search_item, null);
            ContactViewHolder mViewHolder = new ContactViewHolder();

            mViewHolder.tvNickName = (TextView) mSearchResultItem.findViewById(R.id.tv_nick);
            mViewHolder.ivHead = (HeadRightAngleThirtySixImageView) mSearchResultItem.findViewById(R.id.image_item_avatar_iv);
            mViewHolder.tvHint = (TextView) mSearchResultItem.findViewById(R.id.tv_content);
            mViewHolder.tvRemarkName = (TextView) mSearchResultItem.findViewById(R.id.tv_remarkname);
            mViewHolder.tvRemarkName.setVisibility(View.GONE);
            mViewHolder.tvHint.setVisibility(View.GONE);
            mSearchResultItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                    switch (chatType) {
                    case 5:
                        break;
                    case 1:
                        AddContactSearchActivity.actionStart(getActivity(), queryFiter);
                        break;
                    default:
                        GroupDetailSearchActivity.actionStart(getActivity(), queryFiter);
                        break;
                    }
                }
            });
            // The see-more row appears only when the section has more than three results, which is
            // more than were listed above. With exactly three results, no see-more row is shown.
            boolean showMoreBtn = false;
            if (data != null) {
                if ((data.datas != null && !data.datas.isEmpty()) && data.datas.size() > 3) {
                    showMoreBtn = true;
                }
            }
            // The see-more row is added in every branch, and its inner layout is hidden when
            // nothing more is available. Its click opens MessSearchActivity with the section's
            // chat type, true and the current query. Types 5 and 1 and the final branch also log
            // an analytics event, while types 4 and 6 do not.
            LinearLayout moreSearchItem = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.chat_mess_search_more, null);

            RelativeLayout rl = (RelativeLayout) moreSearchItem.findViewById(R.id.rl_search_more);
            TextView chatTxtSearchMore = (TextView) moreSearchItem.findViewById(R.id.chat_txt_search_more);

            final int mChatType = chatType;

            if (mChatType == 5) { //沟通记录
                if (showMoreBtn) {
                    rl.setVisibility(View.VISIBLE);
                    chatTxtSearchMore.setText(R.string.see_more_chat_log);
                    moreSearchItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                            MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_view_more_chat_record));
                            MessSearchActivity.actionStart(ContactSearchFragment.this, mChatType, true, queryFiter);
                        }
                    });
                } else {
                    rl.setVisibility(View.GONE);
                }
                mSearchListView.addView(moreSearchItem, mSearchListView.getChildCount() - 2);
            } else if (mChatType == 1) {
                if (showMoreBtn) {
                    rl.setVisibility(View.VISIBLE);
                    chatTxtSearchMore.setText(R.string.see_more_contacts);
                    moreSearchItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                            MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.laeblid_msg_search_view_more_contact));
                            MessSearchActivity.actionStart(ContactSearchFragment.this, mChatType, true, queryFiter);
                        }
                    });
                } else {
                    rl.setVisibility(View.GONE);
                }
                mSearchListView.addView(moreSearchItem, mSearchListView.getChildCount() - 2);
            } else if (mChatType == 4) {
                if (showMoreBtn) {
                    rl.setVisibility(View.VISIBLE);
                    chatTxtSearchMore.setText(R.string.see_more_public);
                    moreSearchItem.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                            MessSearchActivity.actionStart(ContactSearchFragment.this, mChatType, true, queryFiter);
                        }
                    });
                } else {
                    rl.setVisibility(View.GONE);
                }

                mSearchListView.addView(moreSearchItem, mSearchListView.getChildCount() - 2);
            } else if (mChatType == 6) {

                if (showMoreBtn) {
                    rl.setVisibility(View.VISIBLE);
                    chatTxtSearchMore.setText(R.string.see_more_meeting);
                    moreSearchItem.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                            MessSearchActivity.actionStart(ContactSearchFragment.this, mChatType, true, queryFiter);
                        }
                    });
                } else {
                    rl.setVisibility(View.GONE);
                }
                mSearchListView.addView(moreSearchItem, mSearchListView.getChildCount() - 2);
            } else {
                // 群聊
                SpannableStringBuilder mSpannableStringBuilder = createColorText(queryFiter, null, "2131297697" + queryFiter);
                mViewHolder.tvNickName.setText(mSpannableStringBuilder);

                ImageData mImageData = new ImageData();
                mImageData.url = "";
                mImageData.downloadUrl = mImageData.url;
                mImageData.resId = R.drawable.im_roundsearch;
                mImageData.needCookie = true;
                if (null != mViewHolder.ivHead) {
                    mViewHolder.ivHead.loadImage(mImageData);
                }
                if (showMoreBtn) {
                    rl.setVisibility(View.VISIBLE);
                    chatTxtSearchMore.setText(R.string.see_more_group_chat);
                    moreSearchItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                            MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_view_more_group));
                            MessSearchActivity.actionStart(ContactSearchFragment.this, mChatType, true, queryFiter);
                        }
                    });
                } else {
                    rl.setVisibility(View.GONE);
                }
                mSearchListView.addView(moreSearchItem, mSearchListView.getChildCount() - 2);
            }
        }
        PALog.i("shijian....", "44444...." + System.currentTimeMillis());
    }

    /**
     * 顶部搜索框下方的企业搜索入口
     */
    private void showSearchSearchLayout() {
        // Appends a 60 dp clickable entry that opens EnterpriseSearchActivity with the current
        // query, followed by a 30 dp gray spacer. These two views must stay last because setDatas
        // inserts before them.
        RelativeLayout companyAddressLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.search_company_address_layout, null);
        companyAddressLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ContactSearchFragment.class);
                MoTCAgent.onEvent(getActivity(),getString(R.string.eventid_msg_search),getString(R.string.labelid_msg_search_network_door));
                EnterpriseSearchActivity.actionStart(ContactSearchFragment.this, 0, queryFiter);
            }
        });
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CommScreenUtil.dp2px(60));
        mSearchListView.addView(companyAddressLayout, layoutParams);

        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, CommScreenUtil.dp2px(30));
        View view = new View(getActivity());
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.color_F6F6F6));
        view.setLayoutParams(layoutParams2);
        mSearchListView.addView(view);
    }

    /**
     * Replaces the view's layout params with wrap-content ones that have a top margin of 10.
     * setMargins takes pixels, not dp.
     */
    private void setMargin(View mContentTV1) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 10, 0, 0);
        mContentTV1.setLayoutParams(layoutParams);
    }

    /**
     * Receives the composed group avatar for a row. It returns early if the fragment has been
     * detached, otherwise moves to the UI thread and loads filePath into the avatar inside the
     * given row, with the default group resource.
     */
    private OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

        @Override
        public void onFinished(final String ownerId, final String filePath, final View view) {
            if (view != null) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        HeadRightAngleThirtySixImageView ivHead = (HeadRightAngleThirtySixImageView) view.findViewById(R.id.image_item_avatar_iv);
                        ImageData mImageData = new ImageData();
                        mImageData.url = filePath;
                        mImageData.downloadUrl = mImageData.url;
                        mImageData.resId = R.drawable.photo_default_group;
                        mImageData.needCookie = true;
                        if (null != ivHead) {
                            ivHead.loadImage(mImageData);
                        }
                    }
                });
            }
        }
    };

    /**
     * Starts a CreateSquareAvatarTask for one group id and its owner id, bound to the row view so
     * that onFinishListener can update that row's avatar.
     */
    private void handleGroupAvatar(String id, String owerId, View view) {
        CreateSquareAvatarTask task = new CreateSquareAvatarTask(getActivity(), 1L, id, owerId, onFinishListener);
        task.executeOneGroupForView(view);
    }

    @Override
    public void onDestroy() {
        // Cancels a running search so that it does not render after the fragment is torn down.
        cancelTasks();
        super.onDestroy();
    }

    /**
     * One result section, holding its header text, the chat type that selects its see-more
     * behavior, and its rows. datas starts empty, but doInBackground replaces it with the lists
     * returned by the search methods.
     */
    private static class GroupData {
        String name;
        int chatType;
        List<UiSearchData> datas = new ArrayList<UiSearchData>();
    }

    /**
     * One result row. chatType and conversationType select the avatar, the lock icon and the click
     * target, and line1 is the highlighted name. msgs, line2, lastMessId and showCotents drive the
     * hint line and message-level navigation; rows built in this fragment leave them at their
     * defaults.
     */
    private static class UiSearchData {

        public static final int TYPE_GROUP = 2;
        int chatType;
        CharSequence line1;
        CharSequence line2;
        String uid;
        String jid;
        String headUrl;
        String time;
        List<BaseChatMessage> msgs;
        String status;
        String conversationType;
        String keyword;
        boolean encrypted;
        int headResId;
        int lastMessId;
        List<ChatSearchDetailResultBean> showCotents;
        String ownerId;  //创造者ID
    }

    /**
     * Holds the views of one inflated row. A new holder is created for each row and is used only
     * while that row is being built.
     */
    private static class ContactViewHolder {
        public TextView tvNickName;
        public HeadRightAngleThirtySixImageView ivHead;
        public TextView tvRemarkName;
        public TextView tvHint;
    }

}
