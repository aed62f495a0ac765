/*
 * Lets the user write a message and send a friend request to the user named in the launch intent.
 * The message box is pre-filled with a fixed prefix followed by the user's own nickname. The send
 * button in the title bar triggers onClickRight. The request goes out on a background executor and
 * the screen closes at once, so a failure can only be reported by a toast shown on the application
 * context.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bonree.agent.android.harvest.ActivityInfo;
import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.lib.commutils.CommToastUtil;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.base.basemo.BackActivity;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.main.BackgroundHandler;
import com.garnonia.mo.client.module.mofriend.bean.ApplyAddFriendRequest;
import com.pingan.core.im.log.PALog;
import com.pingan.paimkit.common.userdata.PMDataManager;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.http.FriendsHttpManager;
import com.pingan.paimkit.module.contact.http.UserUtil;

@Instrumented
public class ApplyForChatActivity extends BackActivity{
    private String uid;
    private String orgId;
    private String nickname;
    private ApplyAddFriendRequest applyAddFriendRequest;
    private EditText comments;


    private static final String ORG_ID = "org_id";
    /**
     * accountId is stored as "_account_id" but onCreate does not read it. jid becomes the target
     * uid, nickName becomes the surname sent with the request, and orgId stays null when the
     * screen is started this way.
     */
    public static void actionStart(Context context, long accountId, String jid, String nickName) {
        Intent intent = new Intent(context, ApplyForChatActivity.class);
        intent.putExtra("_account_id", accountId);
        intent.putExtra("_friend_um", jid);
        intent.putExtra("_sur_name", nickName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	ActivityInfo.startTraceActivity(getClass() .getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_for_chat);

        Intent intent = getIntent();
        uid = intent.getStringExtra("_friend_um");
        nickname = intent.getStringExtra("_sur_name");
        orgId = intent.getStringExtra(ORG_ID);
        initView();
        ActivityInfo.endTraceActivity(getClass() .getName());
    }

    void initView() {
        comments = (EditText) findViewById(R.id.et_apply_comments);

        setTitle(getString(R.string.im_apply_privatechat));
        setRightText(R.string.action_send);
        setRightTextEnabled(true);
        setRightTextVisibility(View.VISIBLE);


        // With no cached user information the box starts empty. Either way the cursor is placed
        // after the existing text so typing continues it.
        FriendsContact contact = PMDataManager.getInstance().getUserInformation();
        if(contact!=null){
	        comments.setText(getString(R.string.i_am)+contact.getNickname());
        }
        comments.setSelection(comments.getText().length());

    }
    
	@Override
	public void onClickRight(View v) {
		super.onClickRight(v);
        String msg = comments.getText().toString();
        // A message that is empty or only whitespace is rejected with a toast. Otherwise the
        // trimmed text goes into the request, the request is sent and the screen closes; a failed
        // send is reported with a toast.
        if (msg != null && !TextUtils.isEmpty(msg.trim())) {
            applyAddFriendRequest = new ApplyAddFriendRequest();
            PALog.d("ADDFRIEND", "1uid===" + uid);
            applyAddFriendRequest.setFriendUm(uid);
            applyAddFriendRequest.setMessage(comments.getText().toString().trim());
            applyAddFriendRequest.setSurName(nickname);
            applyAddFriendRequest.setContactsGroupId("");
            // Copied into finals for the anonymous task. The application context is used because
            // the activity finishes before the task does.
            final ApplyAddFriendRequest request = applyAddFriendRequest;
            final Context context = getApplicationContext();
            new MoAsyncTask<Void, Void, Boolean>(null) {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // The send counts as successful only when the processed response's result code
                    // is 200.
                    return new UserUtil().processAddFriendResponse(FriendsHttpManager.getInstance().addFriend(request.getFriendUm(),
                            request.getSurName(), request.getContactsGroupId(), null, request.getMessage(), null), new FriendsContact(), null, null, null).getmResultCode() == 200;
                }

                @Override
                protected void onSuccess(Boolean sent) {
                    if (!sent) {
                        Toast.makeText(context, R.string.im_friend_add_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute(BackgroundHandler.getExecutor());
            // Runs as soon as the task is queued, without waiting for the reply.
            finish();
        } else {
            CommToastUtil.show(ApplyForChatActivity.this, getString(R.string.apply_msg_empty), Toast.LENGTH_SHORT);
        }
	}
}
