/*
 * Lets the user pick a chat group member to mention and hands the choice back to the calling
 * screen as an activity result. onCreate reads the group and chat type from the intent and builds
 * a list with a search header and a letter side bar. It then runs a load task that queries the
 * group's members, orders them by umId and groups them under first-letter headings, and puts an
 * "all members" row on top when the current user owns the group. The task's catalog-to-row map is
 * what the side bar uses to jump. Tapping a member, confirming the all row, or getting data back
 * from the search screen each finish this activity with the chosen name, plus the umId for a
 * single member when it is non-empty.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.androidtools.util.TextUtil;
import com.garnonia.lib.androidtools.util.UiUtilities;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.BaseActivity;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.adapter.MemberListAdapter;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.bean.UiImGroupMember;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.view.SideslipListView;
import com.garnonia.mo.client.widgets.views.MySideBar;
import com.garnonia.mo.client.widgets.views.TitleController;
import com.pingan.core.im.parser.JidManipulator;
import com.pingan.core.im.utils.ThreadPools;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own side-bar listener and as the back button's click listener.
 */
@Instrumented
public class ChooseMemberActivity extends BaseActivity implements OnClickListener, MySideBar.OnTouchingLetterChangedListener {
    private static String TAG = ChooseMemberActivity.class.getName();

    private SideslipListView memberListView;
    private MemberListAdapter adapter;
    private View root, headTileContainer, sideBarView, searchView;
    private MySideBar sideBar;
    private TextView sideBarText, tvBack, tvTitle;
    private TitleController banner;
    private TextView searchTip;

    /**
     * Rows below the search header, replaced wholesale by the load task's result; row i of this
     * list shows at list position i + 1.
     */
    private List<UiImGroupMember> uiContactList = new ArrayList<UiImGroupMember>();

    /**
     * Maps each catalog heading (a letter or "#") to the row of its first member in uiContactList,
     * not counting the search header; the load task fills it and the side bar reads it.
     */
    private ArrayMap<String, Integer> indexMaps = new ArrayMap<String, Integer>();
    /**
     * Codes posted to mHandler once loading finishes, telling whether any row exists;
     * handleMessage in this class does not act on them.
     */
    private static final int NODATA = 0x01;
    private static final int HASDATA = 0x02;

    private ImGroup groupInfo;
    /**
     * jid and umId both hold the signed-in user's username; the load task compares them with the
     * group owner to decide whether to add the all row.
     */
    private String jid;
    private String umId;


    /**
     * Always set to 1 in onCreate and passed to the member query and the group lookup.
     */
    private long accountId;
    private String groupId;

    public static final String INTENT_KEY_USERNAME = "userName";
    public static final String INTENT_KEY_CHATTYPE = "chatType";
    public static final int REQUEST_REMINDER = 1001;// 跳转至选择提醒列表
    /**
     * Extra keys of the result intent; the umId key is present only for a single member with a
     * non-empty umId.
     */
    public static final String RETURN_REMEMBER_NAME = "Return_remember";
    public static final String RETURN_REMEMBER_UMID = "Return_remember_umid";

    /**
     * Message code that opens the all-members confirmation; the click handler passes it straight
     * to handleMessage rather than posting it.
     */
    private static final int REMIDE_ALL_MEMBER = 0x0066;


    /**
     * Compared with "room" and "secret" to pick the analytics event id; any other value skips the
     * analytics calls but still returns the pick.
     */
    private String chatType;

    @Override
    protected void onCreate(Bundle arg0) {
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        accountId = 1;
        groupId = getIntent().getStringExtra(INTENT_KEY_USERNAME);
        chatType = getIntent().getStringExtra(INTENT_KEY_CHATTYPE);
        // The extra is reduced to its username part, which is the key used for the member query,
        // the group lookup and the search screen.
        groupId = JidManipulator.Factory.create().getUsername(groupId);

        umId = PMDataManager.getInstance().getUsername();
        jid = PMDataManager.getInstance().getUsername();

        // Views must exist before the load task starts, because its result is pushed straight into
        // the adapter and list.
        initView();
        initData();
        setListeners();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {
        setContentView(R.layout.chat_choose_member);
        root = ((ViewGroup) this.findViewById(android.R.id.content))
                .getChildAt(0);//得到内容布局对象

        headTileContainer = findViewById(R.id.add_contact_title_container);
        banner = new TitleController(this, root, headTileContainer);

        tvBack = (TextView) findViewById(R.id.back_left_container);
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.title_frame_layout);


        // Created before the adapter, which receives this map at construction; onDestroy clears it
        // and drops the reference.
        screens = new ArrayMap<String, Integer>();
        memberListView = (SideslipListView) findViewById(R.id.memberListView);
        adapter = new MemberListAdapter(ChooseMemberActivity.this, memberListView, screens);
        // 添加搜索框
        searchView = getLayoutInflater().inflate(R.layout.search_layout, null,
                false);

        // The search box is a list header, so every item position is one higher than its index in
        // uiContactList.
        memberListView.addHeaderView(searchView);
        memberListView.setAdapter(adapter);


        sideBarView = findViewById(R.id.main_side_bar_container);
        sideBarText = (TextView) findViewById(R.id.main_side_bar_text);
        sideBar = (MySideBar) findViewById(R.id.main_contact_side_bar);

        sideBar.setOnTouchingLetterChangedListener(this);

        searchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashTrail.getInstance().onClickEventEnter(v, ChooseMemberActivity.class);
                searchContactOrGroup();
            }
        });

        tvTitle.setText(getResources().getString(R.string.chat_choose_reminder));
    }

    private void initData() {
        LoadContactsDataTask task = new LoadContactsDataTask();
        // The task writes indexMaps and groupInfo from doInBackground and hands its list to
        // onPostExecute.
        task.executeOnExecutor(ThreadPools.UI_THREAD_EXECUTOR);
    }

    private void setListeners() {
        memberListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            @SuppressWarnings("rawtypes")
            public void onItemClick(AdapterView a, View v, int position, long id) {
                CrashTrail.getInstance().onItemClickEnter(v, position, ChooseMemberActivity.class);
                // An empty list means no rows have been delivered yet, so taps are ignored.
                if (uiContactList.size() > 0) {
                    // 列表有搜索框作为头部，位置需减一
                    ImGroupMember imGroupMember = uiContactList
                            .get(position - 1).getImGroupMember();

                    // The all row is recognised only by its display name, so any row whose name
                    // equals that string opens the all-members confirmation instead of returning a
                    // single member.
                    if (imGroupMember
                            .getUmName()
                            .equals(getResources().getString(
                                    R.string.chat_choose_all_reminder))) {


                        Message message = Message.obtain();
                        message.what = REMIDE_ALL_MEMBER;
                        handleMessage(message);
                    } else {
                        String eventId = "";
                        if (chatType.equals("room")) {

                            MoTCAgent.onEvent(ChooseMemberActivity.this, getString(R.string.eventid_groupchat),
                                    getString(R.string.eventid_groupchat_aite_singlemember));// 统计陌信群组聊天
                            eventId = getString(R.string.eventid_groupchat);

                        } else if (chatType.equals("secret")) {
                            MoTCAgent.onEvent(ChooseMemberActivity.this, getString(R.string.eventid_privategroupchat),
                                    getString(R.string.eventid_groupchat_aite_singlemember));// 统计陌信群组聊天
                            eventId = getString(R.string.eventid_privategroupchat);

                        }

                        // A second event carrying the extra map is sent only for the two known
                        // chat types, and only when the agent supplies a map.
                        if (!TextUtil.isEmpty(eventId)) {
                            ArrayMap<String, Object> tyMap = MoTCAgent.getTyMap();
                            if (tyMap != null) {
                                MoTCAgent.onEvent(ChooseMemberActivity.this, eventId, getString(R.string.eventid_groupchat_aite_singlemember), tyMap);
                            }
                        }

                        returnToPer(imGroupMember.getUmName(), imGroupMember.getUmId());
                    }
                }
            }

        });
    }

    /**
     * Used for the all-members choice: the result carries only the name and no umId extra.
     */
    private void returnToPer(String name) {
        Intent intent = new Intent();
        intent.putExtra(RETURN_REMEMBER_NAME, name);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Sets RESULT_OK with the chosen name, adds the umId only when it is non-empty, and closes the
     * screen.
     */
    private void returnToPer(String name, String umId) {
        Intent intent = new Intent();

        intent.putExtra(RETURN_REMEMBER_NAME, name);
        if (!TextUtils.isEmpty(umId)) {
            intent.putExtra(RETURN_REMEMBER_UMID, umId);
        }
        setResult(RESULT_OK, intent);
        finish();

    }

    protected void searchContactOrGroup() {
        // The search screen opens only after the title bar finishes its hide animation; onResume
        // and onActivityResult show the bar again.
        banner.dismiss(new TitleController.AnimationCallback() {
            @Override
            public void onAnimationEnd() {
                ChooseRemiderSearchActivity.actionStartForResult(ChooseMemberActivity.this, groupId);

            }
        });

    }




    @Override
    public void onActivityResult(int requestCode,
                                    int resultCode, Intent intent) {
        banner.show();
        // Only a non-null intent for REQUEST_REMINDER ends this screen, forwarding the search
        // screen's name and id extras; coming back without data just leaves the list open.
        if (requestCode == REQUEST_REMINDER && intent != null) {
            returnToPer(intent.getStringExtra("master_name"), intent.getStringExtra("master_id"));
        }
    }

    @Override
    protected void onResume() {
        ActivityInfo.resumeActivity(getClass().getName(), getClass().getName());
        super.onResume();
        banner.show();
        ActivityInfo.endResumeTrace(getClass().getName());
    }

    private ArrayMap<String, Integer> screens;

    @Override
    public void onTouchingLetterChanged(final String s) {
        // "?" jumps to the top of the list, where the search header sits, and hides the letter
        // overlay.
        if ("?".equals(s)) {
            memberListView.setSelection(0);
            sideBarText.setText(null);
            UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
        } else {
            // A letter with no members leaves the list where it is but still shows the overlay; a
            // found row is shifted by the header count. Example: indexMaps {A:1} with one header
            // selects position 2.
            Integer position = indexMaps.get(s);
            if (position != null) {
                memberListView.setSelection(position + memberListView.getHeaderViewsCount());
            }

            sideBarText.setText(s);
            UiUtilities.setVisibilitySafe(sideBarView, View.VISIBLE);
        }
    }

    @Override
    public void onTouchingLetterEnd() {
        // Hides the overlay when the finger leaves the bar; the last selection stays.
        UiUtilities.setVisibilitySafe(sideBarView, View.GONE);
    }

    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, ChooseMemberActivity.this);
        switch (v.getId()) {
            case R.id.back_left_container:
                finish();
                break;

        }
    }

    /**
     * Builds the ordered rows and the catalog index. doInBackground fills the shared indexMaps and
     * groupInfo fields directly, and only onPostExecute touches uiContactList and the views.
     */
    private class LoadContactsDataTask extends AsyncTask<Void, Void, List<UiImGroupMember>> {
        @Override
        protected List<UiImGroupMember> doInBackground(Void... arg0) {
            List<UiImGroupMember> remids = new ArrayList<UiImGroupMember>();
            List<ImGroupMember> members = ImGroupMember.queryPrivateMembers(getApplicationContext(), accountId, groupId);
            ArrayMap<String, UiImGroupMember> umIdMap = new ArrayMap<String, UiImGroupMember>();
            List<String> sortKey = new ArrayList<String>();
            groupInfo = ImGroup.restoreWithJid(ChooseMemberActivity.this, accountId, groupId);
            // With no member result the task returns null, and onPostExecute then leaves the list
            // and adapter unchanged.
            if (members == null) {
                return null;
            } else {
                for (ImGroupMember member : members) {
                    UiImGroupMember contact = new UiImGroupMember(member);
                    String umId = contact.getUmId();
                    // The umId-keyed map turns the sorted umId list back into contacts; a later
                    // member with the same umId replaces the earlier one in the map.
                    processContact(contact, umId);
                    umIdMap.put(umId, contact);
                    sortKey.add(umId);
                }

                // Orders by raw umId with String.compareTo and puts nulls last; the sort keys set
                // by processContact are not used here. Digits sort before uppercase and uppercase
                // before lowercase, e.g. "9k", "Ann", "bob".
                Collections.sort(sortKey, new Comparator<String>() {
                    @Override
                    public int compare(String a, String b) {
                        if (a == null || b == null) {
                            return a == null ? (b == null ? 0 : 1) : -1;
                        }
                        return a.compareTo(b);
                    }
                });

                for (String umId : sortKey) {
                    remids.add(umIdMap.get(umId));
                }

                // Each catalog maps to the first row that carries it, and only that row shows the
                // heading. Example: sorted "9k", "Amy", "Ann", "bob" give catalogs "#", "A", "A",
                // "b" and indexMaps {#:0, A:1, b:3}.
                indexMaps.clear();
                int size = 0;
                for (UiImGroupMember contact : remids) {
                    String cat = contact.getCatalog();
                    contact.setShowCatalog(false);
                    if (!indexMaps.containsKey(cat)) {
                        indexMaps.put(cat, size);
                        contact.setShowCatalog(true);
                    }
                    size++;
                }

                // 是否显示全员功能
                if (groupInfo != null) {
                    // umId here is the activity field, not the loop variable; the all row is added
                    // only when the signed-in user is the group owner.
                    if (umId.equals(groupInfo.getOwnerId()) || (jid != null && jid.equals(groupInfo.getOwnerId()))) {
                        UiImGroupMember all = createAllContact();
                        // The entry goes at index 0 after indexing, so the index values above are
                        // shifted by one to count it.
                        remids.add(0, all);
                        for (int i = 0; i < indexMaps.size(); i++) {
                            // Continuing the example above, indexMaps becomes {#:1, A:2, b:4}.
                            indexMaps.setValueAt(i, indexMaps.valueAt(i) + 1);
                        }
                    }
                }
            }
            return remids;
        }

        @Override
        protected void onPostExecute(List<UiImGroupMember> uiContacts) {
            super.onPostExecute(uiContacts);
            if (uiContacts != null) {
                uiContactList = uiContacts;
                onLoadDataFinish();
            }
        }

        private void processContact(UiImGroupMember member, String umId) {
            String SORT_KEY_SEPARATOR = "1";
            String showUmId = "#";
            String sortKey = SORT_KEY_SEPARATOR + umId;
            if (umId == null || umId.trim().length() == 0) {
                // umId为空
                sortKey = SORT_KEY_SEPARATOR + "\u00ff" + member.getUmName().toString();
            } else {
                char firstChar = umId.charAt(0);
                if (isLetter(firstChar)) {
                    showUmId = String.valueOf(firstChar);
                } else {
                    sortKey = SORT_KEY_SEPARATOR + "\u00ff" + umId;
                }
            }
            member.setSortKey(sortKey);
            member.setCatalog(String.valueOf(showUmId));
        }

        private boolean isLetter(char c) {
            // Only ASCII letters count; accented or non-Latin first characters fall under "#".
            return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
        }
    }

    protected void onLoadDataFinish() {
        adapter.setData(uiContactList);
        memberListView.setAdapter(adapter);
        // Reached only with a non-null result; HASDATA or NODATA depends on whether any row
        // exists, counting the all row.
        if (uiContactList.size() > 0) {
            mHandler.sendEmptyMessage(HASDATA);
        } else {
            mHandler.sendEmptyMessage(NODATA);
        }
    }


    /**
     * 处理handler消息
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        // Only REMIDE_ALL_MEMBER is handled. It shows a confirmation; on confirm it logs the same
        // analytics pair as a single pick but with the all-members label, then returns just the
        // all name.
        switch (msg.what) {
            case REMIDE_ALL_MEMBER:
                DialogFactory.chooseDialog(this, getString(R.string.labeild_groupchat_aite_allmember_notify_all), getString(R.string.sure), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashTrail.getInstance().onClickEventEnter(v, ChooseMemberActivity.class);
                        String eventId = "";
                        if (chatType.equals("room")) {

                            MoTCAgent.onEvent(ChooseMemberActivity.this, getString(R.string.eventid_groupchat),
                                    getString(R.string.labeild_groupchat_aite_allmember));// 统计陌信群组聊天
                            eventId = getString(R.string.eventid_groupchat);

                        } else if (chatType.equals("secret")) {
                            MoTCAgent.onEvent(ChooseMemberActivity.this, getString(R.string.eventid_privategroupchat),
                                    getString(R.string.labeild_groupchat_aite_allmember));// 统计陌信群组聊天
                            eventId = getString(R.string.eventid_privategroupchat);

                        }

                        if (!TextUtil.isEmpty(eventId)) {
                            ArrayMap<String, Object> tyMap = MoTCAgent.getTyMap();
                            if (tyMap != null) {
                                MoTCAgent.onEvent(ChooseMemberActivity.this, eventId, getString(R.string.labeild_groupchat_aite_allmember), tyMap);
                            }
                        }

                        returnToPer(getResources().getString(
                                R.string.chat_choose_all_reminder));
                    }
                });
                break;
        }
    }

    private UiImGroupMember createAllContact() {
        // A placeholder member holding only the all-members name; it has no umId or catalog and
        // never shows a heading.
        ImGroupMember member = new ImGroupMember();
        member.setUmName(getResources().getString(
                R.string.chat_choose_all_reminder));

        UiImGroupMember contact = new UiImGroupMember(member);
        contact.setShowCatalog(false);
        return contact;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screens map given to the adapter is cleared here too, and the field is set to null.
        if (screens != null) {
            screens.clear();
            screens = null;
        }

        if (uiContactList != null) {
            uiContactList.clear();

        }

        if (indexMaps != null) {
            indexMaps.clear();
        }
    }
}
