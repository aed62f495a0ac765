/*
 * Searches the members of one group by typed text and returns the chosen member's name and id to
 * the caller. onCreate reads the group id and hides the default action bar; initView then shows it
 * again with a search field. Each non-empty edit starts a QueryMenberInfoAsyncTask that calls
 * ImGroupMember.like for this group. Each task takes a sequence number from mLatestQuery, and
 * onSuccess applies only the result of the newest task, so a slow older query cannot overwrite a
 * newer one. Results go both to MemberSearchAdapter and to uiContactList, which the item click
 * reads to build the returned intent; onDestroy tells the shared tracker to cancel its tasks.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.app.MoEnvironment;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.module.paimageload.PAImage;
import com.garnonia.view.custom.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于该群的好友提醒搜索查找的
 */
@Instrumented
public class ChooseRemiderSearchActivity extends BackActivity {
    private RelativeLayout searchView;
    private ActionBar mActionbar;
    private EditText mEditText;
    private Button mCancle;
    private long mAccountId;
    /**
     * Always the same list the adapter shows, because onSuccess sets both together; this keeps
     * click positions aligned with rows.
     */
    private List<ImGroupMember> uiContactList = new ArrayList<ImGroupMember>();
    private InputMethodManager mManager;
    private LinearLayout errorView;
    private SideslipListView mGroupListView;
    private LinearLayout mGroupTitle;
    private ImageView delete;
    private TextView searchViewTip;
    /**传入群ID的key*/
    private static final String GROUPID = "groupId";
    private static final String GROUPTYPE = "groupType";

    private MemberSearchAdapter mAdapter;
    /**
     * Every query task is registered with this tracker, so onDestroy can cancel them all at once.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    public static final String PARAM_ACCOUNT_ID = "accountId";
    private ScrollView scrollView;
    /**返回名称*/
    public static final String MASTER_NAME = "master_name";
    /**返回ID*/
    public static final String MASTER_ID = "master_id";
    /**群id*/
    private String groupId;
    /**最近一次发起的查询序号*/
    private int mLatestQuery;

    public static void actionStart(Context context, long accountId, long groupId, String groupType) {
        Intent starter = new Intent(context, ChooseRemiderSearchActivity.class);
        starter.putExtra(GROUPTYPE, groupType);
        // The numeric id is stored as its decimal string, the same form actionStartForResult
        // passes and onCreate reads.
        starter.putExtra(GROUPID, String.valueOf(groupId));
        context.startActivity(starter);
    }

    public static void actionStartForResult(Activity context,String groupId){
        Intent starter=new Intent(context, ChooseRemiderSearchActivity.class);
        starter.putExtra(GROUPID,groupId);
        // The result comes back to the caller under request code 1001.
        context.startActivityForResult(starter, 1001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        
        // groupId is read before any query can start, and each background query uses it.
        groupId=getIntent().getStringExtra(GROUPID);
        setContentView(R.layout.activity_group_member_search);
        mActionbar = getActionBar();
        mActionbar.hide();
        mGroupListView = (SideslipListView) findViewById(R.id.group_member_allshow_list);
        scrollView =(ScrollView) findViewById(R.id.scroll_view);
        // 获取登录用户ID
        mAccountId = getIntent().getLongExtra(PARAM_ACCOUNT_ID, 0);
        if (mAccountId == 0) {
            mAccountId = 1;
        }
        searchView = (RelativeLayout) findViewById(R.id.rl_search);
        searchViewTip = (TextView) findViewById(R.id.search_tip);
        mGroupTitle = (LinearLayout)findViewById(R.id.group_title_container);
        searchViewTip.setText(R.string.text_head_search_hint);
        // The result list and search header stay hidden until a query returns matches.
        UiUtilities.setVisibilitySafe(mGroupListView, View.GONE);
        mManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        UiUtilities.setVisibilitySafe(searchView, View.GONE);
        UiUtilities.setVisibilitySafe(mGroupTitle, View.GONE);
        // initView needs mManager, so the input manager is fetched before it.
        initView();
        TextView emptyView = new TextView(this);
        emptyView.setText(R.string.no_search_results);
        mAdapter = new MemberSearchAdapter(this);
        mGroupListView.setAdapter(mAdapter);
        mGroupListView.setEmptyView(emptyView);
        
        errorView = (LinearLayout) findViewById(R.id.error_panel);
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {
        View view = View.inflate(this, R.layout.actionbar_search, null);
        mActionbar.setCustomView(view);
        View customView = mActionbar.getCustomView();
        mActionbar.show();
        mEditText = (EditText) customView.findViewById(R.id.search_et);
        mCancle = (Button) customView.findViewById(R.id.cancel_btn);
        delete = (ImageView)customView.findViewById(R.id.icon_delete);
        mEditText.setHint(R.string.text_head_search_hint);
        // Focus is requested so the soft keyboard opened next types into the search field.
        mEditText.requestFocus();
        mEditText.requestFocusFromTouch();
        mManager.showSoftInput(mEditText, 500);
        InputMethodManager imm = (InputMethodManager) this.
                getSystemService(ChooseRemiderSearchActivity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        mCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ChooseRemiderSearchActivity.class);
                finish();
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                
                // Text that is only spaces still counts as non-empty, so it starts a query with an
                // empty string after trimming.
                if (s.length()>0) {
                    delete .setVisibility(View.VISIBLE);
                    // 搜索群成员
                    new QueryMenberInfoAsyncTask(tracker, getApplicationContext(), mAccountId)
                    .executeParallel(s.toString().trim());
                }else{
                    // Clearing the text brings back the scroll view and hides the result list.
                    delete.setVisibility(View.GONE);
                    UiUtilities.setVisibilitySafe(scrollView,View.VISIBLE);
                    UiUtilities.setVisibilitySafe(mGroupListView,View.GONE);
                }
            }
        });
        
        delete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ChooseRemiderSearchActivity.class);
                // Clearing the text fires afterTextChanged with empty text, which restores the
                // initial views.
                mEditText.getText().clear();
            }
        });

        mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CrashTrail.getInstance().onItemClickEnter(view, position, ChooseRemiderSearchActivity.class);
                // The list has no header, so position indexes uiContactList directly.
                Intent intent =new Intent();
                intent.putExtra(MASTER_NAME, uiContactList.get(position).getUmName());
                intent.putExtra(MASTER_ID, uiContactList.get(position).getUmId());
                // The result code is RESULT_CANCELED, so a caller must read the member from the
                // data intent rather than wait for RESULT_OK.
                setResult(RESULT_CANCELED, intent);

                ChooseRemiderSearchActivity.this.finish();
            }
        });
    }

    private class QueryMenberInfoAsyncTask extends MoAsyncTask<String, Void, List<ImGroupMember>> {
        private long accountId;
        private Context context;
        private final int seq;

        public QueryMenberInfoAsyncTask(MoAsyncTask.Tracker tracker, Context context, long accountId) {
            super(tracker);
            // Tasks are created in afterTextChanged on the main thread, so the counter advances in
            // order. Three edits give seq 1, 2 and 3; if task 2 finishes after task 3,
            // mLatestQuery is 3 and its result is dropped.
            this.seq = ++mLatestQuery;
            this.context = context;
            this.accountId = accountId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ImGroupMember> doInBackground(String... args) {
            // args[0] is the trimmed search text passed to executeParallel.
            String content = args[0];
            List<ImGroupMember> searchResult = ImGroupMember
                    .like(context, accountId, groupId, content);

            return searchResult;
        }

        @Override
        protected void onSuccess(List<ImGroupMember> t) {
            // Results arriving after the screen starts finishing, or from an older query, are dropped.
            if (!isFinishing() && seq == mLatestQuery) {
                // With no match the error panel shows and the list and uiContactList are emptied.
                if (t == null || t.size() <= 0) {
                    UiUtilities.setVisibilitySafe(errorView, View.VISIBLE);
                    List<ImGroupMember> none = new ArrayList<ImGroupMember>();
                    mAdapter.setData(none);
                    uiContactList = none;
                } else {
                    UiUtilities.setVisibilitySafe(errorView, View.GONE);
                    // Matches hide the scroll view and show the list, the reverse of the
                    // empty-text branch in afterTextChanged.
                    UiUtilities.setVisibilitySafe(scrollView, View.GONE);
                    UiUtilities.setVisibilitySafe(mGroupListView, View.VISIBLE);
                    // 设置ListView
                    mAdapter.setData(t);
                    uiContactList = t;
                }
            }
        }
    }

    /**
     * ListView的适配器
     */
    private static class MemberSearchAdapter extends BaseAdapter {
        /**
         * Null until the first setData; getCount then reports 0 and no rows are drawn.
         */
        private List<ImGroupMember> datas;
        private Context context;

        @Override
        public int getCount() {
            return datas != null ? datas.size() : 0;
        }

        public MemberSearchAdapter(Context context) {
            this.context = context;
        }

        // 设置数据
        public void setData(List<ImGroupMember> datas) {
            // The list is kept by reference, so the activity and adapter share the same list
            // object.
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return datas != null ? datas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holdler;
            // A recycled row reuses its holder from the tag, so views are looked up only once per
            // row.
            if (convertView == null) {
                holdler = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_search_groupmember_item, parent,
                        false);
                holdler.headView = (RoundImageView) convertView.findViewById(R.id.head_view);
                holdler.nickName = (TextView) convertView.findViewById(R.id.contact_nick);
                convertView.setTag(holdler);
            } else {
                holdler = (ViewHolder) convertView.getTag();
            }
            ImGroupMember info = datas.get(position);
            // The member's icon address is encoded so its own reserved characters cannot break the
            // outer query string.
            String iconUrl = MoEnvironment.getInstance().getImageAction() + "?imageUrl=" + Uri.encode(info.getIconUrl());
            PAImage.getInstance(context).loadImageUrl(iconUrl,
                    holdler.headView, R.drawable.ic_contact_head_default);
            // 判断如果名称不为空，则显示名称和ID，否则只显示ID
            holdler.nickName.setText(TextUtils.isEmpty(info.getUmName()) ? info.getUmId()
                    : info.getUmName() 
                    + "("
                    +info.getUmId()+")");
            return convertView;
        }
    }

    static class ViewHolder {
        // 头像
        RoundImageView headView;
        // 名称
        TextView nickName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queries still registered with the tracker; onSuccess also checks isFinishing for
        // results that arrive while the screen is closing.
        tracker.cancellAllInterrupt();
    }

}
