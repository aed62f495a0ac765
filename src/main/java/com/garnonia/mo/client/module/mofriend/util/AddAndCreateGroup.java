/*
 * Routes a contact selection either into adding members to an existing group or into creating a
 * new group. addAndCreateGroup picks the path. addGroup and createGroup each build a background
 * task whose onPreStart opens a progress dialog through showDialog, and whose success and error
 * handlers dismiss the shared mPd before toasting and notifying the GroupListener. getType turns
 * the group kind into the type string handed to the listener, and both tasks are sent the fixed
 * account id from getAccountId.
 */
package com.garnonia.mo.client.module.mofriend.util;

import android.app.Activity;

import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.commons.utils.MoTCAgent;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mochat.bean.ImGroup;
import com.garnonia.mo.client.module.mochat.httpmanger.CreateGroupChatTask;
import com.garnonia.mo.client.module.mochat.httpmanger.CreateGroupWithMemberTask;
import com.garnonia.mo.client.module.mochat.httpmanger.SelectAddGroupMemberTask;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.util.ArrayList;

public class AddAndCreateGroup {

    /**
     * Single progress dialog shared by both flows; showDialog replaces it, and every task callback
     * dismisses it only if it is still showing.
     */
    protected CommonProgressDialog mPd;
    private Activity activity;

    public AddAndCreateGroup(Activity activity) {
        super();
        this.activity = activity;
    }

    public static final int MAX_MEMBER = 300;

    /**
     * selectedList must be non-null. An empty selection only shows a toast and calls no listener
     * method. A non-null group means members are added to it; otherwise a new group of group_type
     * is created.
     */
    public void addAndCreateGroup(ArrayList<UiSelectContactData> selectedList,
            ImGroup mGroupinfo,final String group_type,final GroupListener groupListener) {

        if (selectedList.size() == 0) {
            CommToastUtil.show(activity,
                    activity.getString(R.string.please_select_the_contact));
        } else if (mGroupinfo != null) {
			addGroup(selectedList,mGroupinfo,groupListener);
		}else{
			createGroup(selectedList,group_type,groupListener);
		}
	}

    /**
     * The limit-time flag of the existing group both goes to the task and picks the type string.
     * For example, a flag of "limit" yields "secret" and any other value yields "room".
     */
    public void addGroup(ArrayList<UiSelectContactData> selectedList,final ImGroup mGroupinfo,final GroupListener groupListener) {
        // 调用加人接口
    	SelectAddGroupMemberTask selectAddGroupMemberTask = new SelectAddGroupMemberTask(activity, selectedList, getAccountId(),mGroupinfo.getIsLimittime());
    	selectAddGroupMemberTask.setCallBackListen(new SelectAddGroupMemberTask.CallBackListen() {
			
			@Override
			public void onSucceed(CreateGroupChatResult result) {
				 if (mPd!=null&&mPd.isShowing()) {
					 mPd.dismiss();
				 }
				 CommToastUtil.show(activity, activity.getString(R.string.group_detail_joining_success));
				 // Success fires the generic onSucceed first and then the add-specific
				 // onAddSucceed, both with the same type string.
				 groupListener.onSucceed(result, getType("room",mGroupinfo.getIsLimittime()));
				 groupListener.onAddSucceed(result,getType("room",mGroupinfo.getIsLimittime()));
			}
			
			@Override
			public void OnError(CreateGroupChatResult result) {
				if (mPd!=null&&mPd.isShowing()) {
					 mPd.dismiss();
				 }
				// A result code of 500 goes only to groupFull, with no toast and no onError or
				// onAddError call; every other failure gets both error callbacks and a failure
				// toast.
				if(500 == result.getResultCode()){
					groupListener.groupFull(result);
				}else{
					groupListener.onError(result);
					groupListener.onAddError(result);
					CommToastUtil.show(activity,activity.getString(R.string.group_detail_joining_error));
				}
			}
			
			@Override
			public void onPreStart() {
				showDialog(getCurrentCreateSecrctGroupProgressTips());
			}
		});
    	// The existing group is passed as the task argument; the dialog appears through
    	// onPreStart.
    	selectAddGroupMemberTask.executeParallel(mGroupinfo);

    }

    /**
     * A single contact skips group creation entirely and is handed to dealSingleContactToChat. Two
     * or more contacts create a group. An empty list never reaches here through addAndCreateGroup.
     */
    private void createGroup(final ArrayList<UiSelectContactData> newMemberList, final String group_type, final GroupListener groupListener) {
        if (1 == newMemberList.size()) {
        	groupListener.dealSingleContactToChat(newMemberList.get(0));
        } else {
        	
        	// The default group name uses only the first two display names. For example, "Ann" and
        	// "Bob" give "Ann、Bob..." whether two or ten contacts are selected.
        	String name = newMemberList.get(0).display + "、"+ newMemberList.get(1).display+"...";
        	
            CreateGroupWithMemberTask createGroupWithMemberTasks = new CreateGroupWithMemberTask(
                    activity, newMemberList, getAccountId(),
                    name, group_type);
            createGroupWithMemberTasks
            .setCallBackListen(new CreateGroupChatTask.CallBackListen() {

                @Override
                public void onSucceed(CreateGroupChatResult result) {
                    if (mPd!=null&&mPd.isShowing()) {
                        mPd.dismiss();
                    }
                    CommToastUtil.show(activity,
                            activity.getString(R.string.create_group_successful));
                    // Records an analytics event for group creation with the success label; the
                    // error path records the same event with the error label.
                    MoTCAgent
                    .onEvent(
                            activity,
                            activity.getResources()
                            .getString(
                                    R.string.tc_organise_event_create),
                                    activity.getResources()
                                    .getString(
                                            R.string.tc_organise_label_create_success));
                    // Passing "room" as the identity means a group_type of "limit" reports
                    // "secret" and any other value reports "room".
                    groupListener.onSucceed(result, getType("room",group_type));
                    groupListener.onCreateSucceed(result, getType("room",group_type));
                }

                @Override
                public void OnError(CreateGroupChatResult result) {
                    if (mPd!=null&&mPd.isShowing()) {
                        mPd.dismiss();
                    }
                	groupListener.onError(result);
                	groupListener.onCreateError(result);
                	
                        MoTCAgent
                        .onEvent(
                                activity,
                                activity.getResources()
                                .getString(
                                        R.string.tc_organise_event_create),
                                        activity.getResources()
                                        .getString(
                                                R.string.tc_organise_label_create_error));
                        CommToastUtil
                        .show(activity,
                                activity.getString(R.string.create_group_failed));
                    
                }

                @Override
                public void onPreStart() {
                    showDialog(getCurrentCreateGroupProgressTips());

                }
            });
			createGroupWithMemberTasks.executeParallel();
		}
	}

	/**
	 * Subclass hook giving the string resource shown while members are being added.
	 */
	protected int getCurrentCreateSecrctGroupProgressTips(){
		return R.string.group_detail_joining;
	}

    /**
     * Subclass hook giving the string resource shown while a group is being created.
     */
    protected int getCurrentCreateGroupProgressTips() {
        return R.string.loading_create_group_tip;
    }

    /**
     * Dismisses any dialog still open before creating a new one, so mPd always refers to the only
     * visible dialog; tips is a string resource id.
     */
    protected void showDialog(int tips) {
        if (mPd!=null&&mPd.isShowing()) {
            mPd.dismiss();
        }
        mPd = new CommonProgressDialog(activity);
        mPd.setMessage(tips);
        mPd.show();
    }

    /**
     * Two-by-two mapping: limit plus room gives secret, limit plus other gives private, non-limit
     * plus room gives room, and non-limit plus other gives friends. A null group_type falls into
     * the non-limit branch. In this class only "room" is passed, so only secret or room come out.
     */
    private String getType(String roomIdentity, String group_type) {
        if ("limit".equals(group_type)) {
            if ("room".equals(roomIdentity)) {
                return "secret";
            } else {
                return "private";

            }
        } else {
            if ("room".equals(roomIdentity)) {
                return "room";
            } else {
                return "friends";
            }
        }

    }

    /**
     * Returns the fixed account id 1, the value sent to both member tasks.
     */
    private long getAccountId(){
    	return 1;
    }

}
