/*
 * Lets the user pick a contact for a secret chat, built on the shared contact-selection screen.
 * Each override checks the inherited chatType. Only when chatType is "5" or "secret" does it swap
 * in secret behaviour: secret notice text, secret-group progress tips, toasts, and opening
 * ChatActivity with type "secret" or "private". For any other value it defers to the superclass.
 * Callers enter through one of the actionStart overloads, whose extras (chatType, accountId,
 * singlechattype, imgroupinfo) later drive these checks and initFaceView. When a picked contact
 * has no jid yet, FetchSipNoTask looks the user up in the background and opens the chat once that
 * finishes.
 */
package com.garnonia.mo.client.module.mofriend.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.bonree.agent.android.instrumentation.Instrumented;
import com.garnonia.mo.client.R;
import com.garnonia.mo.client.commons.utils.MoAsyncTask;
import com.garnonia.mo.client.module.mochat.activity.ChatActivity;
import com.garnonia.mo.client.module.mochat.bean.CreateGroupChatResult;
import com.pingan.paimkit.module.chat.ChatUtil;
import com.pingan.paimkit.module.contact.bean.ContactProcessResult;
import com.pingan.paimkit.module.contact.bean.FriendsContact;
import com.pingan.paimkit.module.contact.bean.UiSelectContactData;
import com.pingan.paimkit.module.contact.listener.FriendProcessListener;
import com.pingan.paimkit.module.contact.manager.PMContactManager;

import java.util.List;

/**
 *
 * 私密聊天选择联系人界面
 */
@Instrumented
public class SecretContactActivity extends SelectContactActivity {
    /**
     * Passed to the MoAsyncTask constructor of every FetchSipNoTask this activity starts.
     */
    private MoAsyncTask.Tracker tracker = new MoAsyncTask.Tracker();

    /**
     * Entry from a session: accountId is fixed at 1 and isfromsession is true. No singlechattype
     * or imgroupinfo extra is put, so initFaceView shows the face-to-face group entry.
     */
    public static void actionStart(Activity activity, String type) {
        Intent intent = new Intent(activity, SecretContactActivity.class);
        intent.putExtra("accountId", 1L);
        intent.putExtra("chatType", type);
        intent.putExtra("isfromsession", true);
        activity.startActivity(intent);
    }

    /**
     * 一对一切换群聊
     * @param activity
     * @param type  
     * @param memberId 单到群的memberId
     */
    public static void actionStart(Activity activity, String type, String memberId, long accountId, int chattype) {
        Intent intent = new Intent(activity, SecretContactActivity.class);
        // singletogroupdata is only put when a member id exists, while singlechattype is always
        // put; a value of 6 hides the face-to-face group entry in initFaceView.
        if (memberId != null) {
            intent.putExtra("singletogroupdata", memberId);
        }
        intent.putExtra("chatType", type);
        intent.putExtra("accountId", accountId);
        intent.putExtra("singlechattype", chattype);
        activity.startActivity(intent);
    }

    /**
     * Puts no chatType extra, unlike the other overloads; a non-null imgroupinfo hides the
     * face-to-face group entry in initFaceView.
     */
    public static void actionStart(Activity activity, long accountId, String mIMSecrctGroupMemberData,
            String imgroupinfo) {
        Intent intent = new Intent(activity, SecretContactActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("mImGroupMemberData", mIMSecrctGroupMemberData);
        intent.putExtra("imgroupinfo", imgroupinfo);
        activity.startActivity(intent);
    }

    public static void actionStart(Activity activity, String type, long accountId,
            String mIMSecrctGroupMemberData, String imgroupinfo) {
        Intent intent = new Intent(activity, SecretContactActivity.class);
        intent.putExtra("accountId", accountId);
        intent.putExtra("chatType", type);
        intent.putExtra("mImGroupMemberData", mIMSecrctGroupMemberData);
        intent.putExtra("imgroupinfo", imgroupinfo);
        activity.startActivity(intent);
    }

    @Override protected int getCurrentTitleId() {
        return R.string.im_select_contact_secrct;
    }

    /**
     * In secret mode, a contact that already has a jid goes straight to a private ChatActivity and
     * this screen finishes. Without a jid, FetchSipNoTask first resolves the user by user name,
     * and its onSuccess opens the chat. data.fc is dereferenced on both paths, so it must be set.
     */
    @Override protected void dealSingleContactToChat(UiSelectContactData data) {
        if (!"5".equals(chatType) && !"secret".equals(chatType)) {
            super.dealSingleContactToChat(data);
        } else {
            if (data.jid == null) {
                new FetchSipNoTask(tracker, getApplicationContext(), data.fc.getUserName())
                        .executeParallel();
            } else {
                ChatActivity.actionStart(SecretContactActivity.this, data.jid,
                        "private", data.display, "", data.fc.getUserName());
                finish();
            }
        }
    }

    @Override protected void initShowNoticeView() {
        if (!"5".equals(chatType) && !"secret".equals(chatType)) {
            super.initShowNoticeView();
        } else {
            // The ViewStub is inflated once and the resulting TextView is cached, because after
            // inflate the stub is replaced in the layout and looking it up again returns null.
            if (mSecrctNoticeView == null) {
                ViewStub viewStub = (ViewStub) findViewById(R.id.select_contact_private_notice);
                if (viewStub != null) {
                    viewStub.inflate();
                    mSecrctNoticeView = (TextView) findViewById(R.id.contact_private_notice);
                }
            }
            mSecrctNoticeView.setVisibility(View.VISIBLE);
            mSecrctNoticeView.setText(ChatUtil.getChatLimitNotify(R.string.contact_secrct_noticetxt));
        }
    }

    /**
     * In secret mode both progress-tip getters return the same secret-group string, so plain and
     * secret group creation show identical text here.
     */
    @Override protected int getCurrentCreateGroupProgressTips() {
        if (!"5".equals(chatType) && !"secret".equals(chatType)) {
            return super.getCurrentCreateGroupProgressTips();
        } else {
            return R.string.loading_create_secrctgroup_tip;
        }
    }

    @Override protected int getCurrentCreateSecrctGroupProgressTips() {
        if (!"5".equals(chatType) && !"secret".equals(chatType)) {
            return super.getCurrentCreateSecrctGroupProgressTips();
        } else {
            return R.string.loading_create_secrctgroup_tip;
        }
    }

    /**
     * Unlike dealSingleContactToChat, this opens the secret group chat without finishing this
     * activity.
     */
    @Override protected void dealGroupSuccessToChat(CreateGroupChatResult result) {
        if (!"5".equals(chatType) && !"secret".equals(chatType)) {
            super.dealGroupSuccessToChat(result);
        } else {
            Toast.makeText(SecretContactActivity.this, R.string.create_secrctgroup_successful,
                    Toast.LENGTH_LONG).show();
            ChatActivity.actionStart(SecretContactActivity.this, result.getValue(),
                    "secret", result.getGroupName(), result.getIconUrl(), "");
        }
    }

    @Override protected void dealGroupErrorToChat() {
        if (!"5".equals(chatType) && !"secret".equals(chatType)) {
            super.dealGroupErrorToChat();
        } else {
            Toast.makeText(SecretContactActivity.this, R.string.create_secrcrgroup_failed, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Same chat launch as dealGroupSuccessToChat, but without the success toast.
     */
    @Override protected void dealPrivateToSecretGroupSuccess(CreateGroupChatResult result) {
        if (!"5".equals(chatType) && !"secret".equals(chatType)) {
            super.dealPrivateToSecretGroupSuccess(result);
        } else {
            ChatActivity.actionStart(SecretContactActivity.this, result.getValue(), "secret",
                    result.getGroupName(), result.getIconUrl(), "");
        }
    }

    @Override public void initFaceView() {
        //私密聊天不支持面对面群，面对面组，面对面讨论组
        String imgroupinfo = getIntent().getStringExtra("imgroupinfo");
        // A missing extra reads as 0, so only the overload that takes a memberId can supply 6.
        int singleChatType = getIntent().getIntExtra("singlechattype", 0);
        if (6 == singleChatType || imgroupinfo != null) {
            ll_facetoface_group.setVisibility(View.GONE);
        } else {
            ll_facetoface_group.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the user-info lookup in the background and returns a UiSelectContactData whose error
     * field marks failure; onSuccess reads that same object back.
     */
    private class FetchSipNoTask extends MoAsyncTask<Void, Void, UiSelectContactData> {
        private String uid;
        private Context context;

        public FetchSipNoTask(MoAsyncTask.Tracker tracker, Context context, String uid) {
            super(tracker);
            // Used only for getString when building error messages.
            this.context = context.getApplicationContext();
            this.uid = uid;
        }

        @Override protected UiSelectContactData doInBackground(Void... params) {
            // Both objects are final so the anonymous listener can fill them; the uiInfo filled
            // here is the one this method returns.
            final UiSelectContactData uiInfo = new UiSelectContactData();
            final FriendsContact friend = new FriendsContact();
            try {
                PMContactManager.getInstance().getUserInfo(uid, new FriendProcessListener() {

                    @Override public void onFinishFriend(int arg0,ContactProcessResult arg1) {

                    }

                    @Override public void onQueryByMixFinish(List<FriendsContact> arg0) {

                    }

                    @Override public void onQueryFinish(FriendsContact contact) {
                        // A null contact and an exception from the lookup produce the same error
                        // text, so onSuccess cannot tell them apart.
                        if (null == contact) {
                            uiInfo.error = context.getString(R.string.login_error_server_data);
                        } else {
                            uiInfo.display = contact.getNickname();
                            uiInfo.headImageUrl = contact.getImagePath();
                            uiInfo.jid = contact.getUserName();
                            // The result's fc is a fresh FriendsContact that holds only the user
                            // name, which is all onSuccess reads from it.
                            friend.setUsername(contact.getUserName());
                            uiInfo.fc = friend;
                        }
                    }
                });
            } catch (Exception e) {
                uiInfo.error = context.getString(R.string.login_error_server_data);
            }
            return uiInfo;
        }

        /**
         * Both outcomes finish the activity. Success opens a private chat first; failure shows the
         * error text in a long toast.
         */
        @Override protected void onSuccess(UiSelectContactData uiInfo) {
            if (uiInfo.error == null) {
                ChatActivity.actionStart(SecretContactActivity.this, uiInfo.jid, "private",
                        uiInfo.display, "", uiInfo.fc.getUserName());
                SecretContactActivity.this.finish();
            } else {
                Toast.makeText(SecretContactActivity.this, uiInfo.error, Toast.LENGTH_LONG).show();
                SecretContactActivity.this.finish();
            }
        }
    }

}
