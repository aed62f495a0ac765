/*
 * Shows a group chat reached by scanning a code and lets the user join it. actionStart puts the
 * group id, account id and a serializable group summary into the intent. onCreate reads them,
 * shows the name and member count, and starts a square-avatar task whose listener posts the
 * finished icon through mHandler so that handleMessage can show it. Tapping the action layout
 * sends a JSON join request on a tracked task, and onPreLoad, onSucceed and OnError are that
 * task's callbacks. After a successful join the view is rebound and the chat screen opens, and
 * onDestroy cancels any task still running.
 */
package com.garnonia.mo.client.module.mochat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.bean.AddGroupBean;
import com.garnonia.mo.client.module.mochat.bean.AddGroupPeopleResult;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailInfo;
import com.garnonia.mo.client.module.mochat.bean.GroupDetailedResult;
import com.garnonia.mo.client.module.mochat.bean.GroupInfoBean;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.bean.ImGroupMember;
import com.garnonia.mo.client.module.mochat.httpmanger.JoinInImGroupTask;
import com.garnonia.mo.client.module.mochatsession.httpmanger.CreateSquareAvatarTask;
import com.garnonia.view.custom.RoundImageView;
import com.pingan.paimkit.common.userdata.PMDataManager;

import java.util.ArrayList;
import java.util.List;

/** 扫一扫群聊
 */
@Instrumented
public class ScanAddGroupResultActivity extends BackActivity implements View.OnClickListener, JoinInImGroupTask.CallBackListen {
    /**
     * actionStart writes the extras under these keys and initData reads them back under the same
     * keys.
     */
    private static final String GROUP_ID = "group_id";
    private static final String GROUP_DETAIL = "group_detail";
    private static final String ACCOUNT_ID = "account_id";
    /**
     * Set only in onSucceed from the join response; before a join it is null, so startChat would
     * keep the "room" chat type.
     */
    private ImGroup imGroup;
    private String groupName;
    /**
     * Comes from the scanned summary, and addGroup sends it as saveToAddr "1" or "0".
     */
    private boolean isLimitTime;
    private List<String> memberIcons;
    private TextView groupNameTv;
    private RoundImageView groupIconIv;
    private TextView totalCountTv;
    private LinearLayout actionLayout;
    private TextView actionBtn;


    /**
     * Each join task is registered with this tracker, and onDestroy cancels whatever is still
     * registered.
     */
    private MoAsyncTask.Tracker groupTracker = new MoAsyncTask.Tracker();

    private int memberCount;
    private CommonProgressDialog mPd;
    /**
     * Stays null until the avatar task reports a non-empty icon; bindDataToView and startChat pass
     * whatever value it holds at that moment.
     */
    private String groupIconUrl;
    private GroupInfoBean groupInfoBean;
    private String groupId;
    private long accountId;

    //群图标
    private static final int HANDLE_ON_GROUP_ICON_CREATE_FINISH = 1100 + 2;
    /**
     * The icon is forwarded through mHandler so that handleMessage, not this callback, touches the
     * view; the groupId and target arguments are not used.
     */
    private CreateSquareAvatarTask.OnFinishListener onFinishListener = new CreateSquareAvatarTask.OnFinishListener() {

        @Override
        public void onFinished(String groupId, String icon, View target) {
            mHandler.obtainMessage(HANDLE_ON_GROUP_ICON_CREATE_FINISH, icon).sendToTarget();
        }
    };

    public static void actionStart(Context context,long accountId ,String groupId,GroupInfoBean bean) {
        Intent intent = new Intent(context, ScanAddGroupResultActivity.class);
        {
            intent.putExtra(GROUP_ID, groupId);
            intent.putExtra(ACCOUNT_ID, accountId);
            intent.putExtra(GROUP_DETAIL, bean);
            // With CLEAR_TOP, if this activity already exists in the task, the activities above it
            // are finished instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initListener and bindDataToView, which use the found views, and
        // initData must run before bindDataToView, which reads the fields it fills.
        ActivityInfo.startTraceActivity(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_add_group_result);
        setTitle(R.string.search_content_group_info_titile);
        initView();
        initListener();
        initData();
        bindDataToView();
        ActivityInfo.endTraceActivity(getClass().getName());
    }

    private void initView() {
        groupNameTv=(TextView) findViewById(R.id.tv_group_name);
        totalCountTv=(TextView) findViewById(R.id.tv_total_count);
        actionLayout=(LinearLayout) findViewById(R.id.ll_add_group);
        actionBtn=(TextView) findViewById(R.id.tv_action_btn);
        groupIconIv=(RoundImageView) findViewById(R.id.iv_group_icon);
    }

    private void initListener() {
        actionLayout.setOnClickListener(this);
    }

    private void initData() {
        // Assumes the extras bundle is present. If the summary or its value is null, the name
        // stays null, the count 0, the icons null and isLimitTime false.
        groupId = getIntent().getExtras().getString(GROUP_ID);
        accountId = getIntent().getExtras().getLong(ACCOUNT_ID);
        groupInfoBean  = (GroupInfoBean)getIntent().getExtras().getSerializable(GROUP_DETAIL);
        if (groupInfoBean!= null && groupInfoBean.value!=null) {
            groupName=groupInfoBean.value.groupName;
            memberIcons=groupInfoBean.value.memberIcon;
            memberCount=groupInfoBean.value.memberNumber;
            isLimitTime=groupInfoBean.value.isLimitTime;
        }
    }

    private void bindDataToView() {
        groupNameTv.setText(groupName);
        // memberCount is formatted into the localized template, so a summary with 5 members shows
        // that template with 5.
        totalCountTv.setText(String.format(getString(R.string.codescan_total_person_count), memberCount));
        
        groupIconIv.setImageBitmap(groupIconUrl, R.drawable.ic_group_head_default);
        //生成群图标
        CreateSquareAvatarTask created = new CreateSquareAvatarTask(this, groupId, memberIcons, onFinishListener);
        created.executeOneGroup();
        
      
    }

    @Override
    public void onSucceed(AddGroupPeopleResult result) {
        // The dialog is created in onPreLoad; the null check covers a callback that arrives
        // without one.
        if (mPd!=null && mPd.isShowing()) {
            mPd.dismiss();
        }
        if (result != null) {
            GroupDetailedResult groupDetailed = result.getGroupDetailed();
            if (groupDetailed != null) {
                GroupDetailInfo value = groupDetailed.getValue();
                if (value != null) {
                    imGroup = value.getGroupInfo();
                    if (imGroup != null) {
                        groupName=imGroup.getGroupChatName();
                    }
                    List<ImGroupMember> members = value.getMembers();
                    if (members != null) {
                        // An existing icon list is refilled rather than replaced.
                        if (memberIcons == null) {
                            memberIcons = new ArrayList<String>();
                        }
                        memberIcons.clear();
                        // At most nine icons are kept for the avatar, while the count uses the
                        // full list: 12 members give 9 icons and memberCount 12.
                        int memberSize = members.size() > 9?9:members.size();
                        for (int i=0;i<memberSize;i++) {
                            memberIcons.add(members.get(i).getIconUrl());
                        }
                        memberCount = members.size();
                    }
                }
                // Rebinding, the toast and opening the chat happen only when the response carries
                // group details; otherwise only the dialog is closed.
                bindDataToView();
                Toast.makeText(this, R.string.group_detail_joining_success, Toast.LENGTH_LONG).show();
                startChat();
            }
        }
    }

    @Override
    public void OnError(AddGroupPeopleResult result) {
        if (mPd!=null && mPd.isShowing()) {
            mPd.dismiss();
        }
        // Result code 500 shows the group-full message, and any other code shows the generic join
        // error.
        if (500 == result.getResultCode()) {
            Toast.makeText(this, R.string.group_detail_group_full, Toast.LENGTH_LONG).show();
        }else {
            Toast.makeText(this, R.string.group_detail_joining_error, Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onPreLoad() {
        // Each load creates a fresh dialog, so mPd always refers to the most recent one.
        mPd = new CommonProgressDialog(this);
        mPd.setMessage(getString(R.string.loading_group_tip));
        mPd.show();
    }
    @Override
    public void onClick(View v) {
        CrashTrail.getInstance().onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.ll_add_group:
                addGroup();
                break;

            default:
                break;
        }
    }
    
    /**
     * 加入群聊
     */
    private void addGroup() {
        AddGroupBean addGroupBean = new AddGroupBean();
        addGroupBean.setUmId(PMDataManager.getInstance().getUsername());
        addGroupBean.setUmName(PMDataManager.getInstance().getNickname());
        addGroupBean.setGroupChatId(groupId);
        // The limit-time flag from the scanned summary travels to the server as the string "1" or
        // "0".
        addGroupBean.setSaveToAddr(isLimitTime ? "1" : "0");
        Gson gson = new Gson();
        List<AddGroupBean> addGroupBeans = new ArrayList<AddGroupBean>();
        addGroupBeans.add(addGroupBean);
        // The single request is serialized as a one-element JSON array.
        String param = gson.toJson(addGroupBeans);

        JoinInImGroupTask joinInImGroupTask = new JoinInImGroupTask(groupTracker, getApplicationContext(),groupId);
        joinInImGroupTask.setCallBackListen(this);
        // The JSON text is the only element of the parameter array.
        joinInImGroupTask.executeParallel(new String[] { param });
    }

    private void startChat() {
        // The chat opens as "room" unless the joined group's limit-time field equals "limit", in
        // which case it opens as "secret".
        String groupChatType="room";
        if (imGroup != null && !TextUtils.isEmpty(imGroup.getIsLimittime())) {
            //是否是阅后即焚
            if (imGroup.getIsLimittime().equals("limit")) {
                groupChatType="secret";
            }
        }
        // If the avatar task has not yet reported, groupIconUrl may still be null here.
        ChatActivity.actionStart(this, groupId, groupChatType, groupName,groupIconUrl,"");
    }
    @Override
    public void handleMessage(Message msg) {
        // The base class handles the message first; this class then acts only on the icon-finished
        // code.
        super.handleMessage(msg);
        switch (msg.what) {
            case HANDLE_ON_GROUP_ICON_CREATE_FINISH:
                String icon = (String) msg.obj;
                // A null or empty icon is ignored, so the previously shown image stays.
                if (!TextUtils.isEmpty(icon)) {
                    groupIconUrl = icon;
                    groupIconIv.setImageBitmap(groupIconUrl, R.drawable.ic_group_head_default);
                   
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops join tasks from calling back into an activity that has been
        // destroyed.
        groupTracker.cancellAllInterrupt();
    }
}
