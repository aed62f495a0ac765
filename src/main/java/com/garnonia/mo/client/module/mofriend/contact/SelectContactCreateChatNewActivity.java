/*
 * Same select-then-chat flow as the older create-chat screen, built on
 * EnterpriseSelectContactActivity and keeping the picked people in selectList as FriendsContact
 * objects. When launched from a one-to-one chat, that chat's contact is passed in and later added
 * to the selection, so picking one more person makes a group of two. The activity registers on the
 * default EventBus in initBusinessDatas and receives a sticky event that names another activity to
 * finish before moving on. It unregisters in onDestroy. Group results come back through
 * GroupResponseListener callbacks that post to mHandler and are handled in handleMessage. A single
 * chat that completes also saves the contact locally on a worker thread.
 */
package com.garnonia.mo.client.module.mofriend.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.harvest.crash.CrashTrail;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.view.dialog.DialogFactory;
import com.garnonia.mo.client.module.mofriend.activity.EnterpriseSelectContactActivity;
import com.garnonia.mo.client.module.mofriend.bean.ClearSelectSearchActivityEvent;
import com.garnonia.mo.client.module.mofriend.contact.utils.SelectContactUtils;
import com.garnonia.mo.client.module.mofriend.contact.viewListener.CreateChatViewListener;
import com.garnonia.mo.client.module.moworkmain.util.ToastUtils;
import com.garnonia.mo.client.module.webview.utils.ComThreadPoolUtils;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.chat.bean.GroupMemberContact;
import com.pingan.paimkit.module.chat.bean.message.BaseChatMessage;
import com.pingan.paimkit.module.chat.listener.GroupResponseListener;
import com.pingan.paimkit.module.chat.manager.PMGroupManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@Instrumented
/** 创建群聊首页*/
public class SelectContactCreateChatNewActivity extends EnterpriseSelectContactActivity implements CreateChatViewListener, GroupResponseListener{

    public static final String FORWARD_TYPE = "type";
    public static final String MESSAGE = "message";
    public static final String OLD_SELECT_DATA = "old_select_data";
    public static final String SINGLE_TO_GROUP_DATA = "singleToGroupData";
    /**
     * Extra key for the FriendsContact of the one-to-one chat this screen was opened from.
     */
    public static final String SINGLE_CONTACT = "single_contact";
    /**加密群聊 --limit 不加密群聊 --no_limit*/
    public static String CHAT_LIMIT = "limit", NOT_LIMIT = "no_limit";

    /**保存创建群聊中选择的人*/
    protected ArrayList<UiSelectContactData> singleToGroup = new ArrayList<UiSelectContactData>();

    /**判断是否从创建群聊*/
    private static boolean isFromRightCreate = false;

    private static final int
            DISMISS_SHOW_DIALOG = 1,
            CREATE_GROUPCHAT_SUCCESS = 2,
            CREATE_GROUPCHAT_FAIL = 3;

    protected int forwardType;
    protected String title;
    private String mGroupName;
    /**
     * Activity delivered by the sticky ClearSelectSearchActivityEvent. It is finished before
     * opening the single chat or the new group.
     */
    private Activity closeActivity;
    SelectContactUtils selectContactUtils;

    protected List<BaseChatMessage> mForwardMessageList;
    /**
     * Contact of the one-to-one chat this screen was opened from; null for the other launchers.
     */
    private FriendsContact mChatContact;

    /**
     * chatContact must not be null because its user name is read here. That name goes into
     * "arg_group_list", and the contact itself is passed so confirmContact can add it to the
     * selection.
     */
    public static void actionStart(Activity activity,String chatType,String singleToGroupData,FriendsContact chatContact) {
        Intent intent = new Intent(activity, SelectContactCreateChatNewActivity.class);
        intent.putExtra(SINGLE_TO_GROUP_DATA, singleToGroupData);
        intent.putExtra("arg_select_model", chatType);
        intent.putExtra(SINGLE_CONTACT, chatContact);
        Bundle bundle =  new Bundle();
        ArrayList<String> list = new ArrayList<String>();
        list.add(chatContact.getUserName());
        bundle.putStringArrayList("arg_group_list",list);
        intent.putExtras(bundle);
        isFromRightCreate = false;
        activity.startActivity(intent);
    }

    public static void actionStart(Activity activity,String selectModel) {
        Intent intent = new Intent(activity, SelectContactCreateChatNewActivity.class);
        intent.putExtra("arg_select_model", selectModel);
        isFromRightCreate = true;
        activity.startActivity(intent);
    }

    /**
     * The forward type is stored both as FORWARD_TYPE and as an int under "arg_select_model";
     * initBusinessDatas then builds the string select model from forwardType.
     */
    public static void actionStartForResult(Activity activity,List<BaseChatMessage> mForwardMessageList, int type, String title) {
        Intent intent = new Intent(activity, SelectContactCreateChatNewActivity.class);
        intent.putExtra(MESSAGE, (Serializable)mForwardMessageList);
        intent.putExtra(FORWARD_TYPE,type);
        intent.putExtra("arg_select_model", type);
        intent.putExtra("extra_title",title);
        activity.startActivityForResult(intent, 7);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case DISMISS_SHOW_DIALOG:
                DialogFactory.warningDialog(this, R.string.dismission_chat_forbidden,
                        R.string.chat_list_know, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CrashTrail.getInstance().onClickEventEnter(v, SelectContactCreateChatNewActivity.class);

                                finish();
                            }
                        });
                break;
            case CREATE_GROUPCHAT_SUCCESS:
                // isFinishing is also checked so the dialog is not dismissed while the activity is
                // going away.
                if(!isFinishing() && progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                if(msg.obj instanceof GroupContact){
                    onSucceed((GroupContact)msg.obj);
                }
                break;
            case CREATE_GROUPCHAT_FAIL:
                if(!isFinishing() && progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                // msg.obj holds the Integer boxed by onExecuteError and is unboxed here for
                // OnError.
                OnError((int)msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    public void initBusinessDatas() {
        EventBus eventBus = EventBus.getDefault();
        // The check keeps a repeat call from registering twice. Registering here lets the sticky
        // CloseStickyEvent be delivered.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        String SINGLE_TO_GROUP_DATA = getIntent().getStringExtra(
                SelectContactCreateChatNewActivity.SINGLE_TO_GROUP_DATA);
        type = getIntent().getStringExtra("arg_select_model");
        forwardType = getIntent().getIntExtra(FORWARD_TYPE, 0);
        // A non-zero forward type overrides the select model with its decimal string, for example
        // forwardType 2 gives type "2".
        if(forwardType != 0){
            type = forwardType + "";
        }
        title = getIntent().getStringExtra("extra_title");
        mForwardMessageList = (List<BaseChatMessage>) getIntent().getSerializableExtra(MESSAGE);
        //已选中的联系人
        String oldSelectData = getIntent().getStringExtra(OLD_SELECT_DATA);
        // Makes sure selectList exists before confirmContact and the colour checks read its size.
        if(selectList==null){
            selectList = new ArrayList<FriendsContact>();
        }
        // Contacts chosen earlier arrive as a JSON array and are appended to mUiContact.
        if (!TextUtils.isEmpty(oldSelectData)) {
            List<UiSelectContactData> list = new Gson().fromJson(oldSelectData, new TypeToken<ArrayList<UiSelectContactData>>(){}.getType());
            mUiContact.addAll(list);
        }
        // The parsed list replaces the contents of mselectMember and singleToGroup; unlike the
        // older screen, no group-data list is touched.
        if(!TextUtils.isEmpty(SINGLE_TO_GROUP_DATA)){
            List<UiSelectContactData> list= new Gson().fromJson(SINGLE_TO_GROUP_DATA, new TypeToken<ArrayList<UiSelectContactData>>(){}.getType());
            //将单聊界面选中的数据添加到成员和群聊的数据当中
            if (mselectMember != null) {
                mselectMember.clear();
                mselectMember.addAll(list);
            }
            if (singleToGroup != null) {
                singleToGroup.clear();
                singleToGroup.addAll(list);
            }
        }

        // Read from the Intent here and added to selectList only when the user confirms.
        mChatContact = (FriendsContact)getIntent().getSerializableExtra(SINGLE_CONTACT);
        selectContactUtils = new SelectContactUtils(this, mselectMember, mUiContact, title);
        selectContactUtils.setCreateChatViewListener(this);
    }

    @Override
    protected void confirmContact() {
        // The chat contact is added at most once; contains relies on FriendsContact equality, so a
        // repeat confirm does not duplicate it.
        if (mChatContact != null && !selectList.contains(mChatContact)) {
            selectList.add(mChatContact);
        }
        //选择的联系人个数
        int selectPepoles = selectList.size();
        if(selectPepoles>0) {
            if(1 ==selectPepoles) {
                // The single-chat helper takes UiSelectContactData, so one is built from the
                // FriendsContact using nickname, image path and user name as jid.
                FriendsContact friendsContact = selectList.get(0);
                UiSelectContactData data = new UiSelectContactData();
                data.fc = friendsContact;
                data.display = friendsContact.getNickname();
                data.headImageUrl = friendsContact.getImagePath();
                data.jid = friendsContact.getUserName();
                if(null != closeActivity){
                    //关闭事件传来的页面
                    closeActivity.finish();
                }
                selectContactUtils.dealSingleContactToChat(data, forwardType, mForwardMessageList);
            } else {
                createGroupchat();
            }
        }else {
            Toast.makeText(this, R.string.im_select_contact_group, Toast.LENGTH_LONG).show();
        }
    }

    /** 生成群聊，默认群名称“xxx、xxx...”，前两个联系人姓名 */
    private void createGroupchat() {
        List<GroupMemberContact> members = new ArrayList<GroupMemberContact>();
        // Only reached with at least two entries, so index 1 exists; for nicknames A, B and C the
        // name is "A、B...".
        mGroupName = selectList.get(0).getNickname() + "、" + selectList.get(1).getNickname() + "...";
        GroupMemberContact gmc;
        for (FriendsContact item : selectList) {
            gmc = new GroupMemberContact();
            gmc.setUsername(item.getUserName());
            gmc.setImagePath(item.getImagePath());
            gmc.setMemberNick(item.getNickname());
            gmc.setSex(item.getSex());
            members.add(gmc);
        }
        // The dialog is shown before the request so either callback can dismiss it.
        onPreStart();
        // chatType decides between a "secret" and a "room" group, matched without regard to case.
        if (CHAT_LIMIT.equalsIgnoreCase(chatType)) {
            PMGroupManager.getInstance().createGroup(mGroupName, "secret", members, "", this);
        } else {
            PMGroupManager.getInstance().createGroup(mGroupName, "room", members, "", this);
        }
    }
    /**
     * Sticky and on the main thread, so an event posted before this activity registered is still
     * delivered once it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void  CloseStickyEvent(ClearSelectSearchActivityEvent data){
        closeActivity = data.getActivityBean();
    }

    public void onSucceed(GroupContact groupContact) {
        // The activity named by the sticky event is finished first, then the group is handed to
        // SelectContactUtils.
        if(null != closeActivity){
            closeActivity.finish();
        }
        selectContactUtils.dealGroupSuccessToChat(groupContact,forwardType,chatType,mForwardMessageList);
    }

    /** 创建群失败提示 */
    public void OnError(int errorCode) {
        // Besides error 1109, the failure message depends on whether chatType is exactly
        // CHAT_LIMIT.
        onRightTextClick(true);
        // 1109: 群成员数超出上限
        if(errorCode == 1109){
            ToastUtils.showMessage(this, R.string.create_group_member_limit50, Toast.LENGTH_LONG);
        }else if(CHAT_LIMIT.equals(chatType)){
            ToastUtils.showMessage(this, getResources().getString(R.string.create_secrcrgroup_failed), Toast.LENGTH_LONG);
        }else{
            ToastUtils.showMessage(this, getResources().getString(R.string.create_group_failed), Toast.LENGTH_LONG);
        }
    }

    /** 显示等待 progressbar */
    public void onPreStart() {
        progressDialog = new CommonProgressDialog(this);
        progressDialog.setMessage(getCurrentCreateGroupProgressTips());
        progressDialog.show();
    }

    @Override
    protected void refeashSearchView() {
        super.refeashSearchView();
        //控制顶部的完成按钮的颜色
        if(selectList.size()<1){
            setRightTextColor(getResources().getColor(R.color.text_color_999999));
        }else{
            setRightTextColor(getResources().getColor(R.color.color_333333));
        }
    }

    @Override
    protected void onStart() {
        ActivityInfo.onStartTrace(this.getClass().getName());
        super.onStart();
        //控制顶部的完成按钮的颜色
        if(selectList.size()<1){
            setRightTextColor(getResources().getColor(R.color.text_color_999999));
        }else{
            setRightTextColor(getResources().getColor(R.color.color_333333));
        }
        ActivityInfo.endStartTrace(this.getClass().getName());
    }

    @Override
    public void onExecuteSuccess(int requestID, GroupContact group) {
        // The created group travels in msg.obj and is checked with instanceof in handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(CREATE_GROUPCHAT_SUCCESS,group));
    }

    @Override
    public void onExecuteSuccess(int requestID, List<GroupContact> result) {
    }

    @Override
    public void onExecuteError(int requestID, int errorCode) {
        // errorCode is boxed into msg.obj and read back in the CREATE_GROUPCHAT_FAIL branch.
        mHandler.sendMessage(mHandler.obtainMessage(CREATE_GROUPCHAT_FAIL, errorCode));
    }
    @Override
    public void dismission() {
    }


    @Override
    public void complete(UiSelectContactData contactData) {
        if (CHAT_LIMIT.equals(chatType)) {
            ChatActivity.actionStart(SelectContactCreateChatNewActivity.this, contactData.jid, "private",
                    contactData.display, "", "");
        } else {
            ChatActivity.actionStart(SelectContactCreateChatNewActivity.this, contactData.jid, "friends",
                    contactData.display, contactData.headImageUrl, "");
        }
        //保存该人员到好友表
        final FriendsContact friendsContact = contactData.fc;
        if (friendsContact != null) {
            // Subscription is set to "0" before saving. The insert runs on ComThreadPoolUtils, and
            // finish() below does not wait for it.
            friendsContact.setSubscription(String.valueOf(0));
            ComThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    PALog.i("SelectContactCreateChatNewActivity", "保存到好友表，friendsContact = " + friendsContact.toString());
                    // insertIfNotExist leaves an existing entry for this contact as it is.
                    PMContactManager.getInstance().insertIfNotExist(friendsContact);
                }
            });
        }
        finish();
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus eventBus = EventBus.getDefault();
		// Clears every sticky event on the default bus, not only this screen's, so a later
		// instance does not receive a stale activity to close.
		eventBus.removeAllStickyEvents();
		eventBus.unregister(this);
	}

}
