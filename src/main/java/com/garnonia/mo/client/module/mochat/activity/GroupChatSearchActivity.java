/*
 * Searches group chats by keyword from an action-bar search view. Submitting a nonblank query
 * stores it in newText and starts a parallel QueryGroupInfoAsyncTask, which calls PMGroupManager
 * on a background thread. Its onSuccess shows the groups and collects those whose avatar path is
 * empty or names no existing file. Those groups go to CreateSquareAvatarTask, whose listener sets
 * the new image path on the matching row and saves it through ImGroup. Tapping a row opens
 * ChatActivity, and onDestroy cancels the query tasks registered with the shared tracker.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.tool.imagefecher.ImageData;
import com.garnonia.lib.androidtools.tool.imagefecher.SpannableStringUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochatsession.bean.ConversationExtInfo;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.mo.client.module.mofriend.view.HeadRoundAngleImageView;
import com.garnonia.mo.client.module.mofriend.view.SearchView;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.pingan.core.im.http.util.FileUtil;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊搜索
 */
@Instrumented
public class GroupChatSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener, SearchView.OnQueryTextListener {
    private SearchView searchView;
    private SideslipListView mList;
    private GroupChatSearchAdapter mAdapter;
    private List<ConversationExtInfo> groupHeadUpdateList;
    private LinearLayout emptyView;
    private long accountId;
    /**
     * Every query task registers with this tracker so that onDestroy can cancel them together.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();
    /**
     * Last nonblank submitted query; the adapter uses it for highlighting and each task compares
     * against it to drop stale results.
     */
    private String newText;

    public static void actionStart(Context context) {
        Intent it = new Intent(context, GroupChatSearchActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();
        actionBar.setCustomView(R.layout.actionbar_contact_search_paec);
        searchView = (SearchView) actionBar.getCustomView().findViewById(R.id.actionbar_search);
        searchView.setQueryHint(R.string.action_search);
        // Fixed account id, passed to each query task and each avatar task.
        accountId = 1;
        setContentView(R.layout.activity_group_chat_search);

        mList = (SideslipListView) findViewById(R.id.list_panel);
        TextView cancel = (TextView) findViewById(R.id.search_cancel);

        mList.setOnItemClickListener(this);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, GroupChatSearchActivity.class);
                finish();
            }
        });
        searchView.setOnQueryTextListener(this);
        mAdapter = new GroupChatSearchAdapter(this);
        mList.setAdapter(mAdapter);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);

        ActivityInfo.endTraceActivity(getClass().getName());
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // The text is trimmed only for the blank test; the untrimmed text is stored and searched.
        // Example: "  " shows the empty view, while " ab" searches " ab".
        if (!TextUtils.isEmpty(newText.trim())) {
            emptyView.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            // Must be set before the task is constructed, because the task's query field copies
            // newText when it is created.
            this.newText = newText;
            // Queries run in parallel; when submits overlap, only the result for the latest
            // query is shown.
            new QueryGroupInfoAsyncTask(tracker, this, accountId).executeParallel(this.newText);
        } else {
            // A blank submit hides the list but keeps the adapter's previous data.
            emptyView.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onQueryCancel() {

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing does nothing; searches run only on submit.
        return true;
    }

    @Override
    public void onQueryInterrupt() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CrashTrail.getInstance().onItemClickEnter(view, position, this);
        GroupContact groupContact = (GroupContact) parent.getAdapter().getItem(position);
        // Groups of type "secret" open a "secret" chat; a null, empty or other type opens a "room"
        // chat.
        if (!TextUtils.isEmpty(groupContact.getGroupType()) && groupContact.getGroupType().equals("secret")) {
            ChatActivity.actionStart(this, groupContact.getGroupId(), "secret", groupContact.getNickname(), "","",false);
        } else {
            ChatActivity.actionStart(this, groupContact.getGroupId(), "room", groupContact.getNickname(), "","",false);
        }
    }

    /**
     * Holds the result list by reference; refreshData edits items in that same list and passes it
     * back.
     */
    private class GroupChatSearchAdapter extends BaseAdapter {
        private Context context;

        private List<GroupContact> datas;

        public GroupChatSearchAdapter(Context context) {
            this.context = context;
        }

        /**
         * Each call replaces the list and redraws the rows.
         */
        public void setData(List<GroupContact> datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        public List<GroupContact> getData() {
            return datas;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so no row is drawn before the first result.
            return datas != null ? datas.size() : 0;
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
            ViewHolder holder = null;
            // A recycled row keeps its holder in the view tag, so child views are looked up only
            // when a row is first inflated.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_group_chat_search_item, parent, false);
                holder.headView = (HeadRoundAngleImageView) convertView.findViewById(R.id.head_view);
                holder.nickName = (TextView) convertView.findViewById(R.id.contact_nick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GroupContact result = datas.get(position);
            // SpannableStringUtil highlights newText inside the nickname. If it returns null and
            // the nickname is nonempty, the plain nickname is shown; if both are missing, the text
            // is set to null.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringUtil().getSpannableString(newText, result.getNickname());
            if (spannableStringBuilder == null && !TextUtils.isEmpty(result.getNickname())){
                holder.nickName.setText(result.getNickname());
            }else{
                holder.nickName.setText(spannableStringBuilder);
            }
            if ("secret".equals(result.getGroupType())) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.chat_secret_icon);
                // setCompoundDrawables uses the drawable's bounds as given, so bounds are set to
                // its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                holder.nickName.setCompoundDrawables(null, null, drawable, null);
                // The padding of 28 is in pixels, since TextView takes raw pixels here.
                holder.nickName.setCompoundDrawablePadding(28);
                if (holder.headView != null) {
                    // The image path serves as both the display and the download url, with
                    // photo_default_group as the fallback resource.
                    ImageData imageData = new ImageData();
                    imageData.url = result.getImagePath();
                    imageData.downloadUrl = imageData.url;
                    imageData.resId = R.drawable.photo_default_group;
                    imageData.needCookie = true;
                    holder.headView.loadImage(imageData);
                }
            } else {
                // Clears the end drawable, because a recycled row may still carry the secret icon.
                holder.nickName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ImageData imageData = new ImageData();
                imageData.url = result.getImagePath();
                imageData.downloadUrl = imageData.url;
                imageData.resId = R.drawable.photo_default_group;
                imageData.needCookie = true;
                if (holder.headView != null) {
                    holder.headView.loadImage(imageData);
                }
            }
            return convertView;
        }
    }

    static class ViewHolder {
        HeadRoundAngleImageView headView;
        TextView nickName;
    }

    /**
     * 获取群组信息
     */
    private class QueryGroupInfoAsyncTask extends MoAsyncTask<String, Void, List<GroupContact>> {

        private Context context;
        private long accountId;
        /**
         * Captures newText at construction; onSuccess compares it against the current newText to
         * tell whether a newer query has been submitted since.
         */
        private String query = GroupChatSearchActivity.this.newText;

        public QueryGroupInfoAsyncTask(MoAsyncTask.Tracker tracker, Context context, long accountId) {
            super(tracker);
            this.context = context;
            this.accountId = accountId;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<GroupContact> doInBackground(String... params) {
            // params[0] is the text passed to executeParallel.
            String key = params[0];
            return PMGroupManager.getInstance().getGroupsListByKeyword(key);
        }

        @Override
        protected void onSuccess(List<GroupContact> groups) {
            // Results that arrive while the activity is finishing are ignored.
            if (GroupChatSearchActivity.this.isFinishing()) {
                return;
            }
            // A result for an older query is dropped once a newer query has been submitted.
            if (!TextUtils.equals(query, newText)) {
                return;
            }
            // A null result changes nothing, so the previous rows stay on screen.
            if (groups != null) {
                // An empty result shows the empty view, then still clears the adapter through
                // setData.
                if (groups.size() == 0) {
                    mList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                mAdapter.setData(groups);
                //群头像
                if (groups.size() > 0) {
                    // One list is reused for each result and cleared first, so it holds only
                    // groups from the latest result.
                    if (groupHeadUpdateList == null) {
                        groupHeadUpdateList = new ArrayList<ConversationExtInfo>();
                    } else {
                        groupHeadUpdateList.clear();
                    }
                    for (GroupContact group : groups) {
                        // A group needs a generated avatar when its image path is empty or names
                        // no existing file. Example: a path to a deleted file adds the group.
                        if (!TextUtils.isEmpty(group.getImagePath())) {
                            if (!FileUtil.isExists(group.getImagePath())) {
                                ConversationExtInfo conversationExtInfo = new ConversationExtInfo();
                                conversationExtInfo.setJid(group.getGroupChatId());
                                conversationExtInfo.setGroupOwnJid(group.getOwnerId());
                                groupHeadUpdateList.add(conversationExtInfo);
                            }
                        } else {
                            ConversationExtInfo conversationExtInfo = new ConversationExtInfo();
                            conversationExtInfo.setJid(group.getGroupChatId());
                            conversationExtInfo.setGroupOwnJid(group.getOwnerId());
                            groupHeadUpdateList.add(conversationExtInfo);
                        }
                    }
                    // The avatar task starts only when at least one group needs an avatar.
                    if (groupHeadUpdateList.size() > 0) {
                        CreateSquareAvatarTask createSquareAvatarTask = new CreateSquareAvatarTask(GroupChatSearchActivity.this, accountId, groupHeadUpdateList, onFinishListener);
                        createSquareAvatarTask.executeMultipleGroupsAsync();
                    }
                }

            }
        }
    }

    //监听生成群头像完成
    private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

        @Override
        public void onFinished(final String groupJid, final String url, View v) {
            PALog.d("updateHead:", "九宫格完成,groupJid:" + groupJid);
            // runOnUiThread runs the update directly on the UI thread or posts it there, so the
            // adapter is only touched on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshData(groupJid, url);
                }
            });
        }
    };

    /**
     * Does nothing unless both the group jid and the url are nonempty. Only the first row whose
     * group chat id matches gets the new url, and the same list is passed to setData to redraw.
     * The url is saved through ImGroup even when no row matches.
     */
    private void refreshData(final String groupJid, String url) {
        if (!TextUtils.isEmpty(groupJid) && !TextUtils.isEmpty(url)) {
            List<GroupContact> list = mAdapter.getData();
            if (list != null && list.size() > 0) {
                for (GroupContact groupContact : list) {
                    if (groupContact != null && groupJid.equals(groupContact.getGroupChatId())) {
                        groupContact.setImagePath(url);
                        break;
                    }
                }
                mAdapter.setData(list);
            }
            ImGroup.updateSquareAvatar(GroupChatSearchActivity.this, accountId, groupJid, url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the query tasks registered with the tracker when the activity is destroyed.
        tracker.cancellAllInterrupt();
    }
}
