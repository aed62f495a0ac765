/*
 * Adds contacts picked from the enterprise directory to an existing group, building on
 * EnterpriseSelectContactActivity. The selection goes through SelectContactUtils to the group
 * decoded from the GROUP_INFO extra, and preStart, complete and error work as on the other add
 * screen. initBusinessDatas also joins the EventBus to receive a sticky event that carries another
 * activity, and on success that activity is finished along with this one. onDestroy removes all
 * sticky events and leaves the bus.
 */
package com.garnonia.mo.client.module.mofriend.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSelectContactActivity;
import com.garnonia.mo.client.module.mofriend.bean.ClearSelectSearchActivityEvent;
import com.garnonia.mo.client.module.mofriend.contact.utils.SelectContactUtils;
import com.garnonia.mo.client.module.mofriend.contact.viewListener.AddGroupMemberViewListener;
import com.pingan.paimkit.module.chat.bean.GroupContact;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Instrumented
public class SelectContactAddMemberNewActivity extends EnterpriseSelectContactActivity implements AddGroupMemberViewListener {

    protected GroupContact mGroupInfo;

    public static final String GROUP_MEMBER = "mImGroupMemberData";

    public static final String GROUP_INFO   = "imgroupinfo";

    private SelectContactUtils selectContactUtils;

    /**
     * The activity delivered by the sticky event. It is finished on a successful add and left open
     * on error or when no event arrived.
     */
    private Activity closeActivity;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        selectContactUtils = new SelectContactUtils(this);
        selectContactUtils.setAddMemberListener(this);
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * Puts the group JSON, the select model unit, the title and the list under arg_group_list;
     * unlike the other add screen, it passes no member JSON and no chat type.
     */
    public static void actionStart(Activity activity, String unit, String groupInfoJson, String title, ArrayList<String> hide) {
        Intent intent = new Intent(activity, SelectContactAddMemberNewActivity.class);
        intent.putExtra(GROUP_INFO, groupInfoJson);
        intent.putExtra("arg_select_model", unit);
        intent.putExtra("arg_title_name", title);
        intent.putStringArrayListExtra("arg_group_list", hide);
        activity.startActivity(intent);
    }

    @Override
    public void initBusinessDatas ( ) {
        // Registering a subscriber that is already registered makes EventBus throw, so the check
        // lets this method run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {// 先判断是否已经订阅
            EventBus.getDefault().register(this);// 注册
        }
        String groupInfoJson = getIntent().getStringExtra(GROUP_INFO);
        // Sets the inherited type field to the select model; inside the block below, a local Type
        // also named type shadows it.
        type = getIntent().getStringExtra("arg_select_model");
        if ( groupInfoJson != null ) {
            Type type = new TypeToken< GroupContact >() {}.getType();
            Gson gson = new Gson();
            mGroupInfo = gson.fromJson(groupInfoJson , type);
        }
    }

    @Override
    protected void confirmContact ( ) {
        selectContactUtils.addGroupMember(mselectMember , mGroupInfo);
    }

    /**
     * Sticky, so an event posted before this screen registered is still delivered on registration.
     * It runs on the main thread and keeps only the latest activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void CloseStickyEvent(ClearSelectSearchActivityEvent event) {
        closeActivity = event.getActivityBean();
    }

    @Override
    public void complete ( CreateGroupChatResult createdResult ) {
        // The isFinishing check skips the dismiss when the screen is already closing.
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Compares with the CHAT_LIMIT constant of the create-chat screen; any other chat type,
        // including null, opens a room chat.
        if ( SelectContactCreateChatNewActivity.CHAT_LIMIT.equals(chatType) ) {
            ChatActivity.actionStart(this , createdResult.getValue() ,
                                     "secret" , createdResult.getGroupName() , createdResult.getIconUrl() , "");
        } else {
            ChatActivity.actionStart(this , createdResult.getValue() ,
                                     "room" , createdResult.getGroupName() , createdResult.getIconUrl() , "");
        }

        // Closes the activity named by the event first, then this one.
        if (closeActivity != null) {
            closeActivity.finish();
        }
        SelectContactAddMemberNewActivity.this.finish();

    }

    @Override
    public void preStart ( ) {
        progressDialog = new CommonProgressDialog(this);
        progressDialog.setMessage(getCreateGroupChatTips());
        progressDialog.show();
    }

    @Override
    public void error( int errorCode ) {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 1109: 群成员已满
        if(1109 == errorCode){
            Toast.makeText ( SelectContactAddMemberNewActivity.this , R.string.group_full_remind ,
                    Toast.LENGTH_LONG ).show ( );
        }else{
            Toast.makeText ( SelectContactAddMemberNewActivity.this , R.string.group_detail_joining_error ,
                    Toast.LENGTH_LONG ).show ( );
        }
        // On error only this screen closes; closeActivity stays open.
        SelectContactAddMemberNewActivity.this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every sticky event on the bus, not just this type, so a stored activity event
        // cannot reach a later instance.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);// 注销
    }
}
