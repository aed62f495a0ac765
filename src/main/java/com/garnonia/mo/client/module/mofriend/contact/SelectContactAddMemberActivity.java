/*
 * Lets the user add contacts to an existing group chat, building on the contact picker in its base
 * class. The launcher passes the current members and the group as JSON extras. initBusinessDatas
 * decodes them, clears the selection and appends the members to mMSelectGroupDataList. On confirm,
 * the selection goes to SelectContactUtils, which reports back through preStart, complete or
 * error, since onCreate registers this screen as its listener. complete and error both close the
 * progress dialog and finish the screen.
 */
package com.garnonia.mo.client.module.mofriend.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.modialog.CommonProgressDialog;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.garnonia.mo.client.module.mofriend.contact.utils.SelectContactUtils;
import com.garnonia.mo.client.module.mofriend.contact.viewListener.AddGroupMemberViewListener;
import com.pingan.paimkit.module.chat.bean.GroupContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Instrumented
public class SelectContactAddMemberActivity extends SelectContactBaseActivity implements AddGroupMemberViewListener {

    protected GroupContact mGroupInfo;

    public static final String GROUP_MEMBER = "mImGroupMemberData";

    public static final String GROUP_INFO   = "imgroupinfo";

    private SelectContactUtils selectContactUtils;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // The start and end trace calls bracket the whole of onCreate, including the super call,
        // so the tracing agent times all of it.
        ActivityInfo.startTraceActivity(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and registered as the listener here, before any confirm can
        // reach it; confirmContact and the callbacks rely on both.
        selectContactUtils = new SelectContactUtils(this);
        selectContactUtils.setAddMemberListener(this);
        ActivityInfo.endTraceActivity(this.getClass().getName());
    }

    /**
     * Puts the member JSON under GROUP_MEMBER, the group JSON under GROUP_INFO and the chat type
     * under the key chatType; initBusinessDatas reads the first two back.
     */
    public static void actionStart (Activity activity , String chatType , String json , String groupInfodJson ) {
        Intent intent = new Intent (activity , SelectContactAddMemberActivity.class);
        intent.putExtra(GROUP_MEMBER , json);
        intent.putExtra(GROUP_INFO , groupInfodJson);
        intent.putExtra("chatType" , chatType);
        activity.startActivity(intent);
    }

    @Override
    public void initBusinessDatas ( ) {
        loadFriendList();
        String json = getIntent().getStringExtra(GROUP_MEMBER);
        String groupInfoJson = getIntent().getStringExtra(GROUP_INFO);
        // The group info is parsed only when the extra exists; otherwise mGroupInfo stays null and
        // is passed as null to addGroupMember on confirm.
        if ( groupInfoJson != null ) {
            Type type = new TypeToken< GroupContact >() {}.getType();
            Gson gson = new Gson();
            mGroupInfo = gson.fromJson(groupInfoJson , type);
        }

        if ( !TextUtils.isEmpty(json) ) {
            // The TypeToken keeps the element type, so Gson builds UiSelectContactData items
            // instead of generic maps; a missing or empty extra skips this whole block.
            Type type = new TypeToken< ArrayList< UiSelectContactData > >() {}.getType();
            Gson gson = new Gson();
            List< UiSelectContactData > selectMemberFromMobile = gson.fromJson(json , type);
            // Clearing the selection means the screen opens with nothing checked.
            if (mselectMember != null) {
                mselectMember.clear();
            }
            // If mMSelectGroupDataList is null, the decoded members are dropped.
            if ( mMSelectGroupDataList != null )
                mMSelectGroupDataList.addAll(selectMemberFromMobile);
        }
    }

    @Override
    protected void initBusinessView ( ) {
        // The base setup runs first, so face2FaceContainer exists before it is hidden.
        super.initBusinessView();
        face2FaceContainer.setVisibility(View.GONE);
    }

    @Override
    protected void confirmContact ( ) {
        selectContactUtils.addGroupMember(mselectMember , mGroupInfo);
    }

    @Override
    public void complete ( CreateGroupChatResult createdResult ) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only the chat type limit opens the chat as secret; any other value, including null,
        // opens it as room. The group id comes from getValue.
        if ( "limit".equals(chatType) ) {
            ChatActivity.actionStart(this , createdResult.getValue() ,
                                     "secret" , createdResult.getGroupName() , createdResult.getIconUrl() , "");
        } else {
            ChatActivity.actionStart(this , createdResult.getValue() ,
                                     "room" , createdResult.getGroupName() , createdResult.getIconUrl() , "");
        }
        SelectContactAddMemberActivity.this.finish();
    }

    @Override
    public void preStart ( ) {
        // Creates a fresh progress dialog on each call; complete and error dismiss it.
        progressDialog = new CommonProgressDialog(this);
        progressDialog.setMessage(getCreateGroupChatTips());
        progressDialog.show();
    }

    @Override
    public void error( int errorCode ) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 1109: 群成员已满
        if(1109 == errorCode){
            Toast.makeText ( SelectContactAddMemberActivity.this , R.string.group_full_remind ,
                    Toast.LENGTH_LONG ).show ( );
        }else{
            Toast.makeText ( SelectContactAddMemberActivity.this , R.string.group_detail_joining_error ,
                    Toast.LENGTH_LONG ).show ( );
        }
        // The screen closes on every error, after the toast, so the user has to reopen it to
        // retry.
        SelectContactAddMemberActivity.this.finish();
    }
}
